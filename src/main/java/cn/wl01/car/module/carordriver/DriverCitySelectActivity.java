/*
 * Lets a driver pick the cities they often run to, in two levels: regions in lv_citylist (step 1)
 * and the cities of one region in lv_citylist_2 (step 2). initData loads all regions from local
 * base data, asks the server which cities are already saved for the vehicle, and finds the current
 * city from a stored GPS string or a one-shot Baidu location. The saved-city reply marks matching
 * cities selected and disabled on a worker thread. The main-thread handler then rebuilds both
 * lists, and its message 1 refreshes the current-city row. Ticked city ids gather in selectIds,
 * which enables the save button and is sent joined on save; a successful save clears it and
 * reloads the list.
 */
package cn.wl01.car.module.carordriver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.DriverAddCityRequest;
import cn.wl01.car.common.http.request.DriverCityListRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.StringUtil;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.DriverRegion;
import cn.wl01.car.entity.ProvinceAndCity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机设置城市列表选择
 * 
 */
public class DriverCitySelectActivity extends BaseActivity {

	private TextView tv_title_bar_cancel, tv_title_bar_title, tv_title_bar_save;
	
	private ListView lv_citylist, lv_citylist_2;

	private List<DriverRegion> allList;
	
	/**
	 * City list of the region opened in step 2, with a header entry for the region itself inserted
	 * at index 0; the cancel button and each list reload remove that header before it is added
	 * again, so the list never holds two.
	 */
	private List<DriverRegion.DriverCity> currentCityList;
	
	/**
	 * City ids ticked since the last successful save, kept without duplicates by addIds; the save
	 * button is enabled exactly while it is non-empty.
	 */
	private List<String> selectIds = new ArrayList<String>();

	private RegionListAdapter regionAdapter;
	
	private CityListAdapter cityAdapter;

	/**
	 * 1 while the region list shows, 2 while one region's city list shows.
	 */
	private int step = 1;
	
	/**
	 * Index in allList of the region opened in step 2, so the handler can reopen it after a
	 * reload; -1 until a region is first opened.
	 */
	private int currentCityListPosition = -1;
	
	private LocationClient mLocationClient;

	private CheckBox cb_check;

	private TextView tv_city;

	/**
	 * Current-location city; it starts with only a name, and message 1 replaces it with a full
	 * entry whose id comes from the saved or the full city list.
	 */
	private DriverRegion.DriverCity currentCity = new DriverRegion.DriverCity();

	private View in_current_city, view_pro, view_current_city;

	/**
	 * Cities the server reports as already saved for this vehicle; null until a LIST reply carries
	 * data.
	 */
	private List<ProvinceAndCity> savedCities;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			// Back from step 2 to the region list; the region header is taken out of
			// currentCityList so reopening a region inserts only one.
			if (step == 2) {
				lv_citylist_2.setVisibility(View.GONE);
				lv_citylist.setVisibility(View.VISIBLE);
				view_pro.setVisibility(View.VISIBLE);
				step = 1;
				currentCityList.remove(0);
			} else {
				iActManage.finishActivity(this);
			}
			break;
		case R.id.tv_title_bar_save:
			if (selectIds.size() > 0) {
				// The ids are joined into one string and sent with the vehicle id; the reply comes
				// back through handlerMsg as SAVE.
				String citys = StringUtil.joinBySeparator(selectIds);
				DriverAddCityRequest request = new DriverAddCityRequest(
						myuser.getUserInfo().getVhcId() + "", citys);
				ClientAPI.requestAPIServer(DriverCitySelectActivity.this,
						request.getMap(), new RequestCallback(SAVE));
			} else {
				showToastShort("没有选中任何城市！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Status codes carried by RequestCallback. The handler separately uses LIST (0) to rebuild the
	 * lists and a literal 1 to refresh the current-city row, so SAVE never reaches the handler.
	 */
	private final int LIST = 0, SAVE = 1;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_driver_citylist_select);
	}

	@Override
	public void initUI() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
		tv_title_bar_save.setVisibility(View.VISIBLE);
		tv_title_bar_title.setText("选择常跑城市");
		tv_title_bar_cancel.setOnClickListener(this);
		tv_title_bar_save.setOnClickListener(this);
		// Stays disabled until addIds has collected at least one id.
		tv_title_bar_save.setEnabled(false);

		view_current_city = findViewById(R.id.view_current_city);

		view_pro = findViewById(R.id.view_pro);

		in_current_city = findViewById(R.id.in_current_city);
		in_current_city.setBackgroundResource(R.color.white_ffffff);
		tv_city = (TextView) in_current_city.findViewById(R.id.tv_city);
		tv_city.setText("未知");
		cb_check = (CheckBox) in_current_city.findViewById(R.id.cb_check);
		// Ticking the current-city row adds or removes its id like any list row; once it matches a
		// saved city, message 1 locks this box.
		cb_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addIds(cb_check.isChecked(), currentCity.getId());
			}
		});

		lv_citylist = (ListView) findViewById(R.id.lv_citylist);
		lv_citylist_2 = (ListView) findViewById(R.id.lv_citylist_2);

		lv_citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DriverRegion obj = (DriverRegion) parent.getItemAtPosition(position);
				// A city-type region is toggled directly through its only city, at index 0. The
				// city keeps the choice, and the row's tv_select, bound from it, shows it.
				if (obj.isCity()) {
					// Regions whose hasCheck() is false ignore clicks.
					if (obj.hasCheck()) {
						View tv_select = view.findViewById(R.id.tv_select);
						if (tv_select.getVisibility() == View.VISIBLE) {
							addIds(false, obj.getCitys().get(0).getId());
							obj.getCitys().get(0).setSelectCity(false);
							tv_select.setVisibility(View.GONE);
						} else if (tv_select.getVisibility() == View.GONE) {
							addIds(true, obj.getCitys().get(0).getId());
							obj.getCitys().get(0).setSelectCity(true);
							tv_select.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Opening a region: its city list gets a header entry built from the region at
					// index 0, which CityListAdapter shows as the select-all row. If hasCheck() is
					// false the header is pre-ticked and locked, as nothing is left to choose.
					currentCityList = obj.getCitys();
					currentCityListPosition = position;
					DriverRegion.DriverCity pCity = new DriverRegion.DriverCity(obj.getId(), obj.getName(), obj
							.getShort_name(), obj.getCode());
					if (!obj.hasCheck()) {
						pCity.setSelectCity(true);
						pCity.setDisableCity(true);
					}

					currentCityList.add(0, pCity);

					// One city adapter is reused for every region; later openings only swap its
					// data.
					if (cityAdapter == null) {
						cityAdapter = new CityListAdapter(DriverCitySelectActivity.this, currentCityList);
						lv_citylist_2.setAdapter(cityAdapter);
					} else {
						cityAdapter.setData(currentCityList);
						cityAdapter.notifyDataSetChanged();
					}
					lv_citylist_2.setVisibility(View.VISIBLE);
					lv_citylist.setVisibility(View.GONE);
					step = 2;
					view_pro.setVisibility(View.GONE);
				}
			}
		});

	}
	
	/**
	 * 选择当前城市
	 */
	private void getLocationList() {
		// The stored value is split on commas; only with exactly four fields and a non-empty
		// fourth is that field taken as the city name, otherwise the name is left as it was.
		String gpsxy = kvUser.getGPSXY();
		if (!TextUtils.isEmpty(gpsxy)) {
			String[] arrs = gpsxy.split(",");
			if(arrs.length == 4 && !TextUtils.isEmpty(arrs[3])){
				currentCity.setName(arrs[3]);
			}
			handler.sendEmptyMessage(1);
		} else {
			// With no stored position, a one-shot location request starts; MyLocationListener
			// reports back through message 1.
			mLocationClient = new LocationClient(this);
			getLocationInfo(0, new MyLocationListener());
		}
	}

	@Override
	public void initData() {
		// Regions come from local base data; saved cities and the current location arrive later
		// and are applied through the handler.
		allList = BaseInfoManager.getDriverRegion(DriverCitySelectActivity.this);
		getList();
		getLocationList();
	}
	
	public void handlerCity() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread: every city whose id matches a saved city becomes
				// selected and disabled, then LIST is posted so the adapters are rebuilt on the
				// main thread.
				if (savedCities != null) {
					for (ProvinceAndCity provinceAndCity : savedCities) {
						for (DriverRegion driverRegion : allList) {
							for (DriverRegion.DriverCity driverCity : driverRegion.getCitys()) {
								if (provinceAndCity.getId().equals(driverCity.getId())) {
									driverCity.setDisableCity(true);
									driverCity.setSelectCity(true);
								}
							}
						}
					}
				}
				handler.sendEmptyMessage(LIST);
			}
		}.start();
	}

	public void handlerMsg(String data, int status) {
		switch (status) {
		case LIST:
			if (!TextUtils.isEmpty(data)) {
				savedCities = GsonUtils.fromJsonList(data, ProvinceAndCity.class);
			}
			// The handler reinserts the region header in step 2, so the one already there is
			// removed first.
			if (step == 2) {
				currentCityList.remove(0);
			}
			// Re-resolves the current-city row now that savedCities is known, since the location
			// may have been handled before this reply arrived.
			handler.sendEmptyMessage(1);
			handlerCity();
			break;
		case SAVE:
			// The reply data is read as a boolean; anything other than "true" (in any case) counts
			// as failure.
			if (Boolean.parseBoolean(data)) {
				selectIds.clear();
				tv_title_bar_save.setEnabled(false);
				// Reloads so the newly saved cities come back selected and disabled.
				getList();
				showToastShort("设置成功！");
			} else {
				showToastShort("设置失败！");
			}
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST:
				// A new region adapter is built on each reload. In step 2 the opened region is
				// looked up again by position and its header rebuilt, since the saved-city marks
				// may have changed whether anything is left to choose.
				regionAdapter = new RegionListAdapter(DriverCitySelectActivity.this, allList);
				lv_citylist.setAdapter(regionAdapter);
				if (step == 2 && currentCityListPosition != -1) {
					DriverRegion obj = allList.get(currentCityListPosition);
					currentCityList = obj.getCitys();
					DriverRegion.DriverCity pCity = new DriverRegion.DriverCity(obj.getId(), obj.getName(), obj
							.getShort_name(), obj.getCode());
					if (!obj.hasCheck()) {
						pCity.setSelectCity(true);
						pCity.setDisableCity(true);
					}
					currentCityList.add(0, pCity);

					if (cityAdapter == null) {
						cityAdapter = new CityListAdapter(DriverCitySelectActivity.this, currentCityList);
						lv_citylist_2.setAdapter(cityAdapter);
					} else {
						cityAdapter.setData(currentCityList);
						cityAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				// Message 1 resets the box, then ticks and locks it when the location name is
				// contained in a saved city's name; in that case currentCity takes that saved
				// city's id.
				cb_check.setChecked(false);
				if (TextUtils.isEmpty(currentCity.getName())) {
					// No location name: the current-city row is hidden.
					view_current_city.setVisibility(View.GONE);
				} else {
					if (savedCities != null) {
						for (ProvinceAndCity provinceAndCity : savedCities) {
							if (provinceAndCity.getName().contains(currentCity.getName())) {
								currentCity = new DriverRegion.DriverCity(provinceAndCity.getId(), provinceAndCity
										.getName(), provinceAndCity.getShort_name(), provinceAndCity.getCode());
								cb_check.setChecked(true);
								cb_check.setClickable(false);
								cb_check.setEnabled(false);
								break;
							}
						}
					}
					// Not among the saved cities: looked up among all cities for its id. The break
					// leaves only the inner loop. Later regions are still compared against the
					// replaced name.
					if (!cb_check.isChecked()) {
						for (DriverRegion driverRegion : allList) {
							for (DriverRegion.DriverCity driverCity : driverRegion.getCitys()) {
								if (driverCity.getName().contains(currentCity.getName())) {
									currentCity = new DriverRegion.DriverCity(driverCity.getId(), driverCity.getName(),
											driverCity.getShort_name(), driverCity.getCode());
									break;
								}
							}
						}
					}
				}
				tv_city.setText(currentCity.getName());
				break;
			default:
				break;
			}
		}
	};

	private void getList() {
		// The vehicle id is sent as a string; the reply reaches handlerMsg as LIST.
		DriverCityListRequest request = new DriverCityListRequest(myuser.getUserInfo().getVhcId() + "");
		ClientAPI.requestAPIServer(DriverCitySelectActivity.this, request.getMap(), new RequestCallback(LIST));
	}
	
	private void getLocationInfo(int span, MyLocationListener callBack) {
		if (mLocationClient != null) {
			start(span);
			mLocationClient.registerLocationListener(callBack);
			mLocationClient.requestLocation();
		}
	}

	private void start(int span) {
		initLocation();
		// initLocation applies the options on every call; the client is started only if it is not
		// already running.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	
	/**
	 * 设置定位参数
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(0);// 可选，默认0，即仅定位一次，
		option.setOpenGps(true); // 打开gps
		mLocationClient.setLocOption(option);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}
	
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Only a client that was created and started is stopped; when the GPS string was used,
		// none exists.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
	}
	
	/**
	 * Checking adds the id unless already present, so a select-all after single ticks keeps one
	 * copy; unchecking removes one occurrence, and removing an id never added changes nothing.
	 */
	private void addIds(boolean isChecked, String id) {
		if (isChecked) {
			boolean flag = true;
			for (int i = 0; i < selectIds.size(); i++) {
				if (TextUtils.equals(selectIds.get(i), id)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				selectIds.add(id);
			}
		} else {
			selectIds.remove(id);
		}
		if (selectIds.size() > 0) {
			tv_title_bar_save.setEnabled(true);
		} else {
			tv_title_bar_save.setEnabled(false);
		}
	}

	/**
	 * Region-level rows. The checkbox is hidden. A label shows when hasCheck() is false, meaning
	 * nothing in that region is left to choose, and a mark when a city-type region is chosen.
	 */
	class RegionListAdapter extends GenericityMuAdapter<DriverRegion> {

		public RegionListAdapter(Context context, List<DriverRegion> data) {
			super(context, data);
		}

		@Override
		public View getListItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_drivercity_select,
						null);
			}

			CheckBox cb_check = ViewHolder.get(convertView, R.id.cb_check);
			// INVISIBLE keeps the box's space, so region rows line up with the city rows that
			// share this layout.
			cb_check.setVisibility(View.INVISIBLE);
			TextView tv_city = ViewHolder.get(convertView, R.id.tv_city);
			TextView tv_select = ViewHolder.get(convertView, R.id.tv_select);
			DriverRegion obj = mData.get(position);
			tv_city.setText(obj.getName());
			if (obj.isCity()) {
				if (!obj.hasCheck()) {
					tv_select.setText("已选");
					tv_select.setVisibility(View.VISIBLE);
				} else if (obj.getCitys().get(0).isSelectCity()) {
					tv_select.setText("✓");
					tv_select.setVisibility(View.VISIBLE);
				} else {
					tv_select.setVisibility(View.GONE);
				}
			} else {
				if (!obj.hasCheck()) {
					tv_select.setText("已全选");
					tv_select.setVisibility(View.VISIBLE);
				} else {
					tv_select.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Rows of one region's cities, with the region header at position 0 labelled as select-all.
	 * Disabled entries (already saved, or a header with nothing left) show a locked box; the
	 * others get a click listener.
	 */
	class CityListAdapter extends GenericityMuAdapter<DriverRegion.DriverCity> {

		public CityListAdapter(Context context, List<DriverRegion.DriverCity> data) {
			super(context, data);
		}

		@Override
		public View getListItemView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_drivercity_select,
						null);
			}

			final CheckBox cb_check = ViewHolder.get(convertView, R.id.cb_check);
			TextView tv_city = ViewHolder.get(convertView, R.id.tv_city);
			TextView tv_select = ViewHolder.get(convertView, R.id.tv_select);
			cb_check.setVisibility(View.VISIBLE);
			// Views are recycled, so each bound property is set in both branches.
			if (position == 0) {
				tv_select.setText("全选");
				tv_select.setVisibility(View.VISIBLE);
			} else {
				tv_select.setVisibility(View.GONE);
			}
			final DriverRegion.DriverCity obj = mData.get(position);

			tv_city.setText(obj.getName());
			if (obj.isDisableCity()) {
				cb_check.setClickable(false);
				cb_check.setFocusable(false);
				cb_check.setEnabled(false);
			} else {
				cb_check.setEnabled(true);
				cb_check.setClickable(true);
				cb_check.setFocusable(true);
				cb_check.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Header row: the new state is the opposite of the header's own. Each
						// non-disabled entry, header included, takes it, but only entries after
						// index 0 add or remove ids, so the region's own id is never saved.
						// Example: header off, cities A (disabled), B and C: header, B and C turn
						// on, and the ids of B and C are added.
						if (position == 0) {
							boolean isChecked = false;
							if (obj.isSelectCity()) {
								isChecked = false;
							} else {
								isChecked = true;
							}
							for (int i = 0; i < currentCityList.size(); i++) {
								if (!currentCityList.get(i).isDisableCity()) {
									currentCityList.get(i).setSelectCity(isChecked);
									if (i > 0)
										addIds(isChecked, currentCityList.get(i).getId());
								}
							}
							cityAdapter.notifyDataSetChanged();
						} else {
							obj.setSelectCity(cb_check.isChecked());
							addIds(cb_check.isChecked(), obj.getId());
						}
					}
				});
			}

			// Set from the model after the listener, because a recycled box may still show the
			// previous row's state.
			if (obj.isSelectCity()) {
				cb_check.setChecked(true);
			} else {
				cb_check.setChecked(false);
			}

			return convertView;
		}
	}
	
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Location types 162 through 167 leave the name unchanged and stop the client; any
				// other type takes the reported city name. Both paths refresh the current-city
				// row.
				if (location.getLocType() >= 162 && location.getLocType() <= 167) {
					handler.sendEmptyMessage(1);
					stopLocation();
				} else {
					currentCity.setName(location.getCity());
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
	
	/**
	 * status routes the reply in handlerMsg. Only a response with a true flag and an HttpStatus.OK
	 * code passes its data on; otherwise its description is shown. The progress dialog spans each
	 * request from onStart to onFinish.
	 */
	class RequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {

		private int status;

		private RequestCallback(int status) {
			this.status = status;
		}

		@Override
		public void onStart() {
			popDialog.show(IActivityManager.getCurrentAct());
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			if(res.getFlag() && res.getCode() == HttpStatus.OK){
				handlerMsg(res.getData(), status);
			} else {
				showToastShort(res.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			showToastShort(getString(R.string.net_timeout_error));
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}
	}

}
