/*
 * Builds a shipper with a rating, a deal count, one awarded order and twelve comments in the test
 * server, then opens the shipper screen and checks its header, its first rows and the paging of
 * the comment list. The second test opens the screen with no shipper id and waits for the server's
 * error toast. Both tests run the main looper through TestApp.idleUntil until the answer is drawn.
 */
package cn.wl01.car.module.goodowner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.module.order.TestOrders;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;

/** The shipper's credit: the level and the comments on the shipper, page by page. */
@RunWith(RobolectricTestRunner.class)
public class GoodOwnerActivityTest {

	@Test
	public void showsTheLevelAndPagesTheComments() {
		ServerState state = TestApp.server().getState();
		// the base data the app fetches when it starts: the comment levels give the stars
		TestApp.baseData();
		ServerState.Shipper s = new ServerState.Shipper();
		s.shipperId = state.nextId();
		s.name = "北海测试物流";
		s.rate = 3.5f;
		// Seven earlier deals, and the order awarded below makes the eighth, which is why the
		// header expects 成交8单.
		s.deals = 7;
		state.shippers.put(s.shipperId, s);
		ServerState.Order o = TestOrders.post(ServerState.Order.AUCTION, 900, "北海市", 21.48, 109.12);
		o.shipperId = s.shipperId;
		o.award(TestOrders.quote(o, 1, 900, 0));
		for (int i = 1; i <= 12; i++) {
			ServerState.Comment c = new ServerState.Comment();
			c.id = state.nextId();
			c.shipperId = s.shipperId;
			c.user = "桂GO00" + (10 + i);
			// Cycles the score id through five values: for example, i = 12 gives 601 + 2 = 603.
			c.scoreId = 601 + i % 5;
			// Comment 12 is empty and only comment 11 has a reply; as days 12 and 11 are the
			// newest, these two land on the first two rows checked below.
			c.text = i == 12 ? "" : "评价" + i;
			c.time = String.format("2024-05-%02d 10:00:00", i);
			if (i == 11) {
				c.reply = "谢谢";
			}
			state.comments.add(c);
		}

		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodOwnerActivity.class).putExtra("shipper_id", (int) s.shipperId);
		final GoodOwnerActivity owner = Robolectric.buildActivity(GoodOwnerActivity.class, i).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) owner.findViewById(R.id.lv_list);
		ListView list = lv.getRefreshableView();
		// The first page holds ten of the twelve comments.
		TestApp.rows(list, 10);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return TestApp.text(owner.getWindow().getDecorView(), R.id.tv_trade_no).length() > 0;
			}
		});
		assertEquals("货主：北海测试物流", TestApp.text(owner.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("成交8单", TestApp.text(owner.getWindow().getDecorView(), R.id.tv_trade_no));
		RatingBar level = (RatingBar) owner.findViewById(R.id.ratb_lv);
		assertEquals(5, level.getNumStars());
		assertEquals(3.5f, level.getRating(), 0);
		// newest first; an empty comment shows the placeholder; a reply is shown with its label
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("桂*****2", TestApp.text(first, R.id.tv_driver)); // 桂GO0022, hidden
		assertEquals("暂无评价内容", TestApp.text(first, R.id.tv_msg));
		assertEquals(View.GONE, first.findViewById(R.id.tv_reply).getVisibility());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("评价11", TestApp.text(second, R.id.tv_msg));
		assertEquals("谢谢", TestApp.text(second, R.id.tv_reply));
		assertEquals(View.VISIBLE, second.findViewById(R.id.tv_pre_reply).getVisibility());

		// Pulling up loads the next page, so the other two comments join and row 11 is the oldest
		// comment.
		TestApp.pull(lv, true);
		TestApp.rows(list, 12);
		assertEquals("评价1", TestApp.text(list.getAdapter().getView(11, null, list), R.id.tv_msg));
		// There is no third page, so the app only toasts.
		TestApp.pull(lv, true);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Pulling down reloads from the first page, which brings the list back to ten rows.
		TestApp.pull(lv, false);
		TestApp.rows(list, 10);
	}

	@Test
	public void anUnknownShipperShowsTheServersMessage() {
		TestApp.server();
		// Built without an intent, so no shipper_id extra is given and the server answers with its
		// not-found message.
		Robolectric.buildActivity(GoodOwnerActivity.class).setup();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return "货主不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
