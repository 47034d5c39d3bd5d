/*
 * Sends JPushReceiver the broadcasts a push would bring and checks what the app does with each
 * one. The app may post a notification, speak the message, broadcast a refresh, follow a tap to
 * the right screen, drop the push or sign the user out. Each helper reads a Robolectric shadow:
 * the posted notifications, the activity a tapped PendingIntent started, or every broadcast the
 * app has sent. The main looper is idled after each send, because broadcasts and PendingIntents
 * only run when it is idled.
 */
package cn.wl01.car.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.TestApp;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.module.im.ListMsgActivity;
import cn.wl01.car.module.im.ListMsgActivityTest;
import cn.wl01.car.module.im.Notifications;
import cn.wl01.car.module.im.OpenMsgActivity;
import cn.wl01.car.module.order.OrderTranActivity;
import cn.wl01.car.module.person.LoginWithAccountActivity;
import cn.wl01.server.MessageApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push service's broadcasts, sent here as the push stand-in would send them, handled by
 * JPushReceiver through its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The server's message pushed to this device. */
	private void push(MessageApi.Message m) {
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		i.putExtra(JPushInterface.EXTRA_TITLE, m.title);
		i.putExtra(JPushInterface.EXTRA_MESSAGE, m.message);
		// The message's remaining fields travel in EXTRA_EXTRA, in the form pushExtras builds,
		// next to the plain title and text.
		i.putExtra(JPushInterface.EXTRA_EXTRA, ListMsgActivityTest.messages().pushExtras(m));
		app.sendBroadcast(i);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Every notification posted so far, as the NotificationManager shadow recorded them.
	 */
	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** Taps the notification: the screen its intent starts. */
	private Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		ShadowLooper.idleMainLooper();
		// Gives null when the tap started nothing. Reading it also takes it off the shadow's
		// queue.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Scans every broadcast the app has sent so far, the test's own pushes included, and is true
	 * if any of them has this action.
	 */
	private boolean sent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aMessageIsShownSpokenAndItsTapOpensTheRunOrder() throws Exception {
		ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		ServerState.Order run = ListMsgActivityTest.order(a, true, 10);
		// The arguments after the type are the title, the notification text and the text to speak,
		// which the asserts below check one by one, then the order's id.
		MessageApi.Message m = ListMsgActivityTest.messages().send(a.userId, "order_chg_cfm", "变更确认",
				"货主已确认运单变更", "运单变更已确认", run.id, 0);
		push(m);

		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("变更确认", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("货主已确认运单变更", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Robolectric never initialises the engine, so the test calls the init listener with
		// SUCCESS itself. The text is only spoken from there.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("运单变更已确认", tts.getLastSpokenText());
		// After a change confirmation the receiver also broadcasts this action, which is checked
		// by name.
		assertTrue(sent("cn.wl01.car.refresh_tran_push"));

		Intent open = tap(n);
		assertEquals(OpenMsgActivity.class.getName(), open.getComponent().getClassName());
		// OpenMsgActivity passes on to the order screen only after some work of its own, so the
		// loop below polls for the next started activity. It keeps the intent in next[0] because
		// reading it takes it off the queue.
		Activity opener = Robolectric.buildActivity(OpenMsgActivity.class, open).setup().get();
		final Intent[] next = new Intent[1];
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(OrderTranActivity.class.getName(), next[0].getComponent().getClassName());
		// The order id goes through as a String extra, so the test compares run.id + "".
		assertEquals(run.id + "", next[0].getStringExtra("orderid"));
		assertTrue(m.read);
		// The message must be marked read on the server, and the opener must finish once it has
		// handed off.
		assertTrue(opener.isFinishing());
	}

	@Test
	public void withTheVoiceOffNothingIsSpoken() {
		ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		// With voice off the notification is still posted, but no TextToSpeech is even created, so
		// the last instance stays null.
		MyUserManager.getInstance(app).setVoice(false);
		push(ListMsgActivityTest.messages().send(a.userId, "order_send", "新订单", "有新的订单推送给您",
				"有新的订单", 0, 0));
		assertEquals(1, notifications().size());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void aMessageForAnotherUserIsDropped() {
		ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		// Signing in a second car makes the current user differ from the message's recipient, so
		// nothing is posted.
		TestApp.signIn(ListMsgActivityTest.carNo());
		push(ListMsgActivityTest.messages().send(a.userId, "order_paid", "已付款", "运费已付", null, 0, 0));
		assertEquals(0, notifications().size());
	}

	@Test
	public void aForcedLogOutSignsTheUserOutAndClosesTheScreens() throws Exception {
		ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		// Opened first so the test can see the forced log-out close screens that are already open.
		Activity open = Robolectric.buildActivity(ListMsgActivity.class).setup().get();
		MessageApi.Message m = ListMsgActivityTest.messages().send(a.userId, "exceptional_login", "下线通知",
				"您的账号在其他设备登录", null, 0, 0);
		push(m);

		assertNull(MyUserManager.getInstance(app).getUser());
		assertTrue(open.isFinishing());
		assertEquals(1, notifications().size());
		assertEquals(LoginWithAccountActivity.class.getName(),
				tap(notifications().get(0)).getComponent().getClassName());
		// The id of the log-out notification is saved as text in KVUsers.
		assertEquals(Integer.toString(Notifications.Notification_Id), new KVUsers(app).getNoticeS());

		// signed out now: a second log-out push is dropped
		push(m);
		assertEquals(1, notifications().size());
	}

	@Test
	public void signedOutAMessageOpensTheLoginWithTheCarNumber() throws Exception {
		ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		// Signed out locally while the server still sends to the old user. The receiver saves that
		// user's car number for the login screen and points the tap there.
		MyUserManager.getInstance(app).exits();
		push(ListMsgActivityTest.messages().send(a.userId, "order_send", "新订单", "有新的订单推送给您",
				null, 0, 0));

		assertEquals(a.carNo, new KVUsers(app).getCarNo());
		assertEquals(LoginWithAccountActivity.class.getName(),
				tap(notifications().get(0)).getComponent().getClassName());
	}

	@Test
	public void anOpenedPushNotificationOpensTheMessageList() {
		// A bare opened-notification broadcast, with no extras, is enough to open the message
		// list.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		ShadowLooper.idleMainLooper();
		assertEquals(ListMsgActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
