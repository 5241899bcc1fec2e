// Stand-in for the operator's music SDK (not available here): its music catalog, read from the "sdk"
// section of stubs/catalog.json (class path resource /catalog.json). Songs are filtered by chart code,
// album id, singer id or keyword (in song or singer name) and paged; resCounter is the total.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.MusicListRsp;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicQueryInterface {
	private static JSONObject sdk;

	static synchronized JSONObject catalog() {
		if (sdk == null) {
			try {
				InputStream in = MusicQueryInterface.class.getResourceAsStream("/catalog.json");
				String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				in.close();
				sdk = new JSONObject(text).getJSONObject("sdk");
			} catch (Exception e) {
				throw new IllegalStateException("catalog.json", e);
			}
		}
		return sdk;
	}

	/** The catalog song with this id, or null. */
	static JSONObject song(String musicId) {
		JSONArray songs = catalog().optJSONArray("songs");
		for (int i = 0; i < songs.length(); i++) {
			if (songs.optJSONObject(i).optString("musicId").equals(musicId))
				return songs.optJSONObject(i);
		}
		return null;
	}

	public static MusicInfoResult getMusicInfoByMusicId(Context context, String musicId) {
		JSONObject song = song(musicId);
		if (song == null)
			return new MusicInfoResult(UserManagerInterface.NOT_FOUND, "无此歌曲", null);
		return new MusicInfoResult(UserManagerInterface.OK, "成功", new MusicInfo(song));
	}

	public static MusicListRsp getMusicsByChartId(Context context, String chartId, int pageNumber, int numberPerPage) {
		return query("charts", chartId, pageNumber, numberPerPage);
	}

	public static MusicListRsp getMusicsByAlbumId(Context context, String albumId, int pageNumber, int numberPerPage) {
		return query("albumId", albumId, pageNumber, numberPerPage);
	}

	public static MusicListRsp getMusicsBySingerId(Context context, String singerId, int pageNumber, int numberPerPage) {
		return query("singerId", singerId, pageNumber, numberPerPage);
	}

	/** The key arrives URL-encoded (as a query parameter would); it is matched in song and singer names. */
	public static MusicListRsp getMusicsByKey(Context context, String key, String type, int pageNumber, int numberPerPage) {
		try {
			key = URLDecoder.decode(key, "UTF-8");
		} catch (Exception e) {
		}
		return query(null, key, pageNumber, numberPerPage);
	}

	/** field null: keyword search in songName and singerName; "charts": membership in the song's chart codes. */
	private static MusicListRsp query(String field, String value, int pageNumber, int numberPerPage) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray songs = catalog().optJSONArray("songs");
		for (int i = 0; i < songs.length(); i++) {
			JSONObject song = songs.optJSONObject(i);
			boolean match;
			if (field == null)
				match = song.optString("songName").contains(value) || song.optString("singerName").contains(value);
			else if (field.equals("charts")) {
				JSONArray charts = song.optJSONArray("charts");
				match = false;
				for (int j = 0; charts != null && j < charts.length(); j++)
					match |= charts.optString(j).equals(value);
			} else
				match = song.optString(field).equals(value);
			if (match)
				found.add(song);
		}
		List<MusicInfo> page = new ArrayList<MusicInfo>();
		for (int i = Math.max(0, (pageNumber - 1) * numberPerPage); i < found.size() && i < pageNumber * numberPerPage; i++)
			page.add(new MusicInfo(found.get(i)));
		return new MusicListRsp(UserManagerInterface.OK, "成功", String.valueOf(found.size()), page);
	}
}
