/*
 * Two static helpers for a photo file path: one asks the media scanner to index the file as a JPEG
 * so it appears in the gallery, the other removes the file when it is not kept; both return at
 * once on a null or empty path.
 */
package cn.wl01.car.module.photo;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import java.io.File;

/**
 * 拍照后的照片处理：拍好的加入相册，没用上的临时照片删除
 */
public class PickPhotoUtil {

	/**
	 * 让媒体库扫描这张照片，相册里就能看到
	 */
	public static void galleryAddPic(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// The application context is passed rather than the caller's, the MIME type is fixed to
		// JPEG, and no completion callback is registered.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path },
				new String[] { "image/jpeg" }, null);
	}

	/**
	 * 删除为拍照建的文件（取消拍照时）
	 */
	public static void deleteTempFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
