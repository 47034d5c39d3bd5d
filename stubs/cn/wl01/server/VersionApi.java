/*
 * Part of the logistics server's replacement: versionService.getVersion answers the newest app
 * version kept in ServerState (what VersionCInfo reads), and GET /ftp/update/vhc.apk gives the
 * update file it points to.
 */
package cn.wl01.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class VersionApi implements Area {
	private static final String UPDATE_PATH = "/ftp/update/vhc.apk";

	@Override
	public void register(LogisticsServer server) {
		final ServerState state = server.getState();
		server.handle("versionService.getVersion", new ApiHandler() {
			@Override
			public Object handle(Params params) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("ver", state.newestVersion);
				v.put("content", state.versionContent);
				v.put("description", "");
				v.put("url", state.baseUrl + UPDATE_PATH);
				v.put("size", String.format(Locale.US, "%.2f", state.updateFile.length / 1048576.0));
				return v;
			}
		});
		server.route(UPDATE_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LogisticsServer.send(exchange, 200, "application/vnd.android.package-archive",
						state.updateFile);
			}
		});
	}
}
