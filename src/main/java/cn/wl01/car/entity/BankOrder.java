/*
 * One order whose payout account is abnormal. Every field is read-only except check, which records
 * whether the order is selected.
 */
package cn.wl01.car.entity;

/**
 * 收款账号异常的订单
 */
public class BankOrder {

	private String id;// 订单ID
	private String no;// 运单号
	private String from_city;// 发货地
	private String to_city;// 到货地
	private String goostype;// 货物类型
	private String trade_time;// 成交时间
	/**
	 * The amount is a double here, whereas BankOrderUnusual carries its total as a string.
	 */
	private double paid;// 金额
	private int ord_mode;// 订单模式
	private boolean check;// 是否选中

	public String getId() {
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

	public double getPaid() {
		return paid;
	}

	public int getOrd_mode() {
		return ord_mode;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
