/*
 * Immutable lyric line holding its text and start time in milliseconds, built by LrcRead and
 * sorted by that time.
 */
package com.cyvavia.kule.common;

/**
 * 一句歌词：文字和开始时间（毫秒）
 *
 */
public class LyricContent {

	private String lyric;
	private int lyricTime;

	public LyricContent(String lyric, int lyricTime) {
		this.lyric = lyric;
		this.lyricTime = lyricTime;
	}

	public String getLyric() {
		return lyric;
	}

	public int getLyricTime() {
		return lyricTime;
	}
}
