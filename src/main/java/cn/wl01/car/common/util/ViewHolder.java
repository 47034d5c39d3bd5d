/*
 * Caches a list row's child views in a SparseArray kept as the row view's tag, so repeated lookups
 * by id skip findViewById.
 */
package cn.wl01.car.common.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的控件缓存：控件按id存在convertView的tag里，复用的行不再findViewById
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag is reserved for this cache; any other object stored there would fail this
		// cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			// A missing id caches null, so the next call searches again.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
