/*
 * Robolectric tests of Home's "Service" tab. serviceTab opens Home on that tab and waits for its
 * views. The hotline test checks a confirmation dialog that either closes or starts a dial Intent.
 * The feedback test builds FeedBackActivity from the Intent the tab started, covers the empty-text
 * toast, and then checks the trimmed text the server stores. Signed out, feedback leads to login,
 * while the game link opens a WebView on ClientAPI.GAME_URL.
 */
package cn.wl01.car.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.wl01.app.R;
import cn.wl01.car.GameActivity;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.module.order.FeedBackActivity;
import cn.wl01.car.module.person.LoginNoAccountActivity;
import cn.wl01.server.MeApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "Service" tab of Home: the hotline, feedback (signed in) and the game page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

	/**
	 * Builds Home, selects the service tab, and waits until its call row has been inflated.
	 */
	static Activity serviceTab() {
		TestApp.server();
		final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_service).performClick();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return home.findViewById(R.id.layout_service_call) != null;
			}
		});
		return home;
	}

	@Test
	public void theHotlineAsksThenDials() {
		Activity home = serviceTab();
		ShadowApplication app = shadowOf(home.getApplication());
		// Drains earlier started activities, so the null check after "cancel" proves that the
		// cancel tap started nothing.
		while (app.getNextStartedActivity() != null) {
		}
		home.findViewById(R.id.layout_service_call).performClick();
		// The second tap below reshows this same Dialog object, which is why its isShowing state
		// is checked again.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("客服电话:4001234567", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		// "cancel" only closes it
		dialog.findViewById(R.id.btn_dialog_left).performClick();
		assertFalse(dialog.isShowing());
		assertNull(app.getNextStartedActivity());

		home.findViewById(R.id.layout_service_call).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_dialog_right).performClick();
		assertFalse(dialog.isShowing());
		// The dial Intent uses the same number the dialog displayed, as a tel: URI. ACTION_DIAL
		// only opens the dialer and does not place the call.
		Intent dial = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4001234567"), dial.getData());
	}

	@Test
	public void feedbackIsSentSignedIn() {
		ServerState.Account account = TestApp.signIn("琼ME0101");
		Activity home = serviceTab();
		Intent open = MeFragmentTest.tap(home, R.id.layout_service_freeback);
		assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());
		// Built from the captured Intent, so the activity receives the same extras the tab passed.
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
		// With empty text the send only shows the feedback_empty toast.
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.edt_feedback)).setText("  报价页面希望能显示距离  ");
		// The surrounding spaces are stripped before sending, as the stored content checked at the
		// end shows.
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		// The send is asynchronous, and the activity finishes once the server has answered.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return feedback.isFinishing();
			}
		});
		assertEquals(feedback.getString(R.string.feedback_suceed), ShadowToast.getTextOfLatestToast());
		List<MeApi.Feedback> sent = TestApp.server().getArea(MeApi.class).feedbacks;
		// The newest stored feedback is the one just sent.
		MeApi.Feedback last = sent.get(sent.size() - 1);
		assertEquals(account.userId, last.userId);
		assertEquals("报价页面希望能显示距离", last.content);
	}

	@Test
	public void feedbackAsksToSignInAndTheGameOpensItsPage() {
		Activity home = serviceTab();
		// Signed out, feedback leads to login, while the game link opens without an account.
		assertEquals(LoginNoAccountActivity.class.getName(),
				MeFragmentTest.tap(home, R.id.layout_service_freeback).getComponent().getClassName());
		Intent open = MeFragmentTest.tap(home, R.id.layout_service_game);
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, open).setup().get();
		WebView web = (WebView) game.findViewById(R.id.wbv_agreement);
		assertEquals(ClientAPI.GAME_URL, shadowOf(web).getLastLoadedUrl());
	}
}
