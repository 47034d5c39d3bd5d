/*
 * Robolectric test of the driver phone change. A code sent to the old phone must be confirmed
 * first, with a wrong code rejected. Only then does the new-phone field appear. A second code sent
 * to that new number completes the change, after which the success screen opens the driver detail
 * again with the same driver id.
 */
package cn.wl01.car.module.carordriver;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.entity.CarDriver;

import static org.junit.Assert.*;

/** 修改司机手机: the old phone's code, then the new phone's code; then the success screen. */
@RunWith(RobolectricTestRunner.class)
public class DriverMPhoneValActivityTest {

	static void submit(DriverMPhoneValActivity a, String code) {
		((EditText) a.findViewById(R.id.txt_register_validate_smscode)).setText(code);
		a.findViewById(R.id.btn_register_next).performClick();
	}

	@Test
	public void driverPhoneChanged() {
		Owner o = new Owner();
		String old = o.driver.mobile;
		// The last four digits of the user id are padded to four places, so userId 12345 gives
		// 13766502345.
		String phone = String.format("1376650%04d", o.account.userId % 10000);
		Intent open = DriverCarCardTabActivityTest.open(o);
		DriverMPhoneValActivity a = Robolectric.buildActivity(DriverMPhoneValActivity.class, open).setup().get();
		assertEquals(old, ((TextView) a.findViewById(R.id.txt_validate_phone)).getText().toString());
		final EditText newPhone = (EditText) a.findViewById(R.id.cedt_validate_phone);
		assertEquals(View.GONE, newPhone.getVisibility());
		a.findViewById(R.id.btn_get_smscode).performClick();
		TestApp.toast("验证码已发送，请注意查收");
		String code = o.state.lastSmsCode(old);
		// A wrong code that always differs from the real one: 222222 if the real code is 111111,
		// otherwise 111111.
		submit(a, code.equals("111111") ? "222222" : "111111");
		TestApp.toast("验证码错误");
		submit(a, code);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return newPhone.getVisibility() == View.VISIBLE;
			}
		});
		newPhone.setText(phone);
		// Clears toasts so the next check finds the toast from this second send, not the earlier
		// one with the same text.
		ShadowToast.reset();
		a.findViewById(R.id.btn_get_smscode).performClick();
		TestApp.toast("验证码已发送，请注意查收");
		submit(a, o.state.lastSmsCode(phone));
		Intent done = TestApp.started(DriverMPhoneSuceedActivity.class);
		assertEquals(phone, o.driver.mobile);
		assertEquals(phone, ((CarDriver) done.getSerializableExtra("driverobject")).getMobile());

		DriverMPhoneSuceedActivity s = Robolectric.buildActivity(DriverMPhoneSuceedActivity.class, done).setup().get();
		s.findViewById(R.id.btn_finish).performClick();
		Intent card = TestApp.started(DriverCarCardTabActivity.class);
		// The driver id is passed back as a decimal string.
		assertEquals(o.driver.driverId + "", card.getStringExtra("driverId"));
	}
}
