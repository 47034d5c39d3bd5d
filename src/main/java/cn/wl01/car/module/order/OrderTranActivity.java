/*
 * Shows the detail of one run order and the actions around it. initData builds mLateOrder from the
 * Intent extras, and each time the screen starts, onStart requests the detail for its id through
 * ClientAPI. OrderRequestCallback passes a successful payload to handlerMsg, which parses it into
 * order, copies summary fields back into mLateOrder and fills the views. An empty payload instead
 * hands the id to Order2Activity and closes this screen. onClick serves every view registered with
 * this activity, mostly opening another screen with a Bundle built from order or mLateOrder.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.RunOrderDetailRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.StringUtil;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.util.TelephonyUtils;
import cn.wl01.car.common.widget.OrderAddressView;
import cn.wl01.car.common.widget.dialog.CustomDialog1;
import cn.wl01.car.common.widget.dialog.CustomListDialog;
import cn.wl01.car.common.widget.dialog.ListDialog;
import cn.wl01.car.common.widget.dialog.MsgDialog;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.car.entity.OrderAddress;
import cn.wl01.car.entity.RunOrderDetail;
import cn.wl01.car.module.goodowner.GoodOwnerActivity;
import cn.wl01.car.module.setting.AgreementCredibilityActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderTranActivity extends BaseActivity {
	private TextView tv_runorder_from, tv_runorder_to, tv_runorder_no, tv_runorder_cost, tv_title_bar_title, tv_title_bar_cancel;
	private TextView tv_runorder_daoshou, tv_insurance_charge, tv_trans_charge, tv_loss_charge;
	private TextView tv_runorder_goods, tv_runorder_des, tv_tihuo_time, tv_songhuo_time;
	private TextView tv_runorder_car, tv_runorder_bank, tv_goodowner_name, tv_hidePay, tv_safe_msg;
	private RatingBar rtb_tv_goodowner_lv;
	/**
	 * Parsed detail. It stays null until handlerMsg receives a non-empty payload, and most onClick
	 * cases read it.
	 */
	private RunOrderDetail order;
	private OrderAddressView view_tihuo, view_shouhuo;
	private View view_bank, view_goodowner, view_pay;
	private View msgView;
	private Button btn_sendsms, btn_call, btn_gettihuo, btn_getshouhuo, btn_comment;

	private MsgDialog msgDialog;
	/**
	 * Filled in handlerMsg from order.getOrderAddress(0) and getOrderAddress(1) respectively, then
	 * read by showAddressTel.
	 */
	List<OrderAddress> orderAddressShouHuo, orderAddressTiHuo;

	private CustomDialog1 dialog1;
	/**
	 * Set by initData from the extras or created empty, so it is non-null afterwards. Its id
	 * drives the detail request, and it is the object handed to the comment screen.
	 */
	private LateOrder mLateOrder;

	private View scl_content;

	@Override
	public void onClick(View v) {
		// A fresh Bundle on each click, so no extras carry over from one action to the next.
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.btn_comment:// 评价
			// Passed under the class's simple name, the same key initData reads it back from.
			if (mLateOrder != null) {
				data.putSerializable(LateOrder.class.getSimpleName(), mLateOrder);
				startActivity(OrderTranCommentActivity.class, data);
			}
			break;
		case R.id.layout_1:// 查看运单
			// Uses the same three keys OrderNoteActivity.initData reads.
			data.putString("order_no", order.getNo());
			data.putString("order_notice", order.getNotice());
			data.putString("order_remark", order.getRemark());
			startActivity(OrderNoteActivity.class, data);
			break;
		case R.id.layout_2:// 修改配送单
			data.putSerializable("order", order);
			startActivity(OrderTranModActivity.class, data);
			break;
		case R.id.layout_6:// 查看异常
			data.putString("orderid", order.getId());
			startActivity(OrderUnusualListActivity.class, data);
			break;
		case R.id.layout_4:// 补录回单信息
			data.putString("orderid", order.getId());
			startActivity(OrderTranElectronBackActivity.class, data);
			break;
		case R.id.layout_5:// 回单照片
			data.putString("orderid", order.getId());
			startActivity(OrderTranPhotoActivity.class, data);
			break;
		case R.id.layout_3:// 申报异常
			showErrorSendDialog();
			break;
		case R.id.tv_hidePay:// 隐藏显示应收应付
			// Toggles the payment section between GONE and VISIBLE and swaps the label to match
			// the new state.
			if (view_pay.getVisibility() == View.GONE) {
				view_pay.setVisibility(View.VISIBLE);
				tv_hidePay.setText("点击收起");
			} else {
				view_pay.setVisibility(View.GONE);
				tv_hidePay.setText("点击显示");
			}
			break;
		case R.id.btn_gettihuo:// 提货点联系号码
			showAddressTel(orderAddressTiHuo, "提货点");
			break;
		case R.id.btn_getshouhuo:// 送货点联系号码
			showAddressTel(orderAddressShouHuo, "卸货点");
			break;

		// 左上角返回键
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;

		// 短信
		case R.id.btn_sendsms:
			// These two buttons live in the report dialog, so msgDialog already exists when they
			// fire; it is closed before the next screen or prompt opens.
			msgDialog.dismiss();
			data.putString("orderid", order.getId());
			startActivity(FeedBackActivity.class, data);
			break;

		// 拨打电话
		case R.id.btn_call:
			// The report-exception dialog is closed before dialog1 shows the call prompt.
			msgDialog.dismiss();
			dialog1.showDialog("拨打客服电话", "客服电话:4000000000", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					// Dials with the current foreground activity as context rather than this
					// instance.
					TelephonyUtils.callPhone(IActivityManager.getCurrentAct(), "4000000000");
				}
			});
			break;

		case R.id.view_goodowner:// 查看货主
			data.putInt("shipper_id", order.getShipper_id());
			startActivity(GoodOwnerActivity.class, data);
			break;

		case R.id.tv_safe_msg:// 安全说明
			startActivity(AgreementCredibilityActivity.class);
			break;
		}
	}

	private void showAddressTel(final List<OrderAddress> orderAddress, String name) {
		// An empty list does nothing. Two or more addresses open a chooser built by getTels, and
		// exactly one gets a yes/no prompt naming that contact.
		if (orderAddress.size() == 0) {
			return;
		}
		if (orderAddress.size() > 1) {
			CustomListDialog listDialog = new CustomListDialog(this, "选择要拨打的电话", getTels(orderAddress, name));
			listDialog.setOnListItemClickListener(new CustomListDialog.OnListItemClickListener() {
				@Override
				public void listItemClickListener(HashMap<String, String> data) {
					Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
					// Each map from getTels holds exactly one entry keyed by the phone number, so
					// the first entry's key is the number to dial.
					Map.Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					TelephonyUtils.callPhone(IActivityManager.getCurrentAct(), key);
				}
			});
			listDialog.show();
		} else {
			dialog1.showDialog("拨打电话", "即将拨打" + name + "联系人" + "\r\n" + orderAddress.get(0).getLinkman() + " 的电话" + orderAddress.get(0).getTel(), "取消",
					"好", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.dismiss();
							// The list is final so the listener can read the single address's
							// number when the user confirms.
							TelephonyUtils.callPhone(IActivityManager.getCurrentAct(), orderAddress.get(0).getTel());
						}
					});
		}
	}

	@SuppressWarnings("unused")
	private void oldDialog(List<OrderAddress> orderAddress, String title, String name) {
		ListDialog listDialog = new ListDialog(OrderTranActivity.this, 0, title, "", getTels(orderAddress, name));
		listDialog.setButtonCenter("取消");
		listDialog.setOnCarItemClickListener(new ListDialog.OnCarItemClickListener() {
			@Override
			public void CarItemClickListener(String title, HashMap<String, String> data) {
				Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				TelephonyUtils.callPhone(IActivityManager.getCurrentAct(), key);
			}
		});
		listDialog.show();
	}

	/**
	 * Builds one single-entry map per address, with the number as key and a numbered label as
	 * value. For example, name "提货点" and a first address with linkman A and tel T give the key T
	 * and the value "提货点1：A T". Numbering starts at 1.
	 */
	private List<HashMap<String, String>> getTels(List<OrderAddress> orderAddress, String name) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> temp;
		for (int i = 0; i < orderAddress.size(); i++) {
			temp = new HashMap<String, String>();
			temp.put(orderAddress.get(i).getTel(), name + (i + 1) + "：" + orderAddress.get(i).getLinkman() + " " + orderAddress.get(i).getTel());
			list.add(temp);
		}
		return list;
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_tran1);
	}

	@Override
	public void initUI() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
		tv_title_bar_title.setText(getString(R.string.order_run_detail));
		tv_title_bar_cancel.setOnClickListener(this);

		scl_content = findViewById(R.id.scl_content);

		/* 送货地 提货点 */
		tv_runorder_from = (TextView) findViewById(R.id.tv_runorder_from);
		tv_runorder_to = (TextView) findViewById(R.id.tv_runorder_to);
		tv_tihuo_time = (TextView) findViewById(R.id.tv_tihuo_time);
		tv_songhuo_time = (TextView) findViewById(R.id.tv_songhuo_time);

		/* 顶部操作 */
		findViewById(R.id.layout_1).setOnClickListener(this);
		findViewById(R.id.layout_2).setOnClickListener(this);
		findViewById(R.id.layout_3).setOnClickListener(this);
		findViewById(R.id.layout_4).setOnClickListener(this);
		findViewById(R.id.layout_5).setOnClickListener(this);
		findViewById(R.id.layout_6).setOnClickListener(this);

		/* 顶部运单基本信息 */
		tv_runorder_no = (TextView) findViewById(R.id.tv_runorder_no);
		tv_runorder_daoshou = (TextView) findViewById(R.id.tv_runorder_daoshou);
		tv_runorder_cost = (TextView) findViewById(R.id.tv_runorder_cost);
		tv_insurance_charge = (TextView) findViewById(R.id.tv_insurance_charge);
		tv_trans_charge = (TextView) findViewById(R.id.tv_trans_charge);
		tv_loss_charge = (TextView) findViewById(R.id.tv_loss_charge);

		/* 提货点 送货点 货物备注 */
		view_tihuo = (OrderAddressView) findViewById(R.id.view_tihuo);
		view_shouhuo = (OrderAddressView) findViewById(R.id.view_shouhuo);
		tv_runorder_goods = (TextView) findViewById(R.id.tv_runorder_goods);
		tv_runorder_des = (TextView) findViewById(R.id.tv_runorder_des);

		/* 要车情况 */
		tv_runorder_car = (TextView) findViewById(R.id.tv_runorder_car);
		view_bank = findViewById(R.id.view_bank);
		tv_runorder_bank = (TextView) findViewById(R.id.tv_runorder_bank);

		/* 货主信息 */
		view_goodowner = findViewById(R.id.view_goodowner);
		tv_goodowner_name = (TextView) findViewById(R.id.tv_goodowner_name);
		rtb_tv_goodowner_lv = (RatingBar) findViewById(R.id.rtb_tv_goodowner_lv);

		/* 安全提示 */
		tv_safe_msg = (TextView) findViewById(R.id.tv_safe_msg);
		// The safety text is styled through StringUtil.getHighLightText with the blue_0AA5F8 color
		// and the bounds 30 and 36. A click opens AgreementCredibilityActivity.
		tv_safe_msg.setText(StringUtil.getHighLightText(getString(R.string.safe_msg), getResources().getColor(R.color.blue_0AA5F8), 30, 36));
		tv_safe_msg.setOnClickListener(this);
		view_goodowner.setOnClickListener(this);

		btn_gettihuo = (Button) findViewById(R.id.btn_gettihuo);
		btn_getshouhuo = (Button) findViewById(R.id.btn_getshouhuo);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_gettihuo.setOnClickListener(this);
		btn_getshouhuo.setOnClickListener(this);
		btn_comment.setOnClickListener(this);

		tv_hidePay = (TextView) findViewById(R.id.tv_hidePay);
		view_pay = findViewById(R.id.view_pay);
		tv_hidePay.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Created here and shared by both call prompts, the customer-service one in onClick and
		// the single-contact one in showAddressTel.
		dialog1 = new CustomDialog1(this);

		Bundle bdata = getIntent().getExtras();
		// A full LateOrder in the extras is used as is. Otherwise one is built from the orderid
		// and goostype strings, and with no extras at all it is empty, which leaves its id empty
		// and suppresses the request in onStart.
		if (bdata != null) {
			mLateOrder = (LateOrder) bdata.getSerializable(LateOrder.class.getSimpleName());
			if (mLateOrder == null) {
				mLateOrder = new LateOrder();
				mLateOrder.setId(bdata.getString("orderid"));
				mLateOrder.setGoostype(bdata.getString("goostype"));
			}
		} else {
			mLateOrder = new LateOrder();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from a screen opened here reloads the detail. The
		// request is sent only when an id is known.
		if (mLateOrder != null && !TextUtils.isEmpty(mLateOrder.getId())) {
			RunOrderDetailRequest request = new RunOrderDetailRequest(mLateOrder.getId());
			ClientAPI.requestAPIServer(this, request.getMap(), new OrderRequestCallback());
		}
	}

	private void handlerMsg(String data) {
		if (!TextUtils.isEmpty(data)) {
			// Copies route, status, number and mode into mLateOrder so the comment screen and the
			// checks below see the loaded values.
			order = GsonUtils.fromJson(data, RunOrderDetail.class);
			mLateOrder.setFromcity(order.getFromcity());
			mLateOrder.setTocity(order.getTocity());
			mLateOrder.setStatus(order.getStatus());
			mLateOrder.setNo(order.getNo());
			mLateOrder.setOrd_mode(order.getOrd_mode());
			// 两地
			tv_runorder_from.setText(order.getFromcity());
			tv_runorder_to.setText(order.getTocity());
			// 地址列表
			orderAddressShouHuo = order.getOrderAddress(0);
			orderAddressTiHuo = order.getOrderAddress(1);
			// 送达时间
			tv_songhuo_time.setText(orderAddressShouHuo.get(0).getDeli_time().substring(0, 16));
			tv_tihuo_time.setText(orderAddressTiHuo.get(0).getDeli_time().substring(0, 16));

			// 单此顶部基本信息
			tv_runorder_no.setText(String.format(getString(R.string.runorder_no), order.getNo()));
			// Each amount is formatted through StringUtils.formatPriceAnd. The total is then
			// inserted into the runorder_cost format string.
			tv_runorder_daoshou.setText(StringUtils.formatPriceAnd(order.getRealPay()));
			// 运单费用
			tv_runorder_cost.setText(String.format(getString(R.string.runorder_cost), StringUtils.formatPriceAnd(order.getTotal_Amount())));
			// 保价服务费用
			tv_insurance_charge.setText(StringUtils.formatPriceAnd(order.getInsurance_charge()));
			// 中转服务
			tv_trans_charge.setText(StringUtils.formatPriceAnd(order.getTrans_charge()));
			// 丢单服务费
			tv_loss_charge.setText(StringUtils.formatPriceAnd(order.getLoss_charge()));

			// 提货点 卸货点
			List<String> tihuos = new ArrayList<String>();
			List<String> shouhuos = new ArrayList<String>();
			// Every address becomes one line with its waiting hours appended, so a list of three
			// pickup points shows three lines.
			for (OrderAddress adds : orderAddressTiHuo) {
				tihuos.add(adds.getAddress() + "（提货耗时: " + adds.getWait_time() + "小时）");
			}
			for (OrderAddress adds : orderAddressShouHuo) {
				shouhuos.add(adds.getAddress() + "（卸货耗时: " + adds.getWait_time() + "小时）");
			}
			view_tihuo.setContents(tihuos);
			view_shouhuo.setContents(shouhuos);

			// 货物情况
			tv_runorder_goods.setText(order.getGoodsDes() + "\r\n" + String.format("%1$s方/%2$s吨, %3$s", order.getVolume(), order.getWeight(), order.getCargoDes()));

			setDes();
			// The bank block shows only when a bank object exists and its account_id is above 0.
			if (order.getBank() != null && order.getBank().getAccount_id() > 0) {
				view_bank.setVisibility(View.VISIBLE);
				tv_runorder_bank.setText(String.format(getString(R.string.runorder_bank), order.getBank().getName(), order.getBank().getCard_user_limt(), order.getBank()
						.getCard_no_limt()));
			} else {
				view_bank.setVisibility(View.GONE);
			}

			// The shipper block needs reputation data and an order mode other than 5 or 15. The
			// same mode rule applies to the comment button below.
			if (order.getRepute() != null && mLateOrder.getOrd_mode() != 5 && mLateOrder.getOrd_mode() != 15) {
				view_goodowner.setVisibility(View.VISIBLE);
				tv_goodowner_name.setText(order.getRepute().getShipperName());
				rtb_tv_goodowner_lv.setRating(order.getRepute().getRate());
			} else {
				view_goodowner.setVisibility(View.GONE);
			}

			// Commenting is enabled only for a status of 25 or higher, and is otherwise disabled,
			// so a reload can turn it off again.
			if (mLateOrder != null && mLateOrder.getStatus() >= 25
					&& mLateOrder.getOrd_mode() != 5 && mLateOrder.getOrd_mode() != 15) {
				btn_comment.setEnabled(true);
			} else {
				btn_comment.setEnabled(false);
			}

			scl_content.setVisibility(View.VISIBLE);
		} else {
			// An empty payload hides the content, forwards the id to Order2Activity and finishes
			// this screen.
			scl_content.setVisibility(View.GONE);
			// 转向其他列表
			Bundle bdata = new Bundle();
			bdata.putString("orderid", mLateOrder.getId());
			// Order2Activity receives status -3 and the failed-order source, alongside the order id.
			bdata.putInt("status", -3);
			bdata.putInt("orderfrom", Order2Activity.ComeFrom.ORDER_MISS);
			startActivity(Order2Activity.class, bdata);
			iActManage.finishActivity(this);
		}
	}

	private void setDes() {
		// The remark view is hidden when StringUtil.isNull reports no remark. The car line fills
		// the runorder_car format with the length and the value looked up for the width.
		if (!StringUtil.isNull(order.getRemark())) {
			tv_runorder_des.setVisibility(View.VISIBLE);
			tv_runorder_des.setText(order.getRemark());
		} else {
			tv_runorder_des.setVisibility(View.GONE);
		}
		// 用车情况
		tv_runorder_car.setText(String.format(getString(R.string.runorder_car), order.getLength(), order.getValue(order.getBroad())));
	}

	private void showErrorSendDialog() {
		// The dialog view is inflated once and reused on later reports. Its two buttons route back
		// to this activity's onClick.
		if (msgView == null) {
			msgView = View.inflate(this, R.layout.dialog_msg, null);
			btn_sendsms = (Button) msgView.findViewById(R.id.btn_sendsms);
			btn_call = (Button) msgView.findViewById(R.id.btn_call);
			btn_sendsms.setOnClickListener(this);
			btn_call.setOnClickListener(this);
			msgDialog = new MsgDialog(OrderTranActivity.this, msgView);
		}
		msgDialog.show();
	}

	class OrderRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			// The progress dialog is shown on the current activity here and hidden in onFinish.
			popDialog.show(IActivityManager.getCurrentAct());
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			// Views are filled only when both the flag and an OK code are present. Any other
			// response shows its description as a toast.
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData());
			} else {
				showToastShort(res.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Every failure shows the same timeout message, whatever code and msg are passed in.
			showToastShort(getString(R.string.net_timeout_error));
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}
	}
}
