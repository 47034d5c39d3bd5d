/*
 * Asks the logged-in user to enter their password again before changing the bank card. The login
 * button hands the user's name and the typed password to BaseLoginManager.toLogin, with
 * BankActivity as the target screen. The forgotten-password link opens ModPWDValidateActivity with
 * the user's mobile, name and an smstag of 1. Both handlers read myuser without a null check, so
 * this screen depends on being opened only for a logged-in user, as BankListActivity does.
 */
package cn.wl01.car.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.widget.PassWordEditText;
import cn.wl01.car.engine.BaseLoginManager;

public class BankModLogin extends BaseActivity {
	private TextView tv_title_bar_title;
	private Button tv_title_bar_cancel;
	private Button btn_login;

	private PassWordEditText pwedt_password;
	private BaseLoginManager loginManager; // 登陆管理类

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The account sent is the user's name, the same value the reset link below passes
			// under "carNo", not the mobile.
			loginManager.toLogin(BankActivity.class, "",
					myuser.getUserInfo().getName(), pwedt_password.getText()
							.toString());
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}

	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bank_mod_login);
	}

	@Override
	public void initUI() {
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);
		pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);

		tv_title_bar_title.setText(getString(R.string.bank_mod_login_title));
		tv_title_bar_cancel.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// The login handler uses loginManager, which is created here once the views are bound.
		loginManager = new BaseLoginManager(this);

		findViewById(R.id.tv_getPassword).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bun = new Bundle();
				bun.putString("user", myuser.getUserInfo().getMobile()); // 登陆用户
				bun.putString("carNo", myuser.getUserInfo().getName()); // 登陆用户车牌
				bun.putInt("smstag", 1);
				startActivity(ModPWDValidateActivity.class, bun);
			}
		});
	}

	@Override
	public void initData() {
	}

}
