/*
 * Login screen where the plate is typed by hand, with a title bar cancel and a register link. Both
 * controls route into the shared onClick of BaseLoginActivity, and the typed plate is what gets
 * checked and sent.
 */
package cn.wl01.car.module.person;

import android.os.Bundle;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.ClearEditText2;

public class LoginNoAccountActivity extends BaseLoginActivity {

	private TextView btn_register, tv_title_bar_cancel;

	private TextView tv_title_bar_title;
	@Override
	public void createActivity(Bundle arg0) {
		setContentView(R.layout.activity_login_no_account1);
	}

	@Override
	public void initUI() {
		super.initUI();
		tv_title_bar_title= (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		tv_title_bar_title.setText("账号登录");
		tv_title_bar_cancel.setOnClickListener(this);
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		// Looked up after super.initUI, so carno exists before any login click reads it through
		// getLoginUserName.
		carno = (ClearEditText2) findViewById(R.id.carno);
	}

	@Override
	public void onTextChanged(int viewId) {

	}

	@Override
	public String getLoginUserName() {
		return carno.getText();
	}

	private ClearEditText2 carno;

}
