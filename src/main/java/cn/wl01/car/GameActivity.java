/*
 * Shows the page at ClientAPI.GAME_URL in AgreementActivity's web view. It turns on scripts, DOM
 * storage and wide-viewport layout before handing over to the parent's initData. The title bar's
 * cancel button steps back through page history before doing anything else.
 */
package cn.wl01.car;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;

import cn.wl01.app.R;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.module.setting.AgreementActivity;

/**
 * 游戏：在网页里打开ClientAPI.GAME_URL
 */
public class GameActivity extends AgreementActivity {

	@Override
	protected int titleId() {
		return R.string.game_title;
	}

	@Override
	protected String url() {
		return ClientAPI.GAME_URL;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		// Runs after the settings, so they are already in place for whatever the parent's initData
		// does with webView.
		super.initData();
	}

	@Override
	public void onClick(View v) {
		// 网页有上一页时先回到上一页
		if (v.getId() == R.id.tv_title_bar_cancel && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onClick(v);
		}
	}
}
