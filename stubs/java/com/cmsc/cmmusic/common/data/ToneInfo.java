// Stand-in for the operator's music SDK (not available here): a ringback tone, made from a catalog song.
package com.cmsc.cmmusic.common.data;

import org.json.JSONObject;

public class ToneInfo {
	private JSONObject song;

	public ToneInfo(JSONObject song) {
		this.song = song;
	}

	public String getToneID() {
		return song.optString("musicId", null);
	}

	public String getToneName() {
		return song.optString("songName", null);
	}

	public String getSingerName() {
		return song.optString("singerName", null);
	}

	public String getPrice() {
		return song.optString("price", null);
	}

	public String getToneValidDay() {
		return song.optString("crbtValidity", null);
	}

	public String getTonePreListenAddress() {
		return song.optString("crbtListenDir", null);
	}

	@Override
	public String toString() {
		return "ToneInfo [toneID=" + getToneID() + ", toneName=" + getToneName() + "]";
	}
}
