/*
 * Follows an unusual-order report from the order's empty list, through FeedBackActivity's form and
 * its empty-content check, to a one-row list and the detail screen. The report's id travels in the
 * Intent the list starts. The test uses that id to find the stored Abnormal and sets its status
 * and reply before the detail loads, so the detail shows the server's answer. A direct service
 * call then checks that a report on another vehicle's order returns 1001.
 */
package cn.wl01.car.module.order;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.server.RunOrderApi;
import cn.wl01.server.ServerState;

import static cn.wl01.car.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unusual orders: FeedBackActivity reports something unusual on a run order,
 * OrderUnusualListActivity lists the order's reports, OrderUnusualMsgActivity shows one (the
 * feedback without an order: fragment/ServiceFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderUnusualListActivityTest {

	@Test
	public void anUnusualReportIsListedAndShown() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order o = RunOrders.won(a, 15);
		OrderUnusualListActivity list = RunOrders.shown(OrderUnusualListActivity.class, o);
		// The empty label shows while the order has no reports.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_unusual_empty).getVisibility());

		// Opened with an order, the feedback form is titled "申报异常".
		FeedBackActivity report = RunOrders.open(FeedBackActivity.class, o, null);
		assertEquals("申报异常", text(report, R.id.tv_title_bar_title));
		report.findViewById(R.id.btn_feedback_send).performClick();
		TestApp.toast("请输入内容");
		((EditText) report.findViewById(R.id.edt_feedback)).setText("收货人不在，货物暂存");
		report.findViewById(R.id.btn_feedback_send).performClick();
		RunOrders.finished(report);
		TestApp.toast("提交成功");

		list = RunOrders.shown(OrderUnusualListActivity.class, o);
		ListView lv = (ListView) list.findViewById(R.id.lv_unusual);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The Intent's order_unusual_id is the key of the stored report in RunOrderApi.abnormals.
		RunOrderApi.Abnormal abn = RunOrders.api().abnormals.get(i.getIntExtra("order_unusual_id", 0));
		assertEquals(o.id, abn.orderId);
		// Changed before the detail is built so its first load returns the answered report.
		abn.status = "已处理";
		abn.reply = "已联系收货人";
		final OrderUnusualMsgActivity msg = Robolectric.buildActivity(OrderUnusualMsgActivity.class, i).setup().get();
		// The reply text is only non-empty once the detail's load has filled the screen.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return text(msg, R.id.tv_unusual_reply).length() > 0;
			}
		});
		assertEquals(o.no, text(msg, R.id.tv_unusual_order_no));
		assertEquals("收货人不在，货物暂存", text(msg, R.id.tv_unusual_content));
		assertEquals("已处理", text(msg, R.id.tv_unusual_status));
		assertEquals("已联系收货人", text(msg, R.id.tv_unusual_reply));

		// another vehicle's order can't be reported on
		ServerState.Order other = RunOrders.won(RunOrders.signIn(), 15);
		// other was won by a newly signed-in account, so a report by a's userId on it is refused
		// with 1001.
		assertEquals(1001, new BaseResponse(TestApp.call("methodIdentifier", "orderService.addOrderAbn", "orderId", other.id + "", "userId", a.userId + "",
				"content", "x")).getCode());
	}
}
