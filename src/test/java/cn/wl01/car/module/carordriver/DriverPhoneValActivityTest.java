/*
 * Tests adding a driver by phone. verified types a phone, asks for an SMS code, submits a wrong
 * code and then the real one read back from the test server. A number not yet registered then goes
 * on to DriverCarCardActivity, where three pictures are picked through the album and the driver is
 * added for review. A number that is already registered is instead offered for choosing on the
 * search screen. The last case covers the form's own checks, a phone already in use, a code never
 * sent and an add request the network drops.
 */
package cn.wl01.car.module.carordriver;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 验证手机 (adding a driver): the SMS code, then a new driver's pictures, or a registered driver. */
@RunWith(RobolectricTestRunner.class)
public class DriverPhoneValActivityTest {

	/**
	 * Sets both fields without tapping anything; callers tap the button under test.
	 */
	static void enter(DriverPhoneValActivity a, String phone, String code) {
		((EditText) a.findViewById(R.id.txt_validate_phone)).setText(phone);
		((EditText) a.findViewById(R.id.txt_register_validate_smscode)).setText(code);
	}

	/** Sends the code to the phone and enters it (a wrong one first). */
	static DriverPhoneValActivity verified(Owner o, String phone) {
		DriverPhoneValActivity a = Robolectric.buildActivity(DriverPhoneValActivity.class).setup().get();
		enter(a, phone, "");
		// The phone field spaces the 11 digits as 3, 4 and 4, e.g. 13766301234 shows as 137 6630
		// 1234.
		assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
				((EditText) a.findViewById(R.id.txt_validate_phone)).getText().toString());
		a.findViewById(R.id.btn_get_smscode).performClick();
		TestApp.toast("验证码已发送，请注意查收");
		// The test server records every code it sends, so the real code is read from it.
		String code = o.state.lastSmsCode(phone);
		// The wrong code can never equal the real one: 222222 when the real one is 111111,
		// otherwise 111111.
		enter(a, phone, code.equals("111111") ? "222222" : "111111");
		a.findViewById(R.id.btn_register_next).performClick();
		TestApp.toast("验证码错误");
		enter(a, phone, code);
		// The answer to this last tap is left to the caller, which waits for the next screen or
		// dialog.
		a.findViewById(R.id.btn_register_next).performClick();
		return a;
	}

	static void pick(DriverCarCardActivity d, int card, String photo) {
		// The card button opens a chooser dialog, and its album entry starts an activity for
		// result; the result is fed back with request code 2021 and the photo's path under
		// pickphoto_local_tag.
		d.findViewById(card).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gdlg_album).performClick();
		Intent album = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(album, 2021, new Intent().putExtra("pickphoto_local_tag", TestApp.photo(photo)));
	}

	/** A new phone: the driver's licence, ID card and head photos are uploaded, the driver added. */
	@Test
	public void newDriverAdded() {
		Owner o = new Owner();
		// The last four digits are the account id modulo 10000, e.g. userId 123456 gives
		// 13766303456.
		String phone = String.format("1376630%04d", o.account.userId % 10000);
		DriverPhoneValActivity a = verified(o, phone);
		// another number and code sent before the check answers: the checked number goes on
		enter(a, String.format("1376631%04d", o.account.userId % 10000), "123456");
		a.findViewById(R.id.btn_register_next).performClick();
		Intent next = TestApp.started(DriverCarCardActivity.class);
		// The next screen gets the verified number, not the one typed after it.
		assertEquals(phone, next.getStringExtra("mobile"));
		final DriverCarCardActivity d = Robolectric.buildActivity(DriverCarCardActivity.class, next).setup().get();
		pick(d, R.id.iv_card1, "jiashi.jpg");
		pick(d, R.id.iv_card3, "shenfen.jpg");
		pick(d, R.id.iv_card4, "geren.jpg");
		d.findViewById(R.id.btn_mod).performClick();
		// The add request runs after the uploads, so the looper runs until the success dialog's
		// message appears.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return "司机添加成功，资料审核通过后即可使用".equals(Owner.dialogMessage());
			}
		});
		ServerState.Driver added = o.state.driverByMobile(phone);
		assertTrue(o.vehicle.driverIds.contains(added.driverId));
		assertEquals(1, added.status);
		assertNotNull(added.licenceImg);
		assertNotNull(added.idCardImg);
		assertNotNull(added.headImg);
		// Confirming the dialog starts DriverReseachActivity with status 1.
		Owner.confirm();
		assertEquals(1, TestApp.started(DriverReseachActivity.class).getIntExtra("status", 0));
	}

	/** A registered driver's phone: offered for choosing on the search screen. */
	@Test
	public void registeredDriverOffered() {
		// A first Owner creates a driver whose phone the second owner then verifies.
		ServerState.Driver other = new Owner().driver;
		Owner o = new Owner();
		DriverPhoneValActivity a = verified(o, other.mobile);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return "该司机已注册,是否返回直接选择".equals(Owner.dialogMessage());
			}
		});
		Owner.confirm();
		// Confirming closes the phone screen; a new search screen then lists that driver in row 0.
		assertTrue(a.isFinishing());
		DriverReseachActivity search = Robolectric.buildActivity(DriverReseachActivity.class).setup().get();
		assertEquals(other.mobile, ((TextView) DriverReseachActivityTest.row(search, 0).findViewById(R.id.tv_phone)).getText().toString());
	}

	/** The form's own checks, a phone already on the vehicle, and a code never sent. */
	@Test
	public void phoneAndCodeRules() {
		Owner o = new Owner();
		DriverPhoneValActivity a = Robolectric.buildActivity(DriverPhoneValActivity.class).setup().get();
		a.findViewById(R.id.btn_get_smscode).performClick();
		// Empty and malformed phones are refused by the form itself, so their toasts can be read
		// at once; the phone already in use needs the server, so TestApp.toast waits for it.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		enter(a, "12345", "");
		a.findViewById(R.id.btn_get_smscode).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		enter(a, o.driver.mobile, "");
		a.findViewById(R.id.btn_get_smscode).performClick();
		TestApp.toast("该手机号码已被使用");
		String phone = String.format("1376640%04d", o.account.userId % 10000);
		enter(a, phone, "12ab");
		a.findViewById(R.id.btn_register_next).performClick();
		// A malformed code such as 12ab is refused by the form; a well-formed code that was never
		// sent is refused by the server and leaves the phone unverified.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		enter(a, phone, "123456");
		a.findViewById(R.id.btn_register_next).performClick();
		TestApp.toast("验证码不存在，请重新获取");
		assertFalse(o.state.isVerified("driverRegister", phone));

		// the network drops the adding of the driver: the button is left for another try
		DriverCarCardActivity d = Robolectric.buildActivity(DriverCarCardActivity.class, new Intent().putExtra("mobile", phone)).setup().get();
		// Waits until the latest dialog has closed before tapping save.
		TestApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		d.findViewById(R.id.btn_mod).performClick();
		o.unanswered(() -> true, () -> "网络连接超时，请稍后重试".equals(Owner.dialogMessage()));
		assertTrue(d.findViewById(R.id.btn_mod).isEnabled());
	}
}
