/*
 * Stores download records and player settings in the app's SQLite database through a shared
 * helper. Rows in download_music hold a song's ext id, paths, name, a numeric status and byte
 * counts, so callers can save a song, pick the next one to fetch, list pending ones, record
 * progress and delete rows. filedownlog keeps one downloaded length per thread for each download
 * path. master_cd and ringtone_setting are kept one row per key by delete-then-insert. Every
 * method locks on the helper, opens a database, runs its SQL and closes the database before
 * leaving the lock.
 */
package com.cyvavia.kule.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.MusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadMusic {

	/**
	 * Comes from getInstance; every method locks on this object, so calls through the same helper
	 * never overlap, including their opening and closing of the database.
	 */
	private DBOpenHelper openHelper;

	public DownloadMusic(Context context) {
		this.openHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 保存下载歌曲
	 * 
	 * @param music
	 */
	public void save(MusicInfo music) {
		// A new row always gets status 1; the local path goes into music_url and the song URL into
		// download_url, and the readers below map them back the same way.
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(
						"insert into download_music(music_ext_id,music_url, download_url, music_name,status) values(?,?,?,?,?)",
						new Object[] { music.getExtId(), music.getLocalPath(),
								music.getSongUrl(), music.getSongName(), 1 });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * 获取音乐下载状态
	 * 
	 * @param music
	 * @return
	 */
	public int getMusicStatus(MusicInfo music) {
		synchronized (openHelper) {
			// Stays 0 when no row has this ext id; with several matching rows only the first one
			// read counts.
			int status = 0;
			SQLiteDatabase db = openHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select status from download_music where music_ext_id=?",
							new String[] { music.getExtId() });

			if (cursor.moveToNext()) {
				status = cursor.getInt(0);
			}
			cursor.close();
			db.close();
			return status;
		}
	}

	/**
	 * 获取将要下载的音乐
	 * 
	 * @return
	 */
	public DMusicInfo getReadyMusic() {
		synchronized (openHelper) {
			DMusicInfo music = null;
			SQLiteDatabase db = openHelper.getReadableDatabase();
			// Only statuses 1 and 3 qualify, and status desc puts 3 first: with one row at status
			// 1 and one at 3, the status-3 row is returned. Only the first row is used, and null
			// comes back when none match.
			Cursor cursor = db
					.rawQuery(
							"select music_url,download_url,music_name,music_ext_id,curr_size,total_size from download_music where status in (1,3) order by status desc",
							new String[] {});
			if (cursor != null && cursor.moveToNext()) {
				music = new DMusicInfo();
				music.setLocalPath(cursor.getString(0));
				music.setSongName(cursor.getString(2));
				music.setSongUrl(cursor.getString(1));
				music.setExtId(cursor.getString(3));
				music.setCurrentSize(cursor.getInt(4));
				music.setTotalSize( cursor.getInt(5));

			}
			cursor.close();
			db.close();
			return music;
		}
	}

	public List<DMusicInfo> getUnfinishMusic() {
		synchronized (openHelper) {
			List<DMusicInfo> list = new ArrayList<DMusicInfo>();
			SQLiteDatabase db = openHelper.getReadableDatabase();
			// Statuses 1, 3, 4 and 8 are returned, in id order; an empty list means no row
			// matched.
			Cursor cursor = db
					.rawQuery(
							"select music_url,download_url,music_name,music_ext_id,status,curr_size,total_size from download_music where status in (1,3,4,8) order by id",
							new String[] {});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DMusicInfo music = new DMusicInfo();
					music.setSongName(cursor.getString(cursor
							.getColumnIndex("music_name")));
					music.setSongUrl(cursor.getString(cursor
							.getColumnIndex("download_url")));
					music.setExtId(cursor.getString(cursor
							.getColumnIndex("music_ext_id")));
					music.setId(cursor.getInt(cursor
							.getColumnIndex("status")));
					music.setCurrentSize(cursor.getInt(cursor
							.getColumnIndex("curr_size")));
					music.setTotalSize( cursor.getInt(cursor
							.getColumnIndex("total_size")));
					list.add(music);
				}
			}
			cursor.close();
			db.close();
			return list;
		}
	}

	public void updateMusicStatus(DMusicInfo music, int status) {
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			// The new status is written together with the current and total size taken from the
			// passed object, to every row with this ext id, outside any transaction.
			db.execSQL(
					"update download_music set status=?,curr_size = ?, total_size=?  where music_ext_id=? ",
					new Object[] { status, music.getCurrentSize(),music.getTotalSize(), music.getExtId() });
			db.close();
		}
	}

	public void deleteMusic(DMusicInfo music) {
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("delete from download_music where music_ext_id=?",
						new Object[] { music.getExtId() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * 获取特定URI的下载记录
	 * 
	 * @param path
	 *            资源的路径
	 * @return 下载的记录
	 */
	public Map<Integer, Integer> getData(String path) {
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			// Each row is one thread's downloaded length for the path; a repeated thread id keeps
			// the last row read, and an unknown path gives an empty map.
			Cursor cursor = db
					.rawQuery(
							"select threadid, downlength from filedownlog where downpath=?",
							new String[] { path });
			Map<Integer, Integer> data = new HashMap<Integer, Integer>();
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
			cursor.close();
			db.close();
			return data;
		}
	}

	/**
	 * 保存下载记录
	 * 
	 * @param path
	 *            下载的路径
	 * @param map
	 *            现在的线程ID和下载的数据长度列表
	 */
	public void save(String path, Map<Integer, Integer> map) {
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// All inserts share one transaction: if one fails, setTransactionSuccessful is
				// skipped and endTransaction rolls back every row of this call.
				for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
					db.execSQL(
							"insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
							new Object[] { path, entry.getKey(),
									entry.getValue() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 * 
	 * @param path
	 *            下载的路径
	 * @param threadId
	 *            线程ID
	 * @param pos
	 *            已经下载的数据长度
	 */
	public void update(String path, int threadId, int pos) {
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Changes only an existing row for this path and thread; when none matches,
				// nothing is written, so rows have to be created first through save(path, map).
				db.execSQL(
						"update filedownlog set downlength=? where downpath=? and threadid=?",
						new Object[] { pos, path, threadId });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * 当文件下载完成后，删除对应的下载记录
	 * 
	 * @param path
	 *            下载的路径
	 */
	public void delete(String path) {
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("delete from filedownlog where downpath=?",
						new Object[] { path });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	public Map<String, String> getSavedConfig() {
		synchronized (openHelper) {
			Map<String, String> map = new HashMap<String, String>();
			SQLiteDatabase db = openHelper.getWritableDatabase();
			// Every stored key comes back with its value; an empty table gives an empty map.
			Cursor cursor = db.rawQuery("select key_type, decode from master_cd", new String[0]);
			while (cursor.moveToNext()) {
				map.put(cursor.getString(0), cursor.getString(1));
			}

			cursor.close();
			db.close();
			return map;
		}
	}

	public void setSavedConfig(String keyType, String decode) {
		synchronized (openHelper) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Delete then insert in one transaction acts as a replace: this method leaves at
				// most one row per key, and a failed insert rolls back to the old value.
				db.execSQL("delete from master_cd where key_type=?", new Object[] { keyType });
				db.execSQL("insert into master_cd(key_type, decode) values(?,?)", new Object[] { keyType, decode });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}
	
	public void saveRingtoneSet(String ext_id, boolean is_call, boolean is_alarm, boolean is_notify) {
		synchronized (this.openHelper) {
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			db.beginTransaction();   
			try {  
				db.execSQL("delete from ringtone_setting where ext_id=?", new Object[] { ext_id });
				// Booleans are stored as 1 or 0, and the same delete-then-insert keeps one row per
				// ext id.
				db.execSQL("insert into ringtone_setting(ext_id, is_call, is_alarm,is_notify) values(?,?,?,?)", new Object[] { ext_id, is_call?1:0, is_alarm?1:0, is_notify?1:0 });
				db.setTransactionSuccessful();
			}   finally {  
				db.endTransaction();  
			} 
			db.close();
		}
	}
	
	public Map<String,Object> getRingtoneSet(String ext_id) {
		synchronized (this.openHelper) {
			// Stays null when the ext id has no row; if several rows exist, the last one read
			// wins. The flags come back as Integer values, not Boolean.
			Map<String,Object> map =null;
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select ext_id, is_call, is_alarm,is_notify from ringtone_setting where ext_id = ?",
					new String[] { ext_id });
			while (cursor.moveToNext()) {
				map = new HashMap<String,Object>();
				map.put("ext_id", cursor.getString(0));
				map.put("is_call", cursor.getInt(1));
				map.put("is_alarm", cursor.getInt(2));
				map.put("is_notify", cursor.getInt(3));
			}
			cursor.close();
			db.close();
			return map;
		}
	}
}
