/*
 * Shows a paged list of the vehicle's income records, either received (type 1) or pending (type
 * 0), chosen once from the "status" extra. onStart, pull-down and the
 * "cn.wl01.car.refresh_tran_push" broadcast all go through refresh, which empties the list and
 * asks for the first page with id 0. Pull-up and the list's "more" hook ask for the page after the
 * id of the last row held. Every reply goes through RequestCallback into handlerMsg, which appends
 * rows to allList and builds the adapter the first time data arrives. Tapping a row opens
 * OrderTranActivity with that record's goostype and id.
 */
package cn.wl01.car.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.VhcIncomeDetailRequest;
import cn.wl01.car.common.http.request.VhcIncomeDetailRequest.VhcIncomeDetail;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.module.adapter.VhcIncomeDetailAdapter;
import cn.wl01.car.module.order.OrderTranActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收款列表（已收款 / 待收款）
 * 
 */
public class PayMoneyListActivity extends BaseActivity {

	private TextView tv_title_bar_title, tv_title_bar_cancel;
	private PullToRefreshListView lv_list;
	private VhcIncomeDetailAdapter mAdaper;
	private List<VhcIncomeDetail> allList;
	/**
	 * Sent with every request and handed to the adapter when it is created, so the adapter keeps
	 * the value it had when the first rows arrived.
	 */
	private int type = 1;// 1已收款，0待收款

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

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay_list);
	}

	@Override
	public void initUI() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_tran);
		tv_title_bar_cancel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		allList = new ArrayList<VhcIncomeDetail>();
		initFilter();
		initListView();
		Bundle bdata = getIntent().getExtras();
		// Only whether "status" is empty matters, not its value: "1" and "x" both select the
		// pending list (type 0), while a missing extra selects received (type 1).
		if (bdata == null || TextUtils.isEmpty(bdata.getString("status"))) {
			tv_title_bar_title.setText("已收款");
			type = 1;
		} else {
			tv_title_bar_title.setText("待收款");
			type = 0;
		}
	}

	/**
	 * 
	 * 初始化列表点击信息
	 */
	private void initListView() {
		initIndicator();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the row through the parent view, so the position is resolved by the list's
				// own adapter rather than by indexing allList directly.
				VhcIncomeDetail order = (VhcIncomeDetail) parent.getItemAtPosition(position);
				Bundle data = new Bundle();
				data.putString("goostype", order.getGoostype());
				data.putString("orderid", order.getId()+"");
				startActivity(OrderTranActivity.class, data);
			}
		});
	}

	/**
	 * 
	 * 获取收入信息
	 */
	public void geVhcIncomeDetail(int id, boolean hasDialog) {
		// id is the paging cursor: 0 asks for the first page, and any other value is the id of the
		// last record already shown, so the server returns the rows after it.
		VhcIncomeDetailRequest req = new VhcIncomeDetailRequest(myuser
				.getUserInfo().getVhcId(), type, id);
		ClientAPI.requestAPIServer(this, req.getMap(),
				new RequestCallback(hasDialog));
	}

	/**
	 * 初始化过滤器
	 */
	private void initFilter() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("cn.wl01.car.refresh_tran_push");
		// Paired with unregisterReceiver in onDestroy, so the receiver is registered only while
		// the activity exists.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back from the order screen reloads the list from the
		// first page and shows the progress dialog.
		refresh(true);
	}

	/**
	 * 刷新
	 * 
	 * @param hasDialog
	 */
	private void refresh(boolean hasDialog) {
		// Cleared before the request is sent, so the first page replaces the old rows instead of
		// being appended after them; the adapter is told at once.
		allList.clear();
		if (mAdaper != null) {
			mAdaper.notifyDataSetChanged();
		}
		// The adapter shares allList, so after the clear above it shows no rows until handlerMsg
		// appends the new first page.
		geVhcIncomeDetail(0, hasDialog);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 消息处理
	 * 
	 * @param data
	 */
	public void handlerMsg(String data) {
		// Empty data comes from an empty successful payload and also from onFailure, so both end
		// in the "no more information" toast and leave the list unchanged.
		if (TextUtils.isEmpty(data)) {
			showToastShort("没有更多信息");
		} else {
			List<VhcIncomeDetail> list = GsonUtils.fromJsonList(data,
					VhcIncomeDetail.class);
			// A parsed list that is null or empty changes nothing. Otherwise its rows are appended
			// after the rows already in allList.
			if (list != null && list.size() > 0) {
				allList.addAll(list);
				// The adapter is given allList itself, so later addAll and clear calls only need
				// notifyDataSetChanged to show up.
				if (mAdaper == null) {
					mAdaper = new VhcIncomeDetailAdapter(this, allList, type);
					lv_list.setAdapter(mAdaper);
				} else {
					mAdaper.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * 
	 * 初始化指示器
	 */
	private void initIndicator() {
		// (true, false) sets the labels of the pull-down header, and (false, true) below sets
		// those of the pull-up footer.
		ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.research_goods_pull_down));// 下拉刷新
		startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新中
		startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));// 松开刷新

		ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
		endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));

		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no rows there is no last id to page from, so the spinner is simply stopped.
				// Otherwise the request's onFinish stops it.
				if (allList.size() > 0) {
					// For example, if the last row held has id 57, the request asks for the
					// records after 57.
					geVhcIncomeDetail(allList.get(allList.size() - 1).getId(),
							false);
				} else {
					lv_list.onRefreshComplete();
				}
			}
		});

		lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {

			@Override
			public void onMoreListener() {
				// Unlike pull-up, an empty list does nothing here, because this path starts no
				// refresh indicator that would need stopping.
				if (allList.size() > 0) {
					geVhcIncomeDetail(allList.get(allList.size() - 1).getId(),
							false);
				}
			}
		});
	}

	// 请求结果回调
	class RequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		/**
		 * Only controls whether onStart shows the dialog. onFinish hides it in every case.
		 */
		private boolean hasDialog = false;

		public RequestCallback(boolean hasDialog) {
			this.hasDialog = hasDialog;
		}

		@Override
		public void onStart() {
			if (hasDialog) {
				popDialog.show(PayMoneyListActivity.this);
			}
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			// Both the flag and an OK code are needed. Otherwise the server's description is shown
			// as a toast and the list stays as it was.
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData());
			} else {
				showToastShort(res.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Sending an empty string through handlerMsg means a failure shows the "no more
			// information" toast followed by the timeout toast.
			handlerMsg("");
			showToastShort(getString(R.string.net_timeout_error));
		}

		@Override
		public void onFinish() {
			popDialog.hide();
			// Stops the pull indicator after each request, whatever the outcome, including
			// requests started by pull-down or pull-up.
			lv_list.onRefreshComplete();
		}

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Must match the action added in initFilter and the one JPushReceiver.freshActivity
			// broadcasts after a non-custom push.
			if ("cn.wl01.car.refresh_tran_push".equals(intent.getAction())) {
				refresh(false);
			}
		}
	};
}
