/*
 * Part of the logistics server's replacement: the form fields of one request.
 */
package cn.wl01.server;

import java.util.Map;

public class Params {
	private final Map<String, String> fields;

	public Params(Map<String, String> fields) {
		this.fields = fields;
	}

	/** The field, or null when it was not sent. */
	public String get(String name) {
		return fields.get(name);
	}

	/** The field, or def when it was not sent or is empty. */
	public String get(String name, String def) {
		String value = fields.get(name);
		return value == null || value.length() == 0 ? def : value;
	}

	/** The field; an error answer (400) when it was not sent or is empty. */
	public String require(String name) throws ApiException {
		String value = fields.get(name);
		if (value == null || value.trim().length() == 0) {
			throw new ApiException(400, "缺少参数：" + name);
		}
		return value.trim();
	}

	public long requireLong(String name) throws ApiException {
		String value = require(name);
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new ApiException(400, "参数格式错误：" + name);
		}
	}

	/** The number, or def when the field was not sent or is empty. */
	public double getDouble(String name, double def) throws ApiException {
		String value = get(name, null);
		if (value == null) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new ApiException(400, "参数格式错误：" + name);
		}
	}

	public int getInt(String name, int def) throws ApiException {
		String value = get(name, null);
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ApiException(400, "参数格式错误：" + name);
		}
	}
}
