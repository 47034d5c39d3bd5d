/*
 * Checks the run-photo screen end to end. An empty send is refused, and two picked photos are
 * uploaded to the order's runPics with their files stored on the server. A reopened screen lists
 * the server's photos by download URL with the add item after them, and a third photo picked there
 * is appended to the order's list.
 */
package cn.wl01.car.module.order;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.server.RunOrderApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Run photos: OrderTranPhotoActivity picks pictures, uploads them and lists the order's. */
@RunWith(RobolectricTestRunner.class)
public class OrderTranPhotoActivityTest {

	@Test
	public void picksUploadsAndListsThePhotos() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order o = RunOrders.won(a, 15);
		OrderTranPhotoActivity photos = RunOrders.shown(OrderTranPhotoActivity.class, o);
		// the form's own check: nothing picked, nothing sent
		photos.findViewById(R.id.btn_send).performClick();
		// With nothing picked, pressing send only shows a toast.
		TestApp.toast("未选择图片");

		RunOrders.pick(photos, 0, TestApp.photo("run1.png"));
		RunOrders.pick(photos, 1, TestApp.photo("run2.png"));
		// Two picked photos plus the add item make three grid items.
		assertEquals(3, ((GridView) photos.findViewById(R.id.gdv_pic)).getAdapter().getCount());
		assertEquals("照片2", RunOrders.item(photos, 1).getStr_tv_text());
		photos.findViewById(R.id.btn_send).performClick();
		RunOrders.finished(photos);
		TestApp.toast("上传成功");
		List<RunOrderApi.Pic> sent = RunOrders.api().runPics.get(o.id);
		assertEquals(2, sent.size());
		// The upload stores each file under its guid in the server state as well as recording it
		// on the order.
		assertTrue(TestApp.server().getState().files.containsKey(sent.get(1).guid));

		// the next time the order's photos come from the server, the add button after them
		photos = RunOrders.shown(OrderTranPhotoActivity.class, o);
		assertEquals(ClientAPI.URL_IMG_DOWN + sent.get(0).guid, RunOrders.item(photos, 0).getStr_value());
		// The item after the two photos is the add entry.
		assertEquals("添加回单", RunOrders.item(photos, 2).getStr_tv_text());
		RunOrders.pick(photos, 2, TestApp.photo("run3.png"));
		photos.findViewById(R.id.btn_send).performClick();
		RunOrders.finished(photos);
		// The new upload adds to the order's photos instead of replacing them, so 2 become 3.
		assertEquals(3, RunOrders.api().runPics.get(o.id).size());
	}
}
