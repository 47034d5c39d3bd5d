/*
 * Login screen that shows the last saved account instead of an input field. It fills the base
 * class's views and reads the stored car number into the text view that getLoginUserName returns.
 * Intent extras can replace that account or show the back button.
 */
package cn.wl01.car.module.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.db.sharedpreferences.KVUsers;

public class LoginWithAccountActivity extends BaseLoginActivity implements
		View.OnClickListener {

	private TextView tv_lastusername;
	private Button btn_jump;
	@Override
	public void createActivity(Bundle arg0) {
		setContentView(R.layout.activity_login_with_account);
	}

	@Override
	public void initUI() {
		super.initUI();
		tv_lastusername = (TextView) findViewById(R.id.tv_lastusername);
		btn_jump = (Button) findViewById(R.id.btn_jump);
		btn_jump.setOnClickListener(this);
		bn_back = findViewById(R.id.bn_back);
		bn_back.setOnClickListener(this);

	}

	@Override
	public void initData() {
		super.initData();
		// Pre-fills the car number saved on the last successful login.
		tv_lastusername.setText(new KVUsers(this).getCarNo());
	}
	@Override
	public void onTextChanged(int viewId) {

	}

	@Override
	public String getLoginUserName() {
		return tv_lastusername.getText().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle bdata = getIntent().getExtras();
		if(bdata!=null){
			String carno = bdata.getString("carNo");
			if(!TextUtils.isEmpty(carno)) {
				tv_lastusername.setText(bdata.getString("carNo"));
				setBtnBackStatus(false);
			}
			// Checked after the carNo branch, so when both extras are present the back button ends
			// up visible.
			if(bdata.getBoolean("is_show_back")){
				setBtnBackStatus(true);
			}
		}
	}
}
