/*
 * A tab header holding an icon text and a label text, inflated from tab_indicator directly into
 * this layout. The setters write one or both texts, colour both the same, and change the typeface
 * of the icon only.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;

public class TabIndicator extends RelativeLayout {
	private TextView tv_icon, tv_text;

	public TabIndicator(Context context) {
		this(context, null);
	}

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.tab_indicator, this);
		tv_icon = (TextView) findViewById(R.id.tv_icon);
		tv_text = (TextView) findViewById(R.id.tv_text);

	}

	/**
	 * Both arguments are string resource ids, not numbers to display.
	 */
	public void setMyText(int iconId, int textId) {
		tv_icon.setText(iconId);
		tv_text.setText(textId);
	}

	public void setMyText(String iconValue, String textValue) {
		tv_icon.setText(iconValue);
		tv_text.setText(textValue);
	}

	public void setMyIconText(String iconValue) {
		tv_icon.setText(iconValue);
	}

	/**
	 * 设置两个文本的文字颜色
	 */
	public void setMyColors(int color) {
		tv_icon.setTextColor(color);
		tv_text.setTextColor(color);
	}

	/**
	 * Only the icon text gets the typeface, so an icon font leaves the label's font unchanged.
	 */
	public void setMyTypeface(Typeface iconfont) {
		tv_icon.setTypeface(iconfont);
	}
}
