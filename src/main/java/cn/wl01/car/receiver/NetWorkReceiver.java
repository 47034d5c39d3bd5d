/*
 * Records mobile-data use per session. Each connectivity broadcast checks whether the mobile
 * network is connected. If it is, any open session is closed and a new snapshot of this app's byte
 * counters and the device's total mobile byte counters is saved in KVTraffic, together with a
 * start time and an open flag. Otherwise the open session is closed: the snapshot is subtracted
 * from the current counters and the difference is inserted through NetTrafficDao. getCTriffics
 * returns the current session's use without closing it.
 */
package cn.wl01.car.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import cn.wl01.car.db.dao.NetTrafficDao;
import cn.wl01.car.db.sharedpreferences.KVTraffic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 网络改变的监听
 */
public class NetWorkReceiver extends BroadcastReceiver {

	/**
	 * Only used inside openMobileTriffic. The static methods read the session back from KVTraffic,
	 * not from these fields.
	 */
	private long traffic_app,  traffic_all;
	private String startTime;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any connectivity broadcast lands here. A connected mobile network saves any open session
		// and starts a new snapshot, and anything else closes the session.
		if(isConnectedMTriffic(context)){
			openMobileTriffic(context);
		}else{
			closeMobileTriffic(context);
		}
	}
	 
	/**
	 * 判断移动网是否开启
	 * @return
	 */
	public static boolean isConnectedMTriffic(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    return mobileInfo!=null?mobileInfo.isConnected():false;
	}
	
	/**
	 * 移动网开启时记录起始流量
	 */
	private void openMobileTriffic(Context context) {
		// Closing first means a repeated "connected" broadcast stores the previous session as a
		// record before the new snapshot overwrites it.
		closeMobileTriffic(context);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		startTime = sDateFormat.format(new Date());
		traffic_app = getAppMTriffic(context);
		traffic_all = getAllMTriffic();
		KVTraffic kvObj = new KVTraffic(context);
		kvObj.saveTraffic(traffic_app, traffic_all, startTime);
		kvObj.setOpenFlag(true);
	}
	
	/**
	 * 移动网关闭时保存本次流量记录
	 */
	public static void closeMobileTriffic(Context context) {
		KVTraffic kvObj = new KVTraffic(context);
		// The open flag keeps a session from being recorded twice. It is cleared before the
		// counters are read.
		if(kvObj.getOpenFlag()){
			kvObj.setOpenFlag(false);
			// Usage is the current counter minus the snapshot. For example, a snapshot of
			// 1,000,000 and a current value of 1,250,000 give 250,000 bytes.
			long traffic_app = getAppMTriffic(context)-kvObj.getTrafficApp();
			long traffic_all = getAllMTriffic()-kvObj.getTrafficAll();
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String endTime = sDateFormat.format(new Date());
			new NetTrafficDao(context).insertTraffic(traffic_app, traffic_all, kvObj.getStartTime(), endTime);
		}
	}
	
	/**
	 * 获取本次移动网已用流量
	 */
	public static ArrayList<Long> getCTriffics(Context context) { 
		ArrayList<Long> traffics = new ArrayList<Long>(); 
		long traffic_app = 0;  
		long traffic_all = 0; 
		KVTraffic kvObj = new KVTraffic(context);
		// With no open session, both values stay 0.
		if(kvObj.getOpenFlag()){
			traffic_app = getAppMTriffic(context)-kvObj.getTrafficApp();
			traffic_all = getAllMTriffic()-kvObj.getTrafficAll();
		}
		// Index 0 holds this app's bytes and index 1 the device's total mobile bytes.
		traffics.add(traffic_app);
		traffics.add(traffic_all);
		return traffics;
	}
	
	/**
	 * 获取当前应用移动网流量信息
	 */
	public static long getAppMTriffic(Context context) {
		long down_total = TrafficStats.getUidRxBytes(getAppId(context));
		long up_total = TrafficStats.getUidTxBytes(getAppId(context));
		return down_total+up_total;
	}
	
	/**
	 * 获取所有移动网流量信息
	 */
	public static long getAllMTriffic() {
		long down_total = TrafficStats.getMobileRxBytes();
		long up_total = TrafficStats.getMobileTxBytes();
		return down_total+up_total;
	}
	
	/**
	 * 获取当前应用uid
	 * @param context
	 * @return
	 */
	public static int getAppId(Context context){
		KVTraffic kvObj = new KVTraffic(context);
		int id = kvObj.getAppId();
		// 0 means no uid has been cached yet. The running process named after the package supplies
		// the uid, which is then cached. If no such process is found, 0 is returned.
		if(id==0){
			ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			     if (context.getPackageName().equals(appProcess.processName)) {//Your application name
			          id = appProcess.uid;//here you will get integer identifying your app 
			          kvObj.setAppId(id);
			          break;
			     }
			}
		}
		
		return id;
	}
}
