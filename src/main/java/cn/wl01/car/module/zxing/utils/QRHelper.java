/*
 * Two-way QR conversion with ZXing that keeps no state between calls. createQRImage encodes UTF-8
 * text into a square BitMatrix of QR_SIZE with a one-module margin and paints it pixel by pixel
 * into an ARGB_8888 bitmap. parseQR copies a bitmap's pixels into an RGBLuminanceSource, binarizes
 * them with HybridBinarizer and runs QRCodeReader with TRY_HARDER. Both methods return null
 * instead of throwing when they fail.
 */
package cn.wl01.car.module.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码：文字生成二维码图片，从图片读出文字
 */
public class QRHelper {

	/**
	 * 生成的图片边长（像素）
	 */
	private static final int QR_SIZE = 400;

	/**
	 * 文字（UTF-8）生成黑白二维码图片，失败时为 null
	 */
	public Bitmap createQRImage(String text) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Keeps the quiet zone around the code to one module.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			// The size is read back from the matrix instead of being taken from QR_SIZE.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major index: pixel (x, y) is at y * width + x, matching the stride
					// passed to setPixels.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}

	/**
	 * 读出图片里二维码的文字，读不出时为 null
	 */
	public String parseQR(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1024x1024 bitmap needs about 4 MB here.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// HybridBinarizer sets black and white thresholds block by block, which copes better with
		// uneven lighting than one global threshold.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER makes the reader search longer, giving up speed for a better chance of
		// finding the code.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
