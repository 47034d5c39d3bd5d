/*
 * Drives NetWorkReceiver under Robolectric: each step sets the shadowed mobile byte counters and
 * NetworkInfo, broadcasts CONNECTIVITY_ACTION and idles the main looper, then reads what the
 * receiver left in KVTraffic, NetTrafficDao and getCTriffics.
 */
package cn.wl01.car.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import cn.wl01.car.db.dao.NetTrafficDao;
import cn.wl01.car.db.sharedpreferences.KVTraffic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mobile traffic: a session starts when the mobile network connects (its counters kept in
 * KVTraffic) and is saved to NetTrafficDao when it goes away, once.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The shadowed traffic counters are set through static methods, so they are put back after
	 * each test and one test's byte counts do not carry into the next.
	 */
	@After
	public void counters() {
		ShadowTrafficStats.restoreDefaults();
	}

	/**
	 * The broadcast is only handled once the main looper is idled, so the assertions that follow
	 * see the receiver's finished work.
	 */
	private void mobile(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aMobileSessionIsCountedWhenTheNetworkGoes() {
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(500);
		mobile(true);
		KVTraffic kv = new KVTraffic(app);
		assertTrue(kv.getOpenFlag());
		// The session's baseline is received plus sent bytes: 1000 + 500 = 1500.
		assertEquals(1500, kv.getTrafficAll());

		ShadowTrafficStats.setMobileRxBytes(3000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		// Element 1 is the session's traffic so far: (3000 + 1000) - 1500 = 2500.
		assertEquals(2500L, (long) NetWorkReceiver.getCTriffics(app).get(1));
		mobile(false);
		assertFalse(kv.getOpenFlag());
		NetTrafficDao dao = new NetTrafficDao(app);
		assertEquals(2500L, (long) dao.getTraffics("").get(1));

		// the session is saved once
		mobile(false);
		assertEquals(2500L, (long) dao.getTraffics("").get(1));
		// Once the session is saved, the running count drops to 0.
		assertEquals(0L, (long) NetWorkReceiver.getCTriffics(app).get(1));
	}

	@Test
	public void aSecondBroadcastOnMobileLosesNoTraffic() {
		ShadowTrafficStats.setMobileRxBytes(1000);
		mobile(true);
		ShadowTrafficStats.setMobileRxBytes(4000);
		mobile(true);
		ShadowTrafficStats.setMobileRxBytes(5000);
		mobile(false);
		// The second connect keeps the first baseline of 1000, so the saved traffic is 5000 - 1000
		// = 4000. A reset to 4000 would lose the first 3000 bytes.
		assertEquals(4000L, (long) new NetTrafficDao(app).getTraffics("").get(1));
	}
}
