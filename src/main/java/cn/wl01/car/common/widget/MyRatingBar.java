/*
 * Row of star ImageViews that setStarCount rebuilds. setStar lights the first star images and dims
 * the rest. Each star's click handler sets the rating to its position plus one and reports the
 * zero-based index to the listener, unless clicks are turned off.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 一排星星：star 是点亮的个数（从1数，0为未评）。可点击时点第i颗星（从0数）就点亮前i+1颗并通知监听。
 */
public class MyRatingBar extends LinearLayout {
	private int starCount = 5;
	private int star = 0;
	private boolean clickable = true;
	private OnRatingChangeListener listener;

	public MyRatingBar(Context context) {
		this(context, null);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Builds the default five stars at construction.
		setStarCount(starCount);
	}

	/**
	 * 星星的个数，已评的星数超出时减到最大
	 */
	public void setStarCount(int count) {
		this.starCount = count;
		removeAllViews();
		for (int i = 0; i < count; i++) {
			// Copied to a final local so each handler keeps its own star position.
			final int index = i;
			ImageView iv = new ImageView(getContext());
			// The padding is 4 raw pixels and is not scaled by density.
			iv.setPadding(4, 0, 4, 0);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!clickable) {
						return;
					}
					setStar(index + 1);
					if (listener != null) {
						listener.onRatingChange(v, index);
					}
				}
			});
			addView(iv);
		}
		// Keeps the rating within the new count and repaints the new stars; for example, rating 4
		// with count 3 becomes 3.
		setStar(Math.min(star, count));
	}

	public void setStar(int star) {
		this.star = star;
		// star is not bounded here, so a value above the count lights every star and getStar
		// returns it as given.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i < star ? android.R.drawable.star_big_on
					: android.R.drawable.star_big_off);
		}
	}

	public int getStar() {
		return star;
	}

	/**
	 * false时星星不响应点击，只显示
	 */
	@Override
	public void setClickable(boolean clickable) {
		// Only stores the flag the star handlers read; super is not called, so the container's own
		// clickable state stays as it was.
		this.clickable = clickable;
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		this.listener = listener;
	}

	public interface OnRatingChangeListener {
		/**
		 * @param v     被点的星
		 * @param index 被点的星的序号，从0数
		 */
		void onRatingChange(View v, int index);
	}
}
