/*
 * Part of the logistics server's replacement: the account calls (userService.*, and
 * dictService.getRegCarType for the registration form). Accounts, vehicles and drivers live in
 * ServerState; SMS codes are issued and checked there (only the last code issued to a phone
 * passes). Error codes are the ones the screens tell apart:
 * 1001 code/old password wrong, 1002 phone does not fit, 1003 account missing, 1005 car not
 * registered, 1006 wrong password (data: count of wrong tries), 1007 locked after 5 wrong tries,
 * 500 account missing (carRegisterDriver).
 */
package cn.wl01.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AccountApi implements Area {
	private static final Pattern CAR_NO = Pattern.compile("^[\\u4e00-\\u9fa5][A-Za-z0-9]{6}$");
	private static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");
	/** 连续输错这么多次后锁定，只能找回密码 */
	private static final int MAX_WRONG_PASSWORDS = 5;

	private ServerState state;

	@Override
	public void register(LogisticsServer server) {
		state = server.getState();

		server.handle("userService.login", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.accountByCarNo(p.require("carNo"));
				if (a == null) {
					throw new ApiException(1005, "该车牌号尚未注册");
				}
				if (a.wrongPasswords >= MAX_WRONG_PASSWORDS) {
					throw new ApiException(1007, "密码错误次数过多，账号已锁定，请找回密码");
				}
				if (!a.password.equals(p.require("password"))) {
					a.wrongPasswords++;
					throw new ApiException(1006, "密码错误", a.wrongPasswords);
				}
				a.wrongPasswords = 0;
				return server.getArea(VehicleApi.class).status(userInfo(state, a), state.vehicles.get(a.vhcId));
			}
		});

		// data: whether the car number is registered
		server.handle("userService.validateCarNo", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return state.accountByCarNo(p.require("carNo")) != null;
			}
		});

		// data: whether an account has this phone
		server.handle("userService.isRegisted", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return state.accountByMobile(p.require("mobile")) != null;
			}
		});

		server.handle("userService.sendRegisterCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				state.issueSmsCode(mobile(p, "mobile"));
				return true;
			}
		});

		// A right code lets carRegister use this phone.
		server.handle("userService.validateRegisterCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				String mobile = p.require("mobile");
				if (!state.checkSmsCode(mobile, p.require("smsCode"))) {
					throw new ApiException(1001, "验证码错误");
				}
				state.consumeSmsCode(mobile);
				state.markVerified("register", mobile);
				return true;
			}
		});

		ApiHandler register = new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				return userInfo(state, registerCar(p));
			}
		};
		server.handle("userService.carRegister", register);
		server.handle("userService.register", register);

		// 申请升级为高级会员：审核中
		server.handle("userService.userUpgrade", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.accountByCarNo(p.require("carNo"));
				if (a == null) {
					throw new ApiException(1003, "账号不存在");
				}
				if (a.status == 5) {
					throw new ApiException(1002, "已是高级会员");
				}
				a.status = 3;
				return true;
			}
		});

		// 找回密码：验证码发到车辆绑定的手机，data 为 {"moblie": 手机号}（ModPwdActivity 读这个名字）
		server.handle("userService.sendSmsCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.accountByCarNo(p.require("carNo"));
				if (a == null) {
					throw new ApiException(1003, "账号不存在");
				}
				if (a.mobile == null) {
					throw new ApiException(1002, "未找到该车辆绑定的手机号码");
				}
				String mobile = p.get("mobile", null);
				if (mobile != null && !mobile.equals(a.mobile)) {
					throw new ApiException(1002, "手机号码与该车辆不符");
				}
				state.issueSmsCode(a.mobile);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("moblie", a.mobile);
				return data;
			}
		});

		// 找回密码：核对验证码（不用掉，resetPassword 再核对一次），data 为账号
		server.handle("userService.validateSmsCode", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				String carNo = p.get("carNo", null);
				ServerState.Account a = carNo != null ? state.accountByCarNo(carNo)
						: state.accountByMobile(p.require("mobile"));
				if (a == null) {
					throw new ApiException(1003, "账号不存在");
				}
				if (!state.checkSmsCode(a.mobile, p.require("smsCode"))) {
					throw new ApiException(1001, "验证码错误");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("userId", a.userId);
				data.put("carNo", a.carNo);
				data.put("mobile", a.mobile);
				return data;
			}
		});

		server.handle("userService.resetPassword", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				if (!state.checkSmsCode(a.mobile, p.require("smsCode"))) {
					throw new ApiException(1001, "验证码未通过校验，请重新获取");
				}
				state.consumeSmsCode(a.mobile);
				a.password = p.require("newPassword");
				a.wrongPasswords = 0;
				return true;
			}
		});

		server.handle("userService.updatePassword", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				if (!a.password.equals(p.require("password"))) {
					throw new ApiException(1001, "原密码错误");
				}
				a.password = p.require("newPassword");
				return true;
			}
		});

		// 更换车主手机：旧号验证 -> 新号验证码 -> changeMobile
		server.handle("userService.changeMobile_sendVerify", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				if (a.mobile == null) {
					throw new ApiException(1002, "未找到绑定的手机号码");
				}
				state.issueSmsCode(a.mobile);
				return true;
			}
		});
		server.handle("userService.changeMobile_checkVerify", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				if (!state.checkSmsCode(a.mobile, p.require("verify"))) {
					return false;
				}
				state.consumeSmsCode(a.mobile);
				state.markVerified("changeMobile", a.userId + "");
				return true;
			}
		});
		// 新手机号的验证码：车主和司机共用
		ApiHandler newVerify = new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				state.issueSmsCode(newMobile(p));
				return true;
			}
		};
		server.handle("userService.changeMobile_newVerify", newVerify);
		server.handle("userService.changeMobile", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.account(p, "userId");
				if (!state.isVerified("changeMobile", a.userId + "")) {
					throw new ApiException(1001, "请先验证原手机号");
				}
				String mobile = newMobile(p);
				if (!state.checkSmsCode(mobile, p.require("verify"))) {
					return false;
				}
				state.consumeSmsCode(mobile);
				state.clearVerified("changeMobile", a.userId + "");
				a.mobile = mobile;
				return true;
			}
		});

		// 更换司机手机：同上，按 driver_id
		server.handle("userService.changeDriverMobile_sendVerify", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Driver d = state.driver(p.requireLong("driver_id"));
				if (d.mobile == null) {
					throw new ApiException(1002, "未找到司机的手机号码");
				}
				state.issueSmsCode(d.mobile);
				return true;
			}
		});
		server.handle("userService.changeDriverMobile_checkVerify", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Driver d = state.driver(p.requireLong("driver_id"));
				if (!state.checkSmsCode(d.mobile, p.require("verify"))) {
					return false;
				}
				state.consumeSmsCode(d.mobile);
				state.markVerified("changeDriverMobile", d.driverId + "");
				return true;
			}
		});
		server.handle("userService.changeDriverMobile_newVerify", newVerify);
		server.handle("userService.changeDriverMobile", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Driver d = state.driver(p.requireLong("driver_id"));
				ServerState.Vehicle v = state.vehicles.get(p.requireLong("vhc_id"));
				if (v == null || !v.driverIds.contains(d.driverId)) {
					throw new ApiException(1002, "该司机不属于此车辆");
				}
				if (!state.isVerified("changeDriverMobile", d.driverId + "")) {
					throw new ApiException(1001, "请先验证原手机号");
				}
				String mobile = newMobile(p);
				if (!state.checkSmsCode(mobile, p.require("verify"))) {
					return false;
				}
				state.consumeSmsCode(mobile);
				state.clearVerified("changeDriverMobile", d.driverId + "");
				d.mobile = mobile;
				return true;
			}
		});

		// 给车辆添加司机：手机号须已通过司机注册验证码（markVerified("driverRegister", mobile)）
		server.handle("userService.carRegisterDriver", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Account a = state.accounts.get(p.requireLong("userId"));
				if (a == null) {
					throw new ApiException(500, "账号不存在");
				}
				String mobile = mobile(p, "mobile");
				if (!state.isVerified("driverRegister", mobile)) {
					throw new ApiException(1001, "验证码未通过校验，请重新获取");
				}
				ServerState.Driver d = state.driverByMobile(mobile);
				if (d == null) {
					d = new ServerState.Driver();
					d.driverId = state.nextId();
					d.mobile = mobile;
					state.drivers.put(d.driverId, d);
				}
				String licence = state.picture(p, "driverImgId");
				String idCard = state.picture(p, "idCardImgId");
				String head = state.picture(p, "headImgId");
				if (licence != null) {
					d.licenceImg = licence;
				}
				if (idCard != null) {
					d.idCardImg = idCard;
				}
				if (head != null) {
					d.headImg = head;
				}
				ServerState.Vehicle v = state.vehicles.get(a.vhcId);
				if (!v.driverIds.contains(d.driverId)) {
					v.driverIds.add(d.driverId);
				}
				state.clearVerified("driverRegister", mobile);
				return true;
			}
		});

		// 设为车辆的当前司机：只能选认证通过(3)的司机
		server.handle("userService.vhcChoiceDriver", new ApiHandler() {
			@Override
			public Object handle(Params p) throws ApiException {
				ServerState.Vehicle v = state.vehicle(p);
				ServerState.Driver d = state.driver(p.requireLong("driverId"));
				if (d.status != 3) {
					throw new ApiException(1002, "司机未认证通过，不可选择");
				}
				// 搜索到的别的司机(DriverReseachActivity)：选中即加入本车
				if (!v.driverIds.contains(d.driverId)) {
					v.driverIds.add(d.driverId);
				}
				v.defaultDriverId = d.driverId;
				return true;
			}
		});

		// 车型字典：[{"VHC_CATEGORY":[{id,name}...], "VHC_BOARD":..., ...}]
		server.handle("dictService.getRegCarType", new ApiHandler() {
			@Override
			public Object handle(Params p) {
				List<Object> data = new ArrayList<Object>();
				data.add(state.regCarTypes);
				return data;
			}
		});
	}

	/**
	 * Registers the car: account, its vehicle, and the owner as the vehicle's first driver. A
	 * phone, when sent, must have passed validateRegisterCode (or come with its smsCode).
	 */
	private ServerState.Account registerCar(Params p) throws ApiException {
		String carNo = p.require("carNo").toUpperCase();
		if (!CAR_NO.matcher(carNo).matches()) {
			throw new ApiException(1004, "车牌号格式不正确");
		}
		if (state.accountByCarNo(carNo) != null) {
			throw new ApiException(1008, "该车牌号已注册");
		}
		String password = p.require("password");
		String mobile = p.get("mobile", null);
		if (mobile != null) {
			if (state.accountByMobile(mobile) != null) {
				throw new ApiException(1009, "该手机号已注册");
			}
			if (!state.isVerified("register", mobile) && !state.checkSmsCode(mobile, p.get("smsCode"))) {
				throw new ApiException(1001, "验证码未通过校验，请重新获取");
			}
		}
		ServerState.Vehicle v = new ServerState.Vehicle();
		v.carTypeId = state.dictId(p, "carType", "VHC_CATEGORY");
		v.boardTypeId = state.dictId(p, "carBoardType", "VHC_BOARD");
		v.boardLengthId = state.dictId(p, "carBoardLenth", "VHC_LENGTH");
		v.boardWidthId = state.dictId(p, "carBoardWidth", "VHC_WIDTH");
		v.carBoxHeightId = state.dictId(p, "carBoxHeight", "VHC_HEIGHT");
		v.maxWeight = p.getDouble("maxLoadWeight", 0);
		v.maxVolume = p.getDouble("maxLoadVolume", 0);
		v.drivingLicenseImg = state.picture(p, "drivingLicenseImgId");
		v.roadTransportImg = state.picture(p, "roadTransportImgId");
		v.insuranceImg = state.picture(p, "insuranceImgId");
		String licence = state.picture(p, "driverImgId");
		String head = state.picture(p, "headImgId");

		ServerState.Account a = new ServerState.Account();
		a.userId = state.nextId();
		a.carNo = carNo;
		a.password = password;
		a.mobile = mobile;
		a.status = 0;
		v.vhcId = state.nextId();
		v.userId = a.userId;
		v.carNo = carNo;
		a.vhcId = v.vhcId;

		ServerState.Driver d = mobile == null ? null : state.driverByMobile(mobile);
		if (d == null) {
			d = new ServerState.Driver();
			d.driverId = state.nextId();
			d.mobile = mobile;
			state.drivers.put(d.driverId, d);
		}
		if (licence != null) {
			d.licenceImg = licence;
		}
		if (head != null) {
			d.headImg = head;
		}
		v.driverIds.add(d.driverId);
		v.defaultDriverId = d.driverId;

		state.accounts.put(a.userId, a);
		state.vehicles.put(v.vhcId, v);
		if (mobile != null) {
			state.clearVerified("register", mobile);
			state.consumeSmsCode(mobile);
		}
		return a;
	}

	/** What UserInfo reads: the account, its vehicle and the vehicle's current driver. */
	public static Map<String, Object> userInfo(ServerState state, ServerState.Account a) {
		ServerState.Vehicle v = state.vehicles.get(a.vhcId);
		ServerState.Driver d = v == null ? null : state.drivers.get(v.defaultDriverId);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("userId", a.userId);
		info.put("vhcId", a.vhcId);
		info.put("name", a.carNo);
		info.put("mobile", a.mobile);
		info.put("mt_name", a.ownerName);
		info.put("status", a.status);
		info.put("quote_able", a.status == 2 || a.status == 5 ? 1 : 0);
		if (d != null) {
			info.put("guid", d.headImg);
			info.put("driverId", d.driverId + "");
			info.put("driverName", d.name);
			info.put("driverMobile", d.mobile);
			info.put("driverStatus", d.status);
		}
		if (v != null) {
			info.put("carTypeId", v.carTypeId);
			info.put("boardTypeId", v.boardTypeId);
			info.put("boardLengthId", v.boardLengthId);
			info.put("boardWidthId", v.boardWidthId);
			info.put("carBoxHeightId", v.carBoxHeightId);
			info.put("maxWeight", v.maxWeight);
			info.put("maxVolume", v.maxVolume);
		}
		return info;
	}

	private static String mobile(Params p, String name) throws ApiException {
		String mobile = p.require(name);
		if (!MOBILE.matcher(mobile).matches()) {
			throw new ApiException(1002, "手机号码格式不正确");
		}
		return mobile;
	}

	/** The new phone of a change; one that another account already has does not fit. */
	private String newMobile(Params p) throws ApiException {
		String mobile = mobile(p, "new_mobile");
		if (state.accountByMobile(mobile) != null || state.driverByMobile(mobile) != null) {
			throw new ApiException(1002, "该手机号已被使用");
		}
		return mobile;
	}
}
