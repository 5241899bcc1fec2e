/*
 * Process-wide holder for playback state: the current track, its status, the play type, and the
 * login and ringtone-changed flags. getInstance and every accessor are synchronized, so all
 * threads share one lazily created instance and see consistent values. setCurr updates track and
 * status together under a single lock.
 */
package com.cyvavia.kule.service;

import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicStatus;

public class AppCache {
	
	private static AppCache mInstance;
	
	private MusicInfo currMusic;
	private MusicStatus musicStatus;
	private int playType = 0;//播放类型
	private boolean isRingChanged = false;
	private boolean isLogined = false;
	private AppCache(){
		
	}
	
	public synchronized static AppCache getInstance(){
		if (mInstance==null){
			mInstance = new AppCache();
		}
		return mInstance;
	}
	
	public synchronized  void setCurrMusic(MusicInfo music){
		this.currMusic = music;
	}
	
	public synchronized  MusicInfo getCurrMusic(){
		return currMusic;
	}

	public synchronized  void setPlayStatus(MusicStatus status){
		this.musicStatus = status;
	}
	
	public synchronized  MusicStatus getPlayStatus(){
		return musicStatus;
	}
	
	public synchronized  void setCurr(MusicInfo music,MusicStatus status){
		this.currMusic = music;
		this.musicStatus = status;
	}	
	
	public synchronized  void setPlayType(int type){
		this.playType = type;
	}
	
	public synchronized  int getPlayType(){
		return playType;
	}
	
	public synchronized  boolean isRingChanged() {
		return isRingChanged;
	}

	/**
	 * Nothing here clears the flag; once a finished download sets it, it stays true for the life
	 * of the instance.
	 */
	public synchronized  void setRingChanged() {
		this.isRingChanged = true;
	}

	public synchronized  boolean isLogined() {
		return isLogined;
	}

	public synchronized  void setIsLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
}
