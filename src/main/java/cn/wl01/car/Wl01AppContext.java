/*
 * When the process starts, sets up image loading and push, then starts a repeating alarm that
 * broadcasts AckReceiver.REGULARACK. It also registers NetWorkReceiver for connectivity changes in
 * code. iniJPush is static and always passes the application context of whatever context it gets.
 */
package cn.wl01.car;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.config.ImageLoaderConfig;
import cn.wl01.car.receiver.AckReceiver;
import cn.wl01.car.receiver.NetWorkReceiver;

/**
 * 应用：启动时初始化图片加载和推送，开始定时发出AckReceiver的广播(注册推送、清理流量记录)，
 * 并注册网络变化的监听(NetWorkReceiver)
 */
public class Wl01AppContext extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfig.initImageLoader(this);
		iniJPush(this);
		startAck();
		// 清单里注册的网络变化广播(7.0起)收不到，运行时注册：统计移动网流量
		registerReceiver(new NetWorkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * 初始化推送，之后才有注册id
	 */
	public static void iniJPush(Context context) {
		JPushInterface.init(context.getApplicationContext());
	}

	/**
	 * 每AckReceiver.TIME秒一次，马上开始
	 */
	private void startAck() {
		Intent intent = new Intent(this, AckReceiver.class);
		intent.setAction(AckReceiver.REGULARACK);
		// With the same REQUESTCODE and FLAG_UPDATE_CURRENT, a restarted process gets an equal
		// PendingIntent, so setRepeating replaces the earlier alarm rather than adding a second
		// one.
		PendingIntent pi = PendingIntent.getBroadcast(this, AckReceiver.REQUESTCODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires right away. TIME is in seconds and is multiplied by 1000L so
		// the millisecond interval is computed in long arithmetic.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				AckReceiver.TIME * 1000L, pi);
	}
}
