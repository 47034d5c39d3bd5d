/*
 * Stores and reads form values in the fill table, grouped by a prefix key (pre_widget) and a
 * widget id. Each method opens its own database through the SqliteHelper and closes it in finally,
 * so no connection stays open between calls. save replaces the value for one pair, getWidgetValue
 * returns every widget value under one prefix, and delWidget and delWidgets remove one pair or
 * every prefix that starts with a given string. Errors are printed and returned as false or an
 * empty map instead of being thrown.
 */
package cn.wl01.car.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.wl01.car.db.DB.SaveFillMsg;
import cn.wl01.car.db.SqliteHelper;

import java.util.HashMap;

public class SavaFillMsgDao {
    private SqliteHelper sqliteHelper;

    public SavaFillMsgDao(Context context) {
        this.sqliteHelper = new SqliteHelper(context);
    }

    /**
     * 保存填写的信息（先删除旧值再插入）
     */
    public boolean save(String pre_wight,String widget_id,String value) {
        // The insert runs only when the delete did not throw, so a failed delete returns false and
        // writes nothing.
        boolean yes = delWidget(pre_wight, widget_id);
        if (yes) {
            SQLiteDatabase database = null;
            try {
                database = sqliteHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(SaveFillMsg.COLUMN_PRE_WIDGET, pre_wight);
                cv.put(SaveFillMsg.COLUMN_WIDGET, widget_id);
                cv.put(SaveFillMsg.COLUMN_VALUE, value);
                database.insert(SaveFillMsg.TABLE_NAME, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
                yes = false;
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
        return yes;
    }

    public boolean delWidget(String pre_wight,String widget_id){
        boolean yes = true;
        SQLiteDatabase database = null;
        try {
            database = sqliteHelper.getWritableDatabase();
            // Deleting zero rows still counts as success: the result only shows whether the call
            // threw.
            database.delete(SaveFillMsg.TABLE_NAME, SaveFillMsg.COLUMN_PRE_WIDGET + " = ? "
                            + " and " + SaveFillMsg.COLUMN_WIDGET + " =? ",
                    new String[]{pre_wight,widget_id});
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


    public boolean delWidgets(String pre_wight){
        boolean yes = true;
        SQLiteDatabase database = null;
        try {
            database = sqliteHelper.getWritableDatabase();
            // A percent sign is appended, so the prefix "a1" removes rows whose pre_widget is
            // "a1", "a12" or "a1_x". Any % or _ inside the argument also acts as a wildcard.
            database.delete(SaveFillMsg.TABLE_NAME, SaveFillMsg.COLUMN_PRE_WIDGET + " like ? " ,
                    new String[]{pre_wight+"%"});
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
     * Returns a widget_id to value map for one exact pre_widget. It is empty when no rows match or
     * the query fails.
     */
    public HashMap<String, String> getWidgetValue(String pre_wight) {
        HashMap<String,String> values=new HashMap<String,String>();
        SQLiteDatabase database = null;
        try {
            database = sqliteHelper.getReadableDatabase();
            String sql = "select * from " + SaveFillMsg.TABLE_NAME
                    + " where " + SaveFillMsg.COLUMN_PRE_WIDGET + " =? " ;
            Cursor cursor = database.rawQuery(sql, new String []{pre_wight});
            if (cursor != null) {//判断cursor是否为空
                while (cursor.moveToNext()) {//移动游标
                    // If two rows share a widget_id, the later row read overwrites the earlier one
                    // in the map.
                    values.put(
                            cursor.getString(cursor.getColumnIndex(SaveFillMsg.COLUMN_WIDGET)),
                            cursor.getString(cursor.getColumnIndex(SaveFillMsg.COLUMN_VALUE)));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return values;
    }
}
