/*
 * Builds vhcFnService.checkUnlockCode. The constructor takes the code first and the vehicle id
 * second, the reverse of the SMS checks.
 */
package cn.wl01.car.common.http.request;

/**
 * 修改异常订单收款账号：校验客服给的解锁码
 */
public class BankUnusualLockCodeCheckRequest extends Request {

	public BankUnusualLockCodeCheckRequest(String code, String vhcId) {
		put("code", code);
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.checkUnlockCode";
	}
}
