/*
 * Re-checks the logged-in user's password before continuing a bank step. The entered password is
 * sent to the login endpoint with the stored user name. An accepted login opens
 * LoginCheckValActivity. A wrong password gets a toast, or, from the third failure on, a dialog
 * offering a password change. passwordErrorNum is written by the callback and read by
 * createDialog, so the dialog shows the latest count.
 */
package cn.wl01.car.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.LoginRequest;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.widget.PassWordEditText;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.module.person.ModPwdActivity;

/**
 * 登录验证
 */
public class LoginCheckActivity extends BaseActivity implements
		View.OnClickListener {

	protected PassWordEditText pwedt_password;
	private Button btn_login;
	private int passwordErrorNum;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: {
			// The password is trimmed and lower-cased before both the empty check and the request,
			// so case is ignored and spaces alone count as empty.
			String password = pwedt_password.getText().toString().trim().toLowerCase();
			if (TextUtils.isEmpty(password)) {
				showToastLong(getString(R.string.password_input_error));
			} else {
				LoginRequest request = new LoginRequest(myuser.getUserInfo()
						.getName(), password);
				ClientAPI.requestAPIServer(this, request.getMap(),
						new LoginHttpRequestCallback());
			}
			break;
		}
		case R.id.tv_title_bar_cancel:
			// Cancel finishes whichever activity IActivityManager reports as current.
			iActManage.finishActivity(IActivityManager.getCurrentAct());
			break;
		}
	}

	/**
	 * 初始化UI
	 */
	@Override
	public void initUI() {
		pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		TextView tv_lastusername = (TextView) findViewById(R.id.tv_lastusername);
		// The user name shown here is the same one the login request sends.
		tv_lastusername.setText(myuser.getUserInfo().getName());
		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		Button tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);

		tv_title_bar_title.setText(getString(R.string.order_bank_login_title));
		tv_title_bar_cancel.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_check);
	}

	/**
	 * 密码输入错误的提示
	 */
	private void createDialog() {
		showConfirmDialog(
				getString(R.string.password_error),
				getString(R.string.dlg_password_msg_error).replace("{count}",
						5 - passwordErrorNum + ""),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideDialog();
						startActivity(ModPwdActivity.class);
					}
				});
	}

	class LoginHttpRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			popDialog.show(IActivityManager.getCurrentAct());
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			try {
				BaseResponse userResponse = new BaseResponse(response);
				// A true flag with code OK is a pass; a true flag with any other code shows the
				// server description.
				if (userResponse.getFlag()) {
					if (userResponse.getCode() == HttpStatus.OK) {
						startActivity(LoginCheckValActivity.class); // 登陆成功跳转
					} else {
						showToastShort(userResponse.getDescription());
					}
				} else {
					// On a password error the payload holds the failure count: below 3 gives a
					// warning toast, 3 to 5 opens the dialog, and a count above 5 falls through to
					// the description toast.
					if (userResponse.getCode() == HttpStatus.Login.PASSWORD_ERROR) {
						// A non-numeric payload makes parseInt throw, and the catch below turns
						// that into a toast.
						passwordErrorNum = Integer
								.parseInt(userResponse.getData());
						if (passwordErrorNum < 3) {
							showToastLong(getString(R.string.password_error));
							return;
						} else if (passwordErrorNum >= 3
								&& passwordErrorNum <= 5) {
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
				// Any exception while parsing or handling the response is shown as a toast with
				// its message instead of escaping the callback.
				showToastLong("Exception" + e.getMessage());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			showToastShort(getString(R.string.net_timeout_error));
		}
	}

}
