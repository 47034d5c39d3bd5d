/*
 * Parameters pairing a vehicle with the driver chosen for it; setOptionalParams is overridden to
 * add nothing.
 */
package cn.wl01.car.common.http.request;

public class DriverSetDefaultDriverRequest extends Request {

	public DriverSetDefaultDriverRequest(String vhcId, String driverId) {
		put("vhcId", vhcId);
		put("driverId", driverId);
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.vhcChoiceDriver";
	}

	@Override
	public void setOptionalParams() {
	}
}
