/*
 * Request carrying a single order_id for fetching that order's comment.
 */
package cn.wl01.car.common.http.request;

public class OrderCommentRequest extends Request {

	public OrderCommentRequest(String order_id) {
		put("order_id", order_id);
	}

	@Override
	public String getMethodIdentifier() {
		return "reputeService.getOrderComment";
	}

}
