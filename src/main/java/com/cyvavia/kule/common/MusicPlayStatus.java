package com.cyvavia.kule.common;

/**
 * 音乐播放状态
 *
 *
 */
public interface MusicPlayStatus {

	/*******************当前播放状态******************/
	/**正在播放状态*/
	int PLAYING=1;
	/**暂停播放状态*/
	int PAUSE =2;
	/**停止播放状态*/
	int STOPED=3;
	/**播放结束*/
	int FINISHED=4;
	/**当前播放信息变更*/
	int UPDATE_INFO=5;

	/**错误信息*/
	int ERROR_MESSAGE = 9 ;
}
