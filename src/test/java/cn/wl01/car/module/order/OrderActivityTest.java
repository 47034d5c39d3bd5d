package cn.wl01.car.module.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.module.goodowner.GoodOwnerActivity;
import cn.wl01.car.module.setting.AgreementCredibilityActivity;
import cn.wl01.server.GoodsApi;
import cn.wl01.server.PayApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quote for an order: OrderActivity as the goods tab, the search and the messages open it. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	/** Opens the order screen with the extras its callers give and waits for the order and the distance. */
	static <T extends Activity> T open(Class<T> screen, ServerState.Order o, int orderfrom) {
		return controller(screen, o, orderfrom).get();
	}

	/** As open, but the screen's controller, to leave the screen later. */
	static <T extends Activity> ActivityController<T> controller(Class<T> screen, ServerState.Order o, int orderfrom) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderid", o.id + "").putExtra("status", 0);
		if (orderfrom != 0) {
			i.putExtra("orderfrom", orderfrom);
		}
		final ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return TestApp.text(c.get(), R.id.tv_order_bar_title).matches("距您[1-9].*公里");
			}
		});
		return c;
	}

	/** Leaves the screen (destroyed) and lets two minutes pass: no countdown changes its views. */
	static void leave(ActivityController<?> c) {
		c.pause().stop().destroy();
		String shown = TestApp.texts(c.get());
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(shown, TestApp.texts(c.get()));
	}

	/** A bid order, open for one more minute, with the vehicle's quote that may be cancelled. */
	static ServerState.Order quoted(ServerState.Account a) {
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3);
		o.closeTime = ServerState.time(System.currentTimeMillis() + 60000L);
		TestOrders.quote(o, a.vhcId, 1700, (GoodsApi.LOCK_MINUTES + 1) * 60000L);
		return o;
	}

	/** A quote on the screen whose cap check fails (the account is gone): the server's answer is shown. */
	static void failedCapCheckIsShown(Class<? extends Activity> screen, String carNo) {
		ServerState.Account a = TestApp.signIn(carNo);
		bindCard(a.vhcId);
		Activity order = open(screen, TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3), OrderActivity.ComeFrom.ORDER_RESEARCH);
		((EditText) order.findViewById(R.id.edt_price)).setText("2000");
		TestApp.server().getState().accounts.remove(a.userId);
		order.findViewById(R.id.btn_ok).performClick();
		answer("到手价", R.id.btn_dialog_right);
		TestApp.toast("账号不存在");
	}

	/** Lets the quoting time run out: the screen says so and keeps its state panel, with nothing to quote. */
	static void quotingTimeEnds(Activity order) {
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals("报价时间已过", TestApp.text(order, R.id.tv_title_time));
		assertEquals(View.VISIBLE, order.findViewById(R.id.rl_order_cancel).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.rl_order_ok).getVisibility());
	}

	/** Waits for the dialog whose message holds the text and taps one of its buttons. */
	static void answer(final String message, int button) {
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				// the latest dialog may be the loading one, which has no message
				Dialog d = ShadowDialog.getLatestDialog();
				TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_message);
				return t != null && d.isShowing() && t.getText().toString().contains(message);
			}
		});
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Binds a card for the vehicle as helper "pay"'s area keeps it. */
	static void bindCard(long vhcId) {
		PayApi.Account card = new PayApi.Account();
		card.id = TestApp.server().getState().nextId();
		card.vhcId = vhcId;
		card.bank = new PayApi.Bank();
		card.bank.name = "中国工商银行";
		card.cardNo = "6222000011112222";
		card.cardUser = "黄师傅";
		TestApp.server().getArea(PayApi.class).accounts.put(vhcId, card);
	}

	static String pushedIds(long userId) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("methodIdentifier", "orderService.getPushOrders");
		f.put("userId", userId + "");
		return new BaseResponse(TestApp.server().call(f)).getData();
	}

	@Test
	public void quotesAFoundOrder() {
		ServerState.Account a = TestApp.signIn("桂GQ0001");
		bindCard(a.vhcId);
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "佛山市", 23.02, 113.12);
		OrderActivity order = open(OrderActivity.class, o, OrderActivity.ComeFrom.ORDER_RESEARCH);

		assertEquals("佛山市", TestApp.text(order, R.id.tv_order_from));
		assertEquals("运单号：" + o.no, TestApp.text(order, R.id.tv_detail_no));
		assertEquals("纸箱\t10.0箱", TestApp.text(order, R.id.tv_detail_msg));
		double km = DistanceUtil.getDistance(new LatLng(23.129163, 113.264435), new LatLng(23.02, 113.12)) / 1000;
		assertEquals("距您" + new BigDecimal(km).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "公里",
				TestApp.text(order, R.id.tv_order_bar_title));
		assertEquals("返回", TestApp.text(order, R.id.btn_refuse));

		// the form's own check: an empty or wrong price is refused before anything is sent
		EditText price = (EditText) order.findViewById(R.id.edt_price);
		order.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入报价", ShadowToast.getTextOfLatestToast());
		price.setText("1234567");
		order.findViewById(R.id.btn_ok).performClick();
		assertEquals("报价金额不正确", ShadowToast.getTextOfLatestToast());
		price.setText(".5");
		assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
		assertEquals("", price.getText().toString());
		assertTrue(o.quotes.isEmpty());

		price.setText("1800");
		order.findViewById(R.id.btn_ok).performClick();
		// 1800 - 20 insurance - 1% trade fee - 5 loss cover
		answer("到手价1757.00元", R.id.btn_dialog_right);
		TestApp.toast("报价成功，请等待货主确认");
		assertEquals(1800, o.quoteOf(a.vhcId).amount, 0);
		assertEquals("我的报价：1800.00元", TestApp.text(order, R.id.tv_price));
		assertTrue(TestApp.text(order, R.id.tv_order_state).startsWith("已报价\n("));
		assertFalse(order.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);

		// the shipper's credit and the credibility agreement
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null) {
		}
		order.findViewById(R.id.btn_good_owner).performClick();
		Intent owner = app.getNextStartedActivity();
		assertEquals(GoodOwnerActivity.class.getName(), owner.getComponent().getClassName());
		assertEquals(13, owner.getIntExtra("shipper_id", 0));
		order.findViewById(R.id.btn_title_bar_save).performClick();
		assertEquals(AgreementCredibilityActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesAPushedOrder() {
		ServerState.Account a = TestApp.signIn("桂GQ0002");
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3);
		o.pushedTo.add(a.vhcId);
		assertTrue(pushedIds(a.userId).contains("\"" + o.id + "\""));
		OrderActivity order = open(OrderActivity.class, o, 0);
		assertEquals("不感兴趣", TestApp.text(order, R.id.btn_refuse));
		order.findViewById(R.id.btn_refuse).performClick();
		answer("确定不对该运单报价吗？", R.id.btn_dialog_right);
		final OrderActivity shown = order;
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return shown.isFinishing();
			}
		});
		assertFalse(pushedIds(a.userId).contains("\"" + o.id + "\""));
	}

	@Test
	public void tooManyCancelledQuotesStopQuoting() {
		ServerState.Account a = TestApp.signIn("桂GQ0003");
		bindCard(a.vhcId);
		long now = System.currentTimeMillis();
		TestApp.server().getArea(GoodsApi.class).cancelTimes.put(a.vhcId, new ArrayList<Long>(Arrays.asList(now, now, now)));
		ServerState.Order o = TestOrders.post(ServerState.Order.BID, 0, "广州市", 23.2, 113.3);
		OrderActivity order = open(OrderActivity.class, o, OrderActivity.ComeFrom.ORDER_RESEARCH);
		((EditText) order.findViewById(R.id.edt_price)).setText("2000");
		order.findViewById(R.id.btn_ok).performClick();
		answer("到手价", R.id.btn_dialog_right);
		TestApp.toast("您撤销报价已达3次，暂时不能报价");
		assertNull(o.quoteOf(a.vhcId));

		// the check itself fails: its answer is shown
		TestApp.server().getState().accounts.remove(a.userId);
		order.findViewById(R.id.btn_ok).performClick();
		answer("到手价", R.id.btn_dialog_right);
		TestApp.toast("账号不存在");
	}

	@Test
	public void aQuoteOutlivesTheCountdownAndIsCancelled() {
		ServerState.Account a = TestApp.signIn("桂GQ0004");
		ActivityController<OrderActivity> c = controller(OrderActivity.class, quoted(a), OrderActivity.ComeFrom.ORDER_RESEARCH);
		OrderActivity order = c.get();
		quotingTimeEnds(order);

		order.findViewById(R.id.btn_cancel).performClick();
		answer("确定撤销报价吗？", R.id.btn_dialog_right);
		TestApp.toast("撤销报价成功");
		assertEquals(1, ((ViewGroup) order.findViewById(R.id.ll_address_list)).getChildCount());
		leave(c);
	}
}
