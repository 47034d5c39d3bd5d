/*
 * Serializable record of one order row, with no logic beyond getters and setters. It keeps no,
 * trade_time, id, vhc, amt, goostype, fromcity and tocity as strings, and ord_mode and status as
 * ints.
 */
package cn.wl01.car.entity;

import java.io.Serializable;

public class LateOrder implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
     * stay compatible; changing fields can break copies that were stored or passed earlier.
     */
    private static final long serialVersionUID = -6039724504509416562L;
    private String no;
    private String trade_time;
    private String id;
    private String vhc;
    /**
     * amt is held as text, so any arithmetic needs the caller to parse it first.
     */
    private String amt;
    private String goostype;
    private String fromcity;
    private String tocity;
    /**
     * ord_mode and status default to 0 when never set.
     */
    private int ord_mode;
    private int status;

    public int getOrd_mode() {
        return ord_mode;
    }

    public void setOrd_mode(int ord_mode) {
        this.ord_mode = ord_mode;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVhc() {
        return vhc;
    }

    public void setVhc(String vhc) {
        this.vhc = vhc;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getGoostype() {
        return goostype;
    }

    public void setGoostype(String goostype) {
        this.goostype = goostype;
    }

    public String getFromcity() {
        return fromcity;
    }

    public void setFromcity(String fromcity) {
        this.fromcity = fromcity;
    }

    public String getTocity() {
        return tocity;
    }

    public void setTocity(String tocity) {
        this.tocity = tocity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
