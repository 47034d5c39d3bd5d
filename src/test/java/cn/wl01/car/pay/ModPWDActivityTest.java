package cn.wl01.car.pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new password from the bank's password check: an SMS code sent on entry to the owner's
 * phone, then the new password, which must be six digits and not a run or a repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class ModPWDActivityTest {

	/** The new-password screen reached from BankModLogin's "forgot password" with the SMS code. */
	static ModPWDActivity reach(PayUser user) {
		BankModLogin login = Robolectric.buildActivity(BankModLogin.class).setup().get();
		login.findViewById(R.id.tv_getPassword).performClick();
		ModPWDValidateActivity val = PayUser.next(ModPWDValidateActivity.class);
		TestApp.toast(val.getString(R.string.register_sms_sucess));
		BankActivityTest.type(val, R.id.txt_register_validate_smscode, user.state.lastSmsCode(user.mobile));
		val.findViewById(R.id.btn_register_next).performClick();
		return PayUser.next(ModPWDActivity.class);
	}

	@Test
	public void newPasswordIsSetAfterTheSmsCheck() {
		PayUser user = new PayUser();
		ModPWDActivity mod = reach(user);
		BankActivityTest.type(mod, R.id.pwedt_password, "370815");
		mod.findViewById(R.id.btn_mod_pwd).performClick();
		TestApp.toast(mod.getString(R.string.modpwd_set_sucess));
		assertTrue(mod.isFinishing());
		assertEquals(200, TestApp.loginCode(user.account.carNo, "370815"));
	}

	@Test
	public void runsRepeatsAndShortPasswordsAreRefused() {
		PayUser user = new PayUser();
		ModPWDActivity mod = reach(user);
		for (String weak : new String[] { "123456", "888888", "37081" }) {
			BankActivityTest.type(mod, R.id.pwedt_password, weak);
			mod.findViewById(R.id.btn_mod_pwd).performClick();
			PayUser.dialog(mod.getString(R.string.register_dlg_tishi_msg_psw_required)).dismiss();
		}
		assertEquals(200, TestApp.loginCode(user.account.carNo, PayUser.PASSWORD));
	}
}
