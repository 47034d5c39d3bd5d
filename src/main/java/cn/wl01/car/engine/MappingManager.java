/*
 * Maps server codes for transport mode, order status, cargo type, address kind and driver status
 * to display text or string resource ids, with a fallback value for any code not listed.
 */
package cn.wl01.car.engine;

import cn.wl01.app.R;
import cn.wl01.car.entity.RunOrderDetail.OrderType;

public class MappingManager {

	/**
	 * Mode names are matched through toUpperCase, so case does not matter but transname must not
	 * be null. For a bid, state 0 means awaiting a quote and any other state means quoted; an
	 * auction shows the price, e.g. 1500.0 gives 1500.0元 because a double is concatenated; any
	 * other mode shows the bidding label.
	 */
	public static String getTransnameMate(String transname, double price,int state) {
		if ("TRAN_MODE_BID".equals(transname.toUpperCase())) {
			String info = "";
			if (state == 0) {
				info = "待报价";
			} else {
				info = "已报价";
			}
			return info;
		} else if ("TRAN_MODE_AUCTION".equals(transname.toUpperCase())) {
			return price + "元";
		} else {
			return "竞价";
		}
	}
	/**
	 * Unlike the overload above, a bid gets the same label as an unknown mode and carries no quote
	 * state.
	 */
	public static String getTransnameMate(String transname, double price) {
		if ("TRAN_MODE_BID".equals(transname.toUpperCase())) {
			return "竞价";
		} else if ("TRAN_MODE_AUCTION".equals(transname.toUpperCase())) {
			return price + "元";
		} else {
			return "竞价";
		}
	}
	
	/**
	 * 订单状态查询
	 * @param status
	 * @return
	 */
	public static int[] getOrderState(int status) {
		// Index 0 holds the status text id and index 1 the label id; both cancellation codes and
		// every unlisted code share order_cancel at index 1.
		int[] info = new int[2];
		switch (status) {
		case 0:
			info[0] = R.string.order_draft;
			info[1] = R.string.order_draft;
			break;
		case 1:// 匹配中
			info[0] = R.string.order_matching_status;
			info[1] = R.string.order_matching;
			break;
		case 5:// 等待提货
			info[0] = R.string.order_wait_take_status;
			info[1] = R.string.order_wait_take;
			break;
		case 10:// 提货中
			info[0] = R.string.order_takeing_status;
			info[1] = R.string.order_takeing;
			break;
		case 15:// 在途中
			info[0] = R.string.order_onway_status;
			info[1] = R.string.order_onway;
			break;
		case 20:// 已送达
			info[0] = R.string.order_array_status;
			info[1] = R.string.order_array;
			break;
		case 25:// 回单上传
			info[0] = R.string.order_back_up_status;
			info[1] = R.string.order_back_up;
			break;
		case 26:// 回单拒绝
			info[0] = R.string.order_back_refuse_status;
			info[1] = R.string.order_back_refuse;
			break;
		case 30:// 回单确认
			info[0] = R.string.order_back_confirm_status;
			info[1] = R.string.order_back_confirm;
			break;
		case -1:// 系统取消
			info[0] = R.string.order_system_cancel;
			info[1] = R.string.order_cancel;
			break;
		case -2:// 主动取消
			info[0] = R.string.order_gooder_cancel;
			info[1] = R.string.order_cancel;
			break;
		default:
			info[0] = R.string.order_error_cancel;
			info[1] = R.string.order_cancel;
			break;
		}
		return info;
	}
	
	/**
	 * 货物类型查询
	 * @param cargo
	 * @return
	 */
	public static String getCargo(int cargo) {
		String info;
		switch (cargo) {
		case 1:
			info = "重货";
			break;
		case 2:
			info = "重泡货";
			break;
		// Any code other than 1 or 2, including 0, is treated as light bulky cargo.
		default:
			info = "泡货";
			break;
		}
		return info;
	}
	/**
	 * 提货和送货点查询
	 * @param type
	 * @return
	 */
	public static String getAddress(int type) {
		String info;
		switch (type) {
		case OrderType.TIHUO:
			info = "提货地址";
			break;
		// Only OrderType.TIHUO is a pickup point; every other value gives the delivery address.
		default:
			info = "送达地址";
			break;
		}
		return info;
	}
	
		/**
		 * 获取司机状态
		 *  0：已停用 1：新注册 2：认证失败 3：认证成功
		 * @param status
		 * @return
		 */
		public static String getDriverStatus(int  status) {
			String info;
			switch(status) {
			case 0: 
				info = "已 停用";
				break;
			case 1:
				info = "新注册";
				break;
			case 2:
				info = "认证失败";
				break;
			case 3:
				info = "认证成功";
				break;
			default:
				info = "状态未知";
				break;
			}
			return info;
		}
}
