/*
 * Lets the user type or receive the SMS code, checks its form locally and then with the server,
 * and hands the verified userId back to the screen that started it. Each request gets a
 * RequestCallBack tagged SENDSMSCODE or CHECKSMSCODE; its onSuccess filters the server's codes and
 * passes good answers to handlerMsg by that tag. A 120-second MyTimerUtil locks the resend button
 * while it runs, and an SMS receiver lives from onResume to onStop and fills the code field.
 */
package cn.wl01.car.module.person;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.TimerUtil;
import cn.wl01.car.common.widget.ClearEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.engine.impl.SmsCodeCheck;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.receiver.SmsReciver;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码的短信验证：ModPwdActivity已把验证码发到车辆绑定的手机(user)，这里输入并校验，
 * 通过后把 modPwdTag=1、userId、smsCode 返回给ModPwdActivity去设置新密码。
 * smstag为1表示验证码刚发出，开始重新获取的倒计时。ModPWDValidateActivity同样走这里。
 */
public class RegValidateActivity extends BaseActivity implements TextChangedListener {
	/**
	 * Tags given to RequestCallBack so that handlerMsg knows which request answered.
	 */
	private final int SENDSMSCODE = 1;
	private final int CHECKSMSCODE = 2;

	private TextView txt_validate_phone;
	private ClearEditText txt_register_validate_smscode;
	private TextView btn_get_smscode;
	private Button btn_register_next;
	private SmsReciver mSmsReciver;
	private MyTimerUtil timer;
	private String mobile = "";
	private String carNo = "";
	/**
	 * The code as it was when validation was requested; handlerMsg returns this copy, not whatever
	 * the field holds later.
	 */
	private String smscode;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reg_validate);
	}

	@Override
	public void initUI() {
		txt_validate_phone = (TextView) findViewById(R.id.txt_validate_phone);
		txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
		btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
		btn_register_next = (Button) findViewById(R.id.btn_register_next);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.validate_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		btn_get_smscode.setOnClickListener(this);
		btn_register_next.setOnClickListener(this);
		txt_register_validate_smscode.setTextChangedListener(this);
	}

	@Override
	public void initData() {
		// Counts down 120000 ms in 1000 ms steps; each tick relabels the resend button with the
		// whole seconds left.
		timer = new MyTimerUtil(120 * 1000, 1000);
		btn_register_next.setEnabled(false);
		int smstag = 0;
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			mobile = bdata.getString("user", "");
			carNo = bdata.getString("carNo", "");
			smstag = bdata.getInt("smstag", 0);
		}
		// Runs after the extras are read so the mask uses the passed mobile; with no extras mobile
		// stays empty.
		setPhoneText();
		if (smstag == 1) {
			codeSent();
		}
	}

	/**
	 * smstag为1时：验证码刚发出，开始重新获取的倒计时
	 */
	protected void codeSent() {
		timer.start();
	}

	protected void sendSMSCode() {
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("carNo", carNo);
		// The request names only the car number, not the phone.
		ClientAPI.sendSmsCode(this, sendMap, new RequestCallBack(SENDSMSCODE));
	}

	/**
	 * 校验通过：把 modPwdTag=1、userId、smsCode 返回给ModPwdActivity
	 */
	protected void validated(String userId, String smsCode) {
		Intent intent = new Intent();
		intent.putExtra("modPwdTag", 1);
		intent.putExtra("userId", userId);
		intent.putExtra("smsCode", smsCode);
		// Only sets the result; handlerMsg finishes the screen right after, which is what delivers
		// it to the starting activity.
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_smscode:
			sendSMSCode();
			break;
		case R.id.btn_register_next:
			// Trimmed so that spaces around a typed or pasted code do not fail the format check.
			smscode = txt_register_validate_smscode.getText().toString().trim();
			// A non-zero result from SmsCodeCheck means the form is wrong, and no request is made.
			if (SmsCodeCheck.check(smscode) != 0) {
				showToastShort(getString(R.string.register_valphone_smscode_error));
			} else {
				Map<String, Object> checkMap = new HashMap<String, Object>();
				checkMap.put("carNo", carNo);
				checkMap.put("mobile", mobile);
				checkMap.put("smsCode", smscode);
				ClientAPI.validateSmsCode(this, checkMap, new RequestCallBack(CHECKSMSCODE));
			}
			break;
		case R.id.tv_title_bar_cancel:
			// Finishes without calling setResult, so the caller gets no userId.
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 提示验证码发到的号码，中间四位换成*
	 */
	private void setPhoneText() {
		String pre = "已发送短信验证码到：";
		String last = "，请输入验证码：";
		// Keeps the first three characters and everything from index 7, with four stars between:
		// an 11-digit number keeps 3 + 4 digits. Shorter than seven is shown as given; exactly
		// seven shows the first three and ****.
		String phone = mobile.length() >= 7 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
		SpannableString ss = new SpannableString(pre + phone + last);
		// Colours only the phone part: it starts right after pre and spans phone.length()
		// characters.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_fb7e06)), pre.length(),
				pre.length() + phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_validate_phone.setText(ss);
	}

	@Override
	public void onTextChanged(int viewId) {
		// Recomputed on every change, so clearing the field or typing only spaces disables next
		// again.
		btn_register_next.setEnabled(!TextUtils.isEmpty(txt_register_validate_smscode.getText().toString().trim()));
	}

	/**
	 * 注册短信监听，收到的验证码自动填入
	 */
	private void initListener() {
		// The null check keeps repeated onResume calls from registering a second receiver; onStop
		// nulls it so the next resume registers afresh.
		if (mSmsReciver == null) {
			mSmsReciver = new SmsReciver();
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Highest priority, so this receiver is handed the ordered SMS broadcast before
			// lower-priority ones.
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mSmsReciver, intentFilter);
			mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
				@Override
				public void onReceived(String message) {
					txt_register_validate_smscode.setText(message);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mSmsReciver != null) {
			unregisterReceiver(mSmsReciver);
			mSmsReciver = null;
		}
	}

	public void handlerMsg(String data, int statue) {
		switch (statue) {
		case SENDSMSCODE:
			// 与ModPwdActivity相同：发送成功时data为{"moblie": 手机号}
			showToastShort(getString(R.string.register_sms_sucess));
			// A successful send starts the countdown, locking the resend button until onFinish.
			timer.start();
			break;
		case CHECKSMSCODE:
			// An empty data string skips parsing and is treated like an answer without a userId.
			UserObj user = TextUtils.isEmpty(data) ? null : GsonUtils.fromJson(data, UserObj.class);
			if (user != null && !TextUtils.isEmpty(user.userId)) {
				// Passes the code saved in onClick, so the caller gets the one the server checked.
				validated(user.userId, smscode);
				iActManage.finishActivity(this);
			} else {
				showToastShort(getString(R.string.register_valphone_smscode_error));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证通过时服务器返回的用户
	 */
	private class UserObj {
		String userId;
	}

	/**
	 * 验证码重新获取倒计时
	 */
	private class MyTimerUtil extends TimerUtil {

		public MyTimerUtil(long totalTime, long downValue) {
			super(totalTime, downValue);
		}

		@Override
		public void onTick(long remain) {
			// Disabled on each tick; with remain 119500 the label shows 119, since the division
			// drops the remainder.
			btn_get_smscode.setEnabled(false);
			btn_get_smscode.setText(getString(R.string.register_get_smcode_again)
					.replace("{count}", remain / 1000 + ""));
		}

		@Override
		public void onFinish() {
			btn_get_smscode.setText(R.string.register_get_smscode);
			btn_get_smscode.setEnabled(true);
		}
	}

	class RequestCallBack implements ClientAPIAbstract.MyHttpRequestCallback {
		private int statue;

		public RequestCallBack(int statue) {
			this.statue = statue;
		}

		@Override
		public void onStart() {
			popDialog.show(RegValidateActivity.this, 1);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onFailure(int code, String msg) {
			showToastShort(getString(R.string.net_timeout_error));
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			// Only a true flag with code OK reaches handlerMsg; the SMS codes below get their own
			// messages, and any other failure shows the server's description.
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData(), statue);
			} else if (res.getCode() == HttpStatus.SmsCode.SEND_TIME_OUT) {
				showToastShort(getString(R.string.register_sms_timeout));
			} else if (res.getCode() == HttpStatus.SmsCode.SEND_FAILURE) {
				showToastShort(getString(R.string.register_sms_miss));
			} else if (res.getCode() == HttpStatus.SmsCode.CHECK_ERROR) {
				showToastShort(getString(R.string.register_valphone_smscode_error));
			} else {
				showToastShort(res.getDescription());
			}
		}
	}
}
