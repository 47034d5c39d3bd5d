/*
 * Shows one freight order's details so a driver can look at it and bid, and works out how far away
 * the order is. After the screen is set up, initData reads the order id, status and origin from
 * the intent extras, and getOrder picks an endpoint based on that origin. The ConnectServer
 * callback passes the parsed OrderInfo to iniOrder, which fills the views, starts the countdown
 * timer and, through setActivity or setOrderState, chooses which button area to show. After the
 * order loads, a Handler message starts a location request, and the fix then updates the title
 * with the distance to the order's coordinates. Pressing the bid button opens a login dialog, and
 * a successful login restarts the app stack on the order screen.
 */
package cn.wl01.car.module.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.CommentCfgRequest;
import cn.wl01.car.common.http.request.FailOrderDetailRequest;
import cn.wl01.car.common.http.request.LoginRequest;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.KeyBoardUtils;
import cn.wl01.car.common.util.RegexUtil;
import cn.wl01.car.common.util.TimerUtil;
import cn.wl01.car.common.util.date.DateUtil;
import cn.wl01.car.common.widget.dialog.LoginDialog;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.engine.MappingManager;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.OrderAddress;
import cn.wl01.car.entity.OrderInfo;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.car.module.goodowner.GoodOwnerActivity;
import cn.wl01.car.module.person.ModPwdActivity;
import cn.wl01.car.module.person.RegPhoneValActivity;
import cn.wl01.car.module.person.RegisterActivity;
import cn.wl01.car.module.setting.AgreementCredibilityActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen state is shared through the fields below, so iniOrder, setActivity and the timer
 * callbacks all read and write the same order_info, price_status and from_status.
 */
public class Order2Activity extends BaseActivity {

	private int activity_type = 1;// 订单类型：1：议价单，2，一口价单
	private String order_id = "";// 订单号
	private TextView tv_order_bar_title, // 标题栏左上角的标题
			time_out; // 距离竞标结束时间
	private TextView tv_order_from, tv_order_to, // 起运地
			tv_total_distance, // 运输总距离
			tv_weight_volumn, // 货物说明
			tv_detail_title, // 货物名称
			tv_detail_msg, // 货物详细信息
			tv_address_title, tv_gooder_beizhu, // 货主备注
			tv_subjest; // 推荐车辆
	private Button btn_refuse; // 不感兴趣
	private Button btn_ok, // 竞标报价
			btn_cancel; // 撤销报价
	private RelativeLayout rl_order_ok; // 竞标报价区域
	private EditText edt_price; // 输入金额
	private TextView tv_price, tv_price_pre, // 元
			tv_order_state, tv_beizhu; // 是否建议加大车型

	/**
	 * When this is 0, setActivity shows the bidding area; any other value sends the screen to
	 * setOrderState(3), which takes its default branch.
	 */
	private int price_status = 0; // 交易状态
	private TextView tv_once_price, // 一口价金额
			tv_once_price_beizhu;
	private int from_status = 0; // 1：推荐列表，2
																// ：搜索，3：失标，4：完成
	private TextView tv_cancel_time; // 取消时间和提示信息
	private RatingBar rtb_tv_goodowner_lv;
	private RelativeLayout rl_order_cancel; // 撤销报价
	// ----------------------------------------------------------------订单信息----------------------------------------------------------------
	private OrderInfo order_info = new OrderInfo();

	private RelativeLayout rl_order_miss; // 失标
	private TextView tv_miss_price, // 失标价格
			tv_detail_no; // 失标单号
	/**
	 * Read from the same "status" extra as price_status, but with a default of 0, and passed on to
	 * getMissBottomText for the lost-bid text.
	 */
	private int miss_order_state = 0;
	/**
	 * Values for the "orderfrom" extra. They choose the request endpoint in getOrder, whether the
	 * countdown runs, and the text on the refuse button.
	 */
	public interface ComeFrom {
		int ORDER_RECOMMEND = 1,
				ORDER_RESEARCH = 2,
				ORDER_MISS = 3,
				ORDER_FINISH = 4;

	}
	
	// --------------------------------地图
	public LocationClient mLocationClient;
	/**
	 * The order's coordinates, stored from the response before the location request starts; gpsx
	 * is used as longitude and gpsy as latitude.
	 */
	private double gpsx, gpsy;
	/**
	 * The device position from the latest location fix, read later by setGpsOrder.
	 */
	private double longitude, latitude;

	// ---------------------------------------------------------------------------------------------
	// 地图--------------------------------------------------------
	// 获取定位信息

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// A null location is dropped, so the title keeps whatever distance it last showed.
			if (location != null) {

				// Location types 162 to 167 are retried by calling getLocationInfo again with this
				// same listener; no message is sent, so the distance is not updated until a later
				// fix arrives.
				if (location.getLocType() >= 162 && location.getLocType() <= 167) {// 定位失败时重新请求
					getLocationInfo(0, this);
				} else {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					// The distance is not computed here; it is posted to the handler, which calls
					// setGpsOrder.
					handler.sendEmptyMessage(2);

				}
			}
		}

	}

	/**
	 * Does nothing when mLocationClient is null, which is why createActivity has to create it
	 * before any order response arrives. The type argument is passed to start but has no effect
	 * there.
	 */
	public void getLocationInfo(int type, MyLocationListener locationListener) {
		if (mLocationClient != null) {
			start(type);
			mLocationClient.registerLocationListener(locationListener);
			mLocationClient.requestLocation();
		}
	}

	private void start(int type) {
		// Options are applied every time, before the client starts or before an explicit request
		// on a client that is already running.
		initLocation();
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}

	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll coordinates are what the Baidu LatLng and DistanceUtil calls in setGpsOrder
		// expect.
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	// --------------------------------地图------------------
	@Override
	public void createActivity(Bundle savedInstanceState) {
		// The location client is created here, so the null check in getLocationInfo passes once an
		// order has loaded.
		setContentView(R.layout.activity_order);
		// 地图
		mLocationClient = new LocationClient(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the countdown stops onTick and onFinish from writing to views after the
		// screen is gone. The client is stopped only if it was started.
		if (timer != null) {
			timer.cancel();
		}
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
	}

	@Override
	public void initUI() {
		tv_order_bar_title = (TextView) findViewById(R.id.tv_order_bar_title);
		time_out = (TextView) findViewById(R.id.tv_title_time);
		// 起运地
		tv_order_from = (TextView) findViewById(R.id.tv_order_from);
		tv_order_to = (TextView) findViewById(R.id.tv_order_to); // 目的地
		tv_total_distance = (TextView) findViewById(R.id.tv_total_distance); // 运输总距离
		tv_weight_volumn = (TextView) findViewById(R.id.tv_weight_volumn); // 货物说明
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title); // 货物名称
		tv_detail_msg = (TextView) findViewById(R.id.tv_detail_msg); // 货物详细信息
		
		tv_address_title = (TextView) findViewById(R.id.tv_address_title);
		tv_gooder_beizhu = (TextView) findViewById(R.id.tv_gooder_beizhu); // 货主备注
		tv_subjest = (TextView) findViewById(R.id.tv_subjest); // 推荐车辆

		// 竞标按钮区域
		rl_order_ok = (RelativeLayout) findViewById(R.id.rl_order_ok);
		btn_refuse = (Button) findViewById(R.id.btn_refuse); // 不感兴趣
		btn_ok = (Button) findViewById(R.id.btn_ok); // 竞标报价
		edt_price = (EditText) findViewById(R.id.edt_price); // 输入金额
		tv_price_pre = (TextView) findViewById(R.id.tv_price_pre); // 元
		tv_once_price_beizhu = (TextView) findViewById(R.id.tv_once_price_beizhu);
		tv_once_price = (TextView) findViewById(R.id.tv_once_price); // 价格
		tv_cancel_time = (TextView) findViewById(R.id.tv_cancel_time);

		rtb_tv_goodowner_lv = (RatingBar) findViewById(R.id.rtb_tv_goodowner_lv);
		rl_order_cancel = (RelativeLayout) findViewById(R.id.rl_order_cancel); // 撤销报价
		btn_cancel = (Button) findViewById(R.id.btn_cancel); // 撤销报价
		tv_beizhu = (TextView) findViewById(R.id.tv_beizhu); // 是否建议加大车型
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);

		rl_order_miss = (RelativeLayout) findViewById(R.id.rl_order_miss);
		tv_miss_price = (TextView) findViewById(R.id.tv_miss_price);
		tv_detail_no = (TextView) findViewById(R.id.tv_detail_no); // 失标单号

		findViewById(R.id.btn_title_bar_cancel).setOnClickListener(this);
		findViewById(R.id.btn_good_owner).setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		findViewById(R.id.btn_title_bar_save).setOnClickListener(this);
		// Closes the keyboard when the order content is touched. Returning false lets the view go
		// on handling the touch, so scrolling still works.
		findViewById(R.id.slv_order_msg).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						KeyBoardUtils.closeKeybord(edt_price,
								IActivityManager.getCurrentAct());
						return false;
					}
				});
	}

	private String use_id = "";
	private LoginDialog login_dialog;

	@Override
	public void initData() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		List<CommentCfgRequest.CommentCfg> cfg = BaseInfoManager.getCommentCfg(this).getV2S();
		// The number of stars equals the number of comment-config entries, so the owner rating
		// scale follows that config.
		rtb_tv_goodowner_lv.setNumStars(cfg.size());
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			order_id = bdata.getString("orderid");
			// If the key is missing, price_status falls back to AREA_ORDER_PRE (1), which is
			// nonzero, so setActivity goes to the non-bidding branch. It stays 0 only when no
			// extras were passed at all, or when "status" is 0 (the login flow passes 0).
			price_status = bdata.getInt("status", PlaceArea.AREA_ORDER_PRE);
			from_status = bdata.getInt("orderfrom", ComeFrom.ORDER_RECOMMEND);
			miss_order_state = bdata.getInt("status");
		}
		use_id = "";
		login_dialog = new LoginDialog(this);
		// The first listener sends the user to phone registration; the second one tries to log in
		// with what was typed into the dialog.
		login_dialog.setBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login_dialog.dismiss();
				startActivity(RegPhoneValActivity.class);

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logining();
			}
		});

		// The order is requested only after login_dialog exists, because the response path can
		// lead to the bid button opening it.
		getOrder();

	}

	private void logining() {
		String userName = login_dialog.getCarNo();
		// The password is trimmed and lower-cased before the empty check, so input made only of
		// spaces is rejected.
		String password = login_dialog.getPassword().trim().toLowerCase();
		// The plate must be one CJK character followed by six letters or digits, seven characters
		// in total. For example, "京A12345" passes and "京A1234" fails.
		if (!RegexUtil.Validate("^[\\u4e00-\\u9fa5]{1}[a-zA-Z0-9]{1}[a-zA-Z0-9]{5}$", userName)) {
			showToastLong(getString(R.string.login_error_carno));
		} else if (TextUtils.isEmpty(password)) {
			showToastLong(getString(R.string.password_input_error));
		} else {
			LoginRequest request = new LoginRequest(userName, password);
			ClientAPI.requestAPIServer(this, request.getMap(),
					new LoginHttpRequestCallback());
		}
	}

	// 按订单来源获取订单详情
	private void getOrder() {
		// With no connection, no request is made and the loading dialog is hidden, so the screen
		// stays empty.
		if (DeviceUtils.checkNetworkConnection(this) == 0) {
			popDialog.hide();
			showToastLong(getString(R.string.net_timeout_error));
		} else {
			HashMap<String, Object> parMap = new HashMap<String, Object>();
			parMap.put("id", order_id);
			// Every branch uses CALL_BACK_GET, so all three responses go through the same doSucess
			// path into iniOrder.
			if (from_status == ComeFrom.ORDER_RESEARCH) {
				ClientAPI.getNearOrder(this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET));
			} else if (from_status == ComeFrom.ORDER_MISS) {
				FailOrderDetailRequest req = new FailOrderDetailRequest(
						String.valueOf(myuser.getUserInfo().getUserId()), order_id);
				ClientAPI.requestAPIServer(this, req.getMap(), new ConnectServer(CallBackType.CALL_BACK_GET));
			} else {
				// Recommended, finished and any other origin use the vehicle id of the logged-in
				// user together with the order id.
				parMap.put("vhc_id", myuser.getUserInfo().getVhcId());
				ClientAPI.getOrderMsg(this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET));
			}
		}
	}

	private int passwordErrorNum;

	// 设置订单状态
	private void setOrderState(int status, double price, String beizhu) {
		// Only ORDER_ENABLE and ORDER_ENABLE_TIMEOUT have their own branches; every other status,
		// including the 3 passed by setActivity, takes the default branch.
		switch (status) {
		case OrderPlaceState.ORDER_ENABLE:
			setShowArea(PlaceArea.AREA_ORDER_PRE);
			setButton(true);
			break;
		case OrderPlaceState.ORDER_ENABLE_TIMEOUT:
			setShowArea(PlaceArea.AREA_ORDER_PRE);
			setButton(false);
			time_out.setText(getString(R.string.order_thishi_timeout));
			break;
		default:
			// In the default branch, lost-bid orders show the lost area with the order number.
			// Every other origin gets AREA_ORDER_FINISH, which setShowArea treats as hiding all
			// three areas.
			if (from_status == ComeFrom.ORDER_MISS)
			{
				setShowArea(PlaceArea.AREA_ORDER_MISS);
				time_out.setText(getString(R.string.order_thishi_timeout));
				tv_miss_price.setText(order_info
						.getMissBottomText(miss_order_state));
				tv_detail_no.setVisibility(View.VISIBLE);
			} else {
				setShowArea(PlaceArea.AREA_ORDER_FINISH);
				time_out.setText(getString(R.string.order_thishi_timeout));
			}

			break;
		}
	}

	private void setShowArea(int _type) {
		// The cancel-time text is hidden on every call, whatever area is chosen.
		tv_cancel_time.setVisibility(View.GONE);
		if (_type == PlaceArea.AREA_ORDER_PRE) {
			rl_order_ok.setVisibility(View.VISIBLE);
			rl_order_cancel.setVisibility(View.GONE);
			rl_order_miss.setVisibility(View.GONE);
		} else if (_type == PlaceArea.AREA_ORDER_AFTER) {
			rl_order_ok.setVisibility(View.GONE);
			rl_order_cancel.setVisibility(View.VISIBLE);
			rl_order_miss.setVisibility(View.GONE);
		} else if (_type == PlaceArea.AREA_ORDER_MISS) {
			rl_order_ok.setVisibility(View.GONE);
			rl_order_cancel.setVisibility(View.GONE);
			rl_order_miss.setVisibility(View.VISIBLE);
		} else {
			rl_order_ok.setVisibility(View.GONE);
			rl_order_cancel.setVisibility(View.GONE);
			rl_order_miss.setVisibility(View.GONE);
		}
	}

	/**
	 * Enabling or disabling both buttons and the price box together keeps the input and its
	 * actions in step; the grey colours mark the disabled state.
	 */
	private void setButton(boolean _yes) {
		btn_refuse.setEnabled(_yes);
		btn_ok.setEnabled(_yes);
		edt_price.setEnabled(_yes);
		if (_yes) {
			edt_price.setHint(getString(R.string.order_edt_price_hint));
			tv_price_pre.setTextColor(getResources().getColor(
					R.color.black_333333));
			btn_refuse.setTextColor(getResources().getColor(
					R.color.black_585858));
		} else {
			edt_price.setHint("");
			tv_price_pre.setTextColor(getResources().getColor(
					R.color.grey_cfcfcf));
			btn_refuse.setTextColor(getResources().getColor(
					R.color.grey_cfcfcf));
		}
	}

	private MyTimerUtil timer;

	private void setActivity(double _price, long time) {
		// Example: a bid order (activity_type 1) opened with status 0 shows the editable price
		// box. A fixed-price order shows the amount as text instead, prefixed by
		// order_once_price_pre.
		if (price_status == 0) {
			if (activity_type == 1) {
				tv_once_price.setVisibility(View.GONE);
				tv_once_price_beizhu.setVisibility(View.GONE);

				tv_price_pre.setVisibility(View.VISIBLE); // 元
				edt_price.setVisibility(View.VISIBLE);
			} else {
				tv_once_price.setVisibility(View.VISIBLE);
				tv_once_price_beizhu.setVisibility(View.VISIBLE);

				tv_price_pre.setVisibility(View.GONE); // 元
				edt_price.setVisibility(View.GONE);
				tv_once_price
						.setText(new StringBuilder(getString(R.string.order_once_price_pre))
								.append(_price).toString());
			}
			// For lost-bid or finished origins, the refuse button keeps its layout text.
			if (from_status == ComeFrom.ORDER_RECOMMEND) {
				btn_refuse.setText("不感兴趣");
			} else if (from_status == ComeFrom.ORDER_RESEARCH) {
				btn_refuse.setText("返回");
			}

			setShowArea(PlaceArea.AREA_ORDER_PRE);
			// An error carried in the order disables bidding and shows the error, even if time
			// remains.
			if (order_info != null
					&& !TextUtils.isEmpty(order_info.getError())) {
				setButton(false);
				showToastLong(order_info.getError());
			} else {
				// Here, time is the remain value from iniOrder. Zero or less disables bidding
				// straight away, without waiting for the timer's onFinish.
				if (time > 0) {
					setButton(true);
				} else {
					setButton(false);
					time_out.setText(getString(R.string.order_thishi_timeout));
				}
			}
		} else {
			setOrderState(3, _price, "");
		}
	}

	private String formatTime(long millis) {
		String temp = "";
		// The value is in milliseconds, as onTick passes millisUntilFinished. For example, 90061000
		// gives "1天1小时1分1秒" and 61000 gives "1分1秒". Day and hour are dropped when zero, but
		// minutes and seconds always appear.
		double day = Math.floor(millis / (24 * 60 * 60 * 1000));
		double hour = Math
				.floor((millis - (day * 1000 * 60 * 60 * 24)) / (60 * 60 * 1000));
		double minutes = Math.floor((millis - (day * 1000 * 60 * 60 * 24) - (hour * 1000 * 60 * 60))
				/ (60 * 1000));
		double secs = Math.floor((millis - (day * 1000 * 60 * 60 * 24) - (hour * 1000 * 60 * 60) - (minutes * 1000 * 60))
				/ (1000));
		if (day != 0) {
			temp = temp + (int) day + "天";
		}
		if (hour != 0) {
			temp += (int) hour + "小时";
		}

		return temp + (int) minutes + "分" + (int) secs + "秒";
	}

	private class MyTimerUtil extends TimerUtil {
		public MyTimerUtil(long totalTime, long downValue) {
			super(totalTime, downValue);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The {count} placeholder in the template is replaced with the formatted remaining
			// time on every tick.
			time_out.setText(getString(R.string.order_accept_time).replace(
					"{count}", formatTime(millisUntilFinished)));
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the bidding area stays visible but is disabled, and the
			// timeout text replaces the countdown.
			setOrderState(OrderPlaceState.ORDER_ENABLE_TIMEOUT, 0, "");
		}
	}

	private ArrayList<View> contact_views = new ArrayList<View>();

	/**
	 * Addresses are listed in two passes into the same container: the first takes every entry
	 * whose type is not 0, the second every entry whose type is not 1. An entry with any other
	 * type appears in both passes.
	 */
	private void addAddressList() {
		LinearLayout ll_address_list = (LinearLayout) findViewById(R.id.ll_address_list);
		int address_no = 0;
		for (OrderAddress address : order_info.getOrderAddress()) {
			if (address.getType() != 0) {
				View child = View.inflate(this, R.layout.item_address, null);
				ll_address_list.addView(child);
				TextView tv_address = (TextView) child.findViewById(R.id.tv_address);
				TextView tv_contact_man = (TextView) child.findViewById(R.id.tv_contact_man);
				TextView tv_time = (TextView) child.findViewById(R.id.tv_time);

				address_no++;
				// Numbers are added only when the order has more than two addresses. For example,
				// with three addresses, the entries read as the mapped label followed by 1, 2, and
				// so on, and numbering restarts at each pass.
				if (order_info.getOrderAddress().size() <= 2) {
					tv_address.setText(MappingManager.getAddress(address.getType()) + "：" + address.getAddress());
				} else {
					tv_address.setText(MappingManager.getAddress(address.getType())
										+ address_no + "："
										+ address.getAddress());
				}
				tv_address.setText(tv_address.getText() + "(装卸" + address.getWait_time() + "小时)");
				// Only the first entry of each pass has its time row made visible.
				if (address_no == 1) {
					tv_time.setVisibility(View.VISIBLE);
				}
				// The first pass uses the order_address_time template; the second pass uses
				// order_address_del_time.
				tv_time.setText(String.format(getString(R.string.order_address_time), address.getDeli_time()));
				tv_contact_man.setText(String.format(getString(R.string.order_address_man), address.getLinkman(), address.getTel()));
			}
		}
		address_no = 0;
		for (OrderAddress address : order_info.getOrderAddress()) {
			if (address.getType() != 1) {
				View child = View.inflate(this, R.layout.item_address, null);
				ll_address_list.addView(child);
				TextView tv_address = (TextView) child.findViewById(R.id.tv_address);
				TextView tv_contact_man = (TextView) child.findViewById(R.id.tv_contact_man);
				TextView tv_time = (TextView) child.findViewById(R.id.tv_time);

				address_no++;
				if (order_info.getOrderAddress().size() <= 2) {
					tv_address.setText(MappingManager.getAddress(address.getType()) + "：" + address.getAddress());
				} else {
					tv_address.setText(MappingManager.getAddress(address.getType())
										+ address_no + "："
										+ address.getAddress());
				}
				tv_address.setText(tv_address.getText() + "(装卸" + address.getWait_time() + "小时)");
				if (address_no == 1) {
					tv_time.setVisibility(View.VISIBLE);
				}
				tv_time.setText(String.format(
						getString(R.string.order_address_del_time),
						address.getDeli_time()));
				tv_contact_man.setText(String.format(
						getString(R.string.order_address_man),
						address.getLinkman(), address.getTel()));
				// Only the first entry of the second pass gets the extra top margin on its time
				// row.
				if (address_no == 1) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_time.getLayoutParams();
					lp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgl_dimen_14px_dp);
				}
			}
		}
	}

	private void iniOrder(OrderInfo order) {
		if (order != null) {
			// A null order leaves the screen unchanged, so the content view stays hidden.
			order_info = order;
			findViewById(R.id.slv_order_msg).setVisibility(View.VISIBLE);
			// Remaining bid time is the close time minus the server's current time, both converted
			// by DateUtil.getMTime; it drives both the countdown and setActivity.
			long remain = DateUtil.getMTime(order_info.getClose_time())
					- DateUtil.getMTime(order_info.getNow_time());

			// 信用等级是否显示
			if (myuser == null
					|| order_info.getOrdMode() == 5 || order_info.getOrdMode() == 15) {
				findViewById(R.id.ll_lv).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_lv).setVisibility(View.VISIBLE);
			}

			if (from_status == ComeFrom.ORDER_MISS || from_status == ComeFrom.ORDER_FINISH) {

			} else {
				// Any earlier timer is cancelled before a new one starts, so when iniOrder runs
				// again (as after a cancel), only one countdown updates time_out.
				if (timer != null) {
					timer.cancel();
				}
				timer = new MyTimerUtil(remain, 1000);
				timer.start();
			}
			// Bid orders use getAmount; every other transport mode is treated as fixed price and
			// uses getAction_Amount. The activity_type set here is read by setActivity and by the
			// cancel handler.
			if ("TRAN_MODE_BID".equals(order.getTransname().toUpperCase())) {
				activity_type = 1;
				setActivity(order_info.getAmount(), remain);
				btn_ok.setText(getString(R.string.order_btn_ok_price));
			} else {
				activity_type = 2;
				setActivity(order_info.getAction_Amount(), remain);
				btn_ok.setText(getString(R.string.order_btn_ok));
			}

			// The title shows 0 km until setGpsOrder replaces it after a location fix.
			tv_order_bar_title.setText("距您0公里");
			tv_order_from.setText(order_info.getFromcity());
			tv_order_to.setText(order_info.getTocity());
			tv_total_distance.setText(String.format(getString(R.string.order_text_distance_all), order_info.getMileage()));
			tv_weight_volumn.setText(order_info.getGoodDecs());
			tv_detail_no.setText("运单号：" + order_info.getNo());

			tv_detail_msg.setText(order_info.getGoodDetail());

			tv_gooder_beizhu.setText(String.format(
					getString(R.string.order_text_gooder_beizhu),
					order_info.getRemark()));
			tv_subjest.setText(String.format(
					getString(R.string.order_text_sugest_car),
					order_info.getLength(), order_info.getBroad()));
			if (order_info.getGoodOwner() != null) {
				rtb_tv_goodowner_lv
						.setRating(order_info.getGoodOwner().getRate());
			}

			addAddressList();

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 竞标
		case R.id.btn_ok:
			// Pressing the bid button asks the user to log in through the dialog; no bid request
			// is sent from here.
			login_dialog.show();
			break;
		case R.id.btn_refuse:
			iActManage.finishActivity(this);
			break;
		case R.id.btn_good_owner:
			Bundle data = new Bundle();
			// The shipper id from the loaded order is passed on, so this relies on getOrder having
			// succeeded.
			data.putInt("shipper_id", order_info.getShipperId());
			startActivity(GoodOwnerActivity.class, data);
			break;
		case R.id.btn_title_bar_save:
			startActivity(AgreementCredibilityActivity.class);
			break;
		case R.id.btn_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Selects which branch doSucess and doFail take for a response.
	 */
	private interface CallBackType {
		int CALL_BACK_RUFUSE = 0,
				CALL_BACK_ACCESPT = 1,
				CALL_BACK_GET = 2,
				CALL_BACK_GET_RANKING = 3,
				CALL_BACK_CONCEL = 4,
				CALL_BACK_GET_MAXMAN = 5;

	}

	public void showConfirmDialog(String title, String msg, String str_left,
			String str_right, View.OnClickListener rListener) {
		// The shared dialog is dismissed before being reconfigured, so a dialog that is already
		// open is reset. Only the right button gets a listener.
		tish_dialog.dismiss();
		tish_dialog.setTMessage(title, msg);
		tish_dialog.setButtonLeft(str_left);
		tish_dialog.setButtonRight(str_right);
		tish_dialog.setBtnClickListener(null, rListener);
		tish_dialog.setTouchType(0);
		tish_dialog.show();
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		/**
		 * Defaults to CALL_BACK_RUFUSE, but every instance replaces it through the constructor.
		 */
		int call_type = CallBackType.CALL_BACK_RUFUSE;

		ConnectServer(int _type) {
			call_type = _type;
		}

		@Override
		public void onStart() {
			popDialog.show(Order2Activity.this, 1);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String string) {
			BaseResponse reobj = new BaseResponse(string);
			// A response counts as success only when the flag is true and the code is
			// HttpStatus.OK. Anything else, including flag true with another code, goes to doFail
			// with the same type.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				doSucess(call_type, reobj);
			} else {
				doFail(call_type, reobj);
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Transport failures show only a toast; the screen keeps its current state.
			showToastShort(getString(R.string.net_timeout_error));
		}
	}

	private void doSucess(int type, BaseResponse reobj) {
		switch (type) {
		case CallBackType.CALL_BACK_CONCEL:
			showToastShort("撤消报价成功");
			// Resetting price_status to 0 makes the iniOrder call below show the bidding area
			// again. Bid orders also have their amount cleared before the screen is rebuilt.
			price_status = 0;
			if (activity_type == 1) {
				order_info.setAmount(0);
			}
			iniOrder(order_info);
			// After a cancel, buttons end up disabled even if setActivity enabled them.
			setButton(false);
			break;
		case CallBackType.CALL_BACK_GET:
			OrderInfo order = reobj.getObj(OrderInfo.class);
			// The order's coordinates are stored before message 1 starts location, so setGpsOrder
			// has a destination once a fix arrives.
			gpsx = order.getGpsx();
			gpsy = order.getGpsy();
			iniOrder(order);
			handler.sendEmptyMessage(1);
			break;
		case CallBackType.CALL_BACK_RUFUSE:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	private void doFail(int type, BaseResponse reobj) {
		switch (type) {
		case CallBackType.CALL_BACK_ACCESPT:
			if (reobj != null) {
				showToastShort(reobj.getDescription());
			}
			break;
		case CallBackType.CALL_BACK_RUFUSE:
			if (reobj != null) {
				showToastShort(reobj.getDescription());
			}
			break;
		case CallBackType.CALL_BACK_CONCEL:
			if (reobj != null) {
				showToastShort(reobj.getDescription());
			}
			break;

		case CallBackType.CALL_BACK_GET:
			// For a lost order, the NO_FIND code gets its own message; any other failure shows the
			// generic load error.
			if (reobj != null && reobj.getCode() == HttpStatus.Order.NO_FIND) {// 订单已经不存在
				showToastShort(getString(R.string.order_not_find));
			} else {
				showToastShort(getString(R.string.order_get_failed));
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes after the order loads and starts a location request; message 2 comes
			// from the location listener and redraws the distance.
			if (msg.what == 1) {
				getLocationInfo(0, new MyLocationListener());
			} else if (msg.what == 2) {
				setGpsOrder();
			}
		}
	};

	private void setGpsOrder() {
		LatLng pt_start = new LatLng(latitude, longitude);
		LatLng pt_end = new LatLng(gpsy, gpsx);
		// DistanceUtil returns metres. They are divided by 1000 and rounded half-up to one decimal
		// place, so 12345 m becomes "距您12.3公里".
		tv_order_bar_title.setText("距您"
				+ new BigDecimal(
						DistanceUtil.getDistance(pt_start, pt_end) / 1000)
						.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()
				+ "公里");
	}

	/**
	 * Status codes for setOrderState. Only the first two get their own handling there; the rest
	 * share the default branch.
	 */
	private interface OrderPlaceState {
		int ORDER_ENABLE = 1, // 可以报价
				ORDER_ENABLE_TIMEOUT = 2, // 报价已超时
				ORDER_UNENABLE_OK_OTHER = 3,
				ORDER_UNENABLE_OK_ME = 4,
				ORDER_UNENABLE_NO = 5,
				ORDER_UNENABLE_NO_TIMEOUT = 6,
				ORDER_UNENABLE_NO_HALF = 7;

	}

	private final int ACCOUNT_ERROR = 1, PASSWORD_ERROR = 2;
	private void createDialog(int _error)
	{
		switch (_error)
		{
			case ACCOUNT_ERROR:
				showConfirmDialog(getString(R.string.dlg_msg_notused),getString(R.string.dlg_msg_regaccount),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								hideDialog();
								String loginUserName=login_dialog.getCarNo();
								// 保存输入信息
								SavaFillMsgDao sdbObject = new SavaFillMsgDao(mApplication);
								sdbObject.delWidgets("regist");
								
								// The plate is split for the registration form: characters 2 to 6
								// are the number, character 0 the CJK prefix and character 1 the
								// letter. For example, "京A12345" gives "12345", "京" and "A". This
								// needs a plate of at least seven characters at the time of the
								// click.
								RegisterActivity.saveSData(sdbObject, login_dialog.getPassword(),loginUserName.substring(2,7),
															loginUserName.substring(0,1),loginUserName.substring(1,2));
								
								startActivity(RegPhoneValActivity.class);
								
							}
						});
				break;
				
			case PASSWORD_ERROR:
				showConfirmDialog(
										getString(R.string.password_error),
										getString(R.string.dlg_password_msg_error).replace("{count}",(5-passwordErrorNum)+""),
										new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
											
												hideDialog();
												startActivity(ModPwdActivity.class);
												
											}
										});
				break;
		}
	}
	class LoginHttpRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback
	{
		@Override
		public void onStart()
		{
			popDialog.show(IActivityManager.getCurrentAct());
		}
	
		@Override
		public void onFinish()
		{
			popDialog.hide();
		}
		@Override
		public void onSuccess(String response)
		{
			try
			{
				BaseResponse userResponse = new BaseResponse(response);
				// Flag true with any code other than OK only shows the server's description.
				if (userResponse.getFlag())
				{
					if (userResponse.getCode() == HttpStatus.OK)
					{
						UserInfo info = userResponse
								.getObj(UserInfo.class);
						MyUserManager.getInstance(Order2Activity.this).setLoginUserInfo(info);
						// The vehicle id and plate are saved locally, on top of the in-memory user
						// manager.
						kvUser.setVhcId(info.getVhcId());
						kvUser.saveCarNo(login_dialog.getCarNo());
						Bundle data = new Bundle();
						data.putString("orderid",order_id);
						// Status 0 and the research origin make the reopened screen show the
						// bidding area and fetch the order through getNearOrder.
						data.putInt("status",0);
						data.putInt("orderfrom", ComeFrom.ORDER_RESEARCH);
						// All activities are finished before Home and the order screen start, so
						// the new order screen sits on a fresh stack above Home.
						iActManage.finishAll();
						startActivity(HomeActivity.class);
						startActivity(OrderActivity.class,data);
						showToastShort("登录成功");
						login_dialog.dismiss();
					}
					else
					{// 其他原因
						showToastShort(userResponse.getDescription());
						
					}
				}
				else
				{
					if (userResponse.getCode() == HttpStatus.Login.MOBILE_MISS)
					{  
						createDialog(ACCOUNT_ERROR);
					}
					// 密码错误
					else if (userResponse.getCode() == HttpStatus.Login.PASSWORD_ERROR)
					{
						// The failure count comes from the response data; if it is not a number,
						// the exception is caught below and shown as a toast.
						passwordErrorNum = Integer.parseInt(userResponse.getData());
						// Fewer than 3 failures shows a plain toast, 3 to 5 shows the dialog with
						// the remaining attempts, and more than 5 shows the server's description.
						if (passwordErrorNum < 3)
						{
							showToastLong(getString(R.string.password_error));
						}
						else if (passwordErrorNum >= 3 && passwordErrorNum <= 5)
						{
							// 显示错误密码次数的
							createDialog(PASSWORD_ERROR);
						}
						else
						{
							showToastLong(userResponse.getDescription());
						}
					}
					else if (userResponse.getCode() == HttpStatus.Login.MOBILE_LOCK)
					{
						showToastLong(userResponse.getDescription());
					}
					else
					{// 其他原因
							showToastLong(userResponse.getDescription());
						
					}
				}
			}
			catch (Exception e)
			{
				showToastLong("Exception" + e.getMessage());
			}
			
		}
		@Override
		public void onFailure(int code, String msg)
		{
			showToastShort(getString(R.string.net_timeout_error));
		}
	}
	
	

	/**
	 * Selects which action area setShowArea shows. AREA_ORDER_PRE is also the default for a
	 * missing "status" extra.
	 */
	public interface PlaceArea {
		int AREA_ORDER_PRE = 1, // 可以报价
				AREA_ORDER_AFTER = 2,
				AREA_ORDER_MISS = 3, // 失标
				AREA_ORDER_FINISH = 4;
	}

}
