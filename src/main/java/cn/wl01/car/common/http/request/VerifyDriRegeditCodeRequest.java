/*
 * Sends the mobile and the entered code to userService.validateDriverRegisterCode; no vehicle id
 * is included.
 */
package cn.wl01.car.common.http.request;

/**
 * 添加司机：校验验证码
 */
public class VerifyDriRegeditCodeRequest extends Request {

	public VerifyDriRegeditCodeRequest(String mobile, String code) {
		put("mobile", mobile);
		put("code", code);
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.validateDriverRegisterCode";
	}
}
