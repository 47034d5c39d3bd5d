/*
 * Holds the SQLite database name and version, plus the table names, column names and CREATE TABLE
 * statements for three tables: a traffic record table, a name/value base data table, and a table
 * of saved form input keyed by a pre_widget and widget_id pair. Code that reads or writes these
 * tables builds its SQL from these constants, so the column names match the schema.
 */
package cn.wl01.car.db;

public interface DB {

    public static final String NAME = "hm.db";
    public static final int VERSION = 1;

    /**
     * 流量统计表
     */
    public interface NetTrafficMsg {
        String TABLE_NAME = "nettrafficmsg";
        String COLUMN_ID = "_id";
        String COLUMN_TAOTAL = "traffic_total";
        String COLUMN_MOBILE = "traffic_mobile";
        String COLUMN_ETIME = "end_time";
        String COLUMN_STIME = "start_time";

        /**
         * When a row is inserted without end_time, the column defaults to the local time of the
         * insert; start_time has no default and stays null unless given.
         */
        public static final String SQL_CREATE_TABLE = "create table "
                + TABLE_NAME + " (" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_MOBILE + " integer,"
                + COLUMN_TAOTAL + " integer," + COLUMN_STIME + " timestamp," + COLUMN_ETIME + " timestamp not null default (datetime('now','localtime')))";
    }

    public interface BaseDataInfo{
        public static final String TABLE_NAME = "basedateinfo";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_VALUE = "value";

        /**
         * The schema puts no unique constraint on name, so the same name can appear in more than
         * one row.
         */
        public static final String SQL_CREATE_TABLE = "create table "
                + TABLE_NAME + " (" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_NAME + " text,"
                + COLUMN_VALUE + " text)";
    }
    /**
     * 本地保存填写的中间信息表
     */
    public interface SaveFillMsg {
        String COLUMN_ID = "_id";
        String COLUMN_PRE_WIDGET = "pre_widget";
        String COLUMN_WIDGET = "widget_id";
        String COLUMN_VALUE = "value";
        String TABLE_NAME = "fillmsg";

        /**
         * The schema does not make the pre_widget and widget_id pair unique; SavaFillMsgDao.save
         * keeps one row per pair by deleting before it inserts.
         */
        public static final String SQL_CREATE_TABLE = "create table "
                + TABLE_NAME + " (" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PRE_WIDGET + " varch(200),"
                + COLUMN_WIDGET + " varch(200)," + COLUMN_VALUE + " text)";
    }
}
