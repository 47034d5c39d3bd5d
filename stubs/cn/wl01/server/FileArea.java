/*
 * Part of the logistics server's replacement: the file store.
 * POST /remoting/file/upload4mobile keeps the multipart field filedata in memory under a new guid
 * and answers {"isSuccess":true,"code":200,...,"data":{"id":guid}} (what UploadResponse/SysFile
 * read); GET /remoting/file/get?guid= gives the file back, 404 when the guid is unknown.
 */
package cn.wl01.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class FileArea implements Area {

	@Override
	public void register(LogisticsServer server) {
		final ServerState state = server.getState();
		server.route("/remoting/file/upload4mobile", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LogisticsServer.Part file = null;
				for (LogisticsServer.Part part : LogisticsServer.readForm(exchange)) {
					if ("filedata".equals(part.name) && part.fileName != null) {
						file = part;
					}
				}
				String answer;
				if (file == null || file.bytes.length == 0) {
					answer = LogisticsServer.envelope(400, "缺少上传的文件：filedata", null);
				} else {
					ServerState.StoredFile stored = new ServerState.StoredFile();
					stored.name = file.fileName;
					stored.contentType = file.contentType == null ? "application/octet-stream"
							: file.contentType;
					stored.bytes = file.bytes;
					String guid = UUID.randomUUID().toString().replace("-", "");
					state.files.put(guid, stored);
					System.out.println("[server] upload " + file.fileName + " (" + file.bytes.length
							+ " bytes) -> " + guid);
					answer = LogisticsServer.envelope(200, "上传成功",
							Collections.singletonMap("id", guid));
				}
				LogisticsServer.send(exchange, 200, "application/json;charset=UTF-8",
						answer.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.route("/remoting/file/get", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String guid = null;
				for (LogisticsServer.Part part : LogisticsServer.readForm(exchange)) {
					if ("guid".equals(part.name)) {
						guid = part.text();
					}
				}
				ServerState.StoredFile stored = guid == null ? null : state.files.get(guid);
				if (stored == null) {
					LogisticsServer.send(exchange, 404, "text/plain;charset=UTF-8",
							("文件不存在：" + guid).getBytes(StandardCharsets.UTF_8));
				} else {
					LogisticsServer.send(exchange, 200, stored.contentType, stored.bytes);
				}
			}
		});
	}
}
