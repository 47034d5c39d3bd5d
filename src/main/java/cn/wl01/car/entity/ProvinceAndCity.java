/*
 * Read-only province or city record; the type field tells which of the two it is.
 */
package cn.wl01.car.entity;

/**
 * 省或市
 */
public class ProvinceAndCity {

	private String id;
	private String name;// 名称
	private String short_name;// 简称
	private String code;// 行政区划代码
	private int type;// 35省 36市

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShort_name() {
		return short_name;
	}

	public String getCode() {
		return code;
	}

	public int getType() {
		return type;
	}
}
