/*
 * Builds messageService.getUnreadCount for one user, identified by the string userId.
 */
package cn.wl01.car.common.http.request;

/**
 * 未读消息数
 */
public class MessageGetNoRequest extends Request {

	public MessageGetNoRequest(String userId) {
		put("userId", userId);
	}

	@Override
	public String getMethodIdentifier() {
		return "messageService.getUnreadCount";
	}
}
