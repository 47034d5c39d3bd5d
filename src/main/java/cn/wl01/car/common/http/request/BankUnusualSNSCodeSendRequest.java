/*
 * Builds the vhcFnService.sendAbnormalSmsCode call; vhcId is its only parameter besides the method
 * name.
 */
package cn.wl01.car.common.http.request;

/**
 * 修改异常订单收款账号：发送短信验证码
 */
public class BankUnusualSNSCodeSendRequest extends Request {

	public BankUnusualSNSCodeSendRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.sendAbnormalSmsCode";
	}
}
