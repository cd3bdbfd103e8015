/*
 * Opens the local SQLite database chat.db at schema version 1. When the file is first created, it
 * builds four tables: two message tables with the same columns (chat1 adds imgUrl), a content
 * table and an order table. onUpgrade makes no changes, so raising DATABASE_VERSION leaves
 * existing installs with the tables they already have.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		Log.i("TAG:", "创建message数据库表！");
		// id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserting a null id gets the next
		// number automatically.
		sql = "CREATE TABLE IF NOT EXISTS chat1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER, imgUrl TEXT)";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS message1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER)";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS content1(id INTEGER PRIMARY KEY,uuid TEXT, flag INTEGER)";
		db.execSQL(sql);
		// order_id is a TEXT primary key, so a plain insert of an order_id that is already stored
		// fails with a constraint error.
		sql="CREATE TABLE IF NOT EXISTS order_info(order_id TEXT PRIMARY KEY, sku TEXT, pay_type TEXT, cp_order_id TEXT)";
		db.execSQL(sql);
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	public void createMessage(SQLiteDatabase db){
		String sql;
		// IF NOT EXISTS makes this a no-op when message1 is already present, so repeated calls
		// leave an existing table and its rows untouched.
		sql = "CREATE TABLE IF NOT EXISTS message1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
