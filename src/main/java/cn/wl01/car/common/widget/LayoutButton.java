/*
 * Title-and-value row that acts as a picker. A tap shows an AlertDialog list built from the Dict
 * items given to setData, each name followed by the unit. The chosen item's name and id are stored
 * and the SelectListener is told. The value is displayed with the unit appended but returned
 * without it, and layout attributes set the title, starting value and divider lines.
 */
package cn.wl01.car.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.entity.Dict;

import java.util.List;

/**
 * 一行：左边标题，右边选中的值。点击弹出setData给的选项列表，选中后记下名称(value)和id(valueId)并通知SelectListener。
 * 标题、初始值、上下分隔线由布局属性 LayoutButtonsAttrs 给出。
 */
public class LayoutButton extends RelativeLayout implements View.OnClickListener {
	private TextView tv_title, tv_msg;
	private View line_top, line_bottom;
	private List<Dict> data;
	private SelectListener listener;
	/**
	 * Both fields start as "", and their setters turn null into "", so the getters never return
	 * null.
	 */
	private String value = "";
	private String valueId = "";
	/**
	 * 显示在值后面的单位，如"米"
	 */
	private String unit = "";

	public LayoutButton(Context context) {
		this(context, null);
	}

	public LayoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(View.inflate(context, R.layout.button_layout, null));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		line_top = findViewById(R.id.line_top);
		line_bottom = findViewById(R.id.line_bottom);
		tv_msg.setHint(R.string.layout_button_hint);

		// The top line defaults to shown and the bottom line to hidden.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutButtonsAttrs, 0, 0);
		String title = a.getString(R.styleable.LayoutButtonsAttrs_lb_title);
		String initValue = a.getString(R.styleable.LayoutButtonsAttrs_lb_value);
		boolean upLine = a.getBoolean(R.styleable.LayoutButtonsAttrs_lb_up_line, true);
		boolean downLine = a.getBoolean(R.styleable.LayoutButtonsAttrs_lb_down_line, false);
		// The TypedArray is recycled and must not be read after this.
		a.recycle();
		tv_title.setText(title);
		// unit is still "" here, so a value from the layout shows without a unit.
		setValue(initValue);
		line_top.setVisibility(upLine ? View.VISIBLE : View.GONE);
		line_bottom.setVisibility(downLine ? View.VISIBLE : View.GONE);
		setOnClickListener(this);
	}

	public void setData(List<Dict> data) {
		this.data = data;
	}

	public void setData(List<Dict> data, String unit) {
		// The new unit applies to the next dialog and the next setValue; text already shown keeps
		// its old unit until then.
		this.unit = unit;
		setData(data);
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示底部分隔线
	 */
	public void setShowBottom() {
		line_bottom.setVisibility(View.VISIBLE);
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
		// An empty value shows nothing so the hint appears. Example: "9.6" with unit "米" shows
		// "9.6米".
		tv_msg.setText(TextUtils.isEmpty(this.value) ? "" : this.value + unit);
	}

	public void setValue(String value, String unit) {
		this.unit = unit;
		setValue(value);
	}

	/**
	 * 选中的名称，不含单位；未选为""
	 */
	public String getValue() {
		return value;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId == null ? "" : valueId;
	}

	/**
	 * 选中项的id，未选为""
	 */
	public String getValueId() {
		return valueId;
	}

	@Override
	public void onClick(View v) {
		// With no options, a tap does nothing.
		if (data == null || data.size() == 0) {
			return;
		}
		// Items are rebuilt on each tap, so the dialog reflects the latest setData.
		String[] items = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			items[i] = data.get(i).getName() + unit;
		}
		new AlertDialog.Builder(getContext())
				.setTitle(tv_title.getText())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Dict dict = data.get(which);
						// Stores the bare name through setValue, so the displayed text gets the
						// unit and getValue does not.
						setValue(dict.getName());
						// Appending "" turns the id into text whatever its type.
						setValueId(dict.getId() + "");
						if (listener != null) {
							listener.onSelect();
						}
					}
				}).show();
	}

	public interface SelectListener {
		void onSelect();
	}
}
