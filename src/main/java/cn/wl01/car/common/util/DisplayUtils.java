/*
 * Reads the pixel size from the display metrics of the context's resources, which follow the
 * current orientation.
 */
package cn.wl01.car.common.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayUtils {

	/** 屏幕宽度(像素) */
	public static int getWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(像素) */
	public static int getHeightPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
