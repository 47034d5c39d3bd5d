package cn.wl01.car.common.util;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 按文件名后缀判断是否png图片(不区分大小写)
	 */
	public static boolean isPng(String fileName) {
		// Only the name's suffix is checked, not the file content; null gives false.
		return fileName != null && fileName.toLowerCase().endsWith(".png");
	}
}
