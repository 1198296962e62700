/*
 * Shares one SQLite database among callers by reference counting. getInstance builds the singleton
 * lazily. Each openDatabase increments the count and opens a writable database on the first
 * reference; each closeDatabase decrements it and closes the database at zero. Calls must be
 * paired, and HjUIUtils.init must run before the first getInstance, because the constructor reads
 * its Context.
 */
package com.zendalia.sdk.ad.asdkBase.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库操作帮助类
 *
 */
public class DatabaseHelper {
	private AtomicInteger refCount = new AtomicInteger();//打开数据库的引用计数
	private static SQLiteOpenHelper helper = null;//帮助打开数据库的类,
	private SQLiteDatabase database;//数据库的增删改查类
	private static volatile DatabaseHelper instance = null;//单例模式的DatabaseHelper,保证只有一个实例

	/**
	 * 创建帮组打开数据库的类
	 */
	private DatabaseHelper() {
		helper = new DatabaseOpenHelper(HjUIUtils.getContext());
	}

	/**
	 * 获取DatabaseHelper的单例
	 */
	// 双重检查加锁,确保只创建一个实例
	public static DatabaseHelper getInstance() {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 打开一个数据库
	 */
	public synchronized SQLiteDatabase openDatabase() {
		int count = this.refCount.incrementAndGet();
		// Example: two opens give count 2 and one database; a close drops the count to 1 and keeps
		// it open; the final close reaches 0 and closes it, and a later open opens it again.
		if (1 == count) {
			this.database = helper.getWritableDatabase();//获取一个可写的数据库
		}
		return this.database;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void closeDatabase() {
		int count = this.refCount.decrementAndGet();
		if (0 == count) {
			SQLiteDatabase temp = this.database;
			if (temp != null) {
				temp.close();
			}
		}
	}
}
