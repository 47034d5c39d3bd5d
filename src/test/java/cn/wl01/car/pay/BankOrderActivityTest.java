/*
 * Tests the repair of orders whose payment to the card failed. unusual() binds a card and marks
 * two orders abnormal in the pay state. reach() walks from the bank form's notice through
 * LoginCheckActivity (password), LoginCheckValActivity (SMS code) and LockCheckActivity (an unlock
 * code issued by the pay state) to BankOrderActivity. The tests then choose orders, confirm, and
 * check which ids leave abnormalOrders and which account orderAccounts maps them to.
 */
package cn.wl01.car.pay;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.car.TestApp;
import cn.wl01.app.R;
import cn.wl01.car.engine.MyBankManager;
import cn.wl01.car.entity.BankCardInfo;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

/**
 * The card checks: orders whose payment to the card went wrong are shown on the bank
 * form; after the login password, an SMS code and customer service's unlock code, the chosen ones
 * are bound to the card again and leave the unusual list.
 */
@RunWith(RobolectricTestRunner.class)
public class BankOrderActivityTest {

	/** The unusual orders screen, reached through the three checks from the bank form. */
	static BankOrderActivity reach(PayUser user, String totals) {
		BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		// totals is the formatted sum of the abnormal orders: 1500 + 700 gives 2200.00.
		PayUser.waitText(bank, R.id.tv_unbank, "您有2笔运费因银行卡信息有误未能支付，共" + totals
				+ "元，请核对银行卡信息");
		// The notice row opens the first of the three checks.
		bank.findViewById(R.id.rl_mod_order).performClick();

		LoginCheckActivity login = PayUser.next(LoginCheckActivity.class);
		BankActivityTest.type(login, R.id.pwedt_password, PayUser.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();

		LoginCheckValActivity sms = PayUser.next(LoginCheckValActivity.class);
		TestApp.toast(sms.getString(R.string.register_sms_sucess));
		BankActivityTest.type(sms, R.id.txt_register_validate_smscode, user.state.lastSmsCode(user.mobile));
		sms.findViewById(R.id.btn_register_next).performClick();

		LockCheckActivity lock = PayUser.next(LockCheckActivity.class);
		// The unlock code is issued straight from the pay state for the vehicle, as customer
		// service would give it.
		BankActivityTest.type(lock, R.id.txt_register_validate_smscode, user.pay.issueUnlockCode(user.account.vhcId));
		lock.findViewById(R.id.btn_register_next).performClick();
		return PayUser.next(BankOrderActivity.class);
	}

	/** A user with a bound card and two orders whose payment went wrong. */
	static ServerState.Order[] unusual(PayUser user) {
		TestApp.baseData();
		user.bindCard();
		// Two unpaid orders, for 1500 and 700.
		ServerState.Order[] orders = { user.order(1500, 0), user.order(700, 0) };
		// The abnormal list is changed while holding the lock on user.state.
		synchronized (user.state) {
			user.pay.abnormalOrders.add(orders[0].id);
			user.pay.abnormalOrders.add(orders[1].id);
		}
		return orders;
	}

	@Test
	public void chosenUnusualOrdersAreBoundToTheCardAgain() {
		PayUser user = new PayUser();
		ServerState.Order[] orders = unusual(user);
		BankOrderActivity screen = reach(user, "2200.00");
		ListView rows = (ListView) screen.findViewById(R.id.lv_order);
		TestApp.rows(rows, 2);
		// The newest order comes first, so row 0 is the 700 one.
		assertEquals("运单号：" + orders[1].no, PayUser.text(rows, 0, R.id.tv_no));
		assertEquals("700.00", PayUser.text(rows, 0, R.id.tv_money));
		// getView builds the row for position 0, and its checkbox is ticked.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.check_select).performClick();

		// Saving asks for confirmation before anything is sent.
		screen.findViewById(R.id.tv_title_bar_save).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		String message = TestApp.text(confirm.getWindow().getDecorView(), R.id.tv_dialog_message);
		assertTrue(message, message.startsWith("选中的1笔运单将支付到以下银行卡："));
		// The message names the card number and the province and city of the card's branch.
		assertTrue(message, message.contains("卡号：" + PayUser.CARD + "\n开户地：广东省广州市"));
		confirm.findViewById(R.id.btn_dialog_right).performClick();
		TestApp.toast("修改成功！");
		// A successful change leads back to the bank form.
		TestApp.started(BankActivity.class);
		assertTrue(user.pay.abnormalOrders.contains(orders[0].id));
		// Only the chosen order leaves the abnormal list, and it is mapped to the bound card's
		// account.
		assertFalse(user.pay.abnormalOrders.contains(orders[1].id));
		assertEquals(user.pay.accounts.get(user.account.vhcId).id, (long) user.pay.orderAccounts.get(orders[1].id));
	}

	@Test
	public void nothingChosenIsRefusedAfterTheConfirm() {
		PayUser user = new PayUser();
		ServerState.Order[] orders = unusual(user);
		// The card is fetched from the server and saved locally so that BankOrderActivity can be
		// opened directly, without reach().
		BaseResponse card = new BaseResponse(TestApp.call("methodIdentifier", "vhcFnService.getAccountByVhc",
				"vhcId", user.account.vhcId + ""));
		MyBankManager.getInstance(getApplication()).saveMyBank(card.getObj(BankCardInfo.class));
		BankOrderActivity screen = Robolectric.buildActivity(BankOrderActivity.class).setup().get();
		TestApp.rows((ListView) screen.findViewById(R.id.lv_order), 2);
		screen.findViewById(R.id.tv_title_bar_save).performClick();
		// Confirming with nothing ticked is refused only after the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		assertEquals("您还没有选择", ShadowToast.getTextOfLatestToast());
		assertTrue(user.pay.abnormalOrders.contains(orders[0].id));
		// A refused confirm leaves both orders abnormal.
		assertTrue(user.pay.abnormalOrders.contains(orders[1].id));
	}
}
