/*
 * Wraps one KV store opened on the user file and offers typed get and save calls for the signed-in
 * user's data: user string, vehicle id, push id, car number, cached latest order, GPS position, a
 * driver list and two notice lists. Getters return "" or 0 when nothing is stored. Saves chain
 * commit() after put, while removals call remove with no commit after it. The two notice lists are
 * read, extended and written back as comma-joined strings.
 */
package cn.wl01.car.db.sharedpreferences;

import android.content.Context;

public class KVUsers {
    private KV mKV;

    public KVUsers(Context context) {
        mKV = new KV(context, KVConstants.USER_INFO_KV);
    }

    public void saveUser(String user) {
        // put returns an object whose commit() writes the change; every setter here uses that
        // chain.
        mKV.put(KVConstants.USER_INFO_KEY, user).commit();
    }

    public String getUser() {
        return mKV.getString(KVConstants.USER_INFO_KEY, "");
    }

    public void removeUser() {
        mKV.remove(KVConstants.USER_INFO_KEY);
    }

    public void setVhcId(int vhcId) {
        mKV.put(KVConstants.USER_INFO_VHC_ID, vhcId).commit();
    }

    public int getVhcId() {
        // Returns 0 when no id is stored, so an unset id looks the same as an id of 0.
        return mKV.getInt(KVConstants.USER_INFO_VHC_ID, 0);
    }

    public void setPushId(String pushId) {
        mKV.put(KVConstants.USER_INFO_PUSH_ID, pushId).commit();
    }

    public String getPushId() {
        return mKV.getString(KVConstants.USER_INFO_PUSH_ID, "");
    }

    /**
     * Clears only the user string and push id. Car number, vehicle id, cached order, notice lists
     * and GPS position stay stored.
     */
    public void logOut() {
        mKV.remove(KVConstants.USER_INFO_KEY);
        mKV.remove(KVConstants.USER_INFO_PUSH_ID);
        getPushId();
        System.out.println();
    }

    public String getCarNo() {
        return mKV.getString(KVConstants.USER_INFO_CARNO_KEY, "");
    }

    public void saveCarNo(String carno) {
        mKV.put(KVConstants.USER_INFO_CARNO_KEY, carno).commit();
    }

    /**
     * 获取缓存的最后过程单
     */
    public String getCacheLateOrder() {
        return mKV.getString(KVConstants.USER_INFO_LATEORDER_KEY, "");
    }

    /**
     *  保存缓存的最后过程单
     */
    public void saveCachegetLateOrder(String latorder) {
        mKV.put(KVConstants.USER_INFO_LATEORDER_KEY, latorder).commit();
    }

    /**
     * 获取根据手机号获取在线列表（读取后即删除）
     */
    public String getDriverByPhone() {
        // Read-once: after this call the key is gone, so a second call returns "" until
        // saveDriverByPhone runs again.
        String objstr=mKV.getString(KVConstants.DriverKV.CARDRIVER_BYPHONE_KV, "");
        mKV.remove(KVConstants.DriverKV.CARDRIVER_BYPHONE_KV);
        return objstr;
    }

    /**
     *  保存根据手机号获取在线列表
     */
    public void saveDriverByPhone(String driverJson) {
        mKV.put(KVConstants.DriverKV.CARDRIVER_BYPHONE_KV, driverJson).commit();
    }

    /**
     * 获取上传的通知列表
     */
    public  String getNoticeS() {
        return mKV.getString(KVConstants.USER_INFO_NOTICES, "");
    }

    /**
     *  保存上传的通知列表
     */
    public void saveNoticeS(int pnotice) {
        // Appends to the stored list: from "" saving 7 gives "7", then saving 9 gives "7,9". A
        // repeated id is appended again, not skipped.
        String tmpnotices=this.getNoticeS();
        if( tmpnotices.equals("") ){
            tmpnotices=pnotice+"";
        }else{
            tmpnotices=tmpnotices+","+pnotice;
        }
        mKV.put(KVConstants.USER_INFO_NOTICES, tmpnotices).commit();
    }

    /*
    删除上传的通知
     */
    public void delNoticeS() {
        mKV.remove(KVConstants.USER_INFO_NOTICES);
    }

    /**
     * 获取上传的通知列表(登录发起)
     */
    public  String getLNoticeS() {
        return mKV.getString(KVConstants.USER_INFO_LOGIN_NOTICES, "");
    }

    /**
     *  保存上传的通知列表(登录发起)
     */
    public void saveLNoticeS(int pnotice) {
        // Same append rule as saveNoticeS, but on the login list key, so the two lists never mix.
        String tmpnotices=this.getLNoticeS();
        if( tmpnotices.equals("") ){
            tmpnotices=pnotice+"";
        }else{
            tmpnotices=tmpnotices+","+pnotice;
        }
        mKV.put(KVConstants.USER_INFO_LOGIN_NOTICES, tmpnotices).commit();
    }

    /*
    删除上传的通知
     */
    public void delLNoticeS() {
        mKV.remove(KVConstants.USER_INFO_LOGIN_NOTICES);
    }


    /**
     * 保存定位值
     * @param xy
     */
    public void saveGPSXY(String xy){
        mKV.put(KVConstants.GPSXY, xy).commit();
    }

    /**
     * 返回定位值
     */
    public String getGPSXY(){
         // Returns "" when no position has been saved.
         return mKV.getString(KVConstants.GPSXY, "");
    }
}
