/*
 * Holds the file names and keys for the app's key/value storage, grouped by the comments into user
 * data, general non-user data, traffic control keys, and nested groups for driver, bank and
 * traffic values. The grouping does not fix which file a key is stored in: KVUsers keeps GPSXY and
 * the driver key in the user file. Keeping the strings here means reader and writer use the same
 * spelling.
 */
package cn.wl01.car.db.sharedpreferences;

public final class KVConstants {

    /**
     * 用户表
     */
    public static final String USER_INFO_KV = "user_info_kv_fileName";
    /**
     * KVUsers stores each key in this block inside the USER_INFO_KV file.
     */
    public static final String USER_INFO_KEY = "user";
    public static final String USER_INFO_CARNO_KEY="user_carno";
    public static final String USER_INFO_LATEORDER_KEY="user_info_lateorder";//最后一个运中订单
    public static final String USER_INFO_VHC_ID = "vhc_id";
    public static final String USER_INFO_PUSH_ID = "push_id";
    /**
     * The stored value is a comma-separated list of ints built up by KVUsers.saveNoticeS, for
     * example "7,9".
     */
    public static final String USER_INFO_NOTICES="user_notices";//上传通知的列表
    /**
     * Kept separate from USER_INFO_NOTICES, so the two lists are built and cleared independently.
     */
    public static final String USER_INFO_LOGIN_NOTICES="user_login_notices";//上传通知的列表(登录发起)

    /**
     * 通用表,保存和用户无关的信息
     */
    public static final String ACTIVITY_KV = "activity_kv_fileName";
    public static final String ACTIVITY_INFO_IS_FIRST_OPEN_KEY = "isFirstOpen";
    public static final String APP_VERSION="app_version";
    public static final String ACTIVITY_ORDER_TOBANK="order_to_bank";//去银行
    public static final String REGIST_LAST_TIME ="regist_last_time"; //通知服务注册间隔时间
    public static final String REFRESH_PUSH_ORDER="refresh_push_order";//是否刷新司机通知
    public static final String REFRESH_TX="refresh_tx";//是否刷新提现司机信息
    public static final String REFRESH_TRAN_PUSH="refresh_tran_push";//是否刷新我要帮运通知司机
    public static final String ACTIVITY_READ_AGREEMENT_CREDIBILITY ="read_credibility"; //读过可信宣言标识

    /**
     * 流量控制
     */
    public static final String TOHOMENET="tohomenet";
    public static final String TOHOMEGPS="tohomegps";
    /**
     * KVUsers stores the position string under this key in the user file, not in a separate file.
     */
    public static final String GPSXY="gpsxy";

    public interface DriverKV{
        /**
         * KVUsers treats this entry as read-once: reading it also removes it.
         */
        public static final String CARDRIVER_BYPHONE_KV = "cardriver_byphone_kv";
        public static final String CARDRIVER_CURRENT_KV = "cardriver_current_kv";
    }


    public interface BankKV{
        public static final String BANK_INFO_KV = "bank_kv_key";
        public static final String BANK_KEY_BANKOBJ = "bank_key_bankobj";
    }

    public interface TrafficKV{
        public static final String TRAFFIC_INFO_KV = "traffic_kv";
        public static final String TRAFFIC_OPEN_FLAG = "traffic_open_flag";
        public static final String TRAFFIC_START_TIME = "traffic_start_time";
        public static final String TRAFFIC_ALL = "traffic_all";
        public static final String TRAFFIC_APP = "traffic_app";
        public static final String APP_ID = "yizhan56_app_id";
    }


}
