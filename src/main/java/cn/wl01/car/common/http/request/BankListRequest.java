/*
 * Request with no parameters of its own; only its method identifier differs.
 */
package cn.wl01.car.common.http.request;

public class BankListRequest extends Request {

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.findBankList";
	}

}
