/*
 * Stand-in for the analytics wrapper cn.umeng.analytics.UmengAnalyticsUtil, which can't be had
 * here. Nothing is counted or sent: each call the app makes does nothing.
 */
package cn.umeng.analytics;

import android.content.Context;

public class UmengAnalyticsUtil {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
