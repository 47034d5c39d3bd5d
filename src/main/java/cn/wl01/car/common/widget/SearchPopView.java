/*
 * A city search field with a drop-down list. Typing runs search over the province/city data, which
 * is loaded lazily from BaseInfoManager. search fills two parallel result lists plus "province
 * city" labels and shows them in a PopupWindow under this view. Tapping a row stores the
 * selection, writes its label into the field with isSetting set so the watcher ignores it, and
 * then calls SelectCityListener. Typing again after a selection first clears it and calls
 * ClearListener.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.wl01.app.R;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.entity.DriverRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索框：输入城市或省份的名字，下面弹出匹配的"省 市"列表，点一项即选中该城市。
 * 选中后再改动输入（或点清除）就取消选中并通知ClearListener。
 */
public class SearchPopView extends LinearLayout {
	private ClearEditText edt_search;
	private PopupWindow popWindow;
	private ListView lv_result;
	/**
	 * Cache of all provinces; getRegions loads it on first use.
	 */
	private List<DriverRegion> regions;
	/**
	 * 当前匹配的结果，与列表的行一一对应
	 */
	private List<DriverRegion> resultProvinces = new ArrayList<DriverRegion>();
	/**
	 * Always cleared and filled together with resultProvinces, so index i in both lists belongs to
	 * list row i.
	 */
	private List<DriverRegion.DriverCity> resultCitys = new ArrayList<DriverRegion.DriverCity>();
	private DriverRegion selProvince;
	private DriverRegion.DriverCity selCity;
	/**
	 * 代码写入文字时不搜索
	 */
	private boolean isSetting = false;
	private ClearListener clearListener;
	private SelectCityListener selectCityListener;

	public SearchPopView(Context context) {
		this(context, null);
	}

	public SearchPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		edt_search = new ClearEditText(context);
		edt_search.setSingleLine(true);
		edt_search.setHint(R.string.search_city_hint);
		addView(edt_search, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		lv_result = new ListView(context);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes both parallel lists to get the matching province and
				// city.
				select(resultProvinces.get(position), resultCitys.get(position));
				popWindow.dismiss();
				if (selectCityListener != null) {
					// This runs after select has stored the city, so getCityId returns the new id.
					selectCityListener.onSelectCity(getCityId());
				}
			}
		});
		popWindow = new PopupWindow(lv_result, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_ffffff)));

		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Skips changes made by select, so writing the chosen label does not clear the
				// selection or start a new search.
				if (isSetting) {
					return;
				}
				// ClearListener fires only when a selection existed; plain typing with nothing
				// selected does not call it.
				if (selCity != null) {
					selProvince = null;
					selCity = null;
					if (clearListener != null) {
						clearListener.onClear();
					}
				}
				// The text is trimmed, so spaces alone give an empty key and close the list.
				search(s.toString().trim());
			}
		});
	}

	/**
	 * 列出名字含key的城市（省份名含key时列出该省全部城市）；key为空则收起列表
	 */
	private void search(String key) {
		resultProvinces.clear();
		resultCitys.clear();
		List<String> labels = new ArrayList<String>();
		if (key.length() > 0) {
			for (DriverRegion province : getRegions()) {
				// When the province name contains the key, every city of that province is added,
				// each one once.
				boolean provinceMatch = province.getName().contains(key);
				for (DriverRegion.DriverCity city : province.getCitys()) {
					if (provinceMatch || city.getName().contains(key)) {
						resultProvinces.add(province);
						resultCitys.add(city);
						labels.add(province.getName() + " " + city.getName());
					}
				}
			}
		}
		// An empty key or no match closes the popup and keeps the old adapter.
		if (labels.size() == 0) {
			popWindow.dismiss();
			return;
		}
		lv_result.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, labels));
		// Width and anchor are set only when the popup opens; while it is open, only the adapter
		// changes.
		if (!popWindow.isShowing()) {
			popWindow.setWidth(getWidth());
			popWindow.showAsDropDown(this);
		}
	}

	private List<DriverRegion> getRegions() {
		// An empty result is also reloaded, so the data is fetched again on the next search if it
		// was empty before.
		if (regions == null || regions.size() == 0) {
			regions = BaseInfoManager.getDriverRegion(getContext());
		}
		return regions;
	}

	private void select(DriverRegion province, DriverRegion.DriverCity city) {
		selProvince = province;
		selCity = city;
		// isSetting is on only while setText runs, so the watcher's early return covers exactly
		// this write. The cursor is then moved to the end.
		isSetting = true;
		edt_search.setText(province.getName() + " " + city.getName());
		edt_search.setSelection(edt_search.getText().length());
		isSetting = false;
	}

	/**
	 * 按城市id选中，找不到则不变
	 */
	public void setSelectCityId(String cityId) {
		for (DriverRegion province : getRegions()) {
			for (DriverRegion.DriverCity city : province.getCitys()) {
				// A null cityId throws here. If no city matches, nothing changes and neither
				// listener is called; a match selects the city without calling SelectCityListener.
				if (cityId.equals(city.getId())) {
					select(province, city);
					return;
				}
			}
		}
	}

	/**
	 * 输入文字是否居中
	 */
	public void setCenter(boolean center) {
		edt_search.setGravity(center ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * 选中的城市id，未选为""
	 */
	public String getSelectId() {
		return selCity == null ? "" : selCity.getId();
	}

	/**
	 * Same value as getSelectId.
	 */
	public String getCityId() {
		return getSelectId();
	}

	public String getProvinceId() {
		return selProvince == null ? "" : selProvince.getId();
	}

	/**
	 * 选中的城市名，未选为""
	 */
	public String getCity() {
		return selCity == null ? "" : selCity.getName();
	}

	public void setOnClearListener(ClearListener listener) {
		this.clearListener = listener;
	}

	public void setOnSelectCityListener(SelectCityListener listener) {
		this.selectCityListener = listener;
	}

	public interface ClearListener {
		void onClear();
	}

	public interface SelectCityListener {
		void onSelectCity(String cityId);
	}
}
