/*
 * Mutable holder for a vehicle's basic attributes, each kept as a String with its own getter and
 * setter, so a form can fill it one field at a time.
 */
package cn.wl01.car.entity;

/**
 * 车辆基本信息（字典项ID）
 */
public class CarBaseMsg {

	private String carTypeId;// 车型
	private String carBoardTypeId;// 车板类型
	/**
	 * Type, board type and length carry the Id suffix. Width and box height do not, and unlike
	 * UserInfo's int ids, all of them are strings here.
	 */
	private String carBoardLenthId;// 车长
	private String carBoardWidth;// 车宽
	private String carBoxHeight;// 车厢高
	/**
	 * Maximum weight and volume are text here, whereas UserInfo holds them as doubles.
	 */
	private String maxLoadWeight;// 最大载重
	private String maxLoadVolume;// 最大体积

	public String getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public String getCarBoardTypeId() {
		return carBoardTypeId;
	}

	public void setCarBoardTypeId(String carBoardTypeId) {
		this.carBoardTypeId = carBoardTypeId;
	}

	public String getCarBoardLenthId() {
		return carBoardLenthId;
	}

	public void setCarBoardLenthId(String carBoardLenthId) {
		this.carBoardLenthId = carBoardLenthId;
	}

	public String getCarBoardWidth() {
		return carBoardWidth;
	}

	public void setCarBoardWidth(String carBoardWidth) {
		this.carBoardWidth = carBoardWidth;
	}

	public String getCarBoxHeight() {
		return carBoxHeight;
	}

	public void setCarBoxHeight(String carBoxHeight) {
		this.carBoxHeight = carBoxHeight;
	}

	public String getMaxLoadWeight() {
		return maxLoadWeight;
	}

	public void setMaxLoadWeight(String maxLoadWeight) {
		this.maxLoadWeight = maxLoadWeight;
	}

	public String getMaxLoadVolume() {
		return maxLoadVolume;
	}

	public void setMaxLoadVolume(String maxLoadVolume) {
		this.maxLoadVolume = maxLoadVolume;
	}
}
