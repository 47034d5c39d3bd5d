/*
 * Base list adapter that keeps a context and a list. It answers count, item and id from that list
 * and hands getView to the subclass's getListItemView. setData swaps the list without notifying
 * the view; delete notifies only when something was actually removed.
 */
package cn.wl01.car.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：持有上下文和数据，子类只需实现每一行的视图
 */
public abstract class GenericityMuAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;

	public GenericityMuAdapter(Context context, List<T> data) {
		this.mContext = context;
		this.mData = data;
	}

	/**
	 * 子类实现：返回position行的视图
	 */
	public abstract View getListItemView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getListItemView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a delete the ids of later rows shift down by one.
		return position;
	}

	public List<T> getData() {
		return mData;
	}

	/**
	 * 换一份数据，调用者自己刷新列表
	 */
	public void setData(List<T> data) {
		this.mData = data;
	}

	/**
	 * 删除一项并刷新列表
	 */
	public void delete(T obj) {
		if (mData != null && mData.remove(obj)) {
			notifyDataSetChanged();
		}
	}
}
