package cn.wl01.car.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.engine.MyUserManager;

/**
 * 设置：修改密码、关于我们、退出登录
 */
public class SettingActivity extends BaseActivity {

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.g_setting_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		findViewById(R.id.rl_setting_uppwd).setOnClickListener(this);
		findViewById(R.id.rl_setting_about).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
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
		case R.id.rl_setting_about:
			startActivity(AboutUsActivity.class);
			break;
		case R.id.btn_logout:
			showConfirmDialog(getString(R.string.g_setting_logout),
					getString(R.string.g_setting_logout_msg), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 清掉用户后关闭所有界面，回到未登录的首页
							hideDialog();
							MyUserManager.getInstance(SettingActivity.this).exits();
							iActManage.finishAll();
							startActivity(HomeActivity.class);
						}
					});
			break;
		default:
			break;
		}
	}
}
