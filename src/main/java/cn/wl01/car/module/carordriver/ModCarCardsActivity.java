/*
 * Shows vehicle information in a two-tab pager of basic details and document photos, with each
 * page's fragment supplied by MFragmentFactory. A GalleryDialog created in initData receives photo
 * results: onActivityResult hands it a captured or picked image path, or clears it. Cancelling
 * asks for confirmation when VhcStatusManager reports driver_status 0. Confirming moves on to the
 * screen VhcStatusManager.openActivity opens and closes this one.
 */
package cn.wl01.car.module.carordriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PagerTab;
import cn.wl01.car.common.widget.dialog.CustomDialog;
import cn.wl01.car.engine.VhcStatusManager;
import cn.wl01.car.entity.VhcStatus;
import cn.wl01.car.module.carordriver.fragment.MFragmentFactory;
import cn.wl01.car.module.photo.PickPhotoUtil;

public class ModCarCardsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static field replaced on each initData; onActivityResult writes image paths into the current
     * dialog.
     */
    public static GalleryDialog dialog;
    private VhcStatus vs;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_cancel:
                cancelActivity();
                break;
        }
    }

    private CustomDialog mDialog;

    /**
     * Reuses one dialog: an existing one is dismissed and set up again, so repeated cancels share
     * a single instance. The left button only closes it; the right one opens the screen
     * VhcStatusManager picks and closes this one.
     */
    private void createDialog() {
        if (mDialog == null) {
            mDialog = new CustomDialog(this);
        } else {
            mDialog.dismiss();
        }
        mDialog.setTitle("基本证照");
        mDialog.setMessage("证照认证不完整会影响使用，确认取消吗");
        mDialog.setButtonLeft(R.string.cancel);
        mDialog.setButtonRight(R.string.well);
        mDialog.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VhcStatusManager.openActivity(ModCarCardsActivity.this);
                iActManage.finishActivity(ModCarCardsActivity.this);
            }
        });
        mDialog.show();
    }

    /**
     * The warning appears only when a status is known and its driver_status is 0; with no status,
     * or any other value, the screen closes directly.
     */
    private void cancelActivity() {
        if (VhcStatusManager.getVs() != null && VhcStatusManager.getVs().getDriver_status() == 0) {
            createDialog();
        } else {
            iActManage.finishActivity(this);
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mod_carcards);
    }

    @Override
    public void initUI() {
        // Without a user the screen closes before the pager and tabs are built.
        if (this.myuser == null) {
            this.needLogin();
            finish();
        } else {
            TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
            TextView tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);

            tv_title_bar_title.setText("车辆信息");
            tv_title_bar_cancel.setOnClickListener(this);

            PagerTab tabs = (PagerTab) findViewById(R.id.tabs);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
            // The tabs follow the pager and report page changes to this activity's onPageSelected.
            tabs.setViewPager(pager);
            tabs.setOnPageChangeListener(this);
        }
    }

    @Override
    public void initData() {
        dialog = new GalleryDialog(this);
        Bundle bdata = getIntent().getExtras();
        // An extra status of 1 opens on the second tab, the photos page; any other value, or no
        // extras, stays on the first tab.
        if (bdata != null) {
            int status = bdata.getInt("status");
            if (status == 1) {
                pager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String mCurrentPhotoPath;
        switch (requestCode) {
            // Request 201: on RESULT_OK the file at the dialog's current photo path is added to
            // the gallery and shown; otherwise that temporary file is deleted.
            case 201:
                mCurrentPhotoPath = dialog.getCurrentPhotoPath();
                if (resultCode == Activity.RESULT_OK) {
                    PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
                    dialog.setImageView(mCurrentPhotoPath);
                } else {
                    PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
                }
                break;
            case 202:
                // Request 202: result code 2023 clears the dialog's image, while 2021 with data
                // shows the path carried in the pickphoto_local_tag extra; other codes change
                // nothing.
                if (resultCode == 2023) {
                    dialog.setImageView("");
                } else if (resultCode == 2021 && data != null)
                    dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
                break;
        }
    }

    private ViewPager pager;

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        MFragmentFactory.createFragment(position);
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tab titles; their count sets the page count, and the fragment for each position comes
         * from MFragmentFactory.
         */
        private String tab_names[] = {"基本信息", "证件相片",};

        public ViewPagerAdapter(FragmentManager fmg) {
            super(fmg);
        }

        public CharSequence getPageTitle(int position) {
            return tab_names[position];
        }

        public Fragment getItem(int position) {
            return MFragmentFactory.createFragment(position);
        }

        public int getCount() {
            return tab_names.length;
        }
    }
}
