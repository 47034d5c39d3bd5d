/*
 * Runs an SMS-code check for the logged-in user's vehicle before opening LockCheckActivity.
 * initData stops when no driver is logged in; otherwise it shows the masked mobile number and
 * requests a code at once. The countdown timer starts only after the server confirms the send. The
 * next button is enabled once the code field is non-blank, and pressing it checks the format
 * locally and then posts the code with the vehicle id. Each request carries a RequestCallBack
 * whose tag routes the parsed response into handlerMsg, and between onResume and onStop an SMS
 * receiver writes incoming message text into the code field.
 */
package cn.wl01.car.pay;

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
import cn.wl01.car.common.http.request.BankUnusualSNSCodeCheckRequest;
import cn.wl01.car.common.http.request.BankUnusualSNSCodeSendRequest;
import cn.wl01.car.common.util.TimerUtil;
import cn.wl01.car.common.widget.ClearEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.impl.SmsCodeCheck;
import cn.wl01.car.entity.BankInput;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.car.receiver.SmsReciver;

/**
 * 登陆后验证银行卡信息
 */
public class LoginCheckValActivity extends BaseActivity implements TextChangedListener
{

  
    /**
     * 验证码重新获取时间
     */
    private MyTimerUtil timer;
    /**
     * 标题
     */
    private TextView tv_title_bar_title;
    /**
     * 取消
     */
    private Button tv_title_bar_cancel;
    private TextView txt_validate_phone;
    private ClearEditText txt_register_validate_smscode;
    private TextView btn_get_smscode;
    private Button btn_register_next;
    private KVActivitys akv;
    /**
     * Non-null exactly while the receiver is registered; initListener and onStop rely on this to
     * avoid registering twice or unregistering a receiver that is not registered.
     */
    private SmsReciver mSmsReciver;
    
    /**
     * 获取验证码的TAG
     */
    private final int SENDDRIREGEDITCODE = 1;
    /**
     * 校验验证码的TAG
     */
    private final int VERIFYDRIREGEDITCODE = 2;
    
    /**
     * 绑定银行卡TAG
     */
    private final int BINDBANKCARD = 3;
    
    /**
     * 优选司机的对象，用来获取司机手机号、验证码状态、TOKEN
     */
    private CarDriver cdriver;
    
    BankInput bank;
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_get_smscode:
                sendSMSCode();
                break;
            case R.id.btn_register_next:
                String smscode = txt_register_validate_smscode.getText().toString();
                // checkCode shows a toast for a malformed code, so no request is sent in that
                // case.
                if (checkCode(smscode))
                {
                    checkSMSCode(smscode);
                }
                break;
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            default:
                break;
        }
    }
    
    /**
     * 验证验证码
     * 
     * @param smscode
     */
    private void checkSMSCode(String smscode)
    {
        // The vehicle id becomes a string by concatenation with an empty string, and the reply is
        // routed to handlerMsg under VERIFYDRIREGEDITCODE.
        BankUnusualSNSCodeCheckRequest req = new BankUnusualSNSCodeCheckRequest(myuser.getUserInfo().getVhcId() + "", smscode);
        ClientAPI.requestAPIServer(this, req.getMap(), new RequestCallBack(VERIFYDRIREGEDITCODE));
    }
    
    /**
     * 发送验证码
     */
    private void sendSMSCode()
    {
        // Sends only the vehicle id; the countdown is not started here but in handlerMsg, once the
        // server reports a successful send.
        BankUnusualSNSCodeSendRequest request = new BankUnusualSNSCodeSendRequest(myuser.getUserInfo().getVhcId() + "");
        
        ClientAPI.requestAPIServer(this, request.getMap(), new RequestCallBack(SENDDRIREGEDITCODE));
    }
    
    /**
     * 验证验证码的合法性
     * 
     * @param smscode
     * @return
     */
    private boolean checkCode(String smscode)
    {
        boolean flag = true;
        // SmsCodeCheck.check returns 0 for an acceptable code, and any other value counts as
        // invalid.
        if (SmsCodeCheck.check(smscode) != 0)
        {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            flag = false;
        }
        
        return flag;
    }

    @Override
    public void createActivity(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_login_check_val);
    }
    
    @Override
    public void initUI()
    {
        txt_validate_phone = (TextView) findViewById(R.id.txt_validate_phone);
        txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_register_next = (Button) findViewById(R.id.btn_register_next);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);
        
        btn_get_smscode.setOnClickListener(this);
        btn_register_next.setOnClickListener(this);
        
        tv_title_bar_title.setText(getString(R.string.order_bank_phone_title));
        tv_title_bar_cancel.setOnClickListener(this);
        txt_register_validate_smscode.setTextChangedListener(this);
        
        findViewById(R.id.iv_lock).setVisibility(View.GONE);
        findViewById(R.id.tv_lock_title).setVisibility(View.GONE);
        
       
    }

    @Override
    public void initData()
    {
        // Without a logged-in driver the activity closes before the timer is created, which is why
        // onDestroy checks timer for null.
        if (myuser == null || myuser.getcDriver() == null)
        {
            showToastLong("您 还没有登录");
            iActManage.finishActivity(this);
            return;
        }
        cdriver = myuser.getcDriver();
        // 120000 ms in total with a tick every 1000 ms, so resending is locked for two minutes and
        // the wait is shown second by second.
        timer = new MyTimerUtil(120 * 1000, 1000);
        // Stays disabled until onTextChanged sees a non-blank code.
        btn_register_next.setEnabled(false);
        txt_register_validate_smscode.setTextChangedListener(this);
        akv = new KVActivitys(this);
        
      
        setPhoneText();
        
        // A code is requested as soon as the screen opens, without waiting for a tap.
        sendSMSCode();
    }
    
    /**
     * 给验证码发送的手机号赋值
     */
    private void setPhoneText()
    {
        String pre = "已发送短信验证码到：";
        String last = ",请输入验证码：";
        // 在号码中加星
        String phone = replaceString(myuser.getUserInfo().getMobile(), "****", 3, 7);
        // This plain text is replaced by the spanned text set below.
        txt_validate_phone.setText(phone);
        // Only the range that covers the masked number is coloured; EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge from taking the colour.
        SpannableString ss = new SpannableString(pre + phone + last);
        // 改变部分文字的颜色
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_fb7e06)), pre.length(),
                pre.length() + phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_validate_phone.setText(ss);
    }
    
    /**
     * 
     * @param source 源字符串
     * @param rstr 被替换的字符
     * @param startIndex 开始截取长度
     * @param end 结束截取长度
     * @return
     */
    private String replaceString(String source, String rstr, int startIndex, int end)
    {
        String s = "";
        // Empty or null input gives an empty string instead of reaching substring.
        if (TextUtils.isEmpty(source))
        {
            return "";
        }
        // A start position at or beyond the last character is logged and gives an empty string.
        if (startIndex > source.length() - 1)
        {
            log.e("截取手机号码越界了");
            return "";
        }
        String preStr = source.substring(0, startIndex);
        // Characters before startIndex and from end onward are kept; those in between are replaced
        // by rstr, whatever its length.
        String subStr = source.substring(end);
        s = preStr + rstr + subStr;// 拼接重组
        return s;
    }

    @Override
    public void onTextChanged(int viewId)
    {
        boolean enable = false;
        // Because of the trim, a field holding only spaces keeps the button disabled.
        if (!TextUtils.isEmpty(txt_register_validate_smscode.getText().toString().trim()))
        {
            enable = true;
           
        }
        // 提示下一步可点
        btn_register_next.setEnabled(enable);
        
    }
    
    // ========================================
    // 注册广播
    // ========================================
    /**
     * 注册广播，用来实现验证码自动填充
     */
    private void initListener()
    {
        if (mSmsReciver == null)
        {
            mSmsReciver = new SmsReciver();
            // Listens for the platform's incoming-SMS broadcast; the maximum priority asks for
            // delivery ahead of lower-priority receivers.
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSmsReciver, intentFilter);
            mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener()
            {
                @Override
                public void onReceived(String message)
                {
                    // The message text from the listener is written straight into the code field
                    // for the user to submit.
                    txt_register_validate_smscode.setText(message);
                }
            });
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering on every resume causes no duplicates, because initListener does nothing
        // while a receiver exists.
        initListener();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with the registration in onResume, so incoming messages fill the field only while
        // the screen is between resume and stop.
        if (mSmsReciver != null)
        {
            unregisterReceiver(mSmsReciver);
            mSmsReciver = null;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling keeps onTick from updating the button after the activity is gone; timer is
        // null if initData returned early.
        if (timer != null)
        {
            timer.cancel();
        }
    }
    
    
    /**
     * 处理返回的结果
     * 
     * @param data 返回的数据
     * @param statue 返回数据的状态，即返回数据是属于得到验证码接口的还是验证验证码接口
     */
    public void handlerMsg(String data, int statue)
    {
        boolean isOk = false;
        switch (statue)
        {
            case SENDDRIREGEDITCODE:// 发送验证码接口处理
                // parseBoolean is true only for the text true in any letter case; null or any
                // other text counts as a failed send.
                isOk = Boolean.parseBoolean(data);
                if (isOk)
                {
                    showToastShort(getString(R.string.register_sms_sucess));
                    // The resend countdown begins only after a confirmed send, so a failed send
                    // leaves the button usable.
                    timer.start();
                }
                else
                {
                    showToastShort(getString(R.string.sms_number_send_error));
                }
                break;
            case VERIFYDRIREGEDITCODE:// 验证验证码接口处理
                isOk = Boolean.parseBoolean(data);
                if (isOk)
                {// 跳转到账号解锁页面
                    startActivity(LockCheckActivity.class);
                }
                else
                {
                    showToastShort(getString(R.string.register_valphone_smscode_error));
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * 重写计时器
     */
    private class MyTimerUtil extends TimerUtil
    {
        public MyTimerUtil(long totalTime, long downValue)
        {
            super(totalTime, downValue);
        }
        
        @Override
        public void onTick(long remain)
        {
            btn_get_smscode.setEnabled(false);
            btn_get_smscode.setText(getString(R.string.register_get_smcode_again).replace("{count}",
                    remain / 1000 + ""));
        }
        
        @Override
        public void onFinish()
        {
            // Restores the original label and allows resending once the full two minutes have run
            // out.
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }
    
    /**
     * http请求返回处理类
     */
    class RequestCallBack implements ClientAPIAbstract.MyHttpRequestCallback
    {
        /**
         * Identifies which request this callback belongs to and is passed to handlerMsg to pick
         * the branch.
         */
        private int statue;
        
        public RequestCallBack(int statue)
        {
            this.statue = statue;
        }
        
        @Override
        public void onStart()
        {
            // A loading dialog covers the screen while the request runs and is hidden again in
            // onFinish.
            popDialog.show(LoginCheckValActivity.this, 1);
        }
        
        @Override
        public void onFinish()
        {
            popDialog.hide();
        }
        
        @Override
        public void onSuccess(String response)
        {
            BaseResponse res = new BaseResponse(response);
            // Both the flag and an OK code are required; otherwise the server's description is
            // shown as a toast, and nothing appears when it is null.
            if (res.getFlag() && res.getCode() == HttpStatus.OK)
            {
                handlerMsg(res.getData(), statue);// 处理成功信息
            }
            else if (res.getDescription() != null)
            {
                showToastShort(res.getDescription());
            }
        }
        
        @Override
        public void onFailure(int code, String msg)
        {
            // The same timeout message is shown for any failure code.
            showToastShort(getString(R.string.net_timeout_error));
        }
    }
    
}
