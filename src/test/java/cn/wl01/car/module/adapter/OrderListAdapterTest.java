/*
 * Robolectric tests of the order-list adapters, filled from real server answers. answer calls the
 * server directly with a method name and user id and returns the response's data string, which
 * GsonUtils turns into PushOrder or LateOrder lists. Each row is then inflated through getView and
 * its texts and visibilities are checked. Pushed rows show the quote state or the auction price,
 * while nearby rows show the order kind. Run-order rows map the status and ord_mode to their
 * labels.
 */
package cn.wl01.car.module.adapter;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.car.entity.PushOrder;
import cn.wl01.car.module.order.TestOrders;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;

/**
 * The rows of the order lists (OrderListAdapter for pushed and nearby orders, LateOrderListAdapter
 * for run orders) as the server's answers fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListAdapterTest {

	/**
	 * Builds the request fields by hand and skips the app's HTTP layer. It asks for up to 10 rows
	 * and returns only BaseResponse's data part.
	 */
	static String answer(String method, long userId) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("methodIdentifier", method);
		f.put("userId", userId + "");
		f.put("rows", "10");
		return new BaseResponse(TestApp.server().call(f)).getData();
	}

	static View row(android.widget.BaseAdapter adapter, int position) {
		// A null convertView and a new parent inflate a fresh row each time, so no recycled view
		// hides a wrong value.
		return adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Accepts PushOrder and LateOrder items. Any other type throws ClassCastException.
	 */
	static int index(List<?> list, ServerState.Order o) {
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			String id = item instanceof PushOrder ? ((PushOrder) item).getId() : ((LateOrder) item).getId();
			if (id.equals(o.id + "")) {
				return i;
			}
		}
		// Fails with the missing order's id instead of returning -1, so a later getView never
		// receives a bad position.
		throw new AssertionError("order " + o.id + " not listed");
	}

	@Test
	public void pushedAndNearbyRows() {
		ServerState.Account a = TestApp.signIn("桂GL0001");
		ServerState.Order bid = TestOrders.post(ServerState.Order.BID, 0, "梧州市", 23.47, 111.28);
		ServerState.Order quoted = TestOrders.post(ServerState.Order.BID, 0, "梧州市", 23.47, 111.28);
		TestOrders.quote(quoted, a.vhcId, 1000, 0);
		ServerState.Order once = TestOrders.post(ServerState.Order.AUCTION, 3200, "梧州市", 23.47, 111.28);
		// Mode 5 hides the goods type and shows the red marker in the pushed row.
		once.ord_mode = 5;
		for (ServerState.Order o : new ServerState.Order[] {bid, quoted, once}) {
			// All three orders are pushed to this vehicle, so getPushOrders returns each of them.
			o.pushedTo.add(a.vhcId);
		}
		// Copied into an ArrayList so the adapter receives a list it can modify.
		List<PushOrder> list = new ArrayList<PushOrder>(GsonUtils.fromJsonList(answer("orderService.getPushOrders", a.userId), PushOrder.class));

		OrderListAdapter pushed = new OrderListAdapter(RuntimeEnvironment.getApplication(), list, OrderListAdapter.OrderType.PUSHORDER);
		View b = row(pushed, index(list, bid));
		assertEquals("待报价", TestApp.text(b, R.id.tv_status));
		assertEquals("10方/5吨", TestApp.text(b, R.id.tv_des));
		assertEquals("测试货", TestApp.text(b, R.id.tv_type));
		assertEquals("已报价", TestApp.text(row(pushed, index(list, quoted)), R.id.tv_status));
		View o = row(pushed, index(list, once));
		// The auction price is printed as a double followed by 元, so 3200 becomes "3200.0元".
		assertEquals("3200.0元", TestApp.text(o, R.id.tv_status));
		// mode 5: the goods type hidden, the red marker shown
		assertEquals(View.GONE, o.findViewById(R.id.tv_type).getVisibility());
		assertEquals(View.VISIBLE, o.findViewById(R.id.iv_red).getVisibility());

		// The same data through the NEARORDER type. Here the status names the order kind instead
		// of this vehicle's quote state.
		OrderListAdapter near = new OrderListAdapter(RuntimeEnvironment.getApplication(), list, OrderListAdapter.OrderType.NEARORDER);
		assertEquals("竞价", TestApp.text(row(near, index(list, quoted)), R.id.tv_status));
	}

	@Test
	public void runOrderRows() {
		ServerState.Account a = TestApp.signIn("桂GL0002");
		ServerState.Order onway = TestOrders.post(ServerState.Order.BID, 0, "玉林市", 22.65, 110.18);
		onway.award(TestOrders.quote(onway, a.vhcId, 1000, 0));
		// Status 15 on an awarded order gives "在途中" and "货物运输中".
		onway.status = 15;
		ServerState.Order special = TestOrders.post(ServerState.Order.BID, 0, "玉林市", 22.65, 110.18);
		special.award(TestOrders.quote(special, a.vhcId, 1000, 0));
		// Mode 5 on an awarded order gives "系统取消" and hides the type.
		special.ord_mode = 5;
		List<LateOrder> list = GsonUtils.fromJsonList(answer("orderService.getLateOrder", a.userId), LateOrder.class);
		// Both orders awarded to this vehicle come back, and no others.
		assertEquals(2, list.size());

		LateOrderListAdapter adapter = new LateOrderListAdapter(RuntimeEnvironment.getApplication(), list);
		View r = row(adapter, index(list, onway));
		assertEquals("在途中", TestApp.text(r, R.id.tv_status));
		assertEquals("货物运输中", TestApp.text(r, R.id.tv_des));
		assertEquals("玉林市", TestApp.text(r, R.id.tv_from));
		View s = row(adapter, index(list, special));
		assertEquals("系统取消", TestApp.text(s, R.id.tv_status));
		assertEquals(View.GONE, s.findViewById(R.id.tv_type).getVisibility());
	}
}
