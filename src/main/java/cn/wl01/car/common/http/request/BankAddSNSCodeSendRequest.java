/*
 * Builds the vhcFnService.sendAccountSmsCode call; the vehicle id is its only parameter.
 */
package cn.wl01.car.common.http.request;

/**
 * 绑定银行卡：发送短信验证码
 */
public class BankAddSNSCodeSendRequest extends Request {

	public BankAddSNSCodeSendRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.sendAccountSmsCode";
	}
}
