/*
 * Tests the goods search against the test server's GoodsApi. GoodsApi.ROWS + 1 bid orders are
 * posted from 钦州市, and the first is quoted by the signed-in vehicle. After the first load, a
 * search from 钦州 to 测试 returns a full page and a pull brings the last order. A tap opens
 * OrderActivity marked as coming from the search, and a search to 拉萨 shows the empty label with no
 * rows.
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

import java.util.ArrayList;
import java.util.List;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.PushOrder;
import cn.wl01.server.GoodsApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find goods: the search by the cities the user enters, page by page. */
@RunWith(RobolectricTestRunner.class)
public class ResearchGoodsActivityTest {

	/**
	 * Collects only the ids of PushOrder items; the instanceof check skips any other item the
	 * adapter returns.
	 */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof PushOrder) {
				ids.add(((PushOrder) item).getId());
			}
		}
		return ids;
	}

	@Test
	public void searchesByCitiesAndPages() {
		ServerState.Account a = TestApp.signIn("桂GR0001");
		// more orders from 钦州市 than a page holds, one of them to 测试市 already quoted
		final List<ServerState.Order> posted = new ArrayList<ServerState.Order>();
		// With <= the loop posts ROWS + 1 orders, one more than a page, so the second page holds
		// exactly one.
		for (int i = 0; i <= GoodsApi.ROWS; i++) {
			posted.add(TestOrders.post(ServerState.Order.BID, 0, "钦州市", 21.95, 108.62));
		}
		// The quote by a's vehicle is what gives the first order status 1 below.
		TestOrders.quote(posted.get(0), a.vhcId, 900, 0);

		final ResearchGoodsActivity search = Robolectric.buildActivity(ResearchGoodsActivity.class).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) search.findViewById(R.id.lv_research);
		final ListView list = lv.getRefreshableView();
		// The screen loads a list before any search; waiting for it keeps those rows from being
		// taken for the search's results.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return list.getAdapter() != null && ids(list).size() > 0;
			}
		});
		((EditText) search.findViewById(R.id.edt_research_from)).setText("钦州");
		((EditText) search.findViewById(R.id.edt_research_to)).setText("测试");
		search.findViewById(R.id.btn_research_goods).performClick();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				// The search's first page is full and starts with the first posted order, the
				// quoted one.
				return ids(list).size() == GoodsApi.ROWS && ids(list).get(0).equals(posted.get(0).id + "");
			}
		});
		// Adapter positions include the header views, so the first order sits at
		// getHeaderViewsCount().
		PushOrder first = (PushOrder) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(1, first.getStatus());
		// the next page brings the last one
		TestApp.pull(lv, true);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return ids(list).size() == GoodsApi.ROWS + 1;
			}
		});
		// The last posted order lands at index ROWS, after the first page's rows.
		assertEquals(posted.get(GoodsApi.ROWS).id + "", ids(list).get(GoodsApi.ROWS));

		// a tap opens the order as found goods
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(posted.get(0).id + "", order.getStringExtra("orderid"));
		// The Intent marks the order as coming from the search with ComeFrom.ORDER_RESEARCH under
		// orderfrom.
		assertEquals(OrderActivity.ComeFrom.ORDER_RESEARCH, order.getIntExtra("orderfrom", 0));

		// nothing to 拉萨
		((EditText) search.findViewById(R.id.edt_research_to)).setText("拉萨");
		// The from field still holds 钦州; only the destination changed.
		search.findViewById(R.id.btn_research_goods).performClick();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return search.findViewById(R.id.tv_research_empty).getVisibility() == View.VISIBLE;
			}
		});
		// The empty label appears with no order rows left in the list.
		assertTrue(ids(list).isEmpty());
	}
}
