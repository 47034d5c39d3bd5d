/*
 * Builds reputeService.getShipperComments for one shipper and always sends the numeric paging
 * cursor id.
 */
package cn.wl01.car.common.http.request;

/**
 * 货主收到的评价，id为上一页最后一条评价的ID，0为第一页
 */
public class GoodOwnerGetCommentRequest extends Request {

	public GoodOwnerGetCommentRequest(int shipperId, int id) {
		put("shipperId", shipperId);
		put("id", id);
	}

	@Override
	public String getMethodIdentifier() {
		return "reputeService.getShipperComments";
	}
}
