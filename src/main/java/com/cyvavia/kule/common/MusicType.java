package com.cyvavia.kule.common;

/***
 * 
 * 音乐类型
 *
 */
public enum MusicType {

	/**
	 * 系统音源
	 */
	system,

	/**
	 * 本地音源(SD卡)
	 */
	local,

	/**
	 * 移动音源
	 */
	cmcc,

	/**
	 * 自有资源
	 */
	self,

	/**
	 * 彩铃
	 */
	crbt;

	
	
}
