package cn.wl01.car.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.car.services.BaseDataService;
import cn.wl01.server.LogisticsServer;
import cn.wl01.server.PayApi;
import cn.wl01.server.ServerState;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the pay tests share: a fresh owner registered, approved and signed in the way the app keeps
 * a user (MyUserManager), orders won by the vehicle, the base data fetched by BaseDataService, the
 * screen that the app starts next, the rows of a list.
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
		BaseResponse login = new BaseResponse(call("methodIdentifier", "userService.login",
				"carNo", account.carNo, "password", MD5Util.getMD5Str(PASSWORD)));
		MyUserManager.getInstance(RuntimeEnvironment.getApplication())
				.setLoginUserInfo(GsonUtils.fromJson(login.getData(), UserInfo.class));
	}

	String call(String... fields) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		return server.call(map);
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
		call("methodIdentifier", "vhcFnService.sendAccountSmsCode", "vhcId", vhcId);
		call("methodIdentifier", "vhcFnService.checkAccountSmsCode", "vhcId", vhcId,
				"code", state.lastSmsCode(mobile));
		call("methodIdentifier", "vhcFnService.submitAccount", "vhcId", vhcId, "driverId", "0",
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

	/** The base data (banks, provinces and cities) fetched as the app does, by BaseDataService. */
	static void baseData() {
		final BaseDataService service = Robolectric.buildService(BaseDataService.class, new Intent())
				.create().startCommand(0, 1).get();
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
	}

	/** The intent of the screen of that class that the app starts (earlier ones are passed over). */
	static Intent started(final Class<? extends Activity> clz) {
		final Intent[] found = new Intent[1];
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				Intent intent;
				while (found[0] == null
						&& (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (clz.getName().equals(intent.getComponent().getClassName())) {
						found[0] = intent;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The screen of that class that the app started, built and set up. */
	static <T extends Activity> T next(Class<T> clz) {
		return Robolectric.buildActivity(clz, started(clz)).setup().get();
	}

	/** Idles until the list shows count rows. */
	static void waitRows(final ListView rows, final int count) {
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return rows.getCount() == count;
			}
		});
	}

	/** The text of a text view in view (a screen's part or a list row). */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Idles until the screen's text view shows text. */
	static void waitText(final Activity a, final int id, final String text) {
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return text.equals(text(a, id));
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
						&& message.equals(text(shown[0].getWindow().getDecorView(), R.id.tv_dialog_message));
			}
		});
		return shown[0];
	}

	/** Idles until the latest toast is text. */
	static void toast(final String text) {
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text of a list's row at position. */
	static String text(ListView rows, int position, int id) {
		return text(rows.getAdapter().getView(position, null, rows), id);
	}
}
