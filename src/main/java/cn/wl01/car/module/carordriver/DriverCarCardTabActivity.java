/*
 * Shows the driver's information in a two-tab pager, with basic details first and certificate
 * photos second. initUI builds the pager only when a user is logged in; otherwise it asks for
 * login and finishes. initData creates the static GalleryDialog, and onActivityResult later passes
 * picked or captured photo paths back into that same dialog, so it depends on initData having run.
 * Leaving the screen checks the vehicle status held by VhcStatusManager to choose the next screen.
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
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PagerTab;
import cn.wl01.car.engine.VhcStatusManager;
import cn.wl01.car.module.carordriver.fragment.DriverCarCardFragment;
import cn.wl01.car.module.carordriver.fragment.DriverCarMsgFragment;
import cn.wl01.car.module.photo.PickPhotoUtil;

import java.util.HashMap;

public class DriverCarCardTabActivity extends BaseActivity {

	private Button bn_back;

	/**
	 * Static so the instance built in initData can be reached from outside this activity;
	 * onActivityResult assumes it is already set.
	 */
	public static GalleryDialog dialog;
	
	private ViewPager pager;
	private ViewPagerAdapter adapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			cancelActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * When a vehicle status exists and its city_status is 0, VhcStatusManager opens the next
	 * screen. Otherwise this screen closes and DriverReseachActivity starts with status 1, unless
	 * findClass reports one already present.
	 */
	private void cancelActivity() {
		if(VhcStatusManager.getVs() != null && VhcStatusManager.getVs().getCity_status() == 0){
			VhcStatusManager.openActivity(this);
			iActManage.finishActivity(DriverCarCardTabActivity.this);
			return;
		}
		iActManage.finishActivity(DriverCarCardTabActivity.this);
		if(iActManage.findClass(DriverReseachActivity.class)){
			return;
		}
		Bundle b = new Bundle();
		b.putInt("status", 1);
		startActivity(DriverReseachActivity.class, b);

	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_driver_carcard_tab);
	}

	@Override
	public void initUI() {

		if (myuser == null) {
			needLogin();
			finish();
		} else {
			bn_back = (Button) findViewById(R.id.tv_title_bar_cancel);
			bn_back.setOnClickListener(this);
			
			TextView title = (TextView)findViewById(R.id.tv_title_bar_title);
			title.setText("司机信息");

			//set viewpager
			PagerTab tabs = (PagerTab) findViewById(R.id.tabs);
			pager = (ViewPager) findViewById(R.id.pager);
			adapter = new ViewPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);

			tabs.setViewPager(pager);
		}

	}

	@Override
	public void initData() {
		dialog = new GalleryDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201:
			// The path is read before the result check because both branches need it: on success
			// the file is added to the gallery and shown, and on cancel the temp file is removed.
			String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
			if (resultCode == Activity.RESULT_OK) {
				PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
				dialog.setImageView(mCurrentPhotoPath);
			} else {
				PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
			}
			break;
		case 202:
			// Result 2023 clears the dialog's image; 2021 sets it to the path in the
			// pickphoto_local_tag extra and is ignored when no Intent came back.
			if (resultCode == 2023) {
				dialog.setImageView("");
			}else if (resultCode == 2021 && data != null) {
				dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
			}
			break;
		}
	}

	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private String[] tab_names = {"基本信息","证件照片"};
		/**
		 * Caches one fragment per position, so when the state adapter asks again after destroying
		 * a page, getItem returns the same instance.
		 */
		private HashMap<Integer, BaseFragment> mFragments = new HashMap<Integer, BaseFragment>();

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return tab_names[position];
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = mFragments.get(position);
			if (fragment == null) {
				switch (position) {
				case 0:
					fragment = new DriverCarMsgFragment();
					break;
				case 1:
					fragment = new DriverCarCardFragment();
					break;
				}
				mFragments.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return tab_names.length;
		}

	}
}
