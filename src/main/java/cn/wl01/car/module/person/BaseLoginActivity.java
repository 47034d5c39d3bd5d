/*
 * Runs the login flow shared by the login screens. Subclasses supply the layout and the account
 * text through getLoginUserName, while this class wires the password field, the login button and
 * the forgot-password link. A login click checks the plate-style account and the password, then
 * sends them through ClientAPI with LoginHttpRequestCallback. On success the callback stores the
 * returned user, saves the account and opens the home screen after one second. Failure codes
 * become toasts, or confirm dialogs built by createDialog that lead to registration or password
 * recovery, and the userName field carries the account from the click to the callback.
 */
package cn.wl01.car.module.person;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.LoginRequest;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.RegexUtil;
import cn.wl01.car.common.widget.ClearEditText;
import cn.wl01.car.common.widget.PassWordEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.UserInfo;

/**
 * 由于登录、注册放在一起
 * 结构上做了处理
 */
public abstract class BaseLoginActivity extends BaseActivity implements
		OnClickListener, TextChangedListener {
	protected PassWordEditText pwedt_password;
	private Button fbtn_login;
	private TextView tv_getPassword;
	protected ClearEditText edt_car;
	/**
	 * Dialog type tags, read only by the switch in createDialog.
	 */
	private final int ACCOUNT_ERROR = 1; // 账号未注册
	private final int PASSWORD_ERROR = 2; // 密码错误
	/**
	 * Failed-attempt count parsed from the server's data field on a password error; createDialog
	 * also reads it to work out how many tries remain.
	 */
	private int passwordErrorNum; // 密码错误次数
	/**
	 * Captured at click time so the success callback saves the same account that was sent, even if
	 * the field changes while the request runs.
	 */
	private String userName; // 账号
	/**
	 * Never looked up here; a subclass must assign it before setBtnBackStatus is called.
	 */
	protected View bn_back;


	@Override
	public void initUI() {
		pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);
		fbtn_login = (Button) findViewById(R.id.fbtn_login);
		fbtn_login.setOnClickListener(this);
		pwedt_password.setTextChangedListener(this);
		tv_getPassword = (TextView) findViewById(R.id.tv_getPassword);
		tv_getPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putInt("modPwdTag", 0);
				startActivity(ModPwdActivity.class, data);
			}
		});

	}

	protected void setBtnBackStatus(boolean visble){
		bn_back.setVisibility(visble?View.VISIBLE:View.GONE);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// The btn_register, bn_back, btn_jump and title-bar cancel cases fire only if a subclass
		// registers this activity as their listener; this class itself registers only the login
		// button.
		switch (v.getId()) {
		case R.id.btn_register:
			startActivity(RegPhoneValActivity.class);
			break;
			case R.id.bn_back:
				iActManage.finishActivity(IActivityManager.getCurrentAct());
				break;
			case R.id.btn_jump:
				Bundle data = new Bundle();
				data.putBoolean("is_show_back",true);
				startActivity(LoginNoAccountActivity.class,data);
				break;
				case R.id.tv_title_bar_cancel:
					iActManage.finishActivity(IActivityManager.getCurrentAct());
					break;
		case R.id.fbtn_login:
			// 在此进行登录判断
			String password = null;
			userName = getLoginUserName();
			// The password is trimmed and lowercased before it is checked and sent, so "Abc123 "
			// goes out as "abc123".
			password = pwedt_password.getText().toString().trim().toLowerCase();

			// The account must be exactly seven characters: one CJK ideograph followed by six
			// letters or digits, such as one Chinese character then "A12345".
			if (!RegexUtil.Validate("^[\\u4e00-\\u9fa5]{1}[a-zA-Z0-9]{1}[a-zA-Z0-9]{5}$", userName)) {
				showToastLong(getString(R.string.login_error_carno));
			} else if (TextUtils.isEmpty(password)) {
				showToastLong(getString(R.string.password_input_error));
			} else {
				LoginRequest request = new LoginRequest(userName, password);
				// The reply is handled in LoginHttpRequestCallback; nothing else happens here
				// after sending.
				ClientAPI.requestAPIServer(this, request.getMap(),
						new LoginHttpRequestCallback());

			}
			break;
		default:
			break;
		}
	}

	class LoginHttpRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {

		@Override
		public void onStart() {
			// The progress dialog spans the request: it is shown in onStart and hidden in
			// onFinish.
			popDialog.show(IActivityManager.getCurrentAct(), 1);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			try {
				BaseResponse userResponse = new BaseResponse(response);
				// A true flag with code OK is success, and a true flag with any other code shows
				// the server description; a false flag picks among the login failure codes below.
				if (userResponse.getFlag()) {
					if (userResponse.getCode() == HttpStatus.OK) {
						UserInfo info = userResponse.getObj(UserInfo.class);
						MyUserManager.getInstance(BaseLoginActivity.this)
								.setLoginUserInfo(info);
						kvUser.setVhcId(info.getVhcId());
						kvUser.saveCarNo(userName);// 当登录成功时 记录当前登录账号
						// Waits one second before opening HomeActivity with autologin false and
						// finishing this screen.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								System.out.println(Thread.currentThread());
								Bundle data = new Bundle();
								data.putBoolean("autologin", false);
								startActivity(HomeActivity.class,data);
								iActManage.finishActivity(BaseLoginActivity.this);
							}
						},1000);

					} else {
						showToastShort(userResponse.getDescription());
					}
				} else {
					if (userResponse.getCode() == HttpStatus.Login.MOBILE_MISS) {
						createDialog(ACCOUNT_ERROR);
					} else if (userResponse.getCode() == HttpStatus.Login.PASSWORD_ERROR) { // 用户密码错误

						// The data field holds the failure count as text; a non-numeric value
						// throws and ends in the catch below as a toast.
						passwordErrorNum = Integer.parseInt(userResponse
								.getData());
						// Counts below 3 show a generic toast, 3 through 5 open the dialog with
						// the remaining tries, and anything above 5 shows the server description.
						if (passwordErrorNum < 3) {
							showToastLong(getString(R.string.password_error));
						} else if (passwordErrorNum >= 3
								&& passwordErrorNum <= 5) {
							createDialog(PASSWORD_ERROR);
						} else {
							showToastLong(userResponse.getDescription());
						}

					} else if (userResponse.getCode() == HttpStatus.Login.MOBILE_LOCK) {
						showToastLong(userResponse.getDescription());

					} else {// 其他错误
						showToastLong(userResponse.getDescription());
					}
				}

			} catch (Exception e) {
				// Any parse or mapping error in the reply handling ends here and is shown as a
				// long toast.
				showToastLong("Exception" + e.getMessage());

			}
		}

		@Override
		public void onFailure(int statusCode, String results) {
			// 服务器访问失败、请求错误
			showToastShort(getString(R.string.net_timeout_error));
		}
	}
	// 通过类型显示不同的dialog
	private void createDialog(int type) {
		// The account-error dialog offers registration, and the password dialog offers recovery.
		switch (type) {
		case ACCOUNT_ERROR:
			showConfirmDialog(
					getString(R.string.dlg_msg_notused),
					getString(R.string.dlg_msg_regaccount),
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							hideDialog();
							String carNo = getLoginUserName();

							// Clears the saved "regist" form and pre-fills it with the typed
							// password and the account split into first character, second
							// character and last five characters. The substring(2, 7) call relies
							// on the seven-character format checked before login.
							SavaFillMsgDao sdbObject = new SavaFillMsgDao(
									mApplication);
							sdbObject.delWidgets("regist");
							RegisterActivity.saveSData(sdbObject,
									pwedt_password.getText().toString(),
									carNo.substring(2, 7), carNo.substring(0,
											1), carNo.substring(1, 2));
							startActivity(RegPhoneValActivity.class);



						}
					});
			break;

		case PASSWORD_ERROR:
			// The {count} placeholder becomes 5 minus the failed attempts, so 3 failures shows "2"
			// and 5 failures shows "0".
			showConfirmDialog(getString(R.string.password_error), getString(
					R.string.dlg_password_msg_error).replace("{count}",
					5 - passwordErrorNum + ""), new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideDialog();
					startActivity(ModPwdActivity.class);
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Supplies the account text that is read at each login click and when the unregistered-account
	 * dialog pre-fills registration.
	 */
	public abstract String getLoginUserName();

}
