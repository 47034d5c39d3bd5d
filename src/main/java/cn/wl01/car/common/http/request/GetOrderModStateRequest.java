/*
 * Request carrying a single id for the order change lookup.
 */
package cn.wl01.car.common.http.request;

public class GetOrderModStateRequest extends Request {

	public GetOrderModStateRequest(String id) {
		put("id", id);
	}

	@Override
	public String getMethodIdentifier() {
		return "orderService.getOrderChg";
	}
}
