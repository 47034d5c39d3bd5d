/*
 * Carries an app update's version, download URL, size and notes, and builds the text shown for the
 * update.
 */
package cn.wl01.car.entity;

import android.text.TextUtils;

public class VersionCInfo {

	private String content;// 描述信息
	private String ver; // 版本号码
	private String description="";// 描述信息
	private String url;// 下载地址

	
	private String size;// size

	/**
	 * The accessor names differ from the fields: get/setVersion read and write ver, and
	 * get/setDownLoadUrl read and write url.
	 */
	public String getVersion() {
		return ver;
	}

	public void setVersion(String version) {
		this.ver = version;
	}

	public String getDownLoadUrl() {
		return url;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.url = downLoadUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Builds the message in order: content followed by a blank line when present, then a version
	 * line, then the size with an "M" suffix and the description appended directly after it. A
	 * null size prints as "null".
	 */
	public String getDescriptions() {
		String des = "";

		if (!TextUtils.isEmpty(content)) {
			des = des + content + "\r\n\r\n";
		}
		if ("版本".contains("测试")) {
			des = des + "版本：" + "版本" + ver + "\r\n";
		} else {
			des = des + "版本：" + ver + "\r\n";
		}
		des = des + "大小：" + size + "M" + description;
		return des;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
