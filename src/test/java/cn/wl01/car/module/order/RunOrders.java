package cn.wl01.car.module.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.PictureButtonItem;
import cn.wl01.server.RunOrderApi;
import cn.wl01.server.ServerState;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the run-order tests share: a signed-in vehicle (fresh car number) and orders it won,
 * made for one test (shipper 11, 广州市 to 长沙市, dealt at 3000), and opening a screen with the
 * extra "orderid" its callers give.
 */
final class RunOrders {
	private static int next = 10000 + (int) (System.nanoTime() % 80000);

	static ServerState.Account signIn() {
		return TestApp.signIn("粤Y" + (next++));
	}

	static RunOrderApi api() {
		return TestApp.server().getArea(RunOrderApi.class);
	}

	/** An order posted by shipper 11 and won by the vehicle at 3000, now in the given status. */
	static ServerState.Order won(ServerState.Account a, int status) {
		ServerState state = TestApp.server().getState();
		synchronized (state) {
			ServerState.Order o = new ServerState.Order();
			o.id = state.nextId();
			o.no = "R" + o.id;
			o.shipperId = 11;
			o.ord_mode = 1;
			o.fromCity = "广州市";
			o.toCity = "长沙市";
			o.goodsType = "家具";
			o.cargo = 3;
			o.weight = "3";
			o.volume = "12";
			o.length = "6.8";
			o.board = "厢车";
			o.remark = "需要盖好篷布";
			o.notice = "到货前一小时通知收货人";
			o.insuranceCharge = 20;
			o.lossCharge = 5;
			o.transFee = 0.01;
			o.addresses.add(address(1, "广州市越秀区环市东路18号", "2030-05-01 08:00:00", "陈先生", "13800001001"));
			o.addresses.add(address(0, "长沙市岳麓区麓山南路9号", "2030-05-03 18:00:00", "刘女士", "13800001002"));
			o.addresses.add(address(0, "株洲市天元区长江北路1号", "2030-05-03 20:00:00", "王先生", "13800001005"));
			ServerState.Good g = new ServerState.Good();
			g.name = "沙发";
			g.amt = 20;
			g.unit = "件";
			o.goods.add(g);
			ServerState.Quote q = new ServerState.Quote();
			q.id = state.nextId();
			q.vhcId = a.vhcId;
			q.amount = 3000;
			q.time = ServerState.now();
			o.quotes.add(q);
			o.award(q);
			o.status = status;
			state.orders.put(o.id, o);
			return o;
		}
	}

	private static ServerState.Address address(int type, String address, String time, String linkman, String tel) {
		ServerState.Address a = new ServerState.Address();
		a.type = type;
		a.address = address;
		a.wait_time = "2";
		a.deli_time = time;
		a.linkman = linkman;
		a.tel = tel;
		return a;
	}

	/** Opens the screen with "orderid" (and more extras), as the run-order detail does. */
	static <T extends Activity> T open(Class<T> screen, ServerState.Order o, Intent extras) {
		Intent i = extras == null ? new Intent() : extras;
		i.setClass(RuntimeEnvironment.getApplication(), screen).putExtra("orderid", o.id + "");
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Opens the screen with "orderid" and waits for the answer to the request it sends. */
	static <T extends Activity> T shown(Class<T> screen, ServerState.Order o) {
		int shown = ShadowDialog.getShownDialogs().size();
		T a = open(screen, o, null);
		answered(shown);
		return a;
	}

	/** A small picture file, as the camera or the album gives one. */
	static String photo(String name) {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return f.getPath();
	}

	/** Taps a picture of the grid gdv_pic, takes the album in the picture dialog and picks path there. */
	static void pick(Activity a, int position, String path) {
		GridView grid = (GridView) a.findViewById(R.id.gdv_pic);
		grid.getAdapter().getView(position, null, grid).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gdlg_album).performClick();
		ShadowActivity sa = shadowOf(a);
		Intent album = sa.getNextStartedActivityForResult().intent;
		sa.receiveResult(album, 2021, new Intent().putExtra("pickphoto_local_tag", path));
	}

	/** The picture at the position of the grid gdv_pic. */
	static PictureButtonItem item(Activity a, int position) {
		return (PictureButtonItem) ((GridView) a.findViewById(R.id.gdv_pic)).getAdapter().getItem(position);
	}

	/** A file kept by the server, as an upload leaves it. */
	static String stored() {
		ServerState.StoredFile f = new ServerState.StoredFile();
		f.name = "receipt.png";
		f.bytes = new byte[] { 1 };
		String guid = "g" + TestApp.server().getState().nextId();
		TestApp.server().getState().files.put(guid, f);
		return guid;
	}

	/** Waits until the screen has closed itself. */
	static void finished(final Activity a) {
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return a.isFinishing();
			}
		});
	}

	/** The server's answer to a call, as the app reads it. */
	static BaseResponse call(String method, String... fields) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("methodIdentifier", method);
		for (int i = 0; i < fields.length; i += 2) {
			f.put(fields[i], fields[i + 1]);
		}
		return new BaseResponse(TestApp.server().call(f));
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the looper until the screen's request has been answered: a loading dialog shown after
	 * the first {@code shown} ones, and hidden again.
	 */
	static void answered(final int shown) {
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	static void toast(final String text) {
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private RunOrders() {
	}
}
