/*
 * Runs the first step of account registration: the user enters a car number and a six-digit
 * password, and the app asks the server whether that car number is already registered. Typing in
 * either field re-evaluates whether the register button is enabled. Tapping register validates
 * both fields locally before calling the server through ConnectServer. A car number the server
 * reports as free is cached and the next registration screen is opened. Leaving by cancel or back
 * also caches the form, and initData restores it when the screen opens again.
 */
package cn.wl01.car.module.person;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.util.MD5Util;
import cn.wl01.car.common.util.RegexUtil;
import cn.wl01.car.common.widget.ClearEditText2;
import cn.wl01.car.common.widget.PassWordEditText;
import cn.wl01.car.common.widget.listener.TextChangedListener;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.module.setting.AgreementActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements TextChangedListener
{
	/**
	 * Not referenced in the code here.
	 */
	private final int						DIALOG_OK_SENDSMSCODE	= 1;							// 请求短信验证码对话框
	// 缓存区
	public static final String				CARNOREGIST				= "regist_carno";
	private ClearEditText2					carno;
	private PassWordEditText				pwedt_password;
	private Button							fbtn_regist;
	private TextView 						tv_title_bar_title,tv_title_bar_cancel;
	private SavaFillMsgDao					sdbObject;
	/**
	 * Holds the car number as read when register was last tapped.
	 */
	private String							strCarNum				= "";
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
	}
	@Override
	public void initUI() {
		// 获取缓存组件
		carno = (ClearEditText2) findViewById(R.id.carno);
		// 获取界面对象引用
		pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);
		fbtn_regist = (Button) findViewById(R.id.register);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);

		tv_title_bar_title.setText(getString(R.string.register_title));

		setAgreementText();
		
		tv_title_bar_cancel.setOnClickListener(this);
		// 监听事件
		fbtn_regist.setOnClickListener(this);
		// 设置文本监听
		pwedt_password.setTextChangedListener(this);
		carno.setTextChangedListener(this);
		// 设置按钮不可用
		fbtn_regist.setEnabled(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void initData() {
		sdbObject = new SavaFillMsgDao(mApplication);
		getSaveData();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.register:
				registing();
				break;
			case R.id.tv_title_bar_cancel:
				saveData();
				iActManage.finishActivity(RegisterActivity.this);
				break;
		}
	}
	private void saveData() {
		// Runs on a worker thread, so whatever code runs after this call does not wait for the
		// save to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String first = "", second = "", rest = "";
				// Splits the car number into its first character, second character and remainder;
				// for example, "AB12345" gives "A", "B" and "12345", and shorter input leaves the
				// missing parts empty.
				if (carno.getText().length() >= 1)
					first = carno.getText().substring(0, 1);
				if (carno.getText().length() >= 2)
					second = carno.getText().substring(1, 2);
				if (carno.getText().length() >= 3)
					rest = carno.getText().substring(2, carno.getText().length());
				saveSData(sdbObject, pwedt_password.getText().toString(), rest, first, second);
			}
		}).start();
	}
	/**
	 * Static, so it can be called with any SavaFillMsgDao and the already split car number.
	 */
	public static void saveSData(SavaFillMsgDao sdbObject, String password, String rest, String first, String second) {
		// 保存缓存数据
		sdbObject.save(CARNOREGIST, "edt_car", rest);
		// The password itself is not kept in plain text: the form gets it typed again.
		sdbObject.save(CARNOREGIST, "pwedt_password", "");
		sdbObject.save(CARNOREGIST, "sb_place_btn1", first);
		sdbObject.save(CARNOREGIST, "sb_place_btn2", second);
		// Also stores the joined car number and the MD5 hash of the password under a separate
		// "regist_submit" key.
		sdbObject.save("regist_submit", "carNo", first + second + rest);
		sdbObject.save("regist_submit", "password", MD5Util.getMD5Str(password));
	}
	/**
	 * 从缓存中读取数据填充到界面
	 */
	private void getSaveData() {
		HashMap<String, String> map = sdbObject.getWidgetValue(CARNOREGIST);
		// An empty map means nothing was cached, and the form keeps its blank state.
		if (map.size() != 0) {
			// The cached password value is always the empty string written by saveSData, so this
			// clears the password field.
			pwedt_password.setText(map.get("pwedt_password"));
			String first = "", second = "", rest = "";
			if (map.get("sb_place_btn1") != null)
				first = map.get("sb_place_btn1");
			if (map.get("sb_place_btn2") != null)
				second = map.get("sb_place_btn2");
			if (map.get("edt_car") != null)
				rest = map.get("edt_car");
			carno.setText(first + second + rest);
			setBtnStatus(false);
		}
	}
	private void setBtnStatus(boolean isSetEdit) {
		// Needs at least 7 characters of car number and any password text. The full length and
		// format checks happen only in registing.
		if (carno.getText().length() >= 7 && (pwedt_password.getText().length()) > 0) {
			// 设置按钮可用
			fbtn_regist.setEnabled(true);
		} else {
			fbtn_regist.setEnabled(false);
		}
	}
	private void setAgreementText(){
		TextView tv_register_agreement_link = (TextView)findViewById(R.id.tv_register_agreement_link);
		tv_register_agreement_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(AgreementActivity.class);
			}
		});
	}
	/**
	 * 注册
	 */
	private void registing() {		
		strCarNum = carno.getText();		
		if("".equals(strCarNum))
			showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss), getString(R.string.register_dlg_tishi_empty_carno));
		else if(strCarNum.length() >= 7 && RegexUtil.Validate("^[a-zA-Z0-9]{5}$", strCarNum.substring(2, strCarNum.length()))){
			// Rejects any password that is not exactly 6 characters, and also rejects the listed
			// ascending, descending and repeated-digit sequences such as "123456" or "000000".
			boolean isPasswordValid = pwedt_password.getText().toString().length() == 6 && !RegexUtil.Validate("^(987654|876543|765432|654321|543210|012345|123456|234567|345678|456789|000000|111111|222222|333333|444444|555555|666666|777777|888888|999999){1}$", pwedt_password.getText().toString());
			if(!isPasswordValid)
				showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss_pwd), getString(R.string.register_dlg_tishi_msg_psw_required));
			else{
				Map<String, Object> parMap = new HashMap<String, Object>();
				parMap.put("carNo", strCarNum);
				// Sends only the car number; the password is stored locally by saveData once the
				// car number is found to be free.
				ClientAPI.registerCheck(this,parMap, new ConnectServer());
			}
		}else{
			showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss), getString(R.string.register_dlg_tishi_wformat_carno));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Caches the form before the default back handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 保存缓存数据
			saveData();
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onTextChanged(int viewId) {
		switch (viewId) {
			case R.id.pwedt_password:
				setBtnStatus(true);
				break;
			case R.id.carno:
				setBtnStatus(true);
				break;
		}
	}
	
	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback{
		@Override
		public void onStart() {
			popDialog.show(RegisterActivity.this);//开启一个加载效果				
			// Disabling the button while the request runs stops it from being sent twice; onFinish
			// enables it again.
			fbtn_regist.setEnabled(false);
		}
		@Override
		public void onFinish() {
			fbtn_regist.setEnabled(true);
		}
		@Override
		public void onSuccess(String response) {
			popDialog.hide();
			BaseResponse reobj = new BaseResponse(response);
			if(reobj.getFlag() && reobj.getCode() == HttpStatus.OK){
				// Boolean.valueOf yields true only for "true" in any letter case, so null or any
				// other data counts as not registered.
				boolean isRegistered = Boolean.valueOf(reobj.getData());
				if(!isRegistered){
					saveData();
					startActivity(RegistCarMsgActivity.class);
					return;
				}
			}
			// Reached when the check succeeded but the car is already registered, and also when
			// the flag or code shows an error.
			showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss), getString(R.string.register_dlg_tishi_msg_car_isused));
		}
		@Override
		public void onFailure(int code, String msg) {
			showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss), getString(R.string.net_timeout_error));
			popDialog.hide();
		}		
	}
}
