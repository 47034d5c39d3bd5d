/*
 * Parameters pairing a vehicle id with the city id for the delCity call.
 */
package cn.wl01.car.common.http.request;

public class DriverDelCityRequest extends Request {

	public DriverDelCityRequest(String vhcId, String cityId) {
		put("vhcId", vhcId);
		put("cityId", cityId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcRegionService.delCity";
	}
}
