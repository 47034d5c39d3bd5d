/*
 * Mutable province-city pair keyed by city id; CityManager finds the province name by matching
 * this id.
 */
package cn.wl01.car.entity;

/**
 * 一个省市对（ID为市的ID）
 */
public class RegionInfo {

	private String id;// 市ID
	private String province;// 省名称
	/**
	 * Holds the city's short name, not its full name.
	 */
	private String city;// 市简称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
