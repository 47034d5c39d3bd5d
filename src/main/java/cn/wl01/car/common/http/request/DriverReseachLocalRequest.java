/*
 * Builds userService.getVhcDrivers for one vehicle, with no name filter and no paging.
 */
package cn.wl01.car.common.http.request;

/**
 * 车辆已有的司机
 */
public class DriverReseachLocalRequest extends Request {

	public DriverReseachLocalRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.getVhcDrivers";
	}
}
