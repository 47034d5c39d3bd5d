/*
 * Part of the logistics server's replacement: the run-order calls, for the orders that a vehicle
 * won (ServerState.orders with vhcId set, status 5 and above): the run order's detail, the change
 * of its goods count, volume, weight and freight that the vehicle asks for (the shipper agrees or
 * refuses: a test sets Change.status), the photos taken on the way, the electronic receipts (the
 * shipper checks them: a test sets Pic.status and the order's status), the comments between the
 * vehicle and the shipper (ServerState.comments), and the unusual things reported on an order
 * (the feedback without an order is MeApi's).
 * Uploading receipts moves the order to 25 (回单上传); a refused receipt (Pic.status -1) to 26
 * (回单拒绝) until it is replaced or deleted; from 30 (回单确认) nothing of the order changes.
 * Error codes: 1001 no such order (or not a run order), 1002 the order is finished (30) or not
 * yet delivered, 1003 a change waits for the shipper / already rated or replied / the receipt is
 * not a refused one, 1004 no such receipt, picture, unusual report or shipper's comment, 1005 no
 * such account.
 */
package cn.wl01.server;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RunOrderApi implements Area {

	/** 运单修改申请：旧值为申请时运单的值，新值为车辆填的值 */
	public static class Change {
		public String oldAmt, oldVolume, oldWeight, oldMainCharge;
		public String newAmt, newVolume, newWeight, newMainCharge;
		public String remark = ""; // 货主的备注
		public int status; // 0待货主确认 1同意 -1拒绝
	}

	/** 运单的一张图片（运输照片或电子回单），字段名同 app 的 PicObject */
	public static class Pic {
		public String id;
		public String guid;
		public int status; // 回单审核：-1不通过 0待审核 1已通过
		public int orderStatus;
	}

	/** 运单的一条异常（申报），字段名同 app 的 OrderUnusual */
	public static class Abnormal {
		public int id;
		public long orderId;
		public String orderNo;
		public String title = "在线申报";
		public String content;
		public String time;
		public String status = "待处理";
		public String reply = "";
	}

	/** orderId -> 最近一次修改申请 */
	public final Map<Long, Change> changes = new HashMap<Long, Change>();
	/** orderId -> 运输照片 */
	public final Map<Long, List<Pic>> runPics = new HashMap<Long, List<Pic>>();
	/** orderId -> 电子回单 */
	public final Map<Long, List<Pic>> receipts = new HashMap<Long, List<Pic>>();
	/** id -> 异常 */
	public final Map<Integer, Abnormal> abnormals = new LinkedHashMap<Integer, Abnormal>();

	private ServerState state;
	private LogisticsServer server;

	@Override
	public void register(LogisticsServer server) {
		this.server = server;
		state = server.getState();

		// 运单详情：不是运单（未成交、已取消）时 data 为空，app 转去失败订单
		server.handle("orderService.getRunOrderDetail", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = order(p, "orderId");
				return isRun(o) ? detail(o) : null;
			}
		});

		// 修改申请：没有时 data 为空
		server.handle("orderService.getOrderChg", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return changes.get(runOrder(p, "id").id);
			}
		});

		server.handle("orderService.updateOrder", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = runOrder(p, "id");
				if (o.status >= 30) {
					throw new ApiException(1002, "运单已完成，不能修改");
				}
				Change old = changes.get(o.id);
				if (old != null && old.status == 0) {
					throw new ApiException(1003, "修改正在等待货主确认，暂不能修改");
				}
				Change c = new Change();
				c.oldAmt = number(amt(o));
				c.oldVolume = o.volume;
				c.oldWeight = o.weight;
				c.oldMainCharge = number(o.dealAmount);
				c.newAmt = positive(p, "amt");
				c.newVolume = positive(p, "volume");
				c.newWeight = positive(p, "weight");
				c.newMainCharge = p.require("allCharge");
				if (p.getDouble("allCharge", 0) < 0) {
					throw new ApiException(400, "参数格式错误：allCharge");
				}
				changes.put(o.id, c);
				return true;
			}
		});

		server.handle("orderService.getOrderRunPic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return pics(runPics, runOrder(p, "id"));
			}
		});

		server.handle("orderService.addOrderRunPic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = runOrder(p, "orderId");
				for (String guid : guids(p, "picIds")) {
					add(runPics, o, guid);
				}
				return true;
			}
		});

		server.handle("orderService.getOrderReceiptPics", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return pics(receipts, runOrder(p, "orderId"));
			}
		});

		server.handle("orderService.upLoadOrderReceiptPic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = openRunOrder(p, "id");
				for (String guid : guids(p, "receiptPicIds")) {
					add(receipts, o, guid);
				}
				receiptStatus(o);
				return true;
			}
		});

		// 换掉一张不通过的回单：同一id，新图片，重新待审核
		server.handle("orderService.updateOrderReceiptPic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = openRunOrder(p, "orderId");
				Pic pic = refusedReceipt(o, p.require("oldReceiptPicId"));
				String guid = p.require("newReceiptPicId");
				if (!state.files.containsKey(guid)) {
					throw new ApiException(1004, "图片不存在");
				}
				pic.guid = guid;
				pic.status = 0;
				receiptStatus(o);
				return true;
			}
		});

		server.handle("orderService.delOrderReceiptPic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = openRunOrder(p, "orderId");
				receipts.get(o.id).remove(refusedReceipt(o, p.require("receiptPicId")));
				receiptStatus(o);
				return true;
			}
		});

		// 本单的评价：V2S 车辆评货主，S2V 货主评车辆；都没有时 data 为空
		server.handle("reputeService.getOrderComment", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = runOrder(p, "order_id");
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				for (String dir : new String[] { "V2S", "S2V" }) {
					ServerState.Comment c = comment(o, dir);
					if (c != null) {
						answer.put(dir, orderComment(o, c));
					}
				}
				return answer.isEmpty() ? null : answer;
			}
		});

		// 车辆评价货主：回单上传(25)后，每单一次
		server.handle("reputeService.vhcComment", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = runOrder(p, "order_id");
				if (o.status < 25) {
					throw new ApiException(1002, "运单未完成，不能评价");
				}
				if (comment(o, "V2S") != null) {
					throw new ApiException(1003, "已评价过");
				}
				int scoreId = p.getInt("score_id", 0);
				if (star(state.commentCfg.get("V2S"), scoreId) == 0) {
					throw new ApiException(400, "参数格式错误：score_id");
				}
				ServerState.Comment c = new ServerState.Comment();
				c.id = state.nextId();
				c.orderId = o.id;
				c.shipperId = o.shipperId;
				c.vhcId = o.vhcId;
				c.dir = "V2S";
				c.user = carNo(o.vhcId);
				c.scoreId = scoreId;
				c.text = p.get("comment", "");
				c.time = ServerState.now();
				state.comments.add(c);
				return true;
			}
		});

		// 车辆回复货主的评价，一次
		server.handle("reputeService.vhcReply", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = runOrder(p, "order_id");
				ServerState.Comment c = comment(o, "S2V");
				if (c == null) {
					throw new ApiException(1004, "发货人还没有评价");
				}
				if (c.reply != null && c.reply.length() > 0) {
					throw new ApiException(1003, "已回复过");
				}
				c.reply = p.require("reply");
				c.replyTime = ServerState.now();
				return true;
			}
		});

		// 申报异常：只能申报自己车辆的运单
		server.handle("orderService.addOrderAbn", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = account(p);
				ServerState.Order o = runOrder(p, "orderId");
				if (o.vhcId != a.vhcId) {
					throw new ApiException(1001, "运单不存在");
				}
				Abnormal abn = new Abnormal();
				abn.id = (int) state.nextId();
				abn.orderId = o.id;
				abn.orderNo = o.no;
				abn.content = p.require("content");
				abn.time = ServerState.now();
				abnormals.put(abn.id, abn);
				return true;
			}
		});

		// 运单的异常，新的在前
		server.handle("orderService.getOrderAbnList", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Order o = runOrder(p, "orderId");
				List<Abnormal> list = new ArrayList<Abnormal>();
				for (Abnormal abn : abnormals.values()) {
					if (abn.orderId == o.id) {
						list.add(0, abn);
					}
				}
				return list;
			}
		});

		server.handle("orderService.getOrderAbnDetail", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				Abnormal abn = abnormals.get(p.getInt("id", 0));
				if (abn == null) {
					throw new ApiException(1004, "异常记录不存在");
				}
				return abn;
			}
		});
	}

	private ServerState.Order order(Params p, String field) throws ApiException {
		ServerState.Order o = state.orders.get(p.requireLong(field));
		if (o == null) {
			throw new ApiException(1001, "运单不存在");
		}
		return o;
	}

	/** 成交给了车辆、没有取消的订单 */
	private static boolean isRun(ServerState.Order o) {
		return o.vhcId != 0 && o.status >= 5;
	}

	private ServerState.Order runOrder(Params p, String field) throws ApiException {
		ServerState.Order o = order(p, field);
		if (!isRun(o)) {
			throw new ApiException(1001, "运单不存在");
		}
		return o;
	}

	/** 回单确认(30)前的运单 */
	private ServerState.Order openRunOrder(Params p, String field) throws ApiException {
		ServerState.Order o = runOrder(p, field);
		if (o.status >= 30) {
			throw new ApiException(1002, "交易已完成，回单不能再修改");
		}
		return o;
	}

	private ServerState.Account account(Params p) throws ApiException {
		ServerState.Account a = state.accounts.get(p.requireLong("userId"));
		if (a == null) {
			throw new ApiException(1005, "账号不存在");
		}
		return a;
	}

	/** 大于0的数，如 "12.50" */
	private static String positive(Params p, String field) throws ApiException {
		if (p.getDouble(field, 0) <= 0) {
			throw new ApiException(400, "参数格式错误：" + field);
		}
		return p.require(field);
	}

	private static String number(double d) {
		return new DecimalFormat("0.##").format(d);
	}

	private static float amt(ServerState.Order o) {
		float amt = 0;
		for (ServerState.Good g : o.goods) {
			amt += g.amt;
		}
		return amt;
	}

	/** 逗号分隔的上传文件id，每个都须是上传过的文件 */
	private List<String> guids(Params p, String field) throws ApiException {
		List<String> list = new ArrayList<String>();
		for (String guid : p.require(field).split(",")) {
			guid = guid.trim();
			if (!state.files.containsKey(guid)) {
				throw new ApiException(1004, "图片不存在：" + guid);
			}
			list.add(guid);
		}
		return list;
	}

	private void add(Map<Long, List<Pic>> map, ServerState.Order o, String guid) {
		List<Pic> list = map.get(o.id);
		if (list == null) {
			list = new ArrayList<Pic>();
			map.put(o.id, list);
		}
		Pic pic = new Pic();
		pic.id = String.valueOf(state.nextId());
		pic.guid = guid;
		list.add(pic);
	}

	private static List<Pic> pics(Map<Long, List<Pic>> map, ServerState.Order o) {
		List<Pic> list = map.get(o.id);
		if (list == null) {
			return new ArrayList<Pic>();
		}
		for (Pic pic : list) {
			pic.orderStatus = o.status;
		}
		return list;
	}

	private Pic refusedReceipt(ServerState.Order o, String id) throws ApiException {
		List<Pic> list = receipts.get(o.id);
		if (list != null) {
			for (Pic pic : list) {
				if (pic.id.equals(id)) {
					if (pic.status != -1) {
						throw new ApiException(1003, "已审核或待审核的回单不能修改");
					}
					return pic;
				}
			}
		}
		throw new ApiException(1004, "回单不存在");
	}

	/** 有不通过的回单为26，否则有回单为25 */
	private void receiptStatus(ServerState.Order o) {
		List<Pic> list = receipts.get(o.id);
		if (list == null || list.isEmpty()) {
			return;
		}
		o.status = 25;
		for (Pic pic : list) {
			if (pic.status == -1) {
				o.status = 26;
			}
		}
	}

	private ServerState.Comment comment(ServerState.Order o, String dir) {
		for (ServerState.Comment c : state.comments) {
			if (c.orderId == o.id && dir.equals(c.dir)) {
				return c;
			}
		}
		return null;
	}

	/** 评价等级在 cfg 中的星数（从1数），不在时为0 */
	private static int star(List<ServerState.DictItem> cfg, int scoreId) {
		for (int i = 0; i < cfg.size(); i++) {
			if (cfg.get(i).id == scoreId) {
				return i + 1;
			}
		}
		return 0;
	}

	/** 字段名同 app 的 OrderComments.OrderComment；score 为星数，score_name 为等级名称 */
	private Map<String, Object> orderComment(ServerState.Order o, ServerState.Comment c) {
		List<ServerState.DictItem> cfg = state.commentCfg.get(c.dir);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("ord", o.id);
		m.put("no", o.no);
		m.put("cmt_user", c.user);
		m.put("cxt", c.text);
		m.put("cmt_time", c.time);
		int star = star(cfg, c.scoreId);
		m.put("score", star);
		if (star > 0) {
			m.put("score_name", cfg.get(star - 1).name);
		}
		if (c.reply != null) {
			m.put("rep", c.reply);
			m.put("rep_time", c.replyTime);
			m.put("rep_user", "V2S".equals(c.dir) ? shipperName(o) : carNo(o.vhcId));
		}
		return m;
	}

	private String carNo(long vhcId) {
		ServerState.Vehicle v = state.vehicles.get(vhcId);
		return v == null ? "" : v.carNo;
	}

	private String shipperName(ServerState.Order o) {
		ServerState.Shipper s = state.shippers.get(o.shipperId);
		return s == null ? "" : s.name;
	}

	/** 字段名同 app 的 RunOrderDetail */
	private Map<String, Object> detail(ServerState.Order o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(o.id));
		m.put("no", o.no);
		m.put("status", o.status);
		m.put("ord_mode", o.ord_mode);
		m.put("transname", o.transname);
		m.put("fromcity", o.fromCity);
		m.put("tocity", o.toCity);
		m.put("cargo", o.cargo);
		m.put("weight", o.weight);
		m.put("volume", o.volume);
		m.put("length", o.length);
		m.put("broad", o.board);
		m.put("remark", o.remark);
		m.put("notice", o.notice);
		m.put("arri_time", o.arriTime);
		m.put("total_Amount", o.dealAmount);
		m.put("insurance_charge", o.insuranceCharge);
		m.put("loss_charge", o.lossCharge);
		m.put("trans_charge", Math.round(o.transFee * o.dealAmount * 100) / 100.0);
		m.put("shipper_id", o.shipperId);
		m.put("orderAddress", o.addresses);
		m.put("orderGoods", o.goods);
		ServerState.Comment v2s = comment(o, "V2S");
		m.put("cmt_status", v2s == null ? "0" : "1");
		ServerState.Shipper s = state.shippers.get(o.shipperId);
		if (s != null) {
			Map<String, Object> repute = new LinkedHashMap<String, Object>();
			repute.put("shipperName", s.name);
			repute.put("amt", state.deals(s));
			repute.put("rate", s.rate);
			m.put("repute", repute);
		}
		Map<String, Object> bank = bank(o);
		if (bank != null) {
			m.put("bank", bank);
		}
		return m;
	}

	/** 运单的收款账号（PayApi：为该单重新绑定的，否则车辆的），没绑卡时为null；户名和卡号部分隐藏 */
	private Map<String, Object> bank(ServerState.Order o) {
		PayApi pay = server.getArea(PayApi.class);
		if (pay == null) {
			return null;
		}
		PayApi.Account account = pay.accounts.get(o.vhcId);
		Long bound = pay.orderAccounts.get(o.id);
		if (bound != null) {
			for (PayApi.Account a : pay.accounts.values()) {
				if (a.id == bound) {
					account = a;
				}
			}
		}
		if (account == null || account.bank == null || account.cardNo.length() < 4) {
			return null;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("account_id", account.id);
		m.put("name", account.bank.name);
		m.put("card_user_limt", account.cardUser.substring(0, 1) + "**");
		m.put("card_no_limt", "**** **** **** " + account.cardNo.substring(account.cardNo.length() - 4));
		return m;
	}
}
