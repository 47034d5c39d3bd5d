/*
 * Parameters for commenting on an order: order id, integer score id and comment text.
 */
package cn.wl01.car.common.http.request;

public class VhcCommentRequest extends Request {


	public VhcCommentRequest( String order_id,int score_id,String comment) {
        put("order_id",order_id);
        put("score_id",score_id);
        put("comment",comment);
	}

	@Override
	public String getMethodIdentifier() {
		return "reputeService.vhcComment";
	}

}
