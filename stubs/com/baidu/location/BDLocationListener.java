/*
 * Stand-in for the location SDK's com.baidu.location.BDLocationListener, which can't be had here.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
