/*
 * Serializable, read-only goods line of an order, with a helper that formats it for display.
 */
package cn.wl01.car.entity;

import java.io.Serializable;

/**
 * 订单的一种货物
 */
public class OrderGood implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 货物名称
	private float amt;// 数量
	private String unit;// 单位
	private String goods_status;// 货物状况，如正品

	public String getName() {
		return name;
	}

	public float getAmt() {
		return amt;
	}

	public String getUnit() {
		return unit;
	}

	public String getGoods_status() {
		return goods_status;
	}

	/**
	 * 一行描述：名称、数量和单位，非正品时附上货物状况
	 */
	public String getDes() {
		// With name "Box", amt 2 and unit "t", the result is "Box\t2.0t"; the float always prints
		// with a decimal part. Any other status appends it in brackets, as in "Box\t2.0t(status)".
		if ("正品".equals(goods_status))
			return name + "\t" + amt + unit;
		return name + "\t" + amt + unit + "(" + goods_status + ")";
	}
}
