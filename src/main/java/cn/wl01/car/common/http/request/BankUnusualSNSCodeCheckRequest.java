/*
 * Sends the vehicle id and the entered code to vhcFnService.checkAbnormalSmsCode, the check paired
 * with BankUnusualSNSCodeSendRequest.
 */
package cn.wl01.car.common.http.request;

/**
 * 修改异常订单收款账号：校验短信验证码
 */
public class BankUnusualSNSCodeCheckRequest extends Request {

	public BankUnusualSNSCodeCheckRequest(String vhcId, String code) {
		put("vhcId", vhcId);
		put("code", code);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.checkAbnormalSmsCode";
	}
}
