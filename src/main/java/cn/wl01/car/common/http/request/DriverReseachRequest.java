/*
 * Sends both filter strings and the int cursor to userService.searchDriver; the filters are put
 * even when they are empty.
 */
package cn.wl01.car.common.http.request;

/**
 * 按姓名和手机号查找司机，id为上一页最后一个司机的ID，0为第一页
 */
public class DriverReseachRequest extends Request {

	public DriverReseachRequest(String driverName, String mobile, int id) {
		put("driverName", driverName);
		put("mobile", mobile);
		put("id", id);
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.searchDriver";
	}
}
