/*
 * No constructor parameters; coordinates are added only by calling setGps, as the strings gps_x
 * and gps_y.
 */
package cn.wl01.car.common.http.request;

public class NearOrdersRequest extends Request {

	@Override
	public String getMethodIdentifier() {
		return "orderService.getNearOrders";
	}

	public void setGps(String gps_x,String gps_y ){
		put("gps_x",gps_x);
		put("gps_y",gps_y);
	}
}
