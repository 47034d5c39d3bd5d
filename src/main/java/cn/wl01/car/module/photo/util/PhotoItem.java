/*
 * Holder for the file path of one image, set once at construction.
 */
package cn.wl01.car.module.photo.util;

/**
 * 相册里的一张图片
 */
public class PhotoItem {

	private String path;

	public PhotoItem(String path) {
		this.path = path;
	}

	/**
	 * 图片文件的路径
	 */
	public String getPath() {
		return path;
	}
}
