/*
 * Static helpers that classify the active network, open two system settings screens, and set the
 * fullscreen window flag.
 */
package cn.wl01.car.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 设备相关：网络状态、系统设置页、全屏
 */
public class DeviceUtils {
	private static final int NET_NONE = 0;
	private static final int NET_WIFI = 1;
	private static final int NET_MOBILE = 2;

	/**
	 * 当前网络：0 无网络，1 WIFI，2 移动网络(或其它已连接的网络)
	 */
	public static int checkNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// info is checked for null and connection before getType is read. A network that is still
		// connecting is not connected, so it counts as 0.
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}

	/** 打开系统的定位服务设置 */
	public static void openGPS(Activity activity) {
		// Starts the settings screen as a new activity on top of the caller; no result comes back.
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/** 打开系统的网络设置 */
	public static void openWifi(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/** 全屏显示，须在setContentView之前调用 */
	public static void setFullScreen(Activity activity) {
		// Passing FLAG_FULLSCREEN as both the flags and the mask turns that flag on and leaves all
		// other window flags as they were.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
