/*
 * Stores the starting point of a mobile-data traffic measurement in TRAFFIC_INFO_KV: the app's
 * byte count, the device's byte count and the start time are written in one commit. A flag marks
 * whether counting is running, and the app uid is kept alongside. The getters return 0, "" or
 * false when nothing has been saved, so an unsaved start reads as zero.
 */
package cn.wl01.car.db.sharedpreferences;

import android.content.Context;

import cn.wl01.car.db.sharedpreferences.KVConstants.TrafficKV;

/**
 * 移动网流量统计的起点：开启时的本应用流量、全部移动网流量、开始时间，是否在统计中，以及本应用的uid
 */
public class KVTraffic {
	private KV mKV;

	public KVTraffic(Context context) {
		mKV = new KV(context, TrafficKV.TRAFFIC_INFO_KV);
	}

	/**
	 * 保存移动网开启时的流量起点(字节)和开始时间
	 */
	public void saveTraffic(long trafficApp, long trafficAll, String startTime) {
		// The three start values are committed together, so the two counters and the time come
		// from the same save.
		mKV.put(TrafficKV.TRAFFIC_APP, trafficApp)
				.put(TrafficKV.TRAFFIC_ALL, trafficAll)
				.put(TrafficKV.TRAFFIC_START_TIME, startTime).commit();
	}

	public long getTrafficApp() {
		return mKV.getLong(TrafficKV.TRAFFIC_APP, 0);
	}

	public long getTrafficAll() {
		return mKV.getLong(TrafficKV.TRAFFIC_ALL, 0);
	}

	public String getStartTime() {
		return mKV.getString(TrafficKV.TRAFFIC_START_TIME, "");
	}

	/**
	 * 是否正在统计(移动网开着)
	 */
	public void setOpenFlag(boolean open) {
		mKV.put(TrafficKV.TRAFFIC_OPEN_FLAG, open).commit();
	}

	public boolean getOpenFlag() {
		return mKV.getBoolean(TrafficKV.TRAFFIC_OPEN_FLAG, false);
	}

	/**
	 * 本应用的uid，0表示还没取到
	 */
	public void setAppId(int appId) {
		mKV.put(TrafficKV.APP_ID, appId).commit();
	}

	public int getAppId() {
		return mKV.getInt(TrafficKV.APP_ID, 0);
	}
}
