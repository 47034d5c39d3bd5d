/*
 * Runs the message list under Robolectric against the test server's message area. Each test signs
 * in a new car number and has the server send messages to that user; order makes orders the
 * vehicle quoted for, awarded to it or to another vehicle. list waits for a row count, tap scrolls
 * a row into view, taps it and returns the screen it started, and pullUp draws a finger up the
 * list. The tests check paging, unread marks, the screen each message opens by its order's state,
 * and the empty view.
 */
package cn.wl01.car.module.im;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.module.order.TestOrders;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.MsgInfo;
import cn.wl01.car.module.order.Order2Activity;
import cn.wl01.car.module.order.OrderActivity;
import cn.wl01.car.module.order.OrderTranActivity;
import cn.wl01.car.module.order.OrderUnusualMsgActivity;
import cn.wl01.server.MessageApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;

/**
 * The message list: the user's messages from the server, newest first, ten a page, more on a pull
 * up; a tap marks the message read and opens the screen of the order it is about.
 */
@RunWith(RobolectricTestRunner.class)
public class ListMsgActivityTest {
	/**
	 * Atomic, so each call gives a new number even across threads; the first is "闽X10001".
	 */
	private static final AtomicInteger SEQ = new AtomicInteger(10000);

	/** A fresh car number for each test. */
	public static String carNo() {
		return "闽X" + SEQ.incrementAndGet();
	}

	public static MessageApi messages() {
		return TestApp.server().getArea(MessageApi.class);
	}

	/** An order that the vehicle quoted for, dealt to it (mine) or to another vehicle. */
	public static ServerState.Order order(ServerState.Account a, boolean mine, int status) {
		// The order is posted with the lock not yet taken; quoting and awarding then happen under
		// the server state's lock.
		ServerState.Order o = TestOrders.post(null, 0, "厦门市", 24.48, 118.09);
		synchronized (TestApp.server().getState()) {
			ServerState.Quote q = TestOrders.quote(o, a.vhcId, 800, 0);
			if (mine) {
				o.award(q);
			} else {
				// Not awarded here: the order's vehicle is set to a fresh id, so it was dealt to
				// some other vehicle.
				o.vhcId = TestApp.server().getState().nextId();
			}
			o.status = status;
			return o;
		}
	}

	private static ListView list(ListMsgActivity act, final int rows) {
		final ListView list = ((PullToRefreshListView) act.findViewById(R.id.lv_list)).getRefreshableView();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				// Waits for this exact count, so it also waits for a page that loads after a pull.
				return list.getCount() == rows;
			}
		});
		return list;
	}

	/** Taps the row of this position (scrolled into view): the screen it opens. */
	private static Intent tap(ListView list, int position) {
		// The row must be scrolled into view and laid out before getChildAt can reach it; children
		// are indexed from the first visible row.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
		return TestApp.next();
	}

	@Test
	public void pagesAndATapOpensTheRunOrder() {
		ServerState.Account a = TestApp.signIn(carNo());
		ServerState.Order run = order(a, true, 15);
		// Eleven plain messages and then the deal message, twelve in all, so the deal is newest
		// and on top of a ten-row page.
		for (int i = 1; i <= 11; i++) {
			messages().send(a.userId, "custom", "通知" + i, "第" + i + "条", null, 0, 0);
		}
		MessageApi.Message deal = messages().send(a.userId, "order_deal", "成交通知",
				"您的报价已成交", null, run.id, 0);

		ListMsgActivity act = Robolectric.buildActivity(ListMsgActivity.class).setup().get();
		ListView list = list(act, 10);
		View first = list.getChildAt(0);
		assertEquals("成交通知", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_unread).getVisibility());

		// a pull up at the end of the list loads the page after the last message shown
		list.setSelection(9);
		ShadowLooper.idleMainLooper();
		// The touches go to the pull-to-refresh wrapper, not to the list inside it.
		pullUp(act.findViewById(R.id.lv_list));
		list(act, 12);
		// The second page adds the two oldest, so the first message sent is last, at position 11.
		assertEquals("通知1", ((MsgInfo) list.getItemAtPosition(11)).getTitle());

		Intent next = tap(list, 0);
		assertEquals(OrderTranActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(run.id + "", next.getStringExtra("orderid"));
		// The tap marks the message read on the server before the order screen opens.
		assertTrue(deal.read);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());
	}

	@Test
	public void aTapOpensTheScreenOfWhereTheOrderIsNow() {
		ServerState.Account a = TestApp.signIn(carNo());
		// Newest first, the rows are: dealt to another vehicle, cancelled, exception, open order.
		ServerState.Order lost = order(a, false, 5);
		ServerState.Order cancelled = order(a, false, -1);
		ServerState.Order open = order(a, false, 1);
		open.vhcId = 0;
		messages().send(a.userId, "order_send", "新订单", "有新的订单", null, open.id, 0);
		messages().send(a.userId, "jp_order_abn_add", "运单异常", "异常已登记", null, lost.id, 4321);
		messages().send(a.userId, "order_send", "订单取消", "订单已取消", null, cancelled.id, 0);
		messages().send(a.userId, "order_send", "未成交", "订单已成交给其他车辆", null, lost.id, 0);

		ListMsgActivity act = Robolectric.buildActivity(ListMsgActivity.class).setup().get();
		ListView list = list(act, 4);
		Intent next = tap(list, 0);
		// Same message code as the open order, yet the order's state (status 5, another vehicle)
		// sends it to Order2Activity with orderfrom 3.
		assertEquals(Order2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(lost.id + "", next.getStringExtra("orderid"));
		assertEquals(5, next.getIntExtra("status", 0));
		assertEquals(3, next.getIntExtra("orderfrom", 0));

		next = tap(list, 1);
		assertEquals(Order2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(-1, next.getIntExtra("status", 0));

		// The exception message opens the exception screen with the id given when it was sent.
		next = tap(list, 2);
		assertEquals(OrderUnusualMsgActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4321, next.getIntExtra("order_unusual_id", 0));

		// The open order has no vehicle, so it opens the order screen with status 0, not the
		// order's status 1.
		next = tap(list, 3);
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(open.id + "", next.getStringExtra("orderid"));
		assertEquals(0, next.getIntExtra("status", -9));
	}

	@Test
	public void noMessagesShowsTheEmptyView() {
		TestApp.signIn(carNo());
		final ListMsgActivity act = Robolectric.buildActivity(ListMsgActivity.class).setup().get();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return act.findViewById(R.id.ll_message_no).getVisibility() == View.VISIBLE;
			}
		});
		// With no messages the list is hidden, the empty view shown and a toast given.
		assertEquals(View.GONE, act.findViewById(R.id.lv_list).getVisibility());
		assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());
	}

	/** A finger drawn up from the bottom of the list, then lifted. */
	private static void pullUp(View view) {
		// Starts 10 px above the list's bottom, moves up 100 px ten times and lifts 1000 px
		// higher, over 200 ms.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 1000, 0));
	}
}
