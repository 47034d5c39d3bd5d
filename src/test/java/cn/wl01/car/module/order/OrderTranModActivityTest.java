/*
 * Tests the run-order change form against the test server's change records. open goes from the
 * detail to the form and waits for the server's answer about any earlier change. enter types a
 * value and fires the keyboard's done action, which is how the form takes a field. The first test
 * sends a weight change, finds the form locked while it is pending, then unlocked after the
 * shipper's refusal with its remark shown. The second covers the form's value checks, the lock on
 * a finished order with the service's refusal, and the form opened without an order.
 */
package cn.wl01.car.module.order;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.common.widget.LayoutEnterButton;
import cn.wl01.server.RunOrderApi;
import cn.wl01.server.ServerState;

import static cn.wl01.car.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing a run order: OrderTranModActivity, opened from the detail with the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderTranModActivityTest {

	/** The detail's "修改配送单", then the change screen with its answer about the last change. */
	static OrderTranModActivity open(ServerState.Order o) {
		OrderTranActivity tran = OrderTranActivityTest.open(o);
		// layout_2 is the detail's entry that starts the change screen.
		tran.findViewById(R.id.layout_2).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Toasts are reset and the dialog count taken before the screen starts, so
		// RunOrders.answered can tell this screen's answer from earlier ones.
		ShadowToast.reset();
		int shown = ShadowDialog.getShownDialogs().size();
		OrderTranModActivity mod = Robolectric.buildActivity(OrderTranModActivity.class, i).setup().get();
		RunOrders.answered(shown);
		return mod;
	}

	/** Types a value and confirms it as the keyboard's "done" does. */
	static void enter(OrderTranModActivity mod, int id, String value) {
		// Each field is a LayoutEnterButton; its text box is the lebtn_value view inside it.
		EditText edt = (EditText) mod.findViewById(id).findViewById(R.id.lebtn_value);
		edt.setText(value);
		// Firing IME_ACTION_DONE makes the form take the typed text. Later reads go through the
		// LayoutEnterButton's value.
		edt.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	static String value(OrderTranModActivity mod, int id) {
		return ((LayoutEnterButton) mod.findViewById(id)).getValue();
	}

	@Test
	public void aChangeIsSentAndWaitsForTheShipper() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order o = RunOrders.won(a, 15);
		OrderTranModActivity mod = open(o);
		// The form shows the order's current values; the send button stays off while nothing
		// differs from them.
		assertEquals("20.0", value(mod, R.id.lbtn_1));
		assertEquals("3", value(mod, R.id.lbtn_3));
		assertFalse(mod.findViewById(R.id.btn_mod).isEnabled());

		enter(mod, R.id.lbtn_3, "4");
		// An accepted entry is formatted with two decimals, so "4" becomes "4.00".
		assertEquals("4.00", value(mod, R.id.lbtn_3));
		assertTrue(mod.findViewById(R.id.btn_mod).isEnabled());
		mod.findViewById(R.id.btn_mod).performClick();
		TestApp.toast("修改已提交，请等待货主确认");
		// Once the change is sent, the fields are locked.
		assertFalse(mod.findViewById(R.id.lbtn_3).isEnabled());
		RunOrderApi.Change c = RunOrders.api().changes.get(o.id);
		// The record keeps the old weight as the server had it ("3") and the new one as the form
		// formatted it ("4.00"); its status is 0 while unanswered.
		assertEquals("3", c.oldWeight);
		assertEquals("4.00", c.newWeight);
		assertEquals("3000", c.oldMainCharge);
		assertEquals(0, c.status);

		// the next time: the asked values beside the old ones, locked until the shipper answers
		mod = open(o);
		TestApp.toast("修改正在等待货主确认，暂不能修改");
		assertEquals("4.00", value(mod, R.id.lbtn_3));
		// Each field shows its value from before the change in lebtn_old, prefixed with "原：".
		assertEquals("原：3", text(mod.findViewById(R.id.lbtn_3), R.id.lebtn_old));
		assertFalse(mod.findViewById(R.id.lbtn_3).isEnabled());

		// the shipper refused it: its remark is shown and the order may be changed again
		c.status = -1;
		c.remark = "重量与实际不符";
		mod = open(o);
		assertEquals("货主已拒绝您的修改\n备注：重量与实际不符", text(mod, R.id.tv_beizhu));
		assertTrue(mod.findViewById(R.id.lbtn_3).isEnabled());
		enter(mod, R.id.lbtn_2, "13");
		mod.findViewById(R.id.btn_mod).performClick();
		TestApp.toast("修改已提交，请等待货主确认");
		// The new request replaces the order's stored change, which now holds volume "13.00".
		assertEquals("13.00", RunOrders.api().changes.get(o.id).newVolume);
	}

	@Test
	public void theFormRefusesWrongValuesAndAFinishedOrderIsLocked() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order o = RunOrders.won(a, 20);
		OrderTranModActivity mod = open(o);
		enter(mod, R.id.lbtn_2, "0");
		// Zero is refused and the field is left empty.
		assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
		assertEquals("", value(mod, R.id.lbtn_2));
		enter(mod, R.id.lbtn_2, "12");
		enter(mod, R.id.lbtn_3, "123456");
		// 123456 is refused as out of range.
		assertEquals("输入的数值超出范围", ShadowToast.getTextOfLatestToast());
		enter(mod, R.id.lbtn_1, "21");
		assertTrue(mod.findViewById(R.id.btn_mod).isEnabled());
		mod.findViewById(R.id.btn_mod).performClick();
		// The button is enabled, but the send is refused with the weight message and no change is
		// stored.
		assertEquals("请输入正确的重量", ShadowToast.getTextOfLatestToast());
		assertNull(RunOrders.api().changes.get(o.id));

		o.status = 30;
		mod = open(o);
		// At status 30 the form toasts and disables the send button and the fields.
		TestApp.toast("运单已完成，不能修改");
		assertFalse(mod.findViewById(R.id.btn_mod).isEnabled());
		assertFalse(mod.findViewById(R.id.lbtn_1).isEnabled());
		// The service refuses the same update with 1002.
		assertEquals("1002", "" + new BaseResponse(TestApp.call("methodIdentifier", "orderService.updateOrder", "id", o.id + "", "amt", "20",
				"volume", "12", "weight", "4", "allCharge", "3000")).getCode());

		// opened without an order: an entry confirmed before the answer is compared with empty values
		mod = Robolectric.buildActivity(OrderTranModActivity.class).setup().get();
		// Without an order the form has no old values to compare with, so any entry enables the
		// button; the load then ends with the timeout toast.
		enter(mod, R.id.lbtn_1, "21");
		assertTrue(mod.findViewById(R.id.btn_mod).isEnabled());
		TestApp.toast("网络连接超时，请稍后重试");
	}
}
