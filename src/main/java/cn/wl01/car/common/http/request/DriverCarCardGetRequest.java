/*
 * Builds the vhcService.getDriverLic call, keyed by driverId rather than by vehicle.
 */
package cn.wl01.car.common.http.request;

/**
 * 查询司机证件图片
 */
public class DriverCarCardGetRequest extends Request {

	public DriverCarCardGetRequest(String driverId) {
		put("driverId", driverId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcService.getDriverLic";
	}
}
