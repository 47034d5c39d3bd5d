/*
 * Draws a row of equal-width tabs over a ViewPager, one per adapter page, and a bar under the
 * current tab. setViewPager builds the tabs from the adapter that is already set, and takes over
 * the pager's page-change listener. PageListener stores the scroll position and offset and
 * redraws, so dispatchDraw can slide the bar between two tabs; it then passes every event on to
 * the optional delegate. Clicking a tab calls setCurrentItem, which comes back through
 * onPageSelected to recolor the tabs.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wl01.app.R;

/**
 * ViewPager上面的标签条：每页一个标签（标题取自适配器的getPageTitle），点标签翻到那一页，
 * 翻页时底部的指示条跟着移动。
 */
public class PagerTab extends LinearLayout {
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;
	/**
	 * currentPosition is the page at the left edge of the scroll and currentOffset is the fraction
	 * (0 up to but not including 1) scrolled toward the next page; dispatchDraw reads both.
	 */
	private int currentPosition = 0;
	private float currentOffset = 0f;
	private final Paint indicatorPaint = new Paint();
	/**
	 * This is 3dp converted to pixels once. The tab padding is also derived from it.
	 */
	private final int indicatorHeight;

	public PagerTab(Context context) {
		this(context, null);
	}

	public PagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(getResources().getColor(R.color.tab_indicator));
	}

	/**
	 * 绑定ViewPager，按它的适配器生成标签
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already on the pager, so other code must register through
		// this class's setOnPageChangeListener to still get page events.
		pager.setOnPageChangeListener(new PageListener());
		removeAllViews();
		// The pager must already have its adapter; a null adapter throws at getCount().
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The loop index is copied so each click listener keeps its own tab's page number.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// With padding at four times the bar height, a density of 2 gives a 6px bar and 24px
			// of padding on each side.
			int pad = indicatorHeight * 4;
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerTab.this.pager.setCurrentItem(position);
				}
			});
			// A width of 0 with weight 1 makes all tabs share the row width equally.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		// Colors the pager's current page as selected before any scroll event has arrived.
		selectTab(pager.getCurrentItem());
	}

	/**
	 * 页面变化另外要通知的监听（ViewPager自己的监听已被本控件占用）
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegate = listener;
	}

	/**
	 * Colors only the tab at position as selected and resets the offset, so the bar rests fully
	 * under that tab until the next scroll event.
	 */
	private void selectTab(int position) {
		currentPosition = position;
		currentOffset = 0f;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.tab_text_selected : R.color.tab_text));
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// This skips drawing before the tabs exist, or while a stored position is past the last
		// tab.
		if (getChildCount() == 0 || currentPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// 翻页途中指示条按偏移量移向下一个标签
		if (currentOffset > 0f && currentPosition + 1 < getChildCount()) {
			View next = getChildAt(currentPosition + 1);
			// For example, if the current tab's left is 0, the next tab's left is 200 and the
			// offset is 0.25, the bar's left edge is drawn at 50.
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		// The bar covers the bottom indicatorHeight pixels of this view.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// These are stored on every scroll frame, and the offset is not reset here; selectTab
			// resets it when a page settles.
			currentPosition = position;
			currentOffset = positionOffset;
			invalidate();
			if (delegate != null) {
				delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (delegate != null) {
				delegate.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegate != null) {
				delegate.onPageScrollStateChanged(state);
			}
		}
	}
}
