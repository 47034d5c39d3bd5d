package cn.wl01.car;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.wl01.app.R;
import cn.wl01.car.fragment.GoodsFragment;
import cn.wl01.car.fragment.MeFragment;
import cn.wl01.car.fragment.PayFragment;
import cn.wl01.car.fragment.ServiceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Home holds the four tabs; a tap shows the tab's page; the login screens and
 * registration come back to it (singleTask, onNewIntent) with their extras.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static Fragment page(HomeActivity home) {
		ShadowLooper.idleMainLooper();
		return home.getSupportFragmentManager().findFragmentById(R.id.fl_home_content);
	}

	private static int textColor(HomeActivity home, int tabId) {
		return ((TextView) home.findViewById(tabId).findViewById(R.id.tv_text)).getCurrentTextColor();
	}

	@Test
	public void tapsShowTheirPages() {
		TestApp.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String texts = TestApp.texts(home);
		assertTrue(texts, texts.contains("找货\n") && texts.contains("钱包\n")
				&& texts.contains("服务\n") && texts.contains("我的\n"));
		assertTrue(page(home) instanceof GoodsFragment);
		int selected = home.getResources().getColor(R.color.tab_text_selected);
		assertEquals(selected, textColor(home, R.id.tab_goods));

		home.findViewById(R.id.tab_pay).performClick();
		assertTrue(page(home) instanceof PayFragment);
		assertEquals(selected, textColor(home, R.id.tab_pay));
		assertEquals(home.getResources().getColor(R.color.tab_text), textColor(home, R.id.tab_goods));
		home.findViewById(R.id.tab_service).performClick();
		assertTrue(page(home) instanceof ServiceFragment);
		home.findViewById(R.id.tab_me).performClick();
		Fragment me = page(home);
		assertTrue(me instanceof MeFragment);
		// tapping the shown tab again keeps its page
		home.findViewById(R.id.tab_me).performClick();
		assertTrue(page(home) == me);
	}

	@Test
	public void loginAndRegistrationComeBack() {
		TestApp.server();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		home.findViewById(R.id.tab_me).performClick();
		Fragment me = page(home);

		// registration starts Home with no extras: the shown tab is built again for the new user
		c.pause().newIntent(new Intent(home, HomeActivity.class)).resume();
		Fragment again = page(home);
		assertTrue(again instanceof MeFragment);
		assertNotSame(me, again);

		// a manual login (autologin false) goes to the goods tab and, with no pushed order
		// after two seconds, asks whether to look for goods
		Intent login = new Intent(home, HomeActivity.class).putExtra("autologin", false);
		c.pause().newIntent(login).resume();
		assertTrue(page(home) instanceof GoodsFragment);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("目前无推荐订单，是否去查找货源",
				((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
	}
}
