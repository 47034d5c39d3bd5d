package cn.wl01.car.module.carordriver;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.db.service.BaseDataInfoService;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.car.services.BaseDataService;
import cn.wl01.server.LogisticsServer;
import cn.wl01.server.ServerState;
import cn.wl01.server.VehicleApi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the vehicle and driver tests share: a fresh owner (own car number and phone) registered
 * with the car's facts, approved, the owner as the car's approved driver, and signed in the way
 * the login screens keep a user (MyUserManager); photos on the device; the screen started next.
 */
final class Owner {
	final LogisticsServer server = TestApp.server();
	final ServerState state = server.getState();
	final VehicleApi vhc = server.getArea(VehicleApi.class);
	final ServerState.Account account;
	final ServerState.Vehicle vehicle;
	final ServerState.Driver driver;

	Owner() {
		long n;
		synchronized (state) {
			n = state.nextId(); // unique in this server
		}
		String mobile = String.format("13766%06d", n % 1000000);
		call("methodIdentifier", "userService.sendRegisterCode", "mobile", mobile);
		call("methodIdentifier", "userService.carRegister", "carNo", String.format("湘V%05d", n % 100000),
				"password", MD5Util.getMD5Str("123456"), "mobile", mobile,
				"smsCode", state.lastSmsCode(mobile), "carType", "101", "carBoardType", "201",
				"carBoardLenth", "303", "carBoardWidth", "402", "carBoxHeight", "503",
				"maxLoadWeight", "10", "maxLoadVolume", "30");
		synchronized (state) {
			account = state.accountByMobile(mobile);
			account.status = 2;
			vehicle = state.vehicles.get(account.vhcId);
			driver = state.drivers.get(vehicle.defaultDriverId);
			driver.name = "车主" + n;
			driver.status = 3;
		}
		BaseResponse login = new BaseResponse(call("methodIdentifier", "userService.login",
				"carNo", account.carNo, "password", MD5Util.getMD5Str("123456")));
		MyUserManager.getInstance(RuntimeEnvironment.getApplication())
				.setLoginUserInfo(GsonUtils.fromJson(login.getData(), UserInfo.class));
	}

	String call(String... fields) {
		Map<String, String> f = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			f.put(fields[i], fields[i + 1]);
		}
		return server.call(f);
	}

	/** A new driver in the server (another owner's, say), status 3 when approved. */
	ServerState.Driver newDriver(String name, String mobile, boolean approved) {
		synchronized (state) {
			ServerState.Driver d = new ServerState.Driver();
			d.driverId = state.nextId();
			d.name = name;
			d.mobile = mobile;
			d.status = approved ? 3 : 1;
			state.drivers.put(d.driverId, d);
			return d;
		}
	}

	/** A picture stored in the server as if uploaded; its guid. */
	String stored(String name) {
		synchronized (state) {
			ServerState.StoredFile f = new ServerState.StoredFile();
			f.name = name;
			f.contentType = "image/jpeg";
			f.bytes = new byte[] { 1, 2, 3 };
			String guid = "g" + state.nextId();
			state.files.put(guid, f);
			return guid;
		}
	}

	/** A JPEG photo on the device's storage; its path. */
	static String photo(String name) {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			File file = new File(dir, name);
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The base data (car types, provinces and cities) fetched by the app's BaseDataService. */
	static void baseData() {
		Robolectric.buildService(BaseDataService.class).create().startCommand(0, 1);
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				Map<String, String> m = BaseDataInfoService.getInstance(RuntimeEnvironment.getApplication()).getMap();
				return m.containsKey("ProvinceAndCity") && m.containsKey("regcartype");
			}
		});
	}

	/** The view with this id in the same fragment page (or list row) as the view v. */
	static View near(View v, int id) {
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	/** Taps the right (confirm) button of the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
	}

	/** The message of the dialog shown last, or null. */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView msg = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_message);
		return msg == null ? null : msg.getText().toString();
	}

	/** Waits until the toast shown last says this. */
	static void toast(final String text) {
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the app starts a screen of this class; its intent. */
	static Intent started(final Class<?> clz) {
		final Intent[] started = new Intent[1];
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (i != null && i.getComponent().getClassName().equals(clz.getName())) {
					started[0] = i;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** The screen the app started last (older ones skipped), or null. */
	static Intent next() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent last = null;
		for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
			last = i;
		}
		return last;
	}
}
