/*
 * Tests Home's goods tab under Robolectric against the test server. Each test seeds accounts and
 * orders, then opens Home through goodsTab, which waits until the wanted sections are visible, and
 * reads lists and labels or taps views. The helpers tap and tapRow empty the application's queue
 * of started activities before clicking, so the intent they return is the one that click started.
 * row finds an order's position by its id, and field reads a private field by reflection. The
 * three cases are a signed-in driver with a run order, one whose only order was lost, and a
 * signed-out user.
 */
package cn.wl01.car.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.PushOrder;
import cn.wl01.car.module.order.Order2Activity;
import cn.wl01.car.module.order.OrderActivity;
import cn.wl01.car.module.order.OrderTranListActivity;
import cn.wl01.car.module.order.ResearchGoodsActivity;
import cn.wl01.car.module.order.TestOrders;
import cn.wl01.car.module.person.LoginNoAccountActivity;
import cn.wl01.car.module.setting.AgreementCredibilityActivity;
import cn.wl01.server.GoodsApi;
import cn.wl01.server.MessageApi;
import cn.wl01.server.ServerState;

import com.baidu.location.LocationClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find goods: the goods tab of Home. */
@RunWith(RobolectricTestRunner.class)
public class GoodsFragmentTest {
	private static final double LAT = 23.129163, LNG = 113.264435; // the location stand-in's position

	/** Opens Home on the goods tab (the system's sticky network broadcast starts its loading) until the views show. */
	@SuppressWarnings("deprecation")
	static Activity goodsTab(final int... ids) {
		// Sent before Home is built: a sticky broadcast is still delivered to receivers that
		// register later, which is how the tab sees it during setup.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the fix, then the nearby query
		// Then the looper runs until every id passed in is VISIBLE; with no ids the condition
		// holds at once.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				for (int id : ids) {
					if (!shown(home, id)) {
						return false;
					}
				}
				return true;
			}
		});
		return home;
	}

	static boolean shown(Activity a, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both give false; an id missing from the
		// layout makes findViewById return null and this line throw.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The screen that a tap starts. */
	static Intent tap(View v) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The empty loop pops every intent already queued, so the pop after the click returns what
		// the click started, or null if it started nothing.
		while (app.getNextStartedActivity() != null) {
		}
		v.performClick();
		return app.getNextStartedActivity();
	}

	static Intent tapRow(ListView list, int position) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null) {
		}
		// A null view is passed, so the list's item-click listener runs for this position with id
		// 0 without any drawn row.
		list.performItemClick(null, position, 0);
		return app.getNextStartedActivity();
	}

	static int row(ListView list, ServerState.Order o) {
		// Compares each row's PushOrder id string with the order's numeric id as text, e.g. id 42
		// matches "42"; -1 means no row holds it, which the tests use to assert absence.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((PushOrder) list.getAdapter().getItem(i)).getId().equals(o.id + "")) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void signedInSeesNearbyPushedRunOrderAndUnread() {
		ServerState state = TestApp.server().getState();
		ServerState.Account a = TestApp.signIn("桂GD0001");
		// The run order: an auction from 南宁市, awarded on the next line to this vehicle's quote,
		// which is what the run section shows later.
		ServerState.Order run = TestOrders.post(ServerState.Order.AUCTION, 2000, "南宁市", 22.8, 108.3);
		run.award(TestOrders.quote(run, a.vhcId, 2000, 0));
		// A second order, pushed to this vehicle and sent to the user as a message; it also has to
		// appear in the nearby list.
		ServerState.Order pushed = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.14, 113.27);
		pushed.pushedTo.add(a.vhcId);
		TestApp.server().getArea(MessageApi.class).send(a.userId, "order_send", "新订单", "有新订单", null, pushed.id, 0);

		Activity home = goodsTab(R.id.ll_supplyGoods, R.id.ll_pushorder, R.id.layout_root_tran, R.id.tv_msg_tag);
		// nearby: within GoodsApi.NEAR_KM of the position, nearest first
		ListView near = (ListView) home.findViewById(R.id.lv_supplyGoods);
		// last starts at 0 and follows each row, so the loop checks both the distance bound and
		// nearest-first order; an empty list passes without a check.
		double last = 0;
		for (int i = 0; i < near.getAdapter().getCount(); i++) {
			ServerState.Order o = state.orders.get(Long.parseLong(((PushOrder) near.getAdapter().getItem(i)).getId()));
			double km = GoodsApi.km(LAT, LNG, o.fromLat, o.fromLng);
			assertTrue(km <= GoodsApi.NEAR_KM && km >= last);
			last = km;
		}
		assertTrue(row(near, pushed) >= 0);
		assertEquals(-1, row(near, state.orderByNo("SZ0006")));
		// pushed to this vehicle, not yet quoted
		ListView push = (ListView) home.findViewById(R.id.lv_pushorderlist);
		int p = row(push, pushed);
		// getView builds the row from the adapter rather than reading a drawn child, so its status
		// comes from the data at p.
		View item = push.getAdapter().getView(p, null, push);
		assertEquals("待报价", ((TextView) item.findViewById(R.id.tv_status)).getText().toString());
		// the run order
		assertEquals("运作单", TestApp.text(home, R.id.tv_tran));
		assertEquals("南宁市", TestApp.text(home, R.id.tv_from));
		assertEquals(home.getString(R.string.order_wait_take), TestApp.text(home, R.id.tv_des));

		// the voice switch
		boolean voice = MyUserManager.getInstance(home).getUser().isVoice();
		home.findViewById(R.id.layout_voice).performClick();
		assertEquals(!voice, MyUserManager.getInstance(home).getUser().isVoice());
		assertEquals(!voice, home.findViewById(R.id.img_voice).isEnabled());

		// a pushed order: the credibility agreement first, the order itself afterwards
		Intent first = tapRow(push, p);
		assertEquals(AgreementCredibilityActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(pushed.id + "", first.getStringExtra("orderid"));
		Intent again = tapRow(push, p);
		assertEquals(OrderActivity.class.getName(), again.getComponent().getClassName());
		// a nearby one opens as found goods
		Intent found = tapRow(near, row(near, pushed));
		assertEquals(OrderActivity.class.getName(), found.getComponent().getClassName());
		// Rows of the nearby list start OrderActivity with orderfrom 2; the failed order below is
		// opened with 3.
		assertEquals(2, found.getIntExtra("orderfrom", 0));
		assertEquals(ResearchGoodsActivity.class.getName(),
				tap(home.findViewById(R.id.layout_serach)).getComponent().getClassName());
	}

	@Test
	public void withoutRunOrderShowsTheFailedOne() {
		// other only provides a competing vehicle and quote; the later signIn of a is the user
		// that Home shows.
		ServerState.Account other = TestApp.signIn("桂GD0003");
		ServerState.Account a = TestApp.signIn("桂GD0002");
		ServerState.Order lost = TestOrders.post(ServerState.Order.BID, 0, "柳州市", 24.3, 109.4);
		// a quotes 1800 but the award goes to other's 1500 quote, so Home shows a's order as lost.
		TestOrders.quote(lost, a.vhcId, 1800, 0);
		lost.award(TestOrders.quote(lost, other.vhcId, 1500, 0));

		Activity home = goodsTab(R.id.layout_root_tran);
		assertEquals("失败订单", TestApp.text(home, R.id.tv_tran));
		assertEquals("竞价失败", TestApp.text(home, R.id.tv_status));
		assertEquals("柳州市", TestApp.text(home, R.id.tv_from));
		Intent detail = tap(home.findViewById(R.id.in_order_tran));
		assertEquals(Order2Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(lost.id + "", detail.getStringExtra("orderid"));
		assertEquals(3, detail.getIntExtra("orderfrom", 0));
		// 99 is only the fallback for a missing extra, so this needs the status extra to be
		// present and equal to the order's status.
		assertEquals(lost.status, detail.getIntExtra("status", 99));
		Intent list = tap(home.findViewById(R.id.layout_ordertran));
		assertEquals(OrderTranListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("runorder", list.getStringExtra("runorder"));
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, not inherited ones; setAccessible
	 * lets a private field be read from o.
	 */
	static Object field(Class<?> c, String name, Object o) throws ReflectiveOperationException {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void signedOutSeesNearbyGoodsAndIsAskedToLogIn() throws ReflectiveOperationException {
		// Only the server is started; nobody signs in.
		TestApp.server();
		Activity home = goodsTab(R.id.ll_supplyGoods);
		// a reload asks for the position again with the same location listener
		home.sendBroadcast(new Intent("cn.wl01.car.refresh_tran_push"));
		// Runs the reload that the broadcast triggers, including the new request for the position.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Object goods = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fl_home_content);
		// The fragment's LocationClient keeps a single entry in its private listeners list, so the
		// reload did not register the listener a second time.
		assertEquals(1, ((List<?>) field(LocationClient.class, "listeners", field(GoodsFragment.class, "mLocationClient", goods))).size());
		assertFalse(shown(home, R.id.ll_pushorder));
		assertFalse(shown(home, R.id.layout_root_tran));
		Intent order = tapRow((ListView) home.findViewById(R.id.lv_supplyGoods), 0);
		assertEquals(Order2Activity.class.getName(), order.getComponent().getClassName());
		assertEquals(2, order.getIntExtra("orderfrom", 0));
		// While signed out, each of these four views opens LoginNoAccountActivity.
		for (int id : new int[] {R.id.layout_serach, R.id.layout_msg, R.id.layout_voice, R.id.layout_ordertran}) {
			assertEquals(LoginNoAccountActivity.class.getName(), tap(home.findViewById(id)).getComponent().getClassName());
		}
	}
}
