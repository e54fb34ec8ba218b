/*
 * Stores notifications in a single SQLite table, NOTIFY, and reads them back. Callers insert rows
 * from ContentValues, list them newest-first as a JSONArray of string fields, count them and
 * delete them by their auto-increment ID. A schema version bump and dropAllTable both drop the
 * table and rebuild it through onCreate, so every stored notification is lost. Every method
 * reaches the database through getWritableDatabase, which creates or upgrades the file on first
 * use.
 */
package com.taldavel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taldavel.utils.JSONUtils;

import org.json.JSONArray;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run on existing installs, and that wipes the table.
     */
    private static final Integer DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "news_app.db";


    private static final String NOTIFY_TABLE = "NOTIFY";
    public static final String ID = "ID";
    public static final String POST_ID = "POST_ID";
    public static final String NOTI_ID = "NOTI_ID";
    public static final String TITLE = "TITLE";
    public static final String BODY = "BODY";
    public static final String IMAGE = "IMAGE";
    public static final String ALERT_ONCE = "ALERT_ONCE";
    public static final String TIMESTAMP = "TIMESTAMP";



    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns left out of the ContentValues take these defaults: '0' for POST_ID, NOTI_ID and
        // IMAGE, an empty string for TITLE and BODY, and the local time for TIMESTAMP. IF NOT
        // EXISTS makes the call harmless if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+NOTIFY_TABLE+
                "("+
                ID +" INTEGER PRIMARY KEY AUTOINCREMENT," +
                POST_ID+" VARCHAR(100) DEFAULT '0'," +
                NOTI_ID+" VARCHAR(100) DEFAULT '0'," +
                TITLE+" TEXT DEFAULT ''," +
                BODY+" TEXT DEFAULT ''," +
                IMAGE+" VARCHAR(1000) DEFAULT '0'," +
                TIMESTAMP+"  DATETIME DEFAULT (datetime('now','localtime'))" +

                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Use the database being upgraded; getWritableDatabase() here would recurse
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NOTIFY_TABLE);
        // oldVersion is not consulted, so an upgrade from any version drops the data and rebuilds
        // the current schema.
        onCreate(sqLiteDatabase);
    }

    public void dropAllTable() {

        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS " + NOTIFY_TABLE);
        // Gives an empty table with the current schema outside any version upgrade.
        onCreate(database);

    }



    // Check whether a table exists in the SQLite database
    public Boolean existsTable(String tableName) {
        SQLiteDatabase db = getWritableDatabase();

        // COUNT(*) returns one row even when nothing matches, so the result is true only when
        // sqlite_master lists a table with exactly this name.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});

        if (!cursor.moveToFirst())
        {
            cursor.close();
            return false;
        }

        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;

    }



    public Integer getNotificationCount() {

        String sql = "SELECT  COUNT("+ID+") AS count FROM " + NOTIFY_TABLE ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        int notificationCount=0;

        // The COUNT query yields a single row, so the loop runs once and an empty table gives 0.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                notificationCount = cursor.getInt(cursor.getColumnIndex("count"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationCount;
    }




    //Get Notification
    public JSONArray getNotification(String rowLimit)
    {
        JSONArray jsonArray = new JSONArray();

        // Rows come highest ID first, so the newest come first. rowLimit is pasted as text after
        // LIMIT: "20" returns up to 20 rows.
        String sql = "SELECT * FROM " + NOTIFY_TABLE + " ORDER BY "+ID+" DESC LIMIT  "+rowLimit;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty array is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            JSONUtils jsonUtils = new JSONUtils();
            // Every column is read as a string, so even ID reaches the JSON as text, e.g. "5".
            jsonUtils.put("ID", cursor.getString(cursor.getColumnIndex(ID)));
            jsonUtils.put("POST_ID", cursor.getString(cursor.getColumnIndex(POST_ID)));
            jsonUtils.put("NOTI_ID", cursor.getString(cursor.getColumnIndex(NOTI_ID)));
            jsonUtils.put("TITLE", cursor.getString(cursor.getColumnIndex(TITLE)));
            jsonUtils.put("BODY", cursor.getString(cursor.getColumnIndex(BODY)));
            jsonUtils.put("IMAGE", cursor.getString(cursor.getColumnIndex(IMAGE)));
            jsonUtils.put("TIMESTAMP", cursor.getString(cursor.getColumnIndex(TIMESTAMP)));

            jsonArray.put(jsonUtils.getJSONObject());
            cursor.moveToNext();
        }

        cursor.close();
        return jsonArray;
    }



    public long insertNotification(ContentValues contentValues) {

        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
        long lastId = getWritableDatabase().insert(NOTIFY_TABLE, null, contentValues);
        Log.d("ASB_NEWSDB", "LAST ID : "+lastId);
        return lastId;
    }



    //Delete Notification
    public void deleteNotification(String notiId)
    {
        // This matches the ID primary key, not the NOTI_ID column, so callers pass the "ID" value
        // that getNotification returns.
        String sql = "DELETE  FROM "+NOTIFY_TABLE+" WHERE "+ID+" = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{notiId});

    }




    // Delete a Table data in SQLite Database
    public void deleteTableData(String tableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM  " + tableName);
        // Removing the table's sqlite_sequence entry makes AUTOINCREMENT start again from 1 on the
        // next insert.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = ?", new Object[]{tableName});
    }





}
