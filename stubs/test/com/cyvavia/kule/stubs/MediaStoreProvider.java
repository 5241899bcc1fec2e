// Stands in for the device's media store (authority "media"), which Robolectric lacks: the audio
// table of the external and internal volumes, held in memory. A query copies the rows into an
// in-memory SQLite table and applies the caller's selection, arguments and sort order there.
package com.cyvavia.kule.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = { "_id", "title", "artist", "album", "duration", "_data",
			"_display_name", "is_music", "title_key" };
	private static final List<ContentValues> rows = new ArrayList<ContentValues>();
	private static long nextId = 1;

	/** Adds an audio row to the volume of contentUri (EXTERNAL_ or INTERNAL_CONTENT_URI); returns its uri. */
	public static synchronized Uri addAudio(Uri contentUri, String path, String title, String artist,
			String album, long durationMs, boolean isMusic) {
		ContentValues v = new ContentValues();
		long id = nextId++;
		v.put("_id", id);
		v.put("title", title);
		v.put("artist", artist);
		v.put("album", album);
		v.put("duration", durationMs);
		v.put("_data", path);
		v.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		v.put("is_music", isMusic ? 1 : 0);
		v.put("title_key", MediaStore.Audio.keyFor(title));
		v.put("volume", contentUri.getPathSegments().get(0));
		rows.add(v);
		return ContentUris.withAppendedId(contentUri, id);
	}

	/** Removes every row whose _data is path. */
	public static synchronized void remove(String path) {
		rows.removeIf(v -> path.equals(v.getAsString("_data")));
	}

	/** Empties both volumes. */
	public static synchronized void clear() {
		rows.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, duration INTEGER,"
					+ " _data TEXT, _display_name TEXT, is_music INTEGER, title_key TEXT, volume TEXT)");
			synchronized (MediaStoreProvider.class) {
				for (ContentValues v : rows) db.insert("audio", null, v);
			}
			List<String> args = new ArrayList<String>();
			args.add(uri.getPathSegments().get(0));
			if (selectionArgs != null) for (String a : selectionArgs) args.add(a);
			Cursor c = db.query("audio", projection == null ? COLUMNS : projection,
					"volume = ?" + (selection == null ? "" : " AND (" + selection + ")"),
					args.toArray(new String[0]), null, null, sortOrder);
			MatrixCursor out = new MatrixCursor(c.getColumnNames());
			while (c.moveToNext()) {
				Object[] row = new Object[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					int type = c.getType(i);
					row[i] = type == Cursor.FIELD_TYPE_INTEGER ? c.getLong(i) : type == Cursor.FIELD_TYPE_NULL ? null : c.getString(i);
				}
				out.addRow(row);
			}
			c.close();
			return out;
		} finally {
			db.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
