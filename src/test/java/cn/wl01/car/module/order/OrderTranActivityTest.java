/*
 * Checks the run order detail screen for an order the signed-in vehicle has won, using RunOrders
 * to sign in, to build the won order with a chosen status and to open the screen. The first test
 * reads the route, times, money and goods, calls the pickup and delivery contacts, and opens the
 * note and report screens through the started-activity queue. The second checks that rating opens
 * at status 25, and that an order set to -2 makes the screen finish and start Order2Activity
 * instead.
 */
package cn.wl01.car.module.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.OrderAddressView;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.server.ServerState;

import static cn.wl01.car.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The run order's detail: OrderTranActivity, and OrderNoteActivity that it opens. */
@RunWith(RobolectricTestRunner.class)
public class OrderTranActivityTest {

	/**
	 * Opens the screen and waits until either its content is shown or it finishes, so callers can
	 * test both a live order and a gone one.
	 */
	static OrderTranActivity open(ServerState.Order o) {
		final OrderTranActivity a = RunOrders.open(OrderTranActivity.class, o, null);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return a.findViewById(R.id.scl_content).getVisibility() == View.VISIBLE || a.isFinishing();
			}
		});
		return a;
	}

	@Test
	public void showsTheRunOrderAndCallsThePickupPoint() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order o = RunOrders.won(a, 5);
		OrderTranActivity tran = open(o);

		assertEquals("广州市", text(tran, R.id.tv_runorder_from));
		assertEquals("长沙市", text(tran, R.id.tv_runorder_to));
		assertEquals("2030-05-01 08:00", text(tran, R.id.tv_tihuo_time));
		assertEquals("2030-05-03 18:00", text(tran, R.id.tv_songhuo_time));
		assertEquals("运单号：" + o.no, text(tran, R.id.tv_runorder_no));
		// 3000 less 20 insurance, 30 trade fee (1%) and 5 loss cover
		assertEquals("2945.00", text(tran, R.id.tv_runorder_daoshou));
		assertEquals("运单费用：3000.00", text(tran, R.id.tv_runorder_cost));
		// The trade fee alone: 1% of 3000.
		assertEquals("30.00", text(tran, R.id.tv_trans_charge));
		assertEquals("沙发\t20.0件\r\n12方/3吨, 泡货", text(tran, R.id.tv_runorder_goods));
		assertEquals("用车要求：6.8/厢车", text(tran, R.id.tv_runorder_car));
		OrderAddressView shouhuo = (OrderAddressView) tran.findViewById(R.id.view_shouhuo);
		// Two delivery stops give two address lines; the second is numbered 2 and carries its
		// unloading time.
		assertEquals(2, shouhuo.getChildCount());
		assertEquals("2. 株洲市天元区长江北路1号（卸货耗时: 2小时）", ((TextView) shouhuo.getChildAt(1)).getText().toString());
		assertEquals("广州顺达物流有限公司", text(tran, R.id.tv_goodowner_name));
		assertEquals(View.GONE, tran.findViewById(R.id.view_bank).getVisibility());
		// rating the shipper waits for the receipt (25)
		assertFalse(tran.findViewById(R.id.btn_comment).isEnabled());

		// one pickup point: a confirm dialog, then the call
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		tran.findViewById(R.id.btn_gettihuo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.tv_dialog_message)).getText().toString().contains("陈先生 的电话13800001001"));
		d.findViewById(R.id.btn_dialog_right).performClick();
		// Confirming starts the dialer intent with the contact's number as a tel: URI.
		assertEquals("tel:13800001001", app.getNextStartedActivity().getData().toString());
		// two delivery points: a list to pick the number from
		tran.findViewById(R.id.btn_getshouhuo).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list);
		// Clicks the second row, which picks the second delivery stop's number.
		shadowOf(list).performItemClick(1);
		assertEquals("tel:13800001005", app.getNextStartedActivity().getData().toString());

		// the waybill's number, remark and notice
		tran.findViewById(R.id.layout_1).performClick();
		Intent note = app.getNextStartedActivity();
		// The note screen is built from the very intent the detail screen started, so it gets the
		// same order.
		OrderNoteActivity n = Robolectric.buildActivity(OrderNoteActivity.class, note).setup().get();
		assertEquals("运单号：" + o.no, text(n, R.id.tv_runorder_no));
		assertEquals("需要盖好篷布", text(n, R.id.tv_runorder_des));
		assertEquals("到货前一小时通知收货人", text(n, R.id.tv_order_notice));

		// reporting something unusual opens the report form for this order
		tran.findViewById(R.id.layout_3).performClick();
		// The report goes through a dialog whose button opens the feedback form.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sendsms).performClick();
		Intent report = app.getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(o.id + "", report.getStringExtra("orderid"));
	}

	@Test
	public void aReceiptOpensRatingAndALostOrderGoesToTheFailedOrder() {
		ServerState.Account a = RunOrders.signIn();
		// Status 25 is the receipt the rating button waits for.
		ServerState.Order o = RunOrders.won(a, 25);
		OrderTranActivity tran = open(o);
		assertTrue(tran.findViewById(R.id.btn_comment).isEnabled());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		tran.findViewById(R.id.btn_comment).performClick();
		Intent comment = app.getNextStartedActivity();
		assertEquals(OrderTranCommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen gets the order as a serialized LateOrder, keyed by its simple class
		// name.
		LateOrder late = (LateOrder) comment.getSerializableExtra(LateOrder.class.getSimpleName());
		assertEquals(o.no, late.getNo());
		assertEquals(25, late.getStatus());

		// the shipper cancelled it: no run order any more
		o.status = -2;
		// Reopening after the status change makes the screen finish, and open returns as soon as
		// it does.
		OrderTranActivity gone = open(o);
		assertTrue(gone.isFinishing());
		Intent failed = app.getNextStartedActivity();
		assertEquals(Order2Activity.class.getName(), failed.getComponent().getClassName());
		// The failed order screen is told status -3, not the order's own -2.
		assertEquals(-3, failed.getIntExtra("status", 0));
	}
}
