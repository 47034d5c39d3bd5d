/*
 * One-shot location upload. onStartCommand checks for a logged-in user, builds a Baidu
 * LocationClient once for a single high-accuracy bd09ll fix with GPS, and either starts it or asks
 * the running client for a new fix. MyLocationListener stores the fix through KVUsers, then
 * sendLocation checks the user again and posts latitude, longitude, time and city along with the
 * vehicle id and push registration id. The service stops itself when there is no user, when the
 * fix fails and when the upload finishes; onDestroy stops the client.
 */
package cn.wl01.car.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.baidu.lbs.LocationInfo;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.request.AddVhcLocRequest;
import cn.wl01.car.common.util.date.DateUtil;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.MyUser;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：定位一次，记下位置(KVUsers.saveGPSXY，"纬度,经度,地址,城市"，这里没有地址)并上传到服务器，然后自行停止。
 * 没有登录的用户时什么也不做
 */
public class LocationService extends Service {
	private LocationClient mLocationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a user there is no vehicle id to upload for, so the service stops before any
		// location work.
		MyUser myuser = MyUserManager.getInstance(this).getUser();
		if (myuser == null || myuser.getUserInfo() == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// The client and its listener are created once per service instance, so a repeated start
		// reuses them and never registers the listener twice.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(0);// 只定位一次
			option.setOpenGps(true);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new MyLocationListener());
		}
		// A client that is already started is asked for a fresh fix instead of being started
		// again.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 上传位置，结束后停止服务
	 */
	private void sendLocation(BDLocation location) {
		// Read again because the user can change between the start and the arrival of the fix.
		MyUser myuser = MyUserManager.getInstance(this).getUser();
		if (myuser == null || myuser.getUserInfo() == null) {
			stopSelf();
			return;
		}
		LocationInfo info = new LocationInfo();
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		info.setLocationTime(DateUtil.getNowTime());
		info.setCity(location.getCity());
		AddVhcLocRequest request = new AddVhcLocRequest(myuser.getUserInfo().getVhcId(),
				JPushInterface.getRegistrationID(this));
		request.setLocation(info);
		ClientAPI.requestAPIServer(this, request.getMap(), new ConnectServer());
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 162~167 为定位失败
			if (location == null || (location.getLocType() >= 162 && location.getLocType() <= 167)) {
				stopSelf();
				return;
			}
			// e.g. 30.5 and 114.3 with city Wuhan are stored as "30.5,114.3,,Wuhan"; a null city
			// is appended as the text "null".
			new KVUsers(LocationService.this).saveGPSXY(location.getLatitude() + ","
					+ location.getLongitude() + ",," + location.getCity());
			sendLocation(location);
		}
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String response) {
		}

		@Override
		public void onFailure(int code, String msg) {
		}

		@Override
		public void onFinish() {
			// Stops the service whatever the response was, once the upload attempt has ended.
			stopSelf();
		}
	}
}
