/*
 * Shows or hides the soft keyboard through the system InputMethodManager. The input view may be a
 * text field or a container holding one, so opening the keyboard targets whichever descendant
 * actually took focus.
 */
package cn.wl01.car.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的打开与关闭；输入控件可以是EditText，也可以是含EditText的组合控件
 */
public class KeyBoardUtils {

	/** 让控件取得焦点并打开软键盘 */
	public static void openKeybord(View mEditText, Context mContext) {
		mEditText.requestFocus();
		// For a container, requestFocus may pass focus on to a child, and findFocus returns that
		// child. The keyboard is then shown for the view that will receive the typing, falling
		// back to the given view when nothing inside holds focus.
		View focused = mEditText.findFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focused != null ? focused : mEditText,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/** 关闭软键盘 */
	public static void closeKeybord(View mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding works by window token, so any view attached to the same window will do.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
}
