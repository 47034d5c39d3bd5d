/*
 * Fires the application's repeating alarm through Robolectric's alarm manager shadow and idles the
 * main looper, then checks what the receiver did. The checks cover the push id stored in KVUsers
 * and on the message server, the services started and the traffic rows left in NetTrafficDao. The
 * message server and car number come from ListMsgActivityTest. A test signs in before firing when
 * it needs a user.
 */
package cn.wl01.car.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.TestApp;
import cn.wl01.car.db.dao.NetTrafficDao;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.module.im.ListMsgActivityTest;
import cn.wl01.car.services.BackgroundService;
import cn.wl01.car.services.BaseDataService;
import cn.wl01.server.MessageApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm that the application sets every 30 s: the push registration id bound to the signed-in
 * user once, then the background work started; the traffic records of last month deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AckReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MessageApi messages = ListMsgActivityTest.messages();

	/** The application's alarm goes off. */
	private void ack() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm is taken as the application's; its interval must be
		// AckReceiver.TIME seconds in milliseconds.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AckReceiver.TIME * 1000L, alarm.interval);
		// Sending the alarm's PendingIntent delivers it to the receiver, and idling the looper
		// runs the work it posts.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theAlarmBindsThePushIdAndStartsTheBackgroundWork() throws Exception {
		final ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		ack();
		// The push id is stored once binding is done, so waiting on it puts the checks after that.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return new KVUsers(app).getPushId().length() > 0;
			}
		});
		String regId = JPushInterface.getRegistrationID(app);
		// The server maps the user id to the same registration id the push library reports.
		assertEquals(regId, messages.pushIds.get(a.userId));
		assertEquals(regId, new KVUsers(app).getPushId());
		// BackgroundService is started before BaseDataService, and getNextStartedService hands
		// them back in that order.
		assertEquals(BackgroundService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(BaseDataService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// bound once: the next alarms send it no more
		messages.pushIds.remove(a.userId);
		// With the id removed on the server, a second alarm neither sends it again nor starts any
		// service.
		ack();
		ShadowLooper.idleMainLooper();
		assertNull(messages.pushIds.get(a.userId));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void signedOutNothingIsBound() throws Exception {
		// Counts rather than expecting zero, since the message server may already hold ids.
		int bound = messages.pushIds.size();
		ack();
		ShadowLooper.idleMainLooper();
		assertEquals(bound, messages.pushIds.size());
		// With no one signed in, no push id is stored.
		assertEquals("", new KVUsers(app).getPushId());
	}

	@Test
	public void theTrafficRecordsAreDeletedOnTheFirstTwoDaysOfTheMonth() throws Exception {
		NetTrafficDao dao = new NetTrafficDao(app);
		// One record with the figures 10 and 100 and times in a past month.
		dao.insertTraffic(10, 100, "2024-01-31 08:00:00", "2024-01-31 09:00:00");
		ack();
		// The expected value depends on the day the test runs: on the first two days of the month
		// the alarm deletes the record, so the second figure is 0; on any other day it stays 100.
		boolean firstDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 2;
		assertEquals(firstDays ? 0L : 100L, (long) dao.getTraffics("").get(1));
	}
}
