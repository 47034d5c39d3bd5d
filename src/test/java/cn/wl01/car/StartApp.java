package cn.wl01.car;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.wl01.app.R;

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
		// Android sends its sticky network broadcast to every receiver that registers for it
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final Activity home = Robolectric.buildActivity(HomeActivity.class, TestApp.next()).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the position fix, then the nearby goods
		TestApp.idleUntil(new TestApp.Condition() {
			@Override
			public boolean done() {
				return home.findViewById(R.id.ll_supplyGoods).isShown();
			}
		});
		System.out.println("== " + home.getClass().getSimpleName() + "\n" + TestApp.texts(home));
	}
}
