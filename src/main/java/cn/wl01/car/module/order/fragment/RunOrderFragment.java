/*
 * Lists the user's in-progress orders in a pull-to-refresh list, fetched from the server in pages.
 * Reloading, from onStart, a pull-down or the refresh broadcast, clears the list, increments
 * reloadNo and requests rows from the beginning. A pull-up or the more listener requests the page
 * after the last row's id. Every request owns a callback that stores reloadNo at creation and
 * ignores a success reply once a later reload has begun. Tapping a row opens OrderTranActivity
 * with that whole order object.
 */
package cn.wl01.car.module.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.LateOrderRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.car.module.adapter.LateOrderListAdapter;
import cn.wl01.car.module.order.OrderTranActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行中订单
 * 
 */
public class RunOrderFragment extends BaseFragment {

	private PullToRefreshListView lv_list;
	/**
	 * Page size for pull-down and load-more, and the fallback when a reload would ask for zero
	 * rows.
	 */
	private int pageSize = 5;
	/**
	 * The list the adapter reads from; it is created in initData and read by onStart and the
	 * receiver.
	 */
	private List<LateOrder> allList;
	/**
	 * Created lazily by handlerMsg on the first reply that has rows; before that, shuaxin has
	 * nothing to notify.
	 */
	private LateOrderListAdapter tranOrderadapter;
	// 每次重新加载加一：之前发出的请求的应答不再加入列表
	private int reloadNo = 0;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_order_run, container, false);
		lv_list = (PullToRefreshListView) view.findViewById(R.id.lv_tran);
		return view;
	}

	@Override
	public void initData() {

		allList = new ArrayList<LateOrder>();
		initIndicator();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LateOrder order = (LateOrder) parent.getItemAtPosition(position);
				if (order != null) {
					Bundle data = new Bundle();
					// The whole order is passed as a Serializable, keyed by the simple class name
					// of LateOrder.
					data.putSerializable(LateOrder.class.getSimpleName(), order);
					startActivity(OrderTranActivity.class, data);
				}
			}
		});
		// Registers the refresh receiver after the list exists, since the receiver reads its size;
		// onDestroy unregisters it.
		initFilter();
	}
	
	
	private void initFilter(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("cn.wl01.car.refresh_tran_push");
		act.registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Requests as many rows as are currently shown: 8 rows gives a request for 8 from the
		// start, and an empty list falls back to pageSize.
		shuaxin(allList.size());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void shuaxin(int size) {
		// Clearing happens before the request, and the adapter is told. If the reply is empty or
		// fails, nothing is added back.
		allList.clear();
		// Incremented before the request, so its callback takes the new value while callbacks of
		// earlier requests become stale.
		reloadNo++;
		if (tranOrderadapter != null) {
			tranOrderadapter.notifyDataSetChanged();
		}
		// No cursor id, so the server is asked from the first order.
		getLateOrder("", size);
	}

	/**
	 * 获取正在进行中的订单
	 * @param id
	 * @param size
	 */
	private void getLateOrder(String id, int size) {
		// 订单大小默认
		int count = size == 0 ? pageSize : size;
		// The user id is concatenated with an empty string so the request receives it as a String.
		LateOrderRequest nReq = new LateOrderRequest(myuser.getUserInfo().getUserId() + "", count);
		// A non-empty id is the last shown order, and the reply is the page after it.
		if (!TextUtils.isEmpty(id)) {
			nReq.putId(id);
		}
		ClientAPI.requestAPIServer(act,
				nReq.getMap(), new OrderRequestCallback());
	}

	private void handlerMsg(String json) {
		// Refused and failed replies arrive here as an empty string and only produce the no-more
		// toast.
		if (TextUtils.isEmpty(json)) {
			showToastShort("没有更多信息");
		} else {
			List<LateOrder> list = GsonUtils.fromJsonList(json, LateOrder.class);
			// Rows are only appended when the parse gives at least one order, so an empty page
			// leaves a cleared list empty.
			if ((list != null ? list.size() : 0) > 0) {
				allList.addAll(list);
				if (tranOrderadapter == null) {
					tranOrderadapter = new LateOrderListAdapter(act, allList);
					lv_list.setAdapter(tranOrderadapter);
				} else {
					tranOrderadapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void initIndicator() {
		ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
		startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));

		ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
		endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));

		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always asks for one page, dropping any longer list that was loaded
				// before.
				shuaxin(pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up and the PMore listener share onMore, so both page from the last row.
				onMore();
			}
		});
		lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {
			@Override
			public void onMoreListener() {
				onMore();
			}
		});
	}

	private void onMore() {
		if (allList.size() > 0) {
			// The id of the last row is the paging cursor, and each page holds pageSize rows.
			getLateOrder(allList.get(allList.size() - 1).getId(), pageSize);
		} else {
			// With no rows there is no cursor, so only the refresh indicator is stopped.
			lv_list.onRefreshComplete();
		}
	}
	
	class OrderRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback{
		/**
		 * Captured at construction in getLateOrder, after shuaxin has incremented reloadNo.
		 */
		private int no = reloadNo;

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(String response) {
			// A reload started after this request, so its reply belongs to a list that no longer
			// exists.
			if (no != reloadNo) {
				return;
			}
			BaseResponse res = new BaseResponse(response);
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
					handlerMsg(res.getData());
			} else {
				showToastShort(res.getDescription());
				handlerMsg("");
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			showToastShort(getString(R.string.net_timeout_error));
			// A network failure shows the timeout toast and then goes through the same empty path,
			// with no reloadNo check.
			handlerMsg("");
		}

		@Override
		public void onFinish() {
			// Stops the refresh animation whatever the outcome of the request.
			lv_list.onRefreshComplete();
		}
		
	}

	@Override
	public void onClick(View v) {
		
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the refresh action triggers a reload, keeping the current number of rows.
			if("cn.wl01.car.refresh_tran_push".equals(action)){
				shuaxin(allList.size());
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			act.unregisterReceiver(mReceiver);
		}
	}

}
