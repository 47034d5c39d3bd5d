/*
 * Holds one transport order's details as the client reads them: route cities, cargo, money
 * amounts, status, loading and unloading addresses, goods lines, and bank and shipper data. Most
 * members are plain accessors. A few derived getters combine fields: getRealPay subtracts the
 * three charges from the total, getGoodsDes and getGoodNo fold the goods list, and
 * getOrderAddress(int) filters the address list by type and fills blank addresses from the order's
 * cities.
 */
package cn.wl01.car.entity;

import android.text.TextUtils;

import cn.wl01.car.engine.MappingManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RunOrderDetail extends BaseEntity implements Serializable{
	
	/**
	 * Address type codes compared with OrderAddress.getType() in getOrderAddress(int); TIHUO
	 * addresses fall back to fromcity, and all other types fall back to tocity.
	 */
	public interface OrderType{
		public static final int SHOUHUO = 0;
		public static final int TIHUO = 1;
	}
	private String length;// 订单长度
	private String no;// 订单号码
	private int cargo;// 货类别
	private String weight;// 重量
	private String fromcity;// 发货地
	private String tocity;// 到货地
	private String volume;// 体积
	private String id;// 订单ID
	private String transname;// 运输方式
	private double loss_charge;// 损失险
	private double insurance_charge;// 保险
	private double trans_charge;// 运费
	private double total_Amount;// 总运费
	private String hand_Amount;// 送货费
	private String arri_time;// 最晚送达时间
	private String remark;// 需求
	private String notice;// 承运人通知
	private String broad;// 广播说明
	private int shipper_id;// 货主ID
	
	/**
	 * Both lists start empty, so the folding getters below can run before any setter has been
	 * called; after that they iterate whatever list a setter stored.
	 */
	private List<OrderAddress> orderAddress = new ArrayList<OrderAddress>();// 装卸货地址
	private List<OrderGood> orderGoods = new ArrayList<OrderGood>();// 货物信息
	private int status = 0;
	/**
	 * Starts as an empty OrderBank, so getBank returns an object until setBank replaces it.
	 */
	private OrderBank bank = new OrderBank();
	private GoodOwnerLv repute;

	private String cmt_status;
	private int ord_mode;// 订单模式

	public int getOrd_mode() {
		return ord_mode;
	}

	public void setOrd_mode(int ord_mode) {
		this.ord_mode = ord_mode;
	}

	public String getCmt_status() {
		return cmt_status;
	}

	public void setCmt_status(String cmt_status) {
		this.cmt_status = cmt_status;
	}

	public GoodOwnerLv getRepute() {
		return repute;
	}

	public void setRepute(GoodOwnerLv repute) {
		this.repute = repute;
	}

	public int getShipper_id() {
		return shipper_id;
	}

	public void setShipper_id(int shipper_id) {
		this.shipper_id = shipper_id;
	}

	public OrderBank getBank() {
		return bank;
	}

	public void setBank(OrderBank bank) {
		this.bank = bank;
	}

	public String getTransname() {
		return transname;
	}

	public void setTransname(String transname) {
		this.transname = transname;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public double getTrans_charge() {
		return trans_charge;
	}

	public void setTrans_charge(double trans_charge) {
		this.trans_charge = trans_charge;
	}

	public double getInsurance_charge() {
		return insurance_charge;
	}

	public void setInsurance_charge(double insurance_charge) {
		this.insurance_charge = insurance_charge;
	}

	public String getBroad() {
		return broad;
	}

	public void setBroad(String broad) {
		this.broad = broad;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getTocity() {
		return tocity;
	}

	public void setTocity(String tocity) {
		this.tocity = tocity;
	}

	public List<OrderAddress> getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(List<OrderAddress> orderAddress) {
		this.orderAddress = orderAddress;
	}

	public String getHand_Amount() {
		return hand_Amount;
	}

	public void setHand_Amount(String hand_Amount) {
		this.hand_Amount = hand_Amount;
	}

	public String getArri_time() {
		return arri_time;
	}

	public void setArri_time(String arri_time) {
		this.arri_time = arri_time;
	}

	public int getCargo() {
		return cargo;
	}

	public void setCargo(int cargo) {
		this.cargo = cargo;
	}

	public double getTotal_Amount() {
		return total_Amount;
	}

	public void setTotal_Amount(double total_Amount) {
		this.total_Amount = total_Amount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<OrderGood> getOrderGoods() {
		return orderGoods;
	}

	public void setOrderGoods(List<OrderGood> orderGoods) {
		this.orderGoods = orderGoods;
	}

	public String getFromcity() {
		return fromcity;
	}

	public void setFromcity(String fromcity) {
		this.fromcity = fromcity;
	}

	public double getLoss_charge() {
		return loss_charge;
	}

	public void setLoss_charge(double loss_charge) {
		this.loss_charge = loss_charge;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Total minus insurance, loss and transport charges. For example, total 1000, insurance 20,
	 * loss 10 and transport 50 give 920. The result goes negative when the charges exceed the
	 * total.
	 */
	public double getRealPay() {
		return total_Amount - insurance_charge - loss_charge - trans_charge;
	}
	
	/**
	 * Appends each goods line's description plus CRLF, then cuts the last two characters. Lines
	 * "A" and "B" give "A\r\nB", and an empty list gives an empty string.
	 */
	public String getGoodsDes() {
		StringBuilder sb = new StringBuilder();
		for (OrderGood orderGood : orderGoods) {
			sb.append(orderGood.getDes() + "\r\n");
		}
		// drop the trailing line break
		if (sb.length() >= 2) {
			sb.setLength(sb.length() - 2);
		}
		
		return sb.toString();
	}
	
	public String getCargoDes() {
		// Turns the numeric cargo code into display text through MappingManager.
		return MappingManager.getCargo(cargo);
	}
	
	/**
	 * Adds up getAmt() of every goods line as a float; an empty list yields 0.
	 */
	public float getGoodNo() {
		float numb = 0;
		for (OrderGood orderGood : orderGoods) {
			numb += orderGood.getAmt();
		}
		return numb;
	}
	
	/**
	 * Returns a new list of the addresses whose type equals the argument, in stored order. A
	 * matching address that is empty or the literal text "null" is overwritten on the stored
	 * OrderAddress object itself. The filled city therefore stays in orderAddress for later calls
	 * and for getOrderAddress().
	 */
	public List<OrderAddress> getOrderAddress(int type) {
		List<OrderAddress> list = new ArrayList<OrderAddress>(); 
		for (OrderAddress addr : orderAddress) {
			if (addr.getType() == type) {
				if (TextUtils.isEmpty(addr.getAddress())
						|| "null".equals(addr.getAddress())) {
					// Loading addresses (TIHUO) take the departure city; any other type takes the
					// destination city.
					if (type == OrderType.TIHUO) {
						addr.setAddress(fromcity);
					} else {
						addr.setAddress(tocity);
					}
				}
				list.add(addr);
			}
		}
		return list;
	}
	
}
