package cn.wl01.car.module.carordriver;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.LayoutButton;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.engine.VhcStatusManager;
import cn.wl01.car.entity.VhcStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 车辆信息: the vehicle's facts and licence pictures, changed through the server. */
@RunWith(RobolectricTestRunner.class)
public class ModCarCardsActivityTest {

	/** The form refuses an empty weight; a new weight is saved and the account goes back to review. */
	@Test
	public void factsChanged() {
		Owner o = new Owner();
		TestApp.baseData();
		ModCarCardsActivity a = Robolectric.buildActivity(ModCarCardsActivity.class).setup().get();
		EditText weight = (EditText) a.findViewById(R.id.edt_carmsg_weight);
		assertEquals("普通货车", ((LayoutButton) a.findViewById(R.id.lbtn_car_type)).getValue());
		assertEquals("10.00", weight.getText().toString());
		View mod = Owner.near(weight, R.id.btn_mod);
		weight.setText("");
		mod.performClick();
		Owner.confirm();
		assertEquals("请输入正确的最大载重", ShadowToast.getTextOfLatestToast());
		weight.setText("20");
		assertTrue(mod.isEnabled());
		mod.performClick();
		Owner.confirm();
		TestApp.toast("修改成功");
		assertEquals(20.0, o.vehicle.maxWeight, 0);
		assertEquals(0, o.account.status);
	}

	/** A rejected vehicle licence is replaced with a photo from the album; the next read has it. */
	@Test
	public void rejectedCardReplaced() {
		Owner o = new Owner();
		String old = o.stored("xingshi.jpg");
		o.vehicle.drivingLicenseImg = old;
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
		shadowOf(a).receiveResult(album, 2021, picked);
		Owner.near(card, R.id.btn_mod).performClick();
		TestApp.toast("修改成功");
		assertNotEquals(old, o.vehicle.drivingLicenseImg);
		assertTrue(o.state.files.containsKey(o.vehicle.drivingLicenseImg));
		assertEquals("行驶证", card.getText());
		// an empty card shows the name that its layout gives it
		assertEquals("保险单", ((PictureButton) a.findViewById(R.id.iv_card6)).getText());
	}

	/** VhcStatusManager leads through what is unfinished: vehicle cards, driver cards, cities. */
	@Test
	public void unfinishedStepsInTurn() {
		Owner o = new Owner();
		VhcStatusManager.setVs(new VhcStatus());
		VhcStatusManager.openActivity(Robolectric.buildActivity(ModCarCardsActivity.class).setup().get());
		Intent cards = Owner.next();
		assertEquals(1, cards.getIntExtra("status", 0));
		ModCarCardsActivity a = Robolectric.buildActivity(ModCarCardsActivity.class, cards).setup().get();
		a.findViewById(R.id.tv_title_bar_cancel).performClick();
		Owner.confirm();
		Intent driver = Owner.next();
		assertEquals(DriverCarCardActivity.class.getName(), driver.getComponent().getClassName());
		assertEquals(o.driver.driverId + "", driver.getStringExtra("driverId"));
		DriverCarCardActivity d = Robolectric.buildActivity(DriverCarCardActivity.class, driver).setup().get();
		d.findViewById(R.id.tv_title_bar_cancel).performClick();
		Intent city = Owner.next();
		assertEquals(DriverCitySettingActivity.class.getName(), city.getComponent().getClassName());
		DriverCitySettingActivity s = Robolectric.buildActivity(DriverCitySettingActivity.class, city).setup().get();
		s.findViewById(R.id.btn_setting).performClick();
		assertEquals(DriverCitySelectActivity.class.getName(), Owner.next().getComponent().getClassName());
		VhcStatusManager.openActivity(s);
		assertNull(VhcStatusManager.getVs());
	}
}
