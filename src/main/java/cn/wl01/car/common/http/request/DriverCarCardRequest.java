/*
 * Parameters registering a driver for a user: user id, mobile and three image ids, with
 * setOptionalParams overridden to add nothing.
 */
package cn.wl01.car.common.http.request;

import android.text.TextUtils;

public class DriverCarCardRequest extends Request {

	public DriverCarCardRequest(String userId, String mobile,
			String driverImgId, String idCardImgId, String headImgId) {
		put("userId", userId);
		put("mobile", mobile);
		
		// Each image id that is null or "" is sent as the integer 0 instead, e.g. no head image
		// gives headImgId 0.
		if (TextUtils.isEmpty(driverImgId)) {
			put("driverImgId", 0);
		}
		else
		{
			put("driverImgId", driverImgId);
		}
		if (TextUtils.isEmpty(idCardImgId)) {
			put("idCardImgId", 0);
		}
		else
		{
			put("idCardImgId", idCardImgId);
		}
		if (TextUtils.isEmpty(headImgId)) {
			put("headImgId", 0);
		}
		else
		{
			put("headImgId", headImgId);
		}
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.carRegisterDriver";
	}

	@Override
	public void setOptionalParams() {
	}
}
