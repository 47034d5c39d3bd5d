/*
 * Read-only count and total amount of orders with an abnormal payout account.
 */
package cn.wl01.car.entity;

/**
 * 收款账号异常的订单统计
 */
public class BankOrderUnusual {

	private int num;// 订单数
	private String totals;// 总金额

	public int getNum() {
		return num;
	}

	public String getTotals() {
		return totals;
	}
}
