/*
 * Sends an order id and a picIds string joined by the caller to orderService.addOrderRunPic.
 */
package cn.wl01.car.common.http.request;

/**
 * 提交运输途中的图片，picIds以逗号分隔
 */
public class OrderTranPhotoRequest extends Request {

	public OrderTranPhotoRequest(String orderId, String picIds) {
		put("orderId", orderId);
		put("picIds", picIds);
	}

	@Override
	public String getMethodIdentifier() {
		return "orderService.addOrderRunPic";
	}
}
