/*
 * Runs phone verification for registration as a chain of three requests that share one
 * RequestCallBack type, told apart by a step code. Getting a code first checks whether the number
 * is registered, and only then asks the server to send an SMS code and starts a 120-second
 * countdown. Next checks the typed code, and on success saves the phone and code under
 * "regist_submit" and opens RegisterActivity. An SMS receiver registered in onResume and removed
 * in onStop fills the code field when a message arrives.
 */
package cn.wl01.car.module.person;

import android.content.IntentFilter;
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
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.util.TimerUtil;
import cn.wl01.car.common.widget.ClearEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.engine.impl.PhoneCheck;
import cn.wl01.car.engine.impl.SmsCodeCheck;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.receiver.SmsReciver;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第一步：验证手机号。没注册过的号码才发验证码，验证通过后把手机号和验证码记到
 * "regist_submit"(注册时一起提交)，再去填车牌和密码(RegisterActivity)
 */
public class RegPhoneValActivity extends BaseActivity implements TextChangedListener {
	/**
	 * These step codes travel in RequestCallBack and pick the branch in handlerMsg, so each value
	 * must stay distinct.
	 */
	private final int ISREGISTED = 0;// 号码是否已注册
	private final int SENDSMSCODE = 1;// 发送验证码
	private final int CHECKSMSCODE = 2;// 校验验证码

	private ClearEditText txt_validate_phone;
	private ClearEditText txt_register_validate_smscode;
	private TextView btn_get_smscode;
	private Button btn_register_next;
	private SmsReciver mSmsReciver;
	private MyTimerUtil timer;
	/** 点击时输入的手机号，请求回来后用它 */
	private String phone;
	private String smscode;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reg_phone_val);
	}

	@Override
	public void initUI() {
		txt_validate_phone = (ClearEditText) findViewById(R.id.txt_validate_phone);
		txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
		btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
		btn_register_next = (Button) findViewById(R.id.btn_register_next);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.regphone_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		btn_get_smscode.setOnClickListener(this);
		btn_register_next.setOnClickListener(this);
		txt_validate_phone.setTextChangedListener(this);
		txt_register_validate_smscode.setTextChangedListener(this);
	}

	@Override
	public void initData() {
		// The countdown runs for 120 000 ms and ticks every 1 000 ms, so the button shows 120
		// values before it is enabled again.
		timer = new MyTimerUtil(120 * 1000, 1000);
		btn_register_next.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_smscode:
			phone = ActivitysUtil.FormatPhoneEditText.getText(txt_validate_phone);
			if (checkPhone(phone)) {
				// 先查号码是否已注册，没注册才发验证码
				Map<String, Object> parMap = new HashMap<String, Object>();
				parMap.put("mobile", phone);
				// The result of this check decides in handlerMsg whether a code is sent at all.
				ClientAPI.registerPhoneCheck(this, parMap, new RequestCallBack(ISREGISTED));
			}
			break;
		case R.id.btn_register_next:
			phone = ActivitysUtil.FormatPhoneEditText.getText(txt_validate_phone);
			smscode = txt_register_validate_smscode.getText().toString().trim();
			// The code request is skipped when either local check fails, and each check shows its
			// own toast.
			if (checkPhone(phone) && checkCode(smscode)) {
				Map<String, Object> parMap = new HashMap<String, Object>();
				parMap.put("mobile", phone);
				parMap.put("smsCode", smscode);
				ClientAPI.registerCheckCode(this, parMap, new RequestCallBack(CHECKSMSCODE));
			}
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	private boolean checkPhone(String phone) {
		// Check result 1 gets the empty-phone text and 2 the wrong-number text; every other result
		// passes.
		switch (PhoneCheck.check(phone)) {
		case 1:
			showToastShort(getString(R.string.register_phone_empty));
			return false;
		case 2:
			showToastShort(getString(R.string.register_dlg_tishi_msg_mobile_wrong));
			return false;
		default:
			return true;
		}
	}

	private boolean checkCode(String smscode) {
		// Any result other than 0 rejects the code with a single generic message.
		if (SmsCodeCheck.check(smscode) != 0) {
			showToastShort(getString(R.string.register_valphone_smscode_error));
			return false;
		}
		return true;
	}

	@Override
	public void onTextChanged(int viewId) {
		if (viewId == R.id.txt_validate_phone) {
			ActivitysUtil.FormatPhoneEditText.setPhoneEditText(txt_validate_phone);
		}
		// Next is enabled only when both fields hold non-blank text, checked again after every
		// edit of either field.
		btn_register_next.setEnabled(!TextUtils.isEmpty(txt_validate_phone.getText().toString().trim())
				&& !TextUtils.isEmpty(txt_register_validate_smscode.getText().toString().trim()));
	}

	/**
	 * 注册短信监听，收到的验证码自动填入
	 */
	private void initListener() {
		// The null check keeps repeated onResume calls from registering a second receiver; onStop
		// sets it back to null so the next resume registers again.
		if (mSmsReciver == null) {
			mSmsReciver = new SmsReciver();
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// The highest possible priority puts this receiver as early as it can be among
			// SMS_RECEIVED receivers.
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mSmsReciver, intentFilter);
			mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
				@Override
				public void onReceived(String message) {
					// The message text from the receiver goes straight into the code field, which
					// in turn fires onTextChanged and updates the Next button.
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
		case ISREGISTED:
			// Boolean.parseBoolean is true only for "true", ignoring case, so null or any other
			// data counts as not registered and a code is then sent.
			if (Boolean.parseBoolean(data)) {
				showToastShort(getString(R.string.register_dlg_tishi_msg_isused));
			} else {
				Map<String, Object> parMap = new HashMap<String, Object>();
				parMap.put("mobile", phone);
				// The phone field saved at click time is used here, not a fresh read of the input.
				ClientAPI.sendRegistSmsCode(this, parMap, new RequestCallBack(SENDSMSCODE));
			}
			break;
		case SENDSMSCODE:
			if (Boolean.parseBoolean(data)) {
				showToastShort(getString(R.string.register_sms_sucess));
				// The countdown starts only after the server confirms the send, so a failed send
				// leaves the button usable right away.
				timer.start();
			} else {
				showToastShort(getString(R.string.sms_number_send_error));
			}
			break;
		case CHECKSMSCODE:
			if (Boolean.parseBoolean(data)) {
				// Phone and code are saved under the same "regist_submit" group before
				// RegisterActivity opens.
				SavaFillMsgDao sdbObject = new SavaFillMsgDao(mApplication);
				sdbObject.save("regist_submit", "mobile", phone);
				sdbObject.save("regist_submit", "smsCode", smscode);
				startActivity(RegisterActivity.class);
			} else {
				showToastShort(getString(R.string.register_valphone_smscode_error));
			}
			break;
		default:
			break;
		}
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
			btn_get_smscode.setEnabled(false);
			// Each tick disables the button and replaces {count} with whole seconds left; for
			// example, remain 119 000 shows 119.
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
			// Every one of the three steps shows the same dialog while its request runs.
			popDialog.show(RegPhoneValActivity.this, 1);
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
			// A passing reply goes to the step's branch; otherwise the SMS error codes are checked
			// in order, and any other code shows the server description.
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
