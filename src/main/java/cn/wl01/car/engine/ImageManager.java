/*
 * Gives one-line entry points for showing images in ImageViews. displayImage4Local and the two
 * displayImage methods go through the Universal Image Loader singleton, with an option set from
 * ImageLoaderConfig or from the caller. showImage goes through ImageManager2 bound to a context,
 * passing a placeholder drawable, a target size and a corner radius.
 */
package cn.wl01.car.engine;

import android.content.Context;
import android.widget.ImageView;

import cn.wl01.app.R;
import cn.wl01.car.config.ImageLoaderConfig;
import cn.wl01.car.module.picture.ImageManager2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageManager {

	/**
	 * Uses the local display options; the two overloads below pick options built for a target
	 * width and height, or for a width alone.
	 */
	public static void displayImage4Local(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView,
				ImageLoaderConfig.getLocalDisplayOptions());
	}

	public static void displayImage4Local(String uri, ImageView imageView,
			double tarWidth, double tarHeight) {
		ImageLoader.getInstance().displayImage(uri, imageView,
				ImageLoaderConfig.getUserDisplayOptions(tarWidth, tarHeight));
	}

	public static void displayImage4Local(String uri, ImageView imageView,
			int tarWidth) {
		ImageLoader.getInstance().displayImage(uri, imageView,
				ImageLoaderConfig.getWidthDisplayOptions(tarWidth));
	}
	
	public static void displayImage(String uri, ImageView imageView,DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imageView,
				options);
	}

	/**
	 * Without explicit options, the head-image options from ImageLoaderConfig are used.
	 */
	public static void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView,
				ImageLoaderConfig.getNetHeadDisplayOptions());
	}
	
	public static void showImage(Context mContext, String url,
			ImageView view, int defaultImgDrawable, int width, int height, Float cornerRadius) {
		ImageManager2.from(mContext).displayImage(view, url,
				defaultImgDrawable, width, height,cornerRadius);
	}
	
	/**
	 * Passes an empty URL with the placeholder drawable; the corner radius is the
	 * button_shape_radius dimension converted to pixels.
	 */
	public static void showImage(Context mContext,
			int defaultImgDrawable, ImageView view, int width, int height) {
		ImageManager2.from(mContext).displayImage(view, "",
				defaultImgDrawable, width, height,mContext.getResources().getDimension(R.dimen.button_shape_radius));
	}
	/**
	 * The target size comes from the view itself; before layout Android reports 0 for both, so the
	 * size only reflects the view once it has been measured.
	 */
	public static void showImage(Context mContext, String url,
			ImageView view, int defaultImgDrawable,Float cornerRadius) {
		ImageManager2.from(mContext).displayImage(view, url,
				defaultImgDrawable,view.getWidth(),view.getHeight(),cornerRadius);
	}
	public static void showImage(Context mContext, String url,
			ImageView view, int defaultImgDrawable) {
		ImageManager2.from(mContext).displayImage(view, url,
				defaultImgDrawable,view.getWidth(),view.getHeight(),0f);
	}
	
	/**
	 * Uses the upload-picture selector drawable as the placeholder, with a corner radius of 0.
	 */
	public static void showImage(Context mContext, String url,
			ImageView view) {
		ImageManager2.from(mContext).displayImage(view, url,
				R.drawable.btn_upload_picture_selector,view.getWidth(),view.getHeight(),0f);
	}
	
	
	public static void showImage(Context mContext, 
			ImageView view,int defaultImgDrawable) {
		ImageManager2.from(mContext).displayImage(view, "",
				defaultImgDrawable,view.getWidth(),view.getHeight(),0f);
	}
	
	
}
