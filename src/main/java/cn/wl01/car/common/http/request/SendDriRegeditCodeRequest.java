/*
 * Sends the driver's mobile and the vehicle id to userService.sendDriverRegisterCode; the
 * constructor takes the mobile first.
 */
package cn.wl01.car.common.http.request;

/**
 * 添加司机：向司机手机发送验证码
 */
public class SendDriRegeditCodeRequest extends Request {

	public SendDriRegeditCodeRequest(String mobile, String vhcId) {
		put("mobile", mobile);
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.sendDriverRegisterCode";
	}
}
