package cn.wl01.car.module.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * QRHelper makes a QR image from text (Chinese too) and reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class QRHelperTest {

	@Test
	public void makesAndReadsBack() {
		QRHelper qr = new QRHelper();
		String text = "车牌：粤B12345 订单 20160501-0001";
		Bitmap image = qr.createQRImage(text);
		assertEquals(400, image.getWidth());
		assertEquals(Color.WHITE, image.getPixel(0, 0));
		assertEquals(text, qr.parseQR(image));

		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		assertNull(qr.parseQR(blank));
	}
}
