/*
 * Mutable holder for one album: a name fixed at construction and a list of images that callers
 * fill through the list returned by getBitList.
 */
package cn.wl01.car.module.photo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（有图片的文件夹）：名称和其中的图片
 */
public class PhotoAibum {

	private String name;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the internal list itself, so AibumUtils adds items directly through it.
	 */
	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
