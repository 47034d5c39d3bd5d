/*
 * Part of the logistics server's replacement: the vehicle and driver calls.
 * vhcService.* (the vehicle's and a driver's licence pictures, the vehicle's facts),
 * userService.searchDriver / getVhcDrivers / sendDriverRegisterCode / validateDriverRegisterCode
 * (finding and adding drivers; carRegisterDriver and vhcChoiceDriver are in AccountApi),
 * vhcRegionService.* (the vehicle's usual cities) and regionService.getProvinceAndCity (the
 * provinces and cities, seeded below).
 * A picture is pending until reviewed: a test reviews it through `reviews` (guid -> 1 passed,
 * -1 rejected); a rejected one is answered with fileStatus false, which the app lets the owner
 * replace. Error codes the screens tell apart: 1000 no code issued, 1001 wrong code, 1004 the
 * phone is already a driver of this vehicle, 1002 a driver or city that does not fit, 1003 no
 * such vehicle or driver.
 */
package cn.wl01.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VehicleApi implements Area {
	/** 每页司机数 (searchDriver) */
	private static final int PAGE = 10;

	/** 省(35)和市(36)：code, name, short_name；市的code前两位是省的 */
	private static final String[][] REGIONS = {
			{ "35", "110000", "北京市", "北京" }, { "36", "110100", "北京市", "北京" },
			{ "35", "440000", "广东省", "粤" }, { "36", "440100", "广州市", "广州" },
			{ "36", "440300", "深圳市", "深圳" }, { "36", "440600", "佛山市", "佛山" },
			{ "36", "441900", "东莞市", "东莞" },
			{ "35", "430000", "湖南省", "湘" }, { "36", "430100", "长沙市", "长沙" },
			{ "36", "430200", "株洲市", "株洲" },
			{ "35", "330000", "浙江省", "浙" }, { "36", "330100", "杭州市", "杭州" },
			{ "36", "330200", "宁波市", "宁波" } };

	/** 图片审核结果：guid -> 1 合格，-1 不合格；没有的为待审核 */
	public final Map<String, Integer> reviews = new HashMap<String, Integer>();
	/** 车辆的常跑城市：vhcId -> 市id，按添加顺序 */
	public final Map<Long, List<String>> cities = new HashMap<Long, List<String>>();
	/** 车辆的其他证件(人车合影、购置税、车板)：vhcId -> (code -> guid) */
	public final Map<Long, Map<String, String>> extraCards = new HashMap<Long, Map<String, String>>();
	/** 图片的数字id(PictureItem.fileId)：guid -> id */
	private final Map<String, Long> fileIds = new HashMap<String, Long>();

	private ServerState state;

	@Override
	public void register(LogisticsServer server) {
		state = server.getState();

		// 车辆证件：[{code, fileId, guid, fileStatus, status}]，只列出有图片的
		server.handle("vhcService.getVhcLic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				List<Object> list = new ArrayList<Object>();
				addPicture(list, "VHC_LICENCE", v.drivingLicenseImg);
				addPicture(list, "ROAD_LICENCE", v.roadTransportImg);
				addPicture(list, "INSURANCE", v.insuranceImg);
				Map<String, String> extra = extraCards.get(v.vhcId);
				if (extra != null) {
					for (Map.Entry<String, String> e : extra.entrySet()) {
						addPicture(list, e.getKey(), e.getValue());
					}
				}
				return list;
			}
		});

		// 换车辆证件：新上传的guid，0为不换；换上的图片待审核
		server.handle("vhcService.updateVhcLic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				String licence = state.picture(p, "vhcLicenceId");
				String road = state.picture(p, "roadLicenceId");
				String insurance = state.picture(p, "insuranceId");
				Map<String, String> extra = new LinkedHashMap<String, String>();
				extra.put("MANCAR", state.picture(p, "mancarId"));
				extra.put("VHC_PURCHASE_TAX", state.picture(p, "vhcPurchaseTaxId"));
				extra.put("SWEEP", state.picture(p, "sweepId"));
				if (licence != null) {
					v.drivingLicenseImg = licence;
				}
				if (road != null) {
					v.roadTransportImg = road;
				}
				if (insurance != null) {
					v.insuranceImg = insurance;
				}
				for (Map.Entry<String, String> e : extra.entrySet()) {
					if (e.getValue() != null) {
						if (!extraCards.containsKey(v.vhcId)) {
							extraCards.put(v.vhcId, new LinkedHashMap<String, String>());
						}
						extraCards.get(v.vhcId).put(e.getKey(), e.getValue());
					}
				}
				return true;
			}
		});

		// 司机证件：驾驶证、身份证、头像
		server.handle("vhcService.getDriverLic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Driver d = state.driver(p.requireLong("driverId"));
				List<Object> list = new ArrayList<Object>();
				addPicture(list, "DRIVER_LICENCE", d.licenceImg);
				addPicture(list, "DRIVER_IDCARD", d.idCardImg);
				addPicture(list, "DRIVER_HEADER", d.headImg);
				return list;
			}
		});

		// 换本车司机的证件，0为不换
		server.handle("vhcService.updateDriverLic", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				ServerState.Driver d = state.driver(p.requireLong("driverId"));
				if (!v.driverIds.contains(d.driverId)) {
					throw new ApiException(1002, "该司机不属于此车辆");
				}
				String licence = state.picture(p, "driverLicenceId");
				String idCard = state.picture(p, "driverIdcardId");
				String head = state.picture(p, "driverHeaderId");
				if (licence != null) {
					d.licenceImg = licence;
				}
				if (idCard != null) {
					d.idCardImg = idCard;
				}
				if (head != null) {
					d.headImg = head;
				}
				return true;
			}
		});

		// 改车辆基本信息；改后会员资格回到待审核(普通2->0，高级5->3)
		server.handle("vhcService.updateVhcInfo", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				int carType = state.dictId(p, "carTypeId", "VHC_CATEGORY");
				int board = state.dictId(p, "boardTypeId", "VHC_BOARD");
				int length = state.dictId(p, "boardLengthId", "VHC_LENGTH");
				int width = state.dictId(p, "boardWidthId", "VHC_WIDTH");
				int height = state.dictId(p, "carBoxHeightId", "VHC_HEIGHT");
				double weight = p.getDouble("maxWeight", 0);
				double volume = p.getDouble("maxVolume", 0);
				if (weight <= 0 || volume <= 0) {
					throw new ApiException(400, "车辆信息有误：载重、体积");
				}
				v.carTypeId = carType;
				v.boardTypeId = board;
				v.boardLengthId = length;
				v.boardWidthId = width;
				v.carBoxHeightId = height;
				v.maxWeight = weight;
				v.maxVolume = volume;
				ServerState.Account a = state.accounts.get(v.userId);
				if (a != null && a.status == 2) {
					a.status = 0;
				} else if (a != null && a.status == 5) {
					a.status = 3;
				}
				return true;
			}
		});

		// 本车的司机：[{id, driverId, driverName, mobile, driverStatus, isDefaultDriver}]
		server.handle("userService.getVhcDrivers", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				List<Object> list = new ArrayList<Object>();
				for (long id : v.driverIds) {
					list.add(carDriver(state.drivers.get(id), v.defaultDriverId == id));
				}
				return list;
			}
		});

		// 按姓名和手机号(包含即可，空为不限)找司机；id为上一页最后的driverId
		server.handle("userService.searchDriver", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				String name = p.get("driverName", "");
				String mobile = p.get("mobile", "");
				long after = p.getInt("id", 0);
				List<Object> list = new ArrayList<Object>();
				for (ServerState.Driver d : state.drivers.values()) {
					if (list.size() == PAGE) {
						break;
					}
					if (d.driverId > after && contains(d.name, name) && contains(d.mobile, mobile)) {
						list.add(carDriver(d, false));
					}
				}
				return list;
			}
		});

		// 添加司机：向司机手机发验证码
		server.handle("userService.sendDriverRegisterCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicles.get(p.requireLong("vhcId"));
				if (v == null) {
					throw new ApiException(500, "车辆不存在");
				}
				String mobile = p.require("mobile");
				if (!mobile.matches("^1[0-9]{10}$")) {
					throw new ApiException(1002, "手机号码格式不正确");
				}
				ServerState.Driver d = state.driverByMobile(mobile);
				if (d != null && v.driverIds.contains(d.driverId)) {
					throw new ApiException(1004, "该手机号已是本车司机");
				}
				state.issueSmsCode(mobile);
				return true;
			}
		});

		// 添加司机：核对验证码，通过后carRegisterDriver才收这个手机号
		server.handle("userService.validateDriverRegisterCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				String mobile = p.require("mobile");
				if (state.lastSmsCode(mobile) == null) {
					throw new ApiException(1000, "验证码不存在，请重新获取");
				}
				if (!state.checkSmsCode(mobile, p.require("code"))) {
					throw new ApiException(1001, "验证码错误");
				}
				state.consumeSmsCode(mobile);
				state.markVerified("driverRegister", mobile);
				return true;
			}
		});

		// 常跑城市：[{id, name, short_name, code, type}]
		server.handle("vhcRegionService.getCityList", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				List<Object> list = new ArrayList<Object>();
				for (String id : cityIds(v.vhcId)) {
					list.add(region(id));
				}
				return list;
			}
		});

		// 加常跑城市：cityIds以逗号分隔，已有的不重复加
		server.handle("vhcRegionService.addCity", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				List<String> add = new ArrayList<String>();
				for (String id : p.require("cityIds").split(",")) {
					Map<String, Object> city = region(id.trim());
					if (city == null || !"36".equals(city.get("type") + "")) {
						throw new ApiException(1002, "城市不存在：" + id.trim());
					}
					add.add(id.trim());
				}
				List<String> list = cityIds(v.vhcId);
				for (String id : add) {
					if (!list.contains(id)) {
						list.add(id);
					}
				}
				return true;
			}
		});

		server.handle("vhcRegionService.delCity", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				if (!cityIds(v.vhcId).remove(p.require("cityId"))) {
					throw new ApiException(1002, "不是本车的常跑城市");
				}
				return true;
			}
		});

		// 全部省市 (BaseDataService 存为 ProvinceAndCity)
		server.handle("regionService.getProvinceAndCity", new ApiHandler() {
			@Override
			public Object handle(Params p) {
				List<Object> list = new ArrayList<Object>();
				for (String[] r : REGIONS) {
					list.add(region(r[1]));
				}
				return list;
			}
		});
	}

	/** 登录的完善状态(VhcStatus)，0为未完善：车辆证件、当前司机的证件、常跑城市 */
	public Map<String, Object> status(Map<String, Object> info, ServerState.Vehicle v) {
		ServerState.Driver d = state.drivers.get(v.defaultDriverId);
		info.put("vhc_status", v.drivingLicenseImg != null && v.roadTransportImg != null && v.insuranceImg != null ? 1 : 0);
		info.put("driver_status", d != null && d.licenceImg != null && d.idCardImg != null && d.headImg != null ? 1 : 0);
		info.put("city_status", cityIds(v.vhcId).isEmpty() ? 0 : 1);
		return info;
	}

	private List<String> cityIds(long vhcId) {
		if (!cities.containsKey(vhcId)) {
			cities.put(vhcId, new ArrayList<String>());
		}
		return cities.get(vhcId);
	}

	private static boolean contains(String value, String part) {
		return part.length() == 0 || (value != null && value.contains(part));
	}

	/** What CarDriver reads */
	private static Map<String, Object> carDriver(ServerState.Driver d, boolean isDefault) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", d.driverId + "");
		m.put("driverId", d.driverId + "");
		m.put("driverName", d.name);
		m.put("mobile", d.mobile);
		m.put("driverStatus", d.status);
		m.put("isDefaultDriver", isDefault ? 1 : 0);
		return m;
	}

	/** What PictureItem reads; nothing when the picture is missing */
	private void addPicture(List<Object> list, String code, String guid) {
		if (guid == null) {
			return;
		}
		if (!fileIds.containsKey(guid)) {
			fileIds.put(guid, state.nextId());
		}
		Integer review = reviews.get(guid);
		int status = review == null ? 0 : review;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("fileId", fileIds.get(guid));
		m.put("guid", guid);
		m.put("fileStatus", status != -1);
		m.put("status", status);
		list.add(m);
	}

	/** The region with this id (= its code), or null */
	private static Map<String, Object> region(String id) {
		for (String[] r : REGIONS) {
			if (r[1].equals(id)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", r[1]);
				m.put("name", r[2]);
				m.put("short_name", r[3]);
				m.put("code", r[1]);
				m.put("type", Integer.parseInt(r[0]));
				return m;
			}
		}
		return null;
	}
}
