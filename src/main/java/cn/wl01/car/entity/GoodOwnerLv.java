/*
 * Serializable, read-only reputation summary of a shipper: a name, a count of completed deals and
 * a float rating.
 */
package cn.wl01.car.entity;

import java.io.Serializable;

/**
 * 货主信誉
 */
public class GoodOwnerLv implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shipperName;// 货主名称
	private int amt;// 成交次数
	private float rate;// 信誉等级

	public String getShipperName() {
		return shipperName;
	}

	public int getAmt() {
		return amt;
	}

	public float getRate() {
		return rate;
	}
}
