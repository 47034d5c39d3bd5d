/*
 * Read-only record of a bound bank card that nests Bank, ProvinceAndCity and Dict objects;
 * MyBankManager saves and restores it whole as JSON.
 */
package cn.wl01.car.entity;

/**
 * 车辆绑定的银行卡
 */
public class BankCardInfo {

	private String id;// 账号ID
	private Bank bank;// 银行
	private String bankCardNo;// 卡号
	private String bankMan;// 开户人
	private boolean isPerson;// true个人账号 false公户
	private ProvinceAndCity province;// 开户省
	private ProvinceAndCity city;// 开户市
	/**
	 * The branch is a dictionary entry, while branchSite carries the branch name as plain text.
	 */
	private Dict branch;// 支行
	private String branchSite;// 支行名称

	public String getId() {
		return id;
	}

	public Bank getBank() {
		return bank;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public String getBankMan() {
		return bankMan;
	}

	public boolean getIsPerson() {
		return isPerson;
	}

	public ProvinceAndCity getProvince() {
		return province;
	}

	public ProvinceAndCity getCity() {
		return city;
	}

	public Dict getBranch() {
		return branch;
	}

	public String getBranchSite() {
		return branchSite;
	}
}
