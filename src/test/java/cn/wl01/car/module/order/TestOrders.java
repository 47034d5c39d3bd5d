package cn.wl01.car.module.order;

import cn.wl01.car.TestApp;
import cn.wl01.server.ServerState;

/**
 * Orders made for one test (the seeded ones are shared by every test of the JVM): posted by
 * shipper 13 to 测试市, picked up at the given position, open for quotes for two days.
 */
public final class TestOrders {

	public static ServerState.Order post(String transname, double price, String from, double lat, double lng) {
		ServerState state = TestApp.server().getState();
		synchronized (state) {
			ServerState.Order o = new ServerState.Order();
			o.id = state.nextId();
			o.no = "T" + o.id;
			o.shipperId = 13;
			o.transname = transname;
			o.ord_mode = 1;
			o.price = price;
			o.fromCity = from;
			o.fromLat = lat;
			o.fromLng = lng;
			o.toCity = "测试市";
			o.mileage = "300";
			o.goodsType = "测试货";
			o.cargo = 1;
			o.weight = "5";
			o.volume = "10";
			o.length = "6.8";
			o.board = "厢车";
			o.remark = "轻拿轻放";
			o.insuranceCharge = 20;
			o.lossCharge = 5;
			o.transFee = 0.01;
			o.createTime = ServerState.now();
			o.closeTime = ServerState.time(System.currentTimeMillis() + 48 * 3600000L);
			o.addresses.add(address(1, from + "测试路1号", "当天", "测试员", "13800009999"));
			o.goods.add(good("纸箱", 10, "箱"));
			state.orders.put(o.id, o);
			return o;
		}
	}

	static ServerState.Address address(int type, String address, String time, String linkman, String tel) {
		ServerState.Address a = new ServerState.Address();
		a.type = type;
		a.address = address;
		a.wait_time = "2";
		a.deli_time = time;
		a.linkman = linkman;
		a.tel = tel;
		return a;
	}

	static ServerState.Good good(String name, int amt, String unit) {
		ServerState.Good g = new ServerState.Good();
		g.name = name;
		g.amt = amt;
		g.unit = unit;
		return g;
	}

	/** The vehicle's quote, given ageMillis ago, kept as the server keeps one. */
	public static ServerState.Quote quote(ServerState.Order o, long vhcId, double amount, long ageMillis) {
		ServerState.Quote q = new ServerState.Quote();
		q.id = TestApp.server().getState().nextId();
		q.vhcId = vhcId;
		q.amount = amount;
		q.time = ServerState.time(System.currentTimeMillis() - ageMillis);
		o.quotes.add(q);
		return q;
	}

	private TestOrders() {
	}
}
