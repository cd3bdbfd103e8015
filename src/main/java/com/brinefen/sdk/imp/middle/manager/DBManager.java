/*
 * Wraps one writable SQLite database, opened through DBHelper at construction and kept open until
 * close. Callers pass raw SQL with bind arguments. querySQLite returns rows as column-to-text
 * maps, and updateSQLite runs statements and reports success as a boolean. queryAll and
 * queryAllChat map rows into Message objects through one shared reader, which differs only in
 * whether it reads an imgUrl column.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brinefen.sdk.imp.middle.common.DBHelper;
import com.brinefen.sdk.imp.middle.data.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * chat.db 的数据访问，表结构见 DBHelper
 */
public class DBManager {

    private DBHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DBHelper(context);
        // Opens or creates the database here, so construction does disk work and can throw before
        // any query runs.
        db = helper.getWritableDatabase();
    }

    public void createMessage() {
        helper.createMessage(db);
    }

    /**
     * 每行一个 HashMap：列名 -> 文本值，NULL 为 ""
     */
    public ArrayList<HashMap<String, String>> querySQLite(String sql, String[] args) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString turns numeric columns into text and returns null for NULL. NULL is
                // stored as an empty string, so a missing value and empty text look the same.
                String value = cursor.getString(i);
                // When two result columns share a name, the later column's value replaces the
                // earlier one in the map.
                row.put(cursor.getColumnName(i), value == null ? "" : value);
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns false only for SQLException. The statement should not be a query, since execSQL
     * returns no rows.
     */
    public boolean updateSQLite(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * message1 的行
     */
    public ArrayList<Message> queryAll(String sql, String[] args) {
        return queryMessages(sql, args, false);
    }

    /**
     * chat1 的行（带 imgUrl）
     */
    public ArrayList<Message> queryAllChat(String sql, String[] args) {
        return queryMessages(sql, args, true);
    }

    /**
     * Every listed column must be present in the result, or getColumnIndexOrThrow throws. Chat
     * rows also need imgUrl, while message rows get imgUrl as an empty string.
     */
    private ArrayList<Message> queryMessages(String sql, String[] args, boolean withImgUrl) {
        ArrayList<Message> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            // Uses the id-keeping constructor, so reading rows does not consume new ids.
            Message message = new Message(c.getLong(c.getColumnIndexOrThrow("id")),
                    c.getString(c.getColumnIndexOrThrow("content")),
                    c.getInt(c.getColumnIndexOrThrow("type")),
                    c.getInt(c.getColumnIndexOrThrow("msg_type")),
                    c.getLong(c.getColumnIndexOrThrow("sender_id")),
                    c.getLong(c.getColumnIndexOrThrow("receiver_id")),
                    c.getLong(c.getColumnIndexOrThrow("create_time")),
                    c.getString(c.getColumnIndexOrThrow("path")),
                    withImgUrl ? c.getString(c.getColumnIndexOrThrow("imgUrl")) : "");
            message.setContentId(c.getLong(c.getColumnIndexOrThrow("content_id")));
            message.setData(c.getBlob(c.getColumnIndexOrThrow("data")));
            message.setFlag(c.getInt(c.getColumnIndexOrThrow("flag")));
            message.setMsgId(c.getLong(c.getColumnIndexOrThrow("msg_id")));
            message.setUploaded(c.getInt(c.getColumnIndexOrThrow("uploaded")));
            list.add(message);
        }
        c.close();
        return list;
    }

    public void close() {
        db.close();
    }
}
