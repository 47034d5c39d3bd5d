package cn.wl01.car.module.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.wl01.app.R;
import cn.wl01.car.engine.MyUserManager;

/****
 *
 * 描述：通知栏 notify
 *
 */
public class Notifications {
	private static String TAG_LOG = "Notifications";

	/**
	 * Id用于取消notify的数值，注：每次创建notify必须唯一标识
	 */
	public static int Notification_Id = 1; // 自增长

	/**
	 * Type constants; every notify overload currently handles all types the same way.
	 */
	public interface NoType {
		int ORDER_PUSH = 0; // 单据推送
		int ORDER_TRAN = 1; // 转单
		int LOGIN_STATUS_OUT = 2; // 登陆状态失效
		int LOGIN_KICK = 3; // 登陆状态失效
	}

	/**
	 * 通知栏 notify
	 * 
	 * @param mContext
	 *            上下文
	 * @param target
	 *            点击后意图跳转地址
	 * @param NOTIFICATION_ID
	 *            通知栏唯一标识，也代表一条消息
	 * @param logo
	 *            通知栏图标
	 * @param title
	 *            标题（通知栏的标题）
	 * @param content
	 *            通知栏内容
	 * @param data
	 *            点击后跳转前传递的数据
	 */
	public static void notify(Context mContext, Class target, int NOTIFICATION_ID, int logo, String title, String content, Bundle data) {

		// Returns without posting anything, because no intent can be built without both.
		if (mContext == null || target == null) {
			return;
		}
		Intent mIntent = new Intent(mContext, target);
		if (data != null) {
			mIntent.putExtras(data);
		}
		Notification mNotification = new Notification(logo, "一站网", System.currentTimeMillis());
		mNotification.number = 0; // 消息数量不定义，显示在图标右下角的，
		MyUserManager.getInstance(mContext).getUser();
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动消失
		
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// NEW_TASK is required when the context is not an activity, such as a service or receiver.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The id is also the request code. With FLAG_UPDATE_CURRENT, a repeated id would overwrite
		// the extras of the earlier notification's intent.
		PendingIntent mContentIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 通知栏标题
		mNotification.setLatestEventInfo(mContext, title, content, mContentIntent);

		// 更新通知栏
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * 通知栏 notify : 重点是点击后意图跳转地址，无额外数据传递
	 * 
	 * @param type
	 *            通知栏处理状态
	 * @param mContext
	 *            上下文
	 * @param target
	 *            点击后意图跳转地址
	 * @param title
	 *            通知栏标题
	 * @param content
	 *            通知栏内容
	 * 
	 */
	public static void notify(int type, Context mContext, Class target, String title, String content) {

		// Every type falls to default and gets a new id.
		switch (type) {
		default:
			Notification_Id++;
			notify(mContext, target, Notification_Id, R.drawable.logo, title, content, null);
			break;
		}
	}

	/**
	 * 通知栏 notify : 数据传递
	 * 
	 * @param type
	 *            通知栏处理状态
	 * @param mContext
	 *            上下文
	 * @param target
	 *            点击后意图跳转地址
	 * @param title
	 *            通知栏标题
	 * @param content
	 *            通知栏内容
	 * @param data
	 *            点击后跳转前传递的数据
	 */
	public static void notify(int type, Context mContext, Class target, String title, String content, Bundle data) {
		switch (type) {
		default:
			Notification_Id++;
			notify(mContext, target, Notification_Id, R.drawable.logo, title, content, data);
			break;
		}
	}

	/**
	 * 根据Id信息，取消该条通知栏消息
	 */
	public static void cancelNotifyId(Context context, int id) {
		// The id must be the one the notification was posted with.
		if (context == null)
			return;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

}
