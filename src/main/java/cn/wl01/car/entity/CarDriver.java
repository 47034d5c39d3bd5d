/*
 * Serializable driver record, also stored inside MyUser. The id field identifies the record while
 * driverId identifies the driver. MyUser.setcDriver fills only the driver id, name, mobile, status
 * and avatar, so id and isDefaultDriver stay unset there.
 */
package cn.wl01.car.entity;

import java.io.Serializable;

/**
 * 司机
 */
public class CarDriver implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 记录ID
	private String driverId;// 司机ID
	private String driverName;// 司机姓名
	private String mobile;// 手机号
	/**
	 * These are plain ints with no named constants, so callers compare against the numbers
	 * directly.
	 */
	private int driverStatus;// 0已停用 1新注册 2认证失败 3认证成功
	private int isDefaultDriver;// 1为车辆的默认司机
	/**
	 * The avatar has a setter but no getter in this class.
	 */
	private String guid;// 头像

	public String getId() {
		return id;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getDriverStatus() {
		return driverStatus;
	}

	public void setDriverStatus(int driverStatus) {
		this.driverStatus = driverStatus;
	}

	public int getIsDefaultDriver() {
		return isDefaultDriver;
	}

	public void setIsDefaultDriver(int isDefaultDriver) {
		this.isDefaultDriver = isDefaultDriver;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
