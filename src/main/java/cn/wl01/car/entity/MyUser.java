/*
 * Mutable state of the signed-in user, which MyUserManager saves as JSON after every change.
 */
package cn.wl01.car.entity;

import android.text.TextUtils;

/**
 * 当前登录的用户：用户信息、当前司机、语音播报开关
 */
public class MyUser {

	private UserInfo userInfo;// 用户信息
	private CarDriver cDriver;// 当前司机
	/**
	 * Defaults to true, so a user created at login has voice on until setVoice(false) is called.
	 */
	private boolean voice = true;// 语音播报

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public CarDriver getcDriver() {
		return cDriver;
	}

	public void setcDriver(CarDriver cDriver) {
		this.cDriver = cDriver;
	}

	/**
	 * 由用户信息中的司机生成当前司机，用户信息中没有司机时为null
	 */
	public void setcDriver() {
		// Cleared first, so user info without a driver id leaves no stale driver behind.
		cDriver = null;
		// An empty driver id counts as no driver; on a driver that is built, the record id and
		// default flag stay unset.
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getDriverId())) {
			CarDriver driver = new CarDriver();
			driver.setDriverId(userInfo.getDriverId());
			driver.setDriverName(userInfo.getDriverName());
			driver.setMobile(userInfo.getDriverMobile());
			driver.setDriverStatus(userInfo.getDriverStatus());
			driver.setGuid(userInfo.getGuid());
			cDriver = driver;
		}
	}

	public boolean isVoice() {
		return voice;
	}

	public void setVoice(boolean voice) {
		this.voice = voice;
	}
}
