/*
 * Shows a help page by loading a fixed URL into a WebView, under a title bar whose cancel button
 * steps back through the WebView history before closing the screen. The loading dialog from
 * BaseActivity is shown whenever a page starts and hidden when it finishes or fails. With no
 * network the page is not loaded at all.
 */
package cn.wl01.car;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.util.DeviceUtils;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

/**
 * @Description 帮助界面
 */
@Instrumented
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initUI() {
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
        tv_title_bar_title.setText("帮助");
        webView = (WebView) findViewById(R.id.wbv_agreement);
        // Set here because BaseActivity calls initUI before initData, so the client is already
        // attached when the first page load starts and it drives the loading dialog.
        webView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initData() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置排版算法
        webSetting.setPluginState(WebSettings.PluginState.ON); // 打开插件
        webSetting.setLoadWithOverviewMode(true); // 宽视图
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // When offline, the dialog is hidden and a toast is shown; the WebView stays blank and
        // nothing here retries later.
        if (DeviceUtils.checkNetworkConnection(WebActivity.this) == 0) {
            /* 隐藏加载框 */
            popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
        } else {
            if (webView instanceof WebView) {
                WebviewInstrumentation.loadUrl(webView, ClientAPI.URL_BANK_HELP);
            } else {
                webView.loadUrl(ClientAPI.URL_BANK_HELP);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base class cleanup, so nothing may use webView once
        // this has run.
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_bar_cancel:
            // 如果WebView中有上一个网页的话，点击返回按钮之后，会返回到上一个网页
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                iActManage.finishActivity(this);
            }
            break;

        default:
            break;
        }
    }

    // 页面加载时显示加载框，加载结束或出错时隐藏
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default lets the WebView itself load links tapped inside the page
            // instead of handing them to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on every navigation, so each page start is paired with a hide in
            // onPageFinished or onReceivedError.
            popDialog.show(WebActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            popDialog.hide();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            popDialog.hide();
        }
    }
}
