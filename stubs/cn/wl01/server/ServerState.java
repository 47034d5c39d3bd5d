/*
 * Part of the logistics server's replacement: the state that several areas share (accounts,
 * vehicles, drivers, uploaded files, SMS codes, the newest app version). Areas may keep their own
 * maps in their own class. Everything is in memory; requests run one at a time while holding this
 * object's lock, so a test that changes the state between requests needs no more care.
 */
package cn.wl01.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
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

	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();
	private long lastId = 1000;

	public ServerState() {
		dict("VHC_CATEGORY", 101, "普通货车", "厢式货车", "冷藏车", "平板车");
		dict("VHC_BOARD", 201, "厢车", "高栏", "低栏", "平板");
		dict("VHC_LENGTH", 301, "4.2", "5.2", "6.8", "7.6", "9.6", "13", "17.5");
		dict("VHC_WIDTH", 401, "1.8", "2.0", "2.3", "2.4");
		dict("VHC_HEIGHT", 501, "1.8", "2.0", "2.3", "2.5", "2.7");
	}

	private void dict(String key, int firstId, String... names) {
		List<DictItem> items = new ArrayList<DictItem>();
		for (int i = 0; i < names.length; i++) {
			items.add(new DictItem(firstId + i, names[i]));
		}
		regCarTypes.put(key, items);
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
}
