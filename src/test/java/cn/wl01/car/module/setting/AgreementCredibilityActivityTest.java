/*
 * Checks the credibility page in the two uses the intent chooses between. With an orderid extra it
 * shows the credit tips and a next button that opens the order. Without one it shows the violation
 * protocol and only closes. A third test takes the network away and expects no page and a timeout
 * toast. Each screen is built through the open helper, which checks the URL and then signals that
 * the page has finished.
 */
package cn.wl01.car.module.setting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.fragment.MeFragmentTest;
import cn.wl01.car.module.order.OrderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The credibility pages: the credit tips before an order (with its id), going on to the order;
 * the violation protocol from the order screens (no id).
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementCredibilityActivityTest {

	/** Opens the screen, checks the page it loads, and lets the page finish. */
	static AgreementCredibilityActivity open(Intent intent, String url) {
		TestApp.server();
		AgreementCredibilityActivity a = Robolectric.buildActivity(AgreementCredibilityActivity.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.wbv_agreement);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView never loads the page, so the client's finish callback is called by
		// hand. Without it, whatever the screen does when the page finishes would not happen.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return a;
	}

	@Test
	public void theCreditTipsLeadToTheOrder() {
		Intent intent = new Intent();
		intent.putExtra("orderid", "88");
		intent.putExtra("status", "0");
		AgreementCredibilityActivity a = open(intent, ClientAPI.URL_CREDIBILITY_TIPS);
		// The next button shows only in this case, with an order id.
		assertTrue(a.findViewById(R.id.btn_next).isShown());
		Intent order = MeFragmentTest.tap(a, R.id.btn_next);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("88", order.getStringExtra("orderid"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theViolationProtocolOnlyCloses() {
		AgreementCredibilityActivity a = open(new Intent(), ClientAPI.URL_AGREEMENT_CREDIBILITY);
		assertFalse(a.findViewById(R.id.btn_next).isShown());
		// Cancel closes the screen without starting another, so the tap helper gets no intent.
		assertNull(MeFragmentTest.tap(a, R.id.tv_title_bar_cancel));
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutANetworkNothingLoads() {
		TestApp.server();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen loads nothing and reports a network timeout.
		shadowOf(cm).setActiveNetworkInfo(null);
		AgreementCredibilityActivity a = Robolectric.buildActivity(AgreementCredibilityActivity.class).setup().get();
		assertNull(shadowOf((WebView) a.findViewById(R.id.wbv_agreement)).getLastLoadedUrl());
		assertEquals(a.getString(R.string.net_timeout_error), ShadowToast.getTextOfLatestToast());
	}
}
