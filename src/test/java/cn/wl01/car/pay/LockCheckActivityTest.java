/*
 * Builds the SMS and unlock screens directly for a new owner and feeds them wrong codes, which
 * wrong derives from a given code. The unlock test first tries before any SMS check. It then
 * passes that check through direct server calls and tries again with a wrong code.
 */
package cn.wl01.car.pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.car.TestApp;
import cn.wl01.app.R;

import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS code and customer service's unlock code before unusual orders are changed: a wrong SMS
 * code, an unlock code tried before the SMS check and a wrong unlock code are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LockCheckActivityTest {

	/**
	 * Returns 1357 unless the code is 1357, in which case it returns 2468; either way the result
	 * differs from code.
	 */
	static String wrong(String code) {
		return code.equals("1357") ? "2468" : "1357";
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		PayUser user = new PayUser();
		LoginCheckValActivity sms = Robolectric.buildActivity(LoginCheckValActivity.class).setup().get();
		TestApp.toast(sms.getString(R.string.register_sms_sucess));
		BankActivityTest.type(sms, R.id.txt_register_validate_smscode,
				wrong(user.state.lastSmsCode(user.mobile)) + "00");
		sms.findViewById(R.id.btn_register_next).performClick();
		TestApp.toast(sms.getString(R.string.register_valphone_smscode_error));
		assertNull(shadowOf(getApplication()).getNextStartedActivity());
	}

	@Test
	public void unlockCodeNeedsTheSmsCheckAndMustBeTheOneGiven() {
		PayUser user = new PayUser();
		String vhcId = user.account.vhcId + "";
		String code = user.pay.issueUnlockCode(user.account.vhcId);
		LockCheckActivity lock = Robolectric.buildActivity(LockCheckActivity.class).setup().get();
		BankActivityTest.type(lock, R.id.txt_register_validate_smscode, code);
		lock.findViewById(R.id.btn_register_next).performClick();
		// The issued unlock code is still refused with this toast until the SMS check has passed.
		TestApp.toast("请先完成手机验证");

		// The SMS check is done on the server directly rather than through its screen, so the lock
		// screen stays the one under test.
		TestApp.call("methodIdentifier", "vhcFnService.sendAbnormalSmsCode", "vhcId", vhcId);
		TestApp.call("methodIdentifier", "vhcFnService.checkAbnormalSmsCode", "vhcId", vhcId,
				"code", user.state.lastSmsCode(user.mobile));
		// Clears earlier toasts, so the next toast checked is the answer to the unlock code.
		ShadowToast.reset();
		BankActivityTest.type(lock, R.id.txt_register_validate_smscode, wrong(code));
		lock.findViewById(R.id.btn_register_next).performClick();
		TestApp.toast(lock.getString(R.string.order_bank_lock_smscode_error));
		// The refused unlock code started no screen.
		assertNull(shadowOf(getApplication()).getNextStartedActivity());
	}
}
