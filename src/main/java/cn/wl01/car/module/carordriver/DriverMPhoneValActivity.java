/*
 * Runs a two-stage change of a driver's mobile number. In stage one a code is sent to the driver's
 * current number and checked. On success, setNewPhone swaps the screen to a new-number input and
 * flips activity_flag. Stage two sends a code to the typed number, then submits number and code in
 * one change request and opens the success screen with the updated driver. Every request carries a
 * RequestCallBack tagged with one of the int constants; onSuccess unwraps BaseResponse and hands
 * the data and tag to handlerMsg. The SMS receiver is registered in onResume and removed in
 * onStop, and a 120-second countdown gates the resend button.
 */
package cn.wl01.car.module.carordriver;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import cn.wl01.car.engine.impl.PhoneCheck;
import cn.wl01.car.engine.impl.SmsCodeCheck;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.car.receiver.SmsReciver;

import java.util.HashMap;
import java.util.Map;

/*****************************************************************************
 * 司机验证手机号
 ****************************************************************************/
public class DriverMPhoneValActivity extends BaseActivity implements TextChangedListener {

    /**
     * Stage markers held in activity_flag: initData sets it to ACTIVITY_OLD and only setNewPhone
     * sets ACTIVITY_NEW; nothing in this class moves it back.
     */
    private final int ACTIVITY_OLD = 1;
    private final int ACTIVITY_NEW = 2;
    private int activity_flag = ACTIVITY_OLD;
    /**
     * Request tags given to RequestCallBack and matched in handlerMsg's switch; the four values
     * must stay distinct or answers would be routed to the wrong branch.
     */
    protected final int SENDDRIREGEDITCODE_OLD = 1;
    protected final int VERIFYDRIREGEDITCODE_OLD = 2;
    protected final int SENDDRIREGEDITCODE_NEW = 3;
    protected final int MODPHONE = 4; //更换手机号
    /**
     * Driver from the "driverobject" extra; every request reads its id, and doBandSuceed
     * overwrites its mobile before passing it on.
     */
    private CarDriver mdriver;

    private TextView txt_validate_phone; //手机号
    private ClearEditText txt_register_validate_smscode; //验证码
    /**
     * New-number input; setNewPhone makes it visible and attaches the text listener, so formatting
     * as you type only starts in stage two.
     */
    protected ClearEditText cedt_validate_phone;
    private TextView btn_get_smscode; //获取验证码
    private Button btn_register_next; //下一步
    private LinearLayout ll_old_phone_bezhu; //旧手机号提示
    private TextView tv_title_bar_title; //标题
    private Button tv_title_bar_cancel; //返回按钮
    private SmsReciver mSmsReciver;
    /**
     * Created in initData as 120000 ms with 1000 ms ticks; started after each successful send,
     * cancelled by setNewPhone and onDestroy.
     */
    private MyTimerUtil timer;

    @Override
    public void onClick(View v) {
        // The same two buttons serve both stages; activity_flag alone decides whether the
        // old-number or new-number endpoint is hit.
        switch (v.getId()) {
            case R.id.btn_get_smscode:
                if (activity_flag == ACTIVITY_OLD) {
                    sendSMSCode(true);
                } else {
                    sendSMSCode(false);
                }
                break;
            case R.id.btn_register_next:
                // The code is checked locally first, so a malformed code only shows a toast and no
                // request is made.
                String smscode = txt_register_validate_smscode.getText().toString();
                if (checkCode(smscode)) {
                    if (activity_flag == ACTIVITY_OLD) {
                        checkSMSCode(true, smscode);
                    } else {
                        checkSMSCode(false, smscode);
                    }
                }
                break;
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
        }
    }

    /**
     * 验证验证码
     * boolean isOldPhone --是否是旧手机号
     */
    protected void checkSMSCode(boolean isOldPhone, String smscode) {
        // For the old number only the driver id and code go out; the number itself is not sent.
        Map<String, Object> parems = new HashMap<String, Object>();
        if (isOldPhone) {
            parems.put("driver_id", mdriver.getDriverId());
            parems.put("verify", smscode);
            ClientAPI.validateDriverOldSmsCode(this, parems, new RequestCallBack(VERIFYDRIREGEDITCODE_OLD));
        } else { //新手机号
            // Reads the new number through FormatPhoneEditText, the same helper that formats the
            // field in onTextChanged, and validates it before building any parameters.
            String phone = ActivitysUtil.FormatPhoneEditText.getText(cedt_validate_phone);
            if (checkPhone(phone)) {
                // The vehicle id of the logged-in user is added to the change request only, not to
                // the send request in sendSMSCode.
                parems.put("vhc_id", myuser.getUserInfo().getVhcId());
                parems.put("driver_id", mdriver.getDriverId());
                parems.put("new_mobile", phone);
                parems.put("verify", smscode);
                // Checking the new code and changing the number happen in one call; a true result
                // leads straight to doBandSuceed.
                ClientAPI.modDriverPhone(this, parems, new RequestCallBack(MODPHONE));
            }
        }
    }

    /**
     * 获取验证码
     * boolean isOldPhone --是否是旧手机号
     */
    protected void sendSMSCode(boolean isOldPhone) {
        // Mirrors checkSMSCode: old number needs only the driver id, new number needs a valid
        // typed number or nothing is sent. A successful answer starts the countdown in handlerMsg.
        Map<String, Object> parems = new HashMap<String, Object>();
        if (isOldPhone) {
            parems.put("driver_id", mdriver.getDriverId());
            ClientAPI.sendDriverOldSmsCode(this, parems, new RequestCallBack(SENDDRIREGEDITCODE_OLD));
        } else { //新手机号
            String phone = ActivitysUtil.FormatPhoneEditText.getText(cedt_validate_phone);
            if (checkPhone(phone)) {
                parems.put("driver_id", mdriver.getDriverId());
                parems.put("new_mobile", phone);
                ClientAPI.sendDriverNewSmsCode(this, parems, new RequestCallBack(SENDDRIREGEDITCODE_NEW));
            }
        }
    }

    private boolean checkCode(String smscode) {
        // SmsCodeCheck returns 0 for an acceptable code; any other value is reported with one
        // generic message.
        if (SmsCodeCheck.check(smscode) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }

    // 验证手机号
    protected boolean checkPhone(String phone) {
        // PhoneCheck result 1 means empty and 2 means malformed; every other value, 0 included,
        // lets the number through.
        switch (PhoneCheck.check(phone)) {
            case 1:
                showToastShort(getString(R.string.register_phone_empty));
                return false;
            case 2:
                showToastShort(getString(R.string.register_dlg_tishi_msg_mobile_wrong));
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // initUI looks views up in this layout by id, so every id it uses must exist here.
        setContentView(R.layout.activity_owner_val);
    }

    @Override
    public void initUI() {
        txt_validate_phone = (TextView) findViewById(R.id.txt_validate_phone);
        txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
        cedt_validate_phone = (ClearEditText) findViewById(R.id.cedt_validate_phone);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_register_next = (Button) findViewById(R.id.btn_register_next);
        ll_old_phone_bezhu = (LinearLayout) findViewById(R.id.ll_old_phone_bezhu);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);


        btn_get_smscode.setOnClickListener(this);
        btn_register_next.setOnClickListener(this);
        /* 标题栏 */
        tv_title_bar_title.setText("修改司机手机");
        tv_title_bar_cancel.setOnClickListener(this);
        txt_register_validate_smscode.setTextChangedListener(this);
    }

    @Override
    public void initData() {
        // Resets to stage one, builds the countdown and keeps Next disabled until onTextChanged
        // finds both fields filled.
        activity_flag = ACTIVITY_OLD;
        timer = new MyTimerUtil(120000, 1000);
        btn_register_next.setEnabled(false);
        txt_register_validate_smscode.setTextChangedListener(this);

        // The driver must arrive as the "driverobject" extra; oldPhone reads it right away to fill
        // the old-number view.
        Bundle bdata = getIntent().getExtras();
        if (bdata != null) {
            mdriver = (CarDriver) bdata.getSerializable("driverobject");
        }

        txt_validate_phone.setText(oldPhone());
        setKeFuText();
    }

    /** 旧手机号 */
    protected String oldPhone() {
        return mdriver.getMobile();
    }

    //客服电话栏
    private void setKeFuText() {
        TextView tv_kefu_phone = (TextView) findViewById(R.id.tv_kefu_phone);
        SpannableString ss = new SpannableString(tv_kefu_phone.getText().toString());
        // Bold and a tel: link cover characters 15 to 24 (end exclusive, 10 characters) of the
        // layout text, so that text must be at least 25 characters long or setSpan throws.
        // LinkMovementMethod on the next lines is what makes the URLSpan respond to taps.
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 15, 25,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new URLSpan("tel:4001234567"), 15, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_kefu_phone.setText(ss);
        tv_kefu_phone.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onTextChanged(int viewId) {
        // Only the new-number field is reformatted while typing; changes in the code field just
        // refresh the button state below.
        switch (viewId) {
            case R.id.cedt_validate_phone:
                ActivitysUtil.FormatPhoneEditText.setPhoneEditText(cedt_validate_phone);
                break;
        }
        // Next is enabled when both the old-number view filled in initData and the code field hold
        // non-blank text after trimming.
        boolean btnState = !TextUtils.isEmpty(txt_validate_phone.getText().toString().trim()) &&
                !TextUtils.isEmpty(txt_register_validate_smscode.getText().toString().trim());
        btn_register_next.setEnabled(btnState);
    }

    private void initListener() {
        // The null check keeps repeated onResume calls from registering twice; onStop unregisters
        // and nulls it, so the next onResume registers a fresh receiver.
        if (mSmsReciver == null) {
            mSmsReciver = new SmsReciver();
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // Integer.MAX_VALUE asks for the highest priority among ordered receivers of incoming
            // SMS broadcasts.
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSmsReciver, intentFilter);

            mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
                @Override
                public void onReceived(String message) {
                    // Whatever text the receiver hands over is placed in the code field as is.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the button after the screen is gone.
        timer.cancel();
    }

    /**
     * 验证码倒计时
     */
    private class MyTimerUtil extends TimerUtil {

        public MyTimerUtil(long totalTime, long downValue) {
            super(totalTime, downValue);
        }

        @Override
        public void onTick(long remain) {
            // Keeps resend disabled and shows whole seconds left; remain / 1000 truncates, so
            // 119500 ms shows 119 in place of {count}.
            btn_get_smscode.setEnabled(false);
            btn_get_smscode.setText(
                    getString(R.string.register_get_smcode_again)
                            .replace("{count}", remain / 1000 + ""));
        }

        @Override
        public void onFinish() {
            // Countdown over: restore the original label and allow another send.
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }

    public void handlerMsg(String data, int statue) {
        // data is read with Boolean.parseBoolean, so only "true" (any case) counts as success;
        // anything else, null included, is a failure.
        switch (statue) {
            case MODPHONE:
                if (Boolean.parseBoolean(data)) {
                    doBandSuceed();
                } else {
                    showToastLong(getString(R.string.register_valphone_smscode_error));
                }
                break;
            // Both send cases start the countdown only on success; a failed send leaves the button
            // usable at once.
            case SENDDRIREGEDITCODE_OLD:
                if (Boolean.parseBoolean(data)) {
                    showToastLong(getString(R.string.register_sms_sucess));
                    timer.start(); //验证码重发倒计时
                } else {
                    showToastLong(getString(R.string.sms_number_send_error));
                }
                break;
            case SENDDRIREGEDITCODE_NEW:
                if (Boolean.parseBoolean(data)) {
                    showToastLong(getString(R.string.register_sms_sucess));
                    timer.start(); //验证码重发倒计时
                } else {
                    showToastLong(getString(R.string.sms_number_send_error));
                }
                break;
            // The old number's code was accepted, so the screen moves to stage two.
            case VERIFYDRIREGEDITCODE_OLD:
                if (Boolean.parseBoolean(data)) {
                    setNewPhone();
                } else {
                    showToastLong(getString(R.string.register_valphone_smscode_error));
                }
                break;

            default:
                break;
        }
    }

    /** 跳到换绑成功 */
    protected void doBandSuceed() {
        Bundle bundle = new Bundle();
        // The new mobile is read from the input field again at this point, stored on the driver,
        // and the driver is passed to the success screen after this one finishes.
        mdriver.setMobile(ActivitysUtil.FormatPhoneEditText.getText(cedt_validate_phone));
        bundle.putSerializable("driverobject", mdriver);
        iActManage.finishActivity(this);
        startActivity(DriverMPhoneSuceedActivity.class, bundle);
    }

    /**
     * 设置新手机号码
     */
    private void setNewPhone() {
        // Cancelling the countdown and re-enabling the button lets a code be sent to the new
        // number immediately; the code field is cleared so the old code cannot be resubmitted.
        timer.cancel();
        cedt_validate_phone.setVisibility(View.VISIBLE);
        txt_validate_phone.setVisibility(View.GONE);
        ll_old_phone_bezhu.setVisibility(View.GONE);
        txt_register_validate_smscode.setText("");
        btn_get_smscode.setText(getString(R.string.register_get_smscode));
        activity_flag = ACTIVITY_NEW;
        btn_get_smscode.setEnabled(true);
        cedt_validate_phone.requestFocus();
        cedt_validate_phone.setTextChangedListener(this);
    }

    protected class RequestCallBack implements ClientAPIAbstract.MyHttpRequestCallback {
        /**
         * Tag chosen by the caller and handed unchanged to handlerMsg.
         */
        private int statue;

        public RequestCallBack(int statue) {
            this.statue = statue;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFailure(int code, String msg) {
            // Any transport failure shows the same timeout message; code and msg are not used.
            showToastShort(getString(R.string.net_timeout_error));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String response) {
            // Only a true flag with HttpStatus.OK reaches handlerMsg; otherwise the server
            // description is shown if present, and the answer is dropped silently when it is null.
            BaseResponse res = new BaseResponse(response);
            if (res.getFlag() && res.getCode() == HttpStatus.OK) {
                handlerMsg(res.getData(), statue);
            } else if (res.getDescription() != null) {
                showToastShort(res.getDescription());
            }
        }
    }
}
