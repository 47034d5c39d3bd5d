package cn.wl01.car.db.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个SharedPreferences文件的读写。put可连写，最后commit()提交；remove立即提交
 */
public class KV {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public KV(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public KV put(String key, String value) {
		editor.putString(key, value);
		return this;
	}

	public KV put(String key, int value) {
		editor.putInt(key, value);
		return this;
	}

	public KV put(String key, long value) {
		editor.putLong(key, value);
		return this;
	}

	public KV put(String key, boolean value) {
		editor.putBoolean(key, value);
		return this;
	}

	public boolean commit() {
		return editor.commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void remove(String key) {
		editor.remove(key).commit();
	}
}
