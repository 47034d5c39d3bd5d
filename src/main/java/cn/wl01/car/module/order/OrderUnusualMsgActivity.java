/*
 * Loads one order abnormality by the id passed in order_unusual_id and shows its fields, reply
 * included. initData sends the detail request, and ConnectServer either fills the text views
 * through setMsg or shows a message. It reuses the OrderUnusual type from the list screen for
 * parsing.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.module.order.OrderUnusualListActivity.OrderUnusual;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条运单异常的详情(order_unusual_id)：从异常列表或异常消息打开
 */
public class OrderUnusualMsgActivity extends BaseActivity {
	private TextView tv_unusual_title, tv_unusual_order_no, tv_unusual_time, tv_unusual_status,
			tv_unusual_content, tv_unusual_reply;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_unusual_msg);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.unusual_msg_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		tv_unusual_title = (TextView) findViewById(R.id.tv_unusual_title);
		tv_unusual_order_no = (TextView) findViewById(R.id.tv_unusual_order_no);
		tv_unusual_time = (TextView) findViewById(R.id.tv_unusual_time);
		tv_unusual_status = (TextView) findViewById(R.id.tv_unusual_status);
		tv_unusual_content = (TextView) findViewById(R.id.tv_unusual_content);
		tv_unusual_reply = (TextView) findViewById(R.id.tv_unusual_reply);
	}

	@Override
	public void initData() {
		// Bundle.getInt returns 0 for a missing key, so without the extra the request goes out
		// with id 0.
		int unusual_id = 0;
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			unusual_id = bdata.getInt("order_unusual_id");
		}
		Map<String, Object> parMap = new HashMap<String, Object>();
		parMap.put("methodIdentifier", "orderService.getOrderAbnDetail");
		parMap.put("id", unusual_id);
		ClientAPI.requestAPIServer(this, parMap, new ConnectServer());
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

	/**
	 * Expects a non-null record; onSuccess calls it only after the null check.
	 */
	private void setMsg(OrderUnusual unusual) {
		tv_unusual_title.setText(unusual.getTitle());
		tv_unusual_order_no.setText(unusual.getOrderNo());
		tv_unusual_time.setText(unusual.getTime());
		tv_unusual_status.setText(unusual.getStatus());
		tv_unusual_content.setText(unusual.getContent());
		tv_unusual_reply.setText(unusual.getReply());
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			popDialog.show(OrderUnusualMsgActivity.this);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			OrderUnusual unusual = null;
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				// The record is parsed only when both flag and code pass; otherwise it stays null.
				unusual = reobj.getObj(OrderUnusual.class);
			}
			// A successful reply whose data cannot be parsed into a record also ends in the toast
			// branch, showing the server's description.
			if (unusual != null) {
				setMsg(unusual);
			} else {
				showToastShort(reobj.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Nothing is filled on failure, so the text views keep their layout defaults.
			showToastShort(getString(R.string.net_timeout_error));
		}
	}
}
