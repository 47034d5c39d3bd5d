/*
 * Drives the comment screen end to end against the in-process test server. It seeds a
 * shipper-to-vehicle comment on a won order and opens the screen through the run-order detail. It
 * then checks the vehicle's own rating and its reply to the shipper's, on screen and in the shared
 * server state. Direct service calls at the end check that a second rating, a second reply and a
 * rating on an order at an earlier status are each refused.
 */
package cn.wl01.car.module.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.common.widget.MyRatingBar;
import cn.wl01.server.ServerState;

import static cn.wl01.car.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Comments: OrderTranCommentActivity rates the shipper and answers the shipper's rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderTranCommentActivityTest {

	/** The detail's "评价", then the comment screen with the order's comments. */
	static OrderTranCommentActivity open(ServerState.Order o) {
		// The comment screen is opened through the detail so it gets the Intent the detail builds.
		// Robolectric only records the start, so the Intent is taken from the application's shadow
		// and the activity is built from it by hand.
		OrderTranActivity tran = OrderTranActivityTest.open(o);
		tran.findViewById(R.id.btn_comment).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final OrderTranCommentActivity c = Robolectric.buildActivity(OrderTranCommentActivity.class, i).setup().get();
		// setup() returns before the comments have loaded; waiting for the content view keeps the
		// caller's assertions from reading empty fields.
		shows(c, R.id.scl_content);
		return c;
	}

	/**
	 * Idles until the view with this id is visible. The id must exist in the activity's layout, or
	 * findViewById gives null and the check throws.
	 */
	static void shows(final Activity a, final int id) {
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void ratesTheShipperAndAnswersItsRating() {
		ServerState.Account a = RunOrders.signIn();
		TestApp.baseData();
		// The order is won at status 25; the order later won at 20 is the one vhcComment refuses
		// with 1002.
		ServerState.Order o = RunOrders.won(a, 25);
		ServerState.Comment s2v = new ServerState.Comment();
		// The id comes from the state's own counter so it can't clash with ids the server hands
		// out.
		s2v.id = TestApp.server().getState().nextId();
		s2v.orderId = o.id;
		s2v.shipperId = 11;
		s2v.vhcId = a.vhcId;
		s2v.dir = "S2V";
		s2v.user = "广州顺达物流有限公司";
		s2v.scoreId = 615;
		s2v.text = "准时送达";
		s2v.time = ServerState.now();
		// Added before the screen opens so its first load already returns the shipper's rating.
		TestApp.server().getState().comments.add(s2v);

		OrderTranCommentActivity c = open(o);
		assertEquals(o.no, text(c, R.id.tv_runorder_no));
		// The seeded scoreId 615 is shown as "非常满意".
		assertEquals("非常满意", text(c, R.id.tv_s2v_score));
		assertEquals("准时送达", text(c, R.id.tv_s2v_cxt));
		// the form's own checks: a star and a reply are needed
		c.findViewById(R.id.btn_comment).performClick();
		// Both buttons are pressed with empty input, and each answers with its own toast.
		TestApp.toast("发货人评分不能为空");
		c.findViewById(R.id.btn_reply).performClick();
		TestApp.toast("回复内容不能为空");

		MyRatingBar stars = (MyRatingBar) c.findViewById(R.id.mrb_v2s);
		assertEquals(5, stars.getChildCount());
		// Tapping the child at index 3, the fourth of five stars, is stored by the server as
		// scoreId 604 and shown as "满意".
		stars.getChildAt(3).performClick();
		((EditText) c.findViewById(R.id.ed_comment)).setText("装卸很顺利");
		c.findViewById(R.id.btn_comment).performClick();
		TestApp.toast("提交成功");
		shows(c, R.id.tv_v2s_score);
		assertEquals("满意", text(c, R.id.tv_v2s_score));
		assertEquals("装卸很顺利", text(c, R.id.tv_v2s_cxt));
		// Once the rating is stored its input layout is hidden, so a second rating can't be
		// entered from the screen.
		assertEquals(View.GONE, c.findViewById(R.id.layout_v2s).getVisibility());
		// The vehicle's comment is the last one appended to the shared list.
		ServerState.Comment v2s = TestApp.server().getState().comments.get(TestApp.server().getState().comments.size() - 1);
		assertEquals(604, v2s.scoreId);
		assertEquals(o.id, v2s.orderId);

		((EditText) c.findViewById(R.id.ed_reply)).setText("谢谢");
		c.findViewById(R.id.btn_reply).performClick();
		TestApp.toast("回复成功");
		shows(c, R.id.tv_s2v_rep);
		assertEquals("回复：谢谢", text(c, R.id.tv_s2v_rep));
		assertEquals(View.GONE, c.findViewById(R.id.btn_reply).getVisibility());
		// s2v is the object held in the server state, so the reply the server writes can be read
		// on it directly.
		assertEquals("谢谢", s2v.reply);

		// once each; and not before the receipt
		assertEquals(1003, new BaseResponse(TestApp.call("methodIdentifier", "reputeService.vhcComment", "order_id", o.id + "", "score_id", "601")).getCode());
		assertEquals(1003, new BaseResponse(TestApp.call("methodIdentifier", "reputeService.vhcReply", "order_id", o.id + "", "reply", "再谢")).getCode());
		ServerState.Order early = RunOrders.won(a, 20);
		// An order won at status 20 is refused with 1002.
		assertEquals(1002, new BaseResponse(TestApp.call("methodIdentifier", "reputeService.vhcComment", "order_id", early.id + "", "score_id", "605")).getCode());
	}
}
