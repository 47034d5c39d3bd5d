/*
 * Thin wrapper over android.util.Log that fixes the tag to a class's simple name and drops debug
 * and error calls when the instance was created disabled.
 */
package cn.wl01.car.common.util;

import android.util.Log;

/**
 * android.util.Log的包装：标签为类名，关闭时不输出
 */
public class Log4AK {
	private String tag;
	private boolean enabled;

	private Log4AK(String tag, boolean enabled) {
		this.tag = tag;
		this.enabled = enabled;
	}

	/**
	 * @param clazz 以其简单类名作标签
	 * @param enabled 是否输出日志
	 */
	public static Log4AK getLog(Class<?> clazz, boolean enabled) {
		// The enabled flag is fixed at creation and cannot be switched later.
		return new Log4AK(clazz.getSimpleName(), enabled);
	}

	public void d(String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public void e(String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}
}
