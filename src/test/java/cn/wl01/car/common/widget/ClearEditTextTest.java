package cn.wl01.car.common.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.listener.TextChangedListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The clearable field that the forms rest on: its icon shows while it holds text and clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {
	private final List<Integer> changed = new ArrayList<Integer>();
	private final TextChangedListener listener = new TextChangedListener() {
		@Override
		public void onTextChanged(int viewId) {
			changed.add(viewId);
		}
	};

	/** Lays the views out one under another, 400 px wide. */
	private static void layOut(View... views) {
		LinearLayout root = new LinearLayout(views[0].getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		for (View v : views) {
			root.addView(v, new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 400, root.getMeasuredHeight());
	}

	private static void tap(View v, float x) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void clearableFieldClearsOnItsIcon() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ClearEditText edt = new ClearEditText(a);
		edt.setId(R.id.cet2_edit);
		edt.setTextChangedListener(listener);
		layOut(edt);
		assertNull(edt.getCompoundDrawables()[2]);
		edt.setText("12345");
		assertNotNull(edt.getCompoundDrawables()[2]);
		// a tap on the text keeps it, a tap on the icon clears it and hides the icon
		tap(edt, 10);
		assertEquals("12345", edt.getText().toString());
		tap(edt, edt.getWidth() - edt.getPaddingRight() - 2);
		assertEquals("", edt.getText().toString());
		assertNull(edt.getCompoundDrawables()[2]);
		assertEquals(2, changed.size());
		assertEquals(R.id.cet2_edit, (int) changed.get(0));
	}
}
