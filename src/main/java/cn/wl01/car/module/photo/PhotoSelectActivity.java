/*
 * Shows one photo in a zoomable view and returns the user's choice to the caller. Confirm returns
 * 2021 with the path, cancel or back returns 2022 with the path, and delete returns 2023 with no
 * data. The path and an optional flag that hides the delete button both come from the launching
 * intent.
 */
package cn.wl01.car.module.photo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.module.picture.ImageManager2;
import cn.wl01.car.zoom.PhotoView;

/**
 * 选择摄影作品
 */
public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener {

    private PhotoView img;

    private String photoPath;

    private Button btn_delete;

    private Button btn_ok;

    private TextView tv_title_bar_title;

    private Button tv_title_bar_cancel;

    @Override
    public void onClick(View v) {
        // A new result Intent is made for each click. The delete branch never fills it, so 2023
        // carries no path.
        Intent result = new Intent();
        switch (v.getId()) {
            case R.id.btn_ok:
                result.putExtra("pickphoto_local_tag", photoPath);
                setResult(2021, result);
                iActManage.finishActivity(this);
                break;
            case R.id.tv_title_bar_cancel:
                result.putExtra("pickphoto_local_tag", photoPath);
                setResult(2022, result);
                iActManage.finishActivity(this);
                break;
            case R.id.btn_delete:
                setResult(2023);
                iActManage.finishActivity(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the same cancel result as the title bar before finishing, and the key event is
        // still handed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result = new Intent();
            result.putExtra("pickphoto_local_tag", photoPath);
            setResult(2022, result);
            iActManage.finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gallery_select);
    }

    @Override
    public void initUI() {
        img = (PhotoView) findViewById(R.id.iv_selimg);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        btn_delete.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);
        // 初始化标题Title栏内控件
        tv_title_bar_title.setText("选择图片");
        tv_title_bar_cancel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        photoPath = getIntent().getStringExtra("pickphoto_local_tag");
        // Defaults to true, so the delete button stays visible unless the caller explicitly passes
        // false.
        boolean isshow = getIntent().getBooleanExtra("pickphoto_showdel", true);
        if (!isshow) {
            btn_delete.setVisibility(View.GONE);
       }
        // An empty or null path leaves the zoom view unloaded instead of passing the path to
        // ImageManager2.
        if(!TextUtils.isEmpty(photoPath)){
            ImageManager2.from(this).displayImage(img, photoPath, R.drawable.bg_img1, img.getWidth(), img.getHeight(), 0F);
        }
    }

}
