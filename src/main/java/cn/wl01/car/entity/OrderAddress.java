/*
 * Serializable pick-up or delivery point of an order; only the address can be changed.
 */
package cn.wl01.car.entity;

import java.io.Serializable;

/**
 * 订单的装卸货地址
 */
public class OrderAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only 1 and 0 are given a meaning here.
	 */
	private int type;// 1提货 0送货
	private String address;// 地址
	/**
	 * The duration is kept as text, not as a number.
	 */
	private String wait_time;// 装卸耗时（小时）
	private String deli_time;// 提货/送达时间
	private String linkman;// 联系人
	private String tel;// 联系电话

	public int getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWait_time() {
		return wait_time;
	}

	public String getDeli_time() {
		return deli_time;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getTel() {
		return tel;
	}
}
