/*
 * Download entry extending MusicInfo with two byte counts, bytes written so far and the file's
 * total. The copy constructor carries the song's properties across through their setters so that a
 * song chosen elsewhere can enter the download flow; FileDownloader then sets totalSize from the
 * server's length and raises currentSize as bytes arrive.
 */
package com.cyvavia.kule.common;

/**
 * 下载音乐实体，在音乐信息之外记录已下载和总的字节数
 *
 */
public class DMusicInfo extends MusicInfo {

	/**
	 * Fixed version id so serialized copies passed in Intent extras stay readable while the fields
	 * are unchanged.
	 */
	private static final long serialVersionUID = -2279405365210837427L;

	// 已下载大小
	private int currentSize;
	// 文件总大小
	private int totalSize;

	/**
	 * Leaves every field at its default, both sizes zero.
	 */
	public DMusicInfo() {
	}

	/**
	 * 复制音乐信息的所有字段
	 *
	 * @param music
	 */
	public DMusicInfo(MusicInfo music) {
		// Each property is copied by getter and setter, so a property added to MusicInfo must be
		// added here as well or downloaded copies lack it.
		setId(music.getId());
		setSongUrl(music.getSongUrl());
		setLocalPath(music.getLocalPath());
		setSongName(music.getSongName());
		setSingerName(music.getSingerName());
		setLrcUrl(music.getLrcUrl());
		setSingerId(music.getSingerId());
		setAlbumPicUrl(music.getAlbumPicUrl());
		setSingerPicDir(music.getSingerPicDir());
		setSongListenDir(music.getSongListenDir());
		setCrbtListenDir(music.getCrbtListenDir());
		setRingListenDir(music.getRingListenDir());
		setDuration(music.getDuration());
		setPlayStatus(music.getPlayStatus());
		setExpanded(music.isExpanded());
		setExtId(music.getExtId());
		setType(music.getType());
		setCmccListenType(music.getCmccListenType());
		setPrice(music.getPrice());
		setVilidateDate(music.getVilidateDate());
	}

	public int getCurrentSize() {
		return currentSize;
	}

	/**
	 * Sizes are int, so byte counts above Integer.MAX_VALUE (about 2 GB) cannot be held.
	 */
	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
