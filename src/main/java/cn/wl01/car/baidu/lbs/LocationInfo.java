/*
 * Holds one location fix: coordinates as doubles, and the time and address parts as strings.
 * district and addrStr have getters here but no setters.
 */
package cn.wl01.car.baidu.lbs;

/**
 * 一次定位的结果
 */
public class LocationInfo {

	/**
	 * Unset coordinates read as 0.0. That is a real position, so a missing fix cannot be told
	 * apart from zero by the value alone.
	 */
	private double longitude;// 经度
	private double latitude;// 纬度
	private String locationTime;// 定位时间
	private String province;// 省
	private String city;// 市
	private String district;// 区县
	private String addrStr;// 详细地址

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLocationTime() {
		return locationTime;
	}

	public void setLocationTime(String locationTime) {
		this.locationTime = locationTime;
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

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
