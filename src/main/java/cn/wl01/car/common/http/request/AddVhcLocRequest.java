/*
 * Parameters for a vehicle location report: the constructor sets the vehicle id and regId, then
 * setLocation fills the position from a LocationInfo, or setXY from strings.
 */
package cn.wl01.car.common.http.request;

import cn.wl01.car.baidu.lbs.LocationInfo;

public class AddVhcLocRequest extends Request {

	@Override
	public String getMethodIdentifier() {
		return "vhcLocService.addVhcLoc";
	}
	
	public AddVhcLocRequest(int vhcId,String regId) {
		put("vhcId", vhcId);
		put("regId", regId);
	}
	
	public void setLocation(LocationInfo info) {
		put("lng", info.getLongitude());
		put("lat", info.getLatitude());
		put("time", info.getLocationTime());
		put("province", info.getProvince());
		put("city", info.getCity());
		put("area", info.getDistrict());
		put("address", info.getAddrStr());
	}
	
	/**
	 * Puts only lat, lng and time; it sets no province, city, area or address.
	 */
	public void setXY(String lat, String lng, String time) {
		put("lat", lat);
		put("lng", lng);
		put("time",time);
	}
}
