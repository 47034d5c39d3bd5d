/*
 * Groups server status codes by API: OK is the shared success code, and each nested interface
 * holds the error codes one call can return. The same number means different things in different
 * groups; for example, 1001 is a wrong SMS code under RegistCar but an old-password error under
 * UpdatePassword, so a code must be read against the group of the call that produced it.
 */
package cn.wl01.car.common.http;

/**
 * 返回请求状态码常量
 */
public interface HttpStatus {

	/** 请求成功 */
	int OK = 200;
	// 司车关联接口状态码
	/** 司车关联接口 */
	public interface DriverCarCard {
		int NOT_USER = 500;
		int CHECK_SMS_WRONG = 1001;

	}

	// 注册短信验证码状态码
	public interface RegistCar {
		int CHECK_SMS_WRONG = 1001;
		int CAR_EXIT = 1005;

	}

	// 获取短信验证码状态码
	public interface SmsCode {
		int SEND_FAILURE = 1000;
		int CHECK_ERROR = 1001;
		int PHONE_REGISTERED_NOT = 1002;
		int PHONE_REGISTERED = 1003;
		int PHONE_REGISTERED2 = 1004;
		int SEND_TIME_OUT = 444;
	}

	// 登录相关状态码
	public interface Login {
		int MOBILE_MISS = 1005;
		int PASSWORD_ERROR = 1006;
		int MOBILE_LOCK = 1007;

	}

	public interface UpdatePassword {
		int OLD_PASSWORD_ERROR = 1001;

	}

	public interface ResetPassword {
		int SMS_ERROR = 1001;
		int CAR_NOT_EXIT = 1003;

	}
	// 司机抢单状态码
	public interface Order{
		/**
		 * NOT_USER and NOT_FIND both equal 1001, so a 1001 status matches either name.
		 */
		int NOT_USER = 1001;
		int NO_FIND = 1002;// 订单不存在
		int REFUSE_ALREADY = 1003;// 订单已被抢
		int TIME_OUT = 1004;// 订单已超时
		int NOT_FIND = 1001;// 抢单异常请重试
		int ORDER_CANCEL = 1005;// 订单取消
		int ORDER_NOT_ON = 1006;// 订单正在取消
		int GET_MISS = 1007;// 抢单异常请重试
		int GET_MISS_OTHER = 1009;// 有定单，停止抢单
	}
	// 抢单报价状态码
	public interface RefuseOrderPrice{
		int NOT_FIND = 1001;
		int REFUSE_ALREADY = 1003;
		int REFUSE_ONCE_ALREADY = 1002;
	}
	// 取消报价状态码
	public interface CancelOrderPrice{
		int NOT_FIND = 1001;
		int NOT_MINE = 1002;
		int LIMIT_ONCE = 1003;
	}
	// 甩单
	public interface UpAccaount{
		int NOT_FIND = 1004;
	}
}
