package cn.wl01.car.module.order;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Run orders: OrderTranListActivity's two tabs, RunOrderFragment (in progress) and
 * FailOrderFragment (failed), each pulled to refresh and paged five at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTranListActivityTest {

	/** The list of the pager's page (0 run orders, 1 failed orders). */
	static ListView page(OrderTranListActivity a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		return ((PullToRefreshListView) pager.getChildAt(position).findViewById(R.id.lv_tran)).getRefreshableView();
	}

	/** Pulls the list down (refresh) or up (more) as far as the widget starts its refresh. */
	@SuppressWarnings("unchecked")
	@Test
	public void listsRunAndFailedOrdersPagedAndRefreshed() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order oldest = RunOrders.won(a, 5);
		for (int i = 0; i < 6; i++) {
			RunOrders.won(a, 10);
		}
		// an order the vehicle quoted that another vehicle won
		ServerState.Order lost = RunOrders.won(RunOrders.signIn(), 5);
		ServerState.Quote q = new ServerState.Quote();
		q.id = TestApp.server().getState().nextId();
		q.vhcId = a.vhcId;
		q.amount = 3200;
		lost.quotes.add(q);
		TestApp.signIn(a.carNo);

		OrderTranListActivity tabs = Robolectric.buildActivity(OrderTranListActivity.class).setup().get();
		ListView run = page(tabs, 0);
		TestApp.rows(run, 5);
		ListView failed = page(tabs, 1);
		TestApp.rows(failed, 1);
		assertEquals(lost.id + "", ((LateOrder) failed.getAdapter().getItem(0)).getId());

		TestApp.pull((PullToRefreshListView) run.getParent(), true);
		TestApp.rows(run, 7);
		assertEquals(oldest.id + "", ((LateOrder) run.getAdapter().getItem(6)).getId());
		TestApp.pull((PullToRefreshListView) run.getParent(), false);
		// the reload empties the list, and the list view is told at once
		assertEquals(run.getAdapter().getCount(), run.getCount());
		TestApp.rows(run, 5);
		// a push refreshes the list with as many orders as it shows
		TestApp.pull((PullToRefreshListView) run.getParent(), true);
		TestApp.rows(run, 7);
		final ServerState.Order newest = RunOrders.won(a, 5);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.wl01.car.refresh_tran_push"));
		final ListView shown = run;
		final ListView shownFailed = failed;
		// the push refreshes both tabs: wait for both lists to be back
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return shown.getAdapter().getCount() > 0
						&& ((LateOrder) shown.getAdapter().getItem(0)).getId().equals(newest.id + "")
						&& shownFailed.getAdapter().getCount() == 1;
			}
		});
		assertEquals(7, run.getAdapter().getCount());

		shadowOf(run).performItemClick(0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderTranActivity.class.getName(), detail.getComponent().getClassName());
		shadowOf(failed).performItemClick(0);
		Intent failedOrder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Order2Activity.class.getName(), failedOrder.getComponent().getClassName());
		assertEquals(lost.id + "", failedOrder.getStringExtra("orderid"));

		// Home opens the failed tab while it shows a failed order
		OrderTranListActivity onFailed = Robolectric.buildActivity(OrderTranListActivity.class,
				new Intent().putExtra("runorder", "runorder")).setup().get();
		assertEquals(1, ((ViewPager) onFailed.findViewById(R.id.pager)).getCurrentItem());
	}
}
