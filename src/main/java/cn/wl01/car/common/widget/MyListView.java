/*
 * ListView that measures itself tall enough for every row, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：按全部行的高度测量，所以每一行都显示出来
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给最大值并用AT_MOST，ListView就量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The replaced height spec uses Integer.MAX_VALUE >> 2 as its size because a MeasureSpec
		// keeps its mode in the top two bits. Width passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
