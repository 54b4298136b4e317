/*
 * Holds one process-wide SQLite helper created by init and writes paid-order rows through it;
 * savePaidOrder logs and stores nothing until init has run. Each order id has at most one row,
 * holding the channel, the receipt text and the save time in milliseconds.
 */
package com.xiaomi.mgp.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地数据库: 记录渠道已支付成功的订单(含渠道支付凭据), 在隐私协议同意后由 MiGameSdk 初始化
 */
public class DBManagerOperation {
    private static final String DB_NAME = "migame_sdk.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_PAID_ORDER = "paid_order";

    private static DBHelper mHelper;

    public static void init(Context context) {
        // Only the first call creates the helper; the application context keeps it from holding on
        // to an activity.
        if (mHelper == null) {
            mHelper = new DBHelper(context.getApplicationContext());
        }
    }

    /**
     * 保存一条已支付订单, 同一订单号再次保存时覆盖原记录
     */
    public static void savePaidOrder(String orderId, int channelId, String receipt) {
        if (mHelper == null) {
            Log.e("MiGameSDK", "DBManagerOperation is not init");
            return;
        }
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // Values are bound as arguments, so quotes or other characters inside a receipt cannot
            // change the statement.
            db.execSQL("INSERT OR REPLACE INTO " + TABLE_PAID_ORDER
                            + " (order_id, channel_id, receipt, create_time) VALUES (?, ?, ?, ?)",
                    new Object[]{orderId, channelId, receipt, System.currentTimeMillis()});
        } catch (Exception e) {
            // A write failure is only printed, so callers cannot tell whether the row was saved.
            e.printStackTrace();
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PAID_ORDER + " ("
                    + "order_id TEXT PRIMARY KEY, "
                    + "channel_id INTEGER, "
                    + "receipt TEXT, "
                    + "create_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
