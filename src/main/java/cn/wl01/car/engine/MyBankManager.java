/*
 * Keeps one bound bank card as a JSON string under a single key in BANK_INFO_KV. getInstance
 * builds a new wrapper on each call, so every instance reads and writes the same stored entry
 * rather than holding its own state. Saving overwrites the entry, getting parses it, and removing
 * drops the key.
 */
package cn.wl01.car.engine;

import android.content.Context;
import android.text.TextUtils;

import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.db.sharedpreferences.KV;
import cn.wl01.car.db.sharedpreferences.KVConstants.BankKV;
import cn.wl01.car.entity.BankCardInfo;

/**
 * 暂存当前绑定的银行卡(json存于BANK_INFO_KV)，供异常运单重新绑卡等界面读取
 */
public class MyBankManager {
	private KV mKV;

	private MyBankManager(Context context) {
		mKV = new KV(context, BankKV.BANK_INFO_KV);
	}

	public static MyBankManager getInstance(Context context) {
		return new MyBankManager(context);
	}

	public void saveMyBank(BankCardInfo bank) {
		mKV.put(BankKV.BANK_KEY_BANKOBJ, GsonUtils.createGsonString(bank)).commit();
	}

	/**
	 * 暂存的银行卡，没有时为null
	 */
	public BankCardInfo getMyBank() {
		String json = mKV.getString(BankKV.BANK_KEY_BANKOBJ, "");
		// An absent key reads as "", which is mapped to null instead of being parsed.
		return TextUtils.isEmpty(json) ? null : GsonUtils.fromJson(json, BankCardInfo.class);
	}

	public void removeMyBank() {
		mKV.remove(BankKV.BANK_KEY_BANKOBJ);
	}
}
