/*
 * Serializable base class that gives subclasses a helper for display values.
 */
package cn.wl01.car.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 实体的基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 用于显示的值：null、空串或文字"null"显示为空串
	 */
	public String getValue(String value) {
		// For example, null, "" and "null" all give "", while " " is returned unchanged.
		if (TextUtils.isEmpty(value) || "null".equals(value)) {
			return "";
		}
		return value;
	}
}
