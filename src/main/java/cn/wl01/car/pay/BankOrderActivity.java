/*
 * Lists the vehicle's unusual orders and lets the user check some of them to rebind them to the
 * card held by MyBankManager. initData attaches an adapter over allList and requests the list.
 * Each RequestCallback is tagged with CALLBACK_GET_MSG or CALLBACK_MOD. A GET_MSG result replaces
 * allList and rebuilds the adapter; a MOD result closes the bank-change screens and reopens
 * BankActivity. The save button gathers checked order ids, confirms with a dialog describing the
 * card, then sends them. The checked state lives on each BankOrder and is toggled by the row
 * views.
 */
package cn.wl01.car.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.BankUnusualBindCardRequest;
import cn.wl01.car.common.http.request.BankUnusualOrderListRequest;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.engine.MyBankManager;
import cn.wl01.car.entity.BankCardInfo;
import cn.wl01.car.entity.BankOrder;
import cn.wl01.car.entity.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class BankOrderActivity extends BaseActivity {
	private ListView lv_order;
	private TextView tv_title_bar_title;
	private Button tv_title_bar_cancel;
	private TextView tv_title_bar_save;

	private OrderAdapter mAdaper;

	/**
	 * Shared by the adapter and modUnusualBank. A successful load replaces it with a new list
	 * rather than filling it, which is why the adapter is rebuilt afterwards.
	 */
	List<BankOrder> allList = new ArrayList<BankOrder>();
	/**
	 * Tags passed to RequestCallback to choose how onSuccess treats the response.
	 */
	private final int CALLBACK_GET_MSG = 0;
	private final int CALLBACK_MOD = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		case R.id.tv_title_bar_save:
			modUnusualBank();
			break;
		default:
			break;
		}
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bank_order);
	}

	@Override
	public void initUI() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);
		tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
		lv_order = (ListView) findViewById(R.id.lv_order);

		tv_title_bar_title.setText(getString(R.string.order_bank_title));
		tv_title_bar_save.setText(getString(R.string.order_bank_mod));
		tv_title_bar_save.setVisibility(View.VISIBLE);
		tv_title_bar_save.setOnClickListener(this);
		tv_title_bar_cancel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		initListView();
		getUnusualOrderListReques();
	}

	/**
	 * 提交修改绑卡信息
	 */
	private void modUnusualBank() {
		// Ids are collected when save is tapped, before the dialog opens. The list is final so the
		// confirm listener can read it.
		final List<Integer> ids = new ArrayList<Integer>();
		for (BankOrder order : allList) {
			if (order.getCheck()) {
				ids.add(Integer.valueOf(order.getId()));
			}
		}

		// The dialog text reads name, holder, number, province, city and branch from this card,
		// and the later request sends its id.
		BankCardInfo bank = MyBankManager.getInstance(this).getMyBank();

		showConfirmDialog(0,
				getString(R.string.order_bank_dialog_title),
				String.format(getString(R.string.order_bank_dialog_beizhu),
						ids.size() + "", bank.getBank().getName(),
						bank.getBankMan(), bank.getBankCardNo(), bank
								.getProvince().getName()
								+ bank.getCity().getName(), bank
								.getBranchSite()), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						hideDialog();
						// An empty selection ends with a toast after the dialog closes, and no
						// request is sent.
						if (ids.size() > 0) {
							// List.toString yields "[3, 7, 12]", and the substring drops the
							// brackets to give "3, 7, 12".
							modUnusualOrderListReques(ids.toString().substring(
									1, ids.toString().length() - 1));
						} else {
							showToastLong("您还没有选择");

						}
					}
				});
	}

	private void initListView() {
		// The adapter is bound to the list object it is given. Each time allList is reassigned,
		// this must run again for the ListView to show the new rows.
		mAdaper = new OrderAdapter(this, allList);
		lv_order.setAdapter(mAdaper);
	}

	/**
	 * 异常订单
	 * */
	private void getUnusualOrderListReques() {
		BankUnusualOrderListRequest req = new BankUnusualOrderListRequest(
				myuser.getUserInfo().getVhcId() + "");
		ClientAPI.requestAPIServer(this, req.getMap(), new RequestCallback(
				CALLBACK_GET_MSG));
	}

	/**
	 * 修改异常订单
	 * */
	private void modUnusualOrderListReques(String ids) {
		// Strips the spaces left by List.toString, turning "3, 7, 12" into "3,7,12".
		ids = ids.replaceAll(" ", "");

		BankUnusualBindCardRequest req = new BankUnusualBindCardRequest(
				myuser.getUserInfo().getVhcId() + "",
				myuser.getcDriver().getDriverId(), MyBankManager
						.getInstance(this).getMyBank().getId()
						+ "", ids);
		ClientAPI.requestAPIServer(this, req.getMap(), new RequestCallback(
				CALLBACK_MOD));
	}

	class RequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		/**
		 * Any value other than CALLBACK_GET_MSG is handled in onSuccess as the result of a rebind.
		 */
		int type = 0;

		public RequestCallback(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			popDialog.show(BankOrderActivity.this, 1);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				if (type == CALLBACK_GET_MSG) {
					// Swaps in the freshly parsed orders, each carrying its own check flag read by
					// the rows.
					allList = res.getObjList(BankOrder.class);
					initListView();
				} else {
					showToastLong("修改成功！");
					// Closes the bank-change screens, including this one, then starts BankActivity
					// anew.
					iActManage.finishActivity(BankActivity.class);
					iActManage.finishActivity(LoginCheckActivity.class);
					iActManage.finishActivity(LoginCheckValActivity.class);
					iActManage.finishActivity(LockCheckActivity.class);
					iActManage.finishActivity(BankOrderActivity.class);
					startActivity(BankActivity.class);
				}
			} else {
				showToastShort(res.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// A failed call only shows a toast; the list and the selection are left unchanged.
			showToastShort(getString(R.string.net_timeout_error));
		}
	}

	private class OrderAdapter extends GenericityMuAdapter<BankOrder> {
		/**
		 * Ordinary orders cycle through these markers by row position.
		 */
		private int[] imgIds = { R.drawable.point_0aa5f8,
				R.drawable.point_5ad173, R.drawable.point_6996ea,
				R.drawable.point_fb7e06, R.drawable.point_ffba15 };

		public OrderAdapter(Context context, List<BankOrder> data) {
			super(context, data);
		}

		@Override
		public View getListItemView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_bank_order, null);
			}
			View iv_goods = ViewHolder.get(convertView, R.id.iv_goods);
			TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
			TextView tv_to = ViewHolder.get(convertView, R.id.tv_to);
			TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
			TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
			TextView tv_no = ViewHolder.get(convertView, R.id.tv_no);
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			ImageView iv_red = ViewHolder.get(convertView, R.id.iv_red);
			CheckBox check_select = ViewHolder.get(convertView,
					R.id.check_select);
			final View line_bottom = ViewHolder.get(convertView,
					R.id.line_bottom);
			final View line_bottom2 = ViewHolder.get(convertView,
					R.id.line_bottom2);

			// Both branches set both lines because convertView may be a recycled row. The last row
			// shows line_bottom2 in place of line_bottom.
			if (position == mData.size() - 1) {
				line_bottom.setVisibility(View.GONE);
				line_bottom2.setVisibility(View.VISIBLE);
			} else {
				line_bottom.setVisibility(View.VISIBLE);
				line_bottom2.setVisibility(View.GONE);
			}

			// Reads allList rather than mData. They match because the adapter is rebuilt over
			// allList each time the list is replaced.
			final BankOrder order = allList.get(position);
			tv_from.setText(order.getFrom_city());
			tv_to.setText(order.getTo_city());
			tv_type.setText(order.getGoostype());
			tv_time.setText(order.getTrade_time());
			check_select.setChecked(order.getCheck());
			tv_money.setText(StringUtils.formatPriceAnd(order.getPaid()));
			tv_no.setText("运单号：" + order.getNo());

			// Orders with mode 5 or 15 hide the type text, show iv_red and use a fixed marker.
			// Others show the type and a cycled marker.
			if (order.getOrd_mode() == 5 || order.getOrd_mode() == 15) {
				tv_type.setVisibility(View.GONE);
				iv_red.setVisibility(View.VISIBLE);
				iv_goods.setBackgroundResource(R.drawable.point_e72a2a);
			} else {
				tv_type.setVisibility(View.VISIBLE);
				iv_red.setVisibility(View.GONE);
				tv_type.setText(order.getGoostype());
				// For example, position 7 gives 7 % 5 = 2, selecting point_6996ea.
				iv_goods.setBackgroundResource(imgIds[position
						% imgIds.length]);
			}

			// The checkbox and the whole row both flip the order's flag and refresh. The redraw
			// then sets the CheckBox from order.getCheck, so the flag, not the widget, is the
			// source of truth.
			check_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					order.setCheck(!order.getCheck());
					mAdaper.notifyDataSetChanged();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					order.setCheck(!order.getCheck());
					mAdaper.notifyDataSetChanged();
				}
			});

			return convertView;
		}

	}

}
