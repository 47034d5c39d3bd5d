/*
 * Drives Order2Activity the way two callers open it: the goods tab showing a nearby order to a
 * signed-out user, and the failed orders list showing a bid that another vehicle won. The first
 * test logs in through the dialog the quote button raises, then checks the two screens started
 * after it. The second checks the deal summary, built from the winning vehicle and from the
 * signed-in vehicle's own quote.
 */
package cn.wl01.car.module.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order2Activity: a nearby order seen signed out (logging in goes on to quote), and a failed one. */
@RunWith(RobolectricTestRunner.class)
public class Order2ActivityTest {

	@Test
	public void signedOutSeesTheOrderAndLogsInToQuote() {
		// Registered but not signed in, so the screen opens for nobody; status 2 is what the Owner
		// helper sets on the accounts it approves.
		ServerState.Account a = TestApp.register("桂GF0001", "123456", null);
		a.status = 2;
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3);
		// as the goods tab opens a nearby order for nobody signed in
		ActivityController<Order2Activity> c = OrderActivityTest.controller(Order2Activity.class, o, OrderActivity.ComeFrom.ORDER_RESEARCH);
		Order2Activity order = c.get();
		assertEquals("运单号：" + o.no, TestApp.text(order, R.id.tv_detail_no));
		// The quote panel stays hidden while nobody is signed in.
		assertFalse(order.findViewById(R.id.ll_lv).getVisibility() == View.VISIBLE);

		order.findViewById(R.id.btn_ok).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		((ClearEditText2) login.findViewById(R.id.carno)).setText(a.carNo);
		((EditText) login.findViewById(R.id.pwedt_password)).setText("123456");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		login.findViewById(R.id.btn_dialog_right).performClick();
		TestApp.toast("登录成功");
		assertEquals(a.userId, MyUserManager.getInstance(order).getUser().getUserInfo().getUserId());
		Intent quote = app.getNextStartedActivity(); // the last started first
		assertEquals(HomeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertEquals(OrderActivity.class.getName(), quote.getComponent().getClassName());
		// The quote screen gets the same order id and the same caller as this screen had.
		assertEquals(o.id + "", quote.getStringExtra("orderid"));
		assertEquals(OrderActivity.ComeFrom.ORDER_RESEARCH, quote.getIntExtra("orderfrom", 0));
		OrderActivityTest.leave(c);
	}

	@Test
	public void aFailedOrderShowsTheDeal() {
		ServerState state = TestApp.server().getState();
		// The winner signs in first only so that its account and vehicle exist; the account signed
		// in last is the one the screen serves.
		ServerState.Account winner = TestApp.signIn("桂GF0003");
		ServerState.Vehicle v = state.vehicles.get(winner.vhcId);
		v.boardLengthId = 303; // 6.8
		v.boardTypeId = 201; // 厢车
		ServerState.Account a = TestApp.signIn("桂GF0002");
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3);
		TestOrders.quote(o, a.vhcId, 1800, 0);
		// The 1800 quote stays as this vehicle's own quote, while the 1500 one is awarded.
		o.award(TestOrders.quote(o, winner.vhcId, 1500, 0));
		// as the failed orders list opens it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Order2Activity.class).putExtra("orderid", o.id + "")
				.putExtra("status", o.status).putExtra("orderfrom", OrderActivity.ComeFrom.ORDER_MISS);
		final Order2Activity order = Robolectric.buildActivity(Order2Activity.class, i).setup().get();
		// Waits until the failed-order panel is drawn, which needs the server's answer.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return order.findViewById(R.id.rl_order_miss).getVisibility() == View.VISIBLE;
			}
		});
		// The winner's vehicle with the board length and type set above, then the awarded price
		// and this vehicle's own quote, both with two decimals.
		assertEquals("成交车辆：桂GF0003(6.8/厢车)\n成交价格： 1500.00元\n我的报价： 1800.00元",
				TestApp.text(order, R.id.tv_miss_price));
	}
}
