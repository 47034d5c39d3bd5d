/*
 * Part of the logistics server's replacement (stubs/cn/wl01/server): an error answer of a
 * clientApi call, with its code (never 200), its Chinese description and, rarely, data.
 */
package cn.wl01.server;

public class ApiException extends Exception {
	private final int code;
	private final Object data;

	public ApiException(int code, String description) {
		this(code, description, null);
	}

	public ApiException(int code, String description, Object data) {
		super(description);
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}
}
