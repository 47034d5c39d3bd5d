package cn.wl01.car.module.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.CommentCfgRequest;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.KeyBoardUtils;
import cn.wl01.car.common.util.StringUtil;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.util.TimerUtil;
import cn.wl01.car.common.util.date.DateUtil;
import cn.wl01.car.common.widget.OrderAddressView;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.OrderAddress;
import cn.wl01.car.entity.OrderInfo;
import cn.wl01.car.module.goodowner.GoodOwnerActivity;
import cn.wl01.car.module.setting.AgreementCredibilityActivity;
import cn.wl01.car.pay.BankActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity2 extends BaseActivity {
	
	private int activity_type = 1;       //1 竞价  2 一口价
    private String order_id = "";
    /**
     * Value 3 is also handled: it gets no countdown and always shows the closed area.
     */
    private int from_status = 0;     //1 推荐  2 搜索
    private TextView time_out;
    private MyTimerUtil timer;
	//抢单可用
	private RelativeLayout rl_order_ok;
    private Button  btn_refuse,btn_ok;
    private EditText edt_price;
    private TextView tv_price_pre,tv_once_price,tv_once_price_beizhu;
    private TextView tv_cancel_time;
    //抢单不可用  已取消
    private RelativeLayout rl_order_cancel;   
    private Button  btn_cancel;
    private TextView tv_order_state; 
    private TextView tv_order_bar_title;
    private TextView tv_beizhu,tv_price;  
    //已抢走
    private RelativeLayout rl_order_miss;
    private TextView tv_miss_price; 
    private TextView tv_detail_no;
    //复用
	private TextView tv_order_from,tv_order_to,tv_total_distance,tv_weight_volumn;
	private TextView tv_runorder_goods,tv_runorder_des,tv_runorder_car;
	private RatingBar rtb_tv_goodowner_lv;
	private OrderAddressView view_tihuo,view_shouhuo;
	private int miss_order_state = 0;
	
	
    private OrderInfo order_info = new OrderInfo();
    
    private ArrayList<View> contact_views = new ArrayList<View>();
    
    private String use_id = "";
    
    public LocationClient mLocationClient;
    private double longitude, latitude;
    private double gpsx,gpsy;
	/**
	 * Location work goes through this handler. Message 1 is sent after the order has loaded and
	 * message 2 after a usable fix, so setGpsOrder runs on the thread that created the handler,
	 * not inside the listener callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				getLocationInfo(0, new MyLocationListener());
			}else if(msg.what == 2){
				setGpsOrder();
			}
		};
	};
	
	private interface CallBackType{
		int CALL_BACK_RUFUSE      = 0;
		int CALL_BACK_ACCESPT     = 1;
		int CALL_BACK_GET         = 2;
		int CALL_BACK_GET_RANKING = 3;
		int CALL_BACK_CONCEL      = 4;
		int CALL_BACK_GET_MAXMAN  = 5;
	}
	
	private interface OKClikeType{
		int TYPE_REFUSE   = 0;
		int TYPE_CONFIRM   = 1;
		int TYPE_CONCEL   = 2;
		int TYPE_ADD_BANK   = 3;
		int TYPE_NBANK_CONTINUE   = 4;
	}
	
	/**
	 * 
	 * @Description  抢单界面的几种状态
	 */
	private interface OrderPlaceState{
		int ORDER_ENABLE = 1;
		int ORDER_ENABLE_TIMEOUT = 2;
		int ORDER_UNENABLE_OK_OTHER = 3;
		int ORDER_UNENABLE_OK_ME = 4;
		int ORDER_UNENABLE_NO = 5;
		int ORDER_UNENABLE_NO_TIMEOUT = 6;
		int ORDER_UNENABLE_NO_HALF = 7;
		int ORDER_UNENABLE_UNDINED = 8;
	}
	
	/**
	 * 
	 * @Description 抢单区域的显示类型
	 */
	public interface PlaceArea{
		int AREA_ORDER_PRE = 1;
		int AREA_ORDER_AFTER = 2;
		int AREA_ORDER_MISS = 3;
		int AREA_ORDER_HIDES = 4;
	}
	
	public interface ComeFrom{
		int ORDER_RECOMMEND = 1;
		int ORDER_RESEARCH = 2;
		int ORDER_MISS = 3;
		int ORDER_FINISH = 4;
	}
	
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order1);
        mLocationClient = new LocationClient(this);
    }
    
    @Override
    public void initUI() {
    	
    	tv_order_bar_title = (TextView) findViewById(R.id.tv_order_bar_title);
        time_out = (TextView) findViewById(R.id.tv_title_time);
        
        tv_order_from = (TextView) findViewById(R.id.tv_order_from);
        tv_order_to = (TextView) findViewById(R.id.tv_order_to);
        tv_total_distance = (TextView) findViewById(R.id.tv_total_distance);
        tv_weight_volumn = (TextView) findViewById(R.id.tv_weight_volumn);
        tv_runorder_goods = (TextView) findViewById(R.id.tv_runorder_goods);
        tv_runorder_des = (TextView) findViewById(R.id.tv_runorder_des);
        tv_runorder_car = (TextView) findViewById(R.id.tv_runorder_car);
        rtb_tv_goodowner_lv = (RatingBar) findViewById(R.id.rtb_tv_goodowner_lv);
        view_tihuo = (OrderAddressView) findViewById(R.id.view_tihuo);
        view_shouhuo = (OrderAddressView) findViewById(R.id.view_shouhuo);
        
        rl_order_ok = (RelativeLayout) findViewById(R.id.rl_order_ok);
    	btn_refuse = (Button) findViewById(R.id.btn_refuse);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        edt_price = (EditText) findViewById(R.id.edt_price);
        tv_price_pre = (TextView) findViewById(R.id.tv_price_pre);
        tv_once_price = (TextView) findViewById(R.id.tv_once_price);
        tv_once_price_beizhu = (TextView) findViewById(R.id.tv_once_price_beizhu);
        tv_cancel_time = (TextView) findViewById(R.id.tv_cancel_time);
        //抢单不可用  已取消
        rl_order_cancel = (RelativeLayout) findViewById(R.id.rl_order_cancel);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        rl_order_miss = (RelativeLayout) findViewById(R.id.rl_order_miss);
        tv_miss_price = (TextView) findViewById(R.id.tv_miss_price);
        
        tv_detail_no = (TextView) findViewById(R.id.tv_detail_no);
        
        findViewById(R.id.btn_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.view_goodowner).setOnClickListener(this);
    	btn_refuse.setOnClickListener(this);
    	btn_cancel.setOnClickListener(this);
    	btn_ok.setOnClickListener(this);
    	edt_price.addTextChangedListener(new textWatcher());
    	findViewById(R.id.btn_title_bar_save).setOnClickListener(this);
    	
    	findViewById(R.id.slv_order_msg).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				KeyBoardUtils.closeKeybord(edt_price, IActivityManager.getCurrentAct());
				// Returning false lets the scroll view keep handling the touch after the keyboard
				// closes.
				return false;
			}
		});
    }

    @Override
    public void initData() {
    	// Resize mode lets the layout shrink when the keyboard opens; the keyboard starts hidden.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	
    	//星星初始化
    	List<CommentCfgRequest.CommentCfg> cfg = BaseInfoManager.getCommentCfg(this).getV2S();
        // One star per comment config entry.
        rtb_tv_goodowner_lv.setNumStars(cfg.size());
    	
    	Bundle bdata = getIntent().getExtras();
    	if(bdata != null){
    		order_id = bdata.getString("orderid");
    		// A missing orderfrom defaults to 1.
    		from_status = bdata.getInt("orderfrom", ComeFrom.ORDER_RECOMMEND);
    		miss_order_state = bdata.getInt("status");
    	}
        // Without a logged-in user the order is never fetched; the screen asks for login and
        // closes.
        if (myuser!= null && myuser.getUserInfo() != null) {
            use_id = myuser.getUserInfo().getUserId() + "";
            getOrder();
        } else {
            needLogin();
            finish();
        }
    }
    
    /**
     * 
     * @Description 一开始获取订单 
     */
    private void getOrder(){
    	// With no network no request is sent, so onFinish never runs and popDialog is hidden here
    	// instead.
    	if(DeviceUtils.checkNetworkConnection(this) == 0){
    		popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
    	}else{
    		HashMap<String,Object> parMap = new HashMap<String,Object>();   	   
        	parMap.put("id", order_id);   	 
	        // From status 1 uses the push endpoint with the user id; every other value looks up by
	        // vehicle id.
	        if(from_status == ComeFrom.ORDER_RECOMMEND){
	        	parMap.put("userId", use_id);
	        	ClientAPI.getPushOrderMsg(OrderActivity2.this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET));
	        }else{
	        	parMap.put("vhc_id", myuser.getUserInfo().getVhcId());
	        	ClientAPI.getOrderMsg(OrderActivity2.this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET));
	        } 
    	}        	
    }
    
    /**
     * 
     * @Description 初始化数据 以及界面显示相关状态 
     * @param order
     */
	private void iniOrder(OrderInfo order) {

		if (order != null) {
			order_info = order;
			findViewById(R.id.slv_order_msg).setVisibility(View.VISIBLE);
			// Remaining time in ms, worked out from two server timestamps so the countdown does
			// not depend on the device clock. Zero or negative means the quoting window has
			// closed.
			long remain = DateUtil.getMTime(order_info.getClose_time())- DateUtil.getMTime(order_info.getNow_time());
			
			// The level row is hidden for ordMode 5 and 15.
			if(myuser != null && order_info.getOrdMode() != 5 && order_info.getOrdMode() != 15){
				findViewById(R.id.ll_lv).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.ll_lv).setVisibility(View.GONE);
			}

			// Entries with from status 3 get no countdown, and setActivity always shows them the
			// closed area.
			if(from_status != ComeFrom.ORDER_MISS){
				if(timer != null){
					timer.cancel();
				}
				timer = new MyTimerUtil(remain,1000);
				timer.start();
			}
			
			// activity_type must be set before setActivity, which reads it to choose between the
			// bid input and the fixed price.
			if("TRAN_MODE_BID".equals(order.getTransname().toUpperCase())){
				activity_type = 1;
				setActivity(order_info.getAmount(),remain);
				btn_ok.setText(getString(R.string.order_btn_ok_price));
			}else{
				activity_type = 2;
				setActivity(order_info.getAction_Amount(),remain);
				btn_ok.setText(getString(R.string.order_btn_ok));
			}
	        // Placeholder until a location fix arrives and setGpsOrder overwrites it.
	        tv_order_bar_title.setText("距您0公里");
	        tv_order_from.setText(order_info.getFromcity());
	        tv_order_to.setText(order_info.getTocity());
	        tv_total_distance.setText(String.format(getString(R.string.order_text_distance_all), order_info.getMileage()));
	        tv_weight_volumn.setText(order_info.getGoodDecs());
	        tv_detail_no.setText("运单号："+order_info.getNo());
	        tv_runorder_goods.setText(order_info.getGoodDetail());
	        tv_runorder_des.setText(String.format(getString(R.string.order_text_gooder_beizhu), order_info.getRemark()));
	        tv_runorder_car.setText(String.format(getString(R.string.order_text_sugest_car), order_info.getLength(),order_info.getBroad()));
	        if(order_info.getGoodOwner() != null){
	        	rtb_tv_goodowner_lv.setRating(order_info.getGoodOwner().getRate());
	        }
	        addAddressList();
			
		}
		
	}
	
	/**
	 * 
	 * @Description 装载取货，卸货地址列表
	 */
	private void addAddressList() {

		List<String> tihuos = new ArrayList<String>();
		List<String> shouhuos = new ArrayList<String>();

		for (OrderAddress address : order_info.getOrderAddress()) {
			if (address.getType() == 1) {
				tihuos.add(address.getAddress() + "（提货耗时: "
						+ address.getWait_time() + "小时）");
			} else {
				shouhuos.add(address.getAddress() + "（卸货耗时: "
						+ address.getWait_time() + "小时）");
			}

		}
		view_tihuo.setContents(tihuos);
		view_shouhuo.setContents(shouhuos);
	}
	
	/**
	 * 
	 * @Description 显示所有view 联系货主界面 
	 */
	private void showAllView() {
		for (View view : contact_views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @Description 显示抢单按钮界面
	 * @param type
	 */
    private void setShowArea(int type){
    	if(type == PlaceArea.AREA_ORDER_PRE){
    		rl_order_ok.setVisibility(View.VISIBLE);
    		rl_order_cancel.setVisibility(View.GONE);
    		rl_order_miss.setVisibility(View.GONE);
    		if(activity_type == 1){
    			// In bid mode the cancel-time text is always set, but only this line changes its
    			// visibility, and only to visible.
    			if(!TextUtils.isEmpty(order_info.getCancelTimeRange())){
        			tv_cancel_time.setVisibility(View.VISIBLE);
        		}
    			tv_cancel_time.setText(order_info.getCancelTimeText(true,order_info.getCancelTimeRange()));
    		}else{
    			tv_cancel_time.setVisibility(View.GONE);
    		}   		
    	}else if(type == PlaceArea.AREA_ORDER_AFTER){
    		rl_order_ok.setVisibility(View.GONE);
    		rl_order_cancel.setVisibility(View.VISIBLE);
    		rl_order_miss.setVisibility(View.GONE);
    	}else if(type == PlaceArea.AREA_ORDER_MISS){
    		rl_order_ok.setVisibility(View.GONE);
    		rl_order_cancel.setVisibility(View.GONE);
    		rl_order_miss.setVisibility(View.VISIBLE);
    	}else if(type == PlaceArea.AREA_ORDER_HIDES){
    		rl_order_ok.setVisibility(View.GONE);
    		rl_order_cancel.setVisibility(View.GONE);
    		rl_order_miss.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 
     * @Description 注意顺序
     * @param type
     * @param price
     * @param beizhu
     */
    private void setOrderState(int type,double price , String beizhu){
    	// Only the two open states are handled here. Every other state goes to setOrderCancel,
    	// which switches to the closed area first.
    	switch (type) {
    	case OrderPlaceState.ORDER_ENABLE_TIMEOUT:  //抢单超时
    		setShowArea(PlaceArea.AREA_ORDER_PRE);
    		setButton(false);
    		time_out.setText(getString(R.string.order_thishi_timeout));
    		break;
    	case OrderPlaceState.ORDER_ENABLE:          //可抢单
    		setShowArea(PlaceArea.AREA_ORDER_PRE);
    		setButton(true);
    		break;
    	default:
    		setOrderCancel(price, beizhu, type);
			break;
		}	
    }
    
    /**
     * 
     * @Description 设置界面取消订单的内容及样式
     * @param price
     * @param beizhu
     * @param state
     */
    private void setOrderCancel(double price , String beizhu ,int state){
    	// Switches to the closed area before filling it, so every case below draws into
    	// rl_order_cancel. A state with no case leaves the area's texts as they were.
    	setShowArea(PlaceArea.AREA_ORDER_AFTER);
    	switch (state) {
		case OrderPlaceState.ORDER_UNENABLE_OK_OTHER:
			if(activity_type == 1){
				tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0,price+"")));
			}else{
				tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0,price+"")));
			}
			tv_beizhu.setText(beizhu);
			tv_order_state.setText(getString(R.string.order_state_ok_other));
			tv_price.setVisibility(View.VISIBLE);
			tv_beizhu.setVisibility(View.VISIBLE);
			tv_order_state.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
			tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
			break;
		case OrderPlaceState.ORDER_UNENABLE_OK_ME:
			showAllView();
			tv_beizhu.setText(String.format(getString(R.string.order_text_had_done), StringUtil.setFormatText(0,price+"")));
			tv_order_state.setText(getString(R.string.order_state_ok_me));
			tv_price.setVisibility(View.GONE);
			tv_beizhu.setVisibility(View.VISIBLE);
			tv_order_state.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			tv_order_state.setTextColor(getResources().getColor(R.color.green_52c641));
			tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
			break;
		case OrderPlaceState.ORDER_UNENABLE_NO:
			if(activity_type == 1){
				tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0,price+"")));
				tv_beizhu.setText(order_info.getOrderBottomText(price));
			}else{
				tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0,price+"")));
				tv_beizhu.setText(order_info.getOrderBottomText(price));
			}
			tv_price.setVisibility(View.VISIBLE);
			tv_beizhu.setVisibility(View.VISIBLE);
			tv_order_state.setVisibility(View.VISIBLE);
			// When neither lock flag is 1, the quote can still be withdrawn, so the cancel button
			// is shown. Otherwise the cancel time is appended to the state text instead, using the
			// exact cancel time over the range when both exist.
			if(order_info.getQ_lockflag() != 1 && order_info.getO_lockflag() != 1){
				tv_order_state.setText(getString(R.string.order_state_no));
				btn_cancel.setVisibility(View.VISIBLE);
			}else{
				String wTime = "";
				if(TextUtils.isEmpty(order_info.getCancelTime())){
					wTime = order_info.getCancelTimeRange();
				}else{
					wTime = order_info.getCancelTime();
				}
				tv_order_state.setText(getString(R.string.order_state_no)+order_info.getCancelTimeText(false,wTime));
				btn_cancel.setVisibility(View.GONE);
				tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
			}
			tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
			break;
		case OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT:
			time_out.setText(getString(R.string.order_thishi_timeout));
			tv_beizhu.setText(getString(R.string.order_thishi_timeout));
			tv_order_state.setText(getString(R.string.order_state_ok_other));
			tv_price.setVisibility(View.VISIBLE);
			tv_beizhu.setVisibility(View.VISIBLE);
			tv_order_state.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
			tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
			break;
		case OrderPlaceState.ORDER_UNENABLE_UNDINED:
			if(activity_type == 1){
				tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0,price+"")));
				tv_beizhu.setText(order_info.getOrderBottomText(price));
			}else{
				tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0,price+"")));
				tv_beizhu.setText(order_info.getOrderBottomText(price));
			}
			tv_order_state.setText(getThishi(order_info.getQuite_status()));
			tv_price.setVisibility(View.VISIBLE);
			tv_beizhu.setVisibility(View.VISIBLE);
			tv_order_state.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
			tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
			break;
		case OrderPlaceState.ORDER_UNENABLE_NO_HALF:
			if(activity_type == 1){
				tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0,price+"")));
				tv_beizhu.setText(order_info.getOrderBottomText(price));
			}else{
				tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0,price+"")));
				tv_beizhu.setText(order_info.getOrderBottomText(price));
			}
			String wTime = "";
			if(TextUtils.isEmpty(order_info.getCancelTime())){
				wTime = order_info.getCancelTimeRange();
			}else{
				wTime = order_info.getCancelTime();
			}
			tv_order_state.setText(getString(R.string.order_state_no)+order_info.getCancelTimeText(false,wTime));
			tv_price.setVisibility(View.VISIBLE);
			tv_beizhu.setVisibility(View.VISIBLE);
			tv_order_state.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
			tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
			break;
		}
    }
    
    /**
     * 
     * @Description 当当前banner 界面类型为已经抢走订单时，订单的6种类型
     * @param type
     * @return
     */
    private String getThishi(int type){
    	// Maps the quote status to the message shown in the closed area. Any other value gives an
    	// empty string.
    	String temp = "";
    	switch (type) {
		case -5:
			temp = "超时未报价/抢单";
			break;
		case -4:
			temp= "您已有运单成交";
			break;
		case -3:
			temp= "已被其他车辆成交";
			break;
		case -2:
			temp= "已取消报价";
			break;
		case -1:
			temp= "已拒绝本单";
			break;
		case 5:
			temp= "本单已由您成交";
			break;
		}
    	return temp;
    }
    
    /**
     * 
     * @Description 设置抢单按钮可用状态
     * @param yes
     */
    private void setButton(boolean yes){
    	btn_refuse.setEnabled(yes);
        btn_ok.setEnabled(yes);
        edt_price.setEnabled(yes);
        if(yes){
        	edt_price.setHint(getString(R.string.order_edt_price_hint));
        	tv_price_pre.setTextColor(getResources().getColor(R.color.black_333333));
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        }else{
        	edt_price.setHint("");
        	tv_price_pre.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
            btn_refuse.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
        }
        // From status 2, the refuse button is labelled "返回" and only closes the screen, so it
        // stays enabled even when quoting is disabled.
        if(from_status == ComeFrom.ORDER_RESEARCH ){
            btn_refuse.setEnabled(true);
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        }
    }
    
    /**
     * 
     * @Description 初始化不同类型运单，运价显示
     * @param price
     * @param time
     */
    private void setActivity(double price, long time){
    	  //交易状态
        if (order_info.getQuite_status() != 0 || from_status == ComeFrom.ORDER_MISS) {
        	// Reached when the quote status is non-zero or the entry has from status 3. Outside
        	// status 3, any status other than 1 shows the getThishi text. Otherwise an order error
        	// takes priority over the time check, and the remaining time picks the plain closed
        	// state or the timed-out one.
        	if(order_info.getQuite_status() != 1 && from_status != ComeFrom.ORDER_MISS){
        		setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_UNDINED);
        	}else if(order_info != null && !TextUtils.isEmpty(order_info.getError())){
    			setOrderCancel(price, order_info.getError(), OrderPlaceState.ORDER_UNENABLE_NO_HALF);
        	}else{
        		if(time > 0){
        			setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_NO);
        		}else{
        			setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT);
        		}
        	}
        } else {           	
        	// Open order (quote status 0, not from status 3). Bid mode shows the price input;
        	// fixed-price mode shows the amount with two decimals, e.g. 1234.5 as "1234.50".
        	if (activity_type == 1) {
        		tv_once_price.setVisibility(View.GONE);
            	tv_once_price_beizhu.setVisibility(View.GONE);
        		tv_price_pre.setVisibility(View.VISIBLE);
        		edt_price.setVisibility(View.VISIBLE);
    		}else{
    			tv_once_price.setVisibility(View.VISIBLE);
            	tv_once_price_beizhu.setVisibility(View.VISIBLE);
        		tv_price_pre.setVisibility(View.GONE);
        		edt_price.setVisibility(View.GONE);
        		DecimalFormat dformat = new DecimalFormat("#0.00");
    			tv_once_price.setText(getString(R.string.order_once_price_pre)+dformat.format(price));
    		}
            
            if (from_status == ComeFrom.ORDER_RECOMMEND) {
            	btn_refuse.setText("不感兴趣");
            } else if (from_status == ComeFrom.ORDER_RESEARCH) {
            	btn_refuse.setText("返回");
			}
			
			//权限规则
			if(myuser.getUserInfo().getQuote_able() == 0){
				// Users with Quote_able 0 get no quoting controls at all; the matching toast is
				// shown in CALL_BACK_GET.
				setShowArea(PlaceArea.AREA_ORDER_HIDES);
			}else{
				setShowArea(PlaceArea.AREA_ORDER_PRE);
			}
			
			// An order error disables quoting no matter how much time remains.
			if(order_info != null && !TextUtils.isEmpty(order_info.getError())){
				setButton(false);
	            showToastLong(order_info.getError());
			}else{
				if(time > 0){
					setButton(true);
				}else{
					setButton(false);
					time_out.setText(getString(R.string.order_thishi_timeout));
				}
			}         
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_ok:
            	// Quoting needs a bank card number on the order. Without one, the dialog's left
            	// button still continues with DoneOrder and the right button opens BankActivity.
            	if(order_info.getBank() != null && !TextUtils.isEmpty(order_info.getBank().getCard_no())){
            		DoneOrder();
            	}else{
            		showConfirmDialog(getString(R.string.register_carcard_empty_dlg_title), getString(R.string.order_dlg_msg_empty_bank), 
                			getString(R.string.order_btn_later), getString(R.string.order_btn_immediately), new OKClicktion(OKClikeType.TYPE_NBANK_CONTINUE), new OKClicktion(OKClikeType.TYPE_ADD_BANK));
            	}
                break;
            case R.id.btn_refuse:
            	 if (from_status == ComeFrom.ORDER_RESEARCH) {
            		 iActManage.finishActivity(this);
                 } else {
                	 showConfirmDialog(getString(R.string.hint), getString(R.string.order_dlg_msg_refuse), 
                			 getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue), new OKClicktion(OKClikeType.TYPE_REFUSE));
				}
                break;
            // Withdrawing takes two steps. First the price rank is fetched; then
            // CALL_BACK_GET_RANKING asks for confirmation, and only that confirmation sends
            // cancelOrderPrice.
            case R.id.btn_cancel:
            	Map<String, Object> parMap = new HashMap<String, Object>();
            	parMap.put("id", order_id);
            	parMap.put("userId", use_id);
            	ClientAPI.getPriceRank(OrderActivity2.this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET_RANKING));
                break;
            case R.id.view_goodowner:
            	Bundle data = new Bundle();
                data.putInt("shipper_id", order_info.getShipperId());
                startActivity(GoodOwnerActivity.class, data);
            	break;
            case R.id.btn_title_bar_save:
            	startActivity(AgreementCredibilityActivity.class);
            	break;
            case R.id.btn_title_bar_cancel:
            	iActManage.finishActivity(this);
            	break;
        }
    }
    
    private void DoneOrder(){
    	// Fixed-price mode confirms the action amount without checking any input.
    	if(activity_type == 2){
    		showConfirmDialog(getString(R.string.order_dlg_title), order_info.getGoodUpPrice(order_info.getAction_Amount()), 
       			 getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue), new OKClicktion(OKClikeType.TYPE_CONFIRM));
    	}else{
    		String tprice = edt_price.getText().toString();
            if (TextUtils.isEmpty(tprice)) {
                showToastLong(getString(R.string.order_submit_empty_price));
            } else if(tprice.startsWith(".") || tprice.startsWith("00")){
            	showToastLong(getString(R.string.order_submit_wrong_price));
            } else if(!StringUtils.checkRange2(tprice)){
            	showToastLong(getString(R.string.order_submit_wrong_price));
            } else {
            	// If parsing fails, 0.00 is used only for the dialog text. The amount actually
            	// sent later is the raw text read from edt_price.
            	Double price = 0.00;
            	try {
            		price = Double.parseDouble(tprice);
				} catch (Exception e) {
				}
            	showConfirmDialog(getString(R.string.order_dlg_title), order_info.getGoodUpPrice(price), 
             			 getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue), new OKClicktion(OKClikeType.TYPE_CONFIRM));
			}
    	}
    }
    
    private void showConfirmDialog(String title, String msg,String str_left,String str_right,View.OnClickListener lListener , View.OnClickListener rListener) {
    		// tish_dialog is shared by every prompt, so it is dismissed and fully set up again
    		// each time.
    		tish_dialog.dismiss();
    		tish_dialog.setTMessage(title,msg);
    		tish_dialog.setButtonLeft(str_left);
    		tish_dialog.setButtonRight(str_right);
    		tish_dialog.setBtnClickListener(lListener, rListener);
    		tish_dialog.setTouchType(0);
    		tish_dialog.setGravity(Gravity.CENTER);
    		tish_dialog.setMainTop(0);
    		tish_dialog.show();
    }
    
    private void showConfirmDialog(String title, String msg,String str_left,String str_right,View.OnClickListener rListener) {
	    tish_dialog.dismiss();
	    tish_dialog.setTMessage(title,msg);
	    tish_dialog.setButtonLeft(str_left);
	    tish_dialog.setButtonRight(str_right);
	    // Only the right button gets an action from here; no left listener is passed.
	    tish_dialog.setBtnClickListener(null, rListener);
	    tish_dialog.setTouchType(0);
	    tish_dialog.setGravity(Gravity.CENTER);
	    tish_dialog.setMainTop(0);
	    tish_dialog.show();
	}
    
    private class OKClicktion implements android.view.View.OnClickListener {
    	
    	int type = 0;
    	
    	OKClicktion(int type){
    		this.type = type;
    	}
    	
        @Override
        public void onClick(View arg0) {
           
            hideDialog();
            
            switch (type) {
            case OKClikeType.TYPE_REFUSE:
                Map<String, Object> parMap_1 = new HashMap<String, Object>();
                // Refusing is sent with the quote id, not the order id.
                parMap_1.put("id", order_info.getQuoteId());
                ClientAPI.refuseOrder(OrderActivity2.this, parMap_1, new ConnectServer(CallBackType.CALL_BACK_RUFUSE));
            	break;
            case OKClikeType.TYPE_CONFIRM:
                // A fixed price is accepted directly. A bid first goes through getMaxMan, and
                // acceptOrder is sent only from CALL_BACK_GET_MAXMAN when isDeny is 0.
                if (activity_type == 2) {
                    Map<String, Object> parMap = new HashMap<String, Object>();
                    parMap.put("id", order_id);
                    parMap.put("userId", use_id);
                    parMap.put("quote", order_info.getAction_Amount());
                    ClientAPI.acceptOnceOrder(OrderActivity2.this, parMap, new ConnectServer(CallBackType.CALL_BACK_ACCESPT));
                } else {
                	Map<String, Object> parMap = new HashMap<String, Object>();
                	parMap.put("userId", use_id);
            		parMap.put("orderId", order_id);
                    ClientAPI.getMaxMan(OrderActivity2.this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET_MAXMAN));
                }
            	break;
            case OKClikeType.TYPE_CONCEL:
            	Map<String, Object> parMap_2 = new HashMap<String, Object>();
            	parMap_2.put("id", order_id);
            	parMap_2.put("userId", use_id);
            	ClientAPI.cancelOrderPrice(OrderActivity2.this, parMap_2, new ConnectServer(CallBackType.CALL_BACK_CONCEL));
            	break;
            case OKClikeType.TYPE_ADD_BANK:
            	// The order id is stored with saveComeFromOrder only when it is all digits, before
            	// BankActivity opens.
            	if(TextUtils.isDigitsOnly(order_id)){
            		new KVActivitys(OrderActivity2.this).saveComeFromOrder(Integer.parseInt(order_id));
            	}
            	startActivity(BankActivity.class);
            	break;
            case OKClikeType.TYPE_NBANK_CONTINUE:
            	DoneOrder();
            	break;
            }
            
        }
    }
    
    private void doSucess(int type , BaseResponse reobj){
    	switch (type) {
    	case CallBackType.CALL_BACK_RUFUSE:
            iActManage.finishActivity(this);
            break;
    	case CallBackType.CALL_BACK_ACCESPT:
    		// Boolean.valueOf treats only "true", in any case, as accepted. Anything else goes to
    		// doFail.
            if (Boolean.valueOf(reobj.getData())) {
                // Fixed price: marks the push and transport lists for refresh, opens
                // OrderTranActivity for this order and closes this screen.
                if (activity_type == 2) {
                    showToastShort(getString(R.string.order_sucess_once));
                    setOrderState(OrderPlaceState.ORDER_UNENABLE_OK_ME, order_info.getAction_Amount(), getString(R.string.order_state_ok_me));
                    new KVActivitys(this).saveRefreshPushOrder();
            		new KVActivitys(this).saveRefreshTranPush();
                    Bundle data = new Bundle();
                    data.putString("orderid", order_id);
                    startActivity(OrderTranActivity.class, data);
                    iActManage.finishActivity(this);
                } else {
                	new KVActivitys(this).saveRefreshPushOrder();
                	new KVActivitys(this).saveRefreshTranPush();
                    showToastLong(getString(R.string.order_sucess));
                    // Bid: the screen moves to the half-closed state with the entered price, or 0
                    // when the field is empty.
                    setOrderState(OrderPlaceState.ORDER_UNENABLE_NO_HALF, TextUtils.isEmpty(edt_price.getText().toString()) ? 0:Float.parseFloat(edt_price.getText().toString()), getString(R.string.order_state_ok_me));
                }
            }else{
            	doFail(type, reobj);
            }
            break;
    	case CallBackType.CALL_BACK_GET:
    		OrderInfo order = reobj.getObj(OrderInfo.class);
    		if(order == null){
    			showToastLong(getString(R.string.order_not_find));
    		}else{
	    		// Destination coordinates are stored before message 1 starts locating, so
	    		// setGpsOrder has them when the fix arrives.
	    		gpsx = order.getGpsx();
	            gpsy = order.getGpsy();
    			if (myuser.getUserInfo().getQuote_able() == 0 && order.getQuite_status() == 0) {//没权限
                    showToastLong(getString(R.string.order_not_trade));
                }
    			iniOrder(order);
    			handler.sendEmptyMessage(1);
    		}
    		break;
    	case CallBackType.CALL_BACK_GET_RANKING:
    		String tmsg ;
    		int no =10;
    		if(!TextUtils.isEmpty(reobj.getData())){
    			no = Integer.parseInt(reobj.getData());
    		}
    		// Ranks 1 to 3 get a prefix naming the rank. The default 10, used when no data comes
    		// back, and any other value show the plain message.
    		if(no < 4 && no > 0){
    			tmsg = String.format(getResources().getString(R.string.order_dlg_msg_canel_pre), no+"")+getResources().getString(R.string.order_dlg_msg_canel);
    		}else{
    			tmsg = getResources().getString(R.string.order_dlg_msg_canel);
    		}
    		showConfirmDialog(getString(R.string.hint), tmsg, 
       			 getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue), new OKClicktion(OKClikeType.TYPE_CONCEL));
    		break;
    	case CallBackType.CALL_BACK_CONCEL:
    		showToastShort("撤消报价成功");
    		// A withdrawn bid amount is reset to 0 and the screen is redrawn through iniOrder. The
    		// cancel button and state text are then overridden.
    		if(activity_type == 1){
    			order_info.setAmount(0);
    		}
    		iniOrder(order_info);
    		btn_cancel.setVisibility(View.GONE);
    		tv_order_state.setText("已撤消报价");
    		break;
    	case CallBackType.CALL_BACK_GET_MAXMAN:
    		Permition pobject = reobj.getObj(Permition.class);
    		// isDeny 0 allows the bid, and the amount is read from edt_price at this moment. Any
    		// other value goes to doFail, which shows maxCount.
    		if(pobject.getIsDeny() == 0){
    			Map<String, Object> parMap = new HashMap<String, Object>();
                parMap.put("orderId", order_id);
                parMap.put("amount", edt_price.getText().toString());
                parMap.put("userId", use_id);
                ClientAPI.acceptOrder(OrderActivity2.this, parMap, new ConnectServer(CallBackType.CALL_BACK_ACCESPT));
    		}else{
    			doFail(type, reobj);
    		}
    		break;
    	}
    }
    
    private void setGpsOrder(){
        // The start point is the device fix. The end point uses gpsy as latitude and gpsx as
        // longitude, both stored from the order in CALL_BACK_GET.
        LatLng pt_start = new LatLng(latitude, longitude);
        LatLng pt_end = new LatLng(gpsy, gpsx);
        
        // DistanceUtil gives metres. Dividing by 1000 and rounding half-up to one decimal shows
        // kilometres, so 12380 m is shown as "距您12.4公里".
        tv_order_bar_title.setText("距您"+(new BigDecimal(DistanceUtil.getDistance(pt_start, pt_end)/1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())+"公里");
    }
    
    private void doFail(int type , BaseResponse reobj){
    	switch (type) {
    	case CallBackType.CALL_BACK_RUFUSE:
    		if(reobj != null){
    			showToastShort(reobj.getDescription());
			}
    		break;
    	case CallBackType.CALL_BACK_ACCESPT:
    		if(reobj != null && reobj.getDescription() != null){
    			showToastLong(reobj.getDescription());
            }
    		break;
    	case CallBackType.CALL_BACK_GET:
    		// Code 1002 is reported as order not found; every other failure gets the generic
    		// message.
    		if(reobj != null && reobj.getCode() == HttpStatus.Order.NO_FIND){
        		showToastShort(getString(R.string.order_not_find));
        	}else{
        		showToastShort(getString(R.string.order_get_failed));
        	}
    		break;
    	case CallBackType.CALL_BACK_GET_RANKING:
    		if(reobj != null){
    			showToastShort(reobj.getDescription());
			}
    		break;
    	case CallBackType.CALL_BACK_CONCEL:
    		if(reobj != null){
        		showToastShort(reobj.getDescription());
        	}
    		break;
    	case CallBackType.CALL_BACK_GET_MAXMAN:
    		Permition pobject = reobj.getObj(Permition.class);
    		showToastLong(pobject == null ? reobj.getDescription() : String.format(getString(R.string.order_wrong_max), pobject.getMaxCount()+""));
    		break;
    	}
    }
    
    /**
     * One instance per request. call_type routes the reply to the matching case in doSucess or
     * doFail.
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {

        int call_type = 0;

        ConnectServer(int type) {
            call_type = type;
        }

        @Override
        public void onStart() {
            popDialog.show(OrderActivity2.this,1);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }

        @Override
        public void onSuccess(String str) {
            BaseResponse reobj = new BaseResponse(str);
            // Success needs both the flag and code 200; anything else goes to doFail with the same
            // callback type. A network failure only shows a toast and never reaches doFail.
            if (reobj.getFlag()){
                if (reobj.getCode() == HttpStatus.OK) {   	
                	doSucess(call_type , reobj);
                }else{
                	doFail(call_type, reobj);
                }
            } else {
            	doFail(call_type, reobj);
            }
        }

        @Override
        public void onFailure(int error, String message) {
            showToastShort(OrderActivity2.this.getString(R.string.net_timeout_error));
        }
    }
    
    /**
     * span is passed along but not used. initLocation always sets scan span 0, so each request
     * gives a single fix.
     */
    public void getLocationInfo(int span,MyLocationListener callBack) {
        if (mLocationClient != null) {
            start(span);
            mLocationClient.registerLocationListener(callBack);
            mLocationClient.requestLocation();
        }

    }

    private void start(int span) {
        initLocation();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * BaiduLoctionService
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                // 162~167 定位失败，重新请求
                if ((location.getLocType() >= 162) && (location.getLocType() <= 167)) {
                    // Asks again with the same listener. The distance stays at its placeholder
                    // until a fix outside 162–167 arrives; a null location does nothing.
                    getLocationInfo(0, this);
                } else {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(0);//0 即仅定位一次
        option.setOpenGps(true);//使用gps
        mLocationClient.setLocOption(option);
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mLocationClient != null && mLocationClient.isStarted()) {
            // Stops location updates once the screen is destroyed.
            mLocationClient.stop();
        }
    }

    
    /**
     * 倒计时器，  后台提供时间
     */
    private class MyTimerUtil extends TimerUtil{
    	

		/**
		 * Counts down from the server-derived remaining time, ticking every 1000 ms.
		 */
		public MyTimerUtil(long totalTime, long downValue) {
			super(totalTime, downValue);		
		}

		@Override
		public void onTick(long remain) {
			
			time_out.setText(getString(R.string.order_accept_time).replace("{count}", formatTime(remain)));
		}

		@Override
		public void onFinish() {
			// When the countdown ends on the quote area, its controls are disabled; any other area
			// stays. Either way the countdown text is replaced by the timeout message.
			if(rl_order_ok.getVisibility() == View.VISIBLE){
				setOrderState(OrderPlaceState.ORDER_ENABLE_TIMEOUT, 0.00, "");
			}else{
				time_out.setText(getString(R.string.order_thishi_timeout));
			}
		}
    	
    }
    
    /**
     * Splits milliseconds into days, hours, minutes and seconds, and drops any fraction below a
     * second. Days and hours are shown only when they are non-zero; minutes and seconds are always
     * shown. For example, 90061000 ms gives "1天1小时1分1秒" and 65000 ms gives "1分5秒".
     */
    private String formatTime(long remain){
    	String temp = "";
    	// remain and the divisor are both long, so this is already integer division; floor only
    	// turns the result into a double.
    	double day = Math.floor(remain /(1000*60*60*24));
    	double hour = Math.floor((remain - day*1000*60*60*24) /(1000*60*60));
    	double minute = Math.floor((remain - day*1000*60*60*24 - hour*1000*60*60)/(1000*60));
    	double second = Math.floor((remain - day*1000*60*60*24 - hour*1000*60*60 - minute*1000*60)/1000);
    	
    	if(day != 0){
    		temp = (int) day + "天";
    	}
    	if(hour != 0){
    		temp += (int) hour + "小时";
    	}
    	return temp + (int) minute + "分" + (int) second + "秒";
    }
    
    /**
     * Reply of getMaxMan: isDeny 0 allows the bid, and maxCount fills the refusal message.
     */
    private class Permition{
    	private int isDeny;
    	private int maxCount;
    	
    	public int getIsDeny() {
			return isDeny;
		}
		public void setIsDeny(int isDeny) {
			this.isDeny = isDeny;
		}
		public int getMaxCount() {
			return maxCount;
		}
		public void setMaxCount(int maxCount) {
			this.maxCount = maxCount;
		}
    }
    
    class textWatcher implements  TextWatcher {

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
	    	// Clearing the field runs afterTextChanged again with an empty string, which passes
	    	// both checks, so it does not repeat. Out-of-range text only gets a warning and stays
	    	// in the field; DoneOrder checks it again before submitting.
	    	if(s.toString().startsWith(".") || s.toString().startsWith("00")){
	    		showToastShort(getString(R.string.order_mod_wrong_input));
	            edt_price.setText("");
	    	}else if(!StringUtils.checkRange2(s.toString()) && !TextUtils.isEmpty(s.toString())){
	    		showToastShort(getString(R.string.order_mod_wrong_input_out));
	    	}
	    }
	}
}
