/*
 * Fetches the abnormality records of one order and lists them, switching to an empty-state text
 * when there are none. initData sends a single request, and ConnectServer's callbacks all end in
 * setList, which chooses between the list and the empty view. Tapping an item opens its detail
 * screen with the record id, and OrderUnusual is the row type that the detail screen also parses.
 */
package cn.wl01.car.module.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.entity.BaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运单(orderid)的异常列表，点一项看异常详情
 */
public class OrderUnusualListActivity extends BaseActivity {
	private ListView lv_unusual;
	private TextView tv_unusual_empty;
	private String order_id;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_unusual_list);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.unusual_list_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		lv_unusual = (ListView) findViewById(R.id.lv_unusual);
		tv_unusual_empty = (TextView) findViewById(R.id.tv_unusual_empty);
		lv_unusual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list adapter holds OrderUnusual objects, so the item at the tapped position
				// can be cast directly.
				OrderUnusual unusual = (OrderUnusual) parent.getItemAtPosition(position);
				Bundle data = new Bundle();
				// Only the numeric id is passed on; the detail screen loads the full record again
				// from the server.
				data.putInt("order_unusual_id", unusual.getId());
				startActivity(OrderUnusualMsgActivity.class, data);
			}
		});
	}

	@Override
	public void initData() {
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			order_id = bdata.getString("orderid");
		}
		Map<String, Object> parMap = new HashMap<String, Object>();
		parMap.put("methodIdentifier", "orderService.getOrderAbnList");
		// If the intent had no orderid, order_id is still null here and is put into the map as
		// null.
		parMap.put("orderId", order_id);
		ClientAPI.requestAPIServer(this, parMap, new ConnectServer());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	private void setList(List<OrderUnusual> list) {
		// Both a null list and an empty list lead to the empty text, and the list view is hidden
		// in that case.
		if (list != null && list.size() > 0) {
			lv_unusual.setAdapter(new UnusualAdapter(this, list));
			lv_unusual.setVisibility(View.VISIBLE);
			tv_unusual_empty.setVisibility(View.GONE);
		} else {
			// The failure path leaves any earlier adapter in place and only hides the list.
			lv_unusual.setVisibility(View.GONE);
			tv_unusual_empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 运单的一条异常
	 */
	public static class OrderUnusual {
		/**
		 * Only getters are declared; the values are set from the server's JSON through GsonUtils,
		 * so the field names are the keys that get read.
		 */
		private int id;
		private String orderNo;// 运单号
		private String title;// 异常类型
		private String content;// 异常描述
		private String time;// 申报时间
		private String status;// 处理状态
		private String reply;// 处理结果

		public int getId() {
			return id;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}

		public String getStatus() {
			return status;
		}

		public String getReply() {
			return reply;
		}
	}

	private class UnusualAdapter extends GenericityMuAdapter<OrderUnusual> {

		UnusualAdapter(Context context, List<OrderUnusual> data) {
			super(context, data);
		}

		@Override
		public View getListItemView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only its texts are overwritten, so every field
			// shown must be set on each call.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_order_unusual, null);
			}
			OrderUnusual unusual = mData.get(position);
			TextView tv_unusual_title = ViewHolder.get(convertView, R.id.tv_unusual_title);
			TextView tv_unusual_status = ViewHolder.get(convertView, R.id.tv_unusual_status);
			TextView tv_unusual_time = ViewHolder.get(convertView, R.id.tv_unusual_time);
			TextView tv_unusual_content = ViewHolder.get(convertView, R.id.tv_unusual_content);
			tv_unusual_title.setText(unusual.getTitle());
			tv_unusual_status.setText(unusual.getStatus());
			tv_unusual_time.setText(unusual.getTime());
			tv_unusual_content.setText(unusual.getContent());
			return convertView;
		}
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			popDialog.show(OrderUnusualListActivity.this);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				// Empty data gives null, which setList shows as the empty state without trying to
				// parse.
				setList(TextUtils.isEmpty(reobj.getData()) ? null
						: GsonUtils.fromJsonList(reobj.getData(), OrderUnusual.class));
			} else {
				// A server-side error also clears the list to the empty state before the
				// description is shown.
				setList(null);
				showToastShort(reobj.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// On a network failure the empty text is shown as well, so the screen never stays
			// blank.
			setList(null);
			showToastShort(getString(R.string.net_timeout_error));
		}
	}
}
