/*
 * A CustomDialog for startup notices that can left-align its title. showDialog applies a touch
 * type before showing.
 */
package cn.wl01.car.common.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * 启动时的提示框（如发现新版本）：可左对齐标题，显示前给出点击外部的响应类型
 */
public class CustomDialogLogin extends CustomDialog {

	public CustomDialogLogin(Context context) {
		super(context);
	}

	/**
	 * 标题靠左显示
	 */
	public void setTitleLeft() {
		// This gravity stays for later shows; nothing here sets it back to centered.
		mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * @param type 0，点击外部dismiss；1，点击外部不dismiss；2，点击外部及返回、HOME键都不响应
	 */
	public void showDialog(int type, String title, String msg, String str_left, String str_right,
			View.OnClickListener lListener, View.OnClickListener rListener) {
		setTMessage(title, msg);
		setButtonLeft(str_left);
		setButtonRight(str_right);
		setBtnClickListener(lListener, rListener);
		// The touch type is applied at every show and replaces the key listener from any earlier
		// show.
		setTouchType(type);
		show();
	}
}
