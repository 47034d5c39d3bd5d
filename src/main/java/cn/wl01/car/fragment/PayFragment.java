/*
 * Shows the wallet tab with paid and unpaid income for the user's vehicle, plus links to the bank
 * list and the two payment lists. Each onStart requests the income. A successful answer is parsed
 * in handlerMsg and written as formatted prices. A server refusal shows its description, and a
 * network failure passes an empty string so handlerMsg shows a read-error toast.
 */
package cn.wl01.car.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.VhcIncomeRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.pay.BankListActivity;
import cn.wl01.car.pay.PayMoneyListActivity;

public class PayFragment extends BaseFragment {
	private TextView tv_title_bar_title, tv_title_bar_cancel,tv_receipt_money,tv_wait_money,tv_receipt_list,tv_wait_list;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_pay, container, false);
		v.findViewById(R.id.rl_pay_bank).setOnClickListener(this);
		tv_title_bar_title = (TextView) v.findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) v.findViewById(R.id.tv_title_bar_cancel);
		tv_receipt_money = (TextView) v.findViewById(R.id.tv_receipt_money);
		tv_wait_money = (TextView) v.findViewById(R.id.tv_wait_money);
		v.findViewById(R.id.ll_receipt_list).setOnClickListener(this);
		v.findViewById(R.id.ll_wait_list).setOnClickListener(this);

		return v;
	}

	@Override
	public void initData() {
		tv_title_bar_cancel.setVisibility(View.GONE);
		tv_title_bar_title.setText("钱包");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getVhcIncome();
	}
	
	/**
	 * Assumes getUserInfo() is non-null whenever myuser is; nothing is sent when no user is
	 * cached.
	 */
	public void getVhcIncome() {
		if (myuser != null) {
			VhcIncomeRequest request = new VhcIncomeRequest(myuser.getUserInfo().getVhcId());
			ClientAPI.requestAPIServer(act, request.getMap(), new RequestCallback());
		}
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.rl_pay_bank:
			if(myuser == null){
				needLogin();
			} else {
				startActivity(BankListActivity.class);
			}
			break;
		case R.id.ll_receipt_list:
			if(myuser == null){
				needLogin();
			} else {
				// The two list entries differ only in this extra: an empty string here, and
				// "status" below.
				data.putString("status", "");
				startActivity(PayMoneyListActivity.class,data);
			}
			break;
		case R.id.ll_wait_list:
			if(myuser == null){
				needLogin();
			} else {
				data.putString("status", "status");
				startActivity(PayMoneyListActivity.class,data);
			}
			break;
		}

	}
	

    /**
     * An empty argument means no data, either from an empty body or a failed request. Otherwise
     * the JSON is read as VhcIncome, and its paid and unpaid amounts are formatted with
     * StringUtils.formatPriceAnd.
     */
    public void handlerMsg(String data) {
    	if (TextUtils.isEmpty(data)) {
    		showToastShort("读取数据失败");
		} else {
			VhcIncomeRequest.VhcIncome mVhcIncome = GsonUtils.fromJson(data, VhcIncomeRequest.VhcIncome.class);
			tv_receipt_money.setText(StringUtils.formatPriceAnd(mVhcIncome.getPaid()));
			tv_wait_money.setText(StringUtils.formatPriceAnd(mVhcIncome.getUnpaid()));
		}
    }
    
	class RequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		public RequestCallback() { }

		@Override
		public void onStart() { }

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			// Only a true flag with code 200 updates the amounts. Otherwise the server's
			// description is toasted and the old values stay.
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData());
			} else {
				showToastShort(res.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Reuses handlerMsg's empty-data path to show the read-error toast.
			handlerMsg("");
		}

		@Override
		public void onFinish() { }
	};

}
