/*
 * Builds the vhcFnService.getAbnormalOrderCount call; its only parameter is the vehicle id.
 */
package cn.wl01.car.common.http.request;

/**
 * 收款账号异常的订单数和金额
 */
public class BankUnusualOrderRequest extends Request {

	public BankUnusualOrderRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.getAbnormalOrderCount";
	}
}
