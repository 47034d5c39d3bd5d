/*
 * Shows the home screen with four tabs and swaps a new fragment into the content area each time
 * the selected tab changes. A tab click and a returning intent both go through showTab, which
 * skips the work when the index equals currentTab. A new intent only sets a flag, and onResume
 * then reloads the user and rebuilds the page. checkLogin runs after each such rebuild, and on a
 * manual login it posts a two-second check on the shared handler that onDestroy clears.
 */
package cn.wl01.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.widget.TabIndicator;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.engine.VhcStatusManager;
import cn.wl01.car.fragment.GoodsFragment;
import cn.wl01.car.fragment.MeFragment;
import cn.wl01.car.fragment.PayFragment;
import cn.wl01.car.fragment.ServiceFragment;

/**
 * 首页：找货、钱包、服务、我的四个标签。
 * 每次切换标签都新建标签页，所以页面读到的是当前用户。登录、注册等回到这里(onNewIntent)时
 * 重建当前标签页；手动登录后(autologin为false)回到找货页，没有推荐订单时提示去查找货源
 */
public class HomeActivity extends BaseActivity {
	/**
	 * These indexes are used both as positions in the tabs array and as the values given to
	 * showTab, so they must stay 0 to 3 in step with the array size.
	 */
	private static final int TAB_GOODS = 0;
	private static final int TAB_PAY = 1;
	private static final int TAB_SERVICE = 2;
	private static final int TAB_ME = 3;

	private TabIndicator[] tabs = new TabIndicator[4];
	/**
	 * Because -1 matches no tab, the first showTab always builds a page, and onResume sets it back
	 * to -1 to force the current tab to be rebuilt.
	 */
	private int currentTab = -1;
	private Fragment currentFragment;
	/** 收到新的Intent，到onResume再换标签页(此时才能提交Fragment) */
	private boolean isNewIntent = false;
	/**
	 * Only the delayed login check uses this handler; onDestroy drops whatever is still queued on
	 * it.
	 */
	private Handler handler = new Handler();

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
	}

	@Override
	public void initUI() {
		tabs[TAB_GOODS] = (TabIndicator) findViewById(R.id.tab_goods);
		tabs[TAB_PAY] = (TabIndicator) findViewById(R.id.tab_pay);
		tabs[TAB_SERVICE] = (TabIndicator) findViewById(R.id.tab_service);
		tabs[TAB_ME] = (TabIndicator) findViewById(R.id.tab_me);
		tabs[TAB_GOODS].setMyText(R.string.tab_goods_icon, R.string.tab_goods);
		tabs[TAB_PAY].setMyText(R.string.tab_pay_icon, R.string.tab_pay);
		tabs[TAB_SERVICE].setMyText(R.string.tab_service_icon, R.string.tab_service);
		tabs[TAB_ME].setMyText(R.string.tab_me_icon, R.string.tab_me);
		for (TabIndicator tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void initData() {
		showTab(TAB_GOODS);
		checkLogin();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that isManualLogin, which reads getIntent(), sees the extras of
		// this new intent and not those of the intent that first started the activity.
		setIntent(intent);
		isNewIntent = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNewIntent) {
			isNewIntent = false;
			myuser = MyUserManager.getInstance(this).getUser();
			// After a manual login the goods tab is shown whatever was open before; otherwise the
			// same tab is kept, and the -1 below makes it rebuild for the new user.
			int tab = isManualLogin() ? TAB_GOODS : currentTab;
			currentTab = -1;
			showTab(tab);
			checkLogin();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending two-second runnable so it cannot touch the fragment after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_goods:
			showTab(TAB_GOODS);
			break;
		case R.id.tab_pay:
			showTab(TAB_PAY);
			break;
		case R.id.tab_service:
			showTab(TAB_SERVICE);
			break;
		case R.id.tab_me:
			showTab(TAB_ME);
			break;
		default:
			break;
		}
	}

	/**
	 * 换成第index个标签页，已经是它时不动
	 */
	private void showTab(int index) {
		// A click on the tab that is already selected does nothing, so its fragment keeps its
		// state.
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		switch (index) {
		case TAB_PAY:
			currentFragment = new PayFragment();
			break;
		case TAB_SERVICE:
			currentFragment = new ServiceFragment();
			break;
		case TAB_ME:
			currentFragment = new MeFragment();
			break;
		default:
			// Any index that is not 1, 2 or 3, including TAB_GOODS, falls through to the goods
			// page.
			currentFragment = new GoodsFragment();
			break;
		}
		// replace drops the previous fragment, so only one page lives in fl_home_content at a
		// time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_home_content, currentFragment).commit();
		// Every indicator is recolored on each change: only the tab at index gets the selected
		// color, and the rest get the normal one.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setMyColors(getResources().getColor(
					i == index ? R.color.tab_text_selected : R.color.tab_text));
		}
	}

	/**
	 * 是不是刚手动登录过来的
	 */
	private boolean isManualLogin() {
		Bundle bdata = getIntent().getExtras();
		// A missing extra defaults to true, so only an intent that explicitly sets autologin to
		// false counts as a manual login; an intent without extras returns false.
		return bdata != null && !bdata.getBoolean("autologin", true);
	}

	/**
	 * 手动登录后，先打开未完善的资料(VhcStatusManager)；等推荐订单查询回来(2秒)再问是否去查找货源
	 */
	private void checkLogin() {
		if (isManualLogin()) {
			VhcStatusManager.openActivity(this);
			// The runnable reads currentFragment when it runs and not when it is posted, so a tab
			// change within the two seconds skips the prompt.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// isAdded guards against calling into a goods fragment that has already been
					// replaced or detached.
					if (currentFragment instanceof GoodsFragment && currentFragment.isAdded()) {
						((GoodsFragment) currentFragment).loginNoPushOrder();
					}
				}
			}, 2000);
		}
	}
}
