/*
 * Opens the driver card screen with the extras that open builds from the server's driver list for
 * the owner's vehicle. The test then replaces the licence picture that carries a review entry,
 * through the camera intent and its result. A first save is dropped by the network after the
 * upload, and the button is left enabled for another try. A second save stores a new file path. A
 * tap on the phone row then starts DriverMPhoneValActivity with the same driver.
 */
package cn.wl01.car.module.carordriver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarDriver;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 司机信息: a driver's name, phone and licence pictures; a rejected one replaced by a new shot. */
@RunWith(RobolectricTestRunner.class)
public class DriverCarCardTabActivityTest {

	/** The driver as the vehicle's driver list gives it, in the extras DriverReseachActivity passes. */
	static Intent open(Owner o) {
		// Asks the test server for the vehicle's drivers and takes the first; get(0) throws if the
		// list is empty.
		String drivers = TestApp.call("methodIdentifier", "userService.getVhcDrivers", "vhcId", o.vehicle.vhcId + "");
		CarDriver d = new BaseResponse(drivers).getObjList(CarDriver.class).get(0);
		return new Intent().putExtra("driverobject", d).putExtra("driverId", d.getDriverId());
	}

	@Test
	public void rejectedLicenceRetaken() {
		Owner o = new Owner();
		String old = o.stored("jiashi.jpg");
		o.driver.licenceImg = old;
		o.driver.idCardImg = o.stored("shenfen.jpg");
		// The review entry on the old licence path is what makes the button below show the (不合格)
		// suffix.
		o.vhc.reviews.put(old, -1);
		DriverCarCardTabActivity a = Robolectric.buildActivity(DriverCarCardTabActivity.class, open(o)).setup().get();
		assertEquals(o.driver.name + "\t(认证成功)", ((TextView) a.findViewById(R.id.tv_drivername)).getText().toString());
		assertEquals(o.driver.mobile, ((TextView) a.findViewById(R.id.tv_mod_moblie)).getText().toString());
		final PictureButton licence = (PictureButton) a.findViewById(R.id.iv_card1);
		// The pictures and their review state arrive asynchronously, so the looper runs until the
		// suffix appears.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return licence.getText().endsWith("(不合格)");
			}
		});
		licence.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gdlg_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT carries the file Uri that the screen chose for the shot; after the result,
		// the button must hold that path.
		String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		TestApp.photo(new File(shot).getName()); // the camera writes the shot there
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, licence.getValue());
		final View mod = Owner.near(licence, R.id.btn_mod);
		// The file count from before the save lets the next step tell when the upload has landed.
		final int files = o.state.files.size();
		mod.performClick();
		// the network drops the change once the shot is up: the button is left for another try
		o.unanswered(() -> o.state.files.size() > files, () -> "网络连接超时，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// With the change lost, the button is enabled again, so the next tap resends it.
		assertTrue(mod.isEnabled());
		mod.performClick();
		TestApp.toast("修改成功");
		// The saved licence is now a new path, and the server holds a file under it.
		assertNotEquals(old, o.driver.licenceImg);
		assertTrue(o.state.files.containsKey(o.driver.licenceImg));

		a.findViewById(R.id.layout_drive_moblie).performClick();
		Intent phone = TestApp.started(DriverMPhoneValActivity.class);
		assertEquals(o.driver.mobile, ((CarDriver) phone.getSerializableExtra("driverobject")).getMobile());
	}
}
