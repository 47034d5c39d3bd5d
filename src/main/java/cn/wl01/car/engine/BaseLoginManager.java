/*
 * Runs the login flow from an Activity. It checks the account and password fields, sends a
 * LoginRequest through ClientAPI, and handles the reply in an inner callback that shows a progress
 * dialog while the request runs. On success it shows an optional message, opens the given activity
 * and finishes the current one. On a password error it shows a toast or a warning dialog depending
 * on the error count the server returns. The context must be an Activity, because it is cast to
 * finish the screen and to set the transition. One shared Toast field makes each new message
 * replace the one before it.
 */
package cn.wl01.car.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.wl01.app.R;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.LoginRequest;
import cn.wl01.car.common.widget.dialog.CustomDialog;
import cn.wl01.car.common.widget.dialog.PopDialog;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.module.person.ModPwdActivity;

public class BaseLoginManager {
    private Context mcontext;
    private CustomDialog tish_dialog;
    private PopDialog popDialog;
    private Toast mToast;

    /**
     * Set from the data field of a password-error reply; createDialog uses it to work out the
     * remaining attempts.
     */
    private int passwordErrorNum;//密码错误的次数

    public BaseLoginManager(Context context) {
        this.mcontext = context;
        tish_dialog = new CustomDialog(context);
        popDialog = new PopDialog(context);
    }

    /**
     * 根据传入的类名，提交登录信息，登录成功后跳转界面
     *
     * @param clazz        ：传入类名
     * @param suceed_tishi ：提示内容
     */
    public<T> void toLogin(Class<T> clazz,String suceed_tishi, String user, String password) {
        // The account is checked before the password, so only one warning appears even when both
        // are empty.
        if (TextUtils.isEmpty(user)) {
            showToastLong(mcontext.getString(R.string.modpwd_set_account_null));
        } else if (TextUtils.isEmpty(password)) {
            showToastLong(mcontext.getString(R.string.password_input_error));
        } else {
            // The callback carries the target activity and the success message, so onSuccess knows
            // where to go.
            ClientAPI.requestAPIServer(mcontext, new LoginRequest(user, password).getMap(), new LoginHttpRequestCallback<>(clazz,suceed_tishi));
        }
    }


    private class LoginHttpRequestCallback<T> implements ClientAPIAbstract.MyHttpRequestCallback {
        private Class<T> directActivity;
        private String suceed_tishi;

        public LoginHttpRequestCallback(Class<T> clazz,String suceed_tishi) {
            this.directActivity = clazz;
            this.suceed_tishi=suceed_tishi;
        }

        @Override
        public void onStart() {
            popDialog.show(mcontext);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }

        @Override
        public void onSuccess(String response) {
            try {
                BaseResponse userResponse = new BaseResponse(response);
                // A true flag with code OK means success. A true flag with any other code shows
                // the server's description. A false flag goes to the error handling below.
                if (userResponse.getFlag()) {
                    if (userResponse.getCode() == HttpStatus.OK) {
                        if(!TextUtils.isEmpty(suceed_tishi)) {
                            showToastLong(suceed_tishi);
                        }
                        startActivity(directActivity);
                        ((Activity)mcontext).finish();
                    } else {
                        showToastLong(userResponse.getDescription());
                    }
                } else {
                    if (userResponse.getCode() == HttpStatus.Login.PASSWORD_ERROR) {
                        // The data field must parse as an int; non-numeric data throws
                        // NumberFormatException, which the catch below shows as a toast.
                        passwordErrorNum = Integer.parseInt(userResponse.getData());
                        // Counts 0–2 show a toast and 3–5 open the dialog. A count above 5, or a
                        // negative one, falls through to the description toast.
                        if (passwordErrorNum < 3) {
                            showToastLong(mcontext.getString(R.string.password_error));
                            return;
                        } else if ((passwordErrorNum >= 3) && (passwordErrorNum <= 5)) {
                            createDialog();
                            return;
                        }
                    }

                    if (userResponse.getCode() == HttpStatus.Login.MOBILE_LOCK) {
                        showToastLong(userResponse.getDescription());
                    } else {
                        showToastLong(userResponse.getDescription());
                    }
                }
            } catch (Exception e) {
                // Parsing errors are shown to the user instead of being thrown.
                showToastLong("Exception" + e.getMessage());
            }
        }

        @Override
        public void onFailure(int errCode, String errString) {
            // Every failure shows the timeout message, whatever errCode holds.
            showToastLong(mcontext.getString(R.string.net_timeout_error));
        }
    }


    private void showToastLong(String info) {
        // Empty or null messages are ignored. The previous toast is cancelled so messages replace
        // each other instead of queuing.
        if (!TextUtils.isEmpty(info)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(mcontext, info, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    private void createDialog() {
        tish_dialog.dismiss();
        // Puts the remaining attempts into the {count} placeholder: a count of 3 gives "2", and a
        // count of 5 gives "0".
        tish_dialog.setTMessage(mcontext.getString(R.string.password_error), mcontext.getString(R.string.dlg_password_msg_error).replace("{count}", (5 - passwordErrorNum) + ""));
        // The first argument is null; the second listener closes the dialog and opens
        // ModPwdActivity.
        tish_dialog.setBtnClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_dialog.dismiss();
                startActivity(ModPwdActivity.class);
            }
        });
        tish_dialog.setTouchType(0);
        tish_dialog.show();
    }

    /**
     * Casts the context to Activity to set the slide-in transition, so a context that is not an
     * Activity throws ClassCastException here.
     */
    private<T> void startActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(mcontext, clazz);
        mcontext.startActivity(intent);
        ((Activity) mcontext).overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }
}
