package cn.wl01.car.module.carordriver;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.http.AsyncHttpUtils;
import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.server.LogisticsServer;
import cn.wl01.server.ServerState;
import cn.wl01.server.VehicleApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the vehicle and driver tests share: a fresh owner (own car number and phone) registered
 * with the car's facts, approved, the owner as the car's approved driver, and signed in the way
 * the login screens keep a user (MyUserManager); pictures kept by the server; the dialog shown last.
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
		TestApp.call("methodIdentifier", "userService.sendRegisterCode", "mobile", mobile);
		TestApp.call("methodIdentifier", "userService.carRegister", "carNo", String.format("湘V%05d", n % 100000),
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
		TestApp.login(account.carNo, "123456");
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

	/**
	 * The network drops the app's requests, as when a line fails: once the server's state shows
	 * ready (the server works only while this waits, so no answer that it gave since is handled)
	 * the server answers nothing and the app's client gives up after a second, until shown holds.
	 */
	void unanswered(TestApp.Condition ready, TestApp.Condition shown) {
		synchronized (state) {
			try {
				for (long end = System.currentTimeMillis() + 10000; !ready.done() && System.currentTimeMillis() < end;) {
					ShadowLooper.idleMainLooper();
					state.wait(20);
				}
				AsyncHttpUtils.getClient().setTimeout(1000);
				TestApp.idleUntil(shown);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			} finally {
				AsyncHttpUtils.getClient().setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
			}
		}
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
