/*
 * The signed-in account record as MyUserManager keeps it: identity, membership and quote rights,
 * the current driver, vehicle specs and completion statuses. Only the vehicle spec fields have
 * setters. MyUser.setcDriver copies the driver fields into a CarDriver. Login copies the three
 * status fields into VhcStatus through a JSON round trip.
 */
package cn.wl01.car.entity;

/**
 * 登录用户（车辆）的信息
 */
public class UserInfo {

	private int userId;// 用户ID
	private int vhcId;// 车辆ID
	private String name;// 车牌号
	private String mobile;// 手机号
	private String mt_name;// 车主名称
	/**
	 * Only these four values are given a meaning; 3 is not listed.
	 */
	private int status;// 会员状态 1普通会员申请失败 2普通会员 4高级会员申请失败 5高级会员
	/**
	 * Only 0 is given a meaning here.
	 */
	private int quote_able;// 0不可报价
	private String guid;// 司机头像
	/**
	 * An empty value makes MyUser.setcDriver leave the current driver null.
	 */
	private String driverId;// 当前司机ID
	private String driverName;// 当前司机姓名
	private String driverMobile;// 当前司机手机号
	private int driverStatus;// 当前司机状态
	private int carTypeId;// 车型
	private int boardTypeId;// 车板类型
	private int boardLengthId;// 车长
	private int boardWidthId;// 车宽
	private int carBoxHeightId;// 车厢高
	private double maxWeight;// 最大载重
	private double maxVolume;// 最大体积
	/**
	 * These fields have no getters; they are used only when the object is converted to VhcStatus
	 * by matching field names.
	 */
	private int vhc_status, driver_status, city_status;// 完善状态，见VhcStatus

	public int getUserId() {
		return userId;
	}

	public int getVhcId() {
		return vhcId;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMt_name() {
		return mt_name;
	}

	public int getStatus() {
		return status;
	}

	public int getQuote_able() {
		return quote_able;
	}

	public String getGuid() {
		return guid;
	}

	public String getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverMobile() {
		return driverMobile;
	}

	public int getDriverStatus() {
		return driverStatus;
	}

	public int getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(int carTypeId) {
		this.carTypeId = carTypeId;
	}

	public int getBoardTypeId() {
		return boardTypeId;
	}

	public void setBoardTypeId(int boardTypeId) {
		this.boardTypeId = boardTypeId;
	}

	public int getBoardLengthId() {
		return boardLengthId;
	}

	public void setBoardLengthId(int boardLengthId) {
		this.boardLengthId = boardLengthId;
	}

	public int getBoardWidthId() {
		return boardWidthId;
	}

	public void setBoardWidthId(int boardWidthId) {
		this.boardWidthId = boardWidthId;
	}

	public int getCarBoxHeightId() {
		return carBoxHeightId;
	}

	public void setCarBoxHeightId(int carBoxHeightId) {
		this.carBoxHeightId = carBoxHeightId;
	}

	public double getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(double maxWeight) {
		this.maxWeight = maxWeight;
	}

	public double getMaxVolume() {
		return maxVolume;
	}

	public void setMaxVolume(double maxVolume) {
		this.maxVolume = maxVolume;
	}
}
