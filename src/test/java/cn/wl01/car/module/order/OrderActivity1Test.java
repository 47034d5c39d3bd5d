package cn.wl01.car.module.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.server.GoodsApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Quoting on the form OrderActivity1 (nothing opens it: it is given the extras OrderActivity's
 * callers give): a quote is ranked against the others and cancelled, not before the lock time.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivity1Test {

	@Test
	public void cancelsARankedQuoteAfterTheLockTime() {
		ServerState.Account a = TestApp.signIn("桂GC0001");
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3);
		TestOrders.quote(o, 1, 1500, 0); // another vehicle's lower quote
		TestOrders.quote(o, a.vhcId, 1700, (GoodsApi.LOCK_MINUTES + 1) * 60000L);
		TestOrders.quote(o, 2, 1900, 0);
		ActivityController<OrderActivity1> c = OrderActivityTest.controller(OrderActivity1.class, o, OrderActivity.ComeFrom.ORDER_RESEARCH);
		OrderActivity1 order = c.get();
		assertEquals("我的报价：1700.00元", TestApp.text(order, R.id.tv_price));
		assertEquals("已报价", TestApp.text(order, R.id.tv_order_state));

		order.findViewById(R.id.btn_cancel).performClick();
		OrderActivityTest.answer("您当前的报价排名第2，确定撤销报价吗？", R.id.btn_dialog_right);
		TestApp.toast("撤消报价成功");
		assertNull(o.quoteOf(a.vhcId));
		assertEquals(2, o.quotes.size());
		assertEquals(1, ((ViewGroup) order.findViewById(R.id.ll_address_list)).getChildCount());
		OrderActivityTest.leave(c);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aFreshQuoteCannotBeCancelledYet() throws Exception {
		ServerState.Account a = TestApp.signIn("桂GC0002");
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3);
		o.closeTime = ServerState.time(System.currentTimeMillis() + 60000L);
		ServerState.Quote q = TestOrders.quote(o, a.vhcId, 1700, 60000L);
		OrderActivity1 order = OrderActivityTest.open(OrderActivity1.class, o, OrderActivity.ComeFrom.ORDER_RESEARCH);
		assertFalse(order.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		// the lock ends LOCK_MINUTES after the quote's own time, whatever minute the clock has reached
		long quoted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(q.time).getTime();
		String unlock = ServerState.time(quoted + GoodsApi.LOCK_MINUTES * 60000L).substring(0, 16);
		String state = TestApp.text(order, R.id.tv_order_state);
		assertTrue(state, state.startsWith("已报价\n(" + unlock) && state.endsWith("后可以取消报价)"));
		assertTrue(o.quotes.contains(q));
		// the state's size is the dimension's pixels, on a dense screen too
		assertEquals(order.getResources().getDimension(R.dimen.pgl_dimen_14px_sp),
				((TextView) order.findViewById(R.id.tv_order_state)).getTextSize(), 0.01);
		// the quoting time ends: the quote stays shown
		OrderActivityTest.quotingTimeEnds(order);
	}

	@Test
	public void aFailedCapCheckIsShown() {
		OrderActivityTest.failedCapCheckIsShown(OrderActivity1.class, "桂GC0003");
	}
}
