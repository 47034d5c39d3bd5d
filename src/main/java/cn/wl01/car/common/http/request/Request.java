/*
 * Collects the parameters of one call in a map; its methodIdentifier entry names the endpoint.
 */
package cn.wl01.car.common.http.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有接口请求的基类：参数放在map中，methodIdentifier为接口名
 */
public abstract class Request {

	private Map<String, Object> map = new HashMap<String, Object>();

	public Request() {
		// This runs before the subclass constructor body, so overrides of getMethodIdentifier and
		// setOptionalParams must not read subclass fields, which are still unset at this point.
		put("methodIdentifier", getMethodIdentifier());
		setOptionalParams();
	}

	/** 接口名，如 orderService.getNearOrders */
	public abstract String getMethodIdentifier();

	/** 可选参数，子类按需覆盖 */
	public void setOptionalParams() {
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Map<String, Object> getMap() {
		return map;
	}
}
