/*
 * Shows one freight order to a driver and lets them either bid a price on a bidding order or grab
 * a fixed-price order, then withdraw the bid or see the outcome. initData reads the order id and
 * entry source from the intent and calls getOrder. Each request's answer comes back through a
 * ConnectServer, which carries a CallBackType code and hands the parsed response to doSucess or
 * doFail. iniOrder keeps the loaded order in order_info and starts a countdown to its close time;
 * setActivity, setOrderState, setShowArea and setOrderCancel then choose which of three bottom
 * panels is visible and what it says. After the order loads, the handler starts a one-shot
 * location fix whose listener stores the driver's coordinates and posts back so the distance to
 * the order is drawn.
 */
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
import android.widget.LinearLayout;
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
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.engine.MappingManager;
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

/**
 * <p>
 * 〈订单操作界面〉
 * </p>
 */
public class OrderActivity extends BaseActivity
{
    
    /** 计时器 */
    private MyTimerUtil timer;
    
    /**
     * Title bar text. iniOrder sets it to a zero-kilometre placeholder, and setGpsOrder overwrites
     * it once a location fix arrives.
     */
    private TextView tv_order_bar_title;
    
    /** 进入的类型 */
    private int activity_type = 1;
    
    /**
     * Countdown line. MyTimerUtil rewrites it on each tick, and several paths replace it with the
     * order_thishi_timeout text once the window has closed.
     */
    private TextView time_out;
    
    /**
     * Departure city. In the first address pass it also stands in for any loading address that is
     * empty.
     */
    private TextView tv_order_from;
    
    /**
     * Destination city. In the second address pass it also stands in for any address that is
     * empty.
     */
    private TextView tv_order_to;
    
    /** 距离 */
    private TextView tv_total_distance;
    
    /** 重量 | 体积 */
    private TextView tv_weight_volumn;
    
    /** 货物描述 */
    private TextView tv_detail_title;
    
    /** 运单号 */
    private TextView tv_detail_no;
    
    /** 详细info */
    private TextView tv_detail_msg;
    
    private TextView tv_address_title;
    
    /** 托运备注 */
    private TextView tv_gooder_beizhu;
    
    /** 建议车型 */
    private TextView tv_subjest;
    
    /** 托运主信誉度 */
    private RatingBar rtb_tv_goodowner_lv;
    
    /**
     * Quote panel, holding the price input or the fixed price and the refuse and ok buttons.
     * setShowArea keeps at most one of the three panels visible.
     */
    private RelativeLayout rl_order_ok;
    
    /**
     * After-quote panel, holding the price, note and state lines and the withdraw button.
     * setOrderCancel always switches to this panel.
     */
    private RelativeLayout rl_order_cancel;
    
    /**
     * Panel for the not-won case, selected by setShowArea with AREA_ORDER_MISS.
     */
    private RelativeLayout rl_order_miss;
    
    /** 不感兴趣/返回 */
    private Button btn_refuse;
    
    /**
     * Submit button. iniOrder sets its label per order mode, and it is enabled or disabled
     * together with the refuse button and price input in setButton.
     */
    private Button btn_ok;
    
    /**
     * Bid price input, shown only in bidding mode. textWatcher checks it while typing, DoneOrder
     * checks it again on submit, and its raw text is sent as the amount in the accept request.
     */
    private EditText edt_price;
    
    /** 报价 */
    private TextView tv_price_pre;
    
    /**
     * Fixed price line, shown only in grab mode; setActivity fills it with the price formatted to
     * two decimals.
     */
    private TextView tv_once_price;
    
    /**
     * Note under the fixed price. It is shown and hidden together with tv_once_price.
     */
    private TextView tv_once_price_beizhu;
    
    private TextView tv_miss_price;
    
    /** 可撤销时间 */
    private TextView tv_cancel_time;
    
    /** 撤销 */
    private Button btn_cancel;
    
    /**
     * Price line on the after-quote panel. Depending on activity_type it uses the bid price format
     * or the fixed price format.
     */
    private TextView tv_price;
    
    /**
     * Note line on the after-quote panel. Most states fill it from order_info.getOrderBottomText.
     */
    private TextView tv_beizhu;
    
    /**
     * State line on the after-quote panel. Each state in setOrderCancel gives it its own text and
     * colour.
     */
    private TextView tv_order_state;
    
    /** 详细地址集合 */
    private ArrayList<View> contact_views = new ArrayList<View>();
    
    /** 接单id */
    private String order_id = "";
    
    /** 进入activity方式，见ComeFrom */
    private int from_status = 0;
    
    /** 未中标状态 */
    private int miss_order_state = 0;
    
    /**
     * Logged-in user id as a string, set in initData. It is sent as userId in the load, accept,
     * rank and withdraw requests.
     */
    private String use_id = "";
    
    // 定位相关
    public LocationClient mLocationClient;
    
    /** 纬度 */
    private double latitude; // 纬度
    
    /**
     * Set together with latitude by MyLocationListener in bd09ll coordinates. It is the start
     * point for setGpsOrder and stays 0 until the first fix arrives.
     */
    private double longitude; // 经度
    
    /** 百度经度 */
    private double gpsx;
    
    /** 百度纬度 */
    private double gpsy;
    
    /**
     * Starts as an empty OrderInfo rather than null, so click handlers can read it before the load
     * finishes. iniOrder replaces it with each non-null order the server returns.
     */
    private OrderInfo order_info = new OrderInfo();
    
    /** 专用于处理改变view状态的handler */
    private Handler handler = new Handler()
    {
        // Message 1 is sent once an order has loaded and starts a single location request. Message
        // 2 is sent by the location listener after a fix and draws the distance, which keeps the
        // view update in handleMessage.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                getLocationInfo(0, new MyLocationListener());
            }
            else if (msg.what == 2)
            {
                setGpsOrder();
            }
        }
    };
    
    /**
     * 〈接口请求类型〉
     */
    private interface CallBackType
    {
        /** 拒绝 */
        int CALL_BACK_RUFUSE = 0;
        
        /** 接单 */
        int CALL_BACK_ACCESPT = 1;
        
        /** 运单信息 */
        int CALL_BACK_GET = 2;
        
        /** 获取撤销提示 */
        int CALL_BACK_GET_RANKING = 3;
        
        /** 取消报价 */
        int CALL_BACK_CONCEL = 4;
        
        /** 撤销达最大人数 */
        int CALL_BACK_GET_MAXMAN = 5;
    }
    
    /**
     * 格式化倒计时文字
     * 
     */
    private String formatTime(long remain)
    {
        String temp = "";
        // Splits milliseconds into whole days, hours, minutes and seconds, each part taken from
        // the remainder left by the larger units. For example, 90061000 gives 1 day, then
        // (90061000-86400000)/3600000 gives 1 hour, then 1 minute and 1 second, so the result is
        // "1天1小时1分1秒".
        double day = Math.floor(remain / 86400000l);
        double hour = Math.floor((remain - 1000.0 * day * 60 * 60 * 24) / 3600000l);
        double minute =
            Math.floor((remain - 1000.0 * day * 60 * 60 * 24 - 1000.0 * hour * 60 * 60) / 60000l);
        double second =
            Math.floor((remain - 1000.0 * day * 60 * 60 * 24 - 1000.0 * hour * 60 * 60 - 1000.0
                * minute * 60) / 1000l);
        // Days and hours are left out when they are zero, but minutes and seconds are always
        // written. So 5000 ms becomes "0分5秒".
        if (day != 0)
        {
            temp = temp + (int)day + "天";
        }
        if (hour != 0)
        {
            temp = temp + (int)hour + "小时";
        }
        return temp + (int)minute + "分" + (int)second + "秒";
    }
    
    /**
     * Countdown that iniOrder creates with the milliseconds left until close and a 1000 ms step.
     * Its callbacks touch only the countdown line and, on finish, the quote state.
     */
    private class MyTimerUtil extends TimerUtil
    {
        public MyTimerUtil(long totalTime, long downValue)
        {
            super(totalTime, downValue);
        }
        
        /**
         * Puts formatTime's text in place of the {count} placeholder in order_accept_time on each
         * tick.
         */
        @Override
        public void onTick(long remain)
        {
            // 显示剩余时间
            time_out.setText(getString(R.string.order_accept_time).replace("{count}",
                formatTime(remain)));
        }
        
        /**
         * When the countdown runs out on the quoting panel, the screen switches to the timeout
         * state with every input disabled. Any other panel stays; only the countdown text says the
         * time is over.
         */
        @Override
        public void onFinish()
        {
            // Both branches end with the timeout text on the countdown line, because setOrderState
            // with ORDER_ENABLE_TIMEOUT also writes that text after disabling the inputs.
            if (rl_order_ok.getVisibility() == View.VISIBLE)
            {
                setOrderState(OrderPlaceState.ORDER_ENABLE_TIMEOUT, 0.00, "");
            }
            else
            {
                time_out.setText(getString(R.string.order_thishi_timeout));
            }
        }
    }
    
    /**
     * 〈接单界面按钮状态〉
     * 
     */
    private interface OrderPlaceState
    {
        
        /** 推荐 */
        int ORDER_ENABLE = 1;
        
        /** 超时为抢单/报价 */
        int ORDER_ENABLE_TIMEOUT = 2;
        
        /** 中标其他 */
        int ORDER_UNENABLE_OK_OTHER = 3;
        
        /** 中标自己 */
        int ORDER_UNENABLE_OK_ME = 4;
        
        /** 未中标 */
        int ORDER_UNENABLE_NO = 5;
        
        /** 未中标超时 */
        int ORDER_UNENABLE_NO_TIMEOUT = 6;
        
        /** 已报价，不可撤销 */
        int ORDER_UNENABLE_NO_HALF = 7;
        
        /** 未定义 */
        int ORDER_UNENABLE_UNDINED = 8;
    }
    
    /**
     * 〈界面展示区域〉
     * 
     */
    public interface PlaceArea
    {
        /** 报价前 */
        int AREA_ORDER_PRE = 1;
        
        /** 接单后 */
        int AREA_ORDER_AFTER = 2;
        
        /** 未中标 */
        int AREA_ORDER_MISS = 3;
        
        /**
         * Hides all three panels. setActivity uses it when the user's quote_able is 0.
         */
        int AREA_ORDER_HIDES = 4;
    }
    
    /**
     * 〈接单界面进入类型〉
     * 
     */
    public interface ComeFrom
    {
        /** 推荐 */
        int ORDER_RECOMMEND = 1;
        
        /** 再次查询 */
        int ORDER_RESEARCH = 2;
        
        /** 未中标 */
        int ORDER_MISS = 3;
        
        /** 接单完成 */
        int ORDER_FINISH = 4;
    }
    
    /***
     * 设置按钮状态
     * 
     */
    private void setOrderState(int type, double price, String beizhu)
    {
        // The two enabled states keep the quote panel and only toggle the inputs, and they ignore
        // price and beizhu. Every other value goes to setOrderCancel with the price and note, so
        // an unknown type also lands on the after-quote panel, where no case matches and only the
        // panel switch happens.
        switch (type)
        {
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
                setOrderCancel(price, beizhu, type);
                break;
        }
    }
    
    /**
     * 设置展示区域
     * 
     */
    private void setShowArea(int type)
    {
        // Each branch sets all three panels, so exactly one is visible or, for AREA_ORDER_HIDES,
        // none is. A value outside 1..4 changes nothing.
        if (type == PlaceArea.AREA_ORDER_PRE)
        {
            rl_order_ok.setVisibility(View.VISIBLE);
            rl_order_cancel.setVisibility(View.GONE);
            rl_order_miss.setVisibility(View.GONE);
            // Only bidding mode shows the withdraw-window line. It becomes visible when the range
            // is non-empty, and its text is refreshed from getCancelTimeText in either case; grab
            // mode hides it.
            if (activity_type == 1)
            {
                if (!TextUtils.isEmpty(order_info.getCancelTimeRange()))
                {
                    tv_cancel_time.setVisibility(View.VISIBLE);
                }
                tv_cancel_time.setText(order_info.getCancelTimeText(true,
                    order_info.getCancelTimeRange()));
            }
            else
            {
                tv_cancel_time.setVisibility(View.GONE);
            }
        }
        else if (type == PlaceArea.AREA_ORDER_AFTER)
        {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.VISIBLE);
            rl_order_miss.setVisibility(View.GONE);
        }
        else if (type == PlaceArea.AREA_ORDER_MISS)
        {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            rl_order_miss.setVisibility(View.VISIBLE);
        }
        else if (type == PlaceArea.AREA_ORDER_HIDES)
        {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            rl_order_miss.setVisibility(View.GONE);
        }
    }
    
    /**
     * 接单不可点击
     * 
     */
    private void setOrderCancel(double price, String beizhu, int state)
    {
        // The panel is switched first, and then each state sets the price, note and state lines,
        // the state colour and size, and whether the withdraw button shows. Within a state,
        // activity_type 1 uses the bid price format string and anything else uses the fixed price
        // format.
        setShowArea(PlaceArea.AREA_ORDER_AFTER);
        switch (state)
        {
        /* 本人成交 */
            case OrderPlaceState.ORDER_UNENABLE_OK_ME:
                // Own winning order: the price line is hidden and the agreed price goes into the
                // note instead, in green. The withdraw button is hidden.
                showAllView();
                // StringUtil.setFormatText(0, ...) formats the price before it is put into
                // order_text_had_done.
                tv_beizhu.setText(String.format(getString(R.string.order_text_had_done),
                    StringUtil.setFormatText(0, String.valueOf(price))));
                tv_order_state.setText(getString(R.string.order_state_ok_me));
                tv_price.setVisibility(View.GONE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.green_52c641));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
                break;
            /* 已其他车辆完成 */
            case OrderPlaceState.ORDER_UNENABLE_OK_OTHER:
                // Another vehicle won: the note shows the beizhu argument as passed, and the state
                // is shown in red with no withdraw button.
                if (activity_type == 1)
                {
                    tv_price.setText(String.format(getString(R.string.order_text_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                }
                else
                {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                }
                tv_beizhu.setText(beizhu);
                tv_order_state.setText(getString(R.string.order_state_ok_other));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
                break;
            /* 按报价状态显示提示 */
            case OrderPlaceState.ORDER_UNENABLE_UNDINED:
                // Fallback state: the state line text comes from getThishi, so it follows the
                // order's quite_status rather than the caller.
                if (activity_type == 1)
                {
                    tv_price.setText(String.format(getString(R.string.order_text_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                else
                {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                tv_order_state.setText(getThishi(order_info.getQuite_status()));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
                break;
            /* 未中标 */
            case OrderPlaceState.ORDER_UNENABLE_NO:
                // Bid placed but not decided: the price and bottom text are shown, and the lock
                // flags decide whether the withdraw button appears.
                if (activity_type == 1)
                {
                    tv_price.setText(String.format(getString(R.string.order_text_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                else
                {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                // If either lock flag is 1, the withdraw button is hidden and the state line gets
                // the withdraw-time text appended. Otherwise the plain state text is shown with
                // the withdraw button visible.
                if (order_info.getQ_lockflag() == 1 || order_info.getO_lockflag() == 1)
                {
                    String wTime = "";
                    // The exact cancel time is preferred; the cancel time range is used only when
                    // the exact time is empty.
                    if (TextUtils.isEmpty(order_info.getCancelTime()))
                    {
                        wTime = order_info.getCancelTimeRange();
                    }
                    else
                    {
                        wTime = order_info.getCancelTime();
                    }
                    tv_order_state.setText(getString(R.string.order_state_no)
                        + order_info.getCancelTimeText(false, wTime));
                    btn_cancel.setVisibility(View.GONE);
                    tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
                }
                else
                {
                    tv_order_state.setText(getString(R.string.order_state_no));
                    btn_cancel.setVisibility(View.VISIBLE);
                }
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                break;
            /* 时间已过 */
            case OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT:
                // Window closed without a result: both the countdown and the note show the timeout
                // text, and the state line reuses order_state_ok_other in red. The price line is
                // made visible without new text here, so it keeps whatever an earlier call left in
                // it.
                time_out.setText(getString(R.string.order_thishi_timeout));
                tv_beizhu.setText(getString(R.string.order_thishi_timeout));
                tv_order_state.setText(getString(R.string.order_state_ok_other));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
                break;
            /* 已报价，不可撤销 */
            case OrderPlaceState.ORDER_UNENABLE_NO_HALF:
                if (activity_type == 1)
                {
                    tv_price.setText(String.format(getString(R.string.order_text_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                else
                {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price),
                        StringUtil.setFormatText(0,
                            String.valueOf(price))));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                // Same fallback as above, from the exact cancel time to the range.
                String wTime = "";
                if (TextUtils.isEmpty(order_info.getCancelTime()))
                {
                    wTime = order_info.getCancelTimeRange();
                }
                else
                {
                    wTime = order_info.getCancelTime();
                }
                tv_order_state.setText(getString(R.string.order_state_no)
                    + order_info.getCancelTimeText(false, wTime));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.pgl_dimen_14px_sp));
                break;
            
        }
    }
    
    /**
     * Maps the order's quite_status to a fixed message. Only 5 and -1 through -5 have text; any
     * other value returns an empty string and leaves the state line blank.
     */
    private String getThishi(int type)
    {
        String temp = "";
        switch (type)
        {
            case 5:
                temp = "本单已由您成交";
                break;
            case -1:
                temp = "已拒绝本单";
                break;
            case -2:
                temp = "已取消报价";
                break;
            case -3:
                temp = "已被其他车辆成交";
                break;
            case -4:
                temp = "您已有运单成交";
                break;
            case -5:
                temp = "超时未报价/抢单";
                break;
        }
        return temp;
    }
    
    /**
     * 按钮状态
     * 
     */
    private void setButton(boolean yes)
    {
        // The refuse button, the ok button and the price input are always enabled or disabled
        // together, and the hint and text colours follow so that disabled controls look grey.
        btn_refuse.setEnabled(yes);
        btn_ok.setEnabled(yes);
        edt_price.setEnabled(yes);
        if (yes)
        {
            edt_price.setHint(getString(R.string.order_edt_price_hint));
            tv_price_pre.setTextColor(getResources().getColor(R.color.black_333333));
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        }
        else
        {
            edt_price.setHint("");
            tv_price_pre.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
            btn_refuse.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
        }
        // When entered as a re-search, the refuse button works as a back button. It is turned back
        // on even when quoting is disabled, so the driver can always leave.
        if (from_status == ComeFrom.ORDER_RESEARCH)
        {
            btn_refuse.setEnabled(true);
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        }
    }
    
    /**
     * 设置报价/抢单
     * 
     */
    private void setActivity(double price, long time)
    {
        // There are three outcomes. quite_status 0, when not entered from the not-won list, shows
        // the quote panel. quite_status 1, or entry from the not-won list, shows the after-quote
        // panel in ORDER_UNENABLE_NO, NO_HALF or NO_TIMEOUT. Any other status gives
        // ORDER_UNENABLE_UNDINED. For example, status 0 from RECOMMEND with 3600000 ms left and no
        // error shows the quote panel with the inputs enabled.
        if (order_info.getQuite_status() == 0 && from_status != ComeFrom.ORDER_MISS)
        {
            // Bidding mode shows the free price input. Grab mode hides it and shows the fixed
            // price through "#0.00", so 1500 is shown as "1500.00".
            if (activity_type == 1)
            {
                tv_once_price.setVisibility(View.GONE);
                tv_once_price_beizhu.setVisibility(View.GONE);
                tv_price_pre.setVisibility(View.VISIBLE);
                edt_price.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_once_price.setVisibility(View.VISIBLE);
                tv_once_price_beizhu.setVisibility(View.VISIBLE);
                tv_price_pre.setVisibility(View.GONE);
                edt_price.setVisibility(View.GONE);
                DecimalFormat dformat = new DecimalFormat("#0.00");
                tv_once_price.setText(getString(R.string.order_once_price_pre)
                    + dformat.format(price));
            }
            // The refuse label depends on the entry source. ORDER_FINISH, and any other value,
            // keeps the label from the layout.
            if (from_status == ComeFrom.ORDER_RECOMMEND)
            {
                btn_refuse.setText("不感兴趣");
            }
            else if (from_status == ComeFrom.ORDER_RESEARCH)
            {
                btn_refuse.setText("返回");
            }
            // A user with quote_able 0 sees no panel at all, but the button state below is still
            // set on the hidden controls.
            if (myuser.getUserInfo().getQuote_able() == 0)
            {
                setShowArea(PlaceArea.AREA_ORDER_HIDES);
            }
            else
            {
                setShowArea(PlaceArea.AREA_ORDER_PRE);
            }
            // A server error text takes precedence over the time check: the inputs are disabled
            // and the error is shown as a toast.
            if (order_info != null && !TextUtils.isEmpty(order_info.getError()))
            {
                setButton(false);
                showToastLong(order_info.getError());
            }
            else if (time > 0)
            {
                setButton(true);
            }
            else
            {
                // time is the server close time minus the server now time, so zero or less means
                // the window had already closed when the order loaded.
                setButton(false);
                time_out.setText(getString(R.string.order_thishi_timeout));
            }
        }
        else if (order_info.getQuite_status() == 1 || from_status == ComeFrom.ORDER_MISS)
        {
            // The same precedence applies on the after-quote side: an error gives the locked
            // state, a positive time gives the open state, and otherwise the timed-out state is
            // used.
            if (order_info != null && !TextUtils.isEmpty(order_info.getError()))
            {
                setOrderCancel(price, order_info.getError(), OrderPlaceState.ORDER_UNENABLE_NO_HALF);
            }
            else if (time > 0)
            {
                setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_NO);
            }
            else
            {
                setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT);
            }
        }
        else
        {
            setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_UNDINED);
        }
    }
    
    @Override
    public void createActivity(Bundle savedInstanceState)
    {
        // The location client is created here, before initUI and initData, so that getLocationInfo
        // and onDestroy always find it.
        setContentView(R.layout.activity_order);
        mLocationClient = new LocationClient(this);
    }
    
    /**
     * Binds the views once and registers the activity as the click listener for the title buttons,
     * the shipper button, refuse, ok and withdraw. onClick tells them apart by view id.
     */
    @Override
    public void initUI()
    {
        tv_order_bar_title = (TextView)findViewById(R.id.tv_order_bar_title);
        time_out = (TextView)findViewById(R.id.tv_title_time);
        tv_order_from = (TextView)findViewById(R.id.tv_order_from);
        tv_order_to = (TextView)findViewById(R.id.tv_order_to);
        tv_total_distance = (TextView)findViewById(R.id.tv_total_distance);
        tv_weight_volumn = (TextView)findViewById(R.id.tv_weight_volumn);
        tv_detail_title = (TextView)findViewById(R.id.tv_detail_title);
        tv_detail_msg = (TextView)findViewById(R.id.tv_detail_msg);
        tv_address_title = (TextView)findViewById(R.id.tv_address_title);
        tv_gooder_beizhu = (TextView)findViewById(R.id.tv_gooder_beizhu);
        tv_subjest = (TextView)findViewById(R.id.tv_subjest);
        rtb_tv_goodowner_lv = (RatingBar)findViewById(R.id.rtb_tv_goodowner_lv);
        rl_order_ok = (RelativeLayout)findViewById(R.id.rl_order_ok);
        btn_refuse = (Button)findViewById(R.id.btn_refuse);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        edt_price = (EditText)findViewById(R.id.edt_price);
        tv_price_pre = (TextView)findViewById(R.id.tv_price_pre);
        tv_once_price = (TextView)findViewById(R.id.tv_once_price);
        tv_once_price_beizhu = (TextView)findViewById(R.id.tv_once_price_beizhu);
        tv_cancel_time = (TextView)findViewById(R.id.tv_cancel_time);
        rl_order_cancel = (RelativeLayout)findViewById(R.id.rl_order_cancel);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        tv_beizhu = (TextView)findViewById(R.id.tv_beizhu);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_order_state = (TextView)findViewById(R.id.tv_order_state);
        rl_order_miss = (RelativeLayout)findViewById(R.id.rl_order_miss);
        tv_miss_price = (TextView)findViewById(R.id.tv_miss_price);
        tv_detail_no = (TextView)findViewById(R.id.tv_detail_no);
        findViewById(R.id.btn_title_bar_cancel).setOnClickListener(this);
        // 联系发货方
        findViewById(R.id.btn_good_owner).setOnClickListener(this);
        // 不感兴趣
        btn_refuse.setOnClickListener(this);
        // 撤销报价与报价
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        edt_price.addTextChangedListener(new textWatcher());
        findViewById(R.id.btn_title_bar_save).setOnClickListener(this);
        // Touching the scrolling order details closes the keyboard. Returning false lets the
        // scroll view still handle the touch.
        findViewById(R.id.slv_order_msg).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                KeyBoardUtils.closeKeybord(edt_price, IActivityManager.getCurrentAct());
                return false;
            }
        });
    }
    
    @Override
    public void initData()
    {
        // The window resizes for the keyboard, and the keyboard starts hidden so the price input
        // does not open it on entry.
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 获取评级配置文件内容
        List<CommentCfgRequest.CommentCfg> cfg = BaseInfoManager.getCommentCfg(this).getV2S();
        // The number of rating stars equals the number of levels in the V2S comment config, so the
        // shipper rating uses the same scale as that config.
        rtb_tv_goodowner_lv.setNumStars(cfg.size());
        // Without extras, order_id stays "" and from_status stays 0, which matches no ComeFrom
        // value. With extras, a missing "orderfrom" defaults to ORDER_RECOMMEND.
        Bundle bdata = getIntent().getExtras();
        if (bdata != null)
        {
            order_id = bdata.getString("orderid");
            from_status = bdata.getInt("orderfrom", ComeFrom.ORDER_RECOMMEND);
            miss_order_state = bdata.getInt("status");
        }
        // Without a logged-in user, the screen asks for a login and closes before any request is
        // sent.
        if (myuser != null && myuser.getUserInfo() != null)
        {
            use_id = String.valueOf(myuser.getUserInfo().getUserId());
            getOrder();
        }
        else
        {
            needLogin();
            finish();
        }
    }
    
    /**
     * 请求运单信息
     */
    private void getOrder()
    {
        // A result of 0 is treated as having no network: the progress dialog is hidden and a toast
        // is shown, and no request is made. Recommended orders use the push endpoint keyed by user
        // id, and every other source uses the vehicle id; both answers return as CALL_BACK_GET.
        if (DeviceUtils.checkNetworkConnection(this) == 0)
        {
            popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
        }
        else
        {
            HashMap<String, Object> parMap = new HashMap<String, Object>();
            parMap.put("id", order_id);
            if (from_status == ComeFrom.ORDER_RECOMMEND)
            {
                parMap.put("userId", use_id);
                ClientAPI.getPushOrderMsg(this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET));
            }
            else
            {
                parMap.put("vhc_id", myuser.getUserInfo().getVhcId());
                ClientAPI.getOrderMsg(this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET));
            }
        }
    }
    
    /**
     * 〈网络请求回调〉
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback
    {
        /**
         * Fixed at construction and used to pick the branch in doSucess or doFail. One instance is
         * created for each request.
         */
        int call_type = 0;
        
        ConnectServer(int type)
        {
            call_type = type;
        }
        
        @Override
        public void onStart()
        {
            // Every request shows the shared progress dialog on start and hides it in onFinish.
            popDialog.show(OrderActivity.this, 1);
        }
        
        @Override
        public void onFinish()
        {
            popDialog.hide();
        }
        
        @Override
        public void onSuccess(String res)
        {
            // A response counts as successful only when its flag is true and its code equals
            // HttpStatus.OK. Any other response goes to doFail with the parsed body, while a
            // transport failure only shows a toast and never reaches doFail.
            BaseResponse reobj = new BaseResponse(res);
            if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK)
            {
                doSucess(call_type, reobj);
            }
            else
            {
                doFail(call_type, reobj);
            }
        }
        
        @Override
        public void onFailure(int code, String msg)
        {
            showToastShort(getString(R.string.net_timeout_error));
        }
    }
    
    /**
     * 〈处理各类接口成功事件〉
     */
    private void doSucess(int type, BaseResponse reobj)
    {
        Bundle data;
        switch (type)
        {
        /* 拒绝 */
            case CallBackType.CALL_BACK_RUFUSE:
                // A successful refusal closes the screen.
                iActManage.finishActivity(this);
                break;
            /* 确认点价/抢单 */
            case CallBackType.CALL_BACK_ACCESPT:
                // Boolean.valueOf is true only for the text "true" in any case. Null, empty or
                // other data count as a refusal by the server and go to doFail.
                if (Boolean.valueOf(reobj.getData()))
                {
                    // Grab succeeded: the own-win state is shown and two refresh flags are saved
                    // for other screens. The transport screen then opens for this order id, and
                    // this screen closes.
                    if (activity_type == 2)
                    {
                        showToastShort(getString(R.string.order_sucess_once));
                        setOrderState(OrderPlaceState.ORDER_UNENABLE_OK_ME,
                            order_info.getAction_Amount(),
                            getString(R.string.order_state_ok_me));
                        new KVActivitys(this).saveRefreshPushOrder();
                        new KVActivitys(this).saveRefreshTranPush();
                        data = new Bundle();
                        data.putString("orderid", order_id);
                        startActivity(OrderTranActivity.class, data);
                        iActManage.finishActivity(this);
                    }
                    else
                    {
                        // Bid succeeded: the screen stays open in the locked bid state, showing
                        // the typed price. An empty input is shown as 0.
                        new KVActivitys(this).saveRefreshPushOrder();
                        new KVActivitys(this).saveRefreshTranPush();
                        showToastLong(getString(R.string.order_sucess));
                        setOrderState(OrderPlaceState.ORDER_UNENABLE_NO_HALF,
                            TextUtils.isEmpty(edt_price.getText().toString()) ? 0 : Float
                                .parseFloat(edt_price.getText().toString()),
                            getString(R.string.order_state_ok_me));
                    }
                }
                else
                {
                    doFail(type, reobj);
                }
                break;
            // 获取运单信息
            case CallBackType.CALL_BACK_GET:
                // A missing order only shows a toast, and the screen keeps its previous content.
                OrderInfo order = reobj.getObj(OrderInfo.class);
                if (order == null)
                {
                    showToastLong(getString(R.string.order_not_find));
                    break;
                }
                // The order's coordinates are stored before message 1 is sent, so the location fix
                // that follows always has an end point for setGpsOrder.
                gpsx = order.getGpsx();
                gpsy = order.getGpsy();
                // When the user may not quote and the order is still open, a warning is shown.
                // iniOrder still runs, and setActivity then hides every panel.
                if (myuser.getUserInfo().getQuote_able() == 0 && order.getQuite_status() == 0)
                {
                    showToastLong(getString(R.string.order_not_trade));
                }
                iniOrder(order);
                handler.sendEmptyMessage(1);
                break;
            // 撤销提示
            case CallBackType.CALL_BACK_GET_RANKING:
                // The rank defaults to 10 when the data is empty. Only ranks 1 to 3 add the
                // ranking sentence: data "2" gives the prefix with 2 followed by the withdraw
                // message, while "5" gives only the withdraw message. The dialog's right button
                // then sends the withdraw request.
                int no = 10;
                if (!TextUtils.isEmpty(reobj.getData()))
                {
                    no = Integer.parseInt(reobj.getData());
                }
                String tmsg = "";
                if (no < 4 && no > 0)
                {
                    tmsg =
                        String.format(getResources().getString(R.string.order_dlg_msg_canel_pre),
                            String.valueOf(no))
                            + getResources().getString(R.string.order_dlg_msg_canel);
                }
                else
                {
                    tmsg = getResources().getString(R.string.order_dlg_msg_canel);
                }
                showConfirmDialog(getString(R.string.hint),
                    tmsg,
                    getString(R.string.order_dlg_btn_wait),
                    getString(R.string.order_dlg_btn_continue),
                    new OKClicktion(OKClikeType.TYPE_CONCEL));
                break;
            // 撤销报价
            case CallBackType.CALL_BACK_CONCEL:
                // The withdrawal succeeded. In bidding mode the stored amount is reset to 0.00,
                // and iniOrder redraws from the kept order_info, which also restarts the
                // countdown. The withdraw button and state text are set after the redraw so the
                // redraw does not overwrite them.
                showToastShort("撤销报价成功");
                if (activity_type == 1)
                {
                    order_info.setAmount(0.00);
                }
                iniOrder(order_info);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setText("已撤销报价");
                break;
            // 获取撤销最大人数
            case CallBackType.CALL_BACK_GET_MAXMAN:
                // isDeny 0 means the withdrawal limit has not been reached, so the bid goes to the
                // accept request with the raw text of the price input as the amount. Any other
                // value goes to doFail, which reports the limit.
                Permition pobject = reobj.getObj(Permition.class);
                if (pobject.getIsDeny() == 0)
                {
                    HashMap<String, Object> parMap = new HashMap<String, Object>();
                    parMap.put("orderId", order_id);
                    parMap.put("amount", edt_price.getText().toString());
                    parMap.put("userId", use_id);
                    // The result is handled like a direct accept.
                    ClientAPI.acceptOrder(this, parMap, new ConnectServer(CallBackType.CALL_BACK_ACCESPT));
                }
                else
                {
                    doFail(CallBackType.CALL_BACK_GET_MAXMAN, reobj);
                }
                break;
        }
    }
    
    /** 显示与运单位置的距离 */
    private void setGpsOrder()
    {
        // gpsy is used as latitude and gpsx as longitude. DistanceUtil returns metres, which are
        // divided by 1000 and rounded half up to one decimal: 12345 m gives 12.3, shown as
        // "距您12.3公里".
        LatLng pt_start = new LatLng(latitude, longitude);
        LatLng pt_end = new LatLng(gpsy, gpsx);
        tv_order_bar_title.setText("距您"
            + new BigDecimal((DistanceUtil.getDistance(pt_start, pt_end)) / 1000).setScale(1,
                BigDecimal.ROUND_HALF_UP).doubleValue() + "公里");
    }
    
    /**
     * 〈处理各类接口失败事件〉
     */
    private void doFail(int type, BaseResponse reobj)
    {
        // Each branch only shows a message and does not change the panels.
        switch (type)
        {
        /* 拒绝 */
            case CallBackType.CALL_BACK_RUFUSE:
                if (reobj != null)
                {
                    showToastShort(reobj.getDescription());
                }
                break;
            /* 确认点价/抢单 */
            case CallBackType.CALL_BACK_ACCESPT:
                if (reobj != null && reobj.getDescription() != null)
                {
                    showToastLong(reobj.getDescription());
                }
                break;
            // 获取运单信息
            case CallBackType.CALL_BACK_GET:
                // The NO_FIND code gets the not-found message; any other failure while loading
                // gets the generic load-failed message.
                if (reobj != null && reobj.getCode() == HttpStatus.Order.NO_FIND)
                {
                    showToastShort(getString(R.string.order_not_find));
                }
                else
                {
                    showToastShort(getString(R.string.order_get_failed));
                }
                break;
            // 获取撤销人数
            case CallBackType.CALL_BACK_GET_RANKING:
                if (reobj != null)
                {
                    showToastShort(reobj.getDescription());
                }
                break;
            // 取消报价失败提示
            case CallBackType.CALL_BACK_CONCEL:
                if (reobj != null)
                {
                    showToastShort(reobj.getDescription());
                }
                break;
            // 获取撤销最大人数
            case CallBackType.CALL_BACK_GET_MAXMAN:
                // When the body holds a Permition, the message states its maxCount through
                // order_wrong_max; otherwise the server's description is shown.
                Permition pobject = reobj.getObj(Permition.class);
                showToastLong(pobject == null ? reobj.getDescription() : String.format(
                    getString(R.string.order_wrong_max),
                    String.valueOf(pobject.getMaxCount())));
                break;
        }
    }
    
    /***
     * 显示点价界面
     * 
     */
    private void iniOrder(OrderInfo order)
    {
        // A null order is ignored and leaves the current screen as it is. remain is taken from two
        // server times, close minus now, so the device clock does not affect it: a close time 30
        // minutes after now gives 1800000 ms, which the timer shows as "30分0秒".
        if (order != null)
        {
            order_info = order;
            findViewById(R.id.slv_order_msg).setVisibility(View.VISIBLE);
            long remain =
                DateUtil.getMTime(order_info.getClose_time())
                    - DateUtil.getMTime(order_info.getNow_time());
            // 运单模式为5或15时隐藏评级
            if (myuser != null && order_info.getOrdMode() != 5 && order_info.getOrdMode() != 15)
            {
                findViewById(R.id.ll_lv).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.ll_lv).setVisibility(View.GONE);
            }
            // 非未中标进入时
            if (from_status != ComeFrom.ORDER_MISS)
            {
                // 开启计时器
                if (timer != null)
                {
                    // Any running countdown is cancelled first, so reloading after a withdrawal
                    // does not leave two timers writing the same line. Entries from the not-won
                    // list start no timer.
                    timer.cancel();
                }
                timer = new MyTimerUtil(remain, 1000);
                timer.start();
            }
            // The transport mode name is compared in upper case. TRAN_MODE_BID selects bidding
            // with the order amount, and every other mode selects grabbing with the action amount.
            // activity_type is set before setActivity because setActivity and setShowArea read it.
            if ("TRAN_MODE_BID".equals(order.getTransname().toUpperCase()))
            {
                activity_type = 1;
                setActivity(order_info.getAmount(), remain);
                btn_ok.setText(getString(R.string.order_btn_ok_price));
            }
            else
            {
                activity_type = 2;
                setActivity(order_info.getAction_Amount(), remain);
                btn_ok.setText(getString(R.string.order_btn_ok));
            }
            // A zero-distance placeholder is shown until setGpsOrder runs after the location fix.
            tv_order_bar_title.setText("距您0公里");
            tv_order_from.setText(order_info.getFromcity());
            tv_order_to.setText(order_info.getTocity());
            tv_total_distance.setText(String.format(getString(R.string.order_text_distance_all),
                order_info.getMileage()));
            tv_weight_volumn.setText(order_info.getGoodDecs());
            tv_detail_no.setText("运单号：" + order_info.getNo());
            tv_detail_msg.setText(order_info.getGoodDetail());
            tv_gooder_beizhu.setText(String.format(getString(R.string.order_text_gooder_beizhu),
                order_info.getRemark()));
            tv_subjest.setText(String.format(getString(R.string.order_text_sugest_car),
                order_info.getLength(),
                order_info.getBroad()));
            // The rating is set only when the order has a shipper, so without one the bar keeps
            // its earlier value.
            if (order_info.getGoodOwner() != null)
            {
                rtb_tv_goodowner_lv.setRating(order_info.getGoodOwner().getRate());
            }
            // The address rows are rebuilt last, from the order_info that was just stored.
            addAddressList();
        }
    }
    
    /** 更新视图 */
    private void addAddressList()
    {
        // Goes through the addresses twice. The first pass shows every address whose type is not 0
        // and uses the departure city for an empty address; the second shows every address whose
        // type is not 1 and uses the destination city. Rows are numbered from 1 in each pass, but
        // only when the order has more than two addresses: types 1,0,0 give one row in the first
        // pass and rows numbered 1 and 2 in the second.
        LinearLayout ll_address_list = (LinearLayout)findViewById(R.id.ll_address_list);
        // Clearing the list first stops repeated iniOrder calls from adding the rows again.
        ll_address_list.removeAllViews();
        int address_no = 0;
        int num;
        // 显示装货点
        for (OrderAddress address : order_info.getOrderAddress())
        {
            if (address.getType() == 0)
            {
                continue;
            }
            View child = View.inflate(this, R.layout.item_address, null);
            ll_address_list.addView(child);
            TextView tv_address = (TextView)child.findViewById(R.id.tv_address);
            TextView tv_contact_man = (TextView)child.findViewById(R.id.tv_contact_man);
            TextView tv_time = (TextView)child.findViewById(R.id.tv_time);
            num = address_no + 1;
            if (order_info.getOrderAddress().size() <= 2)
            {
                tv_address.setText(MappingManager.getAddress(address.getType()) + "："
                    + (TextUtils.isEmpty(address.getAddress()) ? order_info.getFromcity() : address.getAddress()));
            }
            else
            {
                tv_address.setText(MappingManager.getAddress(address.getType())
                    + num
                    + "："
                    + (TextUtils.isEmpty(address.getAddress()) ? order_info.getFromcity() : address.getAddress()));
            }
            // Appends each address's waiting hours to the text the branch above has just set.
            tv_address.setText(tv_address.getText() + "(装卸" + address.getWait_time() + "小时)");
            // The code makes the time line visible only for the first row of each pass. Later rows
            // keep the layout's own visibility for it.
            if (address_no == 0)
            {
                tv_time.setVisibility(View.VISIBLE);
            }
            tv_time.setText(String.format(getString(R.string.order_address_time),
                address.getDeli_time()));
            tv_contact_man.setText(String.format(getString(R.string.order_address_man),
                address.getLinkman(),
                address.getTel()));
            address_no++;
        }
        address_no = 0;
        // 显示卸货点
        for (OrderAddress address : order_info.getOrderAddress())
        {
            if (address.getType() == 1)
            {
                continue;
            }
            View child = View.inflate(this, R.layout.item_address, null);
            ll_address_list.addView(child);
            TextView tv_address = (TextView)child.findViewById(R.id.tv_address);
            TextView tv_contact_man = (TextView)child.findViewById(R.id.tv_contact_man);
            TextView tv_time = (TextView)child.findViewById(R.id.tv_time);
            num = address_no + 1;
            if (order_info.getOrderAddress().size() <= 2)
            {
                tv_address.setText(MappingManager.getAddress(address.getType()) + "："
                    + (TextUtils.isEmpty(address.getAddress()) ? order_info.getTocity() : address.getAddress()));
            }
            else
            {
                tv_address.setText(MappingManager.getAddress(address.getType())
                    + num
                    + "："
                    + (TextUtils.isEmpty(address.getAddress()) ? order_info.getTocity() : address.getAddress()));
            }
            tv_address.setText(tv_address.getText() + "(装卸" + address.getWait_time() + "小时)");
            if (address_no == 0)
            {
                tv_time.setVisibility(View.VISIBLE);
            }
            tv_time.setText(String.format(getString(R.string.order_address_del_time),
                address.getDeli_time()));
            tv_contact_man.setText(String.format(getString(R.string.order_address_man),
                address.getLinkman(),
                address.getTel()));
            // The first row of the second pass gets an extra top margin on its time line, which
            // separates the second pass from the rows above it.
            if (address_no == 0)
            {
                LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams)tv_time.getLayoutParams();
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgl_dimen_14px_dp);
            }
            address_no++;
        }
    }
    
    /** 显示所有元素 */
    private void showAllView()
    {
        for (View view : contact_views)
        {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 〈点击按钮触发各类事件〉
     * 
     */
    @Override
    public void onClick(View arg0)
    {
        Bundle data;
        switch (arg0.getId())
        {
            /* 确认点价/抢单 */
            case R.id.btn_ok:
                // When the order carries no bank card number, a dialog opens: the left button goes
                // on to DoneOrder anyway, and the right button opens bank card entry. With a card
                // on file, the flow goes straight to DoneOrder.
                if (order_info.getBank() == null
                    || TextUtils.isEmpty(order_info.getBank().getCard_no()))
                {
                    showConfirmDialog(getString(R.string.register_carcard_empty_dlg_title),
                        getString(R.string.order_dlg_msg_empty_bank),
                        getString(R.string.order_btn_later),
                        getString(R.string.order_btn_immediately),
                        new OKClicktion(OKClikeType.TYPE_NBANK_CONTINUE),
                        new OKClicktion(OKClikeType.TYPE_ADD_BANK));
                }
                else
                {
                    DoneOrder();
                }
                break;
            // 查看货主信息
            case R.id.btn_good_owner:
                data = new Bundle();
                // The shipper id from the loaded order is passed to the shipper details screen.
                data.putInt("shipper_id", order_info.getShipperId());
                startActivity(GoodOwnerActivity.class, data);
                break;
            /* 不报价/抢单 */
            case R.id.btn_refuse:
                // In a re-search the button only closes the screen. From other entries, a
                // confirmation is shown, and its right button sends the refusal.
                if (from_status == ComeFrom.ORDER_RESEARCH)
                {
                    iActManage.finishActivity(this);
                }
                else
                {
                    // 从推送进入
                    showConfirmDialog(getString(R.string.hint),
                        getString(R.string.order_dlg_msg_refuse),
                        getString(R.string.order_dlg_btn_wait),
                        getString(R.string.order_dlg_btn_continue),
                        new OKClicktion(OKClikeType.TYPE_REFUSE));
                }
                break;
            // 取消报价
            case R.id.btn_cancel:
                Map<String, Object> parMap = new HashMap<String, Object>();
                parMap.put("id", order_id);
                parMap.put("userId", use_id);
                // The rank answer builds the cancel confirmation, and the cancel request is sent
                // only after that.
                ClientAPI.getPriceRank(this, parMap, new ConnectServer(CallBackType.CALL_BACK_GET_RANKING));
                break;
            // 权益说明
            case R.id.btn_title_bar_save:
                startActivity(AgreementCredibilityActivity.class);
                break;
            // Closes through iActManage in the same way as the refusal success and the re-search
            // back button.
            case R.id.btn_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
        }
    }
    
    /**
     * 警告框
     * 
     */
    private void DoneOrder()
    {
        // Opens the final confirmation. Grab mode goes straight to the dialog with the fixed
        // action amount. Bidding mode first checks the typed price: it must not be empty and must
        // not start with "." or "00", so "0.5" passes the prefix check while "007" does not, and
        // it must then pass StringUtils.checkRange2.
        if (activity_type == 2)
        {
            showConfirmDialog(getString(R.string.order_dlg_title),
                order_info.getGoodUpPrice(Double.valueOf(order_info.getAction_Amount())),
                getString(R.string.order_dlg_btn_wait),
                getString(R.string.order_dlg_btn_continue),
                new OKClicktion(OKClikeType.TYPE_CONFIRM));
        }
        else
        {
            String tprice = edt_price.getText().toString();
            if (TextUtils.isEmpty(tprice))
            {
                showToastLong(getString(R.string.order_submit_empty_price));
                return;
            }
            if (tprice.startsWith(".") || tprice.startsWith("00"))
            {
                showToastLong(getString(R.string.order_submit_wrong_price));
                return;
            }
            /* 数值不正确 */
            if (!StringUtils.checkRange2(tprice))
            {
                showToastLong(getString(R.string.order_submit_wrong_price));
            }
            else
            {
                // If parsing fails, price stays 0.00 and the dialog still opens with that value.
                Double price = 0.00;
                try
                {
                    price = Double.parseDouble(tprice);
                }
                catch (Exception e)
                {}
                showConfirmDialog(getString(R.string.order_dlg_title),
                    order_info.getGoodUpPrice(price),
                    getString(R.string.order_dlg_btn_wait),
                    getString(R.string.order_dlg_btn_continue),
                    new OKClicktion(OKClikeType.TYPE_CONFIRM));
            }
        }
    }
    
    /**
     * 〈对话框按钮状态 〉
     * 
     */
    private interface OKClikeType
    {
        /** 不报价 */
        int TYPE_REFUSE = 0;
        
        /** 报价 */
        int TYPE_CONFIRM = 1;
        
        /** 取消报价 */
        int TYPE_CONCEL = 2;
        
        /** 添加银行卡 */
        int TYPE_ADD_BANK = 3;
        
        int TYPE_NBANK_CONTINUE = 4;
    }
    
    /***
     * 〈对话框按钮事件〉
     * 
     */
    private class OKClicktion implements View.OnClickListener
    {
        /**
         * Chosen at construction and used in onClick to decide what the confirmed dialog button
         * does.
         */
        int type = OKClikeType.TYPE_REFUSE;
        
        OKClicktion(int type)
        {
            this.type = type;
        }
        
        @Override
        public void onClick(View arg0)
        {
            // The dialog is hidden before any action, so a new dialog opened by the action, as
            // TYPE_NBANK_CONTINUE does, is not closed by this click.
            hideDialog();
            switch (type)
            {
            /* 不报价 */
                case OKClikeType.TYPE_REFUSE:
                    Map<String, Object> parMap = new HashMap<String, Object>();
                    // The refusal is keyed by the order's quote id, not by order_id.
                    parMap.put("id", order_info.getQuoteId());
                    ClientAPI.refuseOrder(OrderActivity.this, parMap, new ConnectServer(CallBackType.CALL_BACK_RUFUSE));
                    break;
                case OKClikeType.TYPE_CONFIRM:
                    // Grab mode sends the accept request directly with the fixed amount. Bidding
                    // mode first asks for the withdrawal limit, and the accept request is only
                    // sent from doSucess once isDeny is 0.
                    if (activity_type == 2)
                    {
                        parMap = new HashMap<String, Object>();
                        parMap.put("id", order_id);
                        parMap.put("userId", use_id);
                        parMap.put("quote", order_info.getAction_Amount());
                        ClientAPI.acceptOnceOrder(OrderActivity.this, parMap, new ConnectServer(
                            CallBackType.CALL_BACK_ACCESPT));
                    }
                    else
                    {
                        parMap = new HashMap<String, Object>();
                        parMap.put("userId", use_id);
                        parMap.put("orderId", order_id);
                        ClientAPI.getMaxMan(OrderActivity.this,
                            parMap,
                            new ConnectServer(CallBackType.CALL_BACK_GET_MAXMAN));
                    }
                    break;
                case OKClikeType.TYPE_CONCEL:
                    parMap = new HashMap<String, Object>();
                    parMap.put("id", order_id);
                    parMap.put("userId", use_id);
                    ClientAPI.cancelOrderPrice(OrderActivity.this, parMap, new ConnectServer(
                        CallBackType.CALL_BACK_CONCEL));
                    break;
                case OKClikeType.TYPE_ADD_BANK:
                    // An order id made only of digits is saved as an int before the bank card
                    // screen opens.
                    if (TextUtils.isDigitsOnly(order_id))
                    {
                        new KVActivitys(OrderActivity.this).saveComeFromOrder(Integer
                            .parseInt(order_id));
                    }
                    startActivity(BankActivity.class);
                    break;
                case OKClikeType.TYPE_NBANK_CONTINUE:
                    // The driver chose to go on without a card, so the same validation and
                    // confirmation run as when a card is on file.
                    DoneOrder();
                    break;
            }
        }
    }
    
    /**
     * 显示确认对话框
     * 
     */
    private void showConfirmDialog(String title, String msg, String str_left, String str_right,
        View.OnClickListener rListener)
    {
        // The shared dialog is dismissed before it is set up again. This overload passes null as
        // the left listener, so only the right button has an action.
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setButtonLeft(str_left);
        tish_dialog.setButtonRight(str_right);
        tish_dialog.setBtnClickListener(null, rListener);
        tish_dialog.setTouchType(0);
        tish_dialog.setGravity(Gravity.CENTER);
        tish_dialog.setMainTop(0);
        tish_dialog.show();
    }
    
    /**
     * Same setup as the overload above, but the left button gets its own action as well.
     */
    private void showConfirmDialog(String title, String msg, String str_left, String str_right,
        View.OnClickListener lListener, View.OnClickListener rListener)
    {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setButtonLeft(str_left);
        tish_dialog.setButtonRight(str_right);
        tish_dialog.setBtnClickListener(lListener, rListener);
        tish_dialog.setTouchType(0);
        tish_dialog.setGravity(Gravity.CENTER);
        tish_dialog.setMainTop(0);
        tish_dialog.show();
    }
    
    /**
     * 报价输入校验
     * 
     */
    class textWatcher implements TextWatcher
    {
        /**
         * A leading "." or "00" clears the field. The cleared text triggers this watcher again
         * with an empty value, which passes both checks without a second toast. Any other
         * out-of-range value only shows a toast and keeps the text, and DoneOrder rejects it at
         * submit.
         */
        @Override
        public void afterTextChanged(Editable arg0)
        {
            if (arg0.toString().startsWith(".") || arg0.toString().startsWith("00"))
            {
                showToastShort(getString(R.string.order_mod_wrong_input));
                edt_price.setText("");
            }
            else if (!StringUtils.checkRange2(arg0.toString()) && !TextUtils.isEmpty(arg0.toString()))
            {
                showToastShort(getString(R.string.order_mod_wrong_input_out));
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        {}
        
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        {}
    }
    
    /**
     * 〈最大撤销数量实体类〉
     * 
     */
    private class Permition
    {
        /** 1-撤销达上限0-未达上限 */
        private int isDeny;
        
        /** 最大撤销次数 */
        private int maxCount;
        
        public int getIsDeny()
        {
            return isDeny;
        }
        
        public void setIsDeny(int isDeny)
        {
            this.isDeny = isDeny;
        }
        
        public int getMaxCount()
        {
            return maxCount;
        }
        
        public void setMaxCount(int maxCount)
        {
            this.maxCount = maxCount;
        }
    }
    
    // 以下为定位需要重写的function
    /***
     * 获取地址
     * 
     */
    public void getLocationInfo(int span, MyLocationListener callBack)
    {
        // Applies the location options, starts the client if it is not already running, registers
        // the callback and asks for a fix. The retry path calls this again with the same listener.
        if (mLocationClient != null)
        {
            start(span);
            mLocationClient.registerLocationListener(callBack); // 注册监听函数
            mLocationClient.requestLocation();
        }
    }
    
    /**
     * 开始定位
     * 
     * @param span 间隔 0：单次定位
     */
    private void start(int span)
    {
        // The options are set before start, so that the first request already uses high accuracy
        // and bd09ll.
        initLocation();
        if (!mLocationClient.isStarted())
        {
            mLocationClient.start();
        }
    }
    
    /**
     * 定位请求参数
     * 
     */
    private void initLocation()
    {
        // Asks for Baidu coordinates, the system the gpsx and gpsy fields name, with GPS on and a
        // scan span of 0.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(0);// 单次定位
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }
    
    public class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null location is ignored. Location types 162 to 167 are treated as a failed fix
            // and a new request is made at once, with no limit on retries. Any other type stores
            // the coordinates and posts message 2, so the distance is drawn in the handler.
            if (location != null)
            {
                // 定位失败时重新定位
                if (location.getLocType() >= 162
                    && location.getLocType() <= 167)
                {
                    getLocationInfo(0, this);
                }
                else
                {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancelling the timer stops onTick and onFinish from writing to views after the screen is
        // gone, and a running location client is stopped.
        super.onDestroy();
        if (timer != null)
        {
            timer.cancel();
        }
        if (mLocationClient != null && mLocationClient.isStarted())
        {
            mLocationClient.stop();
        }
    }
}
