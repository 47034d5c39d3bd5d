/*
 * Saves values under a form name and a field name, reads them back per form, and deletes either
 * one field or every form whose name starts with a prefix.
 */
package cn.wl01.car.db.dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SavaFillMsgDao keeps what the registration forms filled in, on the real SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class SavaFillMsgDaoTest {

	@Test
	public void keepsOneValuePerFieldAndDeletesByPrefix() {
		SavaFillMsgDao dao = new SavaFillMsgDao(RuntimeEnvironment.getApplication());
		assertTrue(dao.save("regist_carmsg", "weight", "10"));
		// Saving the same form and field again replaces the value, so the form ends with two
		// entries, not three.
		assertTrue(dao.save("regist_carmsg", "weight", "12.5"));
		assertTrue(dao.save("regist_carmsg", "volume", "40"));
		assertTrue(dao.save("regist_submit", "password", "e14fcd72fc01736928c70c08a0328de5"));
		// Starts with "regist" but has no underscore, showing that the delete matches a plain name
		// prefix.
		assertTrue(dao.save("registx", "a", "x"));
		// Same field name under another form; it survives both deletes.
		assertTrue(dao.save("other", "weight", "7"));

		HashMap<String, String> carmsg = dao.getWidgetValue("regist_carmsg");
		assertEquals(2, carmsg.size());
		assertEquals("12.5", carmsg.get("weight"));
		assertEquals("40", carmsg.get("volume"));

		assertTrue(dao.delWidget("regist_carmsg", "volume"));
		assertNull(dao.getWidgetValue("regist_carmsg").get("volume"));
		assertEquals("12.5", dao.getWidgetValue("regist_carmsg").get("weight"));

		// after registration everything whose form name starts with "regist" goes
		assertTrue(dao.delWidgets("regist"));
		assertTrue(dao.getWidgetValue("regist_carmsg").isEmpty());
		assertTrue(dao.getWidgetValue("regist_submit").isEmpty());
		assertTrue(dao.getWidgetValue("registx").isEmpty());
		assertEquals("7", dao.getWidgetValue("other").get("weight"));
	}
}
