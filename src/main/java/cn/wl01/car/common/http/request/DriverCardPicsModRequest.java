/*
 * Parameters updating a driver's licence, header and ID-card image ids for a vehicle, taken from a
 * DriveCardPics that must not be null, since its getters are called directly.
 */
package cn.wl01.car.common.http.request;

import android.text.TextUtils;

import cn.wl01.car.entity.DriveCardPics;

public class DriverCardPicsModRequest extends Request {

	public DriverCardPicsModRequest(String vhcId, String driverId,
			DriveCardPics pics) {
		put("driverId", driverId);
		put("vhcId",vhcId);
		// Each null or empty id from pics is replaced by the integer 0, so all three keys are
		// always put; setOptionalParams below is overridden to add nothing.
		if (TextUtils.isEmpty(pics.getDriverLicenceId())) {
			put("driverLicenceId", 0);
		}
		else{
			put("driverLicenceId", pics.getDriverLicenceId());
		}
		if (TextUtils.isEmpty(pics.getDriverHeaderId())) {
			put("driverHeaderId",0);
		}
		else{
			put("driverHeaderId", pics.getDriverHeaderId());
		}
		if (TextUtils.isEmpty(pics.getDriverIdcardId())) {
			put("driverIdcardId",0);
		}
		else{
			put("driverIdcardId", pics.getDriverIdcardId());
		}
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcService.updateDriverLic";
	}

	@Override
	public void setOptionalParams() {

	}
}
