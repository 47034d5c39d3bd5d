/*
 * Builds the userService.getUserInfo call with the user's id as its only parameter.
 */
package cn.wl01.car.common.http.request;

/**
 * 获取登录用户的全部信息
 */
public class AllMsgGetRequest extends Request {

	public AllMsgGetRequest(String userId) {
		put("userId", userId);
	}

	@Override
	public String getMethodIdentifier() {
		return "userService.getUserInfo";
	}
}
