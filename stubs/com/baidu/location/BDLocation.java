/*
 * Stand-in for the location SDK's com.baidu.location.BDLocation, which can't be had here: one
 * position fix with the members the app reads (type, latitude, longitude, city).
 */
package com.baidu.location;

public class BDLocation {
	/** 定位成功（GPS）的类型码；162~167 为定位失败 */
	public static final int TypeGpsLocation = 61;

	private int locType;
	private double latitude;
	private double longitude;
	private String city;

	public BDLocation(int locType, double latitude, double longitude, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
