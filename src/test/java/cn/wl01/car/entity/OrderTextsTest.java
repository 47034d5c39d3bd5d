/*
 * Reads OrderInfo and RunOrderDetail from JSON through GsonUtils and checks the texts and numbers
 * their helpers build for quotes, missed orders and running orders.
 */
package cn.wl01.car.entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.wl01.car.common.util.GsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The text helpers of the order entities, on entities read from the server's JSON as the screens
 * read them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTextsTest {

	/**
	 * Two goods with amounts 2 and 3.5; only the one marked 破损 gets its status in brackets.
	 */
	private static final String GOODS = "\"orderGoods\":[{\"name\":\"钢材\",\"amt\":2,\"unit\":\"吨\",\"goods_status\":\"正品\"},"
			+ "{\"name\":\"瓷砖\",\"amt\":3.5,\"unit\":\"箱\",\"goods_status\":\"破损\"}]";

	@Test
	public void orderInfoQuoteTexts() {
		// For a quote of 1000 the fee is 0.01 × 1000 = 10, so 1000 − 20 − 10 − 5 = 965. The 30
		// overtime charge is listed as included in the quote, not deducted.
		OrderInfo o = GsonUtils.fromJson("{\"fromcity\":\"广州市\",\"tocity\":\"长沙市\",\"volume\":\"12\","
				+ "\"weight\":\"5\",\"cargo\":1,\"TRANS_fee\":0.01,\"insurance_charge\":20,\"loss_charge\":5,"
				+ "\"over_time_charge\":30,\"over_dis_charge\":0," + GOODS + "}", OrderInfo.class);
		// the net price: the transaction fee is a rate of the quote, the other charges are amounts
		assertEquals("到手价965.00元,扣除:保险费20.00元,交易费10.00元,货损货差保障5.00元.", o.getOrderBottomText(1000));
		// without a receiving bank there is nothing to confirm
		assertEquals("", o.getGoodUpPrice(1000.0));
		o.setBank(GsonUtils.fromJson("{\"name\":\"工商银行\",\"card_no\":\"6222020200001234\",\"card_user\":\"张三\"}",
				OrderInfo.Bank.class));
		String up = o.getGoodUpPrice(1000.0);
		assertTrue(up, up.startsWith("报价1000.00元(含装卸货超时费30.00元,"));
		assertTrue(up, up.contains("到手价965.00元\n\n扣除费用明细\n"));
		assertTrue(up, up.contains("交易费： 10.00元\n货损货差保障： 5.00元\n\n收款银行：工商银行(张三)\n账号：6222020200001234"));
		// cargo 1 reads as 重货 here; cargo 3 reads as 泡货 below.
		assertTrue(up, up.endsWith("订单信息： 广州市-->长沙市,12方/5吨 重货 付款方式：回单结"));
		assertEquals("钢材\t2.0吨\n瓷砖\t3.5箱(破损)", o.getGoodDetail());
	}

	@Test
	public void orderInfoMissedOrderText() {
		OrderInfo o = GsonUtils.fromJson("{\"mine_amount\":980.5,\"action_plate\":\"粤B12345\","
				+ "\"action_length\":\"9.6米\",\"action_board\":\"高栏\",\"Action_Amount\":950}", OrderInfo.class);
		// A deal plate with status 1 gives the deal car and price. Status -1 or an empty plate
		// gives the cancelled text. Amounts print with two decimals.
		assertEquals("成交车辆：粤B12345(9.6米/高栏)\n成交价格： 950.00元\n我的报价： 980.50元", o.getMissBottomText(1));
		assertEquals("交易取消\n我的报价： 980.50元", o.getMissBottomText(-1));
		o.setAction_plate("");
		assertEquals("交易取消\n我的报价： 980.50元", o.getMissBottomText(1));
	}

	@Test
	public void runOrderDetailTexts() {
		RunOrderDetail d = GsonUtils.fromJson("{\"fromcity\":\"广州市\",\"tocity\":\"长沙市\",\"cargo\":3,"
				+ "\"total_Amount\":1000,\"insurance_charge\":20,\"loss_charge\":10,\"trans_charge\":50," + GOODS + ","
				+ "\"orderAddress\":[{\"type\":1,\"address\":\"白云区太和镇\"},{\"type\":1,\"address\":\"null\"},"
				+ "{\"type\":0,\"address\":\"\"}]}", RunOrderDetail.class);
		// 1000 − 20 − 10 − 50 = 920.
		assertEquals(920.0, d.getRealPay(), 0.001);
		// Same lines as getGoodDetail, but separated by \r\n.
		assertEquals("钢材\t2.0吨\r\n瓷砖\t3.5箱(破损)", d.getGoodsDes());
		assertEquals(5.5f, d.getGoodNo(), 0.001f);
		assertEquals("泡货", d.getCargoDes());
		// Pickup addresses are type 1. The "null" address is replaced by the from city, and the
		// empty type 0 address by the to city.
		List<OrderAddress> pick = d.getOrderAddress(RunOrderDetail.OrderType.TIHUO);
		assertEquals(2, pick.size());
		assertEquals("白云区太和镇", pick.get(0).getAddress());
		assertEquals("广州市", pick.get(1).getAddress());
		List<OrderAddress> drop = d.getOrderAddress(RunOrderDetail.OrderType.SHOUHUO);
		assertEquals(1, drop.size());
		assertEquals("长沙市", drop.get(0).getAddress());
		// an order with no goods
		RunOrderDetail empty = new RunOrderDetail();
		assertEquals("", empty.getGoodsDes());
		assertEquals(0f, empty.getGoodNo(), 0f);
	}
}
