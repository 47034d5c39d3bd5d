/*
 * Builds the SMS screen directly with a BankInput extra under the key bankinput and lets it send
 * its code. It then types a code other than the one the server recorded. Last, it asks the server
 * whether the vehicle's account holds the card.
 */
package cn.wl01.car.pay;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wl01.car.TestApp;
import cn.wl01.app.R;
import cn.wl01.car.entity.BankInput;

import static org.junit.Assert.assertFalse;

/**
 * The SMS check before a card is bound: a code that the server did not issue is refused and the
 * card stays unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class BankPhoneValActivityTest {

	@Test
	public void wrongCodeIsRefusedAndTheCardStaysUnbound() {
		PayUser user = new PayUser();
		// Type 10 with province 440000 and city 440100, the same values bindCard submits.
		BankInput input = new BankInput(10, "中国工商银行", PayUser.CARD, "李小明", "440000", "440100",
				"中国工商银行广州天河支行", user.branch("中国工商银行广州天河支行"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankPhoneValActivity.class);
		intent.putExtra("bankinput", input);
		BankPhoneValActivity val = Robolectric.buildActivity(BankPhoneValActivity.class, intent).setup().get();
		TestApp.toast(val.getString(R.string.register_sms_sucess));

		String code = user.state.lastSmsCode(user.mobile);
		((EditText) val.findViewById(R.id.txt_register_validate_smscode))
				.setText(code.equals("135790") ? "135791" : "135790");
		val.findViewById(R.id.btn_register_next).performClick();
		TestApp.toast(val.getString(R.string.register_valphone_smscode_error));
		// The account lookup's raw answer must not contain the card number.
		assertFalse(TestApp.call("methodIdentifier", "vhcFnService.getAccountByVhc",
				"vhcId", user.account.vhcId + "").contains(PayUser.CARD));
	}
}
