/*
 * Builds orderService.getFailOrders with a numeric user id and a page size. No id key is sent
 * unless putId is called.
 */
package cn.wl01.car.common.http.request;

/**
 * 失败订单列表，rows为条数
 */
public class FailOrdersRequest extends Request {

	public FailOrdersRequest(int userId, int rows) {
		put("userId", userId);
		put("rows", rows);
	}

	@Override
	public String getMethodIdentifier() {
		return "orderService.getFailOrders";
	}

	/** 从该订单之后开始取 */
	public void putId(String id) {
		put("id", id);
	}
}
