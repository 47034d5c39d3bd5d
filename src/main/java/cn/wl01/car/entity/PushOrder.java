/*
 * Order shown in the push or nearby lists; its display strings are built from its fields, with the
 * trade description built through MappingManager.
 */
package cn.wl01.car.entity;

import cn.wl01.car.engine.MappingManager;

/**
 * 推送或附近的订单
 */
public class PushOrder {

	private String id;// 订单ID
	private int status;// 0未报价
	private String fromcity;// 发货地
	private String tocity;// 到货地
	private String goostype;// 货物类型
	private int ord_mode;// 订单模式
	private String transname;// 交易方式
	private double price;// 一口价
	private String volume;// 体积
	private String weight;// 重量

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getFromcity() {
		return fromcity;
	}

	public String getTocity() {
		return tocity;
	}

	public String getGoostype() {
		return goostype;
	}

	public int getOrd_mode() {
		return ord_mode;
	}

	/**
	 * 交易方式，竞价时带上是否已报价
	 */
	public String getTransnameDesWithStatus() {
		// Differs from getTransnameDes only in also passing status to MappingManager.
		return MappingManager.getTransnameMate(transname, price, status);
	}

	public String getTransnameDes() {
		return MappingManager.getTransnameMate(transname, price);
	}

	/**
	 * 体积和重量，如 12方/3吨
	 */
	public String getDes() {
		// Both parts are strings used as they are, with no unit conversion or rounding.
		return volume + "方/" + weight + "吨";
	}
}
