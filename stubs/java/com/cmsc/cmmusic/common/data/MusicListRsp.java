// Stand-in for the operator's music SDK (not available here): one page of songs and the total count.
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class MusicListRsp extends Result {
	private String resCounter;
	private List<MusicInfo> musics;

	public MusicListRsp(String resCode, String resMsg, String resCounter, List<MusicInfo> musics) {
		super(resCode, resMsg);
		this.resCounter = resCounter;
		this.musics = musics;
	}

	public String getResCounter() {
		return resCounter;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}
}
