/*
 * Part of the logistics server's replacement: the messages the platform sends to a user (the push
 * and the message list), read marks, the push registration id bound to a user, and the vehicle
 * positions the app uploads (messageService.*, jPushService.bindPush, vhcLocService.addVhcLoc,
 * locationService.upLoadGPS).
 */
package cn.wl01.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageApi implements Area {
	/** 每页条数 */
	public static final int ROWS = 10;

	/** 发给一个用户的一条消息 */
	public static class Message {
		public long msgId;
		public long userId;
		public String code; // order_send, order_deal, order_paid, jp_order_abn..., exceptional_login...
		public String title;
		public String message;
		public String speech; // 语音播报内容，可为空
		public String createTime;
		public long ordId; // 消息说的订单，0 = 无
		public long unusualId; // jp_order_abn* 的异常记录id
		public boolean read;
	}

	/** 车辆上传的一次位置 */
	public static class Position {
		public long vhcId;
		public String regId;
		public double lat;
		public double lng;
		public String time;
		public String province;
		public String city;
		public String area;
		public String address;
	}

	/** 所有消息，先发的在前 */
	public final List<Message> messages = new ArrayList<Message>();
	/** userId -> 绑定的推送注册id */
	public final Map<Long, String> pushIds = new LinkedHashMap<Long, String>();
	/** 上传的位置，先到的在前 */
	public final List<Position> positions = new ArrayList<Position>();

	private ServerState state;

	@Override
	public void register(LogisticsServer server) {
		state = server.getState();
		ApiHandler list = new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long userId = state.account(p, "userId").userId;
				long before = p.get("id", null) == null ? Long.MAX_VALUE : p.requireLong("id");
				List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
				for (int i = messages.size() - 1; i >= 0 && page.size() < ROWS; i--) {
					Message m = messages.get(i);
					if (m.userId == userId && m.msgId < before) {
						page.add(info(m));
					}
				}
				return page;
			}
		};
		server.handle("messageService.getPushMessageList", list);
		server.handle("messageService.getMessageList", list);
		ApiHandler unread = new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long userId = state.account(p, "userId").userId;
				int cnt = 0;
				for (Message m : messages) {
					if (m.userId == userId && !m.read) {
						cnt++;
					}
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("cnt", cnt);
				return data;
			}
		};
		server.handle("messageService.getUnreadCount", unread);
		server.handle("messageService.getNewMessage", unread);
		server.handle("messageService.readMessage", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				Message m = message(p.requireLong("msgId"));
				if (m == null) {
					throw new ApiException(1010, "不存在此消息");
				}
				m.read = true;
				return read(m);
			}
		});
		server.handle("jPushService.bindPush", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long userId = state.account(p, "userId").userId;
				String regId = p.require("regId");
				// 一台设备只收最后绑定的用户的推送
				Iterator<String> it = pushIds.values().iterator();
				while (it.hasNext()) {
					if (regId.equals(it.next())) {
						it.remove();
					}
				}
				pushIds.put(userId, regId);
				return true;
			}
		});
		ApiHandler location = new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long vhcId = state.vehicle(p).vhcId;
				Position pos = new Position();
				pos.vhcId = vhcId;
				pos.regId = p.get("regId");
				pos.lat = p.getDouble("lat", 0);
				pos.lng = p.getDouble("lng", 0);
				pos.time = p.get("time", ServerState.now());
				pos.province = p.get("province");
				pos.city = p.get("city");
				pos.area = p.get("area");
				pos.address = p.get("address");
				positions.add(pos);
				return true;
			}
		};
		server.handle("vhcLocService.addVhcLoc", location);
		server.handle("locationService.upLoadGPS", location);
	}

	/**
	 * Sends a message to the user (what the platform does when an order changes): kept unread in the
	 * user's list. unusualId is the order-unusual record of a jp_order_abn* message, else 0.
	 */
	public Message send(long userId, String code, String title, String text, String speech,
			long ordId, long unusualId) {
		synchronized (state) {
			Message m = new Message();
			m.msgId = state.nextId();
			m.userId = userId;
			m.code = code;
			m.title = title;
			m.message = text;
			m.speech = speech;
			m.ordId = ordId;
			m.unusualId = unusualId;
			m.createTime = ServerState.now();
			messages.add(m);
			return m;
		}
	}

	/** The push's extra data (JSON) for a message, as the push service delivers it to the app. */
	public String pushExtras(Message m) {
		synchronized (state) {
			JsonObject o = new JsonObject();
			o.addProperty("id", m.msgId);
			o.addProperty("msgId", m.msgId);
			o.addProperty("code", m.code);
			o.addProperty("userId", m.userId);
			ServerState.Account a = state.accounts.get(m.userId);
			o.addProperty("car", a == null ? null : a.carNo);
			o.addProperty("speech", m.speech);
			return o.toString();
		}
	}

	public Message message(long msgId) {
		for (Message m : messages) {
			if (m.msgId == msgId) {
				return m;
			}
		}
		return null;
	}

	/** MsgInfo: status 2 = read */
	private static Map<String, Object> info(Message m) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("id", m.msgId);
		info.put("msgId", m.msgId);
		info.put("code", m.code);
		info.put("title", m.title);
		info.put("message", m.message);
		info.put("createTime", m.createTime);
		info.put("status", m.read ? 2 : 1);
		return info;
	}

	/**
	 * MsgRead: where the order is now for the user's vehicle: "run" when it is the vehicle's run
	 * order, "fail" when it went to another vehicle or was cancelled, else no page (still open);
	 * status is the order's status. id is the unusual record of a jp_order_abn* message.
	 */
	private Map<String, Object> read(Message m) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("id", m.unusualId != 0 ? m.unusualId : m.ordId);
		data.put("code", m.code);
		data.put("ordId", m.ordId);
		ServerState.Order o = state.orders.get(m.ordId);
		ServerState.Account a = state.accounts.get(m.userId);
		if (o != null) {
			if (a != null && o.vhcId != 0 && o.vhcId == a.vhcId) {
				data.put("page", "run");
			} else if (o.vhcId != 0 || o.status < 0) {
				data.put("page", "fail");
			}
			data.put("status", o.status);
		}
		return data;
	}
}
