package cn.wl01.car.common.http.request;

/**
 * 查询车辆证件图片
 */
public class CarCardGetRequest extends Request {

	public CarCardGetRequest(String vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcService.getVhcLic";
	}
}
