/*
 * Keeps named base-data strings in a single SQLite table behind a process-wide singleton. save
 * replaces a name's value inside one transaction, and getMap reads everything back into a map.
 * Both methods are synchronized on the instance, so a read never sees a half-finished replace from
 * another thread.
 */
package cn.wl01.car.db.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.wl01.car.db.DB.BaseDataInfo;
import cn.wl01.car.db.SqliteHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 从服务器取来的基础数据(车型字典、省市、银行、评价配置)，按名称存json文字
 */
public class BaseDataInfoService {
	private static BaseDataInfoService instance;
	private SqliteHelper sqliteHelper;

	private BaseDataInfoService(Context context) {
		// The application context is kept instead of the caller's, so the long-lived singleton
		// does not hold on to an activity.
		sqliteHelper = new SqliteHelper(context.getApplicationContext());
	}

	public static synchronized BaseDataInfoService getInstance(Context context) {
		if (instance == null) {
			instance = new BaseDataInfoService(context);
		}
		return instance;
	}

	/**
	 * 保存一项，同名的旧值先删除
	 */
	public synchronized boolean save(String name, String value) {
		boolean yes = true;
		SQLiteDatabase database = null;
		try {
			database = sqliteHelper.getWritableDatabase();
			// Delete and insert share one transaction, so each name has at most one row after a
			// save.
			database.beginTransaction();
			database.delete(BaseDataInfo.TABLE_NAME, BaseDataInfo.COLUMN_NAME + " = ? ",
					new String[]{name});
			ContentValues cv = new ContentValues();
			cv.put(BaseDataInfo.COLUMN_NAME, name);
			cv.put(BaseDataInfo.COLUMN_VALUE, value);
			database.insert(BaseDataInfo.TABLE_NAME, null, cv);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			yes = false;
		} finally {
			if (database != null) {
				// If setTransactionSuccessful was not reached, endTransaction rolls back, and the
				// old value survives a failed save.
				database.endTransaction();
				database.close();
			}
		}
		return yes;
	}

	/**
	 * 全部项，名称对值；没有数据或出错时为空表
	 */
	public synchronized Map<String, String> getMap() {
		Map<String, String> baseData = new HashMap<String, String>();
		SQLiteDatabase database = null;
		try {
			database = sqliteHelper.getReadableDatabase();
			Cursor cursor = database.query(BaseDataInfo.TABLE_NAME, new String[]{
					BaseDataInfo.COLUMN_NAME, BaseDataInfo.COLUMN_VALUE}, null, null, null, null,
					BaseDataInfo.COLUMN_ID);
			while (cursor.moveToNext()) {
				// Rows come ordered by id, but a HashMap keeps no order; if a name ever appeared
				// twice, the later row would win.
				baseData.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return baseData;
	}
}
