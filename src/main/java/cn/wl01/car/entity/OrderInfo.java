/*
 * Holds one transport order as seen by a driver: route, goods, vehicle demands, fees, the driver's
 * own quote, the winning deal and the payee bank. Several methods build display text from these
 * fields. getGoodUpPrice and getOrderBottomText share one net-price formula: the quote minus
 * insurance_charge, minus TRANS_fee times the quote as a rate, minus loss_charge. getGoodUpPrice
 * needs bank to be set and reuses getGoodDecs; the other text methods read fields directly. All
 * formatted money text goes through the shared two-decimal dformat.
 */
package cn.wl01.car.entity;

import android.text.TextUtils;

import cn.wl01.car.engine.MappingManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo {

    private String no;
    private int ord_mode;//订单类型
    private String id;
    private String length;//车长
    private String board;//车板
    /**
     * amount is stored on its own; the text methods take the price as a parameter instead of
     * reading this field.
     */
    private double amount;//报价总金额
    /**
     * Defaults to 0, so getMissBottomText shows 0.00 when no quote from this driver was recorded.
     */
    private double mine_amount = 0;//我的报价
    private String transname;
    private String volume;
    private String weight;
    private String fromcity;
    private String tocity;
    private String mileage;
    /**
     * Used as a rate, not an amount: the fee charged is TRANS_fee times the quote price.
     */
    private double TRANS_fee;
    private double gpsx;
    private double gpsy;
    /**
     * Both lists start empty rather than null, but setters can replace them with null;
     * getGoodDetail guards against that for orderGoods.
     */
    private List<OrderAddress> orderAddress = new ArrayList<OrderAddress>();
    private List<OrderGood> orderGoods = new ArrayList<OrderGood>();
    /**
     * Code passed to MappingManager.getCargo to get the goods-type text used in getGoodDecs.
     */
    private int cargo;
    private String close_time;//结束时间
    private String now_time;//当前系统日期
    private String action_board;//成交派车板
    private String remark;//抢单附件要求
    /**
     * loss_charge and insurance_charge are deducted as fixed amounts, unlike TRANS_fee.
     */
    private double loss_charge;//货损货差保障费
    private double insurance_charge;//保险费1
    private double over_time_charge;//超时费
    private double over_dis_charge;//超距费
    /**
     * Action_Amount, action_plate, action_length and action_board describe the winning deal and
     * are shown only by getMissBottomText.
     */
    private double Action_Amount;//成交价格
    private String action_length;//成交车长
    private String action_plate;//成功车牌
    /**
     * Both quote IDs default to 0 when absent.
     */
    private int action_quoteId = 0;//成交ID
    private int mine_quoteId = 0;//我的报价
    private int Q_lockflag;//1锁车2锁货
    private int O_lockflag;
    private String quoteId;

    /**
     * Marked transient, so Java serialization and Gson's default settings skip it. The pattern
     * #0.00 always prints two decimals with at least one integer digit, for example 3 becomes
     * "3.00" and 0.5 becomes "0.50".
     */
    private transient DecimalFormat dformat = new DecimalFormat("#0.00");

    private String error;

    /**
     * Payee account; when it is null, getGoodUpPrice returns an empty string.
     */
    private Bank bank;

    private int shipper_id;

    /**
     * Exposed as getGoodOwner and setGoodOwner rather than under the field name.
     */
    private GoodOwnerLv repute;

    private int quite_status = 0;

    /**
     * Both cancel fields are free text; getCancelTimeText takes its time string as a parameter
     * rather than reading them.
     */
    private String cancel_time_range;
    private String cancel_time;

    public String getAction_length() {
        return action_length;
    }

    public void setAction_length(String action_length) {
        this.action_length = action_length;
    }

    public String getAction_board() {
        return action_board;
    }

    public void setAction_board(String action_board) {
        this.action_board = action_board;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getAction_plate() {
        return action_plate;
    }

    public void setAction_plate(String action_plate) {
        this.action_plate = action_plate;
    }

    public int getAction_quoteId() {
        return action_quoteId;
    }

    public void setAction_quoteId(int action_quoteId) {
        this.action_quoteId = action_quoteId;
    }

    public int getMine_quoteId() {
        return mine_quoteId;
    }

    public void setMine_quoteId(int mine_quoteId) {
        this.mine_quoteId = mine_quoteId;
    }

    public double getMine_amount() {
        return mine_amount;
    }

    public void setMine_amount(double mine_amount) {
        this.mine_amount = mine_amount;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public int getOrdMode() {
        return ord_mode;
    }

    public void setOrdMode(int ord_mode) {
        this.ord_mode = ord_mode;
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

    public double getTRANS_fee() {
        return TRANS_fee;
    }

    public void setTRANS_fee(double tRANS_fee) {
        TRANS_fee = tRANS_fee;
    }

    public double getInsurance_charge() {
        return insurance_charge;
    }

    public void setInsurance_charge(double insurance_charge) {
        this.insurance_charge = insurance_charge;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public String getNow_time() {
        return now_time;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

    /**
     * Second pair of accessors for the same board field: getBroad and getBoard always return the
     * same value, and setBroad overwrites what setBoard stored.
     */
    public String getBroad() {
        return board;
    }

    public void setBroad(String broad) {
        this.board = broad;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getOver_time_charge() {
        return over_time_charge;
    }

    public void setOver_time_charge(double over_time_charge) {
        this.over_time_charge = over_time_charge;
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

    public double getGpsy() {
        return gpsy;
    }

    public void setGpsy(double gpsy) {
        this.gpsy = gpsy;
    }

    public double getGpsx() {
        return gpsx;
    }

    public void setGpsx(double gpsx) {
        this.gpsx = gpsx;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAction_Amount() {
        return Action_Amount;
    }

    public void setAction_Amount(double action_Amount) {
        Action_Amount = action_Amount;
    }

    public double getOver_dis_charge() {
        return over_dis_charge;
    }

    public void setOver_dis_charge(double over_dis_charge) {
        this.over_dis_charge = over_dis_charge;
    }

    public int getCargo() {
        return cargo;
    }

    public void setCargo(int cargo) {
        this.cargo = cargo;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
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

    public int getQ_lockflag() {
        return Q_lockflag;
    }

    public void setQ_lockflag(int q_lockflag) {
        Q_lockflag = q_lockflag;
    }

    public int getO_lockflag() {
        return O_lockflag;
    }

    public void setO_lockflag(int o_lockflag) {
        O_lockflag = o_lockflag;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public int getQuite_status() {
        return quite_status;
    }

    public void setQuite_status(int quite_status) {
        this.quite_status = quite_status;
    }

    public String getCancelTimeRange() {
        return cancel_time_range;
    }

    public void setCancelTimeRange(String cancel_time_range) {
        this.cancel_time_range = cancel_time_range;
    }

    public String getCancelTime() {
        return cancel_time;
    }

    public void setCancelTime(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public GoodOwnerLv getGoodOwner() {
        return repute;
    }

    public void setGoodOwner(GoodOwnerLv repute) {
        this.repute = repute;
    }

    public int getShipperId() {
        return shipper_id;
    }

    public void setShipperId(int shipper_id) {
        this.shipper_id = shipper_id;
    }

    /**
     * Builds the goods summary. For example, volume "30" and weight "10" give "30方/10吨 ", then the
     * cargo text, then the fixed payment clause. A null volume or weight is printed as "null".
     */
    public String getGoodDecs() {
        return volume + "方/" + weight + "吨 " + MappingManager.getCargo(cargo) + " 付款方式：回单结";
    }

    public String getGoodDetail() {
        // Appends one line per good; goods whose status is "正品" omit the status, and others add it
        // in brackets.
        String temp = "";
        if (orderGoods != null) {
            for (OrderGood orderGood : orderGoods) {
                if ("正品".equals(orderGood.getGoods_status()))
                    temp += orderGood.getName() + "\t" + orderGood.getAmt() + orderGood.getUnit() + "\n";
                else
                    temp += orderGood.getName() + "\t" + orderGood.getAmt() + orderGood.getUnit() + "("+ orderGood.getGoods_status() + ")\n";

            }
        }
        // Drops the trailing newline of the last line: one good "A" with amount 5 and unit 箱 gives
        // "A\t5箱", not "A\t5箱\n". An empty or null list leaves "".
        if(temp.length() > 1)
            temp = temp.substring(0, temp.length()-1);
        return temp;
    }

    /**
     * Builds the full quote confirmation text for price tprice; tprice must be non-null because it
     * is unboxed in the arithmetic.
     */
    public String getGoodUpPrice(Double tprice) {
        Double netPrice = 0.0;
        String temp = "";
        if(bank == null)
            return temp;
        // Worked example: tprice 1000, insurance 20, TRANS_fee 0.01 and loss 5 give 1000 - 20 - 10
        // - 5 = 965, shown as "965.00".
        netPrice = tprice - insurance_charge - TRANS_fee * tprice - loss_charge;
        // The card holder's name is added in brackets only when present.
        String str = TextUtils.isEmpty(bank.getCard_user()) ? "" : "(" + bank.getCard_user() + ")";
        // over_dis_charge here and insurance_charge below are concatenated raw rather than through
        // dformat, so 20.0 prints as "20.0" rather than "20.00".
        temp = "报价" + dformat.format(tprice) + "元(含装卸货超时费" + dformat.format(over_time_charge) + "元,超距费" + over_dis_charge + "元)到手价" + dformat.format(netPrice) + "元\n\n";
        temp = temp + "扣除费用明细\n";
        temp = temp + "保险费： " + insurance_charge + "元\n";
        temp = temp + "交易费： " + dformat.format(TRANS_fee * tprice) + "元\n";
        temp = temp + "货损货差保障： " + dformat.format(loss_charge) + "元\n\n";
        // Ends with the bank name, the card number, and the route followed by the getGoodDecs
        // summary.
        temp = temp + "收款银行：" + bank.getName() + str + "\n账号：" + bank.getCard_no() + "\n\n订单信息： " + fromcity + "-->" + tocity + "," + getGoodDecs();
        return temp;
    }

    /**
     * Uses the same net-price formula as getGoodUpPrice in a single line, with every amount
     * formatted to two decimals; it needs no bank, so it works when bank is null.
     */
    public String getOrderBottomText(double tprice) {
        String temp = "";
        double netPrice = tprice - insurance_charge - TRANS_fee * tprice - loss_charge;
        temp = "到手价" + dformat.format(netPrice) + "元,扣除:保险费" + dformat.format(insurance_charge) + "元,交易费" + dformat.format(TRANS_fee * tprice) + "元,货损货差保障" + dformat.format(loss_charge) + "元.";
        return temp;
    }

    public String getMissBottomText(int miss_order_state) {
        String temp = "";
        String temp_car;
        // The cancelled text is chosen when no winning plate is recorded or the caller passes a
        // negative state. For example, with a plate set and state 0, the text shows the deal
        // vehicle, length, board and price.
        if ((TextUtils.isEmpty(action_plate)) || miss_order_state < 0) {
            temp_car = "交易取消\n";
        } else {
            temp_car = "成交车辆：" + action_plate + "(" + action_length + "/" + action_board + ")\n" + "成交价格： " + dformat.format(Action_Amount) + "元\n";
        }

        // The driver's own quote line is appended in either case.
        temp = temp_car + "我的报价： " + dformat.format(mine_amount) + "元";
        return temp;
    }

    /**
     * With Flag_small true, the text is a standalone tip. Otherwise it starts with a newline and
     * parentheses so it can be appended under other text; str is inserted as given.
     */
    public String getCancelTimeText(boolean Flag_small, String str) {
        String temp = "";
        if (Flag_small) {
            temp = "温馨提示：报价" + str + "后可以取消报价";
        } else {
            temp = "\n(" + str + "后可以取消报价)";
        }
        return temp;
    }

    //收款银行
    public class Bank {
        /**
         * Bank is a non-static inner class, so each instance belongs to an enclosing OrderInfo;
         * getGoodUpPrice reads name, card_no and card_user from it.
         */
        private String account_id;
        private String name;//收款银行名称
        private String vhc_id;//车牌号
        private String card_no;//收款卡号
        // 收款卡银行用户真实姓名
        private String card_user;

        public String getVhc_id() {
            return vhc_id;
        }

        public void setVhc_id(String vhc_id) {
            this.vhc_id = vhc_id;
        }

        public String getAccount_id() {
            return account_id;
        }

        public void setAccount_id(String account_id) {
            this.account_id = account_id;
        }

        public String getCard_no() {
            return card_no;
        }

        public void setCard_no(String card_no) {
            this.card_no = card_no;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCard_user() {
            return card_user;
        }

        public void setCard_user(String card_user) {
            this.card_user = card_user;
        }
    }

}
