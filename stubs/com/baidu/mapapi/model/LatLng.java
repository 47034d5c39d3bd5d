/*
 * Stand-in for the map SDK's com.baidu.mapapi.model.LatLng, which can't be had here: a point
 * given as latitude then longitude, in degrees.
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
