/*
 * Builds the parameters for binding a bank account to a vehicle, copying the fields of a BankInput
 * under the server's key names, and names the target method through getMethodIdentifier.
 */
package cn.wl01.car.common.http.request;

import android.text.TextUtils;

import cn.wl01.car.entity.BankInput;

public class BankBindCardRequest extends Request {

	public BankBindCardRequest(BankInput bankInput, String vhcId,
			String driverId) {
		put("vhcId", vhcId);
		// TextUtils.isEmpty is true for null or "", so a missing driver id is sent as the number 0
		// rather than as text.
		if (TextUtils.isEmpty(driverId)) {
			put("driverId", 0);
		} else {
			put("driverId", driverId);
		}
		put("accountType", bankInput.getType());// 1、个人 2、公户
		put("bank", bankInput.getName());
		put("cardNo", bankInput.getBankNo());
		put("cardUser", bankInput.getBankMan());
		put("cardProvince", bankInput.getProvince());
		put("cardCity", bankInput.getCity());
		put("cardSite", bankInput.getBranch());
		put("subBankId", bankInput.getSubBankId());
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.submitAccount";
	}

}
