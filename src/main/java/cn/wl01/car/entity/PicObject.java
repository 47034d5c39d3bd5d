/*
 * Read-only order picture: the image id, the file guid, and two separate status codes, one for the
 * image review and one for the order.
 */
package cn.wl01.car.entity;

/**
 * 订单的一张图片
 */
public class PicObject {

	private String id;// 图片ID
	private String guid;// 文件guid
	private int status;// 审核状态
	private int orderStatus;// 订单状态

	public String getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	public int getStatus() {
		return status;
	}

	public int getOrderStatus() {
		return orderStatus;
	}
}
