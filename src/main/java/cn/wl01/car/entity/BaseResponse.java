/*
 * Wraps a JSON reply envelope: the constructor pulls out the success flag, code, data payload and
 * description. getObj and getObjList then turn the data payload into typed objects through
 * GsonUtils. Success as reported by getFlag comes from the code, not from the parsed flag.
 */
package cn.wl01.car.entity;

import android.text.TextUtils;

import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.util.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	private boolean flag;	//请求结果
	private int code;		//错误编码
	private String data;	//请求数据
	private String description;	//错误消息

	/* 构造函数 */
	public BaseResponse(String jsonStr) {
		try {
			// Keys are read in order. A missing isSuccess, code or description aborts the rest, so
			// later fields keep their defaults (for example a null description).
			JSONObject obj = new JSONObject(jsonStr);
			this.flag = obj.getBoolean("isSuccess");
			this.code = obj.getInt("code");
			try {
				this.data = obj.getString("data");
				// Empty payloads are normalized to "", so getObj and getObjList return null for
				// them.
				if ("null".equals(data) || "[]".equals(data) || "{ }".equals(data) || "{}".equals(data))
					data = "";
			} catch(JSONException e) {
				e.printStackTrace();
			}
			this.description = obj.getString("description");
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/* 请求结果 */
	public boolean getFlag() {
		// Recomputes flag from code on every call, overwriting both the parsed isSuccess value and
		// anything set through setFlag.
		if (this.code == HttpStatus.OK)
			flag = true;
		else
			flag = false;
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/* 错误编码 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/* 错误消息 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/* 请求数据 */
	public String getData() {
        return data;
    }

	public void setData(String data) {
        this.data = data;
    }

	/* 解析对象 */
	public <T> T getObj(Class<T> clz) {
		return TextUtils.isEmpty(data) ? null : GsonUtils.fromJson(data, clz);
	}

	public <T> List<T> getObjList(Class<T> clz) {
		return TextUtils.isEmpty(data) ? null : GsonUtils.fromJsonList(data, clz);
	}
}
