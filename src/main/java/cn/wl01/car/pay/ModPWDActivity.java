/*
 * Sets a new six-digit payment password using a userId and smsCode passed in through the launching
 * intent. The confirm button starts disabled and is enabled when those extras exist, or by the
 * length rule in setBtnStatus as carno changes. submit rejects lengths other than six and the
 * listed sequential or repeated digit strings, then sends the hashed password with userId and
 * smsCode. GoServer handles the reply: a true result shows success, reopens the account login
 * screen when no user is logged in and closes this activity, and anything else shows a failure
 * dialog.
 */
package cn.wl01.car.pay;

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
import cn.wl01.car.module.person.LoginNoAccountActivity;
import cn.wl01.car.module.person.LoginWithAccountActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类描述的是：修改支付密码
 */
public class ModPWDActivity extends BaseActivity implements TextChangedListener
{
  private ClearEditText2 carno;
  private PassWordEditText pwedt_password;
  private Button btn_mod_pwd;
  private LinearLayout ll_phone_num;
  /** 标题 */
  private TextView tv_title_bar_title;
  /** 取消 */
  private TextView tv_title_bar_cancel;
  /**url提交对象**/
  private Map<String,Object> parMap;
  /**成功调用接口返回*/
  private final int CALLBACK_STATUS_A = 1;
  private final int CALLBACK_STATUS_B = 2;
  private final int CALLBACK_STATUS_C = 3;
  /**调用获取验证码对话框-取消/确定**/
  private final int DIALOG_OK_SENDSMSCODE = 1;
  /**电话号码*/
  private String mobile;
  
  /**
   * These defaults are sent when the activity is started without extras.
   */
  private String userId = "0";
  private String smsCode = "";
  @Override
  public void createActivity(Bundle savedInstanceState)
  {
    setContentView(R.layout.activity_mod_pwd);
  }
  @Override
  public void initUI()
  {
    
    carno = (ClearEditText2) findViewById(R.id.carno);
    pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);
    ll_phone_num = (LinearLayout) findViewById(R.id.ll_phone_num);
    btn_mod_pwd = (Button) findViewById(R.id.btn_mod_pwd);
    
    tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
    tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
    
    btn_mod_pwd.setText("确定");
    tv_title_bar_title.setText("设置新密码");
    // Hides the phone-number row and shows the password field; showPhone(true) does the reverse.
    showPhone(false);
    // Disabled by default; initData enables it again when the intent carries extras.
    btn_mod_pwd.setEnabled(false);
    carno.setTextChangedListener(new CarEdtChange());
    btn_mod_pwd.setOnClickListener(this);
    tv_title_bar_cancel.setOnClickListener(this);
  }
  
  @Override
  public void initData()
  {
    

    Bundle b = this.getIntent().getExtras();
    if(b!=null)
    {
        // Bundle.getString returns null for a missing key, and that null replaces the default.
        userId=b.getString("userId");
        smsCode =b.getString("smsCode");
        btn_mod_pwd.setEnabled(true);  
    }
  }
  
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  @Override
  public void onClick(View arg0)
  {
    switch (arg0.getId())
    {
      case R.id.btn_mod_pwd:
        submit();
        break;
      case R.id.tv_title_bar_cancel:
        iActManage.finishActivity(this);
      default:
        break;
    }
  }
  
  /**
   * 判断注册按钮状态
   */
  private void setBtnStatus()
  {
    // Fewer than seven characters disable the button, and seven or more enable it.
    if (carno.getText().length() >= 7)
    {
      btn_mod_pwd.setEnabled(true);
    }
    else
    {
      btn_mod_pwd.setEnabled(false);
    }
  }
  
  /**
   * 显示手机号码输入对话框
   */
  private void showPhone(boolean show)
  {
    if (show)
    {
      pwedt_password.setVisibility(View.GONE);
      ll_phone_num.setVisibility(View.VISIBLE);
    }
    else
    {
      pwedt_password.setVisibility(View.VISIBLE);
      ll_phone_num.setVisibility(View.GONE);
    }
  }
  
  // 校验新密码（须为6位且不是连续或重复数字）后提交
  private void submit()
  {
    // Anchored at both ends, so the pattern matches only input equal to one of these ascending,
    // descending or repeated six-digit runs.
    String strRuler =
        "^(987654"
            + "|876543"
            + "|765432"
            + "|654321"
            + "|543210"
            + "|012345"
            + "|123456"
            + "|234567"
            + "|345678"
            + "|456789"
            + "|000000"
            + "|111111"
            + "|222222"
            + "|333333"
            + "|444444"
            + "|555555"
            + "|666666"
            + "|777777"
            + "|888888"
            + "|999999" + "){1}$";
    
    // Any length other than six, or a match of the listed runs, stops here with a dialog and no
    // request, e.g. 123456 is refused and 135790 passes.
    if(pwedt_password.getText().toString().length()!=6 || RegexUtil.Validate(strRuler, pwedt_password.getText().toString()))
    {
      showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss_pwd),
          getString(R.string.register_dlg_tishi_msg_psw_required));
      return;
    }
    
    parMap = new HashMap<String,Object>();
    parMap.put("userId", userId);
    parMap.put("smsCode", smsCode);
    // Only the MD5Util.getMD5Str form of the password goes into the request map.
    parMap.put("newPassword", MD5Util.getMD5Str(pwedt_password.getText().toString()));
    // The reply is handled by GoServer.
    ClientAPI.modPassword(IActivityManager.getCurrentAct(), parMap, new GoServer());
  }
  
  // 校验车牌号改变
  private class CarEdtChange implements TextChangedListener
  {
    @Override
    public void onTextChanged(int viewId)
    {
      setBtnStatus();
    }
  }
  
  /**
   * 中间件的错误框确定监听
   */
  private class ConfirmClick implements android.view.View.OnClickListener
  {
    private int type = 0;
    
    public ConfirmClick(int type)
    {
      this.type = type;
    }
    
    @Override
    public void onClick(View arg0)
    {
      if (type == DIALOG_OK_SENDSMSCODE)
      {
        // 发生验证码请求
        // 如果时间小于两分种，则提示操作太快
        long currTime = System.currentTimeMillis();
        // Requests made within two minutes of receiverCodeTime are refused with a too-fast
        // message.
        if (currTime - receiverCodeTime < 2 * 60 * 1000)
        {
          showToastLong(getString(R.string.register_dlg_tishi_msg_toofast));
          return;
        }
        parMap =new HashMap<String,Object>();
        parMap.put("carNo", carno.getText());
        ClientAPI.sendSmsCode(IActivityManager.getCurrentAct(),parMap, new GoServer());
        
      }
    }
  }
  /**收到验证码的时间 **/
  private long receiverCodeTime = 0;
  private class GoServer implements ClientAPIAbstract.MyHttpRequestCallback
  {
    private int callback_tag = CALLBACK_STATUS_A;
    
    @Override
    public void onStart()
    {
      popDialog.show(ModPWDActivity.this);
      // Disabling the button while a request runs blocks a second submit, and onFinish enables it
      // again.
      btn_mod_pwd.setEnabled(false);
    }
    
    @Override
    public void onFinish()
    {
      popDialog.hide();
      btn_mod_pwd.setEnabled(true);
    }
    
    @Override
    public void onSuccess(String response)
    {
      BaseResponse reobj = new BaseResponse(response);
      if (reobj.getFlag() && reobj.getCode()==HttpStatus.OK)
      {
        // Boolean.valueOf yields true only for the text true, ignoring letter case.
        boolean isused = Boolean.valueOf(reobj.getData());
        if (isused)
        {
          showToastShort(getString(R.string.modpwd_set_sucess));
          //修改密码成功，跳转登陆界面 
          if(myuser == null){
            
            // With no logged-in user, open login screens are closed and the account login screen
            // is started again with the carno text under carNo.
            Bundle b = new Bundle();
            b.putString("carNo", carno.getText());
            iActManage.finishActivity(LoginWithAccountActivity.class);
            iActManage.finishActivity(LoginNoAccountActivity.class);
            startActivity(LoginWithAccountActivity.class, b);
            
          }
          
          // Closes this screen whether or not a login screen was started.
          iActManage.finishActivity(ModPWDActivity.this);
          return;
        }
      }
      // 非正常数据
      showTiShiDialog(getString(R.string.operate_failed), reobj.getDescription());
    }
    
    @Override
    public void onFailure(int code, String msg)
    {

      // Any network failure gets the same dialog, whatever code and msg hold.
      showTiShiDialog(getString(R.string.operate_failed), getString(R.string.net_timeout_error));
    }
  }
  private class CancelClick implements android.view.View.OnClickListener
  {
    
    @Override
    public void onClick(View arg0)
    {
      // Dismisses the tip dialog only when one exists.
      if (tish_dialog != null)
        tish_dialog.dismiss();
    }
  }
  
  @Override
  public void onTextChanged(int viewId)
  {
    // Reacts only to changes from the carno field, and other ids are ignored.
    switch (viewId)
    {
      case R.id.carno:
        setBtnStatus();
        break;
      
      default:
        break;
    }
    
  }
  
}
