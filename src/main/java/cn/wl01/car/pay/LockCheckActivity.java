/*
 * Checks the unlock code that releases a locked card before order payee details can be changed.
 * The footer text tells the user to get the code by phone, with the number bold and tappable. The
 * code can be typed, or filled by the SMS receiver while the screen is resumed. Next runs a local
 * format check and then one server request, and a positive server answer opens BankOrderActivity.
 * Only one kind of request exists here, so RequestCallBack carries no step tag.
 */
package cn.wl01.car.pay;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.BankUnusualLockCodeCheckRequest;
import cn.wl01.car.common.widget.ClearEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.engine.impl.SmsCodeCheck;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.receiver.SmsReciver;

/**
 * 锁卡解锁验证界面
 */
public class LockCheckActivity extends BaseActivity implements
		TextChangedListener {
	private ClearEditText txt_register_validate_smscode;
	private TextView btn_get_smscode;
	private Button btn_register_next;
	private TextView tv_title_bar_title;
	private Button tv_title_bar_cancel;
	private SmsReciver mSmsReciver;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步
		case R.id.btn_register_next: {
			String smscode = txt_register_validate_smscode.getText().toString();
			// The local format check runs first; a bad code gets a toast and no request is sent.
			if (checkCode(smscode)) {
				checkSMSCode(smscode);
			}
			break;
		}
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		}
	}

	/**
	 * 验证短信验证码
	 * 
	 * @param smscode
	 */
	private void checkSMSCode(String smscode) {
		// The argument order here is code first, then vehicle id.
		BankUnusualLockCodeCheckRequest req = new BankUnusualLockCodeCheckRequest(
				smscode,myuser.getUserInfo().getVhcId()+"");
		ClientAPI.requestAPIServer(this, req.getMap(), new RequestCallBack());
	}
	/**
	 * 校验短信验证码
	 * @param smscode
	 */
	private boolean checkCode(String smscode){
		boolean valid = true;
		// Any nonzero result from SmsCodeCheck.check is treated as invalid.
		if (SmsCodeCheck.check(smscode) != 0) {
			showToastShort(getString(R.string.register_valphone_smscode_error));
			valid = false;
		}
		return valid;
		
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lock_check);
	}

	@Override
	public void initUI() {
		txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
		btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
		btn_register_next = (Button) findViewById(R.id.btn_register_next);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);
		// 绑定事件
		btn_get_smscode.setOnClickListener(this);
		btn_register_next.setOnClickListener(this);
		tv_title_bar_title.setText(getString(R.string.order_bank_lock_title));
		tv_title_bar_cancel.setOnClickListener(this);
		txt_register_validate_smscode.setTextChangedListener(this);
	}

	@Override
	public void initData() {
		if (myuser == null || myuser.getcDriver() == null) {
			showToastLong("您 还没有登录");
			iActManage.finishActivity(this);
		}
		// Next starts disabled and is enabled by onTextChanged once the code field has non-blank
		// text.
		btn_register_next.setEnabled(false);
		txt_register_validate_smscode.setTextChangedListener(this);
		setPhoneText();
	}

	private void setPhoneText() {
		String pre = "请联系客服";
		String last = "验证身份获取四位解锁码(解锁码30分钟有效)，然后点击下一步进入订单收款账号修改";
		String phone = "4001234567";
		TextView tv_bottom_beizhu = (TextView) findViewById(R.id.tv_bottom_beizhu);

		SpannableString ss = new SpannableString(pre + phone + last);
		// Both spans cover the same range, from the end of the prefix to the end of the number:
		// the prefix is 5 characters and the number 10, so the range is index 5 to 15.
		ss.setSpan(new StyleSpan(Typeface.BOLD), pre.length(), pre.length()
				+ phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The URLSpan makes the number a tel: link; it only reacts to taps because
		// LinkMovementMethod is set below.
		ss.setSpan(new URLSpan("tel:" + phone), pre.length(), pre.length()
				+ phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_bottom_beizhu.setText(ss);
		tv_bottom_beizhu.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onTextChanged(int viewId) {

		// Whitespace alone counts as empty, so an entry of only spaces keeps Next disabled.
		boolean isValSmsCode = !TextUtils
				.isEmpty(txt_register_validate_smscode.getText().toString()
						.trim());
		btn_register_next.setEnabled(isValSmsCode);
	}

	/**
	 * 注册短信监听，在onResume中调用
	 */
	private void initListener() {
		// Registers once per resume; onStop unregisters and clears the field, so the next resume
		// registers a fresh receiver.
		if (mSmsReciver == null) {
			mSmsReciver = new SmsReciver();
			IntentFilter intentFilter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			intentFilter.setPriority(Integer.MAX_VALUE); // 设置最高优先级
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

	
	class RequestCallBack implements ClientAPIAbstract.MyHttpRequestCallback {

		@Override
		public void onStart() {
			popDialog.show(LockCheckActivity.this, 1);
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				// After the flag and OK checks, the payload must parse as true to move on; any
				// other value is reported as a wrong unlock code.
				if(Boolean.parseBoolean(res.getData())){
					startActivity(BankOrderActivity.class);
				}else{
					showToastShort(getString(R.string.order_bank_lock_smscode_error));
				}
			} else {
				// A rejected response shows its description only when it has one.
				if (res.getDescription() != null) {
					showToastShort(res.getDescription());
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// A network failure with any code shows the timeout toast.
			showToastShort(getString(R.string.net_timeout_error));
		}

		@Override
		public void onFinish() {
			// Hides the progress dialog shown in onStart once the request ends.
			popDialog.hide();
		}

	}
}
