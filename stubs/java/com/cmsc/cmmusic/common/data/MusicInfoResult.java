// Stand-in for the operator's music SDK (not available here): the answer of getMusicInfoByMusicId.
package com.cmsc.cmmusic.common.data;

public class MusicInfoResult extends Result {
	private MusicInfo musicInfo;

	public MusicInfoResult(String resCode, String resMsg, MusicInfo musicInfo) {
		super(resCode, resMsg);
		this.musicInfo = musicInfo;
	}

	public MusicInfo getMusicInfo() {
		return musicInfo;
	}
}
