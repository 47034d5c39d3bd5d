/*
 * An EditText for passwords that switches to masked digit input when the layout gives no
 * inputType. On every text change it reports only its own view id to a TextChangedListener, so one
 * listener can serve several such fields and tell them apart by id.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.wl01.car.common.widget.listener.TextChangedListener;

/**
 * 密码输入框：输入的字符不显示出来，内容每次变化都把本控件的id告诉TextChangedListener
 */
public class PassWordEditText extends EditText {
	/**
	 * The namespace is used to check whether the layout set android:inputType.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private TextChangedListener listener;

	public PassWordEditText(Context context) {
		this(context, null);
	}

	public PassWordEditText(Context context, AttributeSet attrs) {
		// The platform's editTextStyle is passed as the default style, so the view gets normal
		// EditText styling when inflated from a layout.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PassWordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 布局没有指定inputType时按数字密码输入（密码为6位数字）
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "inputType") == null) {
			// Together these flags request a number keyboard and hide the typed characters.
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Changes made before a listener is set are not reported.
				if (listener != null) {
					// Only the id is passed; the listener must read the text itself.
					listener.onTextChanged(getId());
				}
			}
		});
	}

	public void setTextChangedListener(TextChangedListener listener) {
		this.listener = listener;
	}
}
