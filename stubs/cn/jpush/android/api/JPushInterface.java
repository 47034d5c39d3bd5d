/*
 * Stand-in for the push service SDK's JPushInterface (cn.jpush.android.api), which can't be had
 * here. Only the members the app calls: the broadcast actions and extras that JPushReceiver reads,
 * init, onResume/onPause and getRegistrationID. No push connection is made: a push is delivered by
 * sending the broadcast with these actions and extras.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_TITLE = "jpush.extra.TITLE";
	public static final String EXTRA_MESSAGE = "jpush.extra.MESSAGE";
	public static final String EXTRA_EXTRA = "jpush.extra.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "jpush.extra.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "jpush.extra.CONNECTION_CHANGE";

	// 注册id：init 之前为空
	private static String registrationId = "";

	/**
	 * Registers this device: the id is the system property wl01.pushId when set, else one made
	 * once and kept in memory.
	 */
	public static void init(Context context) {
		if (registrationId.length() == 0) {
			String id = System.getProperty("wl01.pushId");
			if (id == null || id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			}
			registrationId = id;
		}
	}

	/** The id given by init, "" before it. */
	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
