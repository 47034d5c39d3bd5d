/*
 * Sends the vehicle id and a cityIds string joined by the caller, such as "1,2", to
 * vhcRegionService.addCity.
 */
package cn.wl01.car.common.http.request;

/**
 * 添加常跑城市，cityIds以逗号分隔
 */
public class DriverAddCityRequest extends Request {

	public DriverAddCityRequest(String vhcId, String cityIds) {
		put("vhcId", vhcId);
		put("cityIds", cityIds);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcRegionService.addCity";
	}
}
