/*
 * Plate-number input that pairs a SelectButton for the province-and-letter prefix with a
 * ClearEditText for the rest. getText joins the two parts and setText splits a full number back
 * into them. Changes in either part are reported under this container's id.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.listener.TextChangedListener;

/**
 * 车牌号输入：前面是省份简称和字母的选择按钮，后面是可清除的输入框。
 * getText 返回整个车牌号，如 "粤B12345"。
 */
public class ClearEditText2 extends LinearLayout {
	private SelectButton sb_place;
	private ClearEditText edt_car;

	public ClearEditText2(Context context) {
		this(context, null);
	}

	public ClearEditText2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		View.inflate(context, R.layout.widget_clear_edit_text2, this);
		sb_place = (SelectButton) findViewById(R.id.cet2_place);
		edt_car = (ClearEditText) findViewById(R.id.cet2_edit);
		// 按钮一开始就显示选择框默认选中的省份和字母，与getText一致
		sb_place.setData(sb_place.getValue1(), sb_place.getValue2());
	}

	public String getText() {
		return sb_place.getValue() + edt_car.getText().toString();
	}

	/**
	 * 第一个字是省份，第二个字是字母，其余放到输入框
	 */
	public void setText(String carno) {
		// Text under two characters goes wholly into the field and leaves the prefix as it was.
		// For "粤B12345", the prefix becomes 粤 and B and the field gets 12345.
		if (carno.length() >= 2) {
			sb_place.setData(carno.substring(0, 1), carno.substring(1, 2));
			edt_car.setText(carno.substring(2));
		} else {
			edt_car.setText(carno);
		}
	}

	/**
	 * 选了省份字母或改了输入，都以本控件的id通知
	 */
	public void setTextChangedListener(final TextChangedListener listener) {
		// The wrapper ignores the child's id and passes getId(), so callers see one id for the
		// whole control.
		TextChangedListener inner = new TextChangedListener() {
			@Override
			public void onTextChanged(int viewId) {
				if (listener != null) {
					listener.onTextChanged(getId());
				}
			}
		};
		// The same wrapper serves both children, so a prefix pick and typing are reported the same
		// way.
		sb_place.setTextChangedListener(inner);
		edt_car.setTextChangedListener(inner);
	}
}
