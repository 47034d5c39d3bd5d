/*
 * Searches goods by departure and destination city with paged results in a pull-to-refresh list.
 * research() stores the typed cities and loads page 1 with a dialog, and pull-down, pull-up and
 * the more listener call getGoods with those stored cities. Each request carries its page number
 * in RequestCallback, and handlerMsg merges results into allList, the list the adapter was built
 * on, and updates page.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.PushOrder;
import cn.wl01.car.module.adapter.OrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找货源：按输入的出发城市、到达城市(可为空)查找货源，下拉刷新、上拉翻页，点一项看订单
 */
public class ResearchGoodsActivity extends BaseActivity {
	private EditText edt_research_from, edt_research_to;
	private TextView tv_research_empty;
	private PullToRefreshListView lv_research;
	private OrderListAdapter adapter;
	/**
	 * Holds every order loaded so far across pages; page 1 replaces it and later pages append to
	 * it.
	 */
	private List<PushOrder> allList = new ArrayList<PushOrder>();
	/** 已加载到的页，从1开始 */
	private int page = 1;
	/** 当前查找的条件，翻页时沿用 */
	private String fromCity = "", toCity = "";

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_research_goods);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.research_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		findViewById(R.id.btn_research_goods).setOnClickListener(this);
		edt_research_from = (EditText) findViewById(R.id.edt_research_from);
		edt_research_to = (EditText) findViewById(R.id.edt_research_to);
		tv_research_empty = (TextView) findViewById(R.id.tv_research_empty);
		lv_research = (PullToRefreshListView) findViewById(R.id.lv_research);
		initListView();
	}

	@Override
	public void initData() {
		research();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_research_goods:
			research();
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	private void initListView() {
		ILoadingLayout startLabels = lv_research.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
		startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));

		ILoadingLayout endLabels = lv_research.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
		endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));

		lv_research.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1 without the dialog, using the last searched cities
				// rather than whatever is typed now.
				getGoods(1, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one that returned data; see handlerMsg for why
				// page does not move on an empty result.
				getGoods(page + 1, false);
			}
		});
		lv_research.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {
			@Override
			public void onMoreListener() {
				// The more listener fires only once something is loaded, so an empty result does
				// not trigger repeated page requests.
				if (allList.size() > 0) {
					getGoods(page + 1, false);
				}
			}
		});
		lv_research.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PushOrder order = (PushOrder) parent.getItemAtPosition(position);
				Bundle data = new Bundle();
				// The order id, its status and the research origin are handed to OrderActivity to
				// open the order.
				data.putString("orderid", order.getId());
				data.putInt("status", order.getStatus());
				data.putInt("orderfrom", OrderActivity.ComeFrom.ORDER_RESEARCH);
				startActivity(OrderActivity.class, data);
			}
		});
	}

	/**
	 * 按输入的条件从第一页查
	 */
	private void research() {
		// Text is trimmed, and empty fields are sent as empty strings, which the search accepts as
		// no filter.
		fromCity = edt_research_from.getText().toString().trim();
		toCity = edt_research_to.getText().toString().trim();
		getGoods(1, true);
	}

	private void getGoods(int pageNo, boolean hasDialog) {
		Map<String, Object> parMap = new HashMap<String, Object>();
		parMap.put("vhcId", myuser.getUserInfo().getVhcId());
		parMap.put("fromCity", fromCity);
		parMap.put("toCity", toCity);
		parMap.put("page", pageNo);
		// The page number is captured in the callback, so a reply applies to the page it asked for
		// even if another request started meanwhile.
		ClientAPI.researchGoods(this, parMap, new RequestCallback(pageNo, hasDialog));
	}

	/**
	 * 第一页换掉原来的列表，后面的页接在后面；空页不改变已加载的页数
	 */
	private void handlerMsg(String data, int pageNo) {
		List<PushOrder> list = TextUtils.isEmpty(data) ? null
				: GsonUtils.fromJsonList(data, PushOrder.class);
		// The list is cleared before the new data is checked, so an empty page 1 empties the
		// screen.
		if (pageNo == 1) {
			allList.clear();
		}
		if (list != null && list.size() > 0) {
			allList.addAll(list);
			// page advances only when data came back; for example, with page 2 loaded, an empty
			// page 3 shows the no-more toast and leaves page at 2, so the next pull asks for 3
			// again.
			page = pageNo;
		} else if (pageNo > 1) {
			showToastShort("没有更多信息");
		}
		// The adapter is built once over allList; later calls only notify it after the list has
		// changed in place.
		if (adapter == null) {
			adapter = new OrderListAdapter(this, allList, 1);
			lv_research.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The empty text follows the whole loaded list, not just the latest page.
		tv_research_empty.setVisibility(allList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private class RequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		private int pageNo;
		private boolean hasDialog;

		RequestCallback(int pageNo, boolean hasDialog) {
			this.pageNo = pageNo;
			this.hasDialog = hasDialog;
		}

		@Override
		public void onStart() {
			if (hasDialog) {
				// The first-search dialog uses its own finding text, while pulls rely on the
				// list's own loading labels.
				popDialog.show(ResearchGoodsActivity.this, 1, getString(R.string.research_goods_finding));
			}
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData(), pageNo);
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
			// onRefreshComplete is called for every request, with or without the dialog, so a
			// pull's loading header always closes, success or failure.
			lv_research.onRefreshComplete();
		}
	}
}
