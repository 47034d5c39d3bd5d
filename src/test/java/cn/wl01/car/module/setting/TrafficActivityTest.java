/*
 * Checks the monthly mobile traffic figures. Saved sessions of this month are summed from the
 * database. A session still running adds what the counters have moved since it started. The
 * current-session line says whether a session is running.
 */
package cn.wl01.car.module.setting;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.util.date.DateUtil;
import cn.wl01.car.db.dao.NetTrafficDao;
import cn.wl01.car.db.sharedpreferences.KVTraffic;
import cn.wl01.car.receiver.NetWorkReceiver;

import static org.junit.Assert.assertEquals;

/** The mobile traffic of this month: its saved sessions (NetTrafficDao) plus the one going on (KVTraffic). */
@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest {

	@Test
	public void addsTheSavedSessions() {
		TestApp.server();
		Application app = RuntimeEnvironment.getApplication();
		NetTrafficDao dao = new NetTrafficDao(app);
		// The first eight characters of the current time give this month's prefix, so month + "01
		// 08:00:00" is a time on the first of this month.
		String month = DateUtil.getNowTime().substring(0, 8);
		dao.insertTraffic(1024, 2048, month + "01 08:00:00", month + "01 09:00:00");
		dao.insertTraffic(512, 1048576, month + "01 10:00:00", month + "01 11:00:00");
		// a session of an earlier month is not this month's
		dao.insertTraffic(3000000, 3000000, "2025-06-02 08:00:00", "2025-06-02 09:00:00");
		TrafficActivity a = Robolectric.buildActivity(TrafficActivity.class).setup().get();
		// App: 1024 + 512 = 1536 bytes = 1.50KB. All: 2048 + 1048576 = 1050624 bytes, about
		// 1.002MB, shown as 1.00MB. Counting the earlier month's 3000000 would change both
		// figures.
		assertEquals("1.50KB", TestApp.text(a, R.id.tv_traffic_app));
		assertEquals("1.00MB", TestApp.text(a, R.id.tv_traffic_all));
		assertEquals(a.getString(R.string.traffic_now_close), TestApp.text(a, R.id.tv_traffic_now));
	}

	@Test
	public void addsTheSessionGoingOn() {
		TestApp.server();
		Application app = RuntimeEnvironment.getApplication();
		String month = DateUtil.getNowTime().substring(0, 8);
		new NetTrafficDao(app).insertTraffic(1024, 4096, month + "01 08:00:00", month + "01 09:00:00");
		ShadowTrafficStats.setMobileRxBytes(30000);
		ShadowTrafficStats.setMobileTxBytes(10000);
		// Mobile rx plus tx is 30000 + 10000 = 40000, the figure the all-traffic start below is
		// taken from.
		KVTraffic kv = new KVTraffic(app);
		// at the start of this session: 2048 bytes less for the app, 8192 less for all
		kv.saveTraffic(NetWorkReceiver.getAppMTriffic(app) - 2048, 40000 - 8192, "2025-06-03 07:30:00");
		kv.setOpenFlag(true);
		TrafficActivity a = Robolectric.buildActivity(TrafficActivity.class).setup().get();
		// App: 1024 saved + 2048 running = 3072 = 3.00KB. All: 4096 + 8192 = 12288 = 12.00KB. The
		// open flag makes the screen show the session's start time.
		assertEquals("3.00KB", TestApp.text(a, R.id.tv_traffic_app));
		assertEquals("12.00KB", TestApp.text(a, R.id.tv_traffic_all));
		assertEquals("统计中，开始于2025-06-03 07:30:00", TestApp.text(a, R.id.tv_traffic_now));
	}
}
