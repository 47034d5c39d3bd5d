/*
 * A refreshable list dialog over List<Dict>. DictAdapter, the item click and lastId all read mData
 * directly, so setCarData's new list plus notifyDataSetChanged updates what is shown. Pull-down,
 * pull-up and the "more" callback all go through push, which either gives an id to the
 * OnPushListener or ends the refresh at once when none is set. The caller loads data and then
 * calls setCarData and stopLoad to end the refresh.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.Dict;

import java.util.List;

/**
 * 标题加一个可刷新的列表的选择框。每行显示 Dict 的名称，点击一行关闭对话框并把标题和该行交给监听；
 * 下拉要求重新查找（PushListener(0)），上拉或滚到底要求下一页（PushListener(最后一行的 id)），
 * 调用者取完数据后 stopLoad 并 setCarData。
 */
public class ListFreshMsgDialog {

	public interface OnCarItemClickListener {
		public void CarItemClickListener(String title, Dict data);
	}

	public interface OnPushListener {
		public void PushListener(int id);
	}

	private Dialog mDialog;
	private TextView tv_title;
	private PullToRefreshListView lv_list;
	private DictAdapter adapter;
	private String mTitle;
	/**
	 * Shared by the adapter, item clicks and lastId; it may be null, which counts as empty.
	 */
	private List<Dict> mData;
	private OnCarItemClickListener itemListener;
	private OnPushListener pushListener;

	public ListFreshMsgDialog(Context context, String title, List<Dict> data) {
		this.mData = data;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_fresh, null);
		tv_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		lv_list = (PullToRefreshListView) view.findViewById(R.id.lv_dialog_list);
		setTitle(title);

		// (true, false) gives the labels of the pull-down header and (false, true) those of the
		// pull-up footer.
		ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(context.getString(R.string.research_goods_pull_down));
		startLabels.setRefreshingLabel(context.getString(R.string.research_goods_pull_on));
		startLabels.setReleaseLabel(context.getString(R.string.research_goods_pull_release));
		ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(context.getString(R.string.research_goods_pull_up));
		endLabels.setRefreshingLabel(context.getString(R.string.research_goods_pull_on));
		endLabels.setReleaseLabel(context.getString(R.string.research_goods_pull_release_more));

		adapter = new DictAdapter(context);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mDialog.dismiss();
				if (itemListener != null) {
					itemListener.CarItemClickListener(mTitle, mData.get(position));
				}
			}
		});
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// An id of 0 asks for the list from the start.
				push(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last row's id is the cursor for the next page; for rows with ids 5, 9 and 12
				// it is 12.
				push(lastId());
			}
		});
		lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {
			@Override
			public void onMoreListener() {
				// The "more" callback sends the same request as pulling up.
				push(lastId());
			}
		});

		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 最后一行的 id，没有行时为 0（重新查找）
	 */
	private int lastId() {
		// With no rows, asking for more sends 0, the same as a refresh.
		if (mData == null || mData.size() == 0) {
			return 0;
		}
		return mData.get(mData.size() - 1).getId();
	}

	private void push(int id) {
		if (pushListener != null) {
			pushListener.PushListener(id);
		} else {
			// With no listener, the refresh ends at once so the indicator does not keep spinning.
			lv_list.onRefreshComplete();
		}
	}

	/**
	 * 加载结束（yes 为成功），收起刷新提示，可以再加载
	 */
	public void stopLoad(boolean yes) {
		// stopLoad(false) only ends the refresh and leaves the shown rows unchanged.
		lv_list.onRefreshComplete();
		if (yes) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setCarData(List<Dict> data) {
		// This replaces the list reference; a caller that changed the current list in place can
		// use stopLoad(true) instead.
		this.mData = data;
		adapter.notifyDataSetChanged();
	}

	public void setTitle(String title) {
		this.mTitle = title;
		tv_title.setText(title);
	}

	public void setOnCarItemClickListener(OnCarItemClickListener listener) {
		this.itemListener = listener;
	}

	public void setOnPushListener(OnPushListener listener) {
		this.pushListener = listener;
	}

	public void show() {
		mDialog.show();
	}

	private class DictAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		DictAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list shows no rows instead of throwing.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. The inflated root is cast to TextView, so dialog_list_item
			// must be a single TextView.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_list_item, parent, false);
			}
			((TextView) convertView).setText(mData.get(position).getName());
			return convertView;
		}
	}
}
