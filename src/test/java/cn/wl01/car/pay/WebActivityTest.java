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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bank form's help opens the server's bank help page. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void helpOpensTheServersBankHelpPage() throws Exception {
		TestApp.server();
		BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		bank.findViewById(R.id.ll_help).performClick();
		WebActivity web = PayUser.next(WebActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.wbv_agreement)).getLastLoadedUrl();
		assertEquals(ClientAPI.URL_BANK_HELP, url);

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("银行卡绑定帮助"));
	}
}
