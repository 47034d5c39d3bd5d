/*
 * Sends the vehicle id and the code the user entered to vhcFnService.checkAccountSmsCode.
 */
package cn.wl01.car.common.http.request;

/**
 * 绑定银行卡：校验短信验证码
 */
public class BankAddSNSCodeCheckRequest extends Request {

	public BankAddSNSCodeCheckRequest(String vhcId, String code) {
		put("vhcId", vhcId);
		put("code", code);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.checkAccountSmsCode";
	}
}
