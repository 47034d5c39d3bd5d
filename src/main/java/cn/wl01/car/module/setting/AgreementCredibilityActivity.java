/*
 * Shows either the credibility agreement page or the credibility tips page in a WebView, chosen by
 * whether an order id came with the launching intent. MyWebViewClient opens a loading dialog
 * around each page load and shows the next button only while the tips URL is displayed. Both the
 * next button and the title-bar cancel, once the WebView has no back history, go through jumpTo.
 * jumpTo opens OrderActivity with the same extras when an order id is present and then finishes.
 */
package cn.wl01.car.module.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.module.order.OrderActivity;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

/**
 * 诚信协议
 */
@Instrumented
public class AgreementCredibilityActivity extends BaseActivity {
    /**
     * Stays empty unless the intent's extras carry orderid.
     */
    private String order_id = "";
    private Button  btn_next;
    private WebView webView;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement_credibility);
    }

    @Override
    public void initUI() {
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
        tv_title_bar_title.setText("诚信提示");
        btn_next=(Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_next.setVisibility(View.GONE);
        webView=(WebView)findViewById(R.id.wbv_agreement);
    }


    @Override
    public void initData() {
        Bundle bdata=getIntent().getExtras();
        if(bdata!=null){
           order_id= bdata.getString("orderid");
        }

        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSetting = webView.getSettings();
        webSetting .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setLoadWithOverviewMode(true);//把URL加载到网页大小自适应
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // With no connection nothing is loaded and the next button stays hidden, so cancel is the
        // only way out.
        if(DeviceUtils.checkNetworkConnection(this) == 0){
            popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
        }else{
            // An empty id or "0" loads the agreement page; any other id, e.g. "123", loads the
            // tips page.
            if (TextUtils.isEmpty(order_id) || "0".equals(order_id)) {
                WebviewInstrumentation.loadUrl(webView, ClientAPI.URL_AGREEMENT_CREDIBILITY);
            } else {
                WebviewInstrumentation.loadUrl(webView, ClientAPI.URL_CREDIBILITY_TIPS);
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is torn down.
        webView.destroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_bar_cancel:
                // Cancel first walks back through pages the WebView has visited and leaves only
                // when no history remains.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    jumpTo();
                }

            break;
            case R.id.btn_next:
                jumpTo();
            break;
        }
    }

    /**
     * 判断跳转到哪里
     */
    private void jumpTo(){
        // Checks only for emptiness, so an order id of "0" loads the agreement page in initData
        // yet still opens OrderActivity here.
        if (!TextUtils.isEmpty(order_id)) {
            startActivity(OrderActivity.class, getIntent().getExtras());
        }
        iActManage.finishActivity(this);
    }
    private class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url) {
            return super.shouldOverrideUrlLoading(view,url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start reopens the loading dialog; onPageFinished or onReceivedError closes
            // it.
            popDialog.show(AgreementCredibilityActivity.this);
        }
        @Override
        public void onPageFinished(WebView view, String url) {

            popDialog.hide();
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)webView.getLayoutParams();

            // Compares against the exact tips URL, so a page that ends at any other address counts
            // as another page and hides the button.
            if(url.equals(ClientAPI.URL_CREDIBILITY_TIPS)){
                // While the next button is visible, the WebView's layout params get a bottom
                // margin of this dimension; otherwise the margin is set back to 0.
                lp.bottomMargin=getResources().getDimensionPixelSize(R.dimen.pgl_dimen_130px_dp);
                btn_next.setVisibility(View.VISIBLE);
            }else{
                lp.bottomMargin=0;
                btn_next.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            popDialog.hide();
            showToastShort(getString(R.string.net_timeout_error));
        }

    }
}
