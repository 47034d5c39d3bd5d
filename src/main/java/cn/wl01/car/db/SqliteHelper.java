package cn.wl01.car.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库(DB.NAME)：流量统计、基础数据、填写的中间信息三张表
 */
public class SqliteHelper extends SQLiteOpenHelper {

	public SqliteHelper(Context context) {
		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB.NetTrafficMsg.SQL_CREATE_TABLE);
		db.execSQL(DB.BaseDataInfo.SQL_CREATE_TABLE);
		db.execSQL(DB.SaveFillMsg.SQL_CREATE_TABLE);
	}

	/**
	 * 只有版本1，没有要升级的表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
