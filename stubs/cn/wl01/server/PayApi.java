/*
 * Part of the logistics server's replacement: the vehicle's money calls (vhcFnService.*): the
 * incomes of the vehicle's orders, the banks and their branches (seed/banks.json), the vehicle's
 * receiving account (bank card), and the orders whose payment to the card went wrong ("unusual"
 * orders) bound again to the card. Paying money is the bank's part and is not rebuilt: a test
 * sets what was paid (paid) and which orders went wrong (abnormalOrders) on this area.
 * SMS codes go to the vehicle owner's phone (ServerState); the unlock code comes from customer
 * service (issueUnlockCode, written to the log).
 * Error codes: 1001 a step before was not passed, 1002 no phone, 1003 no vehicle/account/city,
 * 1010 unknown bank, 1011 not a branch of the bank, 1012 not an unusual order of the vehicle.
 */
package cn.wl01.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PayApi implements Area {
	/** 收款明细、支行每页的条数 */
	private static final int ROWS = 10;
	/** 解锁码有效期 */
	private static final long UNLOCK_MILLIS = 30 * 60 * 1000L;
	/** 没有绑卡时账号的银行名和开户人 */
	private static final String NONE = "未维护";

	/** 银行 */
	public static class Bank {
		public int id;
		public String name;
	}

	/** 支行 */
	public static class Branch {
		public int id;
		public int bankId;
		public String cityCode; // 所在市的行政区划代码
		public String name;
	}

	/** 车辆的收款账号（银行卡）：每辆车一个，没绑卡时银行和开户人为"未维护" */
	public static class Account {
		public long id;
		public long vhcId;
		public long driverId;
		public Bank bank;
		public String cardNo = "";
		public String cardUser = NONE;
		public boolean person = true; // 个人(10) 或公户(20)
		public JsonObject province; // 省市基础数据的一项
		public JsonObject city;
		public Branch branch;
	}

	public final List<Bank> banks = new ArrayList<Bank>();
	public final List<Branch> branches = new ArrayList<Branch>();
	/** vhcId -> 收款账号 */
	public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	/** 订单id -> 已支付给车辆的金额（银行的部分，测试设置） */
	public final Map<Long, Double> paid = new HashMap<Long, Double>();
	/** 支付到银行卡失败的订单id（银行的部分，测试设置） */
	public final Set<Long> abnormalOrders = new LinkedHashSet<Long>();
	/** 订单id -> 重新绑定的收款账号id */
	public final Map<Long, Long> orderAccounts = new HashMap<Long, Long>();

	private final Map<Long, String> unlockCodes = new HashMap<Long, String>();
	private final Map<Long, Long> unlockTimes = new HashMap<Long, Long>();
	private final Random random = new Random();
	private LogisticsServer server;
	private ServerState state;
	private JsonArray regions;

	private static class Seed {
		List<Bank> banks = new ArrayList<Bank>();
		List<SeedBranches> branches = new ArrayList<SeedBranches>();
	}

	/** 种子里一个银行在一个市的支行 */
	private static class SeedBranches {
		int bankId;
		String cityCode;
		List<String> names = new ArrayList<String>();
	}

	/** Reads seed/banks.json (ServerState.readSeed). */
	public PayApi() {
		String text = ServerState.readSeed("banks.json");
		if (text == null) {
			System.out.println("seed/banks.json not found: no banks (run from the project root, or put stubs/ on the class path)");
			return;
		}
		Seed seed = LogisticsServer.GSON.fromJson(text, Seed.class);
		banks.addAll(seed.banks);
		for (SeedBranches sb : seed.branches) {
			for (String name : sb.names) {
				Branch b = new Branch();
				b.id = branches.size() + 1;
				b.bankId = sb.bankId;
				b.cityCode = sb.cityCode;
				b.name = name;
				branches.add(b);
			}
		}
	}

	/** 客服给车主的四位解锁码（30分钟有效），写到日志 */
	public String issueUnlockCode(long vhcId) {
		synchronized (state) {
			String code = String.format("%04d", random.nextInt(10000));
			unlockCodes.put(vhcId, code);
			unlockTimes.put(vhcId, System.currentTimeMillis());
			System.out.println("Unlock code for vehicle " + vhcId + ": " + code);
			return code;
		}
	}

	@Override
	public void register(LogisticsServer server) {
		this.server = server;
		state = server.getState();

		// 银行列表（基础数据）
		server.handle("vhcFnService.findBankList", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return banks;
			}
		});

		// 某银行在某市的支行，名称含subBankName；subBankId为上一页最后一条的id，0为第一页
		server.handle("vhcFnService.listSubBank", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				int bankId = p.getInt("bankId", 0);
				String cityCode = region(p.require("cityId")).get("code").getAsString();
				String key = p.get("subBankName", "").trim();
				int after = p.getInt("subBankId", 0);
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Branch b : branches) {
					if (b.bankId == bankId && b.cityCode.equals(cityCode) && b.name.contains(key)
							&& b.id > after && list.size() < ROWS) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("id", b.id);
						row.put("bank_name", b.name);
						list.add(row);
					}
				}
				return list;
			}
		});

		server.handle("vhcFnService.getAccountByVhc", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return cardInfo(account(p.requireLong("vhcId")));
			}
		});

		// 验证码发到车辆的手机：绑卡和异常运单共用
		ApiHandler sendCode = new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				state.issueSmsCode(mobile(p.requireLong("vhcId")));
				return true;
			}
		};
		server.handle("vhcFnService.sendAccountSmsCode", sendCode);
		server.handle("vhcFnService.sendAbnormalSmsCode", sendCode);

		// 验证码对了才能提交银行卡
		server.handle("vhcFnService.checkAccountSmsCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return checkCode(p, "bankAccount");
			}
		});

		// 绑定（修改）银行卡：accountType 10个人 20公户，bank为银行名称，支行须属于该银行
		server.handle("vhcFnService.submitAccount", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long vhcId = p.requireLong("vhcId");
				Account a = account(vhcId);
				if (!state.isVerified("bankAccount", vhcId + "")) {
					throw new ApiException(1001, "请先完成手机验证");
				}
				Bank bank = null;
				for (Bank b : banks) {
					if (b.name.equals(p.require("bank"))) {
						bank = b;
					}
				}
				if (bank == null) {
					throw new ApiException(1010, "没有这个银行");
				}
				Branch branch = null;
				int subBankId = p.getInt("subBankId", 0);
				for (Branch b : branches) {
					if (b.id == subBankId && b.bankId == bank.id) {
						branch = b;
					}
				}
				if (branch == null) {
					throw new ApiException(1011, "请选择该银行的支行");
				}
				a.driverId = p.requireLong("driverId");
				a.bank = bank;
				a.cardNo = p.require("cardNo");
				a.cardUser = p.require("cardUser");
				a.person = !"20".equals(p.get("accountType"));
				a.province = region(p.require("cardProvince"));
				a.city = region(p.require("cardCity"));
				a.branch = branch;
				state.clearVerified("bankAccount", vhcId + "");
				return true;
			}
		});

		// 收入：该车运单的已收款和待收款
		server.handle("vhcFnService.getIncome", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				double paidSum = 0;
				double unpaidSum = 0;
				for (ServerState.Order o : orders(p.requireLong("vhcId"))) {
					paidSum += paid(o);
					unpaidSum += unpaid(o);
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("paid", paidSum);
				data.put("unpaid", unpaidSum);
				return data;
			}
		});

		// 收款明细：type 1已收款 0待收款，id为上一页最后一条的id（新的在前），0为第一页
		server.handle("vhcFnService.getIncomeDetail", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				int type = p.getInt("type", 1);
				long before = p.requireLong("id");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (ServerState.Order o : orders(p.requireLong("vhcId"))) {
					double amount = type == 1 ? paid(o) : unpaid(o);
					if (amount > 0 && (before == 0 || o.id < before) && list.size() < ROWS) {
						Map<String, Object> row = orderRow(o);
						row.put("bill_status", o.status);
						row.put("paid", paid(o));
						row.put("unpaid", unpaid(o));
						list.add(row);
					}
				}
				return list;
			}
		});

		server.handle("vhcFnService.getAbnormalOrderCount", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				int num = 0;
				double totals = 0;
				for (ServerState.Order o : abnormal(p.requireLong("vhcId"))) {
					num++;
					totals += unpaid(o);
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("num", num);
				data.put("totals", String.format("%.2f", totals));
				return data;
			}
		});

		server.handle("vhcFnService.getAbnormalOrders", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (ServerState.Order o : abnormal(p.requireLong("vhcId"))) {
					Map<String, Object> row = orderRow(o);
					row.put("paid", unpaid(o));
					list.add(row);
				}
				return list;
			}
		});

		server.handle("vhcFnService.checkAbnormalSmsCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return checkCode(p, "bankAbnormal");
			}
		});

		// 客服给的解锁码，须先通过异常运单的手机验证
		server.handle("vhcFnService.checkUnlockCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long vhcId = p.requireLong("vhcId");
				if (!state.isVerified("bankAbnormal", vhcId + "")) {
					throw new ApiException(1001, "请先完成手机验证");
				}
				String code = unlockCodes.get(vhcId);
				Long time = unlockTimes.get(vhcId);
				if (code == null || !code.equals(p.require("code").trim())
						|| System.currentTimeMillis() - time > UNLOCK_MILLIS) {
					return false;
				}
				unlockCodes.remove(vhcId);
				state.markVerified("bankUnlock", vhcId + "");
				return true;
			}
		});

		// 把选中的异常运单重新绑定到收款账号，之后不再是异常运单
		server.handle("vhcFnService.updateOrderAccount", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				long vhcId = p.requireLong("vhcId");
				Account a = account(vhcId);
				if (!state.isVerified("bankUnlock", vhcId + "")) {
					throw new ApiException(1001, "请先解锁收款账号");
				}
				if (a.id != p.requireLong("accountId")) {
					throw new ApiException(1003, "收款账号不存在");
				}
				List<Long> ids = new ArrayList<Long>();
				for (String s : p.require("orderIds").split(",")) {
					long id = Long.parseLong(s.trim());
					ServerState.Order o = state.orders.get(id);
					if (!abnormalOrders.contains(id) || o == null || o.vhcId != vhcId) {
						throw new ApiException(1012, "运单" + s.trim() + "不是待重新支付的运单");
					}
					ids.add(id);
				}
				for (Long id : ids) {
					abnormalOrders.remove(id);
					orderAccounts.put(id, a.id);
				}
				state.clearVerified("bankUnlock", vhcId + "");
				return true;
			}
		});
	}

	/** 验证码对了记下这一步（purpose, vhcId）并用掉验证码；错了答false */
	private boolean checkCode(Params p, String purpose) throws ApiException {
		long vhcId = p.requireLong("vhcId");
		String mobile = mobile(vhcId);
		if (!state.checkSmsCode(mobile, p.require("code"))) {
			return false;
		}
		state.consumeSmsCode(mobile);
		state.markVerified(purpose, vhcId + "");
		return true;
	}

	/** 车辆的收款账号，第一次问时建一个未绑卡的 */
	private Account account(long vhcId) throws ApiException {
		if (!state.vehicles.containsKey(vhcId)) {
			throw new ApiException(1003, "车辆不存在");
		}
		Account a = accounts.get(vhcId);
		if (a == null) {
			a = new Account();
			a.id = state.nextId();
			a.vhcId = vhcId;
			accounts.put(vhcId, a);
		}
		return a;
	}

	/** 车主的手机 */
	private String mobile(long vhcId) throws ApiException {
		ServerState.Vehicle v = state.vehicles.get(vhcId);
		ServerState.Account owner = v == null ? null : state.accounts.get(v.userId);
		if (owner == null) {
			throw new ApiException(1003, "车辆不存在");
		}
		if (owner.mobile == null) {
			throw new ApiException(1002, "车主没有登记手机号");
		}
		return owner.mobile;
	}

	/** BankCardInfo 读的样子 */
	private Map<String, Object> cardInfo(Account a) {
		Map<String, Object> bank = new LinkedHashMap<String, Object>();
		bank.put("id", a.bank == null ? 0 : a.bank.id);
		bank.put("name", a.bank == null ? NONE : a.bank.name);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("id", a.id + "");
		info.put("bank", bank);
		info.put("bankCardNo", a.cardNo);
		info.put("bankMan", a.cardUser);
		info.put("isPerson", a.person);
		info.put("province", a.province);
		info.put("city", a.city);
		if (a.branch != null) {
			Map<String, Object> branch = new LinkedHashMap<String, Object>();
			branch.put("id", a.branch.id);
			branch.put("name", a.branch.name);
			info.put("branch", branch);
		}
		info.put("branchSite", a.branch == null ? "" : a.branch.name);
		return info;
	}

	/** 车辆的运单（成交给它且未取消），id大的在前 */
	private List<ServerState.Order> orders(long vhcId) {
		List<ServerState.Order> list = new ArrayList<ServerState.Order>();
		for (ServerState.Order o : state.orders.values()) {
			if (o.vhcId == vhcId && o.status > 0) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<ServerState.Order>() {
			@Override
			public int compare(ServerState.Order a, ServerState.Order b) {
				return Long.compare(b.id, a.id);
			}
		});
		return list;
	}

	private List<ServerState.Order> abnormal(long vhcId) {
		List<ServerState.Order> list = new ArrayList<ServerState.Order>();
		for (ServerState.Order o : orders(vhcId)) {
			if (abnormalOrders.contains(o.id)) {
				list.add(o);
			}
		}
		return list;
	}

	private double paid(ServerState.Order o) {
		Double d = paid.get(o.id);
		return d == null ? 0 : d;
	}

	private double unpaid(ServerState.Order o) {
		return Math.max(0, o.dealAmount - paid(o));
	}

	private static Map<String, Object> orderRow(ServerState.Order o) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", o.id);
		row.put("no", o.no);
		row.put("from_city", o.fromCity);
		row.put("to_city", o.toCity);
		row.put("goostype", o.goodsType);
		row.put("trade_time", o.tradeTime);
		row.put("ord_mode", o.ord_mode);
		return row;
	}

	/** 省市基础数据（regionService.getProvinceAndCity 的答复，ProvinceAndCity）中id为该值的一项 */
	private JsonObject region(String id) throws ApiException {
		if (regions == null) {
			Map<String, String> ask = new HashMap<String, String>();
			ask.put("methodIdentifier", "regionService.getProvinceAndCity");
			JsonElement data = JsonParser.parseString(server.call(ask)).getAsJsonObject().get("data");
			if (data == null || !data.isJsonArray()) {
				throw new ApiException(1003, "没有省市数据");
			}
			regions = data.getAsJsonArray();
		}
		for (JsonElement e : regions) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiException(1003, "没有这个省市：" + id);
	}
}
