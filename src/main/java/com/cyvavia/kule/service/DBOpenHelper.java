/*
 * Single SQLite helper for kule.db, kept per application context. getInstance turns any context
 * into the application context and reuses the instance while that context stays the same; onCreate
 * builds four tables with IF NOT EXISTS, and onUpgrade drops all four and rebuilds them.
 */
package com.cyvavia.kule.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: download_music (download queue), filedownlog (bytes logged per download
 * thread), master_cd (saved config) and ringtone_setting (ringtone choices per song). One
 * instance per application; DownloadMusic locks on it.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "kule.db";
	/**
	 * Raising VERSION makes onUpgrade run, which deletes every stored row in all four tables.
	 */
	private static final int VERSION = 1;
	private static DBOpenHelper mInstance;

	private Context context;

	private DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		this.context = context;
	}

	/**
	 * Synchronized so two threads calling at once get the same instance.
	 */
	public synchronized static DBOpenHelper getInstance(Context context) {
		// Holding the application context rather than the caller's keeps the helper from pinning a
		// destroyed activity.
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.context != app) {
			mInstance = new DBOpenHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onCreate run against a database that already has some of the tables
		// without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS download_music (id integer primary key autoincrement, music_ext_id varchar(50), music_url varchar(500), download_url varchar(500), music_name varchar(200), status INTEGER, curr_size INTEGER, total_size INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(500), threadid INTEGER, downlength INTEGER)");
		// master_cd and ringtone_setting have no primary key, so nothing here stops duplicate
		// rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS master_cd (key_type varchar(100), decode varchar(500))");
		db.execSQL("CREATE TABLE IF NOT EXISTS ringtone_setting (ext_id varchar(50), is_call INTEGER, is_alarm INTEGER, is_notify INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are dropped before onCreate, so they come back empty with the current schema.
		db.execSQL("DROP TABLE IF EXISTS download_music");
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("DROP TABLE IF EXISTS master_cd");
		db.execSQL("DROP TABLE IF EXISTS ringtone_setting");
		onCreate(db);
	}
}
