/*
 * Three completion flags, for vehicle documents, driver documents and frequent cities.
 * MyUserManager fills it at login from the UserInfo fields of the same names and passes it to
 * VhcStatusManager.
 */
package cn.wl01.car.entity;

/**
 * 车辆资料的完善状态，0为未完善
 */
public class VhcStatus {

	private int vhc_status;// 车辆证件
	private int driver_status;// 司机证件
	private int city_status;// 常跑城市

	public int getVhc_status() {
		return vhc_status;
	}

	public void setVhc_status(int vhc_status) {
		this.vhc_status = vhc_status;
	}

	public int getDriver_status() {
		return driver_status;
	}

	public void setDriver_status(int driver_status) {
		this.driver_status = driver_status;
	}

	public int getCity_status() {
		return city_status;
	}

	public void setCity_status(int city_status) {
		this.city_status = city_status;
	}
}
