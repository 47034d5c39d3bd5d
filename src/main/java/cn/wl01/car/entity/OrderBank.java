/*
 * Serializable, read-only payout account of an order. The holder and card number arrive already
 * partly hidden, so the full values are not held here.
 */
package cn.wl01.car.entity;

import java.io.Serializable;

/**
 * 订单的收款账号
 */
public class OrderBank implements Serializable {

	private static final long serialVersionUID = 1L;

	private int account_id;// 账号ID
	private String name;// 收款银行名称
	private String card_user_limt;// 收款人（部分隐藏）
	private String card_no_limt;// 收款卡号（部分隐藏）

	public int getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}

	public String getCard_user_limt() {
		return card_user_limt;
	}

	public String getCard_no_limt() {
		return card_no_limt;
	}
}
