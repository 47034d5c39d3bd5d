/*
 * Success screen shown after an owner changes a driver's phone number. initData takes the driver
 * passed under "driverobject". Either button then closes the search and card-tab screens and this
 * one, and opens a fresh DriverCarCardTabActivity carrying the driver and its id.
 */
package cn.wl01.car.module.carordriver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.entity.CarDriver;

/**
 * 车主修改司机手机号成功
 * 
 */
public class DriverMPhoneSuceedActivity extends BaseActivity {

	private Button bn_back, btn_finish;
	/**
	 * Stays an empty CarDriver when the intent has no extras.
	 */
	private CarDriver driver = new CarDriver();

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_owner_phone_suceed);
	}

	@Override
	public void initUI() {
		// The title bar's cancel view serves as this screen's back button and is handled the same
		// way as the finish button.
		bn_back = (Button) findViewById(R.id.tv_title_bar_cancel);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText("修改司机手机");
		btn_finish.setOnClickListener(this);
		bn_back.setOnClickListener(this);

	}

	@Override
	public void initData() {
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			driver = (CarDriver) bdata.getSerializable("driverobject");
		}
	}

	@Override
	public void onClick(View v) {
		// Built before the switch because both buttons pass the same bundle: the driver under
		// "driverobject" and its id under "driverId".
		Bundle bundle = new Bundle();
		bundle.putSerializable("driverobject", driver);
		bundle.putString("driverId", driver.getDriverId());
		switch (v.getId()) {
		case R.id.btn_finish:// 完成修改
			iActManage.finishActivity(DriverReseachActivity.class);
			iActManage.finishActivity(DriverCarCardTabActivity.class);
			iActManage.finishActivity(DriverMPhoneSuceedActivity.this);
			startActivity(DriverCarCardTabActivity.class, bundle);
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(DriverReseachActivity.class);
			iActManage.finishActivity(DriverCarCardTabActivity.class);
			iActManage.finishActivity(DriverMPhoneSuceedActivity.this);
			startActivity(DriverCarCardTabActivity.class, bundle);
			break;
		default:
			break;
		}
	}
}
