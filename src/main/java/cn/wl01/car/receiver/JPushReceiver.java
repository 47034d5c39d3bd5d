/*
 * Handles JPush broadcasts. It logs registration and received notifications, opens the message
 * list when a notification is tapped, and passes custom messages to processCustomMessage. That
 * method parses the extras into BasePush and PushInfo. Depending on whether a user is logged in
 * and whether the push is meant for that user, it speaks text, posts a notification, logs the user
 * out, or broadcasts the refresh action that PayMoneyListActivity listens for.
 */
package cn.wl01.car.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.Log4AK;
import cn.wl01.car.common.util.SpeechUtils;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BasePush;
import cn.wl01.car.entity.MyUser;
import cn.wl01.car.entity.PushInfo;
import cn.wl01.car.module.im.ListMsgActivity;
import cn.wl01.car.module.im.Notifications;
import cn.wl01.car.module.im.OpenMsgActivity;
import cn.wl01.car.module.person.LoginWithAccountActivity;

/**
 * 极光推送广播接收
 */
public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Created on the first broadcast and kept in a static field afterwards.
	 */
	private static Log4AK log;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (log == null) {
			log = Log4AK.getLog(getClass(), true);
		}
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			log.d("Push用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			log.d("接受到推送下来的自定义消息");
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			log.d("[MyReceiver] 用户点击打开了通知");
			// A receiver is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start one.
			// CLEAR_TOP brings an existing ListMsgActivity forward.
			Intent i = new Intent(context, ListMsgActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			log.d("[MyReceiver] 接收到推送下来的通知");
		} else {
			log.d("[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Reads the notification id as an int, the connection-change extra as a boolean, and every
		// other key as a string.
		StringBuilder sb = new StringBuilder();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
					sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
					sb.append("\nkey:" + key + ", value:"
							+ bundle.getBoolean(key));
				} else {
					sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				}
			}
		}
		return sb.toString();
	}

	// 处理自定义消息
	private void processCustomMessage(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		BasePush base = new BasePush(extras);
		// Custom messages whose extras carry no code are ignored.
		if (!TextUtils.isEmpty(base.getCode())) {
			MyUser myuser = MyUserManager.getInstance(context).getUser();
			// When nobody is logged in, an exceptional_login push is dropped.
			if (myuser == null && "exceptional_login".equals(base.getCode())) {
				return;
			}
			PushInfo pinfo = GsonUtils.fromJson(extras, PushInfo.class);
			if (pinfo != null) {
				KVUsers kvUsers = new KVUsers(context);
				// Logged-out path: speaks the speech text if there is one, otherwise the message,
				// then posts a notification that opens the login screen and saves the car number.
				if (myuser == null) {
					if (!TextUtils.isEmpty(pinfo.getSpeech())) {
						SpeechUtils.getInstance(context).speak(pinfo.getSpeech());
					} else if (!TextUtils.isEmpty(message)) {
						SpeechUtils.getInstance(context).speak(message);
					}
					Notifications.notify(2, context,LoginWithAccountActivity.class, title, message);
					kvUsers.saveCarNo(pinfo.getCar());
					kvUsers.saveNoticeS(Notifications.Notification_Id);
				} else {
					// For a logged-in user, pushes whose user id differs from the current user's
					// are dropped without any effect.
					if (myuser.getUserInfo().getUserId() == pinfo.getUserId()) {
						// Another login was reported for this account: notify, clear the local
						// user, then finish every activity.
						if ("exceptional_login".equals(base.getCode())) {
							if (!TextUtils.isEmpty(message)) {
								SpeechUtils.getInstance(context).speak(message);
							}
							Notifications.notify(3, context,LoginWithAccountActivity.class, title, message);
							kvUsers.saveNoticeS(Notifications.Notification_Id);
							MyUserManager.getInstance(context).exits();
							IActivityManager.getInstance().finishAll();
						} else {
							// Speech is played only when the user has voice turned on. The
							// notification below is posted either way.
							if (!TextUtils.isEmpty(pinfo.getSpeech()) && myuser.isVoice()) {
								SpeechUtils.getInstance(context).speak(pinfo.getSpeech());
							}
							Bundle mbundle = new Bundle();
							mbundle.putString(JPushInterface.EXTRA_EXTRA, extras);
							Notifications.notify(0, context, OpenMsgActivity.class, title, message, mbundle);
							kvUsers.saveLNoticeS(Notifications.Notification_Id);
							// Every code except "custom" also triggers the list refresh broadcast.
							if (!"custom".equals(base.getCode())) {
								freshActivity(base, context);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 发送刷新广播
	 * 
	 * @param base
	 */
	private void freshActivity(BasePush base, Context context) {
		Intent intent = new Intent();
		// The same action that PayMoneyListActivity registers for and handles by reloading its
		// first page.
		intent.setAction("cn.wl01.car.refresh_tran_push");
		context.sendBroadcast(intent);
	}
}
