package cn.wl01.car;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app the way Android does, against the server replacement, and
 * prints what each screen shows. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TestApp.server();
		Activity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		System.out.println("== " + start.getClass().getSimpleName() + "\n" + TestApp.texts(start));
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] next = new Intent[1];
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				next[0] = app.getNextStartedActivity();
				return next[0] != null;
			}
		});
		Activity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return true;
			}
		});
		System.out.println("== " + home.getClass().getSimpleName() + "\n" + TestApp.texts(home));
	}
}
