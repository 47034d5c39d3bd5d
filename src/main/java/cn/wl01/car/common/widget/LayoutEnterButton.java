/*
 * A title row with an editable number between a prefix label and a unit label, plus an optional
 * line showing the old value. A NumberFilter checks each edit against the full resulting text:
 * integer digits are limited by dMaxLen and, in money format, decimals to two. setValue bypasses
 * the filter through the isSetting flag. The SelectListener fires when the field loses focus or on
 * the keyboard's done or next action, so one edit can notify twice, for example next followed by
 * the focus moving away.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wl01.app.R;

/**
 * 一行：左边标题，右边可输入的数值（前缀、单位），下面可显示原值。
 * 输入确认（输入框失去焦点或按完成）时通知SelectListener。标题、初始值、上下分隔线由布局属性 LayoutButtonsAttrs 给出。
 */
public class LayoutEnterButton extends LinearLayout {
	private TextView tv_title, tv_pre, tv_unit, tv_old;
	private EditText edt_value;
	private View line_top, line_bottom;
	private SelectListener listener;
	private String pre = "";
	private String unit = "";
	/**
	 * 整数部分最多几位，0为不限
	 */
	private int dMaxLen = 0;
	/**
	 * 金额格式：小数最多两位
	 */
	private boolean moneyFormat = false;
	/**
	 * setValue写入时不做输入限制
	 */
	private boolean isSetting = false;

	public LayoutEnterButton(Context context) {
		this(context, null);
	}

	public LayoutEnterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		View.inflate(context, R.layout.widget_layout_enter_button, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_pre = (TextView) findViewById(R.id.lebtn_pre);
		tv_unit = (TextView) findViewById(R.id.lebtn_unit);
		tv_old = (TextView) findViewById(R.id.lebtn_old);
		edt_value = (EditText) findViewById(R.id.lebtn_value);
		line_top = findViewById(R.id.line_top);
		line_bottom = findViewById(R.id.line_bottom);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutButtonsAttrs, 0, 0);
		tv_title.setText(a.getString(R.styleable.LayoutButtonsAttrs_lb_title));
		String initValue = a.getString(R.styleable.LayoutButtonsAttrs_lb_value);
		line_top.setVisibility(a.getBoolean(R.styleable.LayoutButtonsAttrs_lb_up_line, true) ? View.VISIBLE : View.GONE);
		// Unlike LayoutButton, the bottom line defaults to shown here.
		line_bottom.setVisibility(a.getBoolean(R.styleable.LayoutButtonsAttrs_lb_down_line, true) ? View.VISIBLE : View.GONE);
		a.recycle();
		// The layout value is applied before the filter is installed.
		if (initValue != null) {
			setValue(initValue);
		}

		// setFilters replaces any filters the layout set, such as a maximum length.
		edt_value.setFilters(new InputFilter[] { new NumberFilter() });
		edt_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					onEnter();
				}
			}
		});
		edt_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					onEnter();
				}
				// Returning false lets the default action run as well, such as moving focus on
				// next.
				return false;
			}
		});
	}

	private void onEnter() {
		if (listener != null) {
			listener.onSelect();
		}
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 输入的内容，未输入为""
	 */
	public String getValue() {
		return edt_value.getText().toString();
	}

	public void setValue(String value) {
		// The flag lets any text through setText. It can be reset right after because the filter
		// runs synchronously inside setText.
		isSetting = true;
		edt_value.setText(value);
		isSetting = false;
	}

	/**
	 * 显示原来的值
	 */
	public void setOldValue(String oldValue) {
		// pre and unit are read at call time, so setPreUnit must come first for them to appear.
		tv_old.setText(getResources().getString(R.string.enter_old_value, pre + oldValue + unit));
		tv_old.setVisibility(View.VISIBLE);
	}

	/**
	 * 数值前后的文字，如 "" 和 "元"
	 */
	public void setPreUnit(String pre, String unit) {
		this.pre = pre;
		this.unit = unit;
		tv_pre.setText(pre);
		tv_unit.setText(unit);
	}

	public void setDMaxLen(int len) {
		this.dMaxLen = len;
	}

	public void setMoneyFormat(boolean moneyFormat) {
		this.moneyFormat = moneyFormat;
	}

	public void setInputType(int type) {
		edt_value.setInputType(type);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		edt_value.setEnabled(enabled);
	}

	/**
	 * 输入后的整数部分不超过dMaxLen位；金额格式时小数不超过两位。不合要求的输入不接受。
	 */
	private class NumberFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Edits made through setValue are accepted as they are.
			if (isSetting) {
				return null;
			}
			// Builds the text this edit would produce: dest before the replaced range, the new
			// characters, then dest after it. Example: dest "123.4" with "5" typed at the end
			// gives "123.45".
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length());
			int dot = result.indexOf('.');
			String intPart = dot < 0 ? result : result.substring(0, dot);
			// With dMaxLen 3, "1234" is rejected and "123.45" passes; dMaxLen 0 skips this check.
			if (dMaxLen > 0 && intPart.length() > dMaxLen) {
				// "" replaces the inserted characters with nothing. A deletion inserts nothing, so
				// it still goes through even when its result breaks the limit.
				return "";
			}
			// result.length() - dot - 1 counts the characters after the dot; "12.345" has 3 and is
			// rejected.
			if (moneyFormat && dot >= 0 && result.length() - dot - 1 > 2) {
				return "";
			}
			// null accepts the edit as typed.
			return null;
		}
	}

	public interface SelectListener {
		void onSelect();
	}
}
