/*
 * Signs in a car with TestApp.signIn, moves from RegistSubmitActivity's next button to
 * UpAccountActivity, and checks that an empty submit is refused. It then checks that three
 * pictures are uploaded and that the next screen is started with showType 2 and the car number.
 * The uploaded licences are read back by calling the server's vhcService.getVhcLic directly.
 * Building RegistSubmitActivity from the started intent must finally bring the account to status
 * 3.
 */
package cn.wl01.car.module.person;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade after registering: RegistSubmitActivity, UpAccountActivity, then the application. */
@RunWith(RobolectricTestRunner.class)
public class UpAccountActivityTest {

	@Test
	public void threePicturesUploadedThenTheUpgradeIsAskedFor() throws IOException {
		final Application app = RuntimeEnvironment.getApplication();
		// The account object is kept because its status is polled at the end.
		final ServerState.Account account = TestApp.signIn("粤L40001");
		RegistSubmitActivity submitted = Robolectric.buildActivity(RegistSubmitActivity.class).setup().get();
		submitted.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		UpAccountActivity up = Robolectric.buildActivity(UpAccountActivity.class, next).setup().get();

		up.findViewById(R.id.btn_next).performClick();
		// With no pictures set, the empty message is shown and nothing is sent.
		assertEquals(up.getString(R.string.upaccount_empty), ShadowToast.getTextOfLatestToast());

		for (int id : new int[] { R.id.iv_card1, R.id.iv_card2, R.id.iv_card3 }) {
			((PictureButton) up.findViewById(id)).setPicture(TestApp.photo("up" + id + ".png"));
		}
		up.findViewById(R.id.btn_next).performClick();
		final Intent[] asked = new Intent[1];
		// Polls the application's started list until the upgrade request leads to a new screen.
		TestApp.idleUntil(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(2, asked[0].getIntExtra("showType", 0));
		assertEquals("粤L40001", asked[0].getStringExtra("carNo"));
		// The upgrade screen closes itself after starting the next one.
		assertTrue(up.isFinishing());

		Map<String, String> f = new HashMap<String, String>();
		f.put("methodIdentifier", "vhcService.getVhcLic");
		f.put("vhcId", account.vhcId + "");
		// A form posted straight to the server, bypassing the app, to list the vehicle's licence
		// pictures.
		String cards = TestApp.server().call(f);
		// The reply is the failure message, so a miss shows what the server returned.
		assertTrue(cards, cards.contains("MANCAR") && cards.contains("VHC_PURCHASE_TAX") && cards.contains("SWEEP"));

		Robolectric.buildActivity(RegistSubmitActivity.class, asked[0]).setup();
		// Building the submit screen with showType 2 must lead the server to set status 3.
		TestApp.idleUntil(() -> account.status == 3);
	}
}
