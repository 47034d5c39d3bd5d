/*
 * Walks registration one screen at a time under Robolectric. Each screen is built from the intent
 * the previous one started (TestApp.next()), filled through its views, and moved on with its
 * button. The account, vehicle, uploaded files and local sign-in that result are then read from
 * the test server's state and the app's stores. The other tests each check one screen: the vehicle
 * form's values saved when it is left and restored on reopening, a phone already on an account, a
 * wrong SMS code, a weak password and a car number already registered.
 */
package cn.wl01.car.module.person;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.common.widget.LayoutButton;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.module.setting.AgreementActivity;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration: RegPhoneValActivity (phone and SMS code), RegisterActivity (car number,
 * password, agreement), RegistCarMsgActivity (vehicle facts), RegistCarCardActivity (photos),
 * RegistSubmitActivity; the form values handed on through SavaFillMsgDao.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	/**
	 * The application context used to open the local stores (MyUserManager, KVUsers,
	 * SavaFillMsgDao).
	 */
	private Application app;

	@Before
	public void setUp() {
		// The server is fetched before any screen is built; tests that need its state fetch it
		// again.
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
	}

	private static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Picks the item of a LayoutButton's list. */
	private static void pick(Activity a, int id, int item) {
		// The click opens the button's list dialog; the item is a zero-based position in the
		// latest AlertDialog.
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private RegPhoneValActivity phoneWithCode(String phone) {
		RegPhoneValActivity p = Robolectric.buildActivity(RegPhoneValActivity.class).setup().get();
		text(p, R.id.txt_validate_phone, phone);
		// Asks for the SMS code for the typed phone.
		p.findViewById(R.id.btn_get_smscode).performClick();
		// Waits for any toast, success or refusal; callers check which one came.
		TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
		return p;
	}

	@Test
	public void registersFromPhoneToHome() throws IOException {
		ServerState state = TestApp.server().getState();
		// Set up before the vehicle form, whose list picks are checked against server ids below.
		TestApp.baseData();

		RegPhoneValActivity p = phoneWithCode("13900020001");
		assertEquals(p.getString(R.string.register_sms_sucess), ShadowToast.getTextOfLatestToast());
		text(p, R.id.txt_register_validate_smscode, state.lastSmsCode("13900020001"));
		p.findViewById(R.id.btn_register_next).performClick();

		// TestApp.next() supplies the intent the phone screen started once the code was accepted.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, TestApp.next()).setup().get();
		r.findViewById(R.id.tv_register_agreement_link).performClick();
		// The agreement intent is consumed here so that the next TestApp.next() returns the screen
		// register starts.
		assertEquals(AgreementActivity.class.getName(), TestApp.next().getComponent().getClassName());
		((ClearEditText2) r.findViewById(R.id.carno)).setText("粤L20001");
		text(r, R.id.pwedt_password, "135790");
		r.findViewById(R.id.register).performClick();

		Activity m = Robolectric.buildActivity(RegistCarMsgActivity.class, TestApp.next()).setup().get();
		// Worked picks, checked below: car type item 1 is stored as 102, board type item 0 as 201,
		// and box height item 3 as 504.
		pick(m, R.id.lbtn_car_type, 1);
		pick(m, R.id.lbtn_car_board_type, 0); // 厢车: the box height is asked
		pick(m, R.id.lbtn_car_board_length, 2);
		pick(m, R.id.lbtn_car_board_width, 0);
		pick(m, R.id.lbtn_car_board_height, 3);
		text(m, R.id.edt_carmsg_weight, "10");
		text(m, R.id.edt_carmsg_volume, "32.5");
		m.findViewById(R.id.btn_next).performClick();

		Activity c = Robolectric.buildActivity(RegistCarCardActivity.class, TestApp.next()).setup().get();
		// Only three photo slots are filled; the insurance picture stays empty and is asserted
		// null below.
		for (int id : new int[] { R.id.iv_card1, R.id.iv_card2, R.id.iv_card5 }) {
			((PictureButton) c.findViewById(id)).setPicture(TestApp.photo("card" + id + ".png"));
		}
		c.findViewById(R.id.btn_next).performClick();

		Activity s = Robolectric.buildActivity(RegistSubmitActivity.class, TestApp.next()).setup().get();
		// The account is looked up right after the submit screen is built, by its car number.
		ServerState.Account a = state.accountByCarNo("粤L20001");
		assertEquals("13900020001", a.mobile);
		// A new registration is stored with status 0.
		assertEquals(0, a.status);
		ServerState.Vehicle v = state.vehicles.get(a.vhcId);
		assertEquals(102, v.carTypeId);
		assertEquals(201, v.boardTypeId);
		assertEquals(504, v.carBoxHeightId);
		// A double is compared with a tolerance; 32.5 is what was typed into the volume field.
		assertEquals(32.5, v.maxVolume, 0.001);
		assertNotNull(state.files.get(v.drivingLicenseImg));
		// A picture is also stored as the head image of the vehicle's default driver.
		assertNotNull(state.files.get(state.drivers.get(v.defaultDriverId).headImg));
		assertNull(v.insuranceImg);
		// signed in as the new account, the kept form values dropped
		assertEquals(a.userId, MyUserManager.getInstance(app).getUser().getUserInfo().getUserId());
		assertEquals("粤L20001", new KVUsers(app).getCarNo());
		assertTrue(new SavaFillMsgDao(app).getWidgetValue("regist_submit").isEmpty());

		s.findViewById(R.id.btn_finish).performClick();
		assertEquals(HomeActivity.class.getName(), TestApp.next().getComponent().getClassName());
	}

	@Test
	public void vehicleFactsLeftUnfinishedAreRefilled() {
		TestApp.baseData();
		// Built without an intent, as a screen opened on its own.
		Activity m = Robolectric.buildActivity(RegistCarMsgActivity.class).setup().get();
		pick(m, R.id.lbtn_car_type, 2);
		pick(m, R.id.lbtn_car_board_type, 3); // 平板: no box height
		text(m, R.id.edt_carmsg_weight, "8");
		// No length was picked, so the length message is the refusal shown.
		m.findViewById(R.id.btn_next).performClick();
		assertEquals(m.getString(R.string.register_carmsg_empty_carlength), ShadowToast.getTextOfLatestToast());
		// Leaving through the title bar's cancel saves the form under regist_submit; the wait
		// below watches for it.
		m.findViewById(R.id.tv_title_bar_cancel).performClick();
		final SavaFillMsgDao dao = new SavaFillMsgDao(app);
		// The weight typed as 8 is kept as 8.00, with two decimals.
		TestApp.idleUntil(() -> "8.00".equals(dao.getWidgetValue("regist_submit").get("maxLoadWeight")));

		Activity again = Robolectric.buildActivity(RegistCarMsgActivity.class).setup().get();
		LayoutButton type = (LayoutButton) again.findViewById(R.id.lbtn_car_type);
		// Car type item 2 comes back as 冷藏车 with id 103.
		assertEquals("冷藏车", type.getValue());
		assertEquals("103", type.getValueId());
		// A flatbed has no box height, so its id is restored as 0.
		assertEquals("0", ((LayoutButton) again.findViewById(R.id.lbtn_car_board_height)).getValueId());
		assertEquals("8.00", ((TextView) again.findViewById(R.id.edt_carmsg_weight)).getText().toString());
	}

	@Test
	public void phoneOfAnAccountIsRefused() {
		// The phone is already on an account before any code is asked for.
		TestApp.register("粤L20002", "135790", "13900020002");
		RegPhoneValActivity p = phoneWithCode("13900020002");
		assertEquals(p.getString(R.string.register_dlg_tishi_msg_isused), ShadowToast.getTextOfLatestToast());
		// A refused phone gets no code from the server.
		assertNull(TestApp.server().getState().lastSmsCode("13900020002"));
	}

	@Test
	public void onlyTheIssuedCodePasses() {
		RegPhoneValActivity p = phoneWithCode("13900020003");
		String code = TestApp.server().getState().lastSmsCode("13900020003");
		text(p, R.id.txt_register_validate_smscode, code.equals("111111") ? "222222" : "111111");
		// Reset after phoneWithCode's success toast, so the wait sees only the verdict on the
		// code.
		ShadowToast.reset();
		p.findViewById(R.id.btn_register_next).performClick();
		TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(p.getString(R.string.register_valphone_smscode_error), ShadowToast.getTextOfLatestToast());
		// A wrong code starts no next screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registeredCarAndWeakPasswordAreRefused() {
		// Registered with a null phone; only the car number matters here.
		TestApp.register("粤L20004", "135790", null);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((ClearEditText2) r.findViewById(R.id.carno)).setText("粤L20005");
		text(r, R.id.pwedt_password, "123456");
		r.findViewById(R.id.register).performClick();
		// 123456 is refused by the password rule on the spot, with no wait, for a car that is not
		// yet registered.
		assertEquals(r.getString(R.string.register_dlg_tishi_msg_psw_required), LoginActivityTest.dialogMessage());

		((ClearEditText2) r.findViewById(R.id.carno)).setText("粤L20004");
		text(r, R.id.pwedt_password, "135790");
		r.findViewById(R.id.register).performClick();
		// A valid password on a taken car is refused only after the server answers.
		TestApp.idleUntil(() -> r.getString(R.string.register_dlg_tishi_msg_car_isused).equals(LoginActivityTest.dialogMessage()));
		assertNull(shadowOf(app).getNextStartedActivity());

		// leaving keeps the form, the password only as its MD5
		r.findViewById(R.id.tv_title_bar_cancel).performClick();
		final SavaFillMsgDao dao = new SavaFillMsgDao(app);
		// The password is stored under regist_submit as MD5Util's hash of 135790, never as typed.
		TestApp.idleUntil(() -> MD5Util.getMD5Str("135790").equals(dao.getWidgetValue("regist_submit").get("password")));
		// The CARNOREGIST entry must not hold the plain password either.
		assertFalse(dao.getWidgetValue(RegisterActivity.CARNOREGIST).containsValue("135790"));
	}
}
