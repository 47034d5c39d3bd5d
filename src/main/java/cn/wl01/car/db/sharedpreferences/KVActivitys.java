/*
 * Keeps short-lived, user-independent flags that one screen leaves for another in the ACTIVITY_KV
 * store, and each setter commits its values at once. Most flags are only written here.
 * getComeFromOrder reads the order-to-bank id once and then removes it, so a later visit does not
 * return to the same order.
 */
package cn.wl01.car.db.sharedpreferences;

import android.content.Context;

/**
 * 通用表(ACTIVITY_KV)：和用户无关、在界面之间传递的标记
 */
public class KVActivitys {
	private KV mKV;

	public KVActivitys(Context context) {
		mKV = new KV(context, KVConstants.ACTIVITY_KV);
	}

	/**
	 * 进入首页时的流量控制标记：net 网络，gps 定位
	 */
	public void saveTOHOME(int net, int gps) {
		// Both values go into one chained edit, so the pair is committed together.
		mKV.put(KVConstants.TOHOMENET, net).put(KVConstants.TOHOMEGPS, gps).commit();
	}

	/**
	 * 记下从哪个运单去绑定银行卡，绑完后回到这个运单
	 */
	public void saveComeFromOrder(int orderId) {
		mKV.put(KVConstants.ACTIVITY_ORDER_TOBANK, orderId).commit();
	}

	/**
	 * 取出去绑卡的运单id并清掉，0表示不是从运单去的
	 */
	public int getComeFromOrder() {
		int orderId = mKV.getInt(KVConstants.ACTIVITY_ORDER_TOBANK, 0);
		mKV.remove(KVConstants.ACTIVITY_ORDER_TOBANK);
		return orderId;
	}

	/**
	 * 需要刷新司机的推送运单
	 */
	public void saveRefreshPushOrder() {
		mKV.put(KVConstants.REFRESH_PUSH_ORDER, true).commit();
	}

	/**
	 * 需要刷新运输中的运单
	 */
	public void saveRefreshTranPush() {
		mKV.put(KVConstants.REFRESH_TRAN_PUSH, true).commit();
	}

	/**
	 * 需要刷新提现的司机信息
	 */
	public void saveRefreshTx() {
		mKV.put(KVConstants.REFRESH_TX, true).commit();
	}

	/**
	 * 最后一次注册的时间(毫秒)
	 */
	public void setRegLast(long time) {
		mKV.put(KVConstants.REGIST_LAST_TIME, time).commit();
	}

	/**
	 * 这辆车是否读过可信宣言
	 */
	public boolean IsReadCredibilityPass(int vhcId) {
		// The key is the constant with the vehicle id appended, so vehicle 12 and vehicle 13 get
		// separate keys and each vehicle has its own flag; a vehicle with no saved key reads
		// false.
		return mKV.getBoolean(KVConstants.ACTIVITY_READ_AGREEMENT_CREDIBILITY + vhcId, false);
	}

	/**
	 * 记下这辆车已读过可信宣言
	 */
	public void addReadCredibility(int vhcId) {
		mKV.put(KVConstants.ACTIVITY_READ_AGREEMENT_CREDIBILITY + vhcId, true).commit();
	}
}
