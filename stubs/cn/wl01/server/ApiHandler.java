/*
 * Part of the logistics server's replacement: one clientApi call. It returns the answer's data
 * (an object, a list, a boolean ... serialized by Gson; null for none) or throws ApiException.
 */
package cn.wl01.server;

public interface ApiHandler {
	Object handle(Params params) throws ApiException;
}
