/*
 * String helpers for display and input checks: money formatting through StringUtils, colored
 * spans, an emptiness test that also treats the literal "null" as empty, digit checks, comma
 * joining and whitespace removal.
 */
package cn.wl01.car.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * 字符串处理
 */
public class StringUtil {

	/**
	 * 格式化数字文字。type 0：金额，保留两位小数，如 "12.5" 为 "12.50"；其它type或不是数字时原样返回
	 */
	public static String setFormatText(int type, String text) {
		if (type == 0) {
			try {
				// Unparsable text such as "abc" throws NumberFormatException and comes back
				// unchanged.
				return StringUtils.formatPriceAnd(Double.parseDouble(text));
			} catch (NumberFormatException e) {
				return text;
			}
		}
		return text;
	}

	/**
	 * 把text中[start, end)的文字标成color色
	 */
	public static SpannableString getHighLightText(String text, int color, int start, int end) {
		SpannableString ss = new SpannableString(text);
		// start and end must lie within the text with start <= end, or setSpan throws.
		// EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge.
		ss.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * null、空串或 "null" 都算没有内容
	 */
	public static boolean isNull(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str);
	}

	/**
	 * 是否全为数字(至少一位)
	 */
	public static boolean isNumber(String str) {
		// matches needs the whole string to match, so "12a" and "" are false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 用英文逗号连接，如 [1, 2, 3] 为 "1,2,3"
	 */
	public static String joinBySeparator(List<String> list) {
		return TextUtils.join(",", list);
	}

	/**
	 * 去掉所有空白字符(空格、制表符、换行)
	 */
	public static String replaceBlank(String str) {
		// \s covers space, tab, newline, carriage return and form feed. A null input gives ""
		// rather than null.
		return str == null ? "" : str.replaceAll("\\s", "");
	}
}
