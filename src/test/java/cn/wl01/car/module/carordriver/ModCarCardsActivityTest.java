/*
 * Runs the vehicle information screen under Robolectric for the owner from Owner, with the test
 * server behind it. One test edits the maximum load and checks the saved value and the account's
 * review status. Another marks the vehicle licence picture as rejected, replaces it from the album
 * and checks that a new file is stored. A third signs in through the login screen and follows Home
 * through each step still missing (vehicle cards, driver cards, city setting), then signs in again
 * once all are filled and expects no step.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.common.widget.LayoutButton;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.engine.VhcStatusManager;
import cn.wl01.car.module.person.LoginNoAccountActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 车辆信息: the vehicle's facts and licence pictures, changed through the server. */
@RunWith(RobolectricTestRunner.class)
public class ModCarCardsActivityTest {

	/** The form refuses an empty weight; a new weight is saved and the account goes back to review. */
	@Test
	public void factsChanged() {
		Owner o = new Owner();
		// Base data is loaded so that the car type code registered by Owner is shown by its name.
		TestApp.baseData();
		ModCarCardsActivity a = Robolectric.buildActivity(ModCarCardsActivity.class).setup().get();
		EditText weight = (EditText) a.findViewById(R.id.edt_carmsg_weight);
		assertEquals("普通货车", ((LayoutButton) a.findViewById(R.id.lbtn_car_type)).getValue());
		// Owner registered a maximum load of "10", shown with two decimals.
		assertEquals("10.00", weight.getText().toString());
		// The save button is found from the weight field's own page of the screen.
		View mod = Owner.near(weight, R.id.btn_mod);
		weight.setText("");
		mod.performClick();
		// Saving first asks for confirmation; the weight is checked only after the dialog is
		// confirmed.
		Owner.confirm();
		assertEquals("请输入正确的最大载重", ShadowToast.getTextOfLatestToast());
		weight.setText("20");
		// A refused save leaves the button enabled for the next try.
		assertTrue(mod.isEnabled());
		mod.performClick();
		Owner.confirm();
		TestApp.toast("修改成功");
		assertEquals(20.0, o.vehicle.maxWeight, 0);
		// Owner set the account status to 2; saving the facts puts it back to 0.
		assertEquals(0, o.account.status);
	}

	/** A rejected vehicle licence is replaced with a photo from the album; the next read has it. */
	@Test
	public void rejectedCardReplaced() {
		Owner o = new Owner();
		String old = o.stored("xingshi.jpg");
		o.vehicle.drivingLicenseImg = old;
		// A review value of -1 is what makes this stored picture show as rejected.
		o.vhc.reviews.put(old, -1);
		Intent open = new Intent().putExtra("status", 1);
		ModCarCardsActivity a = Robolectric.buildActivity(ModCarCardsActivity.class, open).setup().get();
		final PictureButton card = (PictureButton) a.findViewById(R.id.iv_card1);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return card.getText().equals("行驶证(不合格)");
			}
		});
		card.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gdlg_album).performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent picked = new Intent().putExtra("pickphoto_local_tag", TestApp.photo("xingshi.jpg"));
		// The album result comes back with the same request code 2021 the driver picture screen
		// uses.
		shadowOf(a).receiveResult(album, 2021, picked);
		Owner.near(card, R.id.btn_mod).performClick();
		TestApp.toast("修改成功");
		// The upload gives the vehicle a new guid, and the server keeps a file under it.
		assertNotEquals(old, o.vehicle.drivingLicenseImg);
		assertTrue(o.state.files.containsKey(o.vehicle.drivingLicenseImg));
		assertEquals("行驶证", card.getText());
		// an empty card shows the name that its layout gives it
		assertEquals("保险单", ((PictureButton) a.findViewById(R.id.iv_card6)).getText());
	}

	/** Signed in on the login screen, Home leads through vehicle cards, driver cards, cities; once complete, nothing. */
	@Test
	public void loginLeadsThroughUnfinishedSteps() {
		Owner o = new Owner();
		// The vehicle and driver pictures and the cities are still empty here, so Home has steps
		// to lead through.
		login(o);
		Intent cards = TestApp.started(ModCarCardsActivity.class);
		assertEquals(1, cards.getIntExtra("status", 0));
		ModCarCardsActivity a = Robolectric.buildActivity(ModCarCardsActivity.class, cards).setup().get();
		a.findViewById(R.id.tv_title_bar_cancel).performClick();
		// Cancelling the vehicle cards asks for confirmation before moving on.
		assertEquals("证照认证不完整会影响使用，确认取消吗", Owner.dialogMessage());
		Owner.confirm();
		Intent driver = TestApp.started(DriverCarCardActivity.class);
		assertEquals(o.driver.driverId + "", driver.getStringExtra("driverId"));
		DriverCarCardActivity d = Robolectric.buildActivity(DriverCarCardActivity.class, driver).setup().get();
		d.findViewById(R.id.tv_title_bar_cancel).performClick();
		// Cancelling the driver cards goes straight to city setting with no dialog.
		TestApp.started(DriverCitySettingActivity.class);
		// Fills every picture and a city so that nothing remains for Home to lead to.
		o.vehicle.drivingLicenseImg = o.vehicle.roadTransportImg = o.vehicle.insuranceImg = o.stored("v.jpg");
		o.driver.licenceImg = o.driver.idCardImg = o.driver.headImg = o.stored("d.jpg");
		o.vhc.cities.put(o.vehicle.vhcId, Arrays.asList("440100"));
		login(o);
		// After Home nothing more is started, and the status held by VhcStatusManager is cleared.
		assertNull(Owner.next());
		assertNull(VhcStatusManager.getVs());
	}

	/** Signs in on the login screen and opens Home as the login does. */
	private static void login(Owner o) {
		LoginNoAccountActivity l = Robolectric.buildActivity(LoginNoAccountActivity.class).setup().get();
		((ClearEditText2) l.findViewById(R.id.carno)).setText(o.account.carNo);
		((TextView) l.findViewById(R.id.pwedt_password)).setText("123456");
		// Clearing the status first means the wait below ends only on the status this login
		// fetches.
		VhcStatusManager.setVs(null);
		l.findViewById(R.id.fbtn_login).performClick();
		TestApp.idleUntil(() -> VhcStatusManager.getVs() != null);
		// Another second of main-looper time lets delayed posts from the login run before Home is
		// built.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Home is built from the intent the login started, as the app would open it.
		Robolectric.buildActivity(HomeActivity.class, TestApp.started(HomeActivity.class)).setup();
	}
}
