/*
 * Exercises the receipt screen against the test server's RunOrderApi. The first test uploads one
 * picture, checks it is stored with status 0 and moves the order from 20 to 25, then reopens the
 * screen to see its label and download URL. The second seeds two receipts through the service,
 * marks both refused and the order 26, then deletes one and replaces the other. It then sets
 * status 30 and checks that the screen and the service both refuse further changes.
 */
package cn.wl01.car.module.order;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.wl01.car.TestApp;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.app.R;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.server.RunOrderApi;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The electronic receipt: OrderTranElectronBackActivity uploads, replaces and deletes receipt pictures. */
@RunWith(RobolectricTestRunner.class)
public class OrderTranElectronBackActivityTest {

	@Test
	public void aReceiptIsUploadedAndWaitsForTheShippersCheck() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order o = RunOrders.won(a, 20);
		OrderTranElectronBackActivity back = RunOrders.shown(OrderTranElectronBackActivity.class, o);
		RunOrders.pick(back, 0, TestApp.photo("receipt1.png"));
		back.findViewById(R.id.btn_send).performClick();
		RunOrders.finished(back);
		TestApp.toast("上传成功");
		// receipts is the server's live list for the order, so later changes made through the
		// screen show up in it without a new lookup.
		List<RunOrderApi.Pic> receipts = RunOrders.api().receipts.get(o.id);
		assertEquals(1, receipts.size());
		assertEquals(0, receipts.get(0).status);
		// A pending upload moves the order to status 25.
		assertEquals(25, o.status);

		back = RunOrders.shown(OrderTranElectronBackActivity.class, o);
		assertEquals("回单1(待审核)", RunOrders.item(back, 0).getStr_tv_text());
		// The item's value is the download URL prefix joined with the stored file's guid.
		assertEquals(ClientAPI.URL_IMG_DOWN + receipts.get(0).guid, RunOrders.item(back, 0).getStr_value());
	}

	@Test
	public void aRefusedReceiptIsReplacedOrDeletedUntilTheOrderIsDone() {
		ServerState.Account a = RunOrders.signIn();
		ServerState.Order o = RunOrders.won(a, 20);
		String first = RunOrders.stored();
		// Seeding through the service gives two receipts in one call; first keeps the first id so
		// the replacement can be told apart later.
		assertEquals(200, new BaseResponse(TestApp.call("methodIdentifier", "orderService.upLoadOrderReceiptPic", "id", o.id + "",
				"receiptPicIds", first + "," + RunOrders.stored())).getCode());
		// the shipper refuses both
		List<RunOrderApi.Pic> receipts = RunOrders.api().receipts.get(o.id);
		// The shipper's refusal is written straight onto the server's records: status -1 on each
		// picture and 26 on the order.
		receipts.get(0).status = -1;
		receipts.get(1).status = -1;
		o.status = 26;

		OrderTranElectronBackActivity back = RunOrders.shown(OrderTranElectronBackActivity.class, o);
		assertEquals("回单2(不通过)", RunOrders.item(back, 1).getStr_tv_text());
		GridView grid = (GridView) back.findViewById(R.id.gdv_pic);
		// The delete button lives in the item view, so the view for position 1 is built from the
		// adapter and its button is clicked.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.pbtn_del).performClick();
		TestApp.toast("删除成功");
		assertEquals(1, receipts.size());
		// With one receipt left the grid holds two items, one more than the server's receipts.
		assertEquals(2, grid.getAdapter().getCount());

		RunOrders.pick(back, 0, TestApp.photo("receipt2.png"));
		back.findViewById(R.id.btn_send).performClick();
		RunOrders.finished(back);
		TestApp.toast("上传成功");
		assertEquals(1, receipts.size());
		// The replacement has a new guid and is back at status 0, and the order is back at 25.
		assertFalse(first.equals(receipts.get(0).guid));
		assertEquals(0, receipts.get(0).status);
		assertEquals(25, o.status);

		// confirmed: nothing more to add or change
		o.status = 30;
		// Reset so the toast checked next can only come from this opening.
		ShadowToast.reset();
		back = RunOrders.shown(OrderTranElectronBackActivity.class, o);
		assertEquals("交易已完成,回单不能再修改", ShadowToast.getTextOfLatestToast());
		grid = (GridView) back.findViewById(R.id.gdv_pic);
		// On an order at status 30, a tap on an item only shows a toast.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals("运单已完成，不能再添加回单", ShadowToast.getTextOfLatestToast());
		// The service also refuses a new upload for the order, with 1002.
		assertEquals(1002, new BaseResponse(TestApp.call("methodIdentifier", "orderService.upLoadOrderReceiptPic", "id", o.id + "",
				"receiptPicIds", RunOrders.stored())).getCode());
	}
}
