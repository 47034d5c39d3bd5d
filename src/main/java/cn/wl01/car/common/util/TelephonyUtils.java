/*
 * Starts a phone call to a number, choosing a direct call or the prefilled dialer from the runtime
 * permission state.
 */
package cn.wl01.car.common.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * 电话
 */
public class TelephonyUtils {

	/**
	 * 拨打电话：有拨号权限时直接呼出，否则打开拨号界面并填好号码
	 */
	public static void callPhone(Context context, String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent;
		// Below API 23, permissions are granted at install time. Short-circuit evaluation keeps
		// checkSelfPermission, which exists only from API 23, from running on older systems.
		if (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			intent = new Intent(Intent.ACTION_CALL, uri);
		} else {
			intent = new Intent(Intent.ACTION_DIAL, uri);
		}
		// NEW_TASK allows starting from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
