/*
 * Sends all six licence picture ids for a vehicle to vhcService.updateVhcLic, each one through
 * putPic.
 */
package cn.wl01.car.common.http.request;

import android.text.TextUtils;

import cn.wl01.car.entity.CarCardPics;

/**
 * 修改车辆证件图片，没有修改的证件传0
 */
public class CarCardPicsModRequest extends Request {

	public CarCardPicsModRequest(String vhcId, CarCardPics pics) {
		put("vhcId", vhcId);
		putPic("vhcLicenceId", pics.getVhcLicenceId());
		putPic("roadLicenceId", pics.getRoadLicenceId());
		putPic("insuranceId", pics.getInsuranceId());
		putPic("mancarId", pics.getMancarId());
		putPic("vhcPurchaseTaxId", pics.getVhcPurchaseTaxId());
		putPic("sweepId", pics.getSweepId());
	}

	private void putPic(String key, String picId) {
		// A null or empty id is sent as the integer 0, while a set id keeps its string. For
		// example, an unset insurance picture goes out as insuranceId=0.
		if (TextUtils.isEmpty(picId)) {
			put(key, 0);
		} else {
			put(key, picId);
		}
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcService.updateVhcLic";
	}
}
