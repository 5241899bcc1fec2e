// Stand-in for the operator's music SDK (not available here): full-song download, which is billing:
// it answers unpaid unless a test called UserManagerInterface.setPaid(true), and then the song's
// address from stubs/catalog.json ("sdk").
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.DownloadResult;

import org.json.JSONObject;

public class FullSongManagerInterface {

	public static void getFullSongDownloadUrl(Context context, String musicId, CMMusicCallback<DownloadResult> callback) {
		JSONObject song = MusicQueryInterface.song(musicId);
		if (song == null)
			callback.operationResult(new DownloadResult(UserManagerInterface.NOT_FOUND, "无此歌曲", null));
		else if (!UserManagerInterface.isPaid())
			callback.operationResult(new DownloadResult(UserManagerInterface.UNPAID, "未付费，全曲下载失败", null));
		else
			callback.operationResult(new DownloadResult(UserManagerInterface.OK, "成功", song.optString("songListenDir")));
	}
}
