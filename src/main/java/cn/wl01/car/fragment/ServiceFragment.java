/*
 * Shows the service tab with a phone-support entry, a feedback entry that needs a login, and an
 * entry that opens a game screen. The call entry asks for confirmation in a reusable dialog before
 * dialing.
 */
package cn.wl01.car.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.GameActivity;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.util.TelephonyUtils;
import cn.wl01.car.common.widget.dialog.CustomDialog1;
import cn.wl01.car.module.order.FeedBackActivity;

public class ServiceFragment extends BaseFragment {
	private View layout_service_call, layout_service_freeback,layout_service_game;
	private TextView tv_title_bar_title,tv_title_bar_cancel;
	private CustomDialog1 dialog1;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_service, container, false);
		layout_service_call = v.findViewById(R.id.layout_service_call);
		layout_service_freeback = v.findViewById(R.id.layout_service_freeback);
		layout_service_game = v.findViewById(R.id.layout_service_game);
		tv_title_bar_title = (TextView) v.findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) v.findViewById(R.id.tv_title_bar_cancel);
		return v;
	}

	@Override
	public void initData() {
		tv_title_bar_cancel.setVisibility(View.GONE);
		tv_title_bar_title.setText("服务");
		layout_service_call.setOnClickListener(this);
		layout_service_freeback.setOnClickListener(this);
		layout_service_game.setOnClickListener(this);

		// Created once here and reused on each click, so onClick relies on initData having run.
		dialog1 = new CustomDialog1(act);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_service_call:
			// The first listener only closes the dialog; the second closes it and then dials the
			// same number shown in the message.
			dialog1.showDialog("拨打客服电话", "客服电话:4001234567", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					TelephonyUtils.callPhone(act, "4001234567");
				}
			});
			break;
		case R.id.layout_service_freeback:
			if(myuser == null){
				needLogin();
			} else {
				startActivity(FeedBackActivity.class);
			}
			break;
		// Opens without a login check, unlike the feedback entry.
		case R.id.layout_service_game:
			startActivity(GameActivity.class);
			break;
		}
	}

}
