/*
 * Verifies a phone number for a driver being added, then checks whether that driver already
 * exists. A click sends a code for the typed number; Next validates number and code locally and
 * sends a verify request. A true verify answer triggers a lookup by phone: if a matching driver
 * comes back, a dialog offers to save it and leave; otherwise DriverCarCardActivity opens with the
 * number. Each request's RequestCallBack is tagged with a constant and routed through handlerMsg,
 * and an SMS receiver registered in onResume fills the code field automatically.
 */
package cn.wl01.car.module.carordriver;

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
import cn.wl01.car.common.http.request.DriverReseachRequest;
import cn.wl01.car.common.http.request.SendDriRegeditCodeRequest;
import cn.wl01.car.common.http.request.VerifyDriRegeditCodeRequest;
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.TimerUtil;
import cn.wl01.car.common.widget.ClearEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.engine.CarDriverManager;
import cn.wl01.car.engine.impl.PhoneCheck;
import cn.wl01.car.engine.impl.SmsCodeCheck;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.car.receiver.SmsReciver;

/*****************************************************************************
 * 司机验证手机号
 ****************************************************************************/
public class DriverPhoneValActivity extends BaseActivity implements TextChangedListener {

    /**
     * Request tags matched in handlerMsg; ISCHECK is the lookup that follows a successful verify.
     */
    private final int ISCHECK = 0;
    private final int SENDDRIREGEDITCODE = 1;
    private final int VERIFYDRIREGEDITCODE = 2;
    private ClearEditText txt_validate_phone; //手机号
    private TextView btn_get_smscode; //获取验证码
    private ClearEditText txt_register_validate_smscode; //验证码
    private Button btn_register_next; //下一步
    private SmsReciver mSmsReciver;
    private MyTimerUtil timer;
    /**
     * Holds the number read at the latest click. Each request keeps the number it was made for and
     * puts it back here before its answer is handled, so the ISCHECK lookup and the next screen use
     * the number whose code was checked, not one typed since.
     */
    private String phone;
    /* 标题栏 */
    private TextView tv_title_bar_title;
    private Button tv_title_bar_cancel;
    private CarDriver cdriver;
    private int come = 1;

    @Override
    public void onClick(View v) {
        // The number is read at the start of every click, cancel included, before the switch.
        phone = ActivitysUtil.FormatPhoneEditText.getText(txt_validate_phone);
        switch (v.getId()) {
            case R.id.btn_get_smscode:
                if (checkPhone(phone)) {
                    sendSMSCode(phone);
                }
                break;
            case R.id.btn_register_next:
                // Both number and code must pass local checks before the verify request is built.
                if (checkPhone(phone)) {
                    String smscode = txt_register_validate_smscode.getText().toString();
                    if (checkCode(smscode)) {
                        checkSMSCode(phone, smscode);
                    }
                }
                break;
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
        }
    }

    private void checkSMSCode(String phone, String smscode) {
        // The request object builds the parameter map sent through the shared requestAPIServer
        // entry point.
        VerifyDriRegeditCodeRequest req = new VerifyDriRegeditCodeRequest(phone, smscode);
        ClientAPI.requestAPIServer(this, req.getMap(), new RequestCallBack(VERIFYDRIREGEDITCODE));
    }

    // 获取验证码
    private void sendSMSCode(String phone) {
        // The logged-in user's vehicle id is turned into a string and sent with the number.
        SendDriRegeditCodeRequest request = new SendDriRegeditCodeRequest(phone,
                myuser.getUserInfo().getVhcId() + "");
        ClientAPI.requestAPIServer(this, request.getMap(), new RequestCallBack(SENDDRIREGEDITCODE));
    }

    private void driverReseach(String phone) {
        // Lookup by phone with an empty first argument and 0; the callback created here copies the
        // current phone, which onSuccess has just restored.
        DriverReseachRequest request = new DriverReseachRequest("", phone, 0);
        ClientAPI.requestAPIServer(this, request.getMap(), new RequestCallBack(ISCHECK));
    }

    // 验证手机号
    private boolean checkPhone(String phone) {
        // Result 1 means empty and 2 malformed; any other value passes.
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

    private boolean checkCode(String smscode) {
        // SmsCodeCheck returns 0 for an acceptable code; every other value gets the same message.
        if (SmsCodeCheck.check(smscode) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_val);
    }

    @Override
    public void initUI() {
        // Both inputs get the text listener, so the Next button tracks either field.
        txt_validate_phone = (ClearEditText) findViewById(R.id.txt_validate_phone);
        txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_register_next = (Button) findViewById(R.id.btn_register_next);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);

        btn_get_smscode.setOnClickListener(this);
        btn_register_next.setOnClickListener(this);
        /* 标题栏 */
        tv_title_bar_title.setText("验证手机");
        tv_title_bar_cancel.setOnClickListener(this);
        txt_register_validate_smscode.setTextChangedListener(this);
        txt_validate_phone.setTextChangedListener(this);
    }

    @Override
    public void initData() {
        // 120-second countdown with one-second ticks; Next stays disabled until both fields hold
        // text.
        timer = new MyTimerUtil(120000, 1000);
        btn_register_next.setEnabled(false);
        txt_register_validate_smscode.setTextChangedListener(this);

    }

    @Override
    public void onTextChanged(int viewId) {
        switch (viewId) {
            // The phone field is reformatted on each change, then Next is enabled only if both
            // fields are non-blank after trimming.
            case R.id.txt_validate_phone:
                ActivitysUtil.FormatPhoneEditText.setPhoneEditText(txt_validate_phone);
                break;
        }
        boolean btnState = !TextUtils.isEmpty(txt_validate_phone.getText().toString().trim()) &&
                !TextUtils.isEmpty(txt_register_validate_smscode.getText().toString().trim());
        btn_register_next.setEnabled(btnState);
    }

    private void initListener() {
        // Registered once per resume; onStop unregisters and nulls it so the next onResume starts
        // fresh.
        if (mSmsReciver == null) {
            mSmsReciver = new SmsReciver();
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // Highest priority among ordered SMS receivers.
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSmsReciver, intentFilter);

            mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
                @Override
                public void onReceived(String message) {
                    // The received message text replaces the code field's content directly.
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
            // Disables resend and shows truncated seconds left, for example 59999 ms as 59.
            btn_get_smscode.setEnabled(false);
            btn_get_smscode.setText(
                    getString(R.string.register_get_smcode_again)
                            .replace("{count}", remain / 1000 + ""));
        }

        @Override
        public void onFinish() {
            // Restores the label and allows another send once time runs out.
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }

    public void handlerMsg(String data, int statue) {
        // Flow runs VERIFYDRIREGEDITCODE, then driverReseach, then ISCHECK. For the send and
        // verify tags a data value other than "true" is silently ignored.
        switch (statue) {
            case ISCHECK:
                // data is parsed as a JSON list of drivers and CarDriverManager picks the one
                // matching phone, or null when none does.
                final CarDriver carDriver = CarDriverManager.getDriverByPhone(
                        GsonUtils.fromJsonList(data, CarDriver.class), phone);
                if (carDriver != null) {
                    showConfirmDialog("验证手机",
                            "该司机已注册,是否返回直接选择",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Confirming stores the found driver as JSON through kvUser
                                    // and closes this screen.
                                    kvUser.saveDriverByPhone(GsonUtils.createGsonString(carDriver));
                                    iActManage.finishActivity(DriverPhoneValActivity.this);
                                }
                            });
                } else {
                    // No registered driver matched, so the number moves on to the next step under
                    // the "mobile" key.
                    Bundle pdata = new Bundle();
                    pdata.putString("mobile", phone);
                    startActivity(DriverCarCardActivity.class, pdata);
                }
                break;
            case SENDDRIREGEDITCODE:
                // The countdown starts only after a true send answer; a false answer shows
                // nothing.
                if (Boolean.parseBoolean(data)) {
                    showToastShort(getString(R.string.register_sms_sucess));
                    timer.start(); //验证码重发倒计时
                }
                break;
            case VERIFYDRIREGEDITCODE:
                if (Boolean.parseBoolean(data)) {
                    driverReseach(phone);
                }
                break;

            default:
                break;
        }
    }

    class RequestCallBack implements ClientAPIAbstract.MyHttpRequestCallback {
        private int statue;
        /**
         * The initializer runs when the callback is built, so it copies the number set by the
         * click or restored just before driverReseach.
         */
        private String phone = DriverPhoneValActivity.this.phone;

        public RequestCallBack(int statue) {
            this.statue = statue;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFailure(int code, String msg) {
            showToastShort(getString(R.string.net_timeout_error));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String response) {
            BaseResponse res = new BaseResponse(response);
            if (res.getFlag() && res.getCode() == HttpStatus.OK) {
                // The copied number is written back before dispatch so handlerMsg works with the
                // number this request was made for.
                DriverPhoneValActivity.this.phone = phone;
                handlerMsg(res.getData(), statue);
            } else if (res.getCode() == HttpStatus.SmsCode.SEND_TIME_OUT) {
                showToastShort(getString(R.string.register_sms_timeout));
            } else if (res.getCode() == HttpStatus.SmsCode.SEND_FAILURE) {
                showToastShort(getString(R.string.register_sms_miss));
            } else if (res.getCode() == HttpStatus.SmsCode.CHECK_ERROR) {
                showToastShort(getString(R.string.register_valphone_smscode_error));
            } else if (res.getCode() == HttpStatus.SmsCode.PHONE_REGISTERED || res.getCode() == HttpStatus.SmsCode.PHONE_REGISTERED2) {
                showToastShort(getString(R.string.register_dlg_tishi_msg_isused));
            } else {
                showToastShort(res.getDescription());
            }
        }
    }
}
