/*
 * Builds the login parameters: plate number, the password after MD5Util.getMD5Str, a fixed product
 * id of 1 and the value of SystemUtils.getLocalAddress.
 */
package cn.wl01.car.common.http.request;

import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.common.util.SystemUtils;

public class LoginRequest extends Request {

	public LoginRequest(String carNo, String password) {
		put("carNo", carNo);
		put("password", MD5Util.getMD5Str(password));
		put("internet_product_id", 1);
		put("ip", SystemUtils.getLocalAddress());
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.login";
	}

	/**
	 * Left empty, so this request adds no optional parameters through this hook.
	 */
	@Override
	public void setOptionalParams() {
	}
}
