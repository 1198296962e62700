/*
 * Opens the SDK's SQLite database zendalia_ad.db at version SDKInfo.DB_VER with two tables:
 * trackers, storing a url and a last request time per row, and eroChache, storing error message
 * text. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version
 * is lower than DB_VER.
 */
package com.zendalia.sdk.ad.asdkBase.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalia.sdk.ad.asdkBase.core.SDKInfo;

/**
 * 使用SQLiteOpenHelper打开数据库的类
 * 
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * 构造函数, 传入数据库的名字和数据库的version,
	 * SDKInfo.DB_VER是数据库的版本号
	 * @param context
	 */
	public DatabaseOpenHelper(Context context) {
		// Raising DB_VER makes the next open run onUpgrade, which empties both tables.
		super(context, "zendalia_ad.db", null, SDKInfo.DB_VER);
	}

	/**
	 * 数据库创建执行的函数
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table definitions must stay identical to the ones in onUpgrade.
		db.execSQL("create table if not exists trackers("
				+ " _id integer primary key autoincrement, "
				+ "url text not null , " + "last_reque_time text not null );");
		// "if not exists" lets these statements run again against a database that already has the
		// tables.
		db.execSQL("create table if not exists eroChache( "
				+ "_id integer primary key autoincrement, "
				+ "ero_msg text not null);");
	}

	/**
	 * 更新数据库函数
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 删除旧版本的表
		db.execSQL("DROP TABLE IF EXISTS trackers");
		// Every upgrade, whatever the old or new version, drops both tables and loses all stored
		// trackers and cached messages before recreating them with the same schema as onCreate.
		db.execSQL("DROP TABLE IF EXISTS eroChache");

		// 创建新表
		db.execSQL("create table if not exists trackers("
				+ " _id integer primary key autoincrement, "
				+ "url text not null , " + "last_reque_time text not null );");
		// Recreated the same way as in onCreate, so a fresh install and an upgraded install end up
		// with identical schemas.
		db.execSQL("create table if not exists eroChache( "
				+ "_id integer primary key autoincrement, "
				+ "ero_msg text not null);");

	}

}
