/*
 * Shows one freight order to a driver and lets them quote a price on a bid order, accept a
 * fixed-price order, refuse it, or withdraw a quote. initData reads the order id and source from
 * the launching intent, and getOrder sends the request. Every server call carries a ConnectServer
 * tagged with a CallBackType value, so that onSuccess can route the reply to doSucess or doFail. A
 * loaded order goes through iniOrder, which fills the views, restarts the countdown and lets
 * setActivity pick which bottom panel is shown, through setShowArea and setOrderCancel. Once the
 * order is loaded, handler message 1 starts a Baidu location request, and message 2 turns the fix
 * into the distance title. The shared fields order_info, activity_type, from_status, order_id and
 * use_id tie together the button handlers, the confirmation dialogs and the response handlers.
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
 * Uses myuser, popDialog, tish_dialog and iActManage, which are not declared in this class and so
 * come from BaseActivity. initData sets the star count on a RatingBar that initUI looks up, so
 * initUI has to run before initData.
 */
public class OrderActivity1 extends BaseActivity {
    /**
     * Built in createActivity, started on demand by start(), and stopped in onDestroy if it is
     * running; getLocationInfo does nothing while it is null.
     */
    public LocationClient mLocationClient; // 百度GPS定位服务
    // 按钮定义
    private Button btn_refuse;
    private Button btn_ok;
    private Button btn_cancel;

    private RatingBar rtb_tv_goodowner_lv;

    // 文本框定义
    private TextView tv_order_bar_title;
    private TextView time_out;
    private TextView tv_order_from;
    private TextView tv_order_to;
    private TextView tv_total_distance;
    private TextView tv_weight_volumn;
    private TextView tv_detail_title;
    private TextView tv_detail_msg;
    private TextView tv_address_title;
    private TextView tv_gooder_beizhu;
    private TextView tv_subjest;
    private TextView tv_price;
    private TextView tv_price_pre;
    private TextView tv_once_price;
    private TextView tv_once_price_beizhu;
    private TextView tv_cancel_time;
    private TextView tv_beizhu;
    private TextView tv_order_state;
    private TextView tv_miss_price;
    private TextView tv_detail_no;

    // 编辑框定义
    private EditText edt_price;

    // 模块
    private RelativeLayout rl_order_ok;
    private RelativeLayout rl_order_cancel;
    private RelativeLayout rl_order_miss;

    // 环境变量
    private MyTimerUtil timer; // 定时器
    /**
     * Overwritten in iniOrder from the order's transport mode before setActivity runs.
     * setShowArea, setOrderCancel, DoneOrder, OKClicktion and the accept reply all branch on it.
     */
    private int activity_type = 1; // Activity类型 1 报价 2 一口价

    /**
     * Filled from the "orderid" extra. It is sent as "id" or "orderId" in most requests and passed
     * on to OrderTranActivity after a fixed-price acceptance.
     */
    private String order_id = "";

    /**
     * Holds a ComeFrom value. If there are no extras at all it stays 0, which matches no ComeFrom
     * constant, so none of the source-specific branches apply.
     */
    private int from_status = 0;
    private int miss_order_state = 0;
    /**
     * Starts as an empty OrderInfo and is replaced in iniOrder. Click handlers read it directly,
     * so before the first load they see the empty object's values.
     */
    private OrderInfo order_info = new OrderInfo();
    private ArrayList<View> contact_views = new ArrayList<View>(); // 联系人信息
    /**
     * The logged-in user's id as text, set in initData before getOrder and sent as "userId" in
     * requests.
     */
    private String use_id = ""; // 缓存用户信息
    /**
     * latitude and longitude hold the device fix from MyLocationListener; gpsx and gpsy come from
     * the loaded order. setGpsOrder uses gpsy as the latitude and gpsx as the longitude of the
     * order point.
     */
    private double latitude; // 纬度
    private double longitude; // 经度
    private double gpsx; // 大F经度
    private double gpsy; // 大F纬度

    /**
     * 订单区域
     */
    public interface PlaceArea {
        /**
         * Values for setShowArea. PRE shows only rl_order_ok, AFTER only rl_order_cancel, MISS
         * only rl_order_miss, and HIDES hides all three.
         */
        public final int AREA_ORDER_PRE = 1; // 预订单
        public final int AREA_ORDER_AFTER = 2; // 后订单
        public final int AREA_ORDER_MISS = 3; // 错过的订单
        public final int AREA_ORDER_HIDES = 4; // 全部隐藏
    }

    /**
     * 订单来源
     */
    public interface ComeFrom {
        /**
         * Values for from_status. RECOMMEND fetches through getPushOrderMsg by user id, while
         * every other value uses getOrderMsg by vehicle id. RESEARCH turns the refuse button into
         * a plain back button, and MISS skips the countdown and the quote panel.
         */
        public final int ORDER_RECOMMEND = 1; // 推荐过来的
        public final int ORDER_RESEARCH = 2; // 搜索过来的
        public final int ORDER_MISS = 3; // 错过的订单
        public final int ORDER_FINISH = 4; // 完成的订单
    }

    /**
     * 订单报价状态
     */
    private interface OrderPlaceState {
        /**
         * ORDER_ENABLE and ORDER_ENABLE_TIMEOUT keep the quote panel in setOrderState, and every
         * other value is drawn by setOrderCancel on the after panel.
         */
        public final int ORDER_ENABLE = 1; // 可以报价
        public final int ORDER_ENABLE_TIMEOUT = 2; // 报价无效超时
        public final int ORDER_UNENABLE_OK_OTHER = 3; // 已被其他车辆接单
        public final int ORDER_UNENABLE_OK_ME = 4; // 已被自己接单
        public final int ORDER_UNENABLE_NO = 5; // 不能接单，暂停或已经结束报价
        public final int ORDER_UNENABLE_NO_TIMEOUT = 6; // 接单时间失效期
        public final int ORDER_UNENABLE_NO_HALF = 7; // 已报价 暂停/结束报价
        public final int ORDER_UNENABLE_UNDINED = 8; // 接单未定

    }

    /**
     * 定时器具体实现
     */
    private class MyTimerUtil extends TimerUtil {

        /**
         * Built in iniOrder with the milliseconds left until the order closes and a tick interval
         * of 1000 ms.
         */
        public MyTimerUtil(long totalTime, long countDown) {
            super(totalTime, countDown);

        }

        /**
         * Puts formatTime's text into the {count} placeholder of order_accept_time. For example,
         * 90061000 ms left becomes "1天1小时1分1秒".
         */
        public void onTick(long millisUntilFinished) {
            time_out.setText(getString(R.string.order_accept_time).replace(
                    "{count}", formatTime(millisUntilFinished)));

        }

        public void onFinish() {
            // When the countdown ends on the quote panel, the panel stays but its inputs are
            // disabled. Any other panel stays as it is. Either way the time line shows the timeout
            // text.
            if (rl_order_ok.getVisibility() == View.VISIBLE) {
                setOrderState(OrderPlaceState.ORDER_ENABLE_TIMEOUT, 0, "");
            } else {
                time_out.setText(getString(R.string.order_thishi_timeout));
            }

        }
    }

    /**
     * 格式化剩余时间
     */
    private String formatTime(long millisUntilFinished) {
        String temp = "";
        // Division of a long by an int is integer division, so each quotient is already whole and
        // Math.floor does not change it. The product 1000*60*60*24 = 86,400,000 fits in an int.
        double day = Math.floor(millisUntilFinished / (1000 * 60 * 60 * 24));
        // Each later unit subtracts the whole larger units already taken, so hour, minute and
        // second are remainders. For 3,661,000 ms that gives hour 1, minute 1 and second 1.
        double hour = Math.floor((millisUntilFinished - day * 1000 * 60 * 60
                * 24) / (1000 * 60 * 60));
        double minute = Math.floor((millisUntilFinished - day * 1000 * 60 * 60
                * 24 - hour * 1000 * 60 * 60) / (1000 * 60));
        double second = Math.floor((millisUntilFinished - day * 1000 * 60 * 60
                * 24 - hour * 1000 * 60 * 60 - minute * 1000 * 60) / (1000));

        // Days and hours are left out when they are zero, but minutes and seconds are always
        // shown. 61000 gives "1分1秒", and 3600000 gives "1小时0分0秒".
        if (day != 0) {
            temp = (int) (day) + "天";
        }
        if (hour != 0) {
            temp += (int) (hour) + "小时";
        }

        temp += (int) (minute) + "分" + (int) (second) + "秒";

        return temp;
    }

    /**
     * 设置运单状态
     */
    private void setOrderState(int state, double price, String beizhu) {
        // The price and beizhu arguments only matter for the states that go to setOrderCancel.
        // Even there, beizhu only appears in the ORDER_UNENABLE_OK_OTHER case, because the other
        // cases build their own texts.
        switch (state) {
            case OrderPlaceState.ORDER_ENABLE: // 可以报价
                setShowArea(PlaceArea.AREA_ORDER_PRE);
                setButton(true);
                break;
            case OrderPlaceState.ORDER_ENABLE_TIMEOUT: // 报价无效时间
                setShowArea(PlaceArea.AREA_ORDER_PRE);
                setButton(false);
                time_out.setText(getString(R.string.order_thishi_timeout));
                break;
            default: // 不能报价
                setOrderCancel(price, beizhu, state);
                break;
        }

    }

    /**
     * 设置Activity显示区域
     */
    private void setShowArea(int area) {
        // At most one of the three panels is visible after this call, and an area value that is
        // not a PlaceArea constant changes nothing. On the quote panel a bid order shows the
        // cancel-time line when a cancel range exists. When the range is empty, the line keeps
        // whatever visibility it had before, but its text is set either way.
        if (area == PlaceArea.AREA_ORDER_PRE) {
            rl_order_ok.setVisibility(View.VISIBLE);
            rl_order_cancel.setVisibility(View.GONE);
            rl_order_miss.setVisibility(View.GONE);
            if (activity_type == 1) {
                if (!TextUtils.isEmpty(order_info.getCancelTimeRange())) {
                    tv_cancel_time.setVisibility(View.VISIBLE);
                }
                tv_cancel_time.setText(order_info.getCancelTimeText(true,
                        order_info.getCancelTimeRange()));
            } else {
                tv_cancel_time.setVisibility(View.GONE);
            }
        } else if (area == PlaceArea.AREA_ORDER_MISS) {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            rl_order_miss.setVisibility(View.VISIBLE);
        } else if (area == PlaceArea.AREA_ORDER_HIDES) {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            rl_order_miss.setVisibility(View.GONE);
        } else if (area == PlaceArea.AREA_ORDER_AFTER) {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.VISIBLE);
            rl_order_miss.setVisibility(View.GONE);
        }
    }

    /**
     * 设置运单不可以操作状态
     */
    private void setOrderCancel(double price, String beizhu, int state) {
        // Always switches to the after panel first, then fills tv_price, tv_beizhu and
        // tv_order_state and sets btn_cancel for the given state. A state with no case below
        // leaves only the panel switch. The price is turned into text by string concatenation
        // before formatting, so a price of 350 arrives as "350.0".
        setShowArea(PlaceArea.AREA_ORDER_AFTER); // 显示区域

        switch (state) {
            case OrderPlaceState.ORDER_UNENABLE_OK_OTHER: // 已被别的司机接单
                // Bid orders format the amount with order_text_price and fixed-price orders with
                // order_text_once_price. The same split repeats in the cases below.
                if (activity_type == 1) { // 报价单 显示成交金额
                    tv_price.setText(String.format(
                            getString(R.string.order_text_price),
                            StringUtil.setFormatText(0, price + "")));
                } else {
                    tv_price.setText(String.format(
                            getString(R.string.order_text_once_price),
                            StringUtil.setFormatText(0, price + "")));
                }
                tv_beizhu.setText(beizhu);
                tv_order_state.setText(getString(R.string.order_state_ok_other));

                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);

                // 设置颜色
                tv_order_state.setTextColor(getResources().getColor(
                        R.color.red_fc6165));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.pgl_dimen_14px_sp));
                break;
            // Here the price line is hidden and the deal amount goes into the hint line through
            // order_text_had_done instead. The state text is drawn in green rather than red or
            // grey.
            case OrderPlaceState.ORDER_UNENABLE_OK_ME: // 自己成交
                showAllView(); // 显示所有控件
                tv_beizhu.setText(String.format(
                        getString(R.string.order_text_had_done),
                        StringUtil.setFormatText(0, price + "")));
                tv_order_state.setText(getString(R.string.order_state_ok_me));

                tv_price.setVisibility(View.GONE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);

                // 设置颜色
                tv_order_state.setTextColor(getResources().getColor(
                        R.color.green_52c641));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.pgl_dimen_14px_sp));
                break;
            // This is the only state in which btn_cancel can become visible. When neither lock
            // flag is 1, the text size is not set, so the state line keeps the size left by the
            // previous call.
            case OrderPlaceState.ORDER_UNENABLE_NO: // 暂停/结束报价 不可报价
                if (activity_type == 1) { // 报价单 显示成交金额
                    tv_price.setText(String.format(
                            getString(R.string.order_text_price),
                            StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                } else {
                    tv_price.setText(String.format(
                            getString(R.string.order_text_once_price),
                            StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }

                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                // 一口价/竞价被锁定时不能撤消报价
                if (order_info.getQ_lockflag() == 1
                        || order_info.getO_lockflag() == 1) {
                    String wTime = "";
                    if (TextUtils.isEmpty(order_info.getCancelTime())) {
                        wTime = order_info.getCancelTimeRange();
                    } else {
                        wTime = order_info.getCancelTime();
                    }

                    tv_order_state.setText(getString(R.string.order_state_no)
                            + order_info.getCancelTimeText(false, wTime));
                    btn_cancel.setVisibility(View.GONE);
                    tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                            R.dimen.pgl_dimen_14px_sp)); // 字体小
                } else {
                    tv_order_state.setText(getString(R.string.order_state_no));
                    btn_cancel.setVisibility(View.VISIBLE);
                }
                // 设置颜色
                tv_order_state.setTextColor(getResources().getColor(
                        R.color.grey_999999));
                break;
            // Shows the timeout text in both the title time line and the hint line. tv_price is
            // made visible without new text, so it shows whatever text it already had.
            case OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT: // 接单超时时间
                time_out.setText(getString(R.string.order_thishi_timeout));
                tv_beizhu.setText(getString(R.string.order_thishi_timeout));
                tv_order_state.setText(getString(R.string.order_state_ok_other));

                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);

                // 设置颜色
                tv_order_state.setTextColor(getResources().getColor(
                        R.color.red_fc6165));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.pgl_dimen_14px_sp));
                break;
            // Drawn like the locked branch of ORDER_UNENABLE_NO, except that the cancel time is
            // always appended and the withdraw button is always hidden. The successful bid reply
            // also lands here with the price the driver typed.
            case OrderPlaceState.ORDER_UNENABLE_NO_HALF: // 已报价 暂停/结束报价
                if (activity_type == 1) { // 报价单 显示成交金额
                    tv_price.setText(String.format(
                            getString(R.string.order_text_price),
                            StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));

                } else {
                    tv_price.setText(String.format(
                            getString(R.string.order_text_once_price),
                            StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                String wTime = "";
                if (TextUtils.isEmpty(order_info.getCancelTime())) {
                    wTime = order_info.getCancelTimeRange();
                } else {
                    wTime = order_info.getCancelTime();
                }
                tv_order_state.setText(getString(R.string.order_state_no)
                        + order_info.getCancelTimeText(false, wTime));

                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);

                // 设置颜色
                tv_order_state.setTextColor(getResources().getColor(
                        R.color.grey_999999));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.pgl_dimen_14px_sp));
                break;
            // The state line comes from getThishi, so an order status that getThishi does not map
            // leaves the line empty.
            case OrderPlaceState.ORDER_UNENABLE_UNDINED: // 有可能被接单 接单状态未定
                String tState = getThishi(order_info.getQuite_status());
                if (activity_type == 1) { // 报价单 显示成交金额
                    tv_price.setText(String.format(
                            getString(R.string.order_text_price),
                            StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                } else {
                    tv_price.setText(String.format(
                            getString(R.string.order_text_once_price),
                            StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                tv_order_state.setText(tState);

                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);

                // 设置颜色
                tv_order_state.setTextColor(getResources().getColor(
                        R.color.grey_999999));
                tv_order_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.pgl_dimen_14px_sp));
                break;
            default:
                break;
        }
    }

    /**
     * 返回提示语
     */
    private String getThishi(int state) {
        // Maps an order's quote status to a short message: -1 to -5 cover refused, withdrawn,
        // taken by another vehicle, another deal already done and timed out, and 5 means this
        // driver won. Any other value, including 0 and 1, gives an empty string.
        String temp = "";
        switch (state) {
            case -1: // 已拒绝本单
                temp = "已拒绝本单";
                break;
            case -2: // 已取消报价
                temp = "已取消报价";
                break;
            case -3: // 已被其他成交
                temp = "已被其他车辆成交";
                break;
            case -4: // 已有其他运单成交
                temp = "您已有运单成交";
                break;
            case -5: // 超时未报价/抢单
                temp = "超时未报价/抢单";
                break;
            case 5: // 本单已成交
                temp = "本单已由您成交";
                break;
            default:
                break;
        }

        return temp;
    }

    /**
     * 设置报价按钮内容
     */
    private void setButton(boolean canEnable) {
        // 按钮是否可用
        btn_refuse.setEnabled(canEnable);
        btn_ok.setEnabled(canEnable);
        edt_price.setEnabled(canEnable);

        // The hint and the grey or dark colours follow the enabled flag. Only btn_refuse and the
        // price prefix are recoloured; btn_ok only changes its enabled state.
        if (canEnable) {
            edt_price.setHint(getString(R.string.order_edt_price_hint));
            tv_price_pre.setTextColor(getResources().getColor(
                    R.color.black_333333));
            btn_refuse.setTextColor(getResources().getColor(
                    R.color.black_585858));
        } else {
            edt_price.setHint("");
            tv_price_pre.setTextColor(getResources().getColor(
                    R.color.grey_cfcfcf));
            btn_refuse.setTextColor(getResources()
                    .getColor(R.color.grey_cfcfcf));
        }

		/* 搜索页面看详情 返回按钮始终可用 */
        if (from_status == ComeFrom.ORDER_RESEARCH) {
            // Runs after the enable step above so that it wins over canEnable == false. When the
            // page was opened from search, this button is always the working back button.
            btn_refuse.setEnabled(true);
            btn_refuse
                    .setTextColor(getResources().getColor(R.color.black_585858));
        }
    }

    /**
     * 判断Activity类型 一口价 竞价 哪种单子
     */
    private void setActivity(double price, long quote_time) {
        // Picks the panel from the order status, the source and the time left. If the status is 0
        // and the order did not come from the missed list, the quote panel is used. Otherwise a
        // status other than 1 gives UNDINED; an error from the server gives NO_HALF; time left
        // gives NO; and no time left gives NO_TIMEOUT. For example, status 1, no error and 60000
        // ms left gives ORDER_UNENABLE_NO. A missed order always skips the first two branches.
        if ((order_info.getQuite_status() == 0 && from_status != ComeFrom.ORDER_MISS)) {
            if (activity_type == 1) {
                tv_once_price.setVisibility(View.GONE);
                tv_once_price_beizhu.setVisibility(View.GONE);
                tv_price_pre.setVisibility(View.VISIBLE);
                edt_price.setVisibility(View.VISIBLE);

            } else {
                tv_once_price.setVisibility(View.VISIBLE);
                tv_once_price_beizhu.setVisibility(View.VISIBLE);
                tv_price_pre.setVisibility(View.GONE);
                edt_price.setVisibility(View.GONE);
                // The fixed amount is always shown with two decimals, so 350 becomes "350.00" and
                // 0.5 becomes "0.50".
                DecimalFormat dformat = new DecimalFormat("#0.00");
                tv_once_price.setText(getString(R.string.order_once_price_pre)
                        + dformat.format(price)); // 一口价手动设置金额
            }

            // The refuse button is only relabelled for the recommend and search sources; any other
            // source keeps the label from the layout.
            if (from_status == ComeFrom.ORDER_RECOMMEND) { // 推荐看详情
                btn_refuse.setText("不感兴趣");
            } else if (from_status == ComeFrom.ORDER_RESEARCH) { // 搜索看详情
                btn_refuse.setText("返回");
            }

            // 已停止接单 隐藏
            if (myuser.getUserInfo().getQuote_able() == 0) {
                setShowArea(PlaceArea.AREA_ORDER_HIDES);
            } else {
                setShowArea(PlaceArea.AREA_ORDER_PRE);
            }

            // 判断是否显示按钮是否可用
            if (order_info != null
                    && !TextUtils.isEmpty(order_info.getError())) {
                // 有错误信息提示 说明车辆不可以去接单
                setButton(false);
                showToastLong(order_info.getError());
            } else if (quote_time > 0) {
                setButton(true);
            } else {
                setButton(false);
                time_out.setText(getString(R.string.order_thishi_timeout));
            }
        } else if (order_info.getQuite_status() != 1 && from_status != ComeFrom.ORDER_MISS) {
            setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_UNDINED);
        } else if (order_info != null
                && !TextUtils.isEmpty(order_info.getError())) {
            setOrderCancel(price, order_info.getError(),
                    OrderPlaceState.ORDER_UNENABLE_NO_HALF);
        } else if (quote_time > 0) {
            setOrderCancel(price, "", OrderPlaceState.ORDER_UNENABLE_NO);
        } else {
            setOrderCancel(price, "",
                    OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT);
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // The LocationClient is created here, before any location request can be made from
        // doSucess.
        setContentView(R.layout.activity_order);
        mLocationClient = new LocationClient(this);
    }

    @Override
    public void initUI() {
        // Binds the views and wires this activity as the click listener for the title bar, the
        // owner button and the three action buttons. The onClick below dispatches on the view id.
        tv_order_bar_title = (TextView) findViewById(R.id.tv_order_bar_title);
        time_out = (TextView) findViewById(R.id.tv_title_time);

        tv_order_from = (TextView) findViewById(R.id.tv_order_from); // 始发地
        tv_order_to = (TextView) findViewById(R.id.tv_order_to); // 目的地
        tv_total_distance = (TextView) findViewById(R.id.tv_total_distance); // 总距离
        tv_weight_volumn = (TextView) findViewById(R.id.tv_weight_volumn); // 体积重量
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_detail_msg = (TextView) findViewById(R.id.tv_detail_msg);

        tv_address_title = (TextView) findViewById(R.id.tv_address_title);
        tv_gooder_beizhu = (TextView) findViewById(R.id.tv_gooder_beizhu);
        tv_subjest = (TextView) findViewById(R.id.tv_subjest);

        rtb_tv_goodowner_lv = (RatingBar) findViewById(R.id.rtb_tv_goodowner_lv);

        // 按钮
        rl_order_ok = (RelativeLayout) findViewById(R.id.rl_order_ok); // 可以报价状态
        btn_refuse = (android.widget.Button) findViewById(R.id.btn_refuse);
        btn_ok = (android.widget.Button) findViewById(R.id.btn_ok);
        edt_price = (EditText) findViewById(R.id.edt_price);
        tv_price_pre = (TextView) findViewById(R.id.tv_price_pre);
        tv_once_price = (TextView) findViewById(R.id.tv_once_price); // 一口价金额
        tv_once_price_beizhu = (TextView) findViewById(R.id.tv_once_price_beizhu); // 一口价说明
        tv_cancel_time = (TextView) findViewById(R.id.tv_cancel_time); // 预付取消
        rl_order_cancel = (RelativeLayout) findViewById(R.id.rl_order_cancel); // 超时状态
        btn_cancel = (android.widget.Button) findViewById(R.id.btn_cancel);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu); // 提示语
        tv_price = (TextView) findViewById(R.id.tv_price); // 成交金额
        tv_order_state = (TextView) findViewById(R.id.tv_order_state); // 订单状态
        rl_order_miss = (RelativeLayout) findViewById(R.id.rl_order_miss); // 错过订单状态
        tv_miss_price = (TextView) findViewById(R.id.tv_miss_price);
        tv_detail_no = (TextView) findViewById(R.id.tv_detail_no); // 运单号

        // 点击事件
        findViewById(R.id.btn_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_good_owner).setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        // Checks the typed price on every change; DoneOrder checks the same rules again before
        // submitting.
        edt_price.addTextChangedListener(new textWatcher()); // 输入框监听

        findViewById(R.id.btn_title_bar_save).setOnClickListener(this);
        // Touching the order scroll area closes the keyboard. Returning false leaves the touch
        // unconsumed, so the view still scrolls.
        findViewById(R.id.slv_order_msg).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                KeyBoardUtils.closeKeybord(edt_price,
                        IActivityManager.getCurrentAct());
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // The keyboard starts hidden, and the window resizes when it opens so the price field
        // stays reachable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The number of stars equals the size of the list returned by
        // BaseInfoManager.getCommentCfg(...).getV2S().
        List<CommentCfgRequest.CommentCfg> cfg = BaseInfoManager.getCommentCfg(this).getV2S();
        rtb_tv_goodowner_lv.setNumStars(cfg.size()); // 设置评分星星

        Bundle bdata = getIntent().getExtras(); // 获取传递过来的参数
        // Without extras, order_id stays "" and from_status stays 0. If extras exist but lack
        // "orderfrom", from_status defaults to the recommend source.
        if (bdata != null) {
            order_id = bdata.getString("orderid");
            from_status = bdata.getInt("orderfrom", ComeFrom.ORDER_RECOMMEND);
            miss_order_state = bdata.getInt("status");
        }
        // The order is only requested when user info is present. Otherwise the login flow is
        // started and this page closes without any request.
        if (myuser != null && myuser.getUserInfo() != null) {
            use_id = myuser.getUserInfo().getUserId() + ""; // 缓存用户信息
            getOrder(); // 获取详细信息
        } else {
            needLogin();
            finish();
        }
    }

    /**
     * 获取运单详情
     */
    private void getOrder() {
        // When there is no connection, the loading dialog is hidden and a toast is shown, and
        // nothing retries the request.
        if (DeviceUtils.checkNetworkConnection(OrderActivity1.this) == 0) {
            popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
        } else {
            HashMap<String, Object> parMap = new HashMap<String, Object>();
            parMap.put("id", order_id);
            // Recommended orders are fetched with the user id through the push endpoint, and all
            // other sources are fetched with the vehicle id. Both replies are tagged
            // CALL_BACK_GET.
            if (from_status == ComeFrom.ORDER_RECOMMEND) {
                parMap.put("userId", use_id);
                ClientAPI.getPushOrderMsg(OrderActivity1.this, parMap,
                        new ConnectServer(CallBackType.CALL_BACK_GET));
            } else {
                parMap.put("vhc_id", myuser.getUserInfo().getVhcId());
                ClientAPI.getOrderMsg(OrderActivity1.this, parMap,
                        new ConnectServer(CallBackType.CALL_BACK_GET));
            }
        }
    }

    /**
     * 填充订单信息
     */
    private void iniOrder(OrderInfo order) {
        // A null order is ignored. Otherwise this replaces order_info and redraws the whole page;
        // doSucess also calls it again after a quote is withdrawn, so it has to be safe to repeat.
        if (order != null) {
            order_info = order;
            findViewById(R.id.slv_order_msg).setVisibility(View.VISIBLE);

            // The time left comes from the server's own close and current times, so the device
            // clock does not affect it. A close time of 10:30:00 against a current time of
            // 10:00:00 gives 1,800,000 ms, while zero or a negative value counts as timed out in
            // setActivity.
            long remain = DateUtil.getMTime(order_info.getClose_time())
                    - DateUtil.getMTime(order_info.getNow_time()); // 获得剩余时间毫秒

			/* 运输模式为5或15时不显示货主评级 */
            if (myuser == null
                    || order_info.getOrdMode() == 5
                    || order_info.getOrdMode() == 15) {
                findViewById(R.id.ll_lv).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_lv).setVisibility(View.VISIBLE);
            }

            // Any earlier countdown is cancelled before a new one starts, so repeated calls never
            // leave two timers writing the title. Missed orders get no timer.
            if (from_status != ComeFrom.ORDER_MISS) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new MyTimerUtil(remain, 1 * 1000);
                timer.start(); // 开启定时器
            }

            // 订单类型
            if ("TRAN_MODE_BID".equals(order.getTransname().toUpperCase())) { // 报价单
                activity_type = 1;
                setActivity(order_info.getAmount(), remain);
                btn_ok.setText(getString(R.string.order_btn_ok_price));
            } else { // 一口价
                activity_type = 2;
                setActivity(order_info.getAction_Amount(), remain);
                btn_ok.setText(getString(R.string.order_btn_ok));
            }

            // 基础信息
            // GPS计算 设置灰色提示
            tv_order_bar_title.setText("距您0公里");
            // The title holds a zero distance until setGpsOrder replaces it after a location fix.
            tv_order_from.setText(order_info.getFromcity());
            tv_order_to.setText(order_info.getTocity());
            tv_total_distance.setText(String.format(
                    getString(R.string.order_text_distance_all),
                    order_info.getMileage()));
            tv_weight_volumn.setText(order_info.getGoodDecs());
            tv_detail_no.setText("运单号：" + order_info.getNo()); // 运单号
            tv_detail_msg.setText(order_info.getGoodDetail());
            tv_gooder_beizhu.setText(String.format(
                    getString(R.string.order_text_gooder_beizhu),
                    order_info.getRemark()));
            tv_subjest.setText(String.format(
                    getString(R.string.order_text_sugest_car),
                    order_info.getLength(), order_info.getBroad()));

            // The rating keeps its previous value when the order has no owner object.
            if (order.getGoodOwner() != null) {
                rtb_tv_goodowner_lv.setRating(order.getGoodOwner().getRate()); // 用户评级
            }

            // Runs last because it reads the order_info stored above.
            addAddressList();

        }
    }

    /**
     * 添加地址联系方式列表
     */
    private void addAddressList() {
        // Rebuilds the address rows from scratch in two passes. Addresses whose type is not 0 are
        // listed first with the from-city fallback and the delivery-time text, and addresses whose
        // type is not 1 are listed next with the to-city fallback. A type other than 0 or 1
        // appears in both passes.
        LinearLayout ll_address_list = (LinearLayout) findViewById(R.id.ll_address_list);
        ll_address_list.removeAllViews();
        int address_no = 0;
        for (OrderAddress address : order_info.getOrderAddress()) {

            if (address.getType() != 0) { // 装货点
                View child = View.inflate(this, R.layout.item_address, null);
                ll_address_list.addView(child);
                TextView tv_address = (TextView) child
                        .findViewById(R.id.tv_address);
                TextView tv_contact_man = (TextView) child
                        .findViewById(R.id.tv_contact_man);
                TextView tv_time = (TextView) child.findViewById(R.id.tv_time);
                address_no++;

                // Row numbers appear only when the order has more than two addresses. With types
                // [1, 0, 0], the first pass gives one row labelled getAddress(1)+"1：" and the
                // second pass gives getAddress(0)+"1：" and getAddress(0)+"2：".
                if (order_info.getOrderAddress().size() <= 2) {
                    tv_address.setText(MappingManager
                            .getAddress(address.getType())
                            + "："
                            + (TextUtils.isEmpty(address.getAddress()) ? order_info
                            .getFromcity() : address.getAddress()));
                } else {
                    tv_address.setText(MappingManager
                            .getAddress(address.getType())
                            + address_no
                            + "："
                            + (TextUtils.isEmpty(address.getAddress()) ? order_info
                            .getFromcity() : address.getAddress()));
                }

                // Appends the handling time to the label already set, for example "(装卸2小时)".
                tv_address.setText(tv_address.getText() + "(装卸" + address.getWait_time() + "小时)");
                // Only the first row of each pass is forced to show its time line; later rows keep
                // the visibility from the item layout.
                if (address_no == 1) {
                    tv_time.setVisibility(View.VISIBLE);
                }
                tv_time.setText(String.format(
                        getString(R.string.order_address_time),
                        address.getDeli_time()));
                tv_contact_man.setText(String.format(
                        getString(R.string.order_address_man),
                        address.getLinkman(), address.getTel()));
            }
        }

        address_no = 0;
        for (OrderAddress address : order_info.getOrderAddress()) {

            if (address.getType() != 1) { // 卸货点
                View child = View.inflate(this, R.layout.item_address, null);
                ll_address_list.addView(child);

                TextView tv_address = (TextView) child
                        .findViewById(R.id.tv_address);
                TextView tv_contact_man = (TextView) child
                        .findViewById(R.id.tv_contact_man);
                TextView tv_time = (TextView) child.findViewById(R.id.tv_time);
                address_no++;

                if (order_info.getOrderAddress().size() <= 2) {
                    tv_address.setText(MappingManager
                            .getAddress(address.getType())
                            + "："
                            + (TextUtils.isEmpty(address.getAddress()) ? order_info
                            .getTocity() : address.getAddress()));
                } else {
                    tv_address.setText(MappingManager
                            .getAddress(address.getType())
                            + address_no
                            + "："
                            + (TextUtils.isEmpty(address.getAddress()) ? order_info
                            .getTocity() : address.getAddress()));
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

                // The first unloading row gets a larger top margin on its time line, set on the
                // existing layout params object.
                if (address_no == 1) { // 第一个卸货点 调整卸货时间的上边距
                    LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) tv_time
                            .getLayoutParams();
                    lp.topMargin = getResources().getDimensionPixelSize(
                            R.dimen.pgl_dimen_14px_dp);
                }

            }
        }

    }

    /**
     * 显示所有控件
     */
    private void showAllView() {
        for (View vew : contact_views) {
            vew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener for the confirming button of a dialog. The type given at construction chooses which
     * request or screen follows, and the dialog is hidden before anything else happens.
     */
    private class OKClicktion implements View.OnClickListener {
        int type = 0;

        OKClicktion(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View arg0) {
            // Hides the dialog first so that each action, including the ones that open another
            // screen, starts with it gone.
            hideDialog();
            switch (type) {
                // Refusing sends the quote id from the order rather than the order id. A
                // successful reply closes the page.
                case OKClikeType.TYPE_REFUSE:
                    HashMap<String, Object> parMap = new HashMap<String, Object>();
                    parMap.put("id", order_info.getQuoteId());
                    ClientAPI.refuseOrder(OrderActivity1.this, parMap,
                            new ConnectServer(CallBackType.CALL_BACK_RUFUSE));
                    break;
                // A fixed-price order is accepted at once with its set amount. A bid first asks
                // getMaxMan whether this vehicle may take the order, and acceptOrder is only sent
                // from that reply.
                case OKClikeType.TYPE_CONFIRM: // 确认接单
                    if (activity_type == 2) { // 一口价
                        HashMap<String, Object> parMap1 = new HashMap<String, Object>();
                        parMap1.put("id", order_id);
                        parMap1.put("userId", use_id);
                        parMap1.put("quote", order_info.getAction_Amount());
                        ClientAPI.acceptOnceOrder(OrderActivity1.this, parMap1,
                                new ConnectServer(CallBackType.CALL_BACK_ACCESPT));
                    } else {
                        HashMap<String, Object> parMap1 = new HashMap<String, Object>();
                        parMap1.put("userId", use_id);
                        parMap1.put("orderId", order_id);
                        ClientAPI.getMaxMan(
                                OrderActivity1.this,
                                parMap1,
                                new ConnectServer(
                                        CallBackType.CALL_BACK_GET_MAXMAN));
                    }
                    break;
                case OKClikeType.TYPE_CONCEL: // 取消报价
                    HashMap<String, Object> parMap2 = new HashMap<String, Object>();
                    parMap2.put("id", order_id);
                    parMap2.put("userId", use_id);
                    ClientAPI.cancelOrderPrice(OrderActivity1.this, parMap2,
                            new ConnectServer(CallBackType.CALL_BACK_CONCEL));
                    break;
                case OKClikeType.TYPE_ADD_BANK: // 添加账户
                    // The order id is saved for the bank screen only when it is all digits, so
                    // non-numeric ids never reach parseInt.
                    if (TextUtils.isDigitsOnly(order_id)) {
                        new KVActivitys(OrderActivity1.this).saveComeFromOrder(
                                Integer.parseInt(order_id));
                    }
                    startActivity(BankActivity.class);
                    break;
                // Goes on to the normal order check even though no bank account is on file.
                case OKClikeType.TYPE_NBANK_CONTINUE: // 没有账户继续下单
                    DoneOrder(); // 检查单子
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Action codes for OKClicktion. They only need to be distinct from each other.
     */
    private interface OKClikeType {
        int TYPE_REFUSE = 0;
        int TYPE_CONFIRM = 1;
        int TYPE_CONCEL = 2;
        int TYPE_ADD_BANK = 3;
        int TYPE_NBANK_CONTINUE = 4;
    }

    @Override
    public void onClick(View arg0) {
        // The confirm button first checks for a bank card. Without one, a two-button dialog opens
        // in which the left button goes on without a card and the right button opens the bank
        // screen.
        switch (arg0.getId()) {
            case R.id.btn_ok:
                if (order_info.getBank() == null
                        || TextUtils.isEmpty(order_info.getBank().getCard_no())) { // 判断是否填写了银行账户
                    showConfirmDialog(
                            getString(R.string.register_carcard_empty_dlg_title),
                            getString(R.string.order_dlg_msg_empty_bank),
                            getString(R.string.order_btn_later),
                            getString(R.string.order_btn_immediately),
                            new OKClicktion(OKClikeType.TYPE_NBANK_CONTINUE),
                            new OKClicktion(OKClikeType.TYPE_ADD_BANK));
                } else {
                    DoneOrder();
                }
                break;
            case R.id.btn_refuse: // 不感兴趣
                // From search, the refuse button just closes the page and sends no request.
                if (from_status == ComeFrom.ORDER_RESEARCH) {
                    iActManage.finishActivity(OrderActivity1.this);
                } else {
                    showConfirmDialog(getString(R.string.hint),
                            getString(R.string.order_dlg_msg_refuse),
                            getString(R.string.order_dlg_btn_wait),
                            getString(R.string.order_dlg_btn_continue),
                            new OKClicktion(OKClikeType.TYPE_REFUSE));
                }
                break;
            case R.id.btn_cancel: // 取消报价
                // Withdrawing a quote starts by fetching the driver's price rank. The dialog built
                // from that rank sends the actual withdrawal only after the driver confirms.
                Map<String, Object> parMap3 = new HashMap<String, Object>();
                parMap3.put("id", order_id);
                parMap3.put("userId", use_id);
                ClientAPI.getPriceRank(OrderActivity1.this, parMap3,
                        new ConnectServer(CallBackType.CALL_BACK_GET_RANKING));
                break;
            case R.id.btn_title_bar_save: // 保证报价规则
                startActivity(AgreementCredibilityActivity.class);
                break;
            case R.id.btn_title_bar_cancel: // 关闭界面
                iActManage.finishActivity(OrderActivity1.this);
                break;
            case R.id.btn_good_owner: // 查看货主信息
                Bundle data = new Bundle();
                // The owner screen receives the shipper id of the current order, which is the
                // default value of the empty OrderInfo if no order has loaded yet.
                data.putInt("shipper_id", order_info.getShipperId());

                startActivity(GoodOwnerActivity.class, data);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the price field after each change without blocking input, and only clears the
     * field on a bad leading character.
     */
    class textWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            // Text starting with "." or "00" is rejected and cleared, while a single leading "0"
            // such as "0.5" passes this check. Calling setText("") runs this watcher again with
            // empty text.
            if (arg0.toString().startsWith(".")
                    || arg0.toString().startsWith("00")) {
                showToastShort(getString(R.string.order_mod_wrong_input));
                edt_price.setText("");
            } else if (!StringUtils.checkRange2(arg0.toString())) {
                // The empty check keeps the range toast from firing on empty text, including the
                // repeat call caused by the clearing above.
                if (!TextUtils.isEmpty(arg0.toString())) {
                    showToastShort(getString(R.string.order_mod_wrong_input_out));
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

        }
    }

    /**
     * 校验用户订单是否ok
     */
    private void DoneOrder() {
        // Fixed-price orders go straight to a confirmation dialog that shows their set amount. Bid
        // orders must pass the same checks as the watcher before the dialog opens. Confirming in
        // either dialog fires TYPE_CONFIRM.
        if (activity_type == 2) { // 一口价
            showConfirmDialog(getString(R.string.order_dlg_title),
                    order_info.getGoodUpPrice(order_info.getAction_Amount()),
                    getString(R.string.order_dlg_btn_wait),
                    getString(R.string.order_dlg_btn_continue),
                    new OKClicktion(OKClikeType.TYPE_CONFIRM));
        } else { // 报价
            String tprice = edt_price.getText().toString();
            if (TextUtils.isEmpty(tprice)) { // 输入价格
                showToastLong(getString(R.string.order_submit_empty_price));
            } else if (tprice.startsWith(".") || tprice.startsWith("00")) {
                showToastLong(getString(R.string.order_submit_wrong_price));
            } else if (!StringUtils.checkRange2(tprice)) {
                showToastLong(getString(R.string.order_submit_wrong_price));
            } else {
                // If parsing fails, the dialog is built with 0. The amount sent later in
                // acceptOrder is the raw field text, not this parsed value.
                Double price = 0D;
                try {
                    price = Double.parseDouble(tprice);
                } catch (Exception e) {

                }
                showConfirmDialog(getString(R.string.order_dlg_title),
                        order_info.getGoodUpPrice(price),
                        getString(R.string.order_dlg_btn_wait),
                        getString(R.string.order_dlg_btn_continue),
                        new OKClicktion(OKClikeType.TYPE_CONFIRM));
            }
        }
    }

    /**
     * 确认对话框填充
     */
    private void showConfirmDialog(String title, String msg, String str_left,
                                   String str_right, View.OnClickListener rListener) {

        // Dismisses any dialog on screen and then refills the shared dialog, so back-to-back calls
        // reuse one instance. No listener is supplied for the left button.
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
     * 确认对话框填充 左右按钮都有监听
     */
    private void showConfirmDialog(String title, String msg, String str_left,
                                   String str_right, View.OnClickListener lListener,
                                   View.OnClickListener rListener) {

        // Same setup as the overload above, but both buttons get listeners, as the missing-bank
        // prompt needs.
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
     * Tags that a ConnectServer carries so that one reply path can tell requests apart. The values
     * only need to be distinct.
     */
    private interface CallBackType {
        int CALL_BACK_GET = 2;
        int CALL_BACK_ACCESPT = 1;
        int CALL_BACK_RUFUSE = 0;
        int CALL_BACK_CONCEL = 4;
        int CALL_BACK_GET_RANKING = 3;
        int CALL_BACK_GET_MAXMAN = 5;
    }

    /**
     * Called only when the reply's flag is set and its code is HttpStatus.OK; otherwise
     * ConnectServer goes to doFail with the same tag.
     */
    private void doSucess(int call_type, BaseResponse reobj) {
        switch (call_type) {
            case CallBackType.CALL_BACK_GET:
                OrderInfo order = reobj.getObj(OrderInfo.class);
                if (order == null) {
                    showToastLong(getString(R.string.order_not_find));
                } else {
                    // The order's coordinates are stored before the location request starts, so
                    // setGpsOrder always has a target once a fix arrives.
                    gpsx = order.getGpsx();
                    gpsy = order.getGpsy();
                    // Warns a user who may not quote while the order is still open, but the page
                    // is still drawn.
                    if (myuser.getUserInfo().getQuote_able() == 0
                            && order.getQuite_status() == 0) {
                        showToastLong(getString(R.string.order_not_trade));
                    }

                    iniOrder(order); // 获取订单成功
                    // Location is requested only after an order has loaded; message 1 is handled
                    // by the handler below.
                    handler.sendEmptyMessage(1); // 定位
                }
                break;
            case CallBackType.CALL_BACK_ACCESPT:
                // Boolean.valueOf is true only for "true" in any case; any other data, including
                // null, is treated as a failure and passed to doFail.
                if (Boolean.valueOf(reobj.getData())) {
                    // A fixed-price acceptance marks the push and transport lists for refresh,
                    // opens the transport detail for this order and closes this page.
                    if (activity_type == 2) {
                        showToastShort(getString(R.string.order_sucess_once));
                        setOrderState(OrderPlaceState.ORDER_UNENABLE_OK_ME,
                                order_info.getAction_Amount(),
                                getString(R.string.order_state_ok_me));
                        new KVActivitys(OrderActivity1.this)
                                .saveRefreshPushOrder();
                        new KVActivitys(OrderActivity1.this)
                                .saveRefreshTranPush(); // 刷新接单 运输状态
                        // 一口价直接跳转到运单详情里去
                        Bundle data = new Bundle();
                        data.putString("orderid", order_id);
                        startActivity(OrderTranActivity.class, data);
                        iActManage.finishActivity(OrderActivity1.this);
                    } else {
                        new KVActivitys(OrderActivity1.this)
                                .saveRefreshPushOrder();
                        new KVActivitys(OrderActivity1.this)
                                .saveRefreshTranPush(); // 刷新接单 运输状态
                        showToastLong(getString(R.string.order_sucess));
                        // A successful bid shows the after panel with the typed amount, and empty
                        // text gives 0. For example, "350" is parsed as 350.0. The last argument
                        // is not shown in this state.
                        setOrderState(
                                OrderPlaceState.ORDER_UNENABLE_NO_HALF,
                                TextUtils.isEmpty(edt_price.getText().toString()) ? 0
                                        : Float.parseFloat(edt_price.getText()
                                        .toString()),
                                getString(R.string.order_state_ok_me));
                    }
                } else {
                    doFail(call_type, reobj);
                }
                break;
            case CallBackType.CALL_BACK_RUFUSE: // 拒绝订单
                iActManage.finishActivity(OrderActivity1.this);
                break;
            case CallBackType.CALL_BACK_GET_RANKING:
                // If no rank comes back, it defaults to 10. A rank from 1 to 3 puts a sentence
                // naming the rank before the standard text: "2" gives order_dlg_msg_canel_pre
                // filled with "2" followed by order_dlg_msg_canel. Any other rank gives only the
                // standard text.
                int no = 10;
                if (!TextUtils.isEmpty(reobj.getData())) {
                    no = Integer.parseInt(reobj.getData());
                }
                // 设置对话框内容
                String tmsg = "";
                if (no < 4 && no > 0) {
                    tmsg = String.format(
                            getResources().getString(
                                    R.string.order_dlg_msg_canel_pre), no + "");
                    tmsg += getResources().getString(
                            R.string.order_dlg_msg_canel);
                } else {
                    tmsg = getResources().getString(
                            R.string.order_dlg_msg_canel);
                }

                showConfirmDialog(getString(R.string.hint), tmsg,
                        getString(R.string.order_dlg_btn_wait),
                        getString(R.string.order_dlg_btn_continue),
                        new OKClicktion(OKClikeType.TYPE_CONCEL));
                break;
            case CallBackType.CALL_BACK_CONCEL:
                showToastShort("撤消报价成功");
                if (activity_type == 1) { // 报价
                    order_info.setAmount(0d);
                }
                // A withdrawn bid has its amount set to 0, and the page is redrawn from the cached
                // order. The state text and button are set after iniOrder because the redraw would
                // otherwise overwrite them.
                iniOrder(order_info);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setText("已撤消报价");

                break;
            case CallBackType.CALL_BACK_GET_MAXMAN: // 获取车辆最大人数
                // Reads the permission from the reply. An isDeny of 0 sends the bid with the raw
                // price text, and the acceptOrder reply comes back under CALL_BACK_ACCESPT.
                Permition pobject = reobj.getObj(Permition.class);
                if (pobject.getIsDeny() == 0) {
                    HashMap<String, Object> parMap4 = new HashMap<String, Object>();
                    parMap4.put("orderId", order_id);
                    parMap4.put("amount", edt_price.getText().toString());
                    parMap4.put("userId", use_id);
                    ClientAPI.acceptOrder(OrderActivity1.this, parMap4,
                            new ConnectServer(CallBackType.CALL_BACK_ACCESPT));
                } else {
                    doFail(call_type, reobj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据定位设置与大F订单的距离
     */
    private void setGpsOrder() {
        // Takes the straight-line distance in metres between the device and the order point, turns
        // it into kilometres and rounds half up to one decimal. For example, 12345 m becomes 12.3.
        LatLng pt_start = new LatLng(latitude, longitude);
        LatLng pt_end = new LatLng(gpsy, gpsx);
        tv_order_bar_title
                .setText("距您"
                        + new BigDecimal(DistanceUtil.getDistance(pt_start,
                        pt_end) / 1000.0).setScale(1,
                        BigDecimal.ROUND_HALF_UP).doubleValue() + "公里");
    }

    /**
     * reobj is never null on the call paths shown here, because onSuccess builds it and doSucess
     * passes its own. A tag with no case here shows nothing.
     */
    private void doFail(int call_type, BaseResponse reobj) {
        switch (call_type) {
            case CallBackType.CALL_BACK_GET:
                // An order-not-found code gets its own message, and every other failure shows the
                // generic load error.
                if (reobj != null && reobj.getCode() == HttpStatus.Order.NO_FIND) {
                    showToastShort(getString(R.string.order_not_find));
                } else {
                    showToastShort(getString(R.string.order_get_failed));
                }
                break;
            case CallBackType.CALL_BACK_ACCESPT:
                // A failed acceptance shows the server's description only when there is one.
                if (reobj != null && reobj.getDescription() != null) {
                    showToastLong(reobj.getDescription());
                }
                break;
            case CallBackType.CALL_BACK_RUFUSE: // 拒绝订单
                if (reobj != null) {
                    showToastShort(reobj.getDescription());
                }
                break;
            case CallBackType.CALL_BACK_GET_RANKING: // 获取排名失败
                if (reobj != null) {
                    showToastShort(reobj.getDescription());
                }
                break;
            case CallBackType.CALL_BACK_CONCEL: // 取消报价失败
                if (reobj != null) {
                    showToastShort(reobj.getDescription());
                }
                break;
            case CallBackType.CALL_BACK_GET_MAXMAN:
                // Shows the vehicle's maximum count from the reply, or the server description when
                // no permission object could be read.
                Permition pobject = reobj.getObj(Permition.class);
                showToastLong(pobject == null ? reobj.getDescription() : String.format(
                        getString(R.string.order_wrong_max),
                        pobject.getMaxCount() + ""));
                break;
            default:
                break;
        }
    }

    /**
     * Callback for every request on this page. It shows the loading dialog on start, hides it on
     * finish, and routes each reply by its tag.
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
        int call_type = 0;

        ConnectServer(int type) {
            this.call_type = type;
        }

        @Override
        public void onStart() {
            popDialog.show(OrderActivity1.this, 1);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            // Both the flag and the HTTP-level code must be good for a reply to count as success;
            // either failing sends it to doFail with the same tag.
            if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
                doSucess(call_type, reobj);
            } else {
                doFail(call_type, reobj);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMessage) {
            // A transport failure only shows a toast and never reaches doFail, so no per-request
            // failure handling runs.
            showToastShort(getString(R.string.net_timeout_error));
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so messages are
     * handled on that thread. The location result reaches the views through here.
     */
    private Handler handler = new Handler() {
        /**
         * 交给Handler处理
         */
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from the order reply and starts locating, and message 2 comes from
            // the listener after a fix and updates the distance.
            if (msg.what == 1) {
                getLocationInfo(0, new MyLocationListener());
            } else if (msg.what == 2) {
                setGpsOrder(); // 设置距离
            }
        }
    };

    /**
     * Receives fixes from the location client and hands the coordinates to the handler.
     */
    public class MyLocationListener implements BDLocationListener {

        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location != null) {
                // Location types from 162 to 167 inclusive cause a new request with this same
                // listener instead of storing coordinates.
                if (location.getLocType() >= 162 && location.getLocType() <= 167) {
                    // 重新定位
                    getLocationInfo(0, this);
                } else {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * 获取经纬度
     */
    public void getLocationInfo(int span, MyLocationListener lis) {
        // Sets the options, starts the client if needed, registers the listener and asks for a
        // fix; it does nothing while the client is null.
        if (mLocationClient != null) {
            start(span);
            mLocationClient.registerLocationListener(lis);
            mLocationClient.requestLocation();
        }
    }

    /**
     * 开启定位
     */
    private void start(int span) {
        // The options are applied before the start check, so they are set again on every request,
        // even when the client is already running.
        initLocation(span);

        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }

    }

    /**
     * Uses high-accuracy mode with GPS enabled and bd09ll coordinates. A scan span of 0 asks for
     * one fix per request rather than periodic updates.
     */
    private void initLocation(int span) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mLocationClient != null) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
        }
    }

    /**
     * Permission data read from the getMaxMan reply by reobj.getObj. An isDeny of 0 allows the bid
     * to be sent, and maxCount fills the refusal message.
     */
    private class Permition {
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
}
