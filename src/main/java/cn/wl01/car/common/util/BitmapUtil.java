/*
 * Decodes an image file in two passes: the first reads only its size, the second decodes the
 * pixels at a sample size chosen from that size and the target.
 */
package cn.wl01.car.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class BitmapUtil {

	/**
	 * 按目标宽高缩小采样解码图片文件，解码失败返回null
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// After the bounds pass, outWidth and outHeight hold the full size of the file and no
		// pixels have been allocated yet.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 采样率取宽、高缩放比(四舍五入)中较小的一个，如 2400x1600 缩到 480x800 为 2
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Images within both bounds keep 1. The floor of 1 also catches a ratio that rounds to 0:
		// a 500x100 image against 480x800 gives min(round 1.04, round 0.125) = 0, which becomes 1.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize < 1 ? 1 : inSampleSize;
	}
}
