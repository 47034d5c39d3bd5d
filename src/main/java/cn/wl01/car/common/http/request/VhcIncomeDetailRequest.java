/*
 * Builds vhcFnService.getIncomeDetail with a numeric vehicle id, type and paging cursor. It also
 * declares VhcIncomeDetail, one order row of the reply, whose fields are named in snake_case.
 */
package cn.wl01.car.common.http.request;

/**
 * 车辆的收款明细，type 1已收款 0待收款，id为上一页最后一条的ID，0为第一页
 */
public class VhcIncomeDetailRequest extends Request {

	public VhcIncomeDetailRequest(int vhcId, int type, int id) {
		put("vhcId", vhcId);
		put("type", type);
		put("id", id);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.getIncomeDetail";
	}

	/**
	 * 一条收款明细（一个订单）
	 */
	public static class VhcIncomeDetail {
		private int id;// 订单ID
		private String no;// 运单号
		private String from_city;// 发货地
		private String to_city;// 到货地
		private String goostype;// 货物类型
		private String trade_time;// 成交时间
		private int ord_mode;// 订单模式
		private int bill_status;// 订单状态
		private double paid;// 已收款金额
		private double unpaid;// 待收款金额

		public int getId() {
			return id;
		}

		public String getNo() {
			return no;
		}

		public String getFrom_city() {
			return from_city;
		}

		public String getTo_city() {
			return to_city;
		}

		public String getGoostype() {
			return goostype;
		}

		public String getTrade_time() {
			return trade_time;
		}

		public int getOrd_mode() {
			return ord_mode;
		}

		public int getBill_status() {
			return bill_status;
		}

		/**
		 * type 1取已收款金额，否则取待收款金额
		 */
		public double getRealPaid(int type) {
			return type == 1 ? paid : unpaid;
		}
	}
}
