/*
 * Shows a read-only note for a run order: a title bar whose cancel button closes the screen, plus
 * the order number, remark and notice taken from the launching Intent's extras.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;

public class OrderNoteActivity extends BaseActivity {
	private TextView tv_runorder_no, tv_runorder_des, tv_order_notice, tv_title_bar_title, tv_title_bar_cancel;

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
		setContentView(R.layout.activity_order_note);
	}

	@Override
	public void initUI() {
		tv_runorder_no = (TextView) findViewById(R.id.tv_runorder_no);
		tv_runorder_des = (TextView) findViewById(R.id.tv_runorder_des);
		tv_order_notice = (TextView) findViewById(R.id.tv_order_notice);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		tv_title_bar_title.setText(getString(R.string.order_run_note));
		tv_title_bar_cancel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The extras use the keys order_no, order_remark and order_notice, as OrderTranActivity
		// fills them. Without extras the three views keep their layout text, and the number is
		// inserted into the runorder_no format string.
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			tv_runorder_no.setText(String.format(getString(R.string.runorder_no), bdata.getString("order_no")));
			tv_runorder_des.setText(bdata.getString("order_remark"));
			tv_order_notice.setText(bdata.getString("order_notice"));
		}
	}
}
