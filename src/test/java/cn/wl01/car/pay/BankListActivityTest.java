/*
 * Binds the card through PayUser's server calls before the list is built. It then follows the list
 * into the password check and on into the edit form. Finally it reads the intent the form sends to
 * the SMS screen, to see what would be submitted.
 */
package cn.wl01.car.pay;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wl01.car.TestApp;
import cn.wl01.app.R;
import cn.wl01.car.entity.BankInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A bound card: listed, edited only after the login password is checked again (a wrong one shows
 * the server's answer), and the form keeps the saved branch when only the account type changes.
 */
@RunWith(RobolectricTestRunner.class)
public class BankListActivityTest {

	@Test
	public void boundCardIsEditedAfterThePasswordIsCheckedAgain() {
		PayUser user = new PayUser();
		TestApp.baseData();
		user.bindCard();
		BankListActivity list = Robolectric.buildActivity(BankListActivity.class).setup().get();
		PayUser.waitText(list, R.id.tv_bank_no, "***************3445");
		list.findViewById(R.id.rl_bank_msg).performClick();

		BankModLogin login = PayUser.next(BankModLogin.class);
		// 000000 is not the owner's PASSWORD, so the server refuses it and the check screen stays
		// open.
		BankActivityTest.type(login, R.id.pwedt_password, "000000");
		login.findViewById(R.id.btn_login).performClick();
		TestApp.toast(login.getString(R.string.password_error));
		BankActivityTest.type(login, R.id.pwedt_password, PayUser.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();

		BankActivity bank = PayUser.next(BankActivity.class);
		PayUser.waitText(bank, R.id.edt_blank_no, PayUser.CARD);
		// The check screen finishes once it has opened the form.
		assertTrue(login.isFinishing());
		assertEquals("中国工商银行广州天河支行", TestApp.text(bank, R.id.edt_blank_branch));
		// With nothing changed, the next button stays disabled; switching to the company account
		// type enables it.
		assertFalse(bank.findViewById(R.id.btn_next).isEnabled());
		bank.findViewById(R.id.btn_company).performClick();
		assertTrue(bank.findViewById(R.id.btn_next).isEnabled());
		bank.findViewById(R.id.btn_next).performClick();

		Intent val = TestApp.started(BankPhoneValActivity.class);
		BankInput input = (BankInput) val.getSerializableExtra("bankinput");
		// The company button changes the type from 10, the one bindCard submits, to 20, while the
		// branch id and city code stay the saved ones.
		assertEquals(20, input.getType());
		assertEquals(user.branch("中国工商银行广州天河支行"), input.getSubBankId());
		assertEquals("440100", input.getCity());
	}
}
