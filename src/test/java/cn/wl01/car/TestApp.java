package cn.wl01.car;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.server.LogisticsServer;
import cn.wl01.server.ServerState;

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
			int port = setting.startsWith("127.0.0.1:") ? Integer.parseInt(setting.substring(10)) : 0;
			try {
				server = new LogisticsServer().start(port);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("wl01.server", "127.0.0.1:" + server.getPort());
		}
		return server;
	}

	/**
	 * Registers an approved account (status 2, password 123456) with this car number in the server
	 * and signs it in as the login screens do: the server's login answer kept by MyUserManager.
	 */
	public static ServerState.Account signIn(String carNo) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("methodIdentifier", "userService.carRegister");
		f.put("carNo", carNo);
		f.put("password", MD5Util.getMD5Str("123456"));
		server().call(f);
		ServerState.Account a = server.getState().accountByCarNo(carNo);
		a.status = 2;
		f.put("methodIdentifier", "userService.login");
		BaseResponse r = new BaseResponse(server.call(f));
		MyUserManager.getInstance(RuntimeEnvironment.getApplication())
				.setLoginUserInfo(r.getObj(UserInfo.class));
		return a;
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
		Map<String, String> f = new HashMap<String, String>();
		if (mobile != null) {
			f.put("methodIdentifier", "userService.sendRegisterCode");
			f.put("mobile", mobile);
			server().call(f);
			f.put("smsCode", server().getState().lastSmsCode(mobile));
		}
		f.put("methodIdentifier", "userService.carRegister");
		f.put("carNo", carNo);
		f.put("password", MD5Util.getMD5Str(password));
		server().call(f);
		return server().getState().accountByCarNo(carNo);
	}

	/** The code of the server's answer to a login with this password (200 signed in, 1006 wrong). */
	public static int loginCode(String carNo, String password) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("methodIdentifier", "userService.login");
		f.put("carNo", carNo);
		f.put("password", MD5Util.getMD5Str(password));
		return new BaseResponse(server().call(f)).getCode();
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
