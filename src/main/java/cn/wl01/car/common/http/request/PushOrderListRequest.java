/*
 * Builds orderService.getPushOrders, keyed by the string userId.
 */
package cn.wl01.car.common.http.request;

/**
 * 推送给车辆的订单
 */
public class PushOrderListRequest extends Request {

	public PushOrderListRequest(String userId) {
		put("userId", userId);
	}

	@Override
	public String getMethodIdentifier() {
		return "orderService.getPushOrders";
	}
}
