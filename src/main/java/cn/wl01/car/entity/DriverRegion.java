/*
 * Groups a province with its cities for the frequent-city picker; each DriverCity carries a
 * selected flag and a disabled flag. A province with exactly one city is treated as a single city.
 * hasCheck reports whether any city can still be picked.
 */
package cn.wl01.car.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省及其下的市，用于选择常跑城市
 */
public class DriverRegion {

	private String id;
	private String name;// 名称
	private String short_name;// 简称
	private String code;// 行政区划代码
	/**
	 * The list starts empty, so isCity and hasCheck work before setCitys is called.
	 */
	private List<DriverCity> citys = new ArrayList<DriverCity>();// 下属的市

	public DriverRegion(String id, String name, String short_name, String code) {
		this.id = id;
		this.name = name;
		this.short_name = short_name;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShort_name() {
		return short_name;
	}

	public String getCode() {
		return code;
	}

	public List<DriverCity> getCitys() {
		return citys;
	}

	public void setCitys(List<DriverCity> citys) {
		this.citys = citys;
	}

	/**
	 * 只有一个市的省（如直辖市），按一个城市选择
	 */
	public boolean isCity() {
		// True only for exactly one city; an empty list is false, as are two or more cities.
		return citys.size() == 1;
	}

	/**
	 * 是否还有可选的市（未被选中停用的）
	 */
	public boolean hasCheck() {
		// Returns at the first city that is not disabled, so two disabled cities and one free city
		// give true; an empty list gives false.
		for (DriverCity city : citys) {
			if (!city.isDisableCity()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 市
	 */
	public static class DriverCity {

		private String id;
		private String name;// 名称
		private String short_name;// 简称
		private String code;// 行政区划代码
		private boolean selectCity;// 已勾选
		/**
		 * This flag is independent of selectCity, so a city can be both checked and disabled. Only
		 * this flag affects hasCheck.
		 */
		private boolean disableCity;// 已设置过，不可再选

		/**
		 * The no-argument constructor leaves the strings null and both flags false.
		 */
		public DriverCity() {
		}

		public DriverCity(String id, String name, String short_name, String code) {
			this.id = id;
			this.name = name;
			this.short_name = short_name;
			this.code = code;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getShort_name() {
			return short_name;
		}

		public String getCode() {
			return code;
		}

		public boolean isSelectCity() {
			return selectCity;
		}

		public void setSelectCity(boolean selectCity) {
			this.selectCity = selectCity;
		}

		public boolean isDisableCity() {
			return disableCity;
		}

		public void setDisableCity(boolean disableCity) {
			this.disableCity = disableCity;
		}
	}
}
