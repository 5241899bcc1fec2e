package com.cyvavia.kule.common;

/**
 * 音乐播放器Service Action ID 定义
 *
 */
public interface MusicAction {
	
	/********************播放音乐******************/
	//播放
	int PLAY = 1;
	//暂停
	int PAUSE = 2;
	//停止
	int STOP = 3;
	//下一首
	int NEXT = 4;
	//上一首
	int PREVIOUS = 5;
	//暂停或播放
	int PAUSE_PLAY = 6;
	
	/*****************播放列表*****************/
	//添加一首歌到播放列表并直接开始播放
	int ADD_ONE = 11;
	//添加到播放列表
	int ADD_LIST = 12;
	//从播放列表中移除
	int REMOVE_LIST = 13;
	
	
	/********************播放列表******************/
	//播放列表 音乐开始播放
	int LIST_PLAY = 21;
	//播放列表 音乐暂停
	int LIST_PAUSE = 22;
	//播放列表 音乐停止
	int LIST_STOP = 23;
	//播放列表 下一首
	int LIST_NEXT= 24;
	//播放列表 上一首
	int LIST_PREVIOUS = 25;
	//播放列表 程序执行方式改变
	int LIST_CHANGE_TYPE = 26;
	
	/**
	 * 拖动进度条
	 */
	int SEEK_TO=31;

}
