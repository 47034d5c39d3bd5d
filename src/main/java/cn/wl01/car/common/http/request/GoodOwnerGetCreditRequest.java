/*
 * Builds the reputeService.getShipperRepute call; the numeric shipperId is its only parameter.
 */
package cn.wl01.car.common.http.request;

/**
 * 货主信誉
 */
public class GoodOwnerGetCreditRequest extends Request {

	public GoodOwnerGetCreditRequest(int shipperId) {
		put("shipperId", shipperId);
	}

	@Override
	public String getMethodIdentifier() {
		return "reputeService.getShipperRepute";
	}
}
