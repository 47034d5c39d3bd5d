/*
 * One-call helpers that set the title and message, choose a button mode with its listeners and
 * then show the dialog. Because the dialog is reused, each call replaces the texts and listeners
 * of the last one.
 */
package cn.wl01.car.common.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * 提示框：标题、内容和按钮一次给全再显示
 */
public class CustomDialog1 extends CustomDialog {

	public CustomDialog1(Context context) {
		super(context);
	}

	/**
	 * 一个“确定”按钮
	 */
	public void showDialog(String title, String msg, View.OnClickListener listener) {
		// setTMessage resets the right button's text to the default.
		setTMessage(title, msg);
		setBtnClickListener(listener);
		show();
	}

	/**
	 * “取消”“确定”两个按钮
	 */
	public void showDialog(String title, String msg, View.OnClickListener lListener,
			View.OnClickListener rListener) {
		setTMessage(title, msg);
		setBtnClickListener(lListener, rListener);
		show();
	}

	/**
	 * 两个按钮，按钮文字由调用者给
	 */
	public void showDialog(String title, String msg, String str_left, String str_right,
			View.OnClickListener lListener, View.OnClickListener rListener) {
		// The button texts come after setTMessage, which would otherwise reset them to the
		// defaults.
		setTMessage(title, msg);
		setButtonLeft(str_left);
		setButtonRight(str_right);
		setBtnClickListener(lListener, rListener);
		show();
	}
}
