/*
 * Drives the login dialog that a signed-out order screen opens, under Robolectric. setUp starts
 * the test server, opens Order2Activity for order 7 and taps its confirm button so the dialog
 * shows. Each test then types a plate and password through enter, which taps the right-hand
 * button, and checks the user, the started screens and the toasts. One case follows a sign-in to
 * the saved plate and the two screens started after it. The other shows that an empty password is
 * refused without signing in, and that the left button closes the dialog and starts
 * RegPhoneValActivity.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.module.order.Order2Activity;
import cn.wl01.car.module.order.OrderActivity;
import cn.wl01.car.module.person.RegPhoneValActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login dialog that a signed-out user's order (Order2Activity) opens to quote. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
	private Application app;
	private Order2Activity order;
	private Dialog dialog;

	@Before
	public void setUp() {
		// The test server is set up first, before Order2Activity is built and loads order 7.
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, Order2Activity.class).putExtra("orderid", "7")
				.putExtra("orderfrom", Order2Activity.ComeFrom.ORDER_RESEARCH);
		order = Robolectric.buildActivity(Order2Activity.class, intent).setup().get();
		order.findViewById(R.id.btn_ok).performClick();
		// getLatestDialog returns the dialog that the confirm tap just opened; the assert below
		// fails setup if it is not showing.
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	/**
	 * Fills both fields and then taps the right-hand button, so every call submits; callers read
	 * the outcome afterwards.
	 */
	private void enter(String carNo, String password) {
		((ClearEditText2) dialog.findViewById(R.id.carno)).setText(carNo);
		((TextView) dialog.findViewById(R.id.pwedt_password)).setText(password);
		dialog.findViewById(R.id.btn_dialog_right).performClick();
	}

	@Test
	public void signsInThenHomeAndTheOrderAgain() {
		// Registers this plate and password on the test server, so the same pair entered next can
		// sign in.
		TestApp.register("粤L60001", "135790", null);
		enter("粤L60001", "135790");
		// The sign-in answers asynchronously, so the looper runs until the user manager holds a
		// user.
		TestApp.idleUntil(() -> MyUserManager.getInstance(app).getUser() != null);
		assertEquals("粤L60001", new KVUsers(app).getCarNo());
		// Home, and the order over it (the last started comes first)
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("7", again.getStringExtra("orderid"));
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyPasswordIsRefusedAndRegisterOpensThePhoneCheck() {
		enter("粤L60002", "");
		// The refusal comes from the form itself: no user is set afterwards.
		assertEquals(order.getString(R.string.password_input_error), ShadowToast.getTextOfLatestToast());
		assertNull(MyUserManager.getInstance(app).getUser());
		dialog.findViewById(R.id.btn_dialog_left).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(RegPhoneValActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
