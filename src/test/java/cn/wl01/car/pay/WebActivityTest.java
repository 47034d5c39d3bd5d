/*
 * Builds the bank form, clicks its help entry and checks the URL that the started web screen's
 * WebView loaded last.
 */
package cn.wl01.car.pay;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.WebActivity;
import cn.wl01.car.common.http.ClientAPI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bank form's help opens the server's bank help page. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void helpOpensTheServersBankHelpPage() {
		// Only the test server is set up; no PayUser is created for this test.
		TestApp.server();
		BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		bank.findViewById(R.id.ll_help).performClick();
		WebActivity web = PayUser.next(WebActivity.class);
		// Robolectric's WebView shadow records the last loaded URL, which must equal the client's
		// bank help constant.
		assertEquals(ClientAPI.URL_BANK_HELP,
				shadowOf((WebView) web.findViewById(R.id.wbv_agreement)).getLastLoadedUrl());
	}
}
