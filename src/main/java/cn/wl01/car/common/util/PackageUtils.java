/*
 * Hands an APK file to the system package installer by firing a VIEW intent with the
 * package-archive MIME type.
 */
package cn.wl01.car.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装包的安装
 */
public class PackageUtils {

	/**
	 * 打开系统安装界面安装apk文件。调用方须先确认文件与本应用签名相同
	 */
	public static void installAPK(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a non-Activity context, such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
