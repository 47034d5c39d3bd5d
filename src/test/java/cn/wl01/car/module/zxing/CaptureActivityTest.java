/*
 * Feeds the QR reading screen pictures made on the fly: a temporary PNG holding a QR code, or a
 * blank one. On start the screen asks for an image with ACTION_GET_CONTENT, and the test answers
 * that request by hand. When a code is found it checks the picture shown, the text read and the
 * result handed back. When none is found it checks the toast and that no result is set.
 */
package cn.wl01.car.module.zxing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Reads a QR code from a picture picked on the device. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A PNG picture of 300 x 300 pixels, with the QR code of the text when it is not null. */
	private static Uri picture(String text) throws Exception {
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// With a null text there is no matrix and every pixel is left white, giving a picture with
		// no code.
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Set bits of the matrix become black modules and the rest white.
				img.setRGB(x, y, m != null && m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("qrcode", ".png");
		// The file is removed when the JVM exits, so repeated runs leave no files behind.
		file.deleteOnExit();
		ImageIO.write(img, "png", file);
		return Uri.fromFile(file);
	}

	/** Opens the screen, which asks for a picture, and gives it this one. */
	private static CaptureActivity pick(Uri picture) {
		TestApp.server();
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(a);
		Intent ask = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertEquals("image/*", ask.getType());
		// The screen starts the picker on setup, and answering with RESULT_OK and the file URI
		// plays the user's choice.
		shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picture));
		return a;
	}

	@Test
	public void readsTheCodeOfThePicture() throws Exception {
		CaptureActivity a = pick(picture("WL01-ORDER-20250603"));
		assertNotNull(((ImageView) a.findViewById(R.id.iv_capture)).getDrawable());
		assertEquals("WL01-ORDER-20250603", ((TextView) a.findViewById(R.id.tv_capture_result)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("WL01-ORDER-20250603", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aPictureWithoutACodeSaysSo() throws Exception {
		CaptureActivity a = pick(picture("WL01-ORDER-20250603"));
		// picking again asks for another picture, which has no code: the earlier text is not returned
		a.findViewById(R.id.btn_capture_pick).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picture(null)));
		// The blank picture clears the text from the earlier read and sets no result intent.
		assertEquals("", ((TextView) a.findViewById(R.id.tv_capture_result)).getText().toString());
		assertEquals(a.getString(R.string.capture_none), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getResultIntent());
	}
}
