/*
 * Prompt screen that offers to set the driver's usual cities: cancel just closes it, and the
 * setting button opens DriverCitySelectActivity and then closes this screen, so going back from
 * the selection does not return here.
 */
package cn.wl01.car.module.carordriver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;

/**
 * 司机设置常跑城市提示
 * 
 */
public class DriverCitySettingActivity extends BaseActivity {
	
	private TextView tv_cancel;
	private Button btn_setting;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			iActManage.finishActivity(this);
			break;
		case R.id.btn_setting:
			startActivity(DriverCitySelectActivity.class);
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_driver_city_setting);
	}

	@Override
	public void initUI() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		tv_cancel.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
	}

	/**
	 * Nothing to load; the screen only routes clicks.
	 */
	@Override
	public void initData() {
	}

}
