/*
 * Builds messageService.readMessage with the message id as its only parameter.
 */
package cn.wl01.car.common.http.request;

/**
 * 打开一条消息并置为已读
 */
public class PushMsgReadRequest extends Request {

	public PushMsgReadRequest(String msgId) {
		put("msgId", msgId);
	}

	@Override
	public String getMethodIdentifier() {
		return "messageService.readMessage";
	}
}
