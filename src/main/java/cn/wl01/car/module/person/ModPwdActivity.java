/*
 * Runs password recovery as two stages on one screen, switched by status. In the recovery stage
 * the car number is checked with registerCheck; a positive answer triggers sendSmsCode, and
 * success there opens RegValidateActivity for a result, passing the returned mobile. When that
 * result carries modPwdTag 1, onActivityResult stores userId and smsCode, shows the password field
 * and switches to the set-password stage, where submit sends the MD5 of the new six-digit password
 * through modPassword. Each request uses a GoServer callback whose tag decides how the reply is
 * read, and a successful reset reopens LoginWithAccountActivity with the car number.
 */
package cn.wl01.car.module.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.common.util.RegexUtil;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.common.widget.PassWordEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/*
 * 无论是修改密码还是找回密码都是在此页面进行功能
 * 只有一个输入框处于台前 其它都在后台
 * 
 * 根据intent中的数据判断页面状态，然后拼写请求的post数据，进行http请求
 * 请求结果在里面进行相应的处理
 * 
 */
/**
 * @ClassName: ModPwdActivity
 * @Description: 找回密码
 */
public class ModPwdActivity extends BaseActivity implements TextChangedListener {
	/**
	 * Tags passed to GoServer so one callback class can tell which of the three requests it is
	 * answering.
	 */
	private final int CALLBACK_CHECK_CAR = 1;
	private final int CALLBACK_SEND_SMS = 2; // 发送验证码
	private final int CALLBACK_SET_PASSWORD = 3; // 设置新密码

	private ClearEditText2 carno;
	private PassWordEditText pwedt_password;
	private Button btn_mod_pwd;
	/**
	 * Request parameters, rebuilt before each request and handed to ClientAPI.
	 */
	private Map<String, Object> parMap;
	/**
	 * Filled from the SMS-send reply and passed to the validation screen; the car check also sends
	 * it, and it is null before any reply has set it.
	 */
	private String mobile;

	private final int DIALOG_OK_SENDSMSCODE = 1;
	private LinearLayout ll_phone_num;
	private final int GETPWD_STATUS = 0;
	private final int SETPWD_STATUS = 1;
	private int status = GETPWD_STATUS; // 默认找回密码状态
	/**
	 * Replaced, together with smsCode, from the validation screen's result before the set-password
	 * request uses them.
	 */
	private String userId = "0"; // 修改密码需要的参数
	private String smsCode = ""; // 修改密码需要的参数，接收到的验证码
	/**
	 * Compared in ConfirmClick against the current time; at its initial 0 the two-minute check
	 * always passes.
	 */
	private long receiverCodeTime = 0; // 最后 一次收到发送验证码的时间

	private TextView tv_title_bar_title,tv_title_bar_cancel;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mod_pwd);
	}

	@Override
	public void initUI() {
		carno = (ClearEditText2) findViewById(R.id.carno);
		pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);
		ll_phone_num = (LinearLayout) findViewById(R.id.ll_phone_num);
		btn_mod_pwd = (Button) findViewById(R.id.btn_mod_pwd);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		// Because status starts at GETPWD_STATUS, this branch always runs at creation; the
		// set-password labels are applied later in onActivityResult.
		if (status == GETPWD_STATUS) { // 是在找回修改密码状态
			btn_mod_pwd.setText("下一步");
			tv_title_bar_title.setText("找回密码");
			showPhone(true);
			btn_mod_pwd.setEnabled(false);
			carno.setTextChangedListener(new CarEdtChange());
		}

		btn_mod_pwd.setOnClickListener(this);
		tv_title_bar_cancel.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mod_pwd:
			submit();
			break;
			case R.id.tv_title_bar_cancel:
				iActManage.finishActivity(this);
				break;
		default:
			break;
		}
	}

	// 根据参数选择按钮状态
	private void setBtnStatus() {

		// Seven characters is the plate length that submit's format check expects, so shorter
		// input keeps the button disabled.
		if (carno.getText().length() >= 7) {
			btn_mod_pwd.setEnabled(true);
		} else {
			btn_mod_pwd.setEnabled(false);
		}
	}

	private class CarEdtChange implements TextChangedListener {
		@Override
		public void onTextChanged(int viewId) {
			setBtnStatus();
		}
	}

	// 如果是获得密码状态，点击下一步的时候显示出输入手机号和密码的页面

	private void showPhone(boolean is_show) {

		if (is_show) {
			pwedt_password.setVisibility(View.GONE);
			ll_phone_num.setVisibility(View.VISIBLE);

		} else {
			pwedt_password.setVisibility(View.VISIBLE);
			ll_phone_num.setVisibility(View.GONE);
		}
	}

	private void submit() {
		// 得到寻回密码请求的smscode
		if (status == GETPWD_STATUS) {
			// Only the characters from index 2 on are checked, and they must be exactly five
			// letters or digits. A valid entry therefore has seven characters in total, such as
			// two leading characters plus "A1234".
			String strCarNum = carno.getText();
			if ("".equals(strCarNum)) {
				showTiShiDialog(
						getString(R.string.register_dlg_tishi_title_miss),
						getString(R.string.register_dlg_tishi_empty_carno));

			} else if (!RegexUtil.Validate("^[a-zA-Z0-9]{5}$",
					strCarNum.substring(2, strCarNum.length()))) {

				showTiShiDialog(
						getString(R.string.register_dlg_tishi_title_miss),
						getString(R.string.register_dlg_tishi_wformat_carno));

			} else {

				// The check reply goes to GoServer with CALLBACK_CHECK_CAR, which then requests
				// the SMS code.
				parMap = new HashMap<String, Object>();
				parMap.put("mobile", mobile);
				parMap.put("carNo", strCarNum);
				ClientAPI.registerCheck(IActivityManager.getCurrentAct(), parMap, new GoServer(
						CALLBACK_CHECK_CAR));

			}
		} else { // 修改密码请求的参数
			String pwdstring = pwedt_password.getText().toString();
			// The password must be six characters and must not match any listed pattern. The
			// patterns are six-digit ascending or descending runs and one digit repeated six
			// times, so "123456" and "000000" are refused while "135790" passes.
			if (pwdstring.length() != 6
					|| RegexUtil
							.Validate(
									"^(987654|876543|765432|654321|543210|012345|123456|234567|345678|456789|000000|111111|222222|333333|444444|555555|666666|777777|888888|999999){1}$",
									pwedt_password.getText().toString())) {
				showTiShiDialog(
						getString(R.string.register_dlg_tishi_title_miss_pwd),
						getString(R.string.register_dlg_tishi_msg_psw_required));

			}else{
				parMap = new HashMap<String, Object>();
				parMap.put("userId", userId);
				parMap.put("smsCode", smsCode);
				// Only the MD5 hash of the new password is sent, along with the userId and smsCode
				// received from the validation screen.
				parMap.put("newPassword", MD5Util.getMD5Str(pwedt_password.getText().toString()));
				ClientAPI.modPassword(IActivityManager.getCurrentAct(), parMap, new GoServer(
						CALLBACK_SET_PASSWORD));
			}
			
		}
	}

	/**
	 * Maps a failed reply to a dialog message by request tag and response code; code 1002 on the
	 * SMS request means the phone number does not match the car.
	 */
	private void doFail(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_CHECK_CAR:
			showTiShiDialog(getString(R.string.operate_failed),
					getString(R.string.modpwd_phone_null));
			break;
		case CALLBACK_SEND_SMS:
			if (reobj.getCode() == HttpStatus.SmsCode.SEND_FAILURE) {
				showTiShiDialog(getString(R.string.operate_failed),
						getString(R.string.register_sms_miss));
			} else if (reobj.getCode() == 1002) {
				showTiShiDialog(getString(R.string.operate_failed),
						"手机号码与该车辆不符");
			} else {
				showTiShiDialog(getString(R.string.operate_failed),
						getString(R.string.net_timeout_error));
			}
			break;

		case CALLBACK_SET_PASSWORD:
			if (reobj.getCode() == HttpStatus.ResetPassword.CAR_NOT_EXIT) {
				showTiShiDialog(getString(R.string.operate_failed),
						getString(R.string.modpwd_set_account_null));
			} else if (reobj.getCode() == HttpStatus.ResetPassword.SMS_ERROR) {
				showTiShiDialog(getString(R.string.operate_failed),
						getString(R.string.register_sms_miss_check));
			} else {
				showTiShiDialog(getString(R.string.operate_failed),
						getString(R.string.net_timeout_error));
			}
			break;
		}

	}

	/**
	 * Target type for getObj on the SMS reply; getMobile turns a missing value into an empty
	 * string so the extras never hold null.
	 */
	private class MobileObj {
		String moblie = "";

		String getMobile() {
			return moblie == null ? "" : moblie;
		}

		void setMobile(String mobile) {
			this.moblie = mobile;
		}
	}

	private class CancelClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Guards against tish_dialog not having been created yet.
			if (tish_dialog != null) {
				tish_dialog.dismiss();
			}
		}
	};

	

	private class GoServer implements ClientAPIAbstract.MyHttpRequestCallback {
		/**
		 * Defaults to the car-check tag, but the constructor always overwrites it.
		 */
		private int callback_tag = CALLBACK_CHECK_CAR;

		public GoServer(int callback_status) {
			callback_tag = callback_status;
		}

		@Override
		public void onStart() {
			popDialog.show(ModPwdActivity.this);
			// The button stays disabled while a request runs and is enabled again in onFinish,
			// whatever the input length.
			btn_mod_pwd.setEnabled(false);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
			btn_mod_pwd.setEnabled(true);
		}

		@Override
		public void onSuccess(String responseAsString) {
			BaseResponse reobj = new BaseResponse(responseAsString);
			// Only a true flag plus code OK counts as success. Any other reply goes to the final
			// else, which reports an unregistered car for the check request and shows the server
			// description otherwise.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK ) { // 成功返回的状态
				if(callback_tag==CALLBACK_SEND_SMS) { //得到获取验证码
					
					if (tish_dialog != null) {
						tish_dialog.dismiss();
					}
					MobileObj mobj = reobj.getObj(MobileObj.class);
					mobile = mobj.getMobile();
					Bundle data = new Bundle();
					data.putString("user", mobile);
					data.putString("password", pwedt_password.getText()
							.toString());
					data.putString("smsCode", "");
					data.putString("carNo", carno.getText());
					data.putInt("smstag", 1);
					// Uses request code 0; the validation screen's answer returns through
					// onActivityResult, which decides whether to enter the set-password stage.
					startActivityForResult(RegValidateActivity.class, 0, data);
				}
				else {
					//得到请求手机验证码的信息
					boolean isused = Boolean.valueOf(reobj.getData());
					// The data must read "true", in any case, for Boolean.valueOf to yield true. A
					// true car check chains straight into the SMS request, and a true password
					// reset completes the flow.
					if (isused && callback_tag == CALLBACK_CHECK_CAR) {
						parMap = new HashMap<String, Object>();
						parMap.put("carNo", carno.getText());
						ClientAPI.sendSmsCode(IActivityManager.getCurrentAct(),parMap, new GoServer(CALLBACK_SEND_SMS));

					}

					else if (isused && callback_tag == CALLBACK_SET_PASSWORD) {

						showToastShort(getString(R.string.modpwd_set_sucess));
						Bundle data = new Bundle();
						data.putString("carNo", carno.getText());
						// Both login screens are closed before a fresh LoginWithAccountActivity
						// opens with the car number, which that screen shows and uses to hide its
						// back button.
						iActManage.finishActivity(LoginWithAccountActivity.class);
						iActManage.finishActivity(LoginNoAccountActivity.class);
						startActivity(LoginWithAccountActivity.class, data);
						finish();

					}


					else {
						// A false data value reports an unregistered car for the check request, or
						// the server's description for the password request.
						if(callback_tag==CALLBACK_CHECK_CAR)
						showTiShiDialog(getString(R.string.operate_failed),
								"此车牌号还没有注册");
						else {
							showTiShiDialog(getString(R.string.operate_failed),
									reobj.getDescription());
						}
					}
				}

			} else {
				if (callback_tag == CALLBACK_CHECK_CAR) {
					showTiShiDialog(getString(R.string.operate_failed),
							"此车牌号还没有注册");
				} else {
					showTiShiDialog(getString(R.string.operate_failed),
							reobj.getDescription());
				}

			}
		}

		@Override
		public void onFailure(int statusCode, String results) {
			showTiShiDialog(getString(R.string.operate_failed),
					getString(R.string.net_timeout_error));
		}
	}

	// 验证码页面返回后，根据返回的数据切换到设置新密码状态
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Without returned data the screen stays in its current stage.
		if (data != null) {
			Bundle btag = data.getExtras();
			// Any modPwdTag other than SETPWD_STATUS leaves the recovery layout in place, and a
			// missing tag falls back to recovery.
			status = btag.getInt("modPwdTag", GETPWD_STATUS);
			if (status == SETPWD_STATUS) {

				userId = btag.getString("userId");
				smsCode = btag.getString("smsCode");

				// Enabled directly, since the car number was already accepted in the previous
				// stage.
				btn_mod_pwd.setEnabled(true);
				showPhone(false);
				btn_mod_pwd.setText("确定");
				tv_title_bar_title.setText("设置新密码");

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ConfirmClick implements View.OnClickListener {
		private int type = 0;

		public ConfirmClick(int tag) {
			type = tag;
		}

		@Override
		public void onClick(View v) {

			if (type == DIALOG_OK_SENDSMSCODE) {
				long currentTime = System.currentTimeMillis();
				// Two minutes is 120000 ms, so a click 90 seconds after receiverCodeTime is
				// refused with a toast, while one after 150 seconds sends a new code.
				if (currentTime - receiverCodeTime < 1000 * 60 * 2) {
					showToastLong(getString(R.string.register_dlg_tishi_msg_toofast));
				}else{
					// 在此进行验证码的发送
					parMap = new HashMap<String, Object>();
					parMap.put("carNo", carno.getText());
					ClientAPI.sendSmsCode(IActivityManager.getCurrentAct(),parMap, new GoServer(CALLBACK_SEND_SMS));
				}

			}

		}
	}

	@Override
	public void onTextChanged(int viewId) {

		// Only the car-number field triggers a button re-check here.
		switch (viewId) {
		case R.id.carno:
			setBtnStatus();
			break;
		}
	}

}
