/*
 * Validates a mobile number and returns a numeric result code, checking for emptiness before the
 * format.
 */
package cn.wl01.car.engine.impl;

import android.text.TextUtils;

/**
 * 手机号校验
 */
public class PhoneCheck {

	/**
	 * 0 正确；1 为空；2 不是1开头、第二位3到9的11位号码
	 */
	public static int check(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return 1;
		}
		// matches tests the whole string, so "12345678901" returns 2 because its second digit is
		// 2, and any spaces or prefix also return 2.
		if (!phone.matches("^1[3-9][0-9]{9}$")) {
			return 2;
		}
		return 0;
	}
}
