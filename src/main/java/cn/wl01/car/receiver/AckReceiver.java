/*
 * Answers the REGULARACK broadcast by making sure the JPush registration id is bound to the
 * logged-in user on the server, and by deleting stored traffic records near the start of each
 * month. registPush either starts JPush when it has no id yet, or sends the id when none has been
 * saved locally. While that request runs, ConnectServer clears the static is_permition flag so
 * overlapping broadcasts send nothing. When the server accepts the id, it is saved through kv and
 * two background services are started.
 */
package cn.wl01.car.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.Wl01AppContext;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.db.dao.NetTrafficDao;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.MyUser;
import cn.wl01.car.services.BackgroundService;
import cn.wl01.car.services.BaseDataService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 定时处理push注册、删除流量记录
 */
public class AckReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared by every instance. It is false from the request's onStart until its
	 * onFinish.
	 */
	public static boolean is_permition = true;// 防止重复提交
	public final static String REGULARACK = "cn.wl01.car.receiver.ACK";
	public static final int REQUESTCODE = 2000;
	public KVUsers kv;
	public static final int TIME = 30;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(REGULARACK)) {
			// 注册push
			registPush(context);
			// 删除流量
			delTraffics(context);
		}
	}	

	/**
	 * 删除流量记录
	 * @param context
	 */
	public void delTraffics(Context context){
		Date today = new Date(); 
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
        // Gives the first day of the current month at midnight, formed as year-month followed by
        // "-1 00:00:00".
        String startTime = sDateFormat.format(today)+"-1 00:00:00";
        long day = 3;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			java.util.Date d1 = df.parse(startTime);
			java.util.Date d2 = new java.util.Date();
			// Counts whole days since the month began. For example, 36 hours in gives 1, so
			// records are deleted on roughly the first two days. If parsing fails, day stays 3 and
			// nothing is deleted.
			day =(d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) { }
		if(day<=1){
			new NetTrafficDao(context).delTraffics(null);
		}
	}
	
	
	/**
	 * 注册push
	 * 
	 * @param context
	 */
	public void registPush(Context context) {
		if (is_permition) {
			String push_id = JPushInterface.getRegistrationID(context);
			// With no registration id yet, JPush is initialised and sending is left to a later
			// broadcast.
			if (TextUtils.isEmpty(push_id)) {
				Wl01AppContext.iniJPush(context);
			} else {
				kv = new KVUsers(context);
				// Sends only while no id has been saved. A successful reply stores it, which stops
				// further sends.
				if (TextUtils.isEmpty(kv.getPushId())) {
					sendPushId(context, push_id);
				}
			}
		}
	}

	/**
	 * 发送pushId
	 * 
	 * @param context
	 * @param push_id
	 */
	public void sendPushId(Context context, String push_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		MyUser myuser = MyUserManager.getInstance(context).getUser();
		// Requires a logged-in user with a positive user id. Otherwise nothing is sent and
		// is_permition stays true.
		if (myuser != null && myuser.getUserInfo().getUserId()>0) {
			map.put("userId", myuser.getUserInfo().getUserId());
			map.put("regId", push_id);
			ClientAPI.sendPushId(context, map, new ConnectServer(context, push_id));
		}

	}

	// 相关回调
	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		String push_id = "";
		Context context;

		ConnectServer(Context context, String push_id) {
			this.push_id = push_id;
			this.context = context;
		}

		@Override
		public void onStart() {
			is_permition = false;
		}

		@Override
		public void onFinish() {
			is_permition = true;
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				MyUser myuser = MyUserManager.getInstance(context).getUser();
				if (myuser != null) {
					// kv is assigned in registPush before it calls sendPushId. The id is saved
					// only when a user is still logged in at reply time.
					kv.setPushId(push_id);
					context.startService(new Intent(context,BackgroundService.class));
					context.startService(new Intent(context,BaseDataService.class));
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			Log.d("推送", "绑定极光id失败");
		}
	}

}
