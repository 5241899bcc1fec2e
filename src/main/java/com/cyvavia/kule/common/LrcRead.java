/*
 * Parses LRC lyrics into LyricContent entries ordered by start time. Read opens a URL or a local
 * file, reads it as UTF-8 line by line, turns each leading run of time tags into milliseconds and
 * adds one entry per tag, all sharing the line's text; GetLyricContent then returns that list.
 */
package com.cyvavia.kule.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取LRC歌词文件，每行形如"[mm:ss.xx]歌词"，一行可带多个时间标签
 *
 */
public class LrcRead {

	/**
	 * Matches [mm:ss], [mm:ss.xx] or [mm:ss:xx]; the fraction group is optional.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private List<LyricContent> lyricList = new ArrayList<LyricContent>();

	/**
	 * 读取歌词，带协议的路径（如http://）按网址打开，否则按本地文件打开。每次读取替换上次的歌词。
	 */
	public void Read(String path) throws IOException {
		// Replacing the list first means a read that throws leaves only the lines parsed before
		// the failure.
		lyricList = new ArrayList<LyricContent>();
		InputStream in = path.contains("://") ? new URL(path).openStream() : new FileInputStream(path);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = TIME_TAG.matcher(line);
				List<Integer> times = new ArrayList<Integer>();
				int end = 0;
				// A tag counts only when it starts where the previous one ended, so a tag later in
				// the text stays part of the text, and a line with no leading tag adds no entry.
				while (m.find() && m.start() == end) {
					// Example: [01:02.50] gives (1*60+2)*1000 = 62000, then the fraction 0.50*1000
					// adds 500, so 62500 ms.
					int time = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
					if (m.group(3) != null) {
						// 两位为百分之一秒，三位为毫秒
						time += (int) (Double.parseDouble("0." + m.group(3)) * 1000);
					}
					times.add(time);
					end = m.end();
				}
				String text = line.substring(end).trim();
				for (int time : times) {
					lyricList.add(new LyricContent(text, time));
				}
			}
		} finally {
			reader.close();
		}
		// Sorting puts entries from lines with several tags into time order; the sort is stable,
		// so equal times keep file order.
		Collections.sort(lyricList, new Comparator<LyricContent>() {
			@Override
			public int compare(LyricContent l1, LyricContent l2) {
				return l1.getLyricTime() - l2.getLyricTime();
			}
		});
	}

	/**
	 * 按时间排序的歌词
	 */
	public List<LyricContent> GetLyricContent() {
		return lyricList;
	}
}
