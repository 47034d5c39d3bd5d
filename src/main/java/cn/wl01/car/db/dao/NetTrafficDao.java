/*
 * Stores per-session mobile data usage in SQLite and returns summed totals. Each method opens its
 * own database from the helper and closes it in finally, so no connection is held between calls.
 * Write and delete methods report success as a boolean, while getTraffics returns zeros when the
 * query fails.
 */
package cn.wl01.car.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.wl01.car.db.DB.NetTrafficMsg;
import cn.wl01.car.db.SqliteHelper;

import java.util.ArrayList;

/**
 * 移动网流量记录：每次移动网开到关一条
 */
public class NetTrafficDao {
	private SqliteHelper sqliteHelper;

	public NetTrafficDao(Context context) {
		this.sqliteHelper = new SqliteHelper(context);
	}

	/**
	 * 保存一次移动网流量(字节)：本应用用的记到traffic_mobile，全部移动网的记到traffic_total
	 */
	public boolean insertTraffic(long trafficApp, long trafficAll, String startTime, String endTime) {
		boolean yes = true;
		SQLiteDatabase database = null;
		try {
			database = sqliteHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(NetTrafficMsg.COLUMN_MOBILE, trafficApp);
			cv.put(NetTrafficMsg.COLUMN_TAOTAL, trafficAll);
			cv.put(NetTrafficMsg.COLUMN_STIME, startTime);
			cv.put(NetTrafficMsg.COLUMN_ETIME, endTime);
			// SQLiteDatabase.insert returns -1 when the row could not be written, and that is
			// turned into false here.
			yes = database.insert(NetTrafficMsg.TABLE_NAME, null, cv) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			yes = false;
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return yes;
	}

	/**
	 * 删除全部记录(AckReceiver在每月初调用，beforeTime传null)
	 */
	public boolean delTraffics(String beforeTime) {
		boolean yes = true;
		SQLiteDatabase database = null;
		try {
			database = sqliteHelper.getWritableDatabase();
			// The null where clause makes this remove every row of the table.
			database.delete(NetTrafficMsg.TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			yes = false;
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return yes;
	}

	/**
	 * 结束时间不早于since(yyyy-MM-dd HH:mm:ss)的记录的流量合计(字节)，顺序为[本应用, 全部移动网]，
	 * 和NetWorkReceiver.getCTriffics一样
	 */
	public ArrayList<Long> getTraffics(String since) {
		ArrayList<Long> traffics = new ArrayList<Long>();
		long trafficApp = 0;
		long trafficAll = 0;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = sqliteHelper.getReadableDatabase();
			// Times compare as text, which follows time order for the fixed yyyy-MM-dd HH:mm:ss
			// layout; for example, "2000-01-31 23:59:59" >= "2000-01-01 00:00:00" holds character
			// by character.
			cursor = database.rawQuery("select sum(" + NetTrafficMsg.COLUMN_MOBILE + "), sum("
					+ NetTrafficMsg.COLUMN_TAOTAL + ") from " + NetTrafficMsg.TABLE_NAME + " where "
					+ NetTrafficMsg.COLUMN_ETIME + " >= ?", new String[] { since });
			if (cursor.moveToFirst()) {
				// When no row matches, sum gives NULL, and the Android cursor's getLong reads that
				// as 0, so both totals stay 0.
				trafficApp = cursor.getLong(0);
				trafficAll = cursor.getLong(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		// The list always has exactly two entries, app first and all-mobile second, even after an
		// exception.
		traffics.add(trafficApp);
		traffics.add(trafficAll);
		return traffics;
	}
}
