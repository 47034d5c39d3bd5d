/*
 * Builds the vhcFnService.getAbnormalOrders call for one vehicle, with no paging parameter.
 */
package cn.wl01.car.common.http.request;

/**
 * 收款账号异常的订单列表
 */
public class BankUnusualOrderListRequest extends Request {

	public BankUnusualOrderListRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.getAbnormalOrders";
	}
}
