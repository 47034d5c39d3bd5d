package cn.wl01.car.pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.car.TestApp;
import cn.wl01.app.R;
import cn.wl01.car.module.person.ModPwdActivity;

/**
 * The password check before unusual orders are changed: a wrong password is told by the server's
 * count of wrong tries, from the third one with the tries left and a way to a new password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckActivityTest {

	@Test
	public void wrongPasswordsAreCountedByTheServer() {
		new PayUser();
		LoginCheckActivity login = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			BankActivityTest.type(login, R.id.pwedt_password, "000000");
			login.findViewById(R.id.btn_login).performClick();
			TestApp.toast(login.getString(R.string.password_error));
			ShadowToast.reset();
		}
		BankActivityTest.type(login, R.id.pwedt_password, "000000");
		login.findViewById(R.id.btn_login).performClick();
		PayUser.dialog("密码错误，您还可以尝试2次").findViewById(R.id.btn_dialog_right).performClick();
		TestApp.started(ModPwdActivity.class);
	}
}
