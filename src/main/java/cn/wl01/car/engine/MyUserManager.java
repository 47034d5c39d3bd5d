/*
 * Holds the signed-in user in memory and mirrors it to KVUsers as JSON: the constructor parses any
 * stored user, and every change goes through save so the stored copy matches the one in memory.
 * The instance is tied to an application context and is rebuilt, rereading storage, when a
 * different one is passed. Login also hands the completion statuses to VhcStatusManager. The
 * setters that change the driver or the voice setting do nothing when nobody is signed in.
 */
package cn.wl01.car.engine;

import android.content.Context;
import android.text.TextUtils;

import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.car.entity.MyUser;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.car.entity.VhcStatus;

/**
 * 当前登录的用户。用户以json存在KVUsers中，重启后仍在；各界面拿到的是同一个MyUser对象，
 * 每次修改后立即保存
 */
public class MyUserManager {
	/**
	 * The shared instance is replaced, not reset, when the application context changes.
	 */
	private static MyUserManager instance;

	private Context appContext;
	private KVUsers kvUsers;
	private MyUser user;

	private MyUserManager(Context appContext) {
		this.appContext = appContext;
		kvUsers = new KVUsers(appContext);
		String json = kvUsers.getUser();
		if (!TextUtils.isEmpty(json)) {
			user = GsonUtils.fromJson(json, MyUser.class);
		}
	}

	/**
	 * 应用上下文变了(应用重建)时重新从存储读取用户；context为null(如界面已离开)时用现有的
	 */
	public static synchronized MyUserManager getInstance(Context context) {
		// The check compares references with the application context, so activity contexts from
		// the same app reuse the existing instance.
		if (instance == null || context != null && instance.appContext != context.getApplicationContext()) {
			instance = new MyUserManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 当前用户，没有登录时为null
	 */
	public MyUser getUser() {
		return user;
	}

	/**
	 * 登录成功：以返回的用户信息开始新的用户，当前司机取自用户信息；其中的完善状态交给VhcStatusManager
	 */
	public void setLoginUserInfo(UserInfo info) {
		user = new MyUser();
		user.setUserInfo(info);
		// This call must follow setUserInfo, because the no-argument setcDriver builds the driver
		// from the user info just set.
		user.setcDriver();
		save();
		// The user info is serialized and parsed back as VhcStatus, so only fields with matching
		// names (vhc_status, driver_status, city_status) carry over.
		VhcStatusManager.setVs(GsonUtils.fromJson(GsonUtils.createGsonString(info), VhcStatus.class));
	}

	/**
	 * 更新用户信息(注册完成时没有用户则新建)，当前司机和语音开关不变
	 */
	public void setUserInfo(UserInfo info) {
		if (user == null) {
			user = new MyUser();
		}
		user.setUserInfo(info);
		save();
	}

	/**
	 * 设置当前司机
	 */
	public void setCarDriver(CarDriver driver) {
		if (user != null) {
			user.setcDriver(driver);
			save();
		}
	}

	/**
	 * 语音播报开关
	 */
	public void setVoice(boolean voice) {
		if (user != null) {
			user.setVoice(voice);
			save();
		}
	}

	/**
	 * 退出登录：清掉用户和推送id
	 */
	public void exits() {
		user = null;
		kvUsers.logOut();
	}

	private void save() {
		kvUsers.saveUser(GsonUtils.createGsonString(user));
	}
}
