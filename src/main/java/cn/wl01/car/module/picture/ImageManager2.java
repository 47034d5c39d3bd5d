/*
 * Lazily created singleton around universal-image-loader. The first from() call runs
 * ImageLoaderConfig.initImageLoader with the given context; later calls return the same object and
 * ignore their context. displayImage turns a plain path into a file URI, builds display options
 * for each call (placeholder, caching, rounded corners) and either decodes to an explicit size or
 * lets the loader size the image to the view.
 */
package cn.wl01.car.module.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.wl01.car.config.ImageLoaderConfig;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 把本地图片(文件路径)或网络图片(http地址)显示到ImageView，用universal-image-loader加载
 */
public class ImageManager2 {
	private static ImageManager2 instance;

	private ImageManager2(Context context) {
		ImageLoaderConfig.initImageLoader(context);
	}

	/**
	 * Synchronized so two threads calling at the same time cannot both construct the instance and
	 * initialise the loader twice.
	 */
	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2(context);
		}
		return instance;
	}

	/**
	 * @param url 文件路径或带协议的地址；为空时只显示默认图
	 * @param defaultImgDrawable 加载中、失败及无地址时显示的图
	 * @param width 目标宽(像素)，宽或高为0时按控件大小解码
	 * @param height 目标高(像素)
	 * @param cornerRadius 圆角半径(像素)，0为直角
	 */
	public void displayImage(ImageView imageView, String url, int defaultImgDrawable,
			int width, int height, float cornerRadius) {
		ImageLoader loader = ImageLoader.getInstance();
		if (TextUtils.isEmpty(url)) {
			// Cancels any pending load for this view so an older request cannot replace the
			// default image later.
			loader.cancelDisplayTask(imageView);
			imageView.setImageResource(defaultImgDrawable);
			return;
		}
		// 本地路径要加 file:// 才能被加载
		String uri = url.contains("://") ? url : "file://" + url;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImgDrawable)
				.showImageForEmptyUri(defaultImgDrawable)
				.showImageOnFail(defaultImgDrawable)
				.cacheInMemory(true)
				.cacheOnDisk(!uri.startsWith("file://"))
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(cornerRadius > 0 ? new RoundedBitmapDisplayer((int) cornerRadius)
						: new SimpleBitmapDisplayer())
				.build();
		// Only when both sizes are positive is the target size forced through ImageViewAware;
		// otherwise the loader measures the ImageView itself.
		if (width > 0 && height > 0) {
			loader.displayImage(uri, new ImageViewAware(imageView), options,
					new ImageSize(width, height), null, null);
		} else {
			loader.displayImage(uri, imageView, options);
		}
	}
}
