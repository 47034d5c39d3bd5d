/*
 * Request carrying only the vehicle id for the city list call.
 */
package cn.wl01.car.common.http.request;

public class DriverCityListRequest extends Request {

	public DriverCityListRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcRegionService.getCityList";
	}
}
