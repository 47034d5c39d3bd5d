/*
 * Builds orderService.getFailOrderDetail with the user id and the order id, both as strings.
 */
package cn.wl01.car.common.http.request;

/**
 * 失败订单详情
 */
public class FailOrderDetailRequest extends Request {

	public FailOrderDetailRequest(String userId, String orderId) {
		put("userId", userId);
		put("orderId", orderId);
	}

	@Override
	public String getMethodIdentifier() {
		return "orderService.getFailOrderDetail";
	}
}
