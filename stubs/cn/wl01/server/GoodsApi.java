/*
 * Part of the logistics server's replacement: finding goods and quoting for orders
 * (orderService.* of the goods screens) and the shippers' credit (reputeService.getShipperRepute,
 * getShipperComments, getCommentCfg). The orders, shippers and comments are ServerState's; this
 * area keeps the push records, the cancelled quotes and the cancel counts.
 */
package cn.wl01.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GoodsApi implements Area {
	/** 附近货源的范围（公里） */
	public static final double NEAR_KM = 100;
	/** 查找货源、评价每页的条数 */
	public static final int ROWS = 10;
	/** 报价后多少分钟内不能撤销 */
	public static final int LOCK_MINUTES = 10;
	/** 一天内最多撤销报价的次数，达到后不能再报价 */
	public static final int MAX_CANCELS = 3;

	/** 推送记录 id -> {orderId, vhcId}（推送单详情的 quoteId，拒绝时送回） */
	public final Map<Long, long[]> pushRecords = new LinkedHashMap<Long, long[]>();
	/** orderId -> 撤销了报价的车辆 */
	public final Map<Long, Set<Long>> cancelled = new HashMap<Long, Set<Long>>();
	/** vhcId -> 撤销报价的时间（毫秒） */
	public final Map<Long, List<Long>> cancelTimes = new HashMap<Long, List<Long>>();

	private ServerState state;
	private LogisticsServer server;

	@Override
	public void register(LogisticsServer server) {
		this.server = server;
		state = server.getState();

		// 附近的货源：提货地在 NEAR_KM 内的可报价订单，近的在前（gps_x 经度，gps_y 纬度）
		server.handle("orderService.getNearOrders", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				final double lng = p.getDouble("gps_x", 0);
				final double lat = p.getDouble("gps_y", 0);
				List<ServerState.Order> list = new ArrayList<ServerState.Order>();
				for (ServerState.Order o : state.orders.values()) {
					if (open(o) && km(lat, lng, o.fromLat, o.fromLng) <= NEAR_KM) {
						list.add(o);
					}
				}
				Collections.sort(list, new Comparator<ServerState.Order>() {
					@Override
					public int compare(ServerState.Order a, ServerState.Order b) {
						return Double.compare(km(lat, lng, a.fromLat, a.fromLng), km(lat, lng, b.fromLat, b.fromLng));
					}
				});
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (ServerState.Order o : list) {
					rows.add(pushOrder(o, 0));
				}
				return rows;
			}
		});

		// 推送给该车的订单
		server.handle("orderService.getPushOrders", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long vhcId = state.account(p, "userId").vhcId;
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (ServerState.Order o : state.orders.values()) {
					if (o.isPushedTo(vhcId)) {
						rows.add(pushOrder(o, vhcId));
					}
				}
				return rows;
			}
		});

		// 按出发城市、到达城市查找可报价的订单（空为不限），page 从1开始
		server.handle("orderService.searchOrderGoods", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long vhcId = p.requireLong("vhcId");
				String from = p.get("fromCity", "").trim();
				String to = p.get("toCity", "").trim();
				int skip = (p.getInt("page", 1) - 1) * ROWS;
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (ServerState.Order o : state.orders.values()) {
					if (open(o) && o.fromCity.contains(from) && o.toCity.contains(to)) {
						if (skip > 0) {
							skip--;
						} else if (rows.size() < ROWS) {
							rows.add(pushOrder(o, vhcId));
						}
					}
				}
				return rows;
			}
		});

		// 运作单：成交给该车的订单
		server.handle("orderService.getLateOrder", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				List<ServerState.Order> list = new ArrayList<ServerState.Order>();
				for (ServerState.Order o : state.ordersWonBy(a.vhcId)) {
					if (o.status > 0) {
						list.add(o);
					}
				}
				return lateOrders(list, p);
			}
		});

		// 失败订单：该车报过价，被其他车辆成交或已取消
		server.handle("orderService.getFailOrders", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				List<ServerState.Order> list = new ArrayList<ServerState.Order>();
				for (ServerState.Order o : state.orders.values()) {
					if (o.quoteOf(a.vhcId) != null && o.vhcId != a.vhcId && (o.vhcId != 0 || o.status < 0)) {
						list.add(0, o);
					}
				}
				return lateOrders(list, p);
			}
		});

		server.handle("orderService.getFailOrderDetail", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				return orderInfo(order(p.require("orderId")), a.vhcId);
			}
		});
		server.handle("orderService.getNearOrderDetail", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return orderInfo(order(p.require("id")), 0);
			}
		});
		server.handle("orderService.getOrderDetail", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return orderInfo(order(p.require("id")), p.requireLong("vhc_id"));
			}
		});
		// 推送单详情：quoteId 为推送记录，拒绝时送回
		server.handle("orderService.getPushOrderDetail", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = order(p.require("id"));
				long vhcId = state.account(p, "userId").vhcId;
				Map<String, Object> info = orderInfo(o, vhcId);
				info.put("quoteId", pushRecord(o.id, vhcId) + "");
				return info;
			}
		});

		// 不感兴趣：推送单从该车的列表中去掉
		server.handle("orderService.denyPushOrder", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long[] record = pushRecords.get(p.requireLong("id"));
				if (record == null) {
					throw new ApiException(1002, "运单不存在");
				}
				state.orders.get(record[0]).deniedBy.add(record[1]);
				return true;
			}
		});

		// 撤销次数是否已达上限
		server.handle("orderService.getOrderIsMaxQuote", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long vhcId = state.account(p, "userId").vhcId;
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("isDeny", cancelsToday(vhcId) >= MAX_CANCELS ? 1 : 0);
				data.put("maxCount", MAX_CANCELS);
				return data;
			}
		});

		// 竞价单报价（再报价改金额）
		server.handle("orderService.quotePushOrder", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				ServerState.Order o = order(p.require("orderId"));
				checkQuotable(a, o);
				if (!ServerState.Order.BID.equals(o.transname)) {
					throw new ApiException(1013, "一口价运单不能报价");
				}
				if (cancelsToday(a.vhcId) >= MAX_CANCELS) {
					throw new ApiException(1014, "您撤销报价已达" + MAX_CANCELS + "次，暂时不能报价");
				}
				double amount = p.getDouble("amount", 0);
				if (amount <= 0) {
					throw new ApiException(1015, "报价金额不正确");
				}
				ServerState.Quote q = o.quoteOf(a.vhcId);
				if (q == null) {
					q = new ServerState.Quote();
					q.id = state.nextId();
					q.vhcId = a.vhcId;
					o.quotes.add(q);
				}
				q.amount = amount;
				q.time = ServerState.now();
				return true;
			}
		});

		// 一口价抢单：先抢先得，成为该车的运单
		server.handle("orderService.onePriceQuote", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				ServerState.Order o = order(p.require("id"));
				checkQuotable(a, o);
				if (!ServerState.Order.AUCTION.equals(o.transname)) {
					throw new ApiException(1013, "竞价运单请报价");
				}
				ServerState.Quote q = new ServerState.Quote();
				q.id = state.nextId();
				q.vhcId = a.vhcId;
				q.amount = o.price;
				q.time = ServerState.now();
				o.quotes.add(q);
				o.award(q);
				return true;
			}
		});

		// 撤销报价：报价 LOCK_MINUTES 分钟后、成交前可撤销，撤销后不能再对该单报价
		server.handle("orderService.cancelOrderQuote", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				ServerState.Order o = order(p.require("id"));
				ServerState.Quote q = o.quoteOf(a.vhcId);
				if (q == null) {
					throw new ApiException(1016, "您没有对该运单报价");
				}
				if (o.status != 1) {
					throw new ApiException(1012, "该运单已成交，不能撤销报价");
				}
				if (locked(q)) {
					throw new ApiException(1017, "报价" + LOCK_MINUTES + "分钟后才能撤销");
				}
				o.quotes.remove(q);
				Set<Long> vhcs = cancelled.get(o.id);
				if (vhcs == null) {
					vhcs = new HashSet<Long>();
					cancelled.put(o.id, vhcs);
				}
				vhcs.add(a.vhcId);
				List<Long> times = cancelTimes.get(a.vhcId);
				if (times == null) {
					times = new ArrayList<Long>();
					cancelTimes.put(a.vhcId, times);
				}
				times.add(System.currentTimeMillis());
				return true;
			}
		});

		// 报价排名：金额低的在前，同价先报的在前
		server.handle("orderService.getOrderQuoteRanking", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				ServerState.Order o = order(p.require("id"));
				ServerState.Quote mine = o.quoteOf(a.vhcId);
				if (mine == null) {
					throw new ApiException(1016, "您没有对该运单报价");
				}
				int rank = 1;
				for (ServerState.Quote q : o.quotes) {
					if (q.amount < mine.amount || (q.amount == mine.amount && q.id < mine.id)) {
						rank++;
					}
				}
				return rank;
			}
		});

		// 评价等级配置
		server.handle("reputeService.getCommentCfg", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return state.commentCfg;
			}
		});

		// 货主信誉：名称、成交次数、等级
		server.handle("reputeService.getShipperRepute", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Shipper s = shipper(p.requireLong("shipperId"));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("shipperName", s.name);
				data.put("amt", state.deals(s));
				data.put("rate", s.rate);
				return data;
			}
		});

		// 货主收到的评价（车辆评货主），新的在前，id 为上一页最后一条（0 为第一页）
		server.handle("reputeService.getShipperComments", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Shipper s = shipper(p.requireLong("shipperId"));
				long after = p.requireLong("id");
				List<ServerState.Comment> list = new ArrayList<ServerState.Comment>();
				for (ServerState.Comment c : state.comments) {
					if (c.shipperId == s.shipperId && "V2S".equals(c.dir)) {
						list.add(c);
					}
				}
				Collections.sort(list, new Comparator<ServerState.Comment>() {
					@Override
					public int compare(ServerState.Comment a, ServerState.Comment b) {
						int t = b.time.compareTo(a.time);
						return t != 0 ? t : Long.compare(b.id, a.id);
					}
				});
				int start = 0;
				for (int i = 0; i < list.size() && after != 0; i++) {
					if (list.get(i).id == after) {
						start = i + 1;
					}
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int i = start; i < list.size() && rows.size() < ROWS; i++) {
					rows.add(comment(list.get(i), s));
				}
				return rows;
			}
		});
	}

	/** 可报价：匹配中且报价未截止 */
	private static boolean open(ServerState.Order o) {
		return o.status == 1 && o.closeTime.compareTo(ServerState.now()) > 0;
	}

	/** 报价后 LOCK_MINUTES 分钟内不能撤销 */
	private static boolean locked(ServerState.Quote q) {
		return ServerState.now().compareTo(unlockTime(q)) < 0;
	}

	private static String unlockTime(ServerState.Quote q) {
		try {
			long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(q.time).getTime();
			return ServerState.time(time + LOCK_MINUTES * 60000L);
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	private int cancelsToday(long vhcId) {
		List<Long> times = cancelTimes.get(vhcId);
		int n = 0;
		String today = ServerState.now().substring(0, 10);
		if (times != null) {
			for (long t : times) {
				if (ServerState.time(t).startsWith(today)) {
					n++;
				}
			}
		}
		return n;
	}

	/** 报价、抢单前：车辆已认证、运单可报价、没撤销过 */
	private void checkQuotable(ServerState.Account a, ServerState.Order o) throws ApiException {
		if (a.status != 2 && a.status != 5) {
			throw new ApiException(1011, "您的车辆尚未通过认证，暂不能报价");
		}
		if (o.status != 1) {
			throw new ApiException(1012, "很遗憾，该运单已由其他车辆成交");
		}
		if (!open(o)) {
			throw new ApiException(1018, "报价时间已过");
		}
		if (cancelled.containsKey(o.id) && cancelled.get(o.id).contains(a.vhcId)) {
			throw new ApiException(1019, "您已撤销过该运单的报价");
		}
	}

	private ServerState.Order order(String id) throws ApiException {
		ServerState.Order o = null;
		try {
			o = state.orders.get(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
			// 不是订单id
		}
		if (o == null) {
			throw new ApiException(1002, "运单不存在");
		}
		return o;
	}

	private ServerState.Shipper shipper(long id) throws ApiException {
		ServerState.Shipper s = state.shippers.get(id);
		if (s == null) {
			throw new ApiException(1020, "货主不存在");
		}
		return s;
	}

	/** 该车对该单的推送记录 id（没有就建一个） */
	private long pushRecord(long orderId, long vhcId) {
		for (Map.Entry<Long, long[]> e : pushRecords.entrySet()) {
			if (e.getValue()[0] == orderId && e.getValue()[1] == vhcId) {
				return e.getKey();
			}
		}
		long id = state.nextId();
		pushRecords.put(id, new long[] {orderId, vhcId});
		return id;
	}

	/** 两点间的距离（公里） */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	/** 列表的一项 (PushOrder)：status 0 该车未报价，1 已报价 */
	private Map<String, Object> pushOrder(ServerState.Order o, long vhcId) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", o.id + "");
		row.put("status", o.quoteOf(vhcId) != null ? 1 : 0);
		row.put("fromcity", o.fromCity);
		row.put("tocity", o.toCity);
		row.put("goostype", o.goodsType);
		row.put("ord_mode", o.ord_mode);
		row.put("transname", o.transname);
		row.put("price", o.price);
		row.put("volume", o.volume);
		row.put("weight", o.weight);
		return row;
	}

	/** LateOrder 的一页：rows 条，从 id 那一单之后开始 */
	private List<Map<String, Object>> lateOrders(List<ServerState.Order> list, Params p) throws ApiException {
		int rows = p.getInt("rows", ROWS);
		String after = p.get("id");
		int start = 0;
		for (int i = 0; i < list.size() && after != null; i++) {
			if ((list.get(i).id + "").equals(after)) {
				start = i + 1;
			}
		}
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (int i = start; i < list.size() && page.size() < rows; i++) {
			ServerState.Order o = list.get(i);
			ServerState.Vehicle v = state.vehicles.get(o.vhcId);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", o.id + "");
			row.put("no", o.no);
			row.put("trade_time", o.tradeTime);
			row.put("vhc", v == null ? "" : v.carNo);
			row.put("amt", o.vhcId == 0 ? "" : String.format(Locale.US, "%.2f", o.dealAmount));
			row.put("goostype", o.goodsType);
			row.put("fromcity", o.fromCity);
			row.put("tocity", o.toCity);
			row.put("ord_mode", o.ord_mode);
			row.put("status", o.status);
			page.add(row);
		}
		return page;
	}

	/**
	 * 订单详情 (OrderInfo)，按该车看：quite_status 0未报价 1已报价 5由您成交 -1已拒绝 -2已撤销报价
	 * -3其他车辆成交 -5超时未报价；amount、mine_amount 为该车的报价，Action_Amount 为一口价或成交价
	 */
	private Map<String, Object> orderInfo(ServerState.Order o, long vhcId) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		ServerState.Quote mine = vhcId == 0 ? null : o.quoteOf(vhcId);
		info.put("id", o.id + "");
		info.put("no", o.no);
		info.put("ord_mode", o.ord_mode);
		info.put("transname", o.transname);
		info.put("fromcity", o.fromCity);
		info.put("tocity", o.toCity);
		info.put("mileage", o.mileage);
		info.put("volume", o.volume);
		info.put("weight", o.weight);
		info.put("length", o.length);
		info.put("board", o.board);
		info.put("cargo", o.cargo);
		info.put("remark", o.remark);
		info.put("gpsx", o.fromLng);
		info.put("gpsy", o.fromLat);
		info.put("orderAddress", o.addresses);
		info.put("orderGoods", o.goods);
		info.put("close_time", o.closeTime);
		info.put("now_time", ServerState.now());
		info.put("TRANS_fee", o.transFee);
		info.put("insurance_charge", o.insuranceCharge);
		info.put("loss_charge", o.lossCharge);
		info.put("over_time_charge", o.overTimeCharge);
		info.put("over_dis_charge", o.overDisCharge);
		info.put("shipper_id", o.shipperId);
		ServerState.Shipper s = state.shippers.get(o.shipperId);
		if (s != null) {
			Map<String, Object> repute = new LinkedHashMap<String, Object>();
			repute.put("shipperName", s.name);
			repute.put("rate", s.rate);
			info.put("repute", repute);
		}
		info.put("Action_Amount", o.vhcId != 0 ? o.dealAmount : ServerState.Order.AUCTION.equals(o.transname) ? o.price : 0);
		if (o.vhcId != 0) {
			ServerState.Vehicle v = state.vehicles.get(o.vhcId);
			info.put("action_quoteId", o.quoteId);
			if (v != null) {
				ServerState.DictItem length = state.dictItem("VHC_LENGTH", v.boardLengthId);
				ServerState.DictItem board = state.dictItem("VHC_BOARD", v.boardTypeId);
				info.put("action_plate", v.carNo);
				info.put("action_length", length == null ? "" : length.name);
				info.put("action_board", board == null ? "" : board.name);
			}
		}
		if (mine != null) {
			info.put("amount", mine.amount);
			info.put("mine_amount", mine.amount);
			info.put("mine_quoteId", mine.id);
			info.put("quoteId", mine.id + "");
			info.put("Q_lockflag", locked(mine) ? 1 : 0);
			info.put("cancel_time", unlockTime(mine));
		}
		info.put("cancel_time_range", LOCK_MINUTES + "分钟");
		int quoteStatus = 0;
		if (vhcId != 0 && o.vhcId == vhcId) {
			quoteStatus = 5;
		} else if (o.vhcId != 0) {
			quoteStatus = -3;
		} else if (vhcId != 0 && cancelled.containsKey(o.id) && cancelled.get(o.id).contains(vhcId)) {
			quoteStatus = -2;
		} else if (o.deniedBy.contains(vhcId)) {
			quoteStatus = -1;
		} else if (mine != null) {
			quoteStatus = 1;
		} else if (!open(o)) {
			quoteStatus = -5;
		}
		info.put("quite_status", quoteStatus);
		if (o.status < 0) {
			info.put("error", "货主已取消该运单");
		}
		PayApi pay = server.getArea(PayApi.class);
		PayApi.Account card = pay == null || vhcId == 0 ? null : pay.accounts.get(vhcId);
		if (card != null && card.bank != null) {
			Map<String, Object> bank = new LinkedHashMap<String, Object>();
			bank.put("account_id", card.id + "");
			bank.put("name", card.bank.name);
			bank.put("vhc_id", vhcId + "");
			bank.put("card_no", card.cardNo);
			bank.put("card_user", card.cardUser);
			info.put("bank", bank);
		}
		return info;
	}

	/** 一条评价，GoodOwnerActivity.Comment 的字段 */
	private Map<String, Object> comment(ServerState.Comment c, ServerState.Shipper s) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		ServerState.Order o = state.orders.get(c.orderId);
		row.put("id", c.id);
		row.put("ord", c.orderId);
		row.put("no", o == null ? "" : o.no);
		row.put("cmt_time", c.time);
		row.put("cmt_user", c.user);
		row.put("cxt", c.text);
		row.put("rep", c.reply);
		row.put("rep_user", c.reply == null ? null : s.name);
		row.put("rep_time", c.replyTime);
		row.put("name", s.name);
		List<ServerState.DictItem> cfg = state.commentCfg.get("V2S");
		for (int i = 0; i < cfg.size(); i++) {
			if (cfg.get(i).id == c.scoreId) {
				row.put("score_name", cfg.get(i).name);
				row.put("score", i + 1);
			}
		}
		return row;
	}
}
