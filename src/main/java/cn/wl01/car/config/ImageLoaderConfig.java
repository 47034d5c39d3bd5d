package cn.wl01.car.config;

import android.content.Context;
import android.graphics.Bitmap;

import cn.wl01.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * universal-image-loader的配置和各类图片的显示选项
 */
public class ImageLoaderConfig {

	/**
	 * 初始化ImageLoader(只做一次)：内存缓存同一图片只留一个尺寸，磁盘缓存50M，后加入的任务先加载
	 */
	public static synchronized void initImageLoader(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 本地图片：只做内存缓存，按拍摄方向旋转
	 */
	public static DisplayImageOptions getLocalDisplayOptions() {
		return localBuilder().build();
	}

	/**
	 * 本地图片缩放成 tarWidth x tarHeight 像素后显示
	 */
	public static DisplayImageOptions getUserDisplayOptions(final double tarWidth,
			final double tarHeight) {
		return localBuilder().preProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				return Bitmap.createScaledBitmap(bitmap, (int) tarWidth,
						(int) tarHeight, true);
			}
		}).build();
	}

	/**
	 * 本地图片按宽度 tarWidth 像素等比缩放后显示
	 */
	public static DisplayImageOptions getWidthDisplayOptions(final int tarWidth) {
		return localBuilder().preProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				int height = (int) ((long) bitmap.getHeight() * tarWidth / bitmap.getWidth());
				return Bitmap.createScaledBitmap(bitmap, tarWidth, height, true);
			}
		}).build();
	}

	/**
	 * 网络头像：内存和磁盘缓存，加载中、无地址、失败时显示默认头像
	 */
	public static DisplayImageOptions getNetHeadDisplayOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static DisplayImageOptions.Builder localBuilder() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
