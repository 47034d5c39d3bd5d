package cn.wl01.car;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.wl01.app.R;

import static org.junit.Assert.assertTrue;

/**
 * Issue 3: every layout inflates in an activity with the app's theme, and measures, lays out and
 * draws, so a broken custom widget or a wrong view class shows up.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws IllegalAccessException {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setTheme(activity.getApplicationInfo().theme);
		LayoutInflater inflater = LayoutInflater.from(activity);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		List<String> broken = new ArrayList<String>();
		Field[] layouts = R.layout.class.getFields();
		for (Field f : layouts) {
			try {
				// a parent of its own, so that <merge> layouts and root layout params inflate too
				FrameLayout parent = new FrameLayout(activity);
				inflater.inflate(f.getInt(null), parent, true);
				parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
				parent.layout(0, 0, 480, parent.getMeasuredHeight());
				parent.draw(canvas);
			} catch (RuntimeException e) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				broken.add(f.getName() + ": " + cause);
			}
		}
		assertTrue(layouts.length > 90);
		assertTrue(broken.toString(), broken.isEmpty());
	}
}
