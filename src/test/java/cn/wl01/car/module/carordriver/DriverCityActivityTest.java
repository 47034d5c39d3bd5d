/*
 * Walks the frequent-cities screens against the vehicle data on the test server. The list shows
 * one stored city code with its province and city names, and its save button starts
 * DriverCitySelectActivity. On the select screen the test adds the city of the current position
 * and one city picked under a province, after marking and unmarking 北京. After saving, the stored
 * codes hold the old one followed by the two new ones in that order. Deleting the first row on a
 * fresh list leaves the other two.
 */
package cn.wl01.car.module.carordriver;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

/** 常跑城市: the list (province and city), a city deleted; cities added by province and position. */
@RunWith(RobolectricTestRunner.class)
public class DriverCityActivityTest {

	/**
	 * Looks up the ListView and waits, through TestApp.rows, until it holds count rows before
	 * returning it.
	 */
	static ListView shown(android.app.Activity a, int id, int count) {
		ListView list = (ListView) a.findViewById(id);
		TestApp.rows(list, count);
		return list;
	}

	@Test
	public void citiesAddedAndDeleted() {
		Owner o = new Owner();
		TestApp.baseData();
		// A single stored code; the list below has to show it as 浙江省 and 杭州市.
		o.vhc.cities.put(o.vehicle.vhcId, new ArrayList<String>(Arrays.asList("330100")));
		DriverCityActivity list = Robolectric.buildActivity(DriverCityActivity.class).setup().get();
		ListView cities = shown(list, R.id.lv_citylist, 1);
		View row = cities.getAdapter().getView(0, null, cities);
		assertEquals("浙江省", TestApp.text(row, R.id.tv_province));
		assertEquals("杭州市", TestApp.text(row, R.id.tv_city));
		list.findViewById(R.id.tv_title_bar_save).performClick();
		TestApp.started(DriverCitySelectActivity.class);

		// The select screen is built here directly, since the save tap above only records that the
		// screen was started.
		final DriverCitySelectActivity s = Robolectric.buildActivity(DriverCitySelectActivity.class).setup().get();
		ListView provinces = shown(s, R.id.lv_citylist, 4);
		// Waits for the current-city row to read 广州市 before ticking it; that city's code is the
		// second one saved below.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return "广州市".equals(((TextView) s.findViewById(R.id.in_current_city).findViewById(R.id.tv_city)).getText().toString());
			}
		});
		s.findViewById(R.id.in_current_city).findViewById(R.id.cb_check).performClick();
		// 北京 is a region of one city: choosing it marks its row, choosing it again unmarks it
		View beijing = provinces.getAdapter().getView(0, null, provinces);
		provinces.performItemClick(beijing, 0, 0);
		assertEquals(View.VISIBLE, beijing.findViewById(R.id.tv_select).getVisibility());
		assertEquals("✓", TestApp.text(beijing, R.id.tv_select));
		// A freshly built row for position 0 also shows the mark, so the choice is held in the
		// adapter's data and not only in the clicked view.
		assertEquals(View.VISIBLE, provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.tv_select).getVisibility());
		provinces.performItemClick(beijing, 0, 0);
		assertEquals(View.GONE, beijing.findViewById(R.id.tv_select).getVisibility());
		assertEquals("湖南省", TestApp.text(provinces.getAdapter().getView(2, null, provinces), R.id.tv_city));
		// Tapping a province fills the second list with its cities: three for 湖南省, of which row 1
		// is 长沙市.
		provinces.performItemClick(provinces.getAdapter().getView(2, null, provinces), 2, 0);
		ListView hunan = shown(s, R.id.lv_citylist_2, 3);
		View changsha = hunan.getAdapter().getView(1, null, hunan);
		assertEquals("长沙市", TestApp.text(changsha, R.id.tv_city));
		changsha.findViewById(R.id.cb_check).performClick();
		s.findViewById(R.id.tv_title_bar_save).performClick();
		TestApp.toast("设置成功！");
		// Saved order: the existing code, then the current city, then the city picked under the
		// province; 北京, unmarked again, is absent.
		assertEquals(Arrays.asList("330100", "440100", "430100"), o.vhc.cities.get(o.vehicle.vhcId));

		list = Robolectric.buildActivity(DriverCityActivity.class).setup().get();
		cities = shown(list, R.id.lv_citylist, 3);
		// Deleting row 0 removes 330100; the list drops to 2 rows once the server answers.
		cities.getAdapter().getView(0, null, cities).findViewById(R.id.iv_delete).performClick();
		shown(list, R.id.lv_citylist, 2);
		assertEquals(Arrays.asList("440100", "430100"), o.vhc.cities.get(o.vehicle.vhcId));
	}
}
