/*
 * Exercises BankActivity, the bank card form, with helpers that BankOrderActivityTest and
 * ModPWDActivityTest also call. openNew reaches the form through BankListActivity and waits until
 * the bank name loads. type fills an EditText, chooseCity drives SearchPopView's popup, and
 * findBranches runs a branch search and waits for its list dialog. PayUser, created first in each
 * test, supplies the signed-in user, the card number and the server and pay state that the
 * assertions read.
 */
package cn.wl01.car.pay;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.LayoutButton;
import cn.wl01.car.common.widget.SearchPopView;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.Dict;
import cn.wl01.server.PayApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding a bank card: the form (bank, city through SearchPopView, branch search in
 * ListFreshMsgDialog, account), the SMS check, and the card listed afterwards; the form's own
 * checks and the branch search's paging.
 */
@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {

	/** BankActivity as the card list opens it for a vehicle without a card, once the card is read. */
	static BankActivity openNew() {
		TestApp.baseData();
		// BankListActivity is built only for the screen it starts; PayUser.next picks up the
		// started BankActivity.
		Robolectric.buildActivity(BankListActivity.class).setup();
		BankActivity bank = PayUser.next(BankActivity.class);
		final LayoutButton name = (LayoutButton) bank.findViewById(R.id.lbtn_bank_name);
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				// Polls until the bank name button shows a value, which the tests read right away.
				return name.getValue().length() > 0;
			}
		});
		return bank;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types into the city search and taps the first city found. */
	static void chooseCity(BankActivity bank, String key) {
		SearchPopView city = (SearchPopView) bank.findViewById(R.id.scpv_city);
		((EditText) city.getChildAt(0)).setText(key);
		// Typing the key opens the popup; the application's latest popup window is taken as the
		// city list.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView()).performItemClick(null, 0, 0);
	}

	/** Searches branches by key (the branch field) and waits for the dialog; its list. */
	static PullToRefreshListView findBranches(BankActivity bank, String key) {
		// The key may be empty; the second test uses an empty key to list every branch in the
		// city.
		type(bank, R.id.edt_blank_branch, key);
		bank.findViewById(R.id.btn_find_branch).performClick();
		final Dialog[] dialog = new Dialog[1];
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				// A dialog counts only when it is showing and holds the branch list, so other
				// dialogs are passed over.
				dialog[0] = ShadowDialog.getLatestDialog();
				return dialog[0] != null && dialog[0].isShowing()
						&& dialog[0].findViewById(R.id.lv_dialog_list) != null;
			}
		});
		return (PullToRefreshListView) dialog[0].findViewById(R.id.lv_dialog_list);
	}

	@Test
	public void bindsACardCheckedBySmsAndListsIt() {
		PayUser user = new PayUser();
		BankActivity bank = openNew();
		// The form opens with this bank already chosen.
		assertEquals("中国工商银行", ((LayoutButton) bank.findViewById(R.id.lbtn_bank_name)).getValue());
		type(bank, R.id.edt_blank_no, PayUser.CARD);
		type(bank, R.id.edt_blank_man, "李小明");
		chooseCity(bank, "广州");
		ListView branches = findBranches(bank, "天河").getRefreshableView();
		// Exactly one branch matches 天河 in 广州.
		TestApp.rows(branches, 1);
		branches.performItemClick(null, 0, 0);
		assertTrue(bank.findViewById(R.id.btn_next).isEnabled());
		bank.findViewById(R.id.btn_next).performClick();

		BankPhoneValActivity val = PayUser.next(BankPhoneValActivity.class);
		// The SMS screen sends a code on entry, and its success toast is expected first.
		TestApp.toast(val.getString(R.string.register_sms_sucess));
		type(val, R.id.txt_register_validate_smscode, user.state.lastSmsCode(user.mobile));
		val.findViewById(R.id.btn_register_next).performClick();
		PayUser.dialog("银行卡绑定成功");
		PayApi.Account card = user.pay.accounts.get(user.account.vhcId);
		assertEquals(PayUser.CARD, card.cardNo);
		// The stored branch name joins the bank, the city and the key: 中国工商银行 + 广州 + 天河支行.
		assertEquals("中国工商银行广州天河支行", card.branch.name);

		BankListActivity list = Robolectric.buildActivity(BankListActivity.class).setup().get();
		PayUser.waitText(list, R.id.tv_bank_address, "中国工商银行广州天河支行");
		assertEquals("中国工商银行", TestApp.text(list, R.id.tv_bank_name));
		// The holder's name is masked in the middle: 李小明 becomes 李*明.
		assertEquals("开户人：李*明", TestApp.text(list, R.id.tv_bank_man));
		// Only the last four digits of the card, 3445, are shown, after 15 asterisks.
		assertEquals("***************3445", TestApp.text(list, R.id.tv_bank_no));

		// a card kept without a branch: the branch picked for it can be sent
		card.branch = null;
		bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		// Waits until the form is filled with the kept card number.
		PayUser.waitText(bank, R.id.edt_blank_no, PayUser.CARD);
		branches = findBranches(bank, "天河").getRefreshableView();
		TestApp.rows(branches, 1);
		branches.performItemClick(null, 0, 0);
		assertTrue(bank.findViewById(R.id.btn_next).isEnabled());
	}

	@Test
	public void branchSearchPagesAndTheFormRefusesWhatIsMissing() {
		new PayUser();
		BankActivity bank = openNew();
		chooseCity(bank, "广州");
		type(bank, R.id.edt_blank_branch, "没有的支行");
		bank.findViewById(R.id.btn_find_branch).performClick();
		// An unknown branch gives this hint toast instead of a list dialog.
		TestApp.toast("输入的支行名是否正确,或支行名留空再查找");

		// all twelve branches of the bank in the city: ten, the next page, then a new search
		PullToRefreshListView list = findBranches(bank, "");
		ListView rows = list.getRefreshableView();
		// The first page holds ten of the twelve branches.
		TestApp.rows(rows, 10);
		// A pull with true loads the next page, which brings the count to twelve; the last row is
		// at index 11.
		TestApp.pull(list, true);
		TestApp.rows(rows, 12);
		assertEquals("中国工商银行广州体育中心支行", ((Dict) rows.getAdapter().getItem(11)).getName());
		// A pull with false searches again from the start, back to ten rows.
		TestApp.pull(list, false);
		TestApp.rows(rows, 10);
		// The dialog is dismissed so that the form's own buttons can be clicked.
		ShadowDialog.getLatestDialog().dismiss();

		// The button stays enabled with fields empty; the refusals come as toasts on click.
		assertTrue(bank.findViewById(R.id.btn_next).isEnabled());
		bank.findViewById(R.id.btn_next).performClick();
		assertEquals("银行账号不能为空", ShadowToast.getTextOfLatestToast());
		type(bank, R.id.edt_blank_no, PayUser.CARD);
		type(bank, R.id.edt_blank_man, "李小明");
		bank.findViewById(R.id.btn_next).performClick();
		// The account number is checked before the branch, so filling it moves the refusal on to
		// the branch.
		assertEquals("请选择支行", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the SMS screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
