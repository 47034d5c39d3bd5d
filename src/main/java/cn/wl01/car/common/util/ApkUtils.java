/*
 * Reads versionName for this app's own package from PackageManager. Flags are 0, so no extra
 * package details are fetched.
 */
package cn.wl01.car.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本应用的安装包信息
 */
public class ApkUtils {

	/**
	 * 本应用的版本名(如 1.0)，取不到时返回null
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
