/*
 * Part of the logistics server's replacement: the calls of the "Me" and "Service" tabs.
 * userService.getUserInfo answers the signed-in user's UserInfo (MeFragment refreshes its header
 * with it); feedbackService.addFeedback keeps a user's feedback (FeedBackActivity).
 */
package cn.wl01.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeApi implements Area {

	/** 一条意见反馈 */
	public static class Feedback {
		public long userId;
		public long vhcId;
		public String content;
		public String time; // yyyy-MM-dd HH:mm:ss
	}

	/** 收到的意见反馈，先到的在前 */
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();

	@Override
	public void register(LogisticsServer server) {
		final ServerState state = server.getState();

		// data: UserInfo（账号、车辆和车辆的当前司机）
		server.handle("userService.getUserInfo", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return AccountApi.userInfo(state, state.account(p, "userId"));
			}
		});

		// 意见反馈：data true
		server.handle("feedbackService.addFeedback", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				Feedback f = new Feedback();
				f.userId = a.userId;
				f.vhcId = a.vhcId;
				f.content = p.require("content");
				f.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				feedbacks.add(f);
				return true;
			}
		});
	}
}
