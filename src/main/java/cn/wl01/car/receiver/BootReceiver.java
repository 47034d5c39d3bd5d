/*
 * Starts LocationService for every broadcast it receives, whatever the broadcast's action.
 */
package cn.wl01.car.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.wl01.car.services.LocationService;

/**
 * 收到广播后启动定位服务
 */
public class BootReceiver extends BroadcastReceiver {

	public static final String ACTION_LOCATION = "cn.wl01.car.receiver.locationreceiver";
	public static final int TIME = 300;
	public static final int REQUESTCODE = 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动服务
		Intent startServiceIntent = new Intent(context,LocationService.class);
		startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(startServiceIntent);
	}	
}
