/*
 * Tests whether a whole string matches a regular expression, compiling the pattern on every call.
 */
package cn.wl01.car.common.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

	/**
	 * 整个字符串是否匹配正则，如 Validate("^[0-9]+$", "57") 为true
	 */
	public static boolean Validate(String regex, String input) {
		return Pattern.compile(regex).matcher(input).matches();
	}
}
