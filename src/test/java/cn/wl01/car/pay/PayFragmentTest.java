package cn.wl01.car.pay;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wallet: the pay tab shows the paid and unpaid sums of the vehicle's orders, and its
 * unpaid list shows the orders with what is still to be paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {

	@Test
	public void walletShowsPaidAndUnpaidSumsAndTheUnpaidOrders() {
		PayUser user = new PayUser();
		user.order(500, 500);
		user.order(300, 120);
		ServerState.Order waiting = user.order(800, 0);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_pay).performClick();
		final View tab = home.findViewById(R.id.fl_home_content);
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return tab.findViewById(R.id.tv_receipt_money) != null
						&& TestApp.text(tab, R.id.tv_receipt_money).length() > 0;
			}
		});
		assertEquals("620.00", TestApp.text(tab, R.id.tv_receipt_money));
		assertEquals("980.00", TestApp.text(tab, R.id.tv_wait_money));

		tab.findViewById(R.id.ll_wait_list).performClick();
		PayMoneyListActivity list = PayUser.next(PayMoneyListActivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_tran)).getRefreshableView();
		TestApp.rows(rows, 2);
		assertTrue(TestApp.texts(list).contains("待收款"));
		// the newest order first, with what is still to be paid
		assertEquals("运单号：" + waiting.no, PayUser.text(rows, 0, R.id.tv_no));
		assertEquals("800.00", PayUser.text(rows, 0, R.id.tv_money));
		assertEquals("180.00", PayUser.text(rows, 1, R.id.tv_money));
	}
}
