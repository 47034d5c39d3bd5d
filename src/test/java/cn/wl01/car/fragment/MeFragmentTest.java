/*
 * Robolectric tests of Home's "Me" tab. meTab builds HomeActivity, switches to the tab, and waits
 * until the tab's views exist. One test edits the server state after sign-in and checks that the
 * header shows the new name, owner, level, badge and head picture, then follows the tab's links.
 * The other two cases are a rejected application (status 4) and a signed-out user, where the links
 * lead to a login screen.
 */
package cn.wl01.car.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.module.carordriver.DriverCityActivity;
import cn.wl01.car.module.carordriver.DriverReseachActivity;
import cn.wl01.car.module.carordriver.ModCarCardsActivity;
import cn.wl01.car.module.person.LoginNoAccountActivity;
import cn.wl01.car.module.person.LoginWithAccountActivity;
import cn.wl01.car.module.setting.SettingActivity;
import cn.wl01.car.module.setting.TrafficActivity;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "Me" tab of Home: the signed-in driver's header, fetched again from the server, and its links. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	/** Opens Home and its "Me" tab. */
	public static Activity meTab() {
		// The server is in place before the activity is built, so the tab's requests have
		// something to answer them.
		TestApp.server();
		final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The fragment's views do not exist until the tab is selected. The wait therefore tests
		// for a non-null view, not for visibility.
		home.findViewById(R.id.tab_me).performClick();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return home.findViewById(R.id.tv_myleavel) != null;
			}
		});
		return home;
	}

	/** The screen that a tap on the view starts (null: none). */
	public static Intent tap(Activity a, int id) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Clears earlier started activities, so the returned Intent comes from this click only.
		while (app.getNextStartedActivity() != null) {
		}
		a.findViewById(id).performClick();
		return app.getNextStartedActivity();
	}

	@Test
	public void showsTheDriverFromTheServerAndOpensItsScreens() throws Exception {
		ServerState state = TestApp.server().getState();
		ServerState.Account account = TestApp.signIn("琼ME0001");
		// changed on the server after the sign-in: the tab shows the new values
		ServerState.Driver driver = state.drivers.get(state.vehicles.get(account.vhcId).defaultDriverId);
		driver.name = "王师傅";
		driver.headImg = "me-head-0001";
		account.ownerName = "海口运输队";
		// Status 5 gives the level text "等级:高级会员" and a visible badge. In the test below, status 4
		// gives the "申请失败" text and no badge.
		account.status = 5;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40×30 PNG. Its width of 40 is how the wait recognises that the shown bitmap was
		// decoded from this file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		ServerState.StoredFile file = new ServerState.StoredFile();
		file.name = "head.png";
		file.contentType = "image/png";
		file.bytes = png.toByteArray();
		// Stored under the driver's headImg key, so a file request for that key returns these
		// bytes.
		state.files.put(driver.headImg, file);

		final Activity home = meTab();
		// The level text and the picture can arrive at different times, so the wait checks both.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				Drawable d = ((ImageView) home.findViewById(R.id.circlev_tx)).getDrawable();
				return TestApp.text(home, R.id.tv_myleavel).equals("等级:高级会员") && d instanceof BitmapDrawable
						&& ((BitmapDrawable) d).getBitmap().getWidth() == 40;
			}
		});
		assertEquals("王师傅", TestApp.text(home, R.id.tv_myname));
		// The owner name and the plate number are joined by a colon.
		assertEquals("海口运输队:琼ME0001", TestApp.text(home, R.id.tv_car_no));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_attestation).getVisibility());

		Intent drivers = tap(home, R.id.rl_me_men);
		assertEquals(DriverReseachActivity.class.getName(), drivers.getComponent().getClassName());
		// 我的司机 passes status 1. The check on cards below shows that this value does not carry over
		// to the next link.
		assertEquals(1, drivers.getIntExtra("status", 0));
		// the status of 我的司机 stays with it: 车辆证件 opens on its first tab
		Intent cards = tap(home, R.id.rl_me_driver);
		assertEquals(ModCarCardsActivity.class.getName(), cards.getComponent().getClassName());
		assertFalse(cards.hasExtra("status"));
		assertEquals(DriverCityActivity.class.getName(), tap(home, R.id.rl_me_runcity).getComponent().getClassName());
		assertEquals(TrafficActivity.class.getName(), tap(home, R.id.rl_traffic).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), tap(home, R.id.rl_set).getComponent().getClassName());
		// a late answer reaching the tab once it has left its activity (no context) finds the user
		assertSame(MyUserManager.getInstance(home), MyUserManager.getInstance(null));
	}

	@Test
	public void aFailedApplicationShowsNoBadge() {
		ServerState.Account account = TestApp.signIn("琼ME0002");
		// Status 4 is set after sign-in, so the tab's fresh fetch is what reports the failed
		// application.
		account.status = 4;
		final Activity home = meTab();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return TestApp.text(home, R.id.tv_myleavel).equals("等级:高级会员申请失败");
			}
		});
		// This test changes no driver name, and the name view shows 无昵称.
		assertEquals("无昵称", TestApp.text(home, R.id.tv_myname));
		assertEquals(View.GONE, home.findViewById(R.id.iv_attestation).getVisibility());
	}

	@Test
	public void signedOutTheLinksAskToSignIn() {
		// No signIn precedes this call, so the tab is signed out.
		Activity home = meTab();
		assertEquals(home.getString(R.string.me_unlogin), TestApp.text(home, R.id.tv_myname));
		assertEquals(View.GONE, home.findViewById(R.id.ll_car_no).getVisibility());
		Intent login = tap(home, R.id.rl_set);
		assertEquals(LoginNoAccountActivity.class.getName(), login.getComponent().getClassName());
		// The login screen opened from 设置 is asked to show its back control.
		assertTrue(login.getBooleanExtra("is_show_back", false));
		// the traffic screen needs no account
		assertEquals(TrafficActivity.class.getName(), tap(home, R.id.rl_traffic).getComponent().getClassName());
		// a car number used before: the login screen with that account
		new KVUsers(home).saveCarNo("琼ME0003");
		assertEquals(LoginWithAccountActivity.class.getName(), tap(home, R.id.rl_me_driver).getComponent().getClassName());
	}
}
