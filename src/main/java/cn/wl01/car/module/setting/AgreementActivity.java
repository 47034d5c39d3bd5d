/*
 * Screen that shows a web page in a WebView: createActivity sets the layout, initUI wires the
 * title bar and the WebView, and initData loads the page, so initUI has to run first. titleId()
 * and url() are protected hooks a subclass can override to show another page under another title.
 * When the network check reports no connection, only a toast is shown. The shared popDialog is
 * shown while a page loads and hidden when it finishes or fails.
 */
package cn.wl01.car.module.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.util.DeviceUtils;

/**
 * 注册时看的服务协议：在网页里打开ClientAPI.URL_SERVICE_AGREEMENT
 */
public class AgreementActivity extends BaseActivity {

	protected WebView webView;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	public void initUI() {
		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		tv_title_bar_title.setText(getString(titleId()));
		webView = (WebView) findViewById(R.id.wbv_agreement);
		// Setting a WebViewClient keeps link navigation inside this WebView, and this client also
		// drives the loading dialog.
		webView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void initData() {
		// A return value of 0 from checkNetworkConnection is treated as offline, so no load is
		// attempted.
		if (DeviceUtils.checkNetworkConnection(this) == 0) {
			showToastLong(getString(R.string.net_timeout_error));
		} else {
			webView.loadUrl(url());
		}
	}

	/**
	 * Override points: a subclass reuses the whole screen by returning a different title resource
	 * and address.
	 */
	protected int titleId() {
		return R.string.agreement_title;
	}

	protected String url() {
		return ClientAPI.URL_SERVICE_AGREEMENT;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources; webView is assigned in initUI, so this relies on
		// initUI having run.
		webView.destroy();
	}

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

	// 页面加载时显示加载框，加载结束或出错时隐藏
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			popDialog.show(AgreementActivity.this);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			popDialog.hide();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The dialog is hidden on error as well, so a failed load does not leave it showing.
			popDialog.hide();
		}
	}
}
