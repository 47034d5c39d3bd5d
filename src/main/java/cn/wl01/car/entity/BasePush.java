/*
 * Reads only the code field from a push message's extras JSON, at construction time.
 */
package cn.wl01.car.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息附加数据（JSON）中的消息类型
 */
public class BasePush {

	private String code;// 消息类型

	public BasePush(String extras) {
		// 没有附加数据或没有code时code为null
		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject obj = new JSONObject(extras);
				// optString with a null fallback leaves code null when the key is missing.
				this.code = obj.optString("code", null);
			} catch (JSONException e) {
				// Malformed JSON is only logged, so code stays null, as it does with empty extras.
				e.printStackTrace();
			}
		}
	}

	public String getCode() {
		return code;
	}
}
