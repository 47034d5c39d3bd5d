/*
 * Shows the About screen with the app's version name under the title bar; the title-bar cancel
 * closes it.
 */
package cn.wl01.car.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.util.ApkUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity{
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public void initUI() {
        findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("关于我们");
        TextView tv_version=(TextView)findViewById(R.id.tv_version);
        String versionName= ApkUtils.getVersionName(this);
        // Without a version name the label is cleared. Otherwise it reads 一站运V followed by the
        // name, e.g. 一站运V2.1 for version name 2.1.
        if(!TextUtils.isEmpty(versionName)){
            tv_version.setText("一站运"+("版本".equals("测试版本")?"版本":"")+"V"+versionName);
        }else{
            tv_version.setText("");
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the title-bar cancel is handled.
        switch (v.getId()){
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;

        }
    }
}
