/*
 * Lets a logged-in user change their password. initUI looks up the views and initData sets the
 * title and routes both buttons to onClick, so initData must run after initUI. onClick checks both
 * passwords locally and then sends an UpdatePwdRequest through ClientAPI. UpdRequestCallback shows
 * a progress dialog while the request runs, then turns the response into a success,
 * wrong-old-password or general failure toast, closing the screen only on success. onResume opens
 * the keyboard on the old-password field after a delay.
 */
package cn.wl01.car.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.UpdatePwdRequest;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.KeyBoardUtils;
import cn.wl01.car.common.util.RegexUtil;
import cn.wl01.car.common.widget.PassWordEditText;
import cn.wl01.car.entity.BaseResponse;

public class UpPwdActivity extends BaseActivity
  {
    //标题
    private TextView tv_title_bar_title;
    //返回按钮
    private TextView tv_title_bar_cancel;
    //旧密码输入
    private PassWordEditText txt_oldpassword;
    //新密码输入
    private PassWordEditText txt_newpassword;
    //提交按钮
    private Button btn_confirm;


    @Override
    public void onClick(View v)
      {
        switch (v.getId()) {
            case R.id.tv_title_bar_cancel:
            	iActManage.finishActivity(IActivityManager.getCurrentAct());
                break;
            case R.id.btn_confirm:
            	// Text is not trimmed, so leading or trailing spaces count toward the length and
            	// comparison below.
            	String password = txt_oldpassword.getText().toString();
            	String newPassword = txt_newpassword.getText().toString();
                // The old password is only checked for being non-empty; whether it is correct is
                // left to the server.
                if (TextUtils.isEmpty(password)) {
                    showToastLong(getString(R.string.register_dlg_tishi_msg_psw_empty));
                } else if (newPassword.length() != 6 || RegexUtil.Validate(
                                                                          "^(987654|876543|765432|654321|543210|012345|123456|234567|345678|456789"
                                                                              + "|000000|111111|222222|333333|444444|555555|666666|777777|888888|999999){1}$",
                                                                          newPassword)) {
                    // The new password must be exactly 6 characters and must not fully match the
                    // pattern of ten digit runs and ten repeated digits. For example, "12345"
                    // fails on length, "123456" and "777777" fail on the pattern, and "135790"
                    // passes.
                    showToastLong(getString(R.string.register_dlg_tishi_msg_psw_required));
                } else if (password.equals(newPassword)) {
                    // This check comes after the format rule, so reusing a badly formed old
                    // password shows the format message instead.
                    showToastShort(getString(R.string.uppwd_error_same_password));
                } else {
                	// Appending "" turns the user id into a String for the request.
                	String userId = myuser.getUserInfo().getUserId() + "";
                	UpdatePwdRequest request = new UpdatePwdRequest(userId, password, newPassword);
                	ClientAPI.requestAPIServer(this, request.getMap(), new UpdRequestCallback());
                }
            break;

            default:
            break;
        }
      }

    class UpdRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {

        @Override
        public void onStart() {
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }

        @Override
        public void onSuccess(String responseString) {
            popDialog.hide();
            BaseResponse res = new BaseResponse(responseString);
            // The old-password error code is only tested when the flag is false; a true flag with
            // a non-OK code gives the general failure toast.
            if (res.getFlag()) {
                if (res.getCode() == HttpStatus.OK) {
                	// Boolean.valueOf yields true only for "true" in any letter case, so null or
                	// any other data counts as failure.
                	boolean isOk = Boolean.valueOf(res.getData());
    				if (isOk) {
    					iActManage.finishActivity(IActivityManager
    						.getCurrentAct());
    					showToastShort(getString(R.string.uppwd_success_password));
    				} else {
    					showToastShort(getString(R.string.uppwd_fail_password));
    				}
    			} else {
    				showToastShort(getString(R.string.uppwd_fail_password));
    			}
            }else if(res.getCode() == HttpStatus.UpdatePassword.OLD_PASSWORD_ERROR){
            	showToastShort(getString(R.string.uppwd_fail_oldpassword));
            }else {
            	showToastShort(getString(R.string.uppwd_fail_password));
            }
        }

        @Override
        public void onFailure(int code, String errorResponse) {
            popDialog.hide();
            // The code and error body are ignored, and every transport failure gets the same
            // network-error toast.
            showToastShort(getString(R.string.net_operation_error));
        }
    }

      @Override
      // 设置窗口布局文件
      public void createActivity(Bundle savedInstanceState) {
    	  setContentView(R.layout.activity_up_pwd);
      }


    @Override
    public void initUI()
      {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
        txt_oldpassword = (PassWordEditText) findViewById(R.id.txt_oldpassword);
        txt_newpassword = (PassWordEditText) findViewById(R.id.txt_newpassword);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
      }

    @Override
    public void initData() {
        // 标题
        tv_title_bar_title.setText(R.string.uppwd_title);
        tv_title_bar_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so the keyboard reopens whenever the user
        // comes back to this screen after 1000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyBoardUtils.openKeybord(txt_oldpassword, UpPwdActivity.this);
            }
        }, 1000);
    }
  }
