/*
 * Request carrying only the vehicle id, for the call that looks up the account by vehicle.
 */
package cn.wl01.car.common.http.request;

public class BankCardInfoRequest extends Request {

	public BankCardInfoRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.getAccountByVhc";
	}

}
