/*
 * Sets one repeating wake-up alarm for the location broadcast and then stops; the alarm keeps
 * firing after the service is gone.
 */
package cn.wl01.car.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import cn.wl01.car.receiver.BootReceiver;

/**
 * 推送id绑定成功后由AckReceiver启动：开始每BootReceiver.TIME秒发一次定位广播，
 * BootReceiver收到后启动LocationService上传位置。设好后服务自行停止
 */
public class BackgroundService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent local = new Intent(this, BootReceiver.class);
		local.setAction(BootReceiver.ACTION_LOCATION);
		// 同一个requestCode，再次启动只是替换原来的定时
		PendingIntent pi = PendingIntent.getBroadcast(this, BootReceiver.REQUESTCODE, local,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Elapsed-time alarm that wakes the device: first fire now, then every TIME seconds,
		// multiplied as a long so large values cannot overflow int.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				BootReceiver.TIME * 1000L, pi);
		// stopSelf with startId stops only if no later start came in; START_NOT_STICKY keeps the
		// system from restarting it after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
