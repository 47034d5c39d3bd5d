/*
 * Converts between dates and "yyyy-MM-dd HH:mm:ss" text, and turns such text into a short Chinese
 * relative label. Each call builds its own SimpleDateFormat, so no formatter instance is shared
 * between calls or threads.
 */
package cn.wl01.car.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间，文字格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间的文字，如 2016-05-01 10:30:00
	 */
	public static String getNowTime() {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
	}

	/**
	 * 时间文字转毫秒数，null或不能解析时为0
	 */
	public static long getMTime(String time) {
		if (time == null) {
			return 0;
		}
		try {
			// parse reads from the start and may stop before the end, so trailing text after the
			// seconds is ignored. The time is read in the device's default time zone.
			return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 中文显示时间：今天为"今天 10:30"，昨天为"昨天 10:30"，更早为"5月1日 10:30"，不同年份为"2015年5月1日"；
	 * 不能解析时原样返回，null时为空串
	 */
	public static String getTodayZh(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// "Today" follows the device clock and time zone at call time.
		Calendar today = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (sameDay(then, today)) {
			return "今天 " + hm;
		}
		Calendar yesterday = Calendar.getInstance();
		// Subtracting a day on the first day of a year also rolls the year back, which is why
		// sameDay compares the year as well.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (sameDay(then, yesterday)) {
			return "昨天 " + hm;
		}
		// Any remaining time in the current year, including later days, takes the month-day form.
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date);
	}

	/**
	 * YEAR plus DAY_OF_YEAR identifies a calendar day; both calendars must share a time zone for
	 * this to hold.
	 */
	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
