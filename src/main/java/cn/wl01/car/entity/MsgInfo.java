/*
 * One entry in the message list. The id, message id, code and status can be changed, while the
 * title, body and send time are read-only.
 */
package cn.wl01.car.entity;

/**
 * 消息列表中的一条消息
 */
public class MsgInfo {

	private int id;
	private int msgId;// 消息ID
	private String code;// 消息类型
	private String title;// 标题
	private String message;// 内容
	private String createTime;// 发送时间
	/**
	 * Only the value 2 is given a meaning here.
	 */
	private int status;// 2已读

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
