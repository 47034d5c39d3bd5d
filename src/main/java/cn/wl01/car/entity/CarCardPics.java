/*
 * Mutable set of id strings for a vehicle's document images, one field per document, each with a
 * getter and setter. Every field starts null until it is set.
 */
package cn.wl01.car.entity;

/**
 * 车辆证件的图片ID
 */
public class CarCardPics {

	private String vhcLicenceId;// 行驶证
	private String roadLicenceId;// 道路运输证
	private String insuranceId;// 保险单
	private String mancarId;// 人车合影
	private String vhcPurchaseTaxId;// 购置税
	private String sweepId;// 扫描件

	public String getVhcLicenceId() {
		return vhcLicenceId;
	}

	public void setVhcLicenceId(String vhcLicenceId) {
		this.vhcLicenceId = vhcLicenceId;
	}

	public String getRoadLicenceId() {
		return roadLicenceId;
	}

	public void setRoadLicenceId(String roadLicenceId) {
		this.roadLicenceId = roadLicenceId;
	}

	public String getInsuranceId() {
		return insuranceId;
	}

	public void setInsuranceId(String insuranceId) {
		this.insuranceId = insuranceId;
	}

	public String getMancarId() {
		return mancarId;
	}

	public void setMancarId(String mancarId) {
		this.mancarId = mancarId;
	}

	public String getVhcPurchaseTaxId() {
		return vhcPurchaseTaxId;
	}

	public void setVhcPurchaseTaxId(String vhcPurchaseTaxId) {
		this.vhcPurchaseTaxId = vhcPurchaseTaxId;
	}

	public String getSweepId() {
		return sweepId;
	}

	public void setSweepId(String sweepId) {
		this.sweepId = sweepId;
	}
}
