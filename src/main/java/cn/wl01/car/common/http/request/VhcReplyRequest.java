/*
 * Builds reputeService.vhcReply with the order id and the reply text, both under snake_case keys.
 */
package cn.wl01.car.common.http.request;

/**
 * 回复货主对车辆的评价
 */
public class VhcReplyRequest extends Request {

	public VhcReplyRequest(String order_id, String reply) {
		put("order_id", order_id);
		put("reply", reply);
	}

	@Override
	public String getMethodIdentifier() {
		return "reputeService.vhcReply";
	}
}
