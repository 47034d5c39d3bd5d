/*
 * Shows two tabs, one for run orders and one for failed orders, in a ViewPager tied to a PagerTab
 * strip. initUI sets the pager's adapter and links the tabs. initData may then switch to the
 * second tab, so it depends on the pager that initUI sets up.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.widget.PagerTab;
import cn.wl01.car.module.order.fragment.FailOrderFragment;
import cn.wl01.car.module.order.fragment.RunOrderFragment;

/**
 * 运作单/失败订单
 *
 */
public class OrderTranListActivity extends BaseActivity {

	private TextView tv_title_bar_title;
	private TextView tv_title_bar_cancel;
	
	private ViewPager pager;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_order_tranlist);
	}

	@Override
	public void initUI() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		tv_title_bar_title.setText(getString(R.string.order_run_list));
		tv_title_bar_cancel.setOnClickListener(this);

		PagerTab tabs = (PagerTab) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
	}

	@Override
	public void initData() {
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			String runorder = bdata.getString("runorder");
			if (!TextUtils.isEmpty(runorder)) {
				// A non-empty "runorder" extra opens the second tab (index 1), the failed-order
				// list.
				pager.setCurrentItem(1);
			}
		}
	}

	/**
	 * Page titles and the page count both come from tab_names, which gives two pages. getItem
	 * builds a new fragment on each call: position 0 gives RunOrderFragment, position 1 gives
	 * FailOrderFragment, and any other position returns null.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private String tab_names[] = new String[]{"运作单", "失败订单"};
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position must be 0 or 1, matching the two entries of tab_names.
			return tab_names[position];
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;

			if (fragment == null) {
				switch (position) {
				case 0:
					fragment = new RunOrderFragment();
					break;
				case 1:
					fragment = new FailOrderFragment();
					break;
				default:
					break;
				}

			}

			return fragment;
		}

		@Override
		public int getCount() {
			return tab_names.length;
		}
	}
}
