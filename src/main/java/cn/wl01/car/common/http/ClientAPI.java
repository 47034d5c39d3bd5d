/*
 * Static gateway from app actions to the server. Each public method first asks DeviceUtils about
 * connectivity; a result of 0 reports failure code 0 with the wifi_no string, then calls onFinish,
 * and never contacts the server. Otherwise it writes a fixed methodIdentifier, and sometimes a
 * type, into a parameter map. It hands that map to the inherited requestServer with the single
 * clientApi endpoint, or, for files, to uploadFileAPI with the upload endpoint. Results reach the
 * caller only through the callback, and every URL is fixed once at class load from one base
 * address.
 */
package cn.wl01.car.common.http;

import android.content.Context;

import cn.wl01.app.R;
import cn.wl01.car.common.util.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Only statics, so no shared mutable state lives here; each call carries its own map and callback,
 * and nothing in this class orders one call after another.
 */
public class ClientAPI extends ClientAPIAbstract {
	/**
	 * Root of every URL below, read once from the wl01.server system property when the class
	 * initialises. Setting the property after that changes none of the derived constants, because
	 * they are concatenated in static initialisers.
	 */
	private static final String SERVER_URL = System.getProperty("wl01.server", "https://logistics-server.example");
	public static final String SERVER_VERSION = "版本";
	/**
	 * The trailing slash matters: SERVER_HOST_HTTP appends "clientApi" with no separator of its
	 * own.
	 */
	private static final String SERVER_HOST = SERVER_URL
			+ "/wl01-server-http/";
	/**
	 * These page addresses sit under /ftp/mobile_page/ on the same base and bypass the clientApi
	 * dispatcher; no method in this class requests them.
	 */
	public static final String URL_BANK_HELP = SERVER_URL
			+ "/ftp/mobile_page/bankCheck.html";
	public static final String URL_CREDIBILITY_TIPS = SERVER_URL
			+ "/ftp/mobile_page/creditTips.html";
	public static final String URL_AGREEMENT_CREDIBILITY = SERVER_URL
			+ "/ftp/mobile_page/protocalViolation.html";

	/** 游戏的网页地址 */
	public static final String GAME_URL = SERVER_URL
			+ "/ftp/mobile_page/gogame/";
	public static final String URL_IMG_DOWN = SERVER_URL
			+ "/remoting/file/get?guid=";
	private static final String SERVER_HOST_HTTP = SERVER_HOST
			+ "clientApi";

	/**
	 * Holds exactly the same string as SERVER_HOST_HTTP, so changing either derivation changes the
	 * welcome-image address too.
	 */
	public static final String URL_WELCOME_IMG = SERVER_HOST_HTTP;

	public static final String URL_SERVICE_AGREEMENT = SERVER_URL
			+ "/protocal/vhc.action";
	/**
	 * Upload target used by both uploadFile overloads. It lives under /remoting on the base URL
	 * rather than under wl01-server-http.
	 */
	public static final String SERVER_HOST_HTTP_UPDATEIMG = SERVER_URL
			+ "/remoting/file/upload4mobile";

	/**
	 * Private so the class cannot be instantiated; callers use the static methods only.
	 */
	private ClientAPI() {
	}

	/****************************** 公用功能 *********************/
	/**
	 * 检测应用的版本
	 * 
	 * @param mContext
	 * @param httpCallback
	 */
	public static void checkVersion(Context mContext,
			MyHttpRequestCallback httpCallback) {
		// A result of 0 means no connection. The failure is reported before onFinish, and this
		// same order is kept in every method below, so callback code can rely on it.
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// A fresh map built per call, so no caller map is touched. The type is sent as the
			// Integer 4, not as a string.
			Map<String, Object> parMap = new HashMap();
			parMap.put("type", 4);
			parMap.put("methodIdentifier", "versionService.getVersion");
			// requestServer comes from ClientAPIAbstract; how it sends the map and reports back is
			// defined there.
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**** 登陆 ****/
	/***
	 * 登陆接口
	 * 
	 * @param httpCallback
	 *            回调
	 * @param mobile
	 *            手机号
	 * @param password
	 *            密码
	 */
	public static void login(Context mContext, String mobile, String password,
			MyHttpRequestCallback httpCallback) {
		// Same guard as checkVersion: with no connection, neither credential leaves the device.
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// The map is built here from the two arguments, so callers pass no identifier. The
			// password goes into the map unchanged; this method applies no transformation to it.
			Map<String, Object> map = new HashMap<>();
			map.put("methodIdentifier", "userService.login");
			map.put("mobile", mobile);
			map.put("password", password);
			requestServer(mContext, SERVER_HOST_HTTP, map, httpCallback);
		}
	}

	/************* 注册 **************************/

	/**
	 * 通用接口请求，参数中需自带methodIdentifier
	 * 
	 * @param mContext
	 * @param param
	 *            请求参数
	 * @param httpCallback
	 */
	public static void requestAPIServer(Context mContext,
			Map<String, Object> param, MyHttpRequestCallback httpCallback) {

		// Generic entry point. It adds nothing to the map, so the caller's map must already carry
		// methodIdentifier, or the request is sent without one.
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			requestServer(mContext, SERVER_HOST_HTTP, param, httpCallback);
		}
	}

	/**
	 * 检查手机号码是否已注册
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void registerPhoneCheck(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// From here on, methods write into the caller's map. Any methodIdentifier already
			// there is overwritten, and a reused map keeps this value afterwards. A null map
			// throws NullPointerException, but only on the connected path.
			parMap.put("methodIdentifier", "userService.isRegisted");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 检查卡车信息
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void registerCheck(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Validates a vehicle plate through the registration service; the plate fields come
			// entirely from the caller's map.
			parMap.put("methodIdentifier", "userService.validateCarNo");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 发送注册验证码
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void sendRegistSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Requests the registration SMS code. Unlike sendSmsCode, no type entry is added, so
			// any type the caller set is sent as is.
			parMap.put("methodIdentifier", "userService.sendRegisterCode");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 检查手机验证码是否正确
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void registerCheckCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Sends the same identifier as validateRegisterCode below, so either method reaches
			// the same server operation.
			parMap.put("methodIdentifier", "userService.validateRegisterCode");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 卡车注册
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void registerCar(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Vehicle registration, a separate identifier from the plain register call that
			// follows.
			parMap.put("methodIdentifier", "userService.carRegister");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 注册
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void register(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Plain registration. Like the others, it sends whatever extra fields the caller
			// placed in the map.
			parMap.put("methodIdentifier", "userService.register");

			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}

	}

	/****************************** 个人账户接口 *******************/
	/**
	 * 账户升级接口
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void accountUP(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Account upgrade. Only the identifier is added; every upgrade field must already be
			// in the map.
			parMap.put("methodIdentifier", "userService.userUpgrade");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 修改密码/找回密码
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void modPassword(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// One identifier serves both changing and recovering a password, so the map contents
			// decide which case the server handles.
			parMap.put("methodIdentifier", "userService.resetPassword");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}

	}

	/**
	 * 找回密码时，获取验证码
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void sendSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Two keys are written here. Any type the caller set is replaced with FindPassword
			// before sending.
			parMap.put("methodIdentifier", "userService.sendSmsCode");
			parMap.put("type", "FindPassword");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 找回密码时，验证验证码是否正确
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void validateSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			parMap.put("methodIdentifier", "userService.validateSmsCode");
			// Uses the same FindPassword type as sendSmsCode, so a code requested there is checked
			// here under the matching type.
			parMap.put("type", "FindPassword");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 注册时，验证验证码是否正确
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void validateRegisterCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// The identifier matches registerCheckCode exactly; the two methods differ only in
			// name.
			parMap.put("methodIdentifier", "userService.validateRegisterCode");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**************************** 位置服务 *****************************/

	/**
	 * 上传地图坐标接口
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void sendLocal(Context mContext, Map<String, Object> parMap,
			MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// GPS upload. The coordinates come from the caller's map, and with no connection the
			// point is not sent, since nothing here queues it.
			parMap.put("methodIdentifier", "locationService.upLoadGPS");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/*************************** 短信推送服务 *****************************/
	/**
	 * 绑定极光推送id
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void sendPushId(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Push binding. The push id itself must be supplied in the caller's map.
			parMap.put("methodIdentifier", "jPushService.bindPush");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**************************** 获取消息 ***********************************/
	/**
	 * 推送消息：获取新消息状态
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void getMessage(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Asks for new-message status; the map supplies any user or paging fields.
			parMap.put("methodIdentifier", "messageService.getNewMessage");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 获取消息列表接口
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void getListMsg(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Message list request. Paging, if any, is whatever the caller placed in the map.
			parMap.put("methodIdentifier", "messageService.getMessageList");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**************************** 订单 *****************************/
	/**
	 * 搜索订单货物
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void researchGoods(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Goods search. All filter values travel in the caller's map unchanged.
			parMap.put("methodIdentifier", "orderService.searchOrderGoods");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 查询订单是否有报价排名第一
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void getMaxMan(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Asks whether the caller's quote ranks first on an order.
			parMap.put("methodIdentifier", "orderService.getOrderIsMaxQuote");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 获取推送报价单详情
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void getPushOrderMsg(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Detail request for a pushed order, distinct from getOrderDetail below.
			parMap.put("methodIdentifier", "orderService.getPushOrderDetail");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 获取正常订单详情
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void getOrderMsg(Context mContext, Map<String, Object> parMap,
			MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Detail for a regular order; the order id must be in the map.
			parMap.put("methodIdentifier", "orderService.getOrderDetail");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 获取附近订单详情
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void getNearOrder(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Detail for a nearby order, a third detail identifier beside the pushed and regular
			// ones.
			parMap.put("methodIdentifier", "orderService.getNearOrderDetail");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 拒绝推送单
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void refuseOrder(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Declines a pushed order.
			parMap.put("methodIdentifier", "orderService.denyPushOrder");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 对推送单报价
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void acceptOrder(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Despite the method name, this submits a quote on a pushed order (quotePushOrder).
			parMap.put("methodIdentifier", "orderService.quotePushOrder");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 接单一口价接单
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void acceptOnceOrder(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Fixed-price acceptance, sent as onePriceQuote.
			parMap.put("methodIdentifier", "orderService.onePriceQuote");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 取消订单报价
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void cancelOrderPrice(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Withdraws a previously submitted quote.
			parMap.put("methodIdentifier", "orderService.cancelOrderQuote");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 获取报价排名
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void getPriceRank(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Fetches quote ranking for an order.
			parMap.put("methodIdentifier", "orderService.getOrderQuoteRanking");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 修改订单
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void ModOrder(Context mContext, Map<String, Object> parMap,
			MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Order update. Which fields change is decided by the map contents alone.
			parMap.put("methodIdentifier", "orderService.updateOrder");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 获取订单电子回单的图片ID
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void GetOrderElecBackPicId(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Returns receipt picture ids; the images themselves would be fetched through
			// URL_IMG_DOWN by id.
			parMap.put("methodIdentifier", "orderService.getOrderReceiptPics");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 获取订单运输图片ID
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void GetOrderPhotoPicId(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Fetches the transport picture id, a different identifier from the receipt pictures.
			parMap.put("methodIdentifier", "orderService.getOrderRunPic");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 添加订单电子回单
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void SendOrderElecBack(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Adds a receipt picture record. The file itself is uploaded separately through
			// uploadFile.
			parMap.put("methodIdentifier", "orderService.upLoadOrderReceiptPic");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 删除订单电子回单
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void DelOrderElecBack(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Removes a receipt picture record.
			parMap.put("methodIdentifier", "orderService.delOrderReceiptPic");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/**
	 * 修改订单电子回单
	 * 
	 * @param mContext
	 * @param parMap
	 * @param httpCallback
	 */
	public static void ModOrderElecBack(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Updates an existing receipt picture record.
			parMap.put("methodIdentifier", "orderService.updateOrderReceiptPic");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	/** 上传文件，文件以filedata字段提交 */
	public static void uploadFile(Context mContext, File file,
			MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// This overload builds its own map holding only the file under filedata. No
			// methodIdentifier is added, because the upload endpoint is separate from clientApi.
			Map<String, Object> parMap = new HashMap();
			parMap.put("filedata", file);
			uploadFileAPI(mContext, SERVER_HOST_HTTP_UPDATEIMG, parMap,
					httpCallback);
		}
	}

	/** 上传文件并附带其他参数，文件以filedata字段提交 */
	public static void uploadFile(Context mContext, File file,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Writes the file into the caller's map, replacing any existing filedata entry. Every
			// other entry the caller put there is sent along with the file.
			parMap.put("filedata", file);
			uploadFileAPI(mContext, SERVER_HOST_HTTP_UPDATEIMG, parMap,
					httpCallback);
		}
	}

	/**
	 * First of four owner mobile-change calls: send, check, new-number verify, then change. Each
	 * call is independent, and this class enforces no order among them.
	 */
	public static void sendMOldSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Requests a verification code through changeMobile_sendVerify; the map supplies the
			// number details.
			parMap.put("methodIdentifier", "userService.changeMobile_sendVerify");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	public static void validateMOldSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Checks the code obtained through sendMOldSmsCode, using changeMobile_checkVerify.
			parMap.put("methodIdentifier",
					"userService.changeMobile_checkVerify");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	public static void sendMNewSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Requests verification for the new number.
			parMap.put("methodIdentifier", "userService.changeMobile_newVerify");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	public static void modOwnerPhone(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Final step that applies the owner's mobile change.
			parMap.put("methodIdentifier", "userService.changeMobile");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}

	}

	/**
	 * Driver counterpart of the owner sequence, with changeDriverMobile identifiers in place of
	 * changeMobile ones.
	 */
	public static void sendDriverOldSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Requests the driver verification code.
			parMap.put("methodIdentifier",
					"userService.changeDriverMobile_sendVerify");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	public static void validateDriverOldSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Checks the driver verification code.
			parMap.put("methodIdentifier",
					"userService.changeDriverMobile_checkVerify");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	public static void sendDriverNewSmsCode(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Requests verification for the driver's new number.
			parMap.put("methodIdentifier",
					"userService.changeDriverMobile_newVerify");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}
	}

	public static void modDriverPhone(Context mContext,
			Map<String, Object> parMap, MyHttpRequestCallback httpCallback) {
		if (DeviceUtils.checkNetworkConnection(mContext) == 0) {
			httpCallback.onFailure(0, mContext.getString(R.string.wifi_no));
			httpCallback.onFinish();
		} else {
			// Applies the driver's mobile change. As elsewhere, with no connection the callback
			// gets code 0 and onFinish, and no request is made.
			parMap.put("methodIdentifier", "userService.changeDriverMobile");
			requestServer(mContext, SERVER_HOST_HTTP, parMap, httpCallback);
		}

	}

}
