/*
 * Formats prices to two decimals, checks numeric input strings against fixed digit patterns, and
 * masks or replaces a range of characters.
 */
package cn.wl01.car.common.util;

import java.text.DecimalFormat;

/**
 * 金额格式、输入数值范围、掩码
 */
public class StringUtils {

	/**
	 * 金额保留两位小数，如 1234.5 为 "1234.50"
	 */
	public static String formatPriceAnd(double price) {
		// The "#0.00" pattern keeps at least one integer digit, so 0.5 becomes "0.50".
		// DecimalFormat rounds half-even by default.
		return new DecimalFormat("#0.00").format(price);
	}

	/**
	 * 数量类输入(件数、体积、重量、运费)：空串不检查；否则须是 0 到 99999.99 的数，最多两位小数
	 */
	public static boolean checkRange(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		// Allows at most five integer digits and an optional one or two decimals; "12." and
		// "123456" both fail.
		return str.matches("^[0-9]{1,5}(\\.[0-9]{1,2})?$");
	}

	/**
	 * 报价：须是大于0、不超过 999999.99 的数，最多两位小数；空串为false
	 */
	public static boolean checkRange2(String str) {
		if (str == null || !str.matches("^[0-9]{1,6}(\\.[0-9]{1,2})?$")) {
			return false;
		}
		// The pattern admits only digits and one dot, so parseDouble cannot throw here. This step
		// only rejects zero values such as "0.00".
		return Double.parseDouble(str) > 0;
	}

	/**
	 * 把[start, end)的文字换成replace，如 ("13812345678", "****", 3, 7) 为 "138****5678"
	 */
	public static String replaceString(String str, String replace, int start, int end) {
		return str.substring(0, start) + replace + str.substring(end);
	}

	/**
	 * 把[start, end)的每个字符换成*，如 ("ABCD", 1, 3) 为 "A**D"
	 */
	public static String replaceString(String str, int start, int end) {
		// setCharAt throws when end runs past the string length.
		StringBuilder sb = new StringBuilder(str);
		for (int i = start; i < end; i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}
}
