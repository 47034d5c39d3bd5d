package cn.wl01.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.car.services.BaseDataService;
import cn.wl01.server.LogisticsServer;
import cn.wl01.server.ServerState;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server replacement (started once, on the port that the setting
 * wl01.server names), idling the main looper until the app's answer has come, and the texts
 * that a screen shows.
 */
public final class TestApp {
	private static LogisticsServer server;

	public interface Condition {
		boolean done();
	}

	public static synchronized LogisticsServer server() {
		if (server == null) {
			// The build reserves the port and sets wl01.server before any app class is loaded.
			String setting = System.getProperty("wl01.server", "");
			int port = setting.startsWith("http://127.0.0.1:") ? Integer.parseInt(setting.substring(17)) : 0;
			try {
				server = new LogisticsServer().start(port);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("wl01.server", server.getState().baseUrl);
		}
		return server;
	}

	/**
	 * Registers an approved account (status 2, password 123456) with this car number in the server
	 * and signs it in as the login screens do: the server's login answer kept by MyUserManager.
	 */
	public static ServerState.Account signIn(String carNo) {
		call("methodIdentifier", "userService.carRegister", "carNo", carNo, "password", MD5Util.getMD5Str("123456"));
		ServerState.Account a = server.getState().accountByCarNo(carNo);
		a.status = 2;
		login(carNo, "123456");
		return a;
	}

	/** Signs the account in as the login screens do: the server's login answer kept by MyUserManager. */
	public static void login(String carNo, String password) {
		BaseResponse r = new BaseResponse(call("methodIdentifier", "userService.login", "carNo", carNo,
				"password", MD5Util.getMD5Str(password)));
		MyUserManager.getInstance(RuntimeEnvironment.getApplication()).setLoginUserInfo(r.getObj(UserInfo.class));
	}

	/** The server's answer to a clientApi call with these fields (name, value, name, value...). */
	public static String call(String... fields) {
		Map<String, String> f = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			f.put(fields[i], fields[i + 1]);
		}
		return server().call(f);
	}

	/** Lets the main looper run until the condition holds; fails after ten seconds. */
	public static void idleUntil(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.done()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Registers an account in the server as the registration screens do (the phone, when given,
	 * with the SMS code issued for it). New accounts are 审核中 (status 0).
	 */
	public static ServerState.Account register(String carNo, String password, String mobile) {
		String code = null;
		if (mobile != null) {
			call("methodIdentifier", "userService.sendRegisterCode", "mobile", mobile);
			code = server().getState().lastSmsCode(mobile);
		}
		call("methodIdentifier", "userService.carRegister", "carNo", carNo, "password",
				MD5Util.getMD5Str(password), "mobile", mobile, "smsCode", code);
		return server().getState().accountByCarNo(carNo);
	}

	/** The code of the server's answer to a login with this password (200 signed in, 1006 wrong). */
	public static int loginCode(String carNo, String password) {
		return new BaseResponse(call("methodIdentifier", "userService.login", "carNo", carNo, "password",
				MD5Util.getMD5Str(password))).getCode();
	}

	/** Idles until the toast shown last says text. */
	public static void toast(final String text) {
		idleUntil(new Condition() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Idles until the app starts a screen of this class (earlier ones are passed over); its intent. */
	public static Intent started(final Class<?> clz) {
		final Intent[] started = new Intent[1];
		idleUntil(new Condition() {
			public boolean done() {
				Intent i;
				while (started[0] == null
						&& (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (i.getComponent().getClassName().equals(clz.getName())) {
						started[0] = i;
					}
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Idles until the app starts a screen; its intent. */
	public static Intent next() {
		final Intent[] next = new Intent[1];
		idleUntil(new Condition() {
			public boolean done() {
				return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Idles until the list shows count rows. */
	public static void rows(final ListView list, final int count) {
		idleUntil(new Condition() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** The base data (car types, banks, provinces and cities) fetched as the app does, by BaseDataService. */
	public static void baseData() {
		final BaseDataService service = Robolectric.buildService(BaseDataService.class, new Intent())
				.create().startCommand(0, 1).get();
		idleUntil(new Condition() {
			public boolean done() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
	}

	/** A photo (its name's ending gives the format) in the camera's folder on the device; its path. */
	public static String photo(String name) {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			File file = new File(dir, name);
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB),
					name.substring(name.lastIndexOf('.') + 1), file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of a text view in view (a screen's part or a list row). */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Pulls a pull-to-refresh list as a finger does: down to start again, up for the next page. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshBase<ListView> list, boolean up) {
		try {
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
			if (up) {
				l.onPullUpToRefresh(list);
			} else {
				l.onPullDownToRefresh(list);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the shown text views of an activity, one line each. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	private TestApp() {
	}
}
