/*
 * Parameters for submitting a bank account, copied field by field from a BankInput plus the
 * vehicle and driver ids.
 */
package cn.wl01.car.common.http.request;

import android.text.TextUtils;

import cn.wl01.car.entity.BankInput;

public class BankBindCardRequest extends Request {

	public BankBindCardRequest(BankInput BankInput, String vhcId,
			String driverId) {
		put("vhcId", vhcId);
		// TextUtils.isEmpty is true for null or "", so a missing driver id is sent as the integer
		// 0, while e.g. "17" goes as the string "17".
		if (TextUtils.isEmpty(driverId)) {
			put("driverId", 0);
		} else {
			put("driverId", driverId);
		}
		put("accountType", BankInput.getType());// 1、个人 2、公户
		put("bank", BankInput.getName());
		put("cardNo", BankInput.getBankNo());
		put("cardUser", BankInput.getBankMan());
		put("cardProvince", BankInput.getProvince());
		put("cardCity", BankInput.getCity());
		put("cardSite", BankInput.getBranch());
		put("subBankId", BankInput.getSubBankId());
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.submitAccount";
	}

}
