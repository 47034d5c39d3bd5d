/*
 * Walks through changing the registered phone from settings. A wrong code is refused, and the old
 * phone's right code opens the field for the new phone. The new phone's code then changes the
 * account's mobile and leads to the success screen. Codes are read from the test server's state
 * rather than guessed.
 */
package cn.wl01.car.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.fragment.MeFragmentTest;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 修改注册手机 (settings): the old phone's code, then the new phone's code; then the success screen. */
@RunWith(RobolectricTestRunner.class)
public class OwnerPhoneValActivityTest {

	/** Asks for the phone's code; the code the server sent. */
	static String code(Activity a, ServerState state, String phone) {
		a.findViewById(R.id.btn_get_smscode).performClick();
		// The code is sent through the server asynchronously, so this waits until the server has
		// recorded one for the phone.
		TestApp.idleUntil(() -> state.lastSmsCode(phone) != null);
		return state.lastSmsCode(phone);
	}

	static void submit(Activity a, String code) {
		((EditText) a.findViewById(R.id.txt_register_validate_smscode)).setText(code);
		a.findViewById(R.id.btn_register_next).performClick();
	}

	@Test
	public void ownerPhoneChanged() {
		ServerState state = TestApp.server().getState();
		TestApp.register("粤L50001", "123456", "13900050001");
		ServerState.Account account = TestApp.signIn("粤L50001");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent open = MeFragmentTest.tap(setting, R.id.rl_setting_phone);
		Activity a = Robolectric.buildActivity(OwnerPhoneValActivity.class, open).setup().get();
		assertTrue(TestApp.texts(a).contains("修改注册手机\n"));
		assertTrue(TestApp.texts(a).contains("13900050001"));
		String code = code(a, state, "13900050001");
		// Picks a code certain to differ from the real one: 222222 if the real code is 111111,
		// otherwise 111111.
		submit(a, code.equals("111111") ? "222222" : "111111");
		TestApp.idleUntil(() -> ShadowToast.showedToast("验证码错误"));
		submit(a, code);
		EditText phone = (EditText) a.findViewById(R.id.cedt_validate_phone);
		// The field for the new phone appears only after the old phone's code is accepted.
		TestApp.idleUntil(() -> phone.getVisibility() == View.VISIBLE);
		phone.setText("13900050011");
		submit(a, code(a, state, "13900050011"));
		TestApp.idleUntil(() -> a.isFinishing());
		// The server's account carries the new number once the screen has finished.
		assertEquals("13900050011", account.mobile);
		Intent done = shadowOf(a).getNextStartedActivity();
		assertEquals(OwnerPhoneSuceedActivity.class.getName(), done.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(OwnerPhoneSuceedActivity.class, done).setup().get();
		assertTrue(TestApp.texts(s).contains("手机号修改成功"));
	}
}
