/*
 * Runs the screen a tapped push notification opens, under Robolectric. It signs in a new account,
 * gives the screen a push extra whose message id the server doesn't have, and waits until the
 * screen finishes. It then checks the reason toast and that the message list was started in its
 * place.
 */
package cn.wl01.car.module.im;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.TestApp;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen a tapped message notification opens: a push the server no longer has falls back to
 * the message list with the reason.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenMsgActivityTest {

	@Test
	public void aMessageTheServerDoesNotHaveOpensTheList() {
		ServerState.Account a = TestApp.signIn(ListMsgActivityTest.carNo());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OpenMsgActivity.class);
		// This account has had no message sent, so the server has no message with id 7.
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":7,\"msgId\":7,\"code\":\"order_deal\",\"userId\":"
				+ a.userId + "}");
		final OpenMsgActivity act = Robolectric.buildActivity(OpenMsgActivity.class, i).setup().get();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return act.isFinishing();
			}
		});
		// The screen closes, shows the server's reason and starts the message list in its place.
		assertEquals("不存在此消息", ShadowToast.getTextOfLatestToast());
		assertEquals(ListMsgActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
