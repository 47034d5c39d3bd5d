package cn.wl01.car.pay;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.services.BaseDataService;
import cn.wl01.server.LogisticsServer;
import cn.wl01.server.PayApi;
import cn.wl01.server.ServerState;

/**
 * What the pay tests share: a fresh owner registered, approved and signed in the way the app keeps
 * a user (MyUserManager), a bound card, orders won by the vehicle, the screen that the app starts
 * next, its dialogs and the rows of a list.
 */
final class PayUser {
	static final String PASSWORD = "246810";
	static final String CARD = "6222020200112233445";
	private static int count = 0;

	final LogisticsServer server = TestApp.server();
	final ServerState state = server.getState();
	final PayApi pay = server.getArea(PayApi.class);
	final ServerState.Account account;
	final String mobile;

	/** A new owner (own car number and phone), approved and signed in. */
	PayUser() {
		count++;
		mobile = String.format("1390877%04d", count);
		account = TestApp.register(String.format("琼F%05d", count), PASSWORD, mobile);
		synchronized (state) {
			account.status = 2;
		}
		TestApp.login(account.carNo, PASSWORD);
	}

	/** The branch of that name (seed/banks.json). */
	int branch(String name) {
		for (PayApi.Branch b : pay.branches) {
			if (b.name.equals(name)) {
				return b.id;
			}
		}
		throw new AssertionError(name);
	}

	/** Binds the card CARD at 中国工商银行广州天河支行 through the server, as the bank screens do. */
	void bindCard() {
		String vhcId = account.vhcId + "";
		TestApp.call("methodIdentifier", "vhcFnService.sendAccountSmsCode", "vhcId", vhcId);
		TestApp.call("methodIdentifier", "vhcFnService.checkAccountSmsCode", "vhcId", vhcId,
				"code", state.lastSmsCode(mobile));
		TestApp.call("methodIdentifier", "vhcFnService.submitAccount", "vhcId", vhcId, "driverId", "0",
				"accountType", "10", "bank", "中国工商银行", "cardNo", CARD, "cardUser", "李小明",
				"cardProvince", "440000", "cardCity", "440100", "cardSite", "中国工商银行广州天河支行",
				"subBankId", branch("中国工商银行广州天河支行") + "");
	}

	/** An order won by this vehicle for amount, of which paid has been paid to it. */
	ServerState.Order order(double amount, double paid) {
		synchronized (state) {
			ServerState.Order o = new ServerState.Order();
			o.id = state.nextId();
			o.no = "PAY" + o.id;
			o.fromCity = "广州市";
			o.toCity = "长沙市";
			o.goodsType = "家具";
			ServerState.Quote q = new ServerState.Quote();
			q.id = state.nextId();
			q.vhcId = account.vhcId;
			q.amount = amount;
			q.time = ServerState.now();
			o.quotes.add(q);
			o.award(q);
			state.orders.put(o.id, o);
			if (paid > 0) {
				pay.paid.put(o.id, paid);
			}
			return o;
		}
	}

	/** The screen of that class that the app started, built and set up. */
	static <T extends Activity> T next(Class<T> clz) {
		return Robolectric.buildActivity(clz, TestApp.started(clz)).setup().get();
	}

	/** Idles until the screen's text view shows text. */
	static void waitText(final Activity a, final int id, final String text) {
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return text.equals(TestApp.text(a, id));
			}
		});
	}

	/** Idles until a dialog (CustomDialog) shows this message; the dialog. */
	static Dialog dialog(final String message) {
		final Dialog[] shown = new Dialog[1];
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				shown[0] = ShadowDialog.getLatestDialog();
				return shown[0] != null && shown[0].isShowing()
						&& shown[0].findViewById(R.id.tv_dialog_message) != null
						&& message.equals(TestApp.text(shown[0].getWindow().getDecorView(), R.id.tv_dialog_message));
			}
		});
		return shown[0];
	}

	/** The text of a list's row at position. */
	static String text(ListView rows, int position, int id) {
		return TestApp.text(rows.getAdapter().getView(position, null, rows), id);
	}
}
