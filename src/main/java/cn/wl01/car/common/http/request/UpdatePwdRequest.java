/*
 * Password change parameters; both old and new passwords are put as their MD5Util.getMD5Str
 * results, never as the raw arguments.
 */
package cn.wl01.car.common.http.request;

import cn.wl01.car.common.util.MD5Util;

public class UpdatePwdRequest extends Request {

	public UpdatePwdRequest(String userId, String oldPassword,
			String newPassword) {
		put("userId", userId);
		put("password", MD5Util.getMD5Str(oldPassword));
		put("newPassword", MD5Util.getMD5Str(newPassword));
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.updatePassword";
	}

}
