/*
 * Builds messageService.getPushMessageList. The one-argument constructor leaves out the id key
 * altogether; the two-argument form sends it as the cursor.
 */
package cn.wl01.car.common.http.request;

/**
 * 推送消息列表，id为上一页最后一条消息的ID
 */
public class PushMListGetRequest extends Request {

	public PushMListGetRequest(String userId) {
		put("userId", userId);
	}

	public PushMListGetRequest(String userId, int id) {
		put("userId", userId);
		put("id", id);
	}

	@Override
	public String getMethodIdentifier() {
		return "messageService.getPushMessageList";
	}
}
