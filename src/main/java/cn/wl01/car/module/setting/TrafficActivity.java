/*
 * Shows this month's traffic totals and whether tracking is on. initData adds the rows saved in
 * NetTrafficDao since the first day of the month to the counts not yet saved from
 * NetWorkReceiver.getCTriffics, using index 0 for the app and index 1 for all traffic, and formats
 * each sum as KB or MB. The last line shows the start time from KVTraffic when tracking is open,
 * or a closed message otherwise.
 */
package cn.wl01.car.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.util.date.DateUtil;
import cn.wl01.car.db.dao.NetTrafficDao;
import cn.wl01.car.db.sharedpreferences.KVTraffic;
import cn.wl01.car.receiver.NetWorkReceiver;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 流量统计：本月移动网络的流量 = 已保存的记录(NetTrafficDao) + 正在统计的这一次(KVTraffic的起点)
 */
public class TrafficActivity extends BaseActivity {
	private TextView tv_traffic_app, tv_traffic_all, tv_traffic_now;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_traffic);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.traffic_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		tv_traffic_app = (TextView) findViewById(R.id.tv_traffic_app);
		tv_traffic_all = (TextView) findViewById(R.id.tv_traffic_all);
		tv_traffic_now = (TextView) findViewById(R.id.tv_traffic_now);
	}

	@Override
	public void initData() {
		// 本月的记录：月初(AckReceiver)没运行时上月的记录还在
		ArrayList<Long> saved = new NetTrafficDao(this).getTraffics(
				DateUtil.getNowTime().substring(0, 8) + "01 00:00:00");
		ArrayList<Long> current = NetWorkReceiver.getCTriffics(this);
		// Both lists are read at indexes 0 and 1 with no size check, so each source must return at
		// least two values.
		tv_traffic_app.setText(formatSize(saved.get(0) + current.get(0)));
		tv_traffic_all.setText(formatSize(saved.get(1) + current.get(1)));
		KVTraffic kvTraffic = new KVTraffic(this);
		if (kvTraffic.getOpenFlag()) {
			// The {time} placeholder in the string resource is replaced by the stored start time.
			tv_traffic_now.setText(getString(R.string.traffic_now_open).replace("{time}",
					kvTraffic.getStartTime()));
		} else {
			tv_traffic_now.setText(getString(R.string.traffic_now_close));
		}
	}

	/**
	 * 字节数显示成KB或MB，如 1536 -> 1.50KB
	 */
	private String formatSize(long bytes) {
		// Below 1048576 bytes the size is shown in KB, otherwise in MB, each with two decimals;
		// e.g. 3145728 becomes 3.00MB. Locale.CHINA fixes "." as the decimal separator.
		if (bytes < 1024 * 1024) {
			return String.format(Locale.CHINA, "%.2fKB", bytes / 1024.0);
		}
		return String.format(Locale.CHINA, "%.2fMB", bytes / (1024.0 * 1024.0));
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
}
