/*
 * Sends vehicle, driver, target account and orders to vhcFnService.updateOrderAccount. orderIds is
 * passed through unchanged, so the caller joins the ids, as in "12,15".
 */
package cn.wl01.car.common.http.request;

/**
 * 把异常订单的收款账号改为当前银行卡，orderIds以逗号分隔
 */
public class BankUnusualBindCardRequest extends Request {

	public BankUnusualBindCardRequest(String vhcId, String driverId, String accountId, String orderIds) {
		put("vhcId", vhcId);
		put("driverId", driverId);
		put("accountId", accountId);
		put("orderIds", orderIds);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.updateOrderAccount";
	}
}
