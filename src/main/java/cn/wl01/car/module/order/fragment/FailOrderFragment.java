/*
 * Shows the user's failed orders in a pull-to-refresh list, filled page by page from the server. A
 * reload (from onStart, a pull-down or the refresh broadcast) empties the list, bumps reloadNo and
 * asks for rows from the beginning. A pull-up or the more listener instead asks for the page after
 * the last row's id. Each request gets its own callback, which remembers reloadNo when it is
 * created and drops a success reply once a newer reload has begun, so handlerMsg only appends
 * current data.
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
import cn.wl01.car.common.http.request.FailOrdersRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.car.module.adapter.LateOrderListAdapter;
import cn.wl01.car.module.order.Order2Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 失败订单
 * 
 */
public class FailOrderFragment extends BaseFragment {

	private PullToRefreshListView lv_list;
	/**
	 * Rows per page for pull-down and load-more; also used when a reload asks for zero rows.
	 */
	private int pageSize = 5;
	/**
	 * Backing list shared with the adapter, so changes only show after notifyDataSetChanged; it is
	 * read in onStart and the receiver, so it must exist before either runs.
	 */
	private List<LateOrder> allFailList;
	/**
	 * Null until the first reply that has rows; handlerMsg creates it then and binds it to the
	 * list view.
	 */
	private LateOrderListAdapter failOrderadapter;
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
		// Registers the refresh receiver on the activity; onDestroy unregisters it.
		initFilter();
		
		allFailList = new ArrayList<LateOrder>();
		initIndicator();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's order; its id, its status and the missed-order origin flag go
				// to Order2Activity.
				LateOrder order = (LateOrder) parent.getItemAtPosition(position);
				if (order != null) {
					Bundle data = new Bundle();
					data.putString("orderid", order.getId());
					data.putInt("status", order.getStatus());
					data.putInt("orderfrom", Order2Activity.ComeFrom.ORDER_MISS);
					startActivity(Order2Activity.class, data);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads as many rows as are shown now, so the list keeps its length when the screen
		// returns: with 12 rows it asks for 12 from the start, and with none, size 0 falls back to
		// pageSize.
		shuaxin(allFailList.size());
	}

	private void shuaxin(int size) {
		// The list is emptied before the request is sent, and the adapter is told. Rows return
		// only when the response holds at least one order.
		allFailList.clear();
		// Bumped before the request, so the new callback captures the new number and replies to
		// earlier requests are dropped.
		reloadNo++;
		if (failOrderadapter != null) {
			failOrderadapter.notifyDataSetChanged();
		}
		// An empty id means no cursor, so the request starts at the first order.
		getFailOrder("", size);
	}

	/**
	 * 获取失败订单
	 * @param id
	 * @param size
	 */
	private void getFailOrder(String id, int size) {
		// 订单大小默认
		int count = size == 0 ? pageSize : size;
		FailOrdersRequest nReq = new FailOrdersRequest(myuser.getUserInfo().getUserId(), count);
		// A non-empty id is sent as the cursor, so the server returns the page after that order.
		if (!TextUtils.isEmpty(id)) {
			nReq.putId(id);
		}
		// A fresh callback per request captures the reloadNo current at this moment.
		ClientAPI.requestAPIServer(act,
				nReq.getMap(), new OrderRequestCallback());
	}

	private void handlerMsg(String json) {
		// An empty string, which the callback passes on refused or failed replies, only shows the
		// no-more toast; the list keeps its rows.
		if (TextUtils.isEmpty(json)) {
			showToastShort("没有更多信息");
		} else {
			List<LateOrder> list = GsonUtils.fromJsonList(json, LateOrder.class);
			// A null or empty parse adds nothing, so after a reload the list stays cleared.
			if ((list != null ? list.size() : 0) > 0) {
				allFailList.addAll(list);
				if (failOrderadapter == null) {
					failOrderadapter = new LateOrderListAdapter(act, allFailList);
					lv_list.setAdapter(failOrderadapter);
				} else {
					failOrderadapter.notifyDataSetChanged();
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
				// A pull-down resets to one page of pageSize rows, unlike onStart, which keeps the
				// current length.
				shuaxin(pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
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

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Any broadcast with the refresh action reloads the list at its current length.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("cn.wl01.car.refresh_tran_push".equals(action)){
				shuaxin(allFailList.size());
			}
		}
	};
	private void initFilter(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("cn.wl01.car.refresh_tran_push");
		act.registerReceiver(mReceiver, mFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			act.unregisterReceiver(mReceiver);
		}
	}
	private void onMore() {
		// Load-more needs a last row as its cursor; with none, it only stops the refresh indicator
		// so the pull does not keep spinning.
		if (allFailList.size() > 0) {
			getFailOrder(allFailList.get(allFailList.size() - 1).getId(), pageSize);
		} else {
			lv_list.onRefreshComplete();
		}
	}
	
	class OrderRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback{
		/**
		 * Set when getFailOrder constructs the callback, which comes after any shuaxin increment,
		 * so load-more requests sent after a reload are accepted.
		 */
		private int no = reloadNo;

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(String response) {
			// A newer reload has cleared the list since this request went out, so its rows are
			// discarded.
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
			// A network failure takes the same empty path as a refused reply, and this path has no
			// reloadNo check.
			handlerMsg("");
		}

		@Override
		public void onFinish() {
			// Ends the pull-to-refresh animation after both successful and failed replies.
			lv_list.onRefreshComplete();
		}
		
	}



}
