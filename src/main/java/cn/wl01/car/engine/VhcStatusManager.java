/*
 * Holds one shared VhcStatus and walks the user through the setup screens it marks as pending.
 * Each openActivity call opens at most one screen, checking vehicle status, then driver, then
 * city.
 */
package cn.wl01.car.engine;

import android.os.Bundle;

import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.entity.VhcStatus;
import cn.wl01.car.module.carordriver.DriverCarCardActivity;
import cn.wl01.car.module.carordriver.DriverCitySettingActivity;
import cn.wl01.car.module.carordriver.ModCarCardsActivity;

public class VhcStatusManager {
	
	private static VhcStatus vs;
	public static VhcStatus getVs() {
		return vs;
	}

	public static void setVs(VhcStatus vs) {
		VhcStatusManager.vs = vs;
	}


	/**
	 * Each status is set to 1 before its screen starts, so the next call moves on to the following
	 * step. When none is 0, the state is dropped, and later calls do nothing until setVs is called
	 * again.
	 */
	public static void openActivity(BaseActivity activity){
		if(vs != null){

			if(vs.getVhc_status() == 0){
				vs.setVhc_status(1);
				Bundle data = new Bundle();
				data.putInt("status", 1);
				activity.startActivity(ModCarCardsActivity.class,data);
			}else if(vs.getDriver_status() == 0){
				vs.setDriver_status(1);
				Bundle b = new Bundle();
				// The driver step needs the activity's user and that user's driver to be present.
				b.putString("driverId", activity.myuser.getcDriver().getDriverId());
				activity.startActivity(DriverCarCardActivity.class,b);
			}else if(vs.getCity_status() == 0){
				vs.setCity_status(1);
				activity.startActivity(DriverCitySettingActivity.class);
			}else{
				vs=null;
			}
			
		}
		
	}
}
