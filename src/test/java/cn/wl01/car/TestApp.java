package cn.wl01.car;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import cn.wl01.server.LogisticsServer;

/**
 * What the tests share: the server replacement (started once, the app pointed at it through the
 * setting wl01.server), idling the main looper until the app's answer has come, and the texts
 * that a screen shows.
 */
public final class TestApp {
	private static LogisticsServer server;

	public interface Condition {
		boolean done();
	}

	public static synchronized LogisticsServer server() {
		if (server == null) {
			try {
				server = new LogisticsServer().start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("wl01.server", "127.0.0.1:" + server.getPort());
		}
		return server;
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
