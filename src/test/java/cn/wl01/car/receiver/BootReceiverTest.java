/*
 * Checks the path from a scheduled alarm to a position stored on the test server, and that nothing
 * is sent while signed out. The first test signs in and puts a fix into the wl01.lat, wl01.lng and
 * wl01.city system properties. It starts BackgroundService, fires the alarm whose repeat interval
 * matches BootReceiver.TIME, and builds LocationService from the intent that alarm started. It
 * then waits until the server's position list holds an entry for the account.
 */
package cn.wl01.car.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.TestApp;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.module.im.ListMsgActivityTest;
import cn.wl01.car.services.BackgroundService;
import cn.wl01.car.services.LocationService;
import cn.wl01.server.MessageApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The position: BackgroundService sets the location alarm (every 300 s), BootReceiver starts
 * LocationService on it, which locates (the location stand-in's settings) and sends the position.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Neither test assumes this list starts empty: sentBy picks entries by vehicle id, and the
	 * signed-out test compares the list's size before and after.
	 */
	private final List<MessageApi.Position> positions = ListMsgActivityTest.messages().positions;

	/**
	 * Clears the fix the first test sets so that it cannot reach any later test that locates.
	 */
	@After
	public void where() {
		System.clearProperty("wl01.lat");
		System.clearProperty("wl01.lng");
		System.clearProperty("wl01.city");
	}

	@Test
	public void theAlarmStartsTheLocationServiceWhichSendsThePosition() throws Exception {
		final ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		System.setProperty("wl01.lat", "24.4798");
		System.setProperty("wl01.lng", "118.0894");
		System.setProperty("wl01.city", "厦门市");

		// Starting BackgroundService is what schedules the alarms, so it must run before the
		// shadow's alarm list is read.
		Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm location = null;
		// Several alarms may be scheduled, so the location one is told apart by its repeat
		// interval, in milliseconds against TIME in seconds (300 gives 300000L).
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (alarm.interval == BootReceiver.TIME * 1000L) {
				location = alarm;
			}
		}
		// Firing the PendingIntent delivers the broadcast, and idling the main looper lets
		// BootReceiver handle it. Robolectric only records the service start, so the test builds
		// the service itself below.
		location.operation.send();
		ShadowLooper.idleMainLooper();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());

		// Built from the recorded intent, so the service gets whatever action and extras the
		// receiver put on it.
		LocationService service = Robolectric.buildService(LocationService.class, start).create()
				.startCommand(0, 1).get();
		// The upload ends after startCommand returns, so the test polls the server instead of
		// asserting at once.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return sentBy(a) != null;
			}
		});
		MessageApi.Position p = sentBy(a);
		assertEquals(24.4798, p.lat, 1e-6);
		assertEquals(118.0894, p.lng, 1e-6);
		assertEquals("厦门市", p.city);
		assertEquals(JPushInterface.getRegistrationID(app), p.regId);
		// The stored text is lat,lng,,city, with an empty third field between the longitude and
		// the city.
		assertEquals("24.4798,118.0894,,厦门市", new KVUsers(app).getGPSXY());
		// the server has the position: the service stops once the answer is back
		TestApp.idleUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void signedOutNoPositionIsSent() {
		int sent = positions.size();
		LocationService service = Robolectric.buildService(LocationService.class).create()
				.startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(sent, positions.size());
		assertEquals("", new KVUsers(app).getGPSXY());
	}

	/**
	 * Walks the list while holding the server state's lock, because the upload may add to the list
	 * while the test is polling. Gives the first entry for the account's vehicle, or null.
	 */
	private MessageApi.Position sentBy(ServerState.Account a) {
		synchronized (TestApp.server().getState()) {
			for (MessageApi.Position p : positions) {
				if (p.vhcId == a.vhcId) {
					return p;
				}
			}
			return null;
		}
	}
}
