/*
 * Checks the password change screen. The form itself refuses an empty old password, a new password
 * it does not accept, and an unchanged one. Past the form, the server refuses a wrong old password
 * and accepts the right one. The MD5 stored on the server account shows whether the password
 * really changed.
 */
package cn.wl01.car.module.setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.common.widget.PassWordEditText;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the password (settings): the form's own checks, then the server's. */
@RunWith(RobolectricTestRunner.class)
public class UpPwdActivityTest {

	/**
	 * Set by each test before change is called.
	 */
	private UpPwdActivity screen;

	/** Types the two passwords, taps confirm and gives the toast that follows. */
	private String change(String oldPassword, String newPassword) {
		// Clears earlier toasts so the wait below sees only the one this tap causes; otherwise the
		// previous call's toast would end the wait at once.
		ShadowToast.reset();
		((PassWordEditText) screen.findViewById(R.id.txt_oldpassword)).setText(oldPassword);
		((PassWordEditText) screen.findViewById(R.id.txt_newpassword)).setText(newPassword);
		screen.findViewById(R.id.btn_confirm).performClick();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changesThePasswordOnTheServer() {
		ServerState.Account account = TestApp.signIn("琼ME0301");
		screen = Robolectric.buildActivity(UpPwdActivity.class).setup().get();
		assertEquals(screen.getString(R.string.uppwd_fail_oldpassword), change("654320", "802413"));
		assertFalse(screen.isFinishing());
		// A refused change leaves the stored hash at that of the sign-in password, 123456.
		assertEquals(MD5Util.getMD5Str("123456"), account.password);

		assertEquals(screen.getString(R.string.uppwd_success_password), change("123456", "802413"));
		assertTrue(screen.isFinishing());
		assertEquals(MD5Util.getMD5Str("802413"), account.password);
	}

	@Test
	public void theFormRefusesBeforeAsking() {
		ServerState.Account account = TestApp.signIn("琼ME0302");
		screen = Robolectric.buildActivity(UpPwdActivity.class).setup().get();
		assertEquals(screen.getString(R.string.register_dlg_tishi_msg_psw_empty), change("", "802413"));
		// A five-digit and a six-digit new password get the same refusal, so the form's rule is
		// more than a length check.
		assertEquals(screen.getString(R.string.register_dlg_tishi_msg_psw_required), change("123456", "80241"));
		assertEquals(screen.getString(R.string.register_dlg_tishi_msg_psw_required), change("123456", "345678"));
		assertEquals(screen.getString(R.string.uppwd_error_same_password), change("802413", "802413"));
		// After all four refusals the stored hash is still that of the sign-in password.
		assertEquals(MD5Util.getMD5Str("123456"), account.password);
	}
}
