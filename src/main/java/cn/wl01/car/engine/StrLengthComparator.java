/*
 * Compares two dictionary entries by pulling the first decimal number out of each name with a
 * shared pattern and comparing the parsed Double values. When neither name has a number, it falls
 * back to plain string order and treats a null name as empty.
 */
package cn.wl01.car.engine;

import cn.wl01.car.entity.Dict;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按名称里的数值从小到大排车长、车宽、车高字典，如 "4.2米" 在 "13米" 前；
 * 名称里没有数值的排在后面，彼此按名称排
 */
public class StrLengthComparator implements Comparator<Dict> {
	private static final Pattern NUMBER = Pattern.compile("[0-9]+(\\.[0-9]+)?");

	@Override
	public int compare(Dict lhs, Dict rhs) {
		Double l = number(lhs.getName());
		Double r = number(rhs.getName());
		if (l != null && r != null) {
			// For example, "17.5米" gives 17.5 and "9.6米" gives 9.6, so the result is positive,
			// whereas plain string order would put "17.5米" first.
			return l.compareTo(r);
		}
		if (l != null) {
			return -1;
		}
		if (r != null) {
			return 1;
		}
		String ln = lhs.getName() == null ? "" : lhs.getName();
		String rn = rhs.getName() == null ? "" : rhs.getName();
		return ln.compareTo(rn);
	}

	/**
	 * 名称中第一个数值，没有时为null
	 */
	private static Double number(String name) {
		if (name == null) {
			return null;
		}
		Matcher m = NUMBER.matcher(name);
		// Only the first match is used, so "2x3" yields 2.0. Signs and leading dots are not part
		// of the pattern, so "-1" parses as 1.0 and ".5" as 5.0.
		return m.find() ? Double.valueOf(m.group()) : null;
	}
}
