/*
 * Read-only extras of a push message, including the target user, the plate number and the text to
 * speak.
 */
package cn.wl01.car.entity;

/**
 * 推送消息的附加数据
 */
public class PushInfo {

	private int id;
	private int msgId;// 消息ID
	private String code;// 消息类型
	private int userId;// 接收用户ID
	private String car;// 车牌号
	private String speech;// 语音播报内容

	public int getId() {
		return id;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getCode() {
		return code;
	}

	public int getUserId() {
		return userId;
	}

	public String getCar() {
		return car;
	}

	public String getSpeech() {
		return speech;
	}
}
