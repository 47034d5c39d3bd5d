/*
 * Builds a centered login dialog from one inflated layout holding a title, a message, a free-text
 * field, a car-number field, a password field and two buttons. The constructor inflates the
 * layout, looks up every view and then creates the Dialog, so all setters can be called before
 * show. Window attributes are read once into layout_parem. setTop, setWidth and setHeight edit
 * that object and push it back with setAttributes. Button handlers come from setBtnClickListener,
 * where a null listener falls back to just dismissing the dialog.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.common.widget.PassWordEditText;

/**
 * 自定义的弹出框
 */
public class LoginDialog {
    private Dialog						mDialog;

    private View						mDialogView;

    private TextView 					mTitle;
    private TextView 					mMessage;
    private EditText 					edt_enter;
    private Button 						mLeft;
    private Button 						mRight;
    protected ClearEditText2 			carno;
    protected PassWordEditText 			pwedt_password;

    /**
     * The window's own attribute object, fetched in initDialog; edits to it take effect only when
     * passed back through setAttributes.
     */
    private WindowManager.LayoutParams 	layout_parem;

    private Context mContext;

    public LoginDialog(Context mContext) {
        this.mContext = mContext;
        // Inflated with a null parent, so the layout root is attached only when initDialog sets it
        // as the dialog content.
        this.mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_login, null);
        this.mTitle = (TextView) this.mDialogView.findViewById(R.id.tv_dialog_title);
        this.mMessage = (TextView) this.mDialogView.findViewById(R.id.tv_dialog_message);
        this.edt_enter = (EditText) this.mDialogView.findViewById(R.id.edt_enter);
        this.mLeft = (Button) this.mDialogView.findViewById(R.id.btn_dialog_left);
        this.mRight = (Button) this.mDialogView.findViewById(R.id.btn_dialog_right);
        this.carno = (ClearEditText2) this.mDialogView.findViewById(R.id.carno);
        this.pwedt_password = (PassWordEditText) this.mDialogView.findViewById(R.id.pwedt_password);
        // Must run after the view lookups: it installs mDialogView as the content, and every
        // public setter assumes mDialog exists.
        this.initDialog();
    }

    /**
     * 初始化
     */
    private void initDialog() {

        this.mDialog = new Dialog(mContext, R.style.dialog);
        this.mDialog.setContentView(mDialogView);
        this.mDialog.setCanceledOnTouchOutside(true);
        this.mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.mDialog.getWindow().setGravity(Gravity.CENTER);
        layout_parem = mDialog.getWindow().getAttributes();
        // The keyboard stays hidden when the dialog opens, and when the keyboard does appear the
        // window resizes instead of being covered.
        this.mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public String getCarNo() {
        return carno.getText();
    }

    public String getPassword() {
        // Converts the editable text to a String, while getCarNo returns ClearEditText2's own
        // getText result directly.
        return pwedt_password.getText().toString();
    }

    /**
     * 设置标题
     */
    public void setTitle(Object title) {
        // An Integer is treated as a string resource id. Any other object is shown through
        // toString, so a null title throws a NullPointerException.
        if (title instanceof Integer){	//资源ID
            int resId = 0;
            try {
                // For an Integer this parse always succeeds, so resId equals the id that was
                // passed.
                resId = Integer.parseInt(title.toString());
            } catch (NumberFormatException e) {
            }
            mTitle.setText(resId);
        }  else {
            mTitle.setText(title.toString());
        }
    }

    /**
     *  设置内容
     */
    public void setMessage(Object msg) {

        // Same rule as setTitle: an Integer is a resource id, anything else goes through toString,
        // and null throws.
        if (msg instanceof Integer){//资源ID
            int resId = 0;
            try {
                resId = Integer.parseInt(msg.toString());
            } catch (NumberFormatException e) {
            }
            mMessage.setText(resId);
        }  else {
            mMessage.setText(msg.toString());
        }
    }

    /**
     *	同时设置标题及内容
     */
    public void setTMessage(Object title, Object msg) {
        setTitle(title);
        setMessage(msg);
    }

    /**
     * 设置左按钮的显示字段
     */
    public void setButtonLeft(CharSequence msg) {
        mLeft.setText(msg);
    }

    /**
     * The int overload takes a string resource id, not a number to display.
     */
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
     * 设置弹出框的位置 CENTER 居中 CENTER_HORIZONTAL 水平居中 CENTER_VERTICAL 垂直居中
     * LEFT向左靠 RIGHT向右靠 TOP向上靠 BOTTOM向下靠
     */
    public void setGravity(int type) {
        // Replaces the CENTER gravity set in initDialog; Gravity constants may be OR-ed together.
        mDialog.getWindow().setGravity(type);
    }

    public void setInputType(int type){
        edt_enter.setInputType(type);
    }
    /**
     * 设置在顶部显示
     */
    public void setTop(int top){
        // Pins the dialog to the top, horizontally centered. With TOP gravity, y is an offset down
        // from the top edge, so setTop(100) places the window 100 pixels below it.
        mDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        layout_parem.y = top;
        mDialog.getWindow().setAttributes(layout_parem);
    }

    /**
     * 设置背景框宽度
     */
    public void setWidth(int width) {
        // Width in pixels, or a LayoutParams constant such as MATCH_PARENT; setHeight follows the
        // same rule.
        layout_parem.width = width;
        mDialog.getWindow().setAttributes(layout_parem);
    }

    /**
     * 设置背景框高度
     */
    public void setHeight(int height){
        layout_parem.height = height;
        mDialog.getWindow().setAttributes(layout_parem);
    }

    public float getHeight(){
        LinearLayout ll_dialog_layout=(LinearLayout)mDialog.findViewById(R.id.ll_dialog_layout);
        // Both specs are UNSPECIFIED, so the layout is measured at its natural size with no limit
        // from the screen, and that height is returned as a float.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        ll_dialog_layout.measure(w, h);
        return ll_dialog_layout.getMeasuredHeight();
    }

    /**
     * 设置点击外部相应类型 int type  0，只移除按键拦截
     * 						 1，点击外部不dismiss
     * 						  2，点击外部及返回、HOME键都不响应
     */
    public void setTouchType(int type) {
        // Any value other than 0 stops outside taps from cancelling. Only 2 installs the key
        // listener; 1 leaves whatever key listener is already set.
        if (type == 0){
            mDialog.setOnKeyListener(null);
        } else {
            mDialog.setCanceledOnTouchOutside(false);
            if (type == 2) {
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_HOME:
                            case KeyEvent.KEYCODE_BACK:
                                // Returning true consumes the key, so BACK never reaches the
                                // dialog's default cancel handling.
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Dialog 显示
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Dialog 消失
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Dialog 是否显示
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }


    /**
     * 设置按钮监听
     */
    public void setBtnClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener){
        // A supplied listener replaces the default one, so the dialog stays open unless that
        // listener dismisses it.
        if(leftListener != null){
            mLeft.setOnClickListener(leftListener);
        }else{
            mLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        if(rightListener != null){
            mRight.setOnClickListener(rightListener);
        } else {
            mRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }
}
