/*
 * Parameters for getLateOrder: user id and row count, with putId adding an optional id after
 * construction.
 */
package cn.wl01.car.common.http.request;

public class LateOrderRequest extends Request {

	public LateOrderRequest(String userId, int rows) {
		put("userId",userId);
		put("rows",rows);
	}

	@Override
	public String getMethodIdentifier() {
		return "orderService.getLateOrder";
	}

	public void putId(String id){
		put("id",id);
	}
}
