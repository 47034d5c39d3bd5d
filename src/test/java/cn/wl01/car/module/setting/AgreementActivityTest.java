/*
 * Opens the service agreement from the registration form. It checks the title bar, the page loaded
 * into the WebView, and that the cancel button closes the screen.
 */
package cn.wl01.car.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.fragment.MeFragmentTest;
import cn.wl01.car.module.person.RegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service agreement, opened from the registration form. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

	@Test
	public void showsTheServedAgreement() {
		TestApp.server();
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The shared tap helper clicks the view and returns the intent the click started.
		Intent open = MeFragmentTest.tap(register, R.id.tv_register_agreement_link);
		assertEquals(AgreementActivity.class.getName(), open.getComponent().getClassName());
		AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class, open).setup().get();
		assertEquals(a.getString(R.string.agreement_title),
				((TextView) a.findViewById(R.id.tv_title_bar_title)).getText().toString());
		// Robolectric's WebView loads nothing, so only the last URL the screen asked for is
		// checked.
		assertEquals(ClientAPI.URL_SERVICE_AGREEMENT, shadowOf((WebView) a.findViewById(R.id.wbv_agreement)).getLastLoadedUrl());
		a.findViewById(R.id.tv_title_bar_cancel).performClick();
		assertTrue(a.isFinishing());
	}
}
