/*
 * Drives the goods-finding home screen: a user header, the newest operating or failed order,
 * pushed orders, nearby supply goods and an unread-message badge. Loading starts only from the
 * broadcast receiver, which is registered in onStart, removed in onStop, and calls startInit.
 * startInit resets the sections, then shows the offline error or sends the HTTP queries. Each
 * query is tagged with an int constant, and OrderRequestCallback hands the JSON and tag to
 * handlerMsg to fill the matching section. The nearby query waits on coordinates polled through
 * the handler; runorder, order and pushSize carry results into the click handlers.
 */
package cn.wl01.car.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.FailOrdersRequest;
import cn.wl01.car.common.http.request.LateOrderRequest;
import cn.wl01.car.common.http.request.MessageGetNoRequest;
import cn.wl01.car.common.http.request.NearOrdersRequest;
import cn.wl01.car.common.http.request.PushOrderListRequest;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.widget.MyListView;
import cn.wl01.car.common.widget.dialog.CustomDialog1;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.MappingManager;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.car.entity.PushOrder;
import cn.wl01.car.module.adapter.OrderListAdapter;
import cn.wl01.car.module.im.ListMsgActivity;
import cn.wl01.car.module.order.Order2Activity;
import cn.wl01.car.module.order.OrderActivity;
import cn.wl01.car.module.order.OrderTranActivity;
import cn.wl01.car.module.order.OrderTranListActivity;
import cn.wl01.car.module.order.ResearchGoodsActivity;
import cn.wl01.car.module.setting.AgreementCredibilityActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;

/**
 * 找货页面
 * 
 */
public class GoodsFragment extends BaseFragment {

	private View layout_serach, layout_msg;
	private ScrollView scview;

	private View ll_wait_back_order;
	private TextView tv_wait_back_order_info;
	
	/**
	 * 推单
	 */
	private View rl_pushorder_more, ll_pushorder;
	private MyListView lv_pushorderlist;
	
	/**
	 * 找货
	 */
	private View ll_supplyGoods;
	private MyListView lv_supplyGoods;
	private TextView tv_supplyGoods_more;

	/** 用户信息 **/
	private View ll_user;
	private TextView tv_name;
	private TextView tv_carno;
	private ImageView iv_attestation;//认证标志

	private ImageView img_error;
	private TextView tv_error;
	private View layout_error, layout_loading, layout_root_tran;

	private View layout_voice;
	private ImageView img_voice;
	private TextView tv_msg_tag;

	private OrderListAdapter pushOrderadapter, supplyGoodsadapter;

	private LocationClient mLocationClient;// 百度地图定位从定位sdk
	/**
	 * Each constant tags one query: it is passed to OrderRequestCallback and switched on in
	 * handlerMsg. SUPPLYGOODS is also the handler message code that triggers the nearby query, and
	 * NEWORDER and FAILEDORDER are also stored in runorder.
	 */
	private final int NEWORDER = 0;//查询运作新订单
	private final int PUSHORDERLIST = 1;//查询新推荐订单
	private final int SUPPLYGOODS = 2;//查询货源
	private final int FAILEDORDER = 3;//查询失败订单
	private final int MESSAGEGETNO = 4;//获取消息未读数
	
	/**
	 * Size of the last parsed push list. startInit resets it to 0, so it stays 0 until a non-empty
	 * push response arrives; loginNoPushOrder and the error-view click read 0 as no pushed orders.
	 */
	private int pushSize;

	/**
	 * First element of the latest operating or failed order list; startInit does not clear it, so
	 * after an empty response it still holds the earlier order.
	 */
	private LateOrder order;
	private View layout_ordertran;

	private View in_order_tran;


	private TextView tv_tran, tv_from, tv_to, tv_type, tv_status, tv_des;
	private View iv_goods;
	private ImageView iv_red;
	// 本地数据存储
	private KVActivitys kvAct;

	private CustomDialog1 dialog1;


	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_goods1, container,
				false);
		layout_serach = (View) view.findViewById(R.id.layout_serach);
		layout_msg = (View) view.findViewById(R.id.layout_msg);
		scview = (ScrollView) view.findViewById(R.id.scview);

		ll_wait_back_order = view.findViewById(R.id.ll_wait_back_order);

		rl_pushorder_more = view.findViewById(R.id.rl_pushorder_more);
		ll_pushorder = view.findViewById(R.id.ll_pushorder);
		lv_pushorderlist = (MyListView) view.findViewById(R.id.lv_pushorderlist);

		ll_supplyGoods = view.findViewById(R.id.ll_supplyGoods);
		lv_supplyGoods = (MyListView) view.findViewById(R.id.lv_supplyGoods);
		tv_supplyGoods_more = (TextView) view
				.findViewById(R.id.tv_supplyGoods_more);

		ll_user = view.findViewById(R.id.ll_user);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_carno = (TextView) view.findViewById(R.id.tv_carno);
		iv_attestation = (ImageView)view.findViewById(R.id.iv_attestation);

		layout_error = view.findViewById(R.id.layout_error);
		// The error image and text are looked up inside layout_error, so they belong to that
		// included layout.
		tv_error = (TextView) layout_error.findViewById(R.id.tv_error);
		img_error = (ImageView) layout_error.findViewById(R.id.img_error);
		layout_loading = view.findViewById(R.id.layout_loading);

		layout_ordertran = view.findViewById(R.id.layout_ordertran);

		/** 运作单部分 **/
		layout_root_tran = view.findViewById(R.id.layout_root_tran);
		// Row fields are looked up inside in_order_tran, the included order row, while the section
		// title tv_tran comes from the whole view.
		in_order_tran = (View) view.findViewById(R.id.in_order_tran);
		tv_tran = (TextView) view.findViewById(R.id.tv_tran);
		iv_goods = in_order_tran.findViewById(R.id.iv_goods);
		tv_from = (TextView) in_order_tran.findViewById(R.id.tv_from);
		tv_to = (TextView) in_order_tran.findViewById(R.id.tv_to);
		tv_type = (TextView) in_order_tran.findViewById(R.id.tv_type);
		tv_status = (TextView) in_order_tran.findViewById(R.id.tv_status);
		tv_des = (TextView) in_order_tran.findViewById(R.id.tv_des);
		iv_red = (ImageView) in_order_tran.findViewById(R.id.iv_red);
		// Both divider lines of the included row are hidden once here; nothing in this class shows
		// them again.
		in_order_tran.findViewById(R.id.line_bottom).setVisibility(View.GONE);
		in_order_tran.findViewById(R.id.line_bottom2).setVisibility(View.GONE);

		layout_voice = view.findViewById(R.id.layout_voice);
		img_voice = (ImageView) view.findViewById(R.id.img_voice);

		tv_msg_tag = (TextView) view.findViewById(R.id.tv_msg_tag);
		return view;
	}

	@Override
	public void initData() {
		kvAct = new KVActivitys(act);
		// Created here and stopped in onDestroyView; getLocationInfo uses it only when it is
		// non-null.
		mLocationClient = new LocationClient(act);

		layout_serach.setOnClickListener(this);
		tv_supplyGoods_more.setOnClickListener(this);
		layout_msg.setOnClickListener(this);

		layout_ordertran.setOnClickListener(this);

		rl_pushorder_more.setOnClickListener(this);
		in_order_tran.setOnClickListener(this);
		ll_user.setOnClickListener(this);
		layout_voice.setOnClickListener(this);
		layout_error.setOnClickListener(this);

		// 推单
		lv_pushorderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (myuser == null) {
					needLogin();
					return;
				}
				Intent data;
				PushOrder order = (PushOrder) parent.getItemAtPosition(position);
				// The credibility agreement is shown once per vehicle id: the first tap records
				// the id and opens the agreement page, later taps open OrderActivity directly.
				// Both intents carry the same orderid and status extras.
				if (kvAct.IsReadCredibilityPass(myuser.getUserInfo().getVhcId())) {
					data = new Intent(act, OrderActivity.class);
				} else {
					kvAct.addReadCredibility(myuser.getUserInfo().getVhcId());
					data = new Intent(act,
							AgreementCredibilityActivity.class);
				}
				data.putExtra("orderid", order.getId());
				data.putExtra("status", order.getStatus());
				startActivity(data);
			}
		});
		
		// 找货
		lv_supplyGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both branches open the tapped order with ORDER_RESEARCH as its origin: a
				// logged-out user gets Order2Activity through a plain Intent, a logged-in one gets
				// OrderActivity through the bundle-taking startActivity.
				if (myuser == null) {
					PushOrder order = (PushOrder) parent
							.getItemAtPosition(position);
					Intent data = new Intent(act, Order2Activity.class);
					data.putExtra("orderid", order.getId());
					data.putExtra("status", order.getStatus());
					data.putExtra("orderfrom", Order2Activity.ComeFrom.ORDER_RESEARCH);
					startActivity(data);
				} else {
					PushOrder order = (PushOrder) parent
							.getItemAtPosition(position);
					Bundle data = new Bundle();
					data.putString("orderid", order.getId());
					data.putInt("status", order.getStatus());
					data.putInt("orderfrom", OrderActivity.ComeFrom.ORDER_RESEARCH);
					startActivity(OrderActivity.class, data);
				}
			}
		});


		dialog1 = new CustomDialog1(act);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with initFilter in onStart, so the receiver is registered once per start/stop
		// cycle.
		if (mReceiver != null)
			act.unregisterReceiver(mReceiver);
	}

	private void initFilter() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络变化监听
		mFilter.addAction("android.location.PROVIDERS_CHANGED"); // gps
		// App-defined action; sending it reloads this screen through startInit.
		mFilter.addAction("cn.wl01.car.refresh_tran_push");
		act.registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		initFilter();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 监听网络变化
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction()) || "cn.wl01.car.refresh_tran_push".equals(intent.getAction())) {
				// startInit is called only from here, so every load of the screen follows one of
				// these two broadcasts.
				startInit();
			}
		}
	};

	/**
	 * Hides every section and resets pushSize first, so each section reappears only when its own
	 * response fills it. Offline, only the header and the offline error are set. Online, the
	 * nearby query runs for everyone, and the order, push and message queries run only for a
	 * logged-in user, since they need the user id.
	 */
	private void startInit() {
		layout_root_tran.setVisibility(View.GONE);
		ll_pushorder.setVisibility(View.GONE);
		ll_supplyGoods.setVisibility(View.GONE);
		layout_loading.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		pushSize = 0;
		// User status 2 or 5 shows the certification badge. Logged-out branches below set it
		// INVISIBLE, which keeps its space, unlike GONE.
		if (myuser != null && (myuser.getUserInfo().getStatus() == 2 || myuser.getUserInfo().getStatus() == 5)) {
			iv_attestation.setVisibility(View.VISIBLE);
		} else {
			iv_attestation.setVisibility(View.GONE);
		}
		if (DeviceUtils.checkNetworkConnection(act) == 0) {
			layout_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.goods_netclose_prompt);
			img_error.setImageResource(R.drawable.neterror);
			if (myuser != null) {
				// With no driver record the name and car-number views keep whatever they showed
				// before; tv_carno shows the account name.
				if (myuser.getcDriver() != null) {
					tv_carno.setVisibility(View.VISIBLE);
					tv_name.setText(myuser.getcDriver().getDriverName());
					tv_carno.setText(myuser.getUserInfo().getName());
				}
				if (myuser.getUserInfo().getStatus() == 2 || myuser.getUserInfo().getStatus() == 5)
					iv_attestation.setVisibility(View.VISIBLE);
			} else {
				tv_carno.setVisibility(View.GONE);
				tv_name.setText(getString(R.string.goods_unlogin));
				iv_attestation.setVisibility(View.INVISIBLE);
				layout_root_tran.setVisibility(View.GONE);
			}
		} else {
			getLocationList();
			if (myuser != null) {
				if (myuser.getcDriver() != null) {
					tv_carno.setVisibility(View.VISIBLE);
					tv_name.setText(myuser.getcDriver().getDriverName());
					tv_carno.setText(myuser.getUserInfo().getName());
				}
				getLateOrder();
				getPushOrderList();
				getMsgNo();
			} else {
				tv_carno.setVisibility(View.GONE);
				tv_name.setText(getString(R.string.goods_unlogin));
				iv_attestation.setVisibility(View.INVISIBLE);
				layout_root_tran.setVisibility(View.GONE);
			}
		}
		// Syncs the voice icon with the stored voice flag; for a logged-out user the icon is left
		// as it was.
		if (myuser != null) {
			if (myuser.isVoice()) {
				img_voice.setEnabled(true);
			} else {
				img_voice.setEnabled(false);
			}
		}
	}
	
	/**
	 * Which order query was sent last, NEWORDER or FAILEDORDER; it picks the targets of the two
	 * order clicks. An empty or failed new-order answer chains the failed query, so runorder then
	 * ends as FAILEDORDER.
	 */
	private int runorder = 0;

	/**
	 * Coordinates for the nearby query: gpsx takes the longitude and gpsy the latitude. startInit
	 * does not clear them, so later loads reuse the last fix until a new fix or a stored value
	 * replaces them.
	 */
	private String gpsx="";
	private String gpsy="";
	private void getLocationList() {
		// A stored value is split on commas: the second field becomes gpsx and the first gpsy, and
		// the query is queued at once, so it needs at least one comma. With nothing stored, one
		// fix is requested and the handler first checks for it after 2000 ms.
		String gpsxy = kvUser.getGPSXY();
		if (!TextUtils.isEmpty(gpsxy)) {
			String[] arrs = gpsxy.split(",");
			gpsx = arrs[1];
			gpsy = arrs[0];
			handler.sendEmptyMessage(SUPPLYGOODS);
		} else {
			getLocationInfo(0, locationListener);
			handler.sendEmptyMessageDelayed(SUPPLYGOODS, 2000);
		}
	}
	
	private void getMsgNo() {
		MessageGetNoRequest nReq = new MessageGetNoRequest(myuser.getUserInfo().getUserId()+"");
		ClientAPI.requestAPIServer(act, nReq.getMap(),new OrderRequestCallback(MESSAGEGETNO));
	}

	private void getLateOrder() {
		// runorder is set when the request is sent, not when it answers, so it reflects the last
		// order query started.
		runorder = NEWORDER;
		LateOrderRequest nReq = new LateOrderRequest(myuser.getUserInfo().getUserId()+"",1);
		ClientAPI.requestAPIServer(act, nReq.getMap(),new OrderRequestCallback(NEWORDER));
	}

	private void getFailOrder() {
		runorder = FAILEDORDER;
		FailOrdersRequest nReq = new FailOrdersRequest(myuser.getUserInfo().getUserId(),1);
		ClientAPI.requestAPIServer(act, nReq.getMap(),new OrderRequestCallback(FAILEDORDER));
	}
	
	private void getPushOrderList() {
		PushOrderListRequest nReq = new PushOrderListRequest(myuser.getUserInfo().getUserId()+"");
		ClientAPI.requestAPIServer(act, nReq.getMap(),new OrderRequestCallback(PUSHORDERLIST));
	}
	
	private void getNearOrders() {
		NearOrdersRequest nReq = new NearOrdersRequest();
		nReq.setGps(gpsx, gpsy);
		ClientAPI.requestAPIServer(act, nReq.getMap(),new OrderRequestCallback(SUPPLYGOODS));
	}
	
	/**
	 * Binds one query tag to its response. A success with the flag set and an OK code passes the
	 * data to handlerMsg. A server error only shows its description as a toast, leaving the
	 * section as startInit left it. A transport failure is handled as an empty response.
	 */
	class OrderRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		private int status;
		
		public OrderRequestCallback(int status) {
			this.status = status;
		}
		
		@Override
		public void onStart() {
			// Only the nearby-goods query shows the loading view.
			if (status==SUPPLYGOODS) {
				layout_loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse res = new BaseResponse(response);
			if (res.getFlag() && res.getCode() == HttpStatus.OK) {
				handlerMsg(res.getData(), status);
			} else {
				showToastShort(res.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			handlerMsg("", status);
		}

		@Override
		public void onFinish() {
			if (status==SUPPLYGOODS) {
				layout_loading.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills the section named by the tag from the JSON data; an empty string, including every
	 * transport failure, hides that section or shows the error. Every call ends by scrolling back
	 * to the top.
	 */
	public void handlerMsg(String json,int stauts) {
		switch (stauts) {
		case NEWORDER:
		case FAILEDORDER:
			// An empty new-order answer falls back to the failed-order query, which returns here
			// as FAILEDORDER; an empty failed-order answer only hides the row, so the chain runs
			// at most once.
			if (TextUtils.isEmpty(json)) {
				layout_root_tran.setVisibility(View.GONE);
				if (stauts==NEWORDER) {
					getFailOrder();
				}
				break;
			}
			List<LateOrder> orderList = GsonUtils.fromJsonList(json, LateOrder.class);
			// Only the first order is shown. prompts holds two string resources from
			// MappingManager: [0] the status text and [1] the description; a failed order uses
			// fixed status text but still takes the description.
			if (orderList != null && orderList.size() > 0) {
				order = orderList.get(0);
				int[] prompts = MappingManager.getOrderState(order.getStatus());
				if (stauts==NEWORDER) {
					tv_tran.setText("运作单");
					tv_status.setText(prompts[0]);
					tv_des.setText(prompts[1]);
				}else {
					tv_tran.setText("失败订单");
					tv_status.setText("竞价失败");
					tv_des.setText(prompts[1]);
				}
				tv_from.setText(order.getFromcity());
				tv_to.setText(order.getTocity());
				tv_type.setText(order.getGoostype());
				// Modes 5 and 15 hide the goods type, show iv_red and use the point_e72a2a
				// background; other modes show the type, hide iv_red and use point_5ad173.
				if (order.getOrd_mode()==5 || order.getOrd_mode()==15) {
					tv_type.setVisibility(View.GONE);
					iv_red.setVisibility(View.VISIBLE);
					iv_goods.setBackgroundResource(R.drawable.point_e72a2a);
				} else {
					tv_type.setText(order.getGoostype());
					tv_type.setVisibility(View.VISIBLE);
					iv_red.setVisibility(View.GONE);
					iv_goods.setBackgroundResource(R.drawable.point_5ad173);
				}
				layout_root_tran.setVisibility(View.VISIBLE);
			} else {
				layout_root_tran.setVisibility(View.GONE);
			}
			break;

		case PUSHORDERLIST:
			if (TextUtils.isEmpty(json)) {
				ll_pushorder.setVisibility(View.GONE);
			} else {
				List<PushOrder> pList = GsonUtils.fromJsonList(json, PushOrder.class);
				// A null parse counts as zero, so pushSize stays 0 and the section stays hidden.
				pushSize = pList!=null ? pList.size() : 0;
				if (pushSize > 0) {
					pushOrderadapter = new OrderListAdapter(act, pList,OrderListAdapter.OrderType.PUSHORDER);
					lv_pushorderlist.setAdapter(pushOrderadapter);
					ll_pushorder.setVisibility(View.VISIBLE);
				} else {
					ll_pushorder.setVisibility(View.GONE);
				}
			}
			break;
			
		case SUPPLYGOODS:
			// An empty or zero-size nearby list shows the shared error view with the empty-search
			// text; the error image keeps whatever it showed before.
			if (TextUtils.isEmpty(json)) {
				layout_error.setVisibility(View.VISIBLE);
				tv_error.setText(R.string.goods_empty_search);
			} else {
				List<PushOrder> pList = GsonUtils.fromJsonList(json, PushOrder.class);
				int size = pList!=null ? pList.size() : 0;
				if (size > 0) {
					supplyGoodsadapter = new OrderListAdapter(act, pList,OrderListAdapter.OrderType.NEARORDER);
					layout_error.setVisibility(View.GONE);
					lv_supplyGoods.setAdapter(supplyGoodsadapter);
					ll_supplyGoods.setVisibility(View.VISIBLE);
				} else {
					layout_error.setVisibility(View.VISIBLE);
					tv_error.setText(R.string.goods_empty_search);
				}
			}
			break;
		case MESSAGEGETNO:
			// The badge is a flag, not a count: any cnt above 0 shows it.
			if (TextUtils.isEmpty(json)) {
				tv_msg_tag.setVisibility(View.GONE);
			} else {
				MsgNo msgNo = GsonUtils.fromJson(json, MsgNo.class);
				if (msgNo != null && msgNo.getCnt() > 0) {
					tv_msg_tag.setVisibility(View.VISIBLE);
				} else {
					tv_msg_tag.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}
		scview.smoothScrollTo(0, 0);
	}
	
	/**
	 * 登录后，无推单时，提示去查找货源
	 */
	public void loginNoPushOrder() {
		// Reads pushSize from the last load, so a call made before the push response arrives also
		// sees 0 and shows the prompt.
		if (pushSize==0) {
			dialog1.showDialog("提示", "目前无推荐订单，是否去查找货源", "否", "是", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					// Confirming opens the goods search only for a logged-in user; otherwise it
					// asks for login.
					if (myuser == null) {
						needLogin();
						return;
					}
					startActivity(new Intent(act,ResearchGoodsActivity.class));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Intent data;
		Bundle bData;
		switch (v.getId()) {
		case R.id.layout_error:
			// The error view acts as a retry prompt: offline it offers network settings, logged
			// out it asks for login, with no pushed orders it opens the goods search; otherwise a
			// tap does nothing.
			if (DeviceUtils.checkNetworkConnection(act) == 0) {
				showNetDialog();
				break;
			}
			if (myuser == null) {
				needLogin();
				break;
			}
			if (pushSize==0) {
				startActivity(new Intent(act,ResearchGoodsActivity.class));
			}
			break;
		case R.id.ll_user:// 我的
			if (myuser == null) {
				needLogin();
			}
			break;
		case R.id.in_order_tran:// 运作单
			if (myuser == null) {
				needLogin();
				break;
			}
			// Follows runorder: after the new-order query it opens the operating-order page with
			// the whole LateOrder as an extra; after the failed query it opens Order2Activity with
			// ORDER_MISS as the origin.
			if (order!=null) {
				if (runorder==NEWORDER) {
					data = new Intent(act, OrderTranActivity.class);
					data.putExtra(LateOrder.class.getSimpleName(), order);
					startActivity(data);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("orderid", order.getId());
					bundle.putInt("status", order.getStatus());
					bundle.putInt("orderfrom", Order2Activity.ComeFrom.ORDER_MISS);
					startActivity(Order2Activity.class,bundle);
				}
			}
			break;

		case R.id.layout_msg:// 消息
			if (myuser == null) {
				needLogin();
				break;
			}
			startActivity(ListMsgActivity.class);
			break;

		case R.id.tv_supplyGoods_more:// 更多(找货)
		case R.id.layout_serach:// 货源
			if (myuser == null) {
				needLogin();
				break;
			}
			startActivity(new Intent(act,ResearchGoodsActivity.class));
			break;

		case R.id.layout_voice:// 声音
			if (myuser == null) {
				needLogin();
				break;
			}
			// Flips the stored voice flag through MyUserManager and mirrors it on the icon.
			if (myuser.isVoice()) {
				img_voice.setEnabled(false);
				MyUserManager.getInstance(act).setVoice(false);
			} else {
				img_voice.setEnabled(true);
				MyUserManager.getInstance(act).setVoice(true);
			}
			break;

		case R.id.layout_ordertran:// 运作单
			if (myuser == null) {
				needLogin();
				break;
			}
			bData = new Bundle();
			// The list page gets the runorder extra only when the last order query was the
			// failed-order one.
			if (runorder==FAILEDORDER) {
				bData.putString("runorder", "runorder");
			}
			startActivity(OrderTranListActivity.class,bData);
			break;

		}
	}

	/**
	 * 未读消息数
	 */
	private class MsgNo {
		/**
		 * Filled by Gson from the message-count response; only cnt is read.
		 */
		int cnt;

		public int getCnt() {
			return cnt;
		}

		public void setCnt(int cnt) {
			this.cnt = cnt;
		}
	}
	
	/**
	 * GPS打开提示框
	 */
	private void showGpsDialog() {
		// Its one listener calls DeviceUtils.openGPS and then closes the dialog.
		dialog1.showDialog("设置GPS", "请在 设置 > 定位服务 中打开定位", new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				DeviceUtils.openGPS(act);
				dialog1.dismiss();
			}
		});
	}
	
	private void showNetDialog() {
		// Shown when the error view is tapped offline; its listener calls DeviceUtils.openWifi and
		// closes the dialog.
		dialog1.showDialog("设置网络", "请在 设置 > 移动网络 中开启网络", new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				DeviceUtils.openWifi(act);
				dialog1.dismiss();
			}
		});
	}
	
	/**
	 * 获取定位
	 * @param span 时间差
	 * @param callBack 返回值
	 */
	private void getLocationInfo(int span,MyLocationListener callBack) {
		// Options are applied and the client started before the listener is registered and one fix
		// requested. The fix arrives later in the listener, which is why getLocationList polls
		// through the handler instead of waiting.
		if (mLocationClient!=null) {
			start(span);
			mLocationClient.registerLocationListener(callBack);
			mLocationClient.requestLocation();
		}
	}
	
	private void start(int span){
		initLocation();
		// The client is started only when it is not running, so repeated loads reuse one running
		// client with freshly set options.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(0);// 0:只执行一次
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);// 使用设置
	}
	
	// One listener for every request, so a reload or a retry registers no second one.
	private MyLocationListener locationListener = new MyLocationListener();

	// GPS监听坐标返回
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is dropped. Codes 162 to 167 request another fix at once through the
			// same listener; any other code is taken as a fix, and its longitude and latitude are
			// stored as text.
			if (location != null) {
				// 定位失败类型码，重新请求定位
				if (location.getLocType() >= 162
						&& location.getLocType() <= 167) {
					getLocationInfo(0,this);
				} else {
					gpsx = location.getLongitude() + "";
					gpsy = location.getLatitude() + "";
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the client started in start() when the view is destroyed.
		if (mLocationClient!=null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * Retries the nearby-goods query while no location is known. getLocationList queues the first
	 * check after 2000 ms, and each miss requeues another 2000 ms later. With triesLeft 3 the
	 * checks fall at about 2 s, 4 s and 6 s. After the third miss the counter resets to 3 for the
	 * next load, and the empty-search error is shown.
	 */
	private Handler handler = new Handler() {
		private int triesLeft = 3;
		@Override
		public void handleMessage(Message msg) {
			// Only SUPPLYGOODS messages are handled. Once coordinates are present the nearby query
			// is sent, and its callback shows and hides the loading view.
			if (msg.what == SUPPLYGOODS) {
				if (gpsx!="") {
					getNearOrders();
				} else {
					triesLeft--;
					if (triesLeft>0) {
						sendEmptyMessageDelayed(SUPPLYGOODS, 2000);
					} else {
						triesLeft = 3;
						// Giving up also hides the loading view and the push section before
						// showing the empty-search error.
						layout_loading.setVisibility(View.GONE);
						layout_error.setVisibility(View.VISIBLE);
						ll_pushorder.setVisibility(View.GONE);
						tv_error.setText(R.string.goods_empty_search);
					}
				}
			}
		};
	};

}
