/*
 * Read-only result of an upload that holds only the new file's id.
 */
package cn.wl01.car.entity;

/**
 * 上传后的文件
 */
public class SysFile {

	private String id;// 文件ID

	public String getId() {
		return id;
	}
}
