/*
 * Collects the bank card form as a Serializable object. The constructor fills every field except
 * status, which starts false until setStatus is called. A caller adding a new card therefore has
 * to set status to true explicitly.
 */
package cn.wl01.car.entity;

import java.io.Serializable;

/**
 * 绑定银行卡时填写的信息
 */
public class BankInput implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only 10 and 20 are given a meaning here; other values are stored unchanged.
	 */
	private int type;// 10个人 20公户
	private String name;// 银行名称
	private String bankNo;// 卡号
	private String bankMan;// 开户人
	/**
	 * Province and city are ids kept as strings, unlike BankCardInfo, which nests ProvinceAndCity
	 * objects.
	 */
	private String province;// 开户省ID
	private String city;// 开户市ID
	private String branch;// 支行名称
	private int subBankId;// 支行ID
	private boolean status;// true为新增银行卡，false为修改

	public BankInput(int type, String name, String bankNo, String bankMan,
			String province, String city, String branch, int subBankId) {
		this.type = type;
		this.name = name;
		this.bankNo = bankNo;
		this.bankMan = bankMan;
		this.province = province;
		this.city = city;
		this.branch = branch;
		this.subBankId = subBankId;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getBankMan() {
		return bankMan;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getBranch() {
		return branch;
	}

	public int getSubBankId() {
		return subBankId;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
