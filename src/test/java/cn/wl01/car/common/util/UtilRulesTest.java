package cn.wl01.car.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.wl01.car.common.util.date.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the utilities that many screens rest on: the form checks, the password hash,
 * money and range formats, and the date texts.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	/** The car-number check of the login screens and the weak-password check of the forms. */
	private static final String CAR_NO = "^[\\u4e00-\\u9fa5]{1}[a-zA-Z0-9]{1}[a-zA-Z0-9]{5}$";
	private static final String WEAK = "^(987654|876543|765432|654321|543210|012345|123456|234567|345678|456789"
			+ "|000000|111111|222222|333333|444444|555555|666666|777777|888888|999999){1}$";

	@Test
	public void formChecksMatchTheWholeText() {
		assertTrue(RegexUtil.Validate(CAR_NO, "粤B12345"));
		assertFalse(RegexUtil.Validate(CAR_NO, "粤B123456"));
		assertFalse(RegexUtil.Validate(CAR_NO, "粤B1234"));
		assertFalse(RegexUtil.Validate(CAR_NO, "BB12345"));
		assertTrue(RegexUtil.Validate(WEAK, "123456"));
		assertFalse(RegexUtil.Validate(WEAK, "123457"));
	}

	@Test
	public void md5IsLowerHexOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.getMD5Str(""));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5Str("123456"));
		assertEquals("1ecb4fb36347a49f2e060fd06d22a41e", MD5Util.getMD5Str("粤B12345"));
	}

	@Test
	public void moneyAndRanges() {
		assertEquals("1234.50", StringUtils.formatPriceAnd(1234.5));
		assertEquals("0.50", StringUtils.formatPriceAnd(0.5));
		assertEquals("12.50", StringUtil.setFormatText(0, "12.5"));
		assertEquals("面议", StringUtil.setFormatText(0, "面议"));
		// counts, volumes, weights: empty is allowed, else 0..99999.99 with at most two decimals
		assertTrue(StringUtils.checkRange(""));
		assertTrue(StringUtils.checkRange("99999.99"));
		assertFalse(StringUtils.checkRange("100000"));
		assertFalse(StringUtils.checkRange("1.234"));
		// a quote must be above zero
		assertFalse(StringUtils.checkRange2("0"));
		assertFalse(StringUtils.checkRange2(""));
		assertTrue(StringUtils.checkRange2("0.01"));
		assertFalse(StringUtils.checkRange2("1.005"));
		// masks
		assertEquals("138****5678", StringUtils.replaceString("13812345678", "****", 3, 7));
		assertTrue(StringUtil.isNull("null") && !StringUtil.isNull("无"));
		assertEquals("62220202", StringUtil.replaceBlank(" 6222 0202\n"));
	}

	@Test
	public void dateTexts() {
		assertEquals(600000L, DateUtil.getMTime("2016-05-01 10:30:00") - DateUtil.getMTime("2016-05-01 10:20:00"));
		assertEquals(0L, DateUtil.getMTime("2016/05/01"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 5);
		assertEquals("今天 00:05", DateUtil.getTodayZh(f.format(c.getTime())));
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("昨天 00:05", DateUtil.getTodayZh(f.format(c.getTime())));
		assertEquals("2015年5月1日", DateUtil.getTodayZh("2015-05-01 10:30:00"));
		assertEquals("刚刚", DateUtil.getTodayZh("刚刚"));
	}
}
