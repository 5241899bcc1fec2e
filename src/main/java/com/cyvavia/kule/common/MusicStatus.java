/*
 * Snapshot of player state as a Serializable object: either a status code with total duration and
 * current position, or an error message.
 */
package com.cyvavia.kule.common;

import java.io.Serializable;

/**
 * 音乐状态信息
 *
 *
 */
public class MusicStatus implements Serializable {

	private static final long serialVersionUID = -5909137119205077975L;
	//播放器状态ID
	private int playStatus;
	//音乐总时间
	private int totalDuration;
	//当前播放位置
	private int currPosition;
	//音乐实体
	private MusicInfo music;

	//播放信息
	private String message;

	/**
	 * Message form: playStatus is forced to ERROR_MESSAGE (9) and both durations stay 0, so the
	 * numbers carry no meaning in this case.
	 */
	public MusicStatus(String msg){
		this.message=msg;
		this.playStatus=MusicPlayStatus.ERROR_MESSAGE;
	}
	/**
	 * music and message stay null until set; playStatus is stored as given, without checking it
	 * against the MusicPlayStatus codes.
	 */
	public MusicStatus(int playStatus,int totalDuration, int currPosition){
		this.playStatus=playStatus;
		this.totalDuration=totalDuration;
		this.currPosition=currPosition;
	}

	public int getPlayStatus() {
		return playStatus;
	}
	public void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}
	public int getTotalDuration() {
		return totalDuration;
	}
	public void setTotalDuration(int totalDuration) {
		this.totalDuration = totalDuration;
	}
	public int getCurrPosition() {
		return currPosition;
	}
	public void setCurrPosition(int currPosition) {
		this.currPosition = currPosition;
	}
	public MusicInfo getMusic() {
		return music;
	}
	public void setMusic(MusicInfo music) {
		this.music = music;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}




}
