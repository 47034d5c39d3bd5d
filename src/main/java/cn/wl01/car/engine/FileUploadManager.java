/*
 * Compresses a photo on a background task and uploads the reduced copy, or uploads an audio file
 * as it is, and reports each result to a FileUploadCallBack along with the caller's key. For
 * images, upload runs getSmallBitmap and compressImage off the main thread. In onPostExecute it
 * then hands the small_ copy to ClientAPI.uploadFile together with the option map, and deletes
 * that copy once the server answers. compressImage starts from the quality compressBitmap picks by
 * bitmap size and lowers it until the output is 75K or less or quality reaches 1. A single static
 * PopDialog is shared by every upload that asks for a loading indicator.
 */
package cn.wl01.car.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.util.BitmapUtil;
import cn.wl01.car.common.util.FileUtils;
import cn.wl01.car.common.util.date.DateUtil;
import cn.wl01.car.common.widget.dialog.PopDialog;
import cn.wl01.car.entity.SysFile;
import cn.wl01.car.entity.UploadResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传封装
 * 
 */
public class FileUploadManager {

	/**
	 * Created lazily on the first upload that has showLoading set, keeping the context it was
	 * built with, and reused by later uploads.
	 */
	static PopDialog popDialog;

	/**
	 * Delegates to the full upload with no loading dialog and an empty option map.
	 */
	public static void upload(final Context context, final Object key,
			String mCurrentPhotoPath, final FileUploadCallBack callback) {
		upload(context, key, mCurrentPhotoPath, callback, false,
				new HashMap<String, Object>());
	}

	/**
	 * Same as above, except the caller's map is sent with the file.
	 */
	public static void upload(final Context context, final Object key,
			String mCurrentPhotoPath, Map<String, Object> maps,
			final FileUploadCallBack callback) {
		upload(context, key, mCurrentPhotoPath, callback, false, maps);
	}

	/**
	 * Sends thumb and waterMark flags and a 185 by 111 size along with the file.
	 * uploadWithoutWatermark differs only in sending waterMark as false.
	 */
	public static void uploadWithWatermark(final Context context, final Object key,
			String mCurrentPhotoPath, final FileUploadCallBack callback) {
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("thumb", true);
		tempMap.put("waterMark", true);
		tempMap.put("width", 185);
		tempMap.put("height", 111);
		upload(context, key, mCurrentPhotoPath, callback, false, tempMap);
	}

	public static void uploadWithoutWatermark(final Context context, final Object key,
			String mCurrentPhotoPath, final FileUploadCallBack callback) {
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("width", 185);
		tempMap.put("height", 111);
		tempMap.put("thumb", true);
		tempMap.put("waterMark", false);
		upload(context, key, mCurrentPhotoPath, callback, false, tempMap);
	}

	/**
	 * 压缩并上传图片
	 * 
	 * @param context
	 * @param key
	 * @param mCurrentPhotoPath
	 * @param callback
	 * @param showLoading
	 * @param maps
	 */
	public static void upload(final Context context, final Object key,
			String mCurrentPhotoPath, final FileUploadCallBack callback,
			final boolean showLoading, final Map<String, Object> maps) {
		// The background result decides onPostExecute: empty when there is no usable source,
		// COMERROR when compression failed, otherwise the path of the compressed copy.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String path = null;
				// A null path is reported as a missing file, the same as an absent or zero-length
				// file.
				if (params[0] == null) {
					path = "";
				} else {
					File file = new File(params[0]);
					if (file.exists() && file.length() > 0) {
						long t1 = System.currentTimeMillis();
						DateUtil.getNowTime();
						// Decodes a reduced bitmap bounded by 480 by 800; a null bitmap also ends
						// as a missing-file failure.
						Bitmap bm = BitmapUtil.getSmallBitmap(params[0], 480,
								800);
						if (bm == null) {
							path = "";
						} else {
							// The copy goes beside the original as small_ plus its name, so that
							// directory must be writable; an existing file of that name is
							// overwritten.
							File smallFile = new File(file.getParentFile(),
									"small_" + file.getName());
							path = compressImage(bm, smallFile);
							// compressImage returns an empty string on success, so empty here
							// means the copy was written and path is switched to it; on failure
							// path keeps COMERROR.
							if (TextUtils.isEmpty(path)) {
								long t2 = System.currentTimeMillis();
								Log.i("file", "压缩 :" + file.length() / 1024 + "K"
										+ "----" + "到" + smallFile.length()
										/ 1024 + ";" + "时间：" + (t2 - t1)
										/ 1000.0);
								path = smallFile.getPath();
							}
						}
					} else {
						path = "";
					}
				}
				return path;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread; the two failure messages mean the file does not exist
				// and the phone is out of memory.
				if (TextUtils.isEmpty(result)) {
					callback.onFailure(key, "文件不存在");
				} else if (COMERROR.equals(result)) {
					callback.onFailure(key, "手机内存不足");
				} else {
					final File smallFile = new File(result);
					if (smallFile.exists()) {
						long t1 = System.currentTimeMillis();
						ClientAPI.uploadFile(context, smallFile, maps,
								new ClientAPIAbstract.MyHttpRequestCallback() {

									@Override
									public void onStart() {
										if (showLoading) {
											if (popDialog == null) {
												popDialog = new PopDialog(
														context);
											}
											popDialog
													.show(context,
															1);
										}
									}

									@Override
									public void onFinish() {

									}

									@Override
									public void onSuccess(String response) {
										if (showLoading) {
											popDialog.hide();
										}
										// A response whose flag is true yields the SysFile from
										// getObj; otherwise the raw response text is passed on as
										// the failure message.
										UploadResponse res = new UploadResponse(
												response);
										if (res.getFlag()) {
											callback.onSuccess(key, res.getObj());
										} else {
											callback.onFailure(key, response);
										}

										// The compressed copy is removed after success or failure
										// alike, while the original photo stays in place.
										if (smallFile.exists()) {
											smallFile.delete();
										}
									}

									@Override
									public void onFailure(int code, String msg) {
										if (showLoading) {
											popDialog.hide();
										}
										callback.onFailure(key, msg);
										if (smallFile.exists()) {
											smallFile.delete();
										}
									}
								});
					}
				}
			}
		}.execute(mCurrentPhotoPath);
	}

	/**
	 * 上传mp3
	 * 
	 * @param context
	 * @param key
	 * @param mp3Path
	 * @param callback
	 */
	public static void uploadMP3(final Context context, final Object key,
			String mp3Path, final FileUploadCallBack callback) {
		// These checks run on the calling thread, and the file is sent uncompressed, without an
		// option map and without being deleted afterwards.
		File file = new File(mp3Path);
		if (file.exists() && file.length() > 0) {
			ClientAPI.uploadFile(context, file, new ClientAPIAbstract.MyHttpRequestCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onSuccess(String response) {
					UploadResponse res = new UploadResponse(response);
					if (res.getFlag()) {
						callback.onSuccess(key, res.getObj());
					} else {
						callback.onFailure(key, response);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					callback.onFailure(key, msg);
				}
			});
		} else {
			callback.onFailure(key, "文件不存在");
		}
	}

	/**
	 * 压缩图片并写入文件
	 * 
	 * @param image
	 * @param file
	 * @return java.lang.String
	 */
	public static String compressImage(Bitmap image, File file) {
		String path = "";
		try {
			// PNG or JPEG is chosen from the target file name, which is small_ plus the source
			// name.
			boolean isPng = FileUtils.isPng(file.getName());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();// 质量压缩方法
			int options = compressBitmap(image, baos, isPng);
			// Loop example: at 600K the ratio is 8, so with quality 85 the step is 8 times 3 and
			// quality drops to 61 before re-encoding.
			final int unitK = 75; // 设置过度图大小
			// Each branch keeps quality at 1 or above, since a larger step is taken only when it
			// is smaller than the current quality and countNo handles the rest.
			while (options > 1 && (baos.toByteArray().length / 1024) > unitK) { // 循环判断如果压缩后图片是否大于unitK,大于继续压缩
				// Integer ratio of size to 75K; anything below 150K gives 1, which takes the small
				// countNo step.
				int no = baos.toByteArray().length / 1024 / unitK;
				// Cleared so the next compress replaces the buffered output instead of appending
				// to it.
				baos.reset();
				if (no > 10) {
					if (options > no * 5) {
						options = options - (no * 5);
					} else {
						options = countNo(options, no);
					}
				} else if (no > 5) {
					if (options > no * 3) {
						options = options - (no * 3);
					} else {
						options = countNo(options, no);
					}
				} else if (no > 3) {
					if (options > no * 2) {
						options = options - (no * 2);
					} else {
						options = countNo(options, no);
					}
				} else {
					options = countNo(options, no);
				}
				// Android ignores the quality value for PNG, so a PNG that stays above 75K is
				// re-encoded until quality reaches 1.
				if (isPng) {
					image.compress(Bitmap.CompressFormat.PNG, options, baos);
				} else {
					image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				}

			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			// Writes the last buffered encoding; a missing parent directory or any other IO error
			// becomes COMERROR.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baos.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return COMERROR;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return COMERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return COMERROR;
		}
		// An empty string means success; callers test for emptiness, not for a path.
		return path;
	}

	// 获取位图大小
	@SuppressLint("NewApi")
	public static long getBitmapsize(Bitmap bitmap) {
		// API 12 and later use getByteCount, and earlier versions multiply row stride by height;
		// both measure the bytes of pixel memory.
		if (Build.VERSION.SDK_INT >= 12)
			return bitmap.getByteCount();
		else
			return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static int compressBitmap(Bitmap image, ByteArrayOutputStream baos,
			boolean isPng) {
		int options = 100;
		// Size in K, from integer division before the float conversion; thresholds above 1024
		// compare in M. Example: a 480 by 800 bitmap at 4 bytes per pixel is 1,536,000 bytes, or
		// 1500K, about 1.46M, which gives quality 80.
		float isizes = getBitmapsize(image) / 1024;
		if (isizes / 1024.0F > 3.0F) {
			options = 70;
		} else if (isizes / 1024.0F > 2.0F) {
			options = 75;
		} else if (isizes / 1024.0F > 1.0F) {
			options = 80;
		} else if (isizes > 500F) {
			options = 85;
		} else if (isizes > 300F) {
			options = 90;
		} else if (isizes > 200F) {
			options = 98;
		} else if (isizes > 150F) {
			options = 98;
		} else if (isizes > 100F) {
			options = 98;
		}
		// Bitmaps of 100K or less keep quality 100; the chosen quality is returned so the loop in
		// compressImage continues from it.
		if (isPng) {
			image.compress(Bitmap.CompressFormat.PNG, options, baos);
		} else {
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return options;
	}

	/**
	 * Small quality step: above 10 it drops by 10 when no is at least 10 and by 5 otherwise, then
	 * by 5, 3, 2 and 1 in the lower ranges, so any start above 1 ends at 1 or more. Example:
	 * quality 12 with no 2 gives 7.
	 */
	public static int countNo(int options, int no) {
		if (options > 10) {
			if (no >= 10) {
				options = options - 10;
			} else {
				options = options - 5;
			}
		} else if (options > 5) {
			options = options - 5;
		} else if (options > 3) {
			options = options - 3;
		} else if (options > 2) {
			options = options - 2;
		} else {
			options = options - 1;
		}
		// 避免经过计算后出现负数
		if (options < 0) {
			options = 1;
		}
		return options;
	}

	/**
	 * The key is passed back unchanged, so one callback can tell several uploads apart.
	 */
	public interface FileUploadCallBack {
		void onSuccess(Object key, SysFile sysFile);

		void onFailure(Object key, String msg);
	}

	/**
	 * Sentinel that compressImage returns on failure; onPostExecute tests for it by value.
	 */
	private static final String COMERROR = "COMERROR";

	public static final String MP3 ="mp3";

}
