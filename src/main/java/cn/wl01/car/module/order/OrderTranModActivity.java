/*
 * Lets a user edit four figures of a running order (goods count, volume, weight and total charge),
 * shows any earlier modification request and its outcome, and submits a new one. initData fills
 * the fields from the RunOrderDetail in the intent, stores a snapshot in mod_order and asks the
 * server for the modification state; the ConnectServer callback for that request may overwrite the
 * fields and lock the screen. EnterChange normalises each edited value and calls checkWrite, which
 * enables the submit button only when a field differs from the snapshot or is empty. onClick
 * validates every field before sending the change request.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.GetOrderModStateRequest;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.widget.LayoutEnterButton;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.RunOrderDetail;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OrderTranModActivity extends BaseActivity {
	/**
	 * Request tags passed to ConnectServer so one callback class can tell the state query from the
	 * submission.
	 */
	private final int CALLBACK_GET_ENABLE = 0;
	private final int CALLBACK_SUBMIT = 1;
	private String order_id = "";
	private LayoutEnterButton lbtn_1, lbtn_2, lbtn_3, lbtn_4;
	private Button btn_mod;
	private TextView tv_beizhu, tv_order_no;
	/**
	 * Snapshot of the field values as last loaded; checkWrite compares against it. It holds empty
	 * values until initSet or initModOrder runs.
	 */
	private ModOrder mod_order = new ModOrder();
	/**
	 * Status copied from the passed order; 30 or higher makes both a state reply with data and one
	 * without lock every field.
	 */
	private int order_status = 0;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_mod);
	}

	@Override
	public void initUI() {
		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);

		tv_title_bar_title.setText(getString(R.string.order_mod_title));
		btn_mod = (Button) findViewById(R.id.btn_mod);
		lbtn_1 = (LayoutEnterButton) findViewById(R.id.lbtn_1);
		lbtn_2 = (LayoutEnterButton) findViewById(R.id.lbtn_2);
		lbtn_3 = (LayoutEnterButton) findViewById(R.id.lbtn_3);
		lbtn_4 = (LayoutEnterButton) findViewById(R.id.lbtn_4);
		lbtn_4.setMoneyFormat(true);
		lbtn_4.setPreUnit("", "元");

		btn_mod.setOnClickListener(this);
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
	}

	private void setLBTN(LayoutEnterButton lbtn) {
		lbtn.setDMaxLen(5);
		lbtn.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public void initData() {
		lbtn_1.setSelectListener(new EnterChange(lbtn_1));
		lbtn_2.setSelectListener(new EnterChange(lbtn_2));
		lbtn_3.setSelectListener(new EnterChange(lbtn_3));
		lbtn_4.setSelectListener(new EnterChange(lbtn_4));

		// Without extras order_id stays the empty string, and the state request below is still
		// sent with it.
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			RunOrderDetail torder = (RunOrderDetail) bdata
					.getSerializable("order");
			order_id = torder.getId();
			order_status = torder.getStatus();
			initSet(torder);
		}

		GetOrderModStateRequest request = new GetOrderModStateRequest(order_id);
		ClientAPI.requestAPIServer(this, request.getMap(), new ConnectServer(
				CALLBACK_GET_ENABLE));

		// Must come after initSet, which enables the button through setEnable(true); the button
		// stays off until checkWrite sees a change.
		btn_mod.setEnabled(false);
	}

	private void initSet(RunOrderDetail torder) {
		tv_order_no.setText("单号: " + torder.getNo() + " \t\t\t"
				+ torder.getFromcity() + " --> " + torder.getTocity());
		lbtn_1.setValue(String.valueOf(torder.getGoodNo()));
		lbtn_2.setValue(torder.getVolume());
		lbtn_3.setValue(torder.getWeight());
		lbtn_4.setValue(String.valueOf(torder.getTotal_Amount()));

		// The snapshot is taken after setValue, so it holds the fields' own text rather than the
		// raw order values.
		mod_order = getToStore();
		setEnable(true);
	}

	/**
	 * Reads the current field text back into a new ModOrder; because getNewMainCharge formats its
	 * value, a charge field of "1200" later compares as "1200.00", matching the "1200.00" that
	 * EnterChange writes back.
	 */
	private ModOrder getToStore() {
		ModOrder snapshot = new ModOrder();
		snapshot.setNewAmt(this.lbtn_1.getValue());
		snapshot.setNewVolume(this.lbtn_2.getValue());
		snapshot.setNewWeight(this.lbtn_3.getValue());
		snapshot.setNewMainCharge(this.lbtn_4.getValue());
		return snapshot;
	}

	/**
	 * Shows the server's old values beside the new ones, re-snapshots, then picks the lock state:
	 * a finished order (status 30 or more) or a request status of 0 locks everything, while -1 and
	 * any other status keep the fields editable and show the refuse or agree text with the remark,
	 * or "无" when it is empty. A null reply leaves the screen unchanged.
	 */
	private void initModOrder(ModOrder morder) {
		if (morder != null) {
			lbtn_1.setOldValue(String.valueOf(morder.getOldAmt()));
			lbtn_2.setOldValue(String.valueOf(morder.getOldVolume()));
			lbtn_3.setOldValue(String.valueOf(morder.getOldWeight()));
			lbtn_4.setOldValue(String.valueOf(morder.getOldMainCharge()));
			lbtn_1.setValue(String.valueOf(morder.getNewAmt()));
			lbtn_2.setValue(String.valueOf(morder.getNewVolume()));
			lbtn_3.setValue(String.valueOf(morder.getNewWeight()));
			lbtn_4.setValue(String.valueOf(morder.getNewMainCharge()));

			mod_order = getToStore();
			if (order_status >= 30) {
				setEnable(false);
				showToastLong(getString(R.string.order_mod_unenable_finish));
				tv_beizhu.setText(getString(R.string.order_mod_beizhu));
			} else if (morder.getStatus() == 0) {
				setEnable(false);
				showToastLong(getString(R.string.order_mod_unenable));
				tv_beizhu.setText(getString(R.string.order_mod_beizhu));
			} else if (morder.getStatus() == -1) {
				setEnable(true);
				// The fields stay editable, but submission waits until checkWrite sees an edit.
				btn_mod.setEnabled(false);
				tv_beizhu.setText(getString(R.string.order_mod_beizhu_refuse)
						+ "\n备注："
						+ (TextUtils.isEmpty(morder.getRemark()) ? "无" : morder
								.getRemark()));
			} else {
				setEnable(true);
				btn_mod.setEnabled(false);
				tv_beizhu.setText(getString(R.string.order_mod_beizhu_agree)
						+ "\n备注："
						+ (TextUtils.isEmpty(morder.getRemark()) ? "无" : morder
								.getRemark()));
			}
		}
	}

	private void setEnable(boolean yes) {
		lbtn_1.setEnabled(yes);
		lbtn_2.setEnabled(yes);
		lbtn_3.setEnabled(yes);
		lbtn_4.setEnabled(yes);
		btn_mod.setEnabled(yes);
	}

	/**
	 * Walks the fields in order and stops at the first that is empty or differs from the snapshot;
	 * an empty field counts as a change so the button lights up and onClick can report the bad
	 * input. For example, snapshot weight "2.00" and field "2.50" enable the button; restoring
	 * "2.00" disables it again.
	 */
	private void checkWrite() {
		boolean changed = false;
		if (TextUtils.isEmpty(lbtn_1.getValue())
				|| !mod_order.getNewAmt().equals(lbtn_1.getValue()))
			changed = true;
		else if (TextUtils.isEmpty(lbtn_2.getValue())
				|| !mod_order.getNewVolume().equals(lbtn_2.getValue()))
			changed = true;
		else if (TextUtils.isEmpty(lbtn_3.getValue())
				|| !mod_order.getNewWeight().equals(lbtn_3.getValue()))
			changed = true;
		else if (TextUtils.isEmpty(lbtn_4.getValue())
				|| !mod_order.getNewMainCharge().equals(lbtn_4.getValue()))
			changed = true;

		btn_mod.setEnabled(changed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mod:
			// Checks run in field order and only the first failing one is reported; the first
			// three fields reject empty, a leading ".", or exactly "0", while the charge field
			// accepts "0" and rejects only empty or a leading "."; each field must then pass
			// StringUtils.checkRange.
			if (TextUtils.isEmpty(lbtn_1.getValue())
					&& TextUtils.isEmpty(lbtn_2.getValue())
					&& TextUtils.isEmpty(lbtn_3.getValue())
					&& TextUtils.isEmpty(lbtn_4.getValue())) {
				showToastLong(getString(R.string.order_mod_wrong_none));
			} else if (TextUtils.isEmpty(lbtn_1.getValue())
					|| lbtn_1.getValue().startsWith(".")
					|| lbtn_1.getValue().equals("0")) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.research_goods_num));
			} else if (!StringUtils.checkRange(lbtn_1.getValue())) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.research_goods_num));
			} else if (TextUtils.isEmpty(lbtn_2.getValue())
					|| lbtn_2.getValue().startsWith(".")
					|| lbtn_2.getValue().equals("0")) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.research_goods_select_volume));
			} else if (!StringUtils.checkRange(lbtn_2.getValue())) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.research_goods_select_volume));
			} else if (TextUtils.isEmpty(lbtn_3.getValue())
					|| lbtn_3.getValue().startsWith(".")
					|| lbtn_3.getValue().equals("0")) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.research_goods_select_weight));
			} else if (!StringUtils.checkRange(lbtn_3.getValue())) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.research_goods_select_weight));
			} else if (TextUtils.isEmpty(lbtn_4.getValue())
					|| lbtn_4.getValue().startsWith(".")) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.order_mod_freight));
			} else if (!StringUtils.checkRange(lbtn_4.getValue())) {
				showToastLong(getString(R.string.order_mod_wrong_right_input)
						+ getString(R.string.order_mod_freight));
			} else {
				// Validation above leaves every field non-empty, so the map carries the id and all
				// four values.
				Map<String, Object> parMap = new HashMap<>();
				parMap.put("id", order_id);
				if (!TextUtils.isEmpty(lbtn_1.getValue()))
					parMap.put("amt", lbtn_1.getValue());
				if (!TextUtils.isEmpty(lbtn_2.getValue()))
					parMap.put("volume", lbtn_2.getValue());
				if (!TextUtils.isEmpty(lbtn_3.getValue()))
					parMap.put("weight", lbtn_3.getValue());
				if (!TextUtils.isEmpty(lbtn_4.getValue()))
					parMap.put("allCharge", lbtn_4.getValue());
				ClientAPI.ModOrder(this, parMap, new ConnectServer(
						CALLBACK_SUBMIT));
			}
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		}
	}

	/**
	 * Shows the progress dialog between onStart and onFinish and routes each response by the tag
	 * given at construction.
	 */
	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		int type = 0;

		ConnectServer(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			popDialog.show(OrderTranModActivity.this, 1);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				if (type == CALLBACK_GET_ENABLE) {
					if (!TextUtils.isEmpty(reobj.getData())) {
						ModOrder morder = reobj.getObj(ModOrder.class);
						initModOrder(morder);
					} else {
						// An OK state reply with no data keeps the values from initSet; a finished
						// order is still locked here, otherwise the button stays disabled as
						// initData left it.
						if (order_status >= 30) {
							setEnable(false);
							showToastLong(getString(R.string.order_mod_unenable_finish));
							tv_beizhu
									.setText(getString(R.string.order_mod_beizhu));
						}
					}
				} else {
					// A successful submission locks every field and the button.
					setEnable(false);
					showToastLong(getString(R.string.order_mod_submit_suceed));
				}
			} else if (reobj.getCode() == 1001) {
				// Code 1001 is checked before the request type, so either request shows the
				// not-found message and leaves the controls as they were.
				showToastLong(getString(R.string.order_not_find));
			} else {
				// A failed state query disables editing; a failed submission only shows the
				// server's description and leaves the fields editable for another try.
				if (type == CALLBACK_GET_ENABLE) {
					showToastLong(getString(R.string.net_timeout_error));
					setEnable(false);
				} else if (reobj != null) {
					showToastLong(reobj.getDescription());
				}
			}
		}

		/**
		 * Same split as onSuccess: only the state query locks the screen on a transport failure.
		 */
		@Override
		public void onFailure(int code, String msg) {
			showToastLong(getString(R.string.net_timeout_error));
			if (type == CALLBACK_GET_ENABLE)
				setEnable(false);
		}
	}

	/**
	 * Runs after an edit on one field: "0" or a leading "." clears it and disables submit; an
	 * out-of-range value is kept but disables submit; anything else is rewritten with two
	 * decimals, e.g. "3" becomes "3.00" and "12.5" becomes "12.50", then checkWrite recomputes the
	 * button.
	 */
	private class EnterChange implements LayoutEnterButton.SelectListener {
		LayoutEnterButton button;
		DecimalFormat dformat = new DecimalFormat("#0.00");

		EnterChange(LayoutEnterButton button) {
			this.button = button;
		}

		@Override
		public void onSelect() {
			if ("0".equals(button.getValue()) || button.getValue().startsWith(".")) {
				showToastLong(getString(R.string.order_mod_wrong_input));
				btn_mod.setEnabled(false);
				button.setValue("");
			} else if (!StringUtils.checkRange(button.getValue())) {
				showToastLong(getString(R.string.order_mod_wrong_input_out));
				btn_mod.setEnabled(false);
			} else {
				// If an empty value reaches this branch it stays empty, and checkWrite then treats
				// it as a change.
				String value = "";
				if (!TextUtils.isEmpty(button.getValue()))
					value = dformat
							.format(Double.parseDouble(button.getValue()));
				button.setValue(value);
				checkWrite();
			}
		}
	}

	/**
	 * Holds both the snapshot built by getToStore and the state reply parsed by
	 * BaseResponse.getObj; status and remark come only from the reply.
	 */
	private class ModOrder {
		String oldVolume = "";
		String oldWeight = "";
		String oldMainCharge = "";
		String oldAmt = "";
		String newVolume = "";
		String newWeight = "";
		String newMainCharge = "";
		String newAmt = "";
		String remark = "";
		int status = 0;
		/**
		 * Transient, so it is not filled from parsed data; the charge getters recreate it whenever
		 * it is null.
		 */
		transient DecimalFormat dformat = new DecimalFormat("#0.00");

		public String getOldVolume() {
			return oldVolume;
		}

		public void setOldVolume(String oldVolume) {
			this.oldVolume = oldVolume;
		}

		public String getOldWeight() {
			return oldWeight;
		}

		public void setOldWeight(String oldWeight) {
			this.oldWeight = oldWeight;
		}

		/**
		 * Returns the stored text with two decimals, or the empty string unchanged; non-numeric
		 * text makes Double.parseDouble throw NumberFormatException.
		 */
		public String getOldMainCharge() {
			if (dformat == null) {
				dformat = new DecimalFormat("#0.00");
			}
			return !TextUtils.isEmpty(oldMainCharge) ? dformat
					.format(Double.parseDouble(oldMainCharge)) : oldMainCharge;
		}

		public void setOldMainCharge(String oldMainCharge) {
			this.oldMainCharge = oldMainCharge;
		}

		public String getOldAmt() {
			return oldAmt;
		}

		public void setOldAmt(String oldAmt) {
			this.oldAmt = oldAmt;
		}

		public String getNewVolume() {
			return newVolume;
		}

		public void setNewVolume(String newVolume) {
			this.newVolume = newVolume;
		}

		public String getNewWeight() {
			return newWeight;
		}

		public void setNewWeight(String newWeight) {
			this.newWeight = newWeight;
		}

		/**
		 * Formatted like getOldMainCharge, so checkWrite compares the charge field against
		 * "1200.00" rather than "1200".
		 */
		public String getNewMainCharge() {
			if (dformat == null) {
				dformat = new DecimalFormat("#0.00");
			}
			return !TextUtils.isEmpty(newMainCharge) ? dformat
					.format(Double.parseDouble(newMainCharge)) : newMainCharge;
		}

		public void setNewMainCharge(String newMainCharge) {
			this.newMainCharge = newMainCharge;
		}

		public String getNewAmt() {
			return newAmt;
		}

		public void setNewAmt(String newAmt) {
			this.newAmt = newAmt;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
