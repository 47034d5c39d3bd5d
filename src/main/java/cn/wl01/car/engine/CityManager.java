/*
 * Maps a city id to its province name by scanning the province-city list from BaseInfoManager for
 * a region whose id equals the city id.
 */
package cn.wl01.car.engine;

import android.content.Context;

import cn.wl01.car.entity.RegionInfo;

import java.util.List;

/**
 * 城市查找(数据来自BaseInfoManager的省市表)
 */
public class CityManager {

	/**
	 * 市id所在的省名，找不到(或省市数据还没取到)时为""
	 */
	public static String getProvinceByCityId(Context context, String cityId) {
		List<RegionInfo> list = BaseInfoManager.getProvinceAndCity(context);
		if (list != null && cityId != null) {
			for (RegionInfo region : list) {
				// The id must match exactly as a string, and the first matching entry wins.
				if (cityId.equals(region.getId())) {
					return region.getProvince();
				}
			}
		}
		return "";
	}
}
