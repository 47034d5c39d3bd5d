/*
 * Read-only result of opening a message: its type code, the order it points to, the page that
 * order is on and the order's status. Only the code can be changed.
 */
package cn.wl01.car.entity;

/**
 * 打开消息后得到的内容
 */
public class MsgRead {

	/** 订单在失败订单页 */
	public static final String FAIL = "fail";
	/** 订单在运单页 */
	public static final String RUN = "run";

	private int id;
	private String code;// 消息类型
	private int ordId;// 订单ID
	/**
	 * Compare this with FAIL or RUN, which hold the exact strings "fail" and "run".
	 */
	private String page;// 订单所在的页面：FAIL失败订单 RUN运单
	private int status;// 订单状态

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getOrdId() {
		return ordId;
	}

	public String getPage() {
		return page;
	}

	public int getStatus() {
		return status;
	}
}
