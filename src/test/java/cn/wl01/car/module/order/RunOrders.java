package cn.wl01.car.module.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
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

	/** An order of shipper 11 (广州市 to 长沙市 and 株洲市) won by the vehicle at 3000, now in the given status. */
	static ServerState.Order won(ServerState.Account a, int status) {
		ServerState.Order o = TestOrders.post(null, 0, "广州市", 23.13, 113.27);
		synchronized (TestApp.server().getState()) {
			o.shipperId = 11;
			o.toCity = "长沙市";
			o.goodsType = "家具";
			o.cargo = 3;
			o.weight = "3";
			o.volume = "12";
			o.remark = "需要盖好篷布";
			o.notice = "到货前一小时通知收货人";
			o.addresses.set(0, TestOrders.address(1, "广州市越秀区环市东路18号", "2030-05-01 08:00:00", "陈先生", "13800001001"));
			o.addresses.add(TestOrders.address(0, "长沙市岳麓区麓山南路9号", "2030-05-03 18:00:00", "刘女士", "13800001002"));
			o.addresses.add(TestOrders.address(0, "株洲市天元区长江北路1号", "2030-05-03 20:00:00", "王先生", "13800001005"));
			o.goods.set(0, TestOrders.good("沙发", 20, "件"));
			o.award(TestOrders.quote(o, a.vhcId, 3000, 0));
			o.status = status;
			return o;
		}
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

	private RunOrders() {
	}
}
