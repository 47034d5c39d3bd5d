/*
 * Part of the logistics server's replacement: the plain pages the app opens in its WebViews
 * (/ftp/mobile_page/... and the service agreement /protocal/vhc.action). Each says what it is.
 */
package cn.wl01.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Pages implements Area {
	private final Map<String, String> pages = new HashMap<String, String>();

	public Pages() {
		page("/ftp/mobile_page/bankCheck.html", "银行卡绑定帮助",
				"绑定收款银行卡时，请填写开户人姓名、银行名称、开户支行和卡号，"
						+ "并用银行预留手机号接收验证码完成校验。运费将结算到绑定的银行卡。");
		page("/ftp/mobile_page/creditTips.html", "诚信提示",
				"报价即表示您承诺按约定时间提货、按时送达。中标后无故违约将影响您的信用等级，"
						+ "并可能被限制报价。请确认后再报价。");
		page("/ftp/mobile_page/protocalViolation.html", "违约协议",
				"承运方中标后不按约定提货、运输或送达，视为违约。平台将按违约情节扣减信用分，"
						+ "情节严重的暂停接单资格。");
		String game = html("休闲小游戏", "这里是休闲小游戏页面。等货的时候可以在这里放松一下。");
		pages.put("/ftp/mobile_page/gogame/", game);
		pages.put("/ftp/mobile_page/gogame/index.html", game);
		page("/protocal/vhc.action", "车主服务协议",
				"本协议是车主与平台之间关于使用货源信息、报价、承运和结算服务的约定。"
						+ "注册即表示您已阅读并同意本协议。");
	}

	private void page(String path, String title, String text) {
		pages.put(path, html(title, text));
	}

	private static String html(String title, String text) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title
				+ "</title></head>\n<body><h1>" + title + "</h1>\n<p>" + text
				+ "</p></body></html>\n";
	}

	@Override
	public void register(LogisticsServer server) {
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String page = pages.get(exchange.getRequestURI().getPath());
				if (page == null) {
					LogisticsServer.send(exchange, 404, "text/plain;charset=UTF-8",
							("页面不存在：" + exchange.getRequestURI().getPath())
									.getBytes(StandardCharsets.UTF_8));
				} else {
					LogisticsServer.send(exchange, 200, "text/html;charset=UTF-8",
							page.getBytes(StandardCharsets.UTF_8));
				}
			}
		};
		server.route("/ftp/mobile_page/", handler);
		server.route("/protocal/vhc.action", handler);
	}
}
