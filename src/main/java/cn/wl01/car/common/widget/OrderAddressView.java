/*
 * Shows a vertical list of address lines, one TextView per entry, numbered from 1 in list order.
 * Each call to setContents rebuilds the whole list from the strings given.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wl01.app.R;

import java.util.List;

/**
 * 订单的地址列表（提货点或卸货点）：每个地址一行，按顺序编号
 */
public class OrderAddressView extends LinearLayout {

	public OrderAddressView(Context context) {
		this(context, null);
	}

	public OrderAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 换成这些地址，如 ["甲地（提货耗时: 2小时）", "乙地（提货耗时: 1小时）"] 显示为两行 "1. 甲地…" "2. 乙地…"
	 */
	public void setContents(List<String> contents) {
		// The old rows are removed first, so a second call replaces the list instead of adding to
		// it. An empty list leaves the view empty, and a null list throws at size().
		removeAllViews();
		for (int i = 0; i < contents.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText((i + 1) + ". " + contents.get(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(getResources().getColor(R.color.black_585858));
			// setPadding takes raw pixels, so this is 4px above and below each row at any screen
			// density.
			tv.setPadding(0, 4, 0, 4);
			addView(tv);
		}
	}
}
