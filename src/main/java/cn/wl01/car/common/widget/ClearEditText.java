/*
 * A text field that shows a clear icon on its right while it holds text; an up-touch over the icon
 * area empties it. A TextWatcher keeps the icon in step with the text and, after each change,
 * reports this view's id to an optional TextChangedListener, so one listener can tell several
 * fields apart.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.listener.TextChangedListener;

/**
 * 带清除图标的输入框：有内容时右边显示清除图标，点它清空内容。
 * 内容每次变化都把本控件的id告诉TextChangedListener。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;
	private TextChangedListener listener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 布局里给了右边图标就用它，否则用默认的删除图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.edt_delete);
		}
		// setCompoundDrawables uses each drawable's bounds as they are, so the bounds are set once
		// here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		// Starts with the icon hidden unless the layout already supplied text.
		setClearIconVisible(!TextUtils.isEmpty(getText()));
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs for every change, including setText, so the icon tracks text set in code as
				// well as typed text.
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					// Fires on setText as well, including the clearing done in onTouchEvent.
					listener.onTextChanged(getId());
				}
			}
		});
	}

	public void setTextChangedListener(TextChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 抬起的位置落在清除图标上（右内边距以内，图标宽度之内）就清空
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right slot is empty whenever the field is empty, so a touch on an empty field never
		// clears it.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit zone runs from the icon's left edge to the view's right edge. Example: width
			// 300, right padding 10 and icon 40 give x between 250 and 300.
			boolean touchable = event.getX() > right - mClearDrawable.getBounds().width()
					&& event.getX() < getWidth();
			if (touchable) {
				setText("");
			}
		}
		// The event still reaches EditText, so cursor placement and focus work as usual.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// Left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}
}
