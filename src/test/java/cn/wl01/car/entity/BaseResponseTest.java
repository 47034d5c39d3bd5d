/*
 * Parses reply strings into BaseResponse and checks how success, data and objects are read.
 * Success follows the code alone, empty placeholders give no data, and unparseable text gives
 * defaults.
 */
package cn.wl01.car.entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * BaseResponse: the server's envelope {isSuccess, code, description, data}.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseResponseTest {

	/**
	 * Builds an envelope string; a null data leaves the data key out.
	 */
	private static String reply(boolean ok, int code, String data) {
		return "{\"isSuccess\":" + ok + ",\"code\":" + code + ",\"description\":\"说明\""
				+ (data == null ? "" : ",\"data\":" + data) + "}";
	}

	@Test
	public void successIsCode200WhateverIsSuccessSays() {
		BaseResponse r = new BaseResponse(reply(false, 200, "true"));
		assertTrue(r.getFlag());
		// The flag follows the code, so setting it has no effect while the code is 200.
		r.setFlag(false);
		assertTrue(r.getFlag());
		BaseResponse e = new BaseResponse(reply(true, 1006, "3"));
		assertFalse(e.getFlag());
		// Data comes back as its raw JSON text.
		assertEquals("3", e.getData());
		assertEquals("说明", e.getDescription());
		List<OrderGood> goods = new BaseResponse(reply(true, 200, "[{\"name\":\"钢材\"},{\"name\":\"瓷砖\"}]"))
				.getObjList(OrderGood.class);
		assertEquals("瓷砖", goods.get(1).getName());
	}

	@Test
	public void emptyPlaceholdersGiveNoObject() {
		for (String empty : new String[] { "null", "[]", "{}", "\"{ }\"", "\"null\"" }) {
			BaseResponse r = new BaseResponse(reply(true, 200, empty));
			// The placeholder is the assertion message, so a failure names its case.
			assertEquals(empty, "", r.getData());
			assertNull(empty, r.getObj(VersionCInfo.class));
			assertNull(empty, r.getObjList(OrderGood.class));
		}
		// no data at all: the rest is still read
		BaseResponse r = new BaseResponse(reply(true, 200, null));
		assertNull(r.getObj(VersionCInfo.class));
		assertEquals("说明", r.getDescription());
	}

	@Test
	public void malformedJsonGivesDefaultsWithoutThrowing() {
		// An HTML error page, an empty string and truncated JSON each give flag false, code 0 and
		// no object.
		for (String bad : new String[] { "<html>502 Bad Gateway</html>", "", "{\"isSuccess\":true,\"code\":" }) {
			BaseResponse r = new BaseResponse(bad);
			assertFalse(r.getFlag());
			assertEquals(0, r.getCode());
			assertNull(r.getObj(VersionCInfo.class));
		}
	}
}
