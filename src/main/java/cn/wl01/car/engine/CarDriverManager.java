/*
 * Finds a driver in a list by mobile number with a linear scan and returns the first match.
 */
package cn.wl01.car.engine;

import cn.wl01.car.entity.CarDriver;

import java.util.List;

/**
 * 司机查找
 */
public class CarDriverManager {

	/**
	 * 列表中手机号为phone的第一个司机，没有时为null
	 */
	public static CarDriver getDriverByPhone(List<CarDriver> list, String phone) {
		if (list == null || phone == null) {
			return null;
		}
		for (CarDriver driver : list) {
			// Calling equals on phone rather than on the driver's mobile skips drivers whose
			// mobile is null without error.
			if (phone.equals(driver.getMobile())) {
				return driver;
			}
		}
		return null;
	}
}
