/*
 * Sends free text to the server either as general feedback or, when an orderid extra is present,
 * as an abnormality report for that order. The presence of order_id picks the title, the hint and
 * the server method, and ConnectServer handles the reply. On success the screen closes; otherwise
 * it stays open with the server's message.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈；带着运单(orderid)打开时是这个运单的在线申报异常
 */
public class FeedBackActivity extends BaseActivity {
	private EditText edt_feedback;
	private Button btn_feedback_send;
	/** 申报异常的运单，意见反馈时为空 */
	private String order_id;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initUI() {
		edt_feedback = (EditText) findViewById(R.id.edt_feedback);
		btn_feedback_send = (Button) findViewById(R.id.btn_feedback_send);
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		btn_feedback_send.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			order_id = bdata.getString("orderid");
		}
		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		// An empty string is treated the same as a missing orderid, so both open plain feedback.
		if (TextUtils.isEmpty(order_id)) {
			tv_title_bar_title.setText(getString(R.string.feedback_title));
		} else {
			tv_title_bar_title.setText(getString(R.string.unusual_send_title));
			edt_feedback.setHint(getString(R.string.unusual_send_hint));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_send:
			send();
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开这个界面的地方都已要求登录，这里直接用myuser
	 */
	private void send() {
		String content = edt_feedback.getText().toString().trim();
		// Text is trimmed before the check, so input made only of spaces is rejected and nothing
		// is sent.
		if (TextUtils.isEmpty(content)) {
			showToastShort(getString(R.string.feedback_empty));
			return;
		}
		Map<String, Object> parMap = new HashMap<String, Object>();
		// The orderId parameter is added only for the abnormality method; the feedback call sends
		// just the user, vehicle and content.
		if (TextUtils.isEmpty(order_id)) {
			parMap.put("methodIdentifier", "feedbackService.addFeedback");
		} else {
			parMap.put("methodIdentifier", "orderService.addOrderAbn");
			parMap.put("orderId", order_id);
		}
		parMap.put("userId", myuser.getUserInfo().getUserId());
		parMap.put("vhcId", myuser.getUserInfo().getVhcId());
		parMap.put("content", content);
		ClientAPI.requestAPIServer(this, parMap, new ConnectServer());
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			popDialog.show(FeedBackActivity.this);
			// The send button stays disabled while the request is in flight, which keeps a second
			// tap from posting the same text twice; onFinish turns it back on.
			btn_feedback_send.setEnabled(false);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
			btn_feedback_send.setEnabled(true);
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// Both flag and code must pass; a reply with a true flag but another code still shows
			// the server description and keeps the screen open.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				showToastShort(getString(R.string.feedback_suceed));
				iActManage.finishActivity(FeedBackActivity.this);
			} else {
				showToastShort(reobj.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Any transport failure shows the same timeout text, whatever code or message came
			// back.
			showToastShort(getString(R.string.net_timeout_error));
		}
	}
}
