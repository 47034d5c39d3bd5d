/*
 * Builds the album list from the device's image media store. One query over all external images,
 * newest modified first, is grouped by bucket id into albums, and every row is also added to a
 * single "all pictures" album. Each album keeps the query order, so its images run newest to
 * oldest. PhotoAibum and PhotoItem are the plain holders filled here.
 */
package cn.wl01.car.module.photo.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读出手机里的相册
 */
public class AibumUtils {

	/**
	 * 第一个是“全部图片”（所有图片），后面每个有图片的文件夹一个相册，新图片在前。
	 * 查不到时只有空的“全部图片”。
	 */
	public static List<PhotoAibum> getPhotoAlbum(Context context) {
		PhotoAibum all = new PhotoAibum("全部图片");
		// LinkedHashMap keeps albums in the order their first row appeared, so the album holding
		// the newest image comes first.
		Map<String, PhotoAibum> albums = new LinkedHashMap<String, PhotoAibum>();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					String bucketId = cursor.getString(1);
					String bucketName = cursor.getString(2);
					// Rows without a file path are skipped entirely and appear in no album.
					if (path == null) {
						continue;
					}
					PhotoAibum album = albums.get(bucketId);
					if (album == null) {
						// A null bucket id is a valid LinkedHashMap key, so all such rows share
						// one album; a null bucket name becomes an empty name.
						album = new PhotoAibum(bucketName == null ? "" : bucketName);
						albums.put(bucketId, album);
					}
					// The same PhotoItem object goes into both its bucket album and the
					// all-pictures album.
					PhotoItem item = new PhotoItem(path);
					album.getBitList().add(item);
					all.getBitList().add(item);
				}
			} finally {
				// Closed in finally so the cursor is released even if reading a row throws.
				cursor.close();
			}
		}
		List<PhotoAibum> list = new ArrayList<PhotoAibum>();
		// The all-pictures album is first in every case; when the query returns null it is the
		// only entry, and it is empty.
		list.add(all);
		list.addAll(albums.values());
		return list;
	}
}
