/*
 * Shows the state after a registration is submitted, chosen by the "showType" intent extra. A
 * value of 1 hides the next button and the suggestion text. A value of 2 sends ClientAPI.accountUP
 * with the "carNo" extra and reports progress through ConnectServer. Any other value shows the
 * next button. Cancel, finish and the back key all close every activity and open HomeActivity,
 * while next opens UpAccountActivity.
 */
package cn.wl01.car.module.person;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交完毕
 */
public class RegistSubmitActivity extends BaseActivity {

	private Button bn_back,btn_next;
	private Button btn_finish;
	private TextView tv_submit_title,tv_submit_state,tv_submit_time,tv_submit_suggest;
	/**
	 * Stays 0 when there are no extras or no "showType" key, which takes the branch that shows the
	 * next button.
	 */
	private int showType=0;//显示不同状态
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registr_submit);
	}

	@Override
	public void initUI() {
		bn_back = (Button)findViewById(R.id.tv_title_bar_cancel);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_finish = (Button)findViewById(R.id.btn_finish);
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.register_submit_title));
		tv_submit_title = (TextView)findViewById(R.id.tv_submit_title);
		tv_submit_state = (TextView)findViewById(R.id.tv_submit_state);
		tv_submit_time = (TextView)findViewById(R.id.tv_submit_time);
		tv_submit_suggest = (TextView)findViewById(R.id.tv_submit_suggest);
		// Colours the text from index 5 (the time line from index 7) to the end. Each index must
		// not exceed its string's length, or setSpan throws.
		setTextColor(tv_submit_state, getString(R.string.register_submit_state),getResources().getColor(R.color.orange_fcaf19), 5);
		setTextColor(tv_submit_time, getString(R.string.register_submit_time),getResources().getColor(R.color.orange_fcaf19), 7);
		tv_submit_suggest.setText(getString(R.string.register_submit_suggest));
		btn_next.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		bn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		getBundle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			// Clears the whole activity stack before opening the home screen, so back cannot
			// return into registration.
			iActManage.finishAll();
			startActivity(HomeActivity.class);
			break;
		case R.id.btn_next:
			startActivity(UpAccountActivity.class);
			break;
		case R.id.btn_finish:
			iActManage.finishAll();
			startActivity(HomeActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void getBundle(){
		Bundle bdata = getIntent().getExtras();
		if(bdata!=null){
			showType = bdata.getInt("showType",0);
		}
		if(showType==1){
			btn_next.setVisibility(View.GONE);
			tv_submit_suggest.setVisibility(View.GONE);
			tv_submit_suggest.setText(getString(R.string.register_submit_suggest_left));
		}else if(showType==2){
			// bdata cannot be null here, since showType can only be 2 if it was read from the
			// extras.
			Map<String,Object> registParems = new HashMap<String, Object>();
			registParems.put("carNo", bdata.getString("carNo"));
			ClientAPI.accountUP(this, registParems, new ConnectServer());
		} else {
			btn_next.setVisibility(View.VISIBLE);
		}
	}
	
	private void setTextColor(TextView tv,String text,int color,int start){
		 // 设置部分文字颜色  
	   SpannableStringBuilder  ssb = new SpannableStringBuilder(text);
       ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);  
       // The span end is inclusive, so text inserted at the end also takes the colour.
       ssb.setSpan(colorSpan, start, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  
       tv.setText(ssb);
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			// The progress dialog opens when the request starts and is hidden in both onFailure
			// and onSuccess. onFinish does not touch it.
			popDialog.show(RegistSubmitActivity.this);
		}

		@Override
		public void onFinish() {
			
		}
		@Override
		public void onFailure(int reCode,String msg) {
			// The timeout message is shown whatever reCode and msg say.
			showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss),getString(R.string.net_timeout_error));
			popDialog.hide();
		}
	
		@Override
		public void onSuccess(String data) {
			// The response body is not used; success only closes the dialog.
			popDialog.hide();
		}

	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// After switching to the home screen, the key is still passed to the base class.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				iActManage.finishAll();
				startActivity(HomeActivity.class);
			}
			return super.onKeyDown(keyCode, event);
		}
}
