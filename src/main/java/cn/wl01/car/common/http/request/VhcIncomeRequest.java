/*
 * Builds vhcFnService.getIncome for one vehicle and declares VhcIncome, the two totals from its
 * reply, both 0.0 until set.
 */
package cn.wl01.car.common.http.request;

/**
 * 车辆的已收款和待收款金额
 */
public class VhcIncomeRequest extends Request {

	public VhcIncomeRequest(int vhcId) {
		put("vhcId", vhcId);
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.getIncome";
	}

	/**
	 * 收入汇总
	 */
	public static class VhcIncome {
		private double paid;// 已收款
		private double unpaid;// 待收款

		public double getPaid() {
			return paid;
		}

		public double getUnpaid() {
			return unpaid;
		}
	}
}
