/*
 * Drives the SMS check that guards binding a bank card. initData reads the BankInput passed in the
 * intent and, if it is present, asks the server to send a code straight away. The user types the
 * code, or the SMS receiver fills it while the screen is resumed. The code is checked locally,
 * then by the server, and only a positive server check triggers the bind request. Each request
 * carries a RequestCallBack tagged with one of three step constants, and handlerMsg uses that tag
 * to pick the next step. A successful bind closes the bank screens and returns to the bank list or
 * to the order id read from akv.
 */
package cn.wl01.car.pay;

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
import cn.wl01.car.common.http.request.BankAddSNSCodeCheckRequest;
import cn.wl01.car.common.http.request.BankAddSNSCodeSendRequest;
import cn.wl01.car.common.http.request.BankBindCardRequest;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.util.TimerUtil;
import cn.wl01.car.common.widget.ClearEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.impl.SmsCodeCheck;
import cn.wl01.car.entity.BankInput;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.car.module.order.OrderActivity;
import cn.wl01.car.receiver.SmsReciver;

/**
 * 银行卡绑定：手机验证界面
 */
public class BankPhoneValActivity extends BaseActivity implements
		TextChangedListener {
	private ClearEditText txt_register_validate_smscode;
	private TextView btn_get_smscode;
	private TextView txt_validate_phone;
	/**
	 * Countdown shown on the send button after the server confirms a code was sent; it is created
	 * in initData, so it is null before then.
	 */
	private MyTimerUtil timer;
	private Button btn_register_next;

	private TextView tv_title_bar_title;
	private Button tv_title_bar_cancel;
	/**
	 * Tags passed to RequestCallBack so handlerMsg knows which of the three requests answered;
	 * each value must stay distinct.
	 */
	private final int SENDDRIREGEDITCODE = 1;
	private final int VERIFYDRIREGEDITCODE = 2;
	private final int BINDBANKCARD = 3;
	private KVActivitys akv;
	private SmsReciver mSmsReciver;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送短信
		case R.id.btn_get_smscode: {
			sendSMSCode();
			break;
		}

		// 下一步
		case R.id.btn_register_next: {
			String smscode = txt_register_validate_smscode.getText().toString();
			// The local format check runs first, so a malformed code shows a toast without a
			// server round trip.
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
		// The vehicle id is turned into a string by concatenation; the server's verdict comes back
		// through handlerMsg under VERIFYDRIREGEDITCODE.
		BankAddSNSCodeCheckRequest req = new BankAddSNSCodeCheckRequest(
				myuser.getUserInfo().getVhcId() + "", smscode);
		{
			ClientAPI.requestAPIServer(this, req.getMap(),
					new RequestCallBack(VERIFYDRIREGEDITCODE));
		}
	}
	/**
	 * 发送短信验证码
	 */
	private void sendSMSCode() {
		BankAddSNSCodeSendRequest request = new BankAddSNSCodeSendRequest(
				myuser.getUserInfo().getVhcId() + "");
		ClientAPI.requestAPIServer(BankPhoneValActivity.this,
				request.getMap(), new RequestCallBack(SENDDRIREGEDITCODE));
	}
	private boolean checkCode(String smscode){
		boolean valid = true;
		// Any nonzero result from SmsCodeCheck.check counts as invalid and shows the same error
		// toast used when the server rejects the code.
		if (SmsCodeCheck.check(smscode) != 0) {
			showToastShort(getString(R.string.register_valphone_smscode_error));
			valid = false;
		}
		return valid;
		
	}
	/**
	 * 绑定银行卡
	 */
	private void bindBankCard() {
		// Needs bank and cdriver, both set in initData; this is only called from handlerMsg after
		// the server has accepted the SMS code.
		BankBindCardRequest request = new BankBindCardRequest(this.bank, myuser
				.getUserInfo().getVhcId()
				+ "", cdriver.getDriverId());
		ClientAPI.requestAPIServer(this, request.getMap(), new RequestCallBack(
				BINDBANKCARD));
	}
	/**
	 *BankInput实体，绑定银行卡需要的参数
	 */
	BankInput bank;
	
	/**
	 * CarDriver对象，绑定银行卡需要的参数
	 */
	private CarDriver cdriver;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bank_val);
	}

	@Override
	public void initUI() {
		txt_validate_phone = (TextView) findViewById(R.id.txt_validate_phone);
		txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
		btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
		btn_register_next = (Button) findViewById(R.id.btn_register_next);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);
		// 绑定事件
		btn_get_smscode.setOnClickListener(this);
		btn_register_next.setOnClickListener(this);
		tv_title_bar_title.setText("安全验证");
		tv_title_bar_cancel.setOnClickListener(this);
		txt_register_validate_smscode.setTextChangedListener(this);
	}

	@Override
	public void initData() {
		// Without a logged-in driver the screen closes at once, and the return skips the rest of
		// setup, so timer, akv and bank stay unset.
		if (myuser == null || myuser.getcDriver() == null) {
			showToastLong("您 还没有登录");
			iActManage.finishActivity(this);
			return;
		}
		cdriver = myuser.getcDriver();
		// The tick handler divides the remaining value by 1000, so the button shows whole seconds,
		// e.g. a remaining 119000 shows as 119.
		timer = new MyTimerUtil(120000L, 1000L);
		// Next stays disabled until onTextChanged finds text in the code field.
		btn_register_next.setEnabled(false);
		txt_register_validate_smscode.setTextChangedListener(this);
		akv = new KVActivitys(BankPhoneValActivity.this);
		setPhoneText();
		// Must run last: it may close the screen when no bank data came in, or send the first
		// code, whose success handler needs timer already built.
		doIntent();
	}

	private void setPhoneText() {
		String pre = "已发送短信验证码到：";
		String last = ",请输入验证码：";
		String phone = myuser.getUserInfo().getMobile();
		// The mobile number is masked between positions 3 and 7 before it is displayed.
		phone = StringUtils.replaceString(phone, "****", 3, 7);
		txt_validate_phone.setText(phone);
		SpannableString ss = new SpannableString(pre + phone + last);
		// The colour span starts right after the prefix and is as long as the masked phone, so
		// only the number is highlighted; the prefix is 10 characters, so the span starts at index
		// 10.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.yellow_fb7e06)), pre.length(), pre.length()
				+ phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_validate_phone.setText(ss);
	}

	private void doIntent() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			bank = (BankInput) bundle.getSerializable("bankinput");
		}
				
		// A missing bundle and a missing "bankinput" extra both leave bank null, and the screen
		// closes without sending any code.
		if (bank == null) {
			showToastLong("您 还没有填写银行信息");
			iActManage.finishActivity(BankPhoneValActivity.this);
		}else{
			sendSMSCode();
		}
	}

	@Override
	public void onTextChanged(int viewId) {
		switch (viewId) {
		default:
			// 非空判断
			boolean isValSmsCode = !TextUtils.isEmpty(txt_validate_phone
					.getText().toString().trim())
					&& !TextUtils.isEmpty(txt_register_validate_smscode
							.getText().toString().trim());
			btn_register_next.setEnabled(isValSmsCode);
			break;
		}
	}

	/**
	 * 注册短信监听，在onResume中调用
	 */
	private void initListener() {
		// The null check keeps a second onResume from registering a second receiver; onStop clears
		// the field so the next onResume registers again.
		if (mSmsReciver == null) {
			mSmsReciver = new SmsReciver();
			IntentFilter intentFilter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			intentFilter.setPriority(Integer.MAX_VALUE); // 设置最高优先级
			registerReceiver(mSmsReciver, intentFilter);
			mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
				@Override
				public void onReceived(String message) {
					// The whole received message is written into the code field as is.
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
			// Unregistering here pairs with registration in onResume, so SMS autofill only works
			// while the screen is visible.
			unregisterReceiver(mSmsReciver);
			mSmsReciver = null;
		}
	}

	/**
	 * 回调业务
	 * 
	 * @param data
	 * @param statue
	 */
	public void handlerMsg(String data, int statue) {
		// data is the payload of a response that already passed the flag and OK checks;
		// Boolean.parseBoolean treats only "true", in any case, as success, and null or any other
		// text as failure.
		switch (statue) {
		case SENDDRIREGEDITCODE:
			if (Boolean.parseBoolean(data)) {
				showToastShort(getString(R.string.register_sms_sucess));
				// The countdown starts only after the server confirms the send, and each tick
				// keeps the send button disabled until it finishes.
				timer.start();
			} else {
				showToastShort(getString(R.string.sms_number_send_error));
			}
			break;
		case VERIFYDRIREGEDITCODE:
			if (Boolean.parseBoolean(data)) {
				// A positive code check chains straight into the bind request.
				bindBankCard();
			} else {
				showToastShort(getString(R.string.register_valphone_smscode_error));
			}
			break;
		case BINDBANKCARD:
			if (Boolean.parseBoolean(data)) {
				// 成功绑定银行卡
				btn_register_next.setEnabled(false);
				String message=getString(R.string.bank_phone_val_suceed);
				// bank.getStatus() chooses between the two success messages.
				if(bank.getStatus()){
					message=getString(R.string.bank_phone_val_add_suceed);
				}
				showTiShiDialog(0, getString(R.string.register_carcard_empty_dlg_title),message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both bank screens are closed before the next screen opens, so neither
						// stays behind it.
						iActManage.finishActivity(BankPhoneValActivity.class);
						iActManage.finishActivity(BankActivity.class);
						
						int id = akv.getComeFromOrder();
						// An id of 0 means the flow did not start from an order, so the bank
						// screen opens fresh; any other id reopens OrderActivity for that order,
						// e.g. 57 is passed as the string "57".
						if (id == 0) {
							startActivity(BankActivity.class);
						} else {
							iActManage.finishActivity(OrderActivity.class);
							Intent data = new Intent(BankPhoneValActivity.this,
									OrderActivity.class);
							data.putExtra("orderid", id + "");
							data.putExtra("orderfrom", OrderActivity.ComeFrom.ORDER_RESEARCH);
							startActivity(data);

						}
					}
				});
			} else {
				showToastShort(getString(R.string.net_timeout_error));
			}
			break;
		}
	}

	/**
	 * 定时器显示
	 * 
	 */
	private class MyTimerUtil extends TimerUtil {

		public MyTimerUtil(long totalTime, long downValue) {
			super(totalTime, downValue);
		}

		@Override
		public void onTick(long remain) {
			// Each tick keeps the button disabled and fills {count} with whole seconds left, e.g.
			// 45600 remaining shows 45.
			btn_get_smscode.setEnabled(false);
			btn_get_smscode
					.setText(getString(R.string.register_get_smcode_again)
							.replace("{count}", remain / 1000 + ""));
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button text resets and it becomes clickable again for a
			// new code.
			btn_get_smscode.setText(R.string.register_get_smscode);
			btn_get_smscode.setEnabled(true);
		}
	}

	/**
	 * One callback per request; statue records which step sent it, so onSuccess can hand the
	 * result to handlerMsg.
	 */
	class RequestCallBack implements ClientAPIAbstract.MyHttpRequestCallback {
		private int statue;

		public RequestCallBack(int statue) {
			this.statue = statue;
		}

		@Override
		public void onStart() {
			popDialog.show(BankPhoneValActivity.this, 1);
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			// handlerMsg runs only when the flag is true and the code is OK; otherwise the server
			// description is shown if it has one, and nothing is shown when it is null.
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData(), statue);
			} else {
				if (res.getDescription() != null) {
					showToastShort(res.getDescription());
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Any transport failure, whatever its code, shows the timeout toast, and no step
			// advances.
			showToastShort(getString(R.string.net_timeout_error));
		}

		@Override
		public void onFinish() {
			// onStart shows the progress dialog and this hides it, so the dialog brackets each
			// request.
			popDialog.hide();
		}

	}
}
