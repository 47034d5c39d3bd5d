/*
 * Runs the login screens against the test server's accounts. login fills a car number and password
 * on LoginNoAccountActivity and presses login; answered waits for either a toast or a CustomDialog
 * message, which dialogMessage reads. The tests cover a good login that saves the user and car
 * number and goes to HomeActivity, and the second screen prefilled with the last car number. They
 * also cover the form's own checks, wrong passwords counted up to the lock, and an unknown car
 * number that offers registration with the values saved for it.
 */
package cn.wl01.car.module.person;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.MyUser;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens (BaseLoginActivity) against the server's accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		// The server is fetched in every test before any screen is built.
		TestApp.server();
	}

	private static LoginNoAccountActivity login(String carNo, String password) {
		// A new activity on each call, so one attempt's form state doesn't carry over; toasts do
		// carry over, which is why tests reset ShadowToast.
		LoginNoAccountActivity a = Robolectric.buildActivity(LoginNoAccountActivity.class).setup().get();
		((ClearEditText2) a.findViewById(R.id.carno)).setText(carNo);
		((TextView) a.findViewById(R.id.pwedt_password)).setText(password);
		a.findViewById(R.id.fbtn_login).performClick();
		return a;
	}

	/** Waits for the server's answer: a toast or a message dialog. */
	private static void answered() {
		// Ends on either kind of answer. A toast or dialog left from earlier would also end it at
		// once, so callers reset toasts first.
		TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null || !dialogMessage().isEmpty());
	}

	/** The message of the last dialog shown when it is a message dialog (CustomDialog), else "". */
	static String dialogMessage() {
		// No dialog, or one without tv_dialog_message, gives "" instead of throwing.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_message);
		return t == null ? "" : t.getText().toString();
	}

	@Test
	public void rightPasswordSignsInAndGoesHome() {
		ServerState.Account account = TestApp.register("粤L10001", "135790", null);
		final LoginNoAccountActivity a = login("粤L10001", "135790");
		// the password is 6 digits: the field takes digits only
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
				((TextView) a.findViewById(R.id.pwedt_password)).getInputType());
		// Sign-in completes asynchronously; the user is in MyUserManager once it has.
		TestApp.idleUntil(() -> MyUserManager.getInstance(a).getUser() != null);
		MyUser user = MyUserManager.getInstance(a).getUser();
		assertEquals(account.userId, user.getUserInfo().getUserId());
		assertEquals("粤L10001", user.getUserInfo().getName());
		assertEquals(account.vhcId, new KVUsers(a).getVhcId());
		assertEquals("粤L10001", new KVUsers(a).getCarNo());

		// Idling the main looper for one second runs the delayed move to the home screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// autologin is false for a manual login; the default of true makes a missing extra fail
		// the check.
		assertFalse(next.getBooleanExtra("autologin", true));
		assertTrue(a.isFinishing());
	}

	@Test
	public void lastCarNumberSignsInOnWithAccountScreen() {
		TestApp.register("粤L10002", "135790", null);
		// The saved car number is what LoginWithAccountActivity shows as the last user.
		new KVUsers(RuntimeEnvironment.getApplication()).saveCarNo("粤L10002");
		final LoginWithAccountActivity a = Robolectric.buildActivity(LoginWithAccountActivity.class).setup().get();
		assertEquals("粤L10002", ((TextView) a.findViewById(R.id.tv_lastusername)).getText().toString());
		((TextView) a.findViewById(R.id.pwedt_password)).setText("135790");
		a.findViewById(R.id.fbtn_login).performClick();
		TestApp.idleUntil(() -> MyUserManager.getInstance(a).getUser() != null);
		assertEquals("粤L10002", MyUserManager.getInstance(a).getUser().getUserInfo().getName());
	}

	@Test
	public void formRefusesBadCarNumberAndEmptyPassword() {
		// "粤L1234" has one digit fewer than the numbers that sign in, and it is refused with
		// login_error_carno.
		LoginNoAccountActivity a = login("粤L1234", "135790");
		assertEquals(a.getString(R.string.login_error_carno), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A password of only spaces is refused like an empty one.
		a = login("粤L10003", "  ");
		assertEquals(a.getString(R.string.password_input_error), ShadowToast.getTextOfLatestToast());
		// Idling past pending work confirms no user was signed in.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(MyUserManager.getInstance(a).getUser());
	}

	@Test
	public void wrongPasswordsCountDownThenTheServerLocksTheAccount() {
		TestApp.register("粤L10004", "135790", null);
		LoginNoAccountActivity a = null;
		// The first two wrong passwords get the plain password_error toast.
		for (int i = 1; i <= 2; i++) {
			ShadowToast.reset();
			a = login("粤L10004", "246802");
			answered();
			assertEquals(a.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		a = login("粤L10004", "246802");
		answered();
		// The third is answered with a dialog counting the tries left: 2.
		assertEquals("密码错误，您还可以尝试2次", dialogMessage());
		login("粤L10004", "246802");
		login("粤L10004", "246802");
		// Two more wrong attempts bring the server's counter to 5; the wait is on that counter
		// because these attempts aren't answered through a helper.
		TestApp.idleUntil(() -> TestApp.server().getState().accountByCarNo("粤L10004").wrongPasswords == 5);
		// the earlier dialog stays the latest one: wait for the lock's own message
		a = login("粤L10004", "135790");
		// Once locked, even the right password is refused with the lock toast.
		TestApp.idleUntil(() -> "密码错误次数过多，账号已锁定，请找回密码".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyUserManager.getInstance(a).getUser());
	}

	@Test
	public void unregisteredCarOffersRegistrationWithTheFilledValues() {
		LoginNoAccountActivity a = login("粤L19999", "135790");
		answered();
		assertEquals(a.getString(R.string.dlg_msg_regaccount), dialogMessage());
		// The dialog's right button accepts the offer and starts the registration screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegPhoneValActivity.class.getName(), next.getComponent().getClassName());
		SavaFillMsgDao dao = new SavaFillMsgDao(a);
		// The car number is saved whole for the registration submit, and without its first two
		// characters for the car field: "粤L19999" gives "19999".
		assertEquals("粤L19999", dao.getWidgetValue("regist_submit").get("carNo"));
		assertEquals("19999", dao.getWidgetValue(RegisterActivity.CARNOREGIST).get("edt_car"));
	}
}
