package cn.wl01.car.pay;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.module.order.OrderTranActivity;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The income lists: paged by the last row's id, pulled down to start again; the paid list shows
 * what was paid of each order, and a row opens its order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayMoneyListActivityTest {

	/** The list opened as PayFragment opens it, once it shows rows rows. */
	private static PayMoneyListActivity open(String status, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMoneyListActivity.class);
		intent.putExtra("status", status);
		PayMoneyListActivity list = Robolectric.buildActivity(PayMoneyListActivity.class, intent).setup().get();
		TestApp.rows(rows(list).getRefreshableView(), rows);
		return list;
	}

	private static PullToRefreshListView rows(PayMoneyListActivity list) {
		return (PullToRefreshListView) list.findViewById(R.id.lv_tran);
	}

	@Test
	public void unpaidListPagesByTheLastIdAndPullDownStartsAgain() {
		PayUser user = new PayUser();
		for (int i = 0; i < 12; i++) {
			user.order(100 + i, 0);
		}
		PullToRefreshListView lv = rows(open("status", 10));
		ListView rows = lv.getRefreshableView();
		assertEquals("111.00", PayUser.text(rows, 0, R.id.tv_money));
		TestApp.pull(lv, true);
		TestApp.rows(rows, 12);
		assertEquals("100.00", PayUser.text(rows, 11, R.id.tv_money));
		TestApp.pull(lv, false);
		// the reload empties the list, and the list view is told at once
		assertEquals(rows.getAdapter().getCount(), rows.getCount());
		TestApp.rows(rows, 10);
		assertEquals("111.00", PayUser.text(rows, 0, R.id.tv_money));
	}

	@Test
	public void paidListShowsThePaidPartAndOpensTheOrder() {
		PayUser user = new PayUser();
		user.order(900, 0);
		ServerState.Order part = user.order(600, 250);
		PayMoneyListActivity list = open("", 1);
		ListView rows = rows(list).getRefreshableView();
		assertTrue(TestApp.texts(list).contains("已收款"));
		assertEquals("250.00", PayUser.text(rows, 0, R.id.tv_money));

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent order = TestApp.started(OrderTranActivity.class);
		assertEquals(part.id + "", order.getStringExtra("orderid"));
	}
}
