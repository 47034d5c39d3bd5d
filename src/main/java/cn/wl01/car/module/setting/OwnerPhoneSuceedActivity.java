/*
 * Confirmation screen shown after the registered phone number is changed. It sets the title and
 * lets either the finish button or the title-bar cancel close it.
 */
package cn.wl01.car.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;

/**
 *注册手机号修改完成
 */
public class OwnerPhoneSuceedActivity extends BaseActivity{
    private Button btn_finish;
    private Button bn_back;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_owner_phone_suceed);
    }

    @Override
    public void initUI() {
        bn_back=(Button)findViewById(R.id.tv_title_bar_cancel);

        btn_finish=(Button)findViewById(R.id.btn_finish);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("修改注册手机");
        btn_finish.setOnClickListener(this);
        bn_back.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Both buttons finish through iActManage in the same way, and neither sets a result for
        // the caller.
        switch (v.getId()){

            case R.id.btn_finish:
                this.iActManage.finishActivity(this);
                break;
            case R.id.tv_title_bar_cancel:
                this.iActManage.finishActivity(this);
                break;
        }
    }
}
