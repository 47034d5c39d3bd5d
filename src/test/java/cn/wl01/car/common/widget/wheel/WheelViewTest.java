package cn.wl01.car.common.widget.wheel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wheel of the province / city pickers: shows its adapter's items around the current one,
 * tells its listeners when the current item changes and when a drag starts and settles.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	private static final String[] CITIES = { "北京", "上海", "广州", "深圳", "杭州", "成都", "武汉" };
	private final List<String> events = new ArrayList<String>();

	/** The texts that the wheel draws. */
	private static List<String> drawn(WheelView wheel) {
		final List<String> texts = new ArrayList<String>();
		wheel.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private WheelView wheel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(a, null);
		wheel.setVisibleItems(5);
		wheel.setCyclic(false);
		wheel.setAdapter(new ArrayWheelAdapter<String>(CITIES));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
				events.add("start");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				events.add("end");
			}
		});
		a.setContentView(wheel);
		wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		return wheel;
	}

	@Test
	public void showsItemsAndTellsChanges() {
		WheelView wheel = wheel();
		assertEquals("北京", wheel.getCurrentValue());
		assertEquals("[北京, 上海, 广州, 深圳]", drawn(wheel).toString());
		wheel.setCurrentItem(4);
		assertEquals("杭州", wheel.getCurrentValue());
		assertEquals("[上海, 广州, 深圳, 杭州, 成都, 武汉]", drawn(wheel).toString());
		// out of range: kept when not cyclic, wrapped when cyclic
		wheel.setCurrentItem(7);
		assertEquals(4, wheel.getCurrentItem());
		wheel.setCyclic(true);
		wheel.setCurrentItem(-1);
		assertEquals("武汉", wheel.getCurrentValue());
		assertEquals("[0>4, 4>6]", events.toString());
	}

	@Test
	public void dragMovesTheCurrentItemAndSettles() {
		WheelView wheel = wheel();
		int itemHeight = wheel.getMeasuredHeight() / 5;
		float x = wheel.getWidth() / 2f;
		float y0 = wheel.getHeight() - 5;
		// drag up by a little more than two items, slowly (no fling)
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
					y0 - i * (2.2f * itemHeight) / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y0 - 2.2f * itemHeight, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("广州", wheel.getCurrentValue());
		assertEquals("start", events.get(0));
		assertTrue(events.toString(), events.contains("1>2"));
		assertEquals("end", events.get(events.size() - 1));
		assertEquals(1, java.util.Collections.frequency(events, "end"));
	}
}
