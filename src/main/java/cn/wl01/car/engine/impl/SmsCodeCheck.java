/*
 * Validates an SMS verification code and returns a numeric result code, checking for emptiness
 * first.
 */
package cn.wl01.car.engine.impl;

import android.text.TextUtils;

/**
 * 短信验证码校验
 */
public class SmsCodeCheck {

	/**
	 * 0 正确；1 为空；2 不是4到6位数字
	 */
	public static int check(String smscode) {
		if (TextUtils.isEmpty(smscode)) {
			return 1;
		}
		// For example, "123" and "1234567" return 2, while "1234" returns 0.
		if (!smscode.matches("^[0-9]{4,6}$")) {
			return 2;
		}
		return 0;
	}
}
