/*
 * Lists the cities the logged-in user's vehicle usually runs to and lets rows be deleted, with an
 * add button that leads to DriverCitySelectActivity. onStart requests the list each time the
 * screen becomes visible, so cities added elsewhere appear on return. Each request carries a
 * RequestCallback tagged LIST or DELETE. A successful reply goes to handlerMsg, which rebuilds or
 * trims the adapter and then chooses between the list views and the empty view. Network failures
 * show a refresh prompt in that same empty view.
 */
package cn.wl01.car.module.carordriver;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.DriverCityListRequest;
import cn.wl01.car.common.http.request.DriverDelCityRequest;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.engine.CityManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.ProvinceAndCity;

import java.util.List;

/**
 * 常跑城市
 * 
 */
public class DriverCityActivity extends BaseActivity {
	/**
	 * Tags that tell handlerMsg and RequestCallback which request a reply belongs to.
	 */
	private final int LIST = 0;
	private final int DELETE = 1;

	private TextView tv_title_bar_title, tv_title_bar_cancel, tv_title_bar_save;

	private View view_bar, view_list, view_notcity;

	private ImageView iv_error;
	private TextView tv_error;

	private ListView lv_citylist;
	private CityListAdapter adapter;

	/**
	 * Set by a row's delete tap and read again when the DELETE reply arrives, so it holds
	 * whichever row was tapped last.
	 */
	private ProvinceAndCity deleteObj;// 当前删除的对象

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		case R.id.tv_title_bar_save:
			startActivity(DriverCitySelectActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_driver_citylist);
	}

	@Override
	public void initUI() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		tv_title_bar_title.setText("常跑城市");
		tv_title_bar_cancel.setOnClickListener(this);

		tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
		tv_title_bar_save.setVisibility(View.VISIBLE);
		tv_title_bar_save.setText("添加");
		tv_title_bar_save.setOnClickListener(this);

		view_bar = findViewById(R.id.view_bar);
		view_list = findViewById(R.id.view_list);
		view_notcity = findViewById(R.id.view_notcity);

		iv_error = (ImageView) findViewById(R.id.iv_error);
		tv_error = (TextView) findViewById(R.id.tv_error);

		lv_citylist = (ListView) findViewById(R.id.lv_citylist);
		lv_citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
	}

	@Override
	public void initData() {
		// All three regions start hidden until the first reply or network check picks one of them.
		view_bar.setVisibility(View.GONE);
		view_list.setVisibility(View.GONE);
		view_notcity.setVisibility(View.GONE);
	}

	private void getList() {
		// A result of 0 from checkNetworkConnection is treated as offline, so no request is sent
		// and the refresh prompt is shown.
		if (DeviceUtils.checkNetworkConnection(this) == 0) {
			nonet();
			return;
		}
		DriverCityListRequest request = new DriverCityListRequest(myuser.getUserInfo().getVhcId() + "");
		ClientAPI.requestAPIServer(this, request.getMap(), new RequestCallback(LIST));
	}

	@Override
	protected void onStart() {
		super.onStart();
		getList();
	}

	/** 网络错误 */
	private void nonet() {
		view_bar.setVisibility(View.GONE);
		view_list.setVisibility(View.GONE);
		view_notcity.setVisibility(View.VISIBLE);

		iv_error.setImageResource(R.drawable.neterror);
		tv_error.setText("网络不稳定，点击刷新");
	}

	/** 无数据 */
	private void nodata() {
		view_bar.setVisibility(View.GONE);
		view_list.setVisibility(View.GONE);
		view_notcity.setVisibility(View.VISIBLE);

		iv_error.setImageResource(R.drawable.location);
		tv_error.setText("暂无常跑城市，点击右上角添加");
	}

	/*** 请求删除对象 */
	private void deleteObj() {
		DriverDelCityRequest req = new DriverDelCityRequest(myuser.getUserInfo().getVhcId() + "", deleteObj.getId());
		ClientAPI.requestAPIServer(this, req.getMap(), new RequestCallback(DELETE));
	}

	public void handlerMsg(String data, int status) {
		switch (status) {
		case LIST:
			// Empty data leaves the current adapter in place, so the view choice below falls back
			// on the list shown before, or on the empty view when there is none.
			if (!TextUtils.isEmpty(data)) {
				adapter = new CityListAdapter(this, GsonUtils.fromJsonList(data, ProvinceAndCity.class));
				lv_citylist.setAdapter(adapter);
			}
			break;
		case DELETE://删除对象后，停留在（删除所在）当前页
			// parseBoolean is true only for the text true in any letter case, so null or any other
			// reply keeps the row.
			if (Boolean.parseBoolean(data)) {
				adapter.delete(deleteObj);
			}
			break;
		}
		// Runs after both cases, so deleting the last row switches the screen to the empty view;
		// for example, a list of 1 city drops to size 0 and nodata() is shown.
		if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
			view_bar.setVisibility(View.VISIBLE);
			view_list.setVisibility(View.VISIBLE);
			view_notcity.setVisibility(View.GONE);
		} else {
			nodata();
		}
	}

	class CityListAdapter extends GenericityMuAdapter<ProvinceAndCity> {
		public CityListAdapter(Context context, List<ProvinceAndCity> data) {
			super(context, data);
		}

		@Override
		public View getListItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_drivercity, null);
			}

			TextView tv_province = ViewHolder.get(convertView, R.id.tv_province);
			TextView tv_city = ViewHolder.get(convertView, R.id.tv_city);
			ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
			final ProvinceAndCity obj = mData.get(position);

			// The province column is looked up from the city id rather than stored on the row.
			tv_province.setText(CityManager.getProvinceByCityId(DriverCityActivity.this, obj.getId()));
			tv_city.setText(obj.getName());
			iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteObj = obj;
						deleteObj();
					}
				});

			return convertView;
		}

	}

	class RequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		private int status;

		private RequestCallback(int status) {
			super();
			this.status = status;
		}

		public void onStart() {
			// Shows the loading dialog on whichever activity IActivityManager reports as current;
			// each outcome below hides it again.
			popDialog.show(IActivityManager.getCurrentAct());
		}

		/**
		 * Success needs both flag true and code 200; any other reply shows the server's
		 * description, and for the list the empty view (a refused delete leaves the list shown).
		 */
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData(), status);
				popDialog.hide();
			} else {
				if (status == LIST) {
					nodata();
				}
				popDialog.hide();
				showToastShort(res.getDescription());
			}

		}

		public void onFinish() {
		}

		public void onFailure(int code, String msg) {
			// A failed delete also switches to the network error view, hiding the list even though
			// its rows are unchanged.
			nonet();
			popDialog.hide();
			// Code 0 is reported as a lost connection; any other code gets the timeout message.
			if (code == 0) {
				showToastShort("网络已断开，请连接网络");
			} else {
				showToastShort(getString(R.string.net_timeout_error));
			}
		}
	}

}
