/*
 * Shows the activity_driver_submit layout and wires no views, data or clicks; initUI, initData and
 * onClick have empty bodies.
 */
package cn.wl01.car.module.carordriver;

import android.os.Bundle;
import android.view.View;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;

public class DriverSubmitValActivity extends BaseActivity {
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_submit);
    }

    @Override
    public void initUI() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {

    }
}
