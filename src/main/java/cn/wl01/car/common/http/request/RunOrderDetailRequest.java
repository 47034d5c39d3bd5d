/*
 * Builds orderService.getRunOrderDetail with the order id as its only parameter.
 */
package cn.wl01.car.common.http.request;

/**
 * 运单详情
 */
public class RunOrderDetailRequest extends Request {

	public RunOrderDetailRequest(String orderId) {
		put("orderId", orderId);
	}

	@Override
	public String getMethodIdentifier() {
		return "orderService.getRunOrderDetail";
	}
}
