/*
 * Checks OrderActivity2 on a one-price order pushed to one vehicle, on cancelling a quote and on a
 * failed cap check, using OrderActivityTest's helpers to open screens, answer dialogs and leave
 * them. In the first test the signed-in vehicle takes the order, which becomes its run order. A
 * second vehicle then sees the order as taken, because the shared order state in the test server
 * carries the result between the two screens.
 */
package cn.wl01.car.module.order;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quoting on the form OrderActivity2 (nothing opens it: it is given the extras OrderActivity's
 * callers give): a pushed one-price order taken becomes the vehicle's run order; for the others
 * it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivity2Test {

	@Test
	public void takesAOnePriceOrder() {
		ServerState state = TestApp.server().getState();
		ServerState.Account other = TestApp.signIn("桂GE0002");
		ServerState.Account a = TestApp.signIn("桂GE0001");
		// An auction order with a price of 3200, which this screen shows as its one price.
		ServerState.Order o = TestOrders.post(ServerState.Order.AUCTION, 3200, "广州市", 23.2, 113.3);
		o.pushedTo.add(a.vhcId);
		// An orderfrom of 0 leaves the extra out, as when a pushed order is opened.
		OrderActivity2 order = OrderActivityTest.open(OrderActivity2.class, o, 0);
		assertEquals("一口价：3200.00", TestApp.text(order, R.id.tv_once_price));

		order.findViewById(R.id.btn_ok).performClick();
		// no card bound: go on without one
		OrderActivityTest.answer("您还没有绑定收款银行卡", R.id.btn_dialog_left);
		// The empty text matches any dialog message, so this taps the next confirm whatever it
		// says.
		OrderActivityTest.answer("", R.id.btn_dialog_right);
		TestApp.toast("抢单成功");
		Intent run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderTranActivity.class.getName(), run.getComponent().getClassName());
		assertEquals(o.id + "", run.getStringExtra("orderid"));
		assertEquals(a.vhcId, o.vhcId);
		assertEquals(5, o.status);
		assertEquals(3200, o.dealAmount, 0);
		assertTrue(state.ordersWonBy(a.vhcId).contains(o));

		// another vehicle finds it taken
		TestApp.signIn(other.carNo);
		// Keeps quoting open one more minute, so that quotingTimeEnds has a countdown to run out.
		o.closeTime = ServerState.time(System.currentTimeMillis() + 60000L);
		OrderActivity2 late = OrderActivityTest.open(OrderActivity2.class, o, OrderActivity.ComeFrom.ORDER_RESEARCH);
		assertEquals("已被其他车辆成交", TestApp.text(late, R.id.tv_order_state));
		assertEquals("一口价：3200.00元", TestApp.text(late, R.id.tv_price));
		// its quoting time ends: still taken, nothing to quote
		OrderActivityTest.quotingTimeEnds(late);
	}

	@Test
	public void cancelsAQuote() {
		ServerState.Account a = TestApp.signIn("桂GE0003");
		// Its quote is older than the lock time, so cancelling is allowed.
		ServerState.Order o = OrderActivityTest.quoted(a);
		ActivityController<OrderActivity2> c = OrderActivityTest.controller(OrderActivity2.class, o, OrderActivity.ComeFrom.ORDER_RESEARCH);
		c.get().findViewById(R.id.btn_cancel).performClick();
		OrderActivityTest.answer("确定撤销报价吗？", R.id.btn_dialog_right);
		TestApp.toast("撤消报价成功");
		assertNull(o.quoteOf(a.vhcId));
		OrderActivityTest.leave(c);
	}

	@Test
	public void aFailedCapCheckIsShown() {
		OrderActivityTest.failedCapCheckIsShown(OrderActivity2.class, "桂GE0004");
	}
}
