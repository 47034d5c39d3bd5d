/*
 * Wraps one Dialog built from dialog_custom, with a title, a scrollable message and a left and
 * right button. The constructor builds it in two-button mode, where either button just closes it.
 * Callers set texts, choose one- or two-button mode through the setBtnClickListener overloads, and
 * optionally set gravity, offset and touch type before show. Every setting stays in place for
 * later shows until it is changed.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;

/**
 * 自定义的提示/确认框：标题，内容，一个或两个按钮
 */
public class CustomDialog {

	/**
	 * Built once in the constructor and reused: each show uses the texts, buttons and listeners
	 * set since the last one.
	 */
	protected Dialog mDialog;

	private View mDialogView;

	protected TextView mTitle;
	private TextView mMessage;
	private Button mLeft;
	private Button mRight;
	private View mBtnLine;

	/**
	 * The window's attribute object, kept so setMainTop can change y and apply it again.
	 */
	private WindowManager.LayoutParams layout_parem;

	private Context mContext;

	public CustomDialog(Context mContext) {
		this.mContext = mContext;
		this.mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null);
		this.mTitle = (TextView) mDialogView.findViewById(R.id.tv_dialog_title);
		this.mMessage = (TextView) mDialogView.findViewById(R.id.tv_dialog_message);
		this.mLeft = (Button) mDialogView.findViewById(R.id.btn_dialog_left);
		this.mRight = (Button) mDialogView.findViewById(R.id.btn_dialog_right);
		this.mBtnLine = mDialogView.findViewById(R.id.v_dialog_btn_line);
		// 长内容可滚动
		this.mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		initDialog();
		// With both listeners null, both buttons are visible and each one just closes the dialog.
		setBtnClickListener(null, null);
	}

	private void initDialog() {
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setContentView(mDialogView);
		// Outside touches cancel by default; setTouchType can change this.
		mDialog.setCanceledOnTouchOutside(true);
		// A transparent window background leaves only the layout's own background visible.
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		layout_parem = mDialog.getWindow().getAttributes();
	}

	/**
	 * 设置标题，空标题时不显示标题栏
	 */
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		// A null or empty title hides the title view.
		mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置内容
	 */
	public void setMessage(CharSequence msg) {
		mMessage.setText(msg);
		// Scrolling back to the top matters because the scrolling movement method keeps the
		// previous message's scroll offset.
		mMessage.scrollTo(0, 0);
	}

	/**
	 * 同时设置标题及内容，按钮文字恢复为默认的“取消”“确定”（之后可用 setButtonLeft/Right 改）
	 */
	public void setTMessage(CharSequence title, CharSequence msg) {
		setTitle(title);
		setMessage(msg);
		// The button texts are reset here, so custom texts must be set after this call, as the
		// subclasses do.
		mLeft.setText(R.string.cancel);
		mRight.setText(R.string.well);
	}

	/**
	 * 设置左按钮的显示字段
	 */
	public void setButtonLeft(CharSequence msg) {
		mLeft.setText(msg);
	}

	public void setButtonLeft(int msg) {
		mLeft.setText(msg);
	}

	/**
	 * 设置右按钮的显示字段
	 */
	public void setButtonRight(CharSequence msg) {
		mRight.setText(msg);
	}

	public void setButtonRight(int msg) {
		mRight.setText(msg);
	}

	/**
	 * 设置弹出框的位置，Gravity 的值
	 */
	public void setGravity(int type) {
		mDialog.getWindow().setGravity(type);
	}

	/**
	 * 设置弹出框在竖直方向上的偏移（像素），相对于 setGravity 给的位置
	 */
	public void setMainTop(int top) {
		// For example, with gravity TOP and top 100, the dialog sits 100px below the top; the
		// change is applied at once.
		layout_parem.y = top;
		mDialog.getWindow().setAttributes(layout_parem);
	}

	/**
	 * 设置点击外部相应类型 int type  0，点击外部dismiss
	 * 						 1，点击外部不dismiss
	 * 						 2，点击外部及返回、HOME键都不响应
	 */
	public void setTouchType(int type) {
		// Type 0 restores the defaults. Any other value blocks outside touch, and only type 2 also
		// blocks keys, so unknown values act like 1.
		if (type == 0) {
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setOnKeyListener(null);
		} else {
			mDialog.setCanceledOnTouchOutside(false);
			if (type == 2) {
				mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_HOME:
						case KeyEvent.KEYCODE_BACK:
							// Returning true consumes Back and Home, both key-down and key-up, so
							// the dialog is not cancelled by Back; other keys pass through.
							return true;
						default:
							break;
						}
						return false;
					}
				});
			} else {
				mDialog.setOnKeyListener(null);
			}
		}
	}

	/**
	 * 只有一个按钮（右按钮），监听为 null 时点击只关闭对话框
	 */
	public void setBtnClickListener(View.OnClickListener listener) {
		// Single-button mode hides the left button and the divider, but keeps the left button's
		// old listener.
		mLeft.setVisibility(View.GONE);
		mBtnLine.setVisibility(View.GONE);
		// With a custom listener, the listener is responsible for calling dismiss.
		mRight.setOnClickListener(listener != null ? listener : dismissListener);
	}

	/**
	 * 左右两个按钮，监听为 null 的按钮点击只关闭对话框；给了监听时由监听自己关闭
	 */
	public void setBtnClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
		// Shows the left button and divider again, undoing single-button mode.
		mLeft.setVisibility(View.VISIBLE);
		mBtnLine.setVisibility(View.VISIBLE);
		mLeft.setOnClickListener(leftListener != null ? leftListener : dismissListener);
		mRight.setOnClickListener(rightListener != null ? rightListener : dismissListener);
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor calls setBtnClickListener.
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Dialog 显示
	 */
	public void show() {
		mDialog.show();
	}

	/**
	 * Dialog 消失
	 */
	public void dismiss() {
		// Dismisses only when showing, so calling it twice does nothing the second time.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
