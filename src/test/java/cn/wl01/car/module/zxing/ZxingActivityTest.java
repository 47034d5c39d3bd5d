/*
 * Drives the QR screen by tapping buttons found by their label text. Create turns the entered text
 * into a bitmap in the image view. Parse reads that image back into the result view and a toast,
 * and scan opens CaptureActivity. The second test covers parse with no image, create with empty or
 * blank text, and that blank text leaves the last image in place.
 */
package cn.wl01.car.module.zxing;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Makes a QR image from the text entered and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class ZxingActivityTest {

	private ZxingActivity screen;

	/** Taps the layout's button with this text. */
	private void tap(int text) {
		// A label missing from the layout makes find return null, and this line then throws.
		find(screen.getWindow().getDecorView(), screen.getString(text)).performClick();
	}

	/**
	 * Searches depth-first from the given view and returns the first Button whose text equals the
	 * label, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void enter(String text) {
		((TextView) screen.findViewById(R.id.et_text)).setText(text);
	}

	@Test
	public void readsBackTheTextOfTheImageItMade() {
		screen = Robolectric.buildActivity(ZxingActivity.class).setup().get();
		// The surrounding spaces are trimmed, so the text read back has none.
		enter(" 粤B12345 到 长沙 ");
		tap(R.string.zxing_create);
		assertTrue(((ImageView) screen.findViewById(R.id.iv_qr)).getDrawable() instanceof BitmapDrawable);
		tap(R.string.zxing_parse);
		assertEquals("粤B12345 到 长沙", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
		assertEquals("粤B12345 到 长沙", ShadowToast.getTextOfLatestToast());

		tap(R.string.zxing_scan);
		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
	}

	@Test
	public void anEmptyTextKeepsTheImageAndNoImageIsSaid() {
		screen = Robolectric.buildActivity(ZxingActivity.class).setup().get();
		ImageView qr = (ImageView) screen.findViewById(R.id.iv_qr);
		tap(R.string.zxing_parse);
		assertEquals("图片 为空", ShadowToast.getTextOfLatestToast());
		tap(R.string.zxing_create);
		assertNull(qr.getDrawable());

		enter("first");
		tap(R.string.zxing_create);
		Drawable first = qr.getDrawable();
		enter("   ");
		tap(R.string.zxing_create);
		// Blank text is treated like empty text, so create leaves the earlier bitmap, the very
		// same object, in place, and parse still reads first.
		assertSame(first, qr.getDrawable());
		tap(R.string.zxing_parse);
		assertEquals("first", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
	}
}
