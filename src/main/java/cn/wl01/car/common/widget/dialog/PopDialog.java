/*
 * Shows a small popup near the top of the screen with an icon and a tip text, by default a
 * spinning loading icon with a waiting message. Each show overload stores the Context, touch mode,
 * icon and text through setDialog. showPoptDialog then reuses the existing Dialog when the Context
 * is the same object as before, or builds a new one. The window is sized to the measured text
 * width, and hide dismisses the popup.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.config.CommonConfig;

public class PopDialog {
	private Context mcontext;
	private Dialog dialog_pop;
	private ImageView iv_pop_icon;
	private TextView tv_pop_tip;
	private String str_msg = "";
	/**
	 * True when the last setDialog call got the same Context object as before; it decides whether
	 * showPoptDialog can reuse dialog_pop.
	 */
	private boolean bl_same = true;
	private int tHide = 0;
	private final int LOGO_LOADING = R.drawable.dialog_loading;
	private final int LOADING_STRING = R.string.waiting;
	/**
	 * Icon for the next show; compared with LOGO_LOADING to decide whether to start the spin
	 * animation.
	 */
	private int dialog_logo = LOGO_LOADING;

	public PopDialog(Context cmt) {
		this.mcontext=cmt;
		this.tHide=0;
		this.dialog_pop=null;
		this.dialog_logo = LOGO_LOADING;
	}

	/**
	 * @param cmt
	 * @param touchHide 0，点击外部隐藏；1，点击外部不隐藏；2，点击外部及返回、HOME键都不隐藏
	 * @param logo	图标id
	 * @param tishi	提示文字
	 */
	public PopDialog(Context cmt,int touchHide,int logo,String tishi) {
		this.mcontext=cmt;
		this.tHide=touchHide;
		this.dialog_pop=null;
		this.dialog_logo = logo;
		this.str_msg = tishi;
	}
	
	private void setDialog(Context cmt,int touchHide,int logo,String tishi){
		// Compared by reference, not equals, so a different Context object forces a new Dialog.
		if(cmt==mcontext)bl_same=true;
		else bl_same=false;
		this.mcontext = cmt;
		this.tHide = touchHide;
		this.str_msg = tishi;
		this.dialog_logo = logo;
	}

	/**
	 * @param cmt
	 */
	public void show(Context cmt){
		if(cmt!=null){
			// A null Context is ignored here, and any current popup is left as it is.
			setDialog(cmt, 0,R.drawable.dialog_loading, cmt.getString(R.string.waiting));
			showPoptDialog();
		}
	}
	
	/**
	 * @param cmt
	 * @param touchHide,0，点击外部隐藏；1，点击外部不隐藏；2，点击外部及返回、HOME键都不隐藏
	 */
	public void show(Context cmt,int touchHide){
		if(cmt!=null){
			setDialog(cmt, touchHide,R.drawable.dialog_loading, cmt.getString(R.string.waiting));
			showPoptDialog();
		}
	}

	/**
	 * @param cmt
	 * @param touchHide,0，点击外部隐藏；1，点击外部不隐藏；2，点击外部及返回、HOME键都不隐藏
	 * @param tishi,提示语
	 */
	public void show(Context cmt,int touchHide,String tishi){
		setDialog(cmt, touchHide,R.drawable.dialog_loading, tishi);
		showPoptDialog();
	}

	/**
	 * @param cmt
	 * @param touchHide,0，点击外部隐藏；1，点击外部不隐藏；2，点击外部及返回、HOME键都不隐藏
	 * @param logo,LOGO图像
	 * @param tishi,提示语
	 */
	public void show(Context cmt,int touchHide,int logo,String tishi){
		setDialog(cmt, touchHide,logo, tishi);
		showPoptDialog();
	}

	public void showPoptDialog() {
		// Any exception while building or showing is swallowed, and the call then ends without a
		// visible popup.
		try {
			// Reuse path: the dialog is dismissed here and shown again below with the new text and
			// icon, keeping its views and window.
			if(dialog_pop!=null&&bl_same){
				dialog_pop.dismiss();
			} else {
				// A dialog shown for another Context is dismissed before it is replaced.
				hide();
				if(mcontext==null)return;
				dialog_pop = new Dialog(mcontext, R.style.TranslucentDialog);
				dialog_pop.setContentView(R.layout.dialog_pop);
				dialog_pop.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog_pop.getWindow().setGravity(Gravity.CENTER_HORIZONTAL); 
				dialog_pop.getWindow().setGravity(Gravity.TOP); 
				View ll_pop_layout=dialog_pop.findViewById(R.id.ll_pop_layout);
				// A background alpha of 153 out of 255 makes the popup partly transparent.
				ll_pop_layout.getBackground().setAlpha(153);
			
				iv_pop_icon=(ImageView) dialog_pop.findViewById(R.id.tv_dialog_pop_icon);
				tv_pop_tip=(TextView)dialog_pop.findViewById(R.id.tv_dialog_pop_msg);
			}
			// Runs on both paths, so a reused dialog shows the latest icon and message.
			iv_pop_icon.setBackgroundResource(dialog_logo);
			tv_pop_tip.setText(str_msg);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			tv_pop_tip.measure(w, h);
			// Natural width of the text, measured without limits. For example, text measuring 900
			// pixels against a WIN_WIDTH of 720 gives a window 720 pixels wide.
			int width = tv_pop_tip.getMeasuredWidth();
			android.view.WindowManager.LayoutParams layout_parem = dialog_pop.getWindow().getAttributes();
			if(width>CommonConfig.WIN_WIDTH){
				width=CommonConfig.WIN_WIDTH;
			}

			layout_parem.width = width;
			if(dialog_logo == LOGO_LOADING) {
				// Only the default loading icon spins; a custom logo is shown still.
				iv_pop_icon.startAnimation(AnimationUtils.loadAnimation(this.mcontext, R.anim.loading_more_anim));
			}

			dialog_pop.getWindow().setAttributes(layout_parem);
			// Any non-zero value blocks outside taps. A value of 2 also consumes BACK and HOME. The
			// other values allow them again, as a reused dialog may keep an earlier mode.
			if (tHide != 0) {
				dialog_pop.setCanceledOnTouchOutside(false);
				if (tHide == 2) {
					dialog_pop.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_HOME:
							case KeyEvent.KEYCODE_BACK:
								return true;
							default:
								break;
							}
							return false;
						}});
				} else {
					dialog_pop.setOnKeyListener(null);
				}
			} else {
				dialog_pop.setCanceledOnTouchOutside(true);
				dialog_pop.setOnKeyListener(null);
			}			
			dialog_pop.show();
		} catch (Exception e) {
		}
	}
	/**
	 * 隐藏 LOADING
	 */
	public void hide() {
		// Dismisses only a dialog that is showing. The Dialog object is kept, so a later show with
		// the same Context can reuse it.
		if(dialog_pop!=null&&dialog_pop.isShowing()){
			try {
				dialog_pop.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
