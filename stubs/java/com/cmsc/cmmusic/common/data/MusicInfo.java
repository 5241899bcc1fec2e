// Stand-in for the operator's music SDK (not available here): a song of its catalog (stubs/catalog.json, "sdk").
package com.cmsc.cmmusic.common.data;

import org.json.JSONObject;

public class MusicInfo {
	private JSONObject song;

	public MusicInfo(JSONObject song) {
		this.song = song;
	}

	public String getMusicId() {
		return song.optString("musicId", null);
	}

	public String getSongName() {
		return song.optString("songName", null);
	}

	public String getSingerName() {
		return song.optString("singerName", null);
	}

	public String getPrice() {
		return song.optString("price", null);
	}

	public String getCrbtValidity() {
		return song.optString("crbtValidity", null);
	}

	public String getAlbumPicDir() {
		return song.optString("albumPicDir", null);
	}

	public String getSongListenDir() {
		return song.optString("songListenDir", null);
	}

	public String getCrbtListenDir() {
		return song.optString("crbtListenDir", null);
	}

	public String getRingListenDir() {
		return song.optString("ringListenDir", null);
	}

	public String getLrcDir() {
		return song.optString("lrcDir", null);
	}
}
