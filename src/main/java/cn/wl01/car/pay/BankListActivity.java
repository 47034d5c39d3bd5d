/*
 * Shows the bank card bound to the logged-in user's vehicle, or an error panel that retries the
 * fetch when tapped. initData sends the card request. The connectServer callback passes the parsed
 * card, or null on any failure, to setBank. setBank then shows the card panel, shows the error
 * panel, or redirects to BankActivity when the record has no card number. setBank relies on the
 * views looked up in initUI. Tapping the card panel leads logged-in users to BankModLogin.
 */
package cn.wl01.car.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.BankCardInfoRequest;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.entity.BankCardInfo;
import cn.wl01.car.entity.BaseResponse;

public class BankListActivity extends BaseActivity {

	private RelativeLayout rl_bank_msg;
	private LinearLayout layout_error;
	private TextView tv_bank_name, tv_bank_no, tv_bank_man, tv_bank_address;
	/**
	 * Holds the card taken from the most recent successful response.
	 */
	private BankCardInfo bcard;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bank_list);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.bank_list_title));

		rl_bank_msg = (RelativeLayout) findViewById(R.id.rl_bank_msg);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_address = (TextView) findViewById(R.id.tv_bank_address);
		tv_bank_man = (TextView) findViewById(R.id.tv_bank_man);
		tv_bank_no = (TextView) findViewById(R.id.tv_bank_no);

		rl_bank_msg.setOnClickListener(this);
		layout_error.setOnClickListener(this);

		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
	}

	@Override
	public void initData() {
		getBankInfoRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bank_msg:
			if (myuser == null) {
				needLogin();
			} else {
				startActivity(BankModLogin.class);
			}
			break;
		case R.id.layout_error:
			getBankInfoRequest();
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		}
	}

	private void getBankInfoRequest() {
		// With no user or no positive vehicle id, nothing is sent, so neither panel's visibility
		// is changed from the layout's default.
		if (myuser == null || myuser.getUserInfo().getVhcId() <= 0) {
			return;
		}
		BankCardInfoRequest request = new BankCardInfoRequest(
				myuser.getUserInfo().getVhcId() + "");
		ClientAPI.requestAPIServer(this, request.getMap(), new connectServer());
	}

	private class connectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			popDialog.show(BankListActivity.this, 1);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// Both the flag and an OK code are required. Anything else falls to the error panel
			// plus the server's description.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				bcard = reobj.getObj(BankCardInfo.class);
				setBank(bcard);
			} else {
				setBank(null);
				if (reobj != null) {
					showToastShort(reobj.getDescription());
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			setBank(null);
			showToastLong(getString(R.string.net_timeout_error));
		}
	}

	public void setBank(BankCardInfo bcard) {
		// A null card or one with an empty id counts as "no data" and shows the tappable error
		// panel, whose click re-runs getBankInfoRequest.
		if (bcard == null || TextUtils.isEmpty(bcard.getId())) {
			rl_bank_msg.setVisibility(View.GONE);
			layout_error.setVisibility(View.VISIBLE);
			return;
		}
		// A card record with an id but no card number sends the user to BankActivity and closes
		// this screen.
		if (TextUtils.isEmpty(bcard.getBankCardNo())) {
			startActivity(BankActivity.class);
			iActManage.finishActivity(this);
			return;
		}
		rl_bank_msg.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		// Passes the range 1 to length minus 1 of the holder's name to replaceString. For a
		// three-character name that is 1 to 2, leaving the first character outside it.
		String man = String.format(getString(R.string.bank_list_man),
				StringUtils.replaceString(bcard.getBankMan(), 1, bcard
						.getBankMan().length() - 1));
		String address = bcard.getBranchSite();
		// The range runs from 0 to length minus 4. For a 16-digit number that is 0 to 12, leaving
		// the last four digits outside it.
		String cardno = StringUtils.replaceString(bcard.getBankCardNo(), 0,
				bcard.getBankCardNo().length() - 4);
		tv_bank_name.setText(bcard.getBank().getName());
		tv_bank_man.setText(man);
		tv_bank_no.setText(cardno);
		tv_bank_address.setText(address);
	}

}
