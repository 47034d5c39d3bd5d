/*
 * Read-only holder for a bank's id and name, with no setters or constructor arguments.
 */
package cn.wl01.car.entity;

/**
 * 银行
 */
public class Bank {

	private int id;
	private String name;// 银行名称

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
