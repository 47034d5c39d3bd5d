/*
 * Copies the vehicle's type, board, box size and load limits from a CarBaseMsg into the parameters
 * of vhcService.updateVhcInfo. Every field is put, whatever its value.
 */
package cn.wl01.car.common.http.request;

import cn.wl01.car.entity.CarBaseMsg;

/**
 * 修改车辆基本信息
 */
public class CarBaseMsgModRequest extends Request {

	public CarBaseMsgModRequest(String vhcId, CarBaseMsg msg) {
		put("vhcId", vhcId);
		put("carTypeId", msg.getCarTypeId());
		put("boardTypeId", msg.getCarBoardTypeId());
		put("boardLengthId", msg.getCarBoardLenthId());
		// The key ends in Id although the getter is named after the width itself; the key and the
		// getter do not share a name.
		put("boardWidthId", msg.getCarBoardWidth());
		put("carBoxHeightId", msg.getCarBoxHeight());
		put("maxWeight", msg.getMaxLoadWeight());
		put("maxVolume", msg.getMaxLoadVolume());
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcService.updateVhcInfo";
	}
}
