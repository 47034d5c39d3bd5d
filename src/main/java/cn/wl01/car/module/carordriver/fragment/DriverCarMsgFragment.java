/*
 * Shows a driver's name with a readable status label and the mobile number, taken from the
 * CarDriver in the activity's extras under "driverobject". Tapping the mobile row opens
 * DriverMPhoneValActivity with the same driver.
 */
package cn.wl01.car.module.carordriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.engine.MappingManager;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.car.module.carordriver.DriverMPhoneValActivity;

/**
 * 司机车辆基本信息
 *
 */
public class DriverCarMsgFragment extends BaseFragment {
    private TextView tv_drivername, tv_mod_moblie;
    private CarDriver driver;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_drive_moblie:
                Bundle bundle = new Bundle();
                // Passes the driver on under the same key this fragment reads it from.
                bundle.putSerializable("driverobject", driver);
                startActivity(DriverMPhoneValActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_driver_carmsg,
                container, false);
        tv_drivername = (TextView) view.findViewById(R.id.tv_drivername);
        tv_mod_moblie = (TextView) view.findViewById(R.id.tv_mod_moblie);
        view.findViewById(R.id.layout_drive_moblie).setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        doIntent();
    }

    private void doIntent() {
        // The driver is read once here, and onClick later passes this same object on.
        Bundle bdata = act.getIntent().getExtras();
        if (bdata != null) {
            driver = (CarDriver) bdata.getSerializable("driverobject");
        }
        // The status code is mapped to display text, giving the name, a tab, then the label in
        // parentheses.
        tv_drivername.setText(driver.getDriverName() + "\t("
                + MappingManager.getDriverStatus(driver.getDriverStatus())
                + ")");
        tv_mod_moblie.setText(driver.getMobile());
    }

}
