/*
 * Describes one uploaded document file by file id, code, guid, review status and a boolean file
 * status. The string constants name the document kinds, and each equals its own name.
 */
package cn.wl01.car.entity;

public class PictureItem{
	/**
	 * 车辆注册资料
	 */
	public final static String VHC_LICENCE = "VHC_LICENCE";

	/**
	 * 车辆扫描件
	 */
	public final static String SWEEP = "SWEEP";	
	
	/**
	 * 道路运输证
	 */
	public final static String ROAD_LICENCE = "ROAD_LICENCE";
	
	/**
	 * 综合险及承运人责任险
	 */
	public final static String INSURANCE = "INSURANCE";
	
	/**
	 * 车辆购置税
	 */
	public final static String VHC_PURCHASE_TAX = "VHC_PURCHASE_TAX";
	
	/**
	 * 司机头像
	 */
	public final static String DRIVER_HEADER = "DRIVER_HEADER";

	/**
	 * 驾驶证照片
	 */
	public final static String DRIVER_LICENCE = "DRIVER_LICENCE";
	
	/**
	 * 身份证照片
	 */
	public final static String DRIVER_IDCARD = "DRIVER_IDCARD";
	
	/**
	 * 牛牛车
	 */
	public final static String MANCAR = "MANCAR";
	
	//自定义属性
	private int fileId = 0;
	/**
	 * code and guid start as "" rather than null, so callers can compare them without a null
	 * check.
	 */
	private String code = "";
	private String guid = "";
	/**
	 * Starts at -2, the same value as PictureButtonItem.PSTATE_NOT_UP, while fileStatus starts
	 * true.
	 */
	private int status = -2;
	private boolean fileStatus = true;
	
	
	public int getFileId() {
		return fileId;
	}
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean getFileStatus() {
		return fileStatus;
	}
	
	public void setFileStatus(boolean status) {
		this.fileStatus = status;
	}

}
