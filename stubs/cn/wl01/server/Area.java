/*
 * Part of the logistics server's replacement: one area of calls (AccountApi, GoodsApi ...). Any
 * class of the package cn.wl01.server that implements Area and has a public no-argument
 * constructor is found by LogisticsServer when it starts, and register is called once per server.
 */
package cn.wl01.server;

public interface Area {
	/** Adds the area's handlers with server.handle(methodIdentifier, handler). */
	void register(LogisticsServer server);
}
