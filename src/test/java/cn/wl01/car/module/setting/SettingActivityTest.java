/*
 * Opens settings from the Me tab of a signed-in account. It checks that there is no sign-out entry
 * and that the password row opens UpPwdActivity. It also checks that About us shows the app's
 * version and that cancel closes settings.
 */
package cn.wl01.car.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.fragment.MeFragmentTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings (from the "Me" tab): change the password, about us with the version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void opensThePasswordAndAboutScreens() throws Exception {
		TestApp.signIn("琼ME0201");
		Activity home = MeFragmentTest.meTab();
		// The tap helper returns the intent the row started, and settings is then built from that
		// intent.
		Intent open = MeFragmentTest.tap(home, R.id.rl_set);
		Activity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		assertFalse(TestApp.texts(setting).contains("退出"));
		assertEquals(UpPwdActivity.class.getName(),
				MeFragmentTest.tap(setting, R.id.rl_setting_uppwd).getComponent().getClassName());

		Intent about = MeFragmentTest.tap(setting, R.id.rl_setting_about);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		// The expected version is read from the package manager, so the test follows whatever the
		// build sets. The label must end in V plus that name and must not contain 版本.
		String version = aboutUs.getPackageManager().getPackageInfo(aboutUs.getPackageName(), 0).versionName;
		String shown = ((TextView) aboutUs.findViewById(R.id.tv_version)).getText().toString();
		assertTrue(shown, shown.endsWith("V" + version) && !shown.contains("版本"));

		setting.findViewById(R.id.tv_title_bar_cancel).performClick();
		assertTrue(setting.isFinishing());
	}
}
