/*
 * Part of the logistics server's replacement: the state that several areas share (accounts,
 * vehicles, drivers, uploaded files, SMS codes, the newest app version, shippers, their orders and
 * the comments; the README's "Stand-ins" names the areas and the seeds). Areas may keep their own
 * maps in their own class. Everything is in memory; requests run one at a time while holding this
 * object's lock, so a test that changes the state between requests needs no more care.
 */
package cn.wl01.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerState {

	/** 账号（车主）：登录用车牌号 */
	public static class Account {
		public long userId;
		public long vhcId;
		public String carNo;
		public String password; // MD5, as the app sends it
		public String mobile; // may be null
		public String ownerName; // 车主名称 (mt_name)
		public int status; // 0审核中 1普通会员申请失败 2普通会员 3高级会员审核中 4高级会员申请失败 5高级会员
		public int wrongPasswords; // 连续输错密码的次数
	}

	/** 车辆：车型字典id、载重体积、证件图片(guid) */
	public static class Vehicle {
		public long vhcId;
		public long userId;
		public String carNo;
		public int carTypeId;
		public int boardTypeId;
		public int boardLengthId;
		public int boardWidthId;
		public int carBoxHeightId;
		public double maxWeight;
		public double maxVolume;
		public String drivingLicenseImg;
		public String roadTransportImg;
		public String insuranceImg;
		public long defaultDriverId; // 0 = none
		public final List<Long> driverIds = new ArrayList<Long>();
	}

	/** 司机 */
	public static class Driver {
		public long driverId;
		public String name;
		public String mobile;
		public int status = 1; // 0已停用 1新注册 2认证失败 3认证成功
		public String licenceImg; // 驾驶证
		public String idCardImg; // 身份证
		public String headImg; // 头像
	}

	/** 上传的文件 */
	public static class StoredFile {
		public String name;
		public String contentType;
		public byte[] bytes;
	}

	/** 字典项 (id, name) */
	public static class DictItem {
		public int id;
		public String name;

		public DictItem(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** 货主（发货人） */
	public static class Shipper {
		public long shipperId;
		public String name;
		public String phone;
		public float rate; // 信誉等级（星）
		public int deals; // 以前的成交次数（种子数据）
	}

	/** 订单的装卸货地址（字段名同 app 的 OrderAddress） */
	public static class Address {
		public int type; // 1提货 0送货
		public String address;
		public String wait_time; // 装卸耗时（小时）
		public String deli_time; // 提货/送达时间
		public String linkman;
		public String tel;
	}

	/** 订单的一种货物（字段名同 app 的 OrderGood） */
	public static class Good {
		public String name;
		public float amt;
		public String unit;
		public String goods_status = "正品";
	}

	/** 一辆车对一个订单的报价（每辆车一个，再报价时改金额） */
	public static class Quote {
		public long id;
		public long vhcId;
		public double amount;
		public String time; // yyyy-MM-dd HH:mm:ss
	}

	/** 评价：V2S 车辆评货主，S2V 货主评车辆；reply 为对方的回复 */
	public static class Comment {
		public long id;
		public long orderId; // 0 = 种子数据里的旧评价
		public long shipperId;
		public long vhcId;
		public String dir = "V2S";
		public String user; // 评价人（车牌号或货主名）
		public int scoreId; // commentCfg 的 id
		public String text;
		public String time;
		public String reply;
		public String replyTime;
	}

	/** 货主发的订单 */
	public static class Order {
		public static final String BID = "TRAN_MODE_BID"; // 竞价：车辆报价，货主选车
		public static final String AUCTION = "TRAN_MODE_AUCTION"; // 一口价：price，先接先得

		public long id;
		public String no;
		public long shipperId;
		public String transname = BID;
		public int ord_mode; // 订单模式；5、15 时 app 不显示货物类型
		public double price; // 一口价
		public String fromCity;
		public String toCity;
		public double fromLat, fromLng; // 提货地位置
		public double toLat, toLng; // 送达地位置
		public String mileage; // 里程（公里）
		public String goodsType; // goostype
		public int cargo; // 1重货 2重泡货 3泡货
		public String weight; // 吨
		public String volume; // 方
		public String length; // 要求车长
		public String board; // 要求车板
		public String remark;
		public String notice;
		public String arriTime; // 最晚送达时间
		public double insuranceCharge, lossCharge, overTimeCharge, overDisCharge;
		public double transFee; // 交易费率（乘以成交价）
		public int quoteHours = 48; // 种子：报价在载入后多少小时截止
		public String createTime; // 载入时填
		public String closeTime; // 报价截止，载入时填
		public List<Address> addresses = new ArrayList<Address>();
		public List<Good> goods = new ArrayList<Good>();
		public List<Quote> quotes = new ArrayList<Quote>();
		public boolean pushAll; // 推送给所有车辆
		public Set<Long> pushedTo = new HashSet<Long>(); // 推送给的车辆 vhcId
		public Set<Long> deniedBy = new HashSet<Long>(); // 拒绝了推送的车辆
		public int status = 1; // 1匹配中 5等待提货 10提货中 15在途中 20已送达 25回单上传 26回单拒绝 30回单确认 -1系统取消 -2主动取消
		public long vhcId; // 成交车辆，0 = 尚未成交
		public long quoteId; // 成交的报价
		public double dealAmount; // 成交价
		public String tradeTime; // 成交时间

		public Quote quoteOf(long vhcId) {
			for (Quote q : quotes) {
				if (q.vhcId == vhcId) {
					return q;
				}
			}
			return null;
		}

		/** 推送给该车且未被拒绝、仍在匹配中 */
		public boolean isPushedTo(long vhcId) {
			return status == 1 && !deniedBy.contains(vhcId) && (pushAll || pushedTo.contains(vhcId));
		}

		/** 成交给车辆：成为该车的运单（status 5 等待提货） */
		public void award(Quote q) {
			vhcId = q.vhcId;
			quoteId = q.id;
			dealAmount = q.amount;
			tradeTime = now();
			status = 5;
		}
	}

	/** "http://127.0.0.1:port", set when the server starts. */
	public String baseUrl;
	/** The newest app version as the app compares it ("V" + versionName). */
	public String newestVersion = "V" + appVersionName();
	/** What the newest version brings (shown in the update dialog). */
	public String versionContent = "";
	/** The update file served at /ftp/update/vhc.apk. */
	public byte[] updateFile = "更新包占位文件：不是签名的安装包".getBytes(StandardCharsets.UTF_8);

	public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	public final Map<Long, Vehicle> vehicles = new LinkedHashMap<Long, Vehicle>();
	public final Map<Long, Driver> drivers = new LinkedHashMap<Long, Driver>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** 车型字典 (dictService.getRegCarType): VHC_CATEGORY, VHC_BOARD, VHC_LENGTH, VHC_WIDTH, VHC_HEIGHT */
	public final Map<String, List<DictItem>> regCarTypes = new LinkedHashMap<String, List<DictItem>>();

	/** 货主 (shipperId -> Shipper) 和订单 (id -> Order)，从 seed/orders.json 载入 */
	public final Map<Long, Shipper> shippers = new LinkedHashMap<Long, Shipper>();
	public final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	/** 评价 (V2S、S2V) */
	public final List<Comment> comments = new ArrayList<Comment>();
	/** 评价等级 (reputeService.getCommentCfg)：V2S、S2V，一星在前 */
	public final Map<String, List<DictItem>> commentCfg = new LinkedHashMap<String, List<DictItem>>();

	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();
	private long lastId = 1000;

	public ServerState() {
		regCarTypes.put("VHC_CATEGORY", items(101, "普通货车", "厢式货车", "冷藏车", "平板车"));
		regCarTypes.put("VHC_BOARD", items(201, "厢车", "高栏", "低栏", "平板"));
		regCarTypes.put("VHC_LENGTH", items(301, "4.2", "5.2", "6.8", "7.6", "9.6", "13", "17.5"));
		regCarTypes.put("VHC_WIDTH", items(401, "1.8", "2.0", "2.3", "2.4"));
		regCarTypes.put("VHC_HEIGHT", items(501, "1.8", "2.0", "2.3", "2.5", "2.7"));
		commentCfg.put("V2S", items(601, "很差", "较差", "一般", "满意", "非常满意"));
		commentCfg.put("S2V", items(611, "很差", "较差", "一般", "满意", "非常满意"));
		loadSeed();
	}

	private static List<DictItem> items(int firstId, String... names) {
		List<DictItem> items = new ArrayList<DictItem>();
		for (int i = 0; i < names.length; i++) {
			items.add(new DictItem(firstId + i, names[i]));
		}
		return items;
	}

	/** 种子文件：orders.json 的内容 */
	private static class Seed {
		List<Shipper> shippers = new ArrayList<Shipper>();
		List<Order> orders = new ArrayList<Order>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	/**
	 * A seed file's text: stubs/cn/wl01/server/seed/NAME from the working directory (the project
	 * root), else cn/wl01/server/seed/NAME from the class path; null when neither has it.
	 */
	public static String readSeed(String name) {
		try {
			File file = new File("stubs/cn/wl01/server/seed/" + name);
			if (file.isFile()) {
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			InputStream in = ServerState.class.getResourceAsStream("seed/" + name);
			if (in != null) {
				return new String(LogisticsServer.readAll(in), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void loadSeed() {
		String text = readSeed("orders.json");
		if (text == null) {
			System.out.println("seed/orders.json not found: no orders (run from the project root, or put stubs/ on the class path)");
			return;
		}
		Seed seed = new Gson().fromJson(text, Seed.class);
		for (Shipper s : seed.shippers) {
			shippers.put(s.shipperId, s);
		}
		long start = System.currentTimeMillis();
		for (Order o : seed.orders) {
			o.id = nextId();
			o.createTime = time(start);
			o.closeTime = time(start + o.quoteHours * 3600000L);
			orders.put(o.id, o);
		}
		for (Comment c : seed.comments) {
			c.id = nextId();
			comments.add(c);
		}
	}

	/** The order with this number (e.g. from the seed), or null. */
	public Order orderByNo(String no) {
		for (Order o : orders.values()) {
			if (o.no.equals(no)) {
				return o;
			}
		}
		return null;
	}

	/** 车辆的运单：成交给该车的订单，按成交时间新的在前 */
	public List<Order> ordersWonBy(long vhcId) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.vhcId == vhcId) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** The shipper's deals: those seeded and each of its orders won since. */
	public int deals(Shipper s) {
		int deals = s.deals;
		for (Order o : orders.values()) {
			if (o.shipperId == s.shipperId && o.vhcId != 0) {
				deals++;
			}
		}
		return deals;
	}

	/** yyyy-MM-dd HH:mm:ss, as the app reads times. */
	public static String now() {
		return time(System.currentTimeMillis());
	}

	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}

	/** A new id, unique in this server. */
	public long nextId() {
		return ++lastId;
	}

	public Account accountByCarNo(String carNo) {
		for (Account a : accounts.values()) {
			if (a.carNo.equalsIgnoreCase(carNo)) {
				return a;
			}
		}
		return null;
	}

	public Account accountByMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (mobile.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	public Driver driverByMobile(String mobile) {
		for (Driver d : drivers.values()) {
			if (mobile.equals(d.mobile)) {
				return d;
			}
		}
		return null;
	}

	public DictItem dictItem(String key, int id) {
		for (DictItem item : regCarTypes.get(key)) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	/** Issues a new 6-digit code to the phone (replacing the last one) and writes it to the log. */
	public String issueSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return code;
	}

	/** The last code issued to the phone and not yet used up, or null (for tests). */
	public String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Only the last code issued to the phone passes. */
	public boolean checkSmsCode(String phone, String code) {
		return phone != null && code != null && code.trim().equals(smsCodes.get(phone));
	}

	/** Uses the phone's code up: it passes no more. */
	public void consumeSmsCode(String phone) {
		smsCodes.remove(phone);
	}

	/** Notes that a step passed (e.g. "register", mobile) for a later call to see. */
	public void markVerified(String purpose, String key) {
		verified.add(purpose + ":" + key);
	}

	public boolean isVerified(String purpose, String key) {
		return verified.contains(purpose + ":" + key);
	}

	public void clearVerified(String purpose, String key) {
		verified.remove(purpose + ":" + key);
	}

	/** versionName of src/main/AndroidManifest.xml (run from the project root), else "1.0". */
	private static String appVersionName() {
		File manifest = new File("src/main/AndroidManifest.xml");
		try {
			if (manifest.isFile()) {
				String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(text);
				if (m.find()) {
					return m.group(1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "1.0";
	}

	/** A dictionary id of the form; 0 (or not sent) for none. */
	public int dictId(Params p, String name, String key) throws ApiException {
		int id = p.getInt(name, 0);
		if (id != 0 && dictItem(key, id) == null) {
			throw new ApiException(400, "车辆信息有误：" + name);
		}
		return id;
	}

	/** An uploaded picture's guid; null when "0" (unchanged) or not sent. */
	public String picture(Params p, String name) throws ApiException {
		String guid = p.get(name, "0");
		if ("0".equals(guid)) {
			return null;
		}
		if (!files.containsKey(guid)) {
			throw new ApiException(400, "图片不存在：" + name);
		}
		return guid;
	}

	/** The account whose id the field holds; 1003 when there is none. */
	public Account account(Params p, String name) throws ApiException {
		Account a = accounts.get(p.requireLong(name));
		if (a == null) {
			throw new ApiException(1003, "账号不存在");
		}
		return a;
	}

	/** The vehicle of the field vhcId; 1003 when there is none. */
	public Vehicle vehicle(Params p) throws ApiException {
		Vehicle v = vehicles.get(p.requireLong("vhcId"));
		if (v == null) {
			throw new ApiException(1003, "车辆不存在");
		}
		return v;
	}

	public Driver driver(long driverId) throws ApiException {
		Driver d = drivers.get(driverId);
		if (d == null) {
			throw new ApiException(1003, "司机不存在");
		}
		return d;
	}
}
