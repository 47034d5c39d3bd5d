/*
 * Runs the forgotten-password flow under Robolectric against TestApp's server. askCode opens
 * ModPwdActivity from the login screen's link and submits a car number. validate catches the
 * RegValidateActivity start-for-result and builds that screen from the caught intent. The tests
 * then type the SMS code that the server state recorded for the phone. The validation screen's
 * result is handed back to ModPwdActivity by hand with the intent kept in asked, so validate has
 * to run before that hand-back. Success is judged by logging in through TestApp.loginCode.
 */
package cn.wl01.car.module.person;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password: ModPwdActivity with RegValidateActivity (the code sent to the car's phone). */
@RunWith(RobolectricTestRunner.class)
public class ModPwdActivityTest {
	/**
	 * Server state for the whole test, read for the last SMS code issued to each phone.
	 */
	private ServerState state;
	/** The intent ModPwdActivity opened RegValidateActivity with (for its result). */
	private Intent asked;

	@Before
	public void setUp() {
		// Taken before each test so that lastSmsCode reads what this server recorded.
		state = TestApp.server().getState();
	}

	/** ModPwdActivity as the login screen's 忘记密码 opens it, with the car number entered and sent. */
	private static ModPwdActivity askCode(String carNo) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the click.
		LoginNoAccountActivity login = Robolectric.buildActivity(LoginNoAccountActivity.class).setup().get();
		login.findViewById(R.id.tv_getPassword).performClick();
		// The intent comes from the 忘记密码 link, so ModPwdActivity gets the extras the login screen
		// gives it.
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The login screen's queue is cleared so that later getNextStartedActivity calls see only
		// what the screens under test start.
		shadowOf(login).clearNextStartedActivities();
		ModPwdActivity m = Robolectric.buildActivity(ModPwdActivity.class, intent).setup().get();
		((ClearEditText2) m.findViewById(R.id.carno)).setText(carNo);
		// Only the click happens here; callers wait for whatever follows it.
		m.findViewById(R.id.btn_mod_pwd).performClick();
		return m;
	}

	private RegValidateActivity validate(final ModPwdActivity m) {
		// A one-element array lets the lambda store the intent it found, because a lambda may
		// capture only effectively final locals.
		final ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
		// Polls until ModPwdActivity has started something for a result.
		TestApp.idleUntil(() -> (sent[0] = shadowOf(m).getNextStartedActivityForResult()) != null);
		// The intent is kept because the first test later needs the same one to deliver
		// RegValidateActivity's result through receiveResult.
		asked = sent[0].intent;
		// a start for a result is on the plain list of started activities too
		shadowOf(m).clearNextStartedActivities();
		return Robolectric.buildActivity(RegValidateActivity.class, asked).setup().get();
	}

	@Test
	public void newPasswordSetWithTheCodeSentToTheCarsPhone() {
		// The car gets password 135790 and the phone the code will be sent to.
		TestApp.register("粤L30001", "135790", "13900030001");
		ModPwdActivity m = askCode("粤L30001");
		RegValidateActivity v = validate(m);
		String code = state.lastSmsCode("13900030001");
		((TextView) v.findViewById(R.id.txt_register_validate_smscode)).setText(code);
		v.findViewById(R.id.btn_register_next).performClick();
		// The validation screen finishing is the sign that the typed code was accepted.
		TestApp.idleUntil(v::isFinishing);
		// Robolectric does not pass results between separately built activities, so the result
		// intent v set is delivered to m with RESULT_OK.
		shadowOf(m).receiveResult(asked, Activity.RESULT_OK, shadowOf(v).getResultIntent());

		((TextView) m.findViewById(R.id.pwedt_password)).setText("246813");
		m.findViewById(R.id.btn_mod_pwd).performClick();
		final Intent[] next = new Intent[1];
		TestApp.idleUntil(() -> (next[0] = shadowOf(m).getNextStartedActivity()) != null);
		assertEquals(LoginWithAccountActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("粤L30001", next[0].getStringExtra("carNo"));
		assertEquals(m.getString(R.string.modpwd_set_sucess), ShadowToast.getTextOfLatestToast());
		// The new password gets 200, and the old one must no longer get it.
		assertEquals(200, TestApp.loginCode("粤L30001", "246813"));
		assertEquals(1006, TestApp.loginCode("粤L30001", "135790"));
	}

	@Test
	public void wrongCodeIsRefusedAndANewOneCanBeSent() {
		TestApp.register("粤L30002", "135790", "13900030002");
		RegValidateActivity v = validate(askCode("粤L30002"));
		// The phone is shown masked: 13900030002 keeps its first three and last four digits,
		// giving 139****0002.
		assertEquals("已发送短信验证码到：139****0002，请输入验证码：",
				((TextView) v.findViewById(R.id.txt_validate_phone)).getText().toString());
		// A code certain to be wrong is typed: 111111, or 222222 if 111111 was the one issued.
		String first = state.lastSmsCode("13900030002");
		((TextView) v.findViewById(R.id.txt_register_validate_smscode)).setText(first.equals("111111") ? "222222" : "111111");
		v.findViewById(R.id.btn_register_next).performClick();
		TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(v.getString(R.string.register_valphone_smscode_error), ShadowToast.getTextOfLatestToast());
		// A wrong code leaves the screen open for another try.
		assertFalse(v.isFinishing());

		// Reset so that the next wait cannot be met by the error toast already shown.
		ShadowToast.reset();
		v.findViewById(R.id.btn_get_smscode).performClick();
		TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(v.getString(R.string.register_sms_sucess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unregisteredCarIsToldSo() {
		// No register call is made, so the server does not know this car.
		askCode("粤L39999");
		// LoginActivityTest.dialogMessage reads the message of the dialog on screen.
		TestApp.idleUntil(() -> "此车牌号还没有注册".equals(LoginActivityTest.dialogMessage()));
	}
}
