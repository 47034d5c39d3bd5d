/*
 * Settings menu screen: initUI makes the activity the click listener for the back button and three
 * rows, and onClick maps each row to the screen it opens (UpPwdActivity, OwnerPhoneValActivity,
 * AboutUsActivity); back closes the screen through iActManage.
 */
package cn.wl01.car.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;

/**
 * 设置：修改密码、修改注册手机、关于我们
 */
public class SettingActivity extends BaseActivity {

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.setting_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		findViewById(R.id.rl_setting_uppwd).setOnClickListener(this);
		findViewById(R.id.rl_setting_phone).setOnClickListener(this);
		findViewById(R.id.rl_setting_about).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		case R.id.rl_setting_uppwd:
			startActivity(UpPwdActivity.class);
			break;
		case R.id.rl_setting_phone:
			startActivity(OwnerPhoneValActivity.class);
			break;
		case R.id.rl_setting_about:
			startActivity(AboutUsActivity.class);
			break;
		default:
			break;
		}
	}
}
