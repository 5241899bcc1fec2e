/*
 * Shared constants for player and download broadcast actions and their keys, list types, page
 * size, list view load states and refresh modes, SharedPreferences keys and ringtone types. All
 * are fixed literals except DEFAULT_SAVE_MUSIC_PATH, which is built from
 * Environment.getExternalStorageDirectory() when the interface is first initialized and ends with
 * a separator, so a file name can be appended directly.
 */
package com.cyvavia.kule.common;

import android.os.Environment;

import java.io.File;

/**
 * 系统常量定义
 * 用来在不同activity或service之间进行交互或通讯,对广播等进行定义
 *
 */
public interface SystemConstants {
	/**
	 * 系统默认保存声音路径
	 */
	String DEFAULT_SAVE_MUSIC_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "kule" + File.separator;

	/***********************ServiceBroadCast*************************/
	/**播放器广播通信ID*/
	String PLAYER_SERVICE_BC_ACTION = "com.muffin.cmcc.player.MSG";

	/**播放器广播提示状态*/
	String SERVICE_ACTION_KEY = "action";

	/**播放器广播音乐实体KEY*/
	String SERVICE_MUSIC_KEY="musicInfo";

	/**播放器广播音乐列表KEY*/
	String SERVICE_MUSIC_LIST_KEY="musicInfoList";

	/**播放器状态KEY*/
	String SERVICE_STATUS_KEY="playstatus";


	/**当前播放位置KEY*/
	String SERVICE_POSITION_KEY="musicposition";


	/***下载管理Service广播ID***/
	String DOWNLOAD_SERVICE_BC_ACTION = "com.muffin.cmcc.download.MSG";

	/*******************列表类型*************************/
	int LIST_TYPE_CMCC=1;//移动音乐
	/**
	 * Default type of QueryPara when a constructor does not supply one.
	 */
	int LIST_TYPE_SELF=2;//自有音乐
	int LIST_TYPE_SYSTEM=3;//系统音乐
	int LIST_TYPE_SEARCH=4;//搜索音乐
	int LIST_TYPE_LOCAL=5;//本地音乐列表
	int LIST_TYPE_SINGER=6;  //某个歌手的所有专辑
	int LIST_TYPE_ALBUM=7;//某个专辑的所有歌曲
	/**音乐单页容量*/
	int NUM_PER_PAGE=20;
	/*******************加载更多音乐状态*************************/
	int LISTVIEW_DATA_MORE = 1;
	int LISTVIEW_DATA_LOADING = 2;
	int LISTVIEW_DATA_FULL = 3;
	int LISTVIEW_DATA_EMPTY = 4;


	/******************列表刷新模式**************************/
	int LISTVIEW_ACTION_INIT = 1;       //初始化
	/**
	 * Reuses values 1 to 4 of the LISTVIEW_DATA group, so a bare int does not tell the two groups
	 * apart.
	 */
	int LISTVIEW_ACTION_REFRESH = 2;    //刷新
	int LISTVIEW_ACTION_SCROLL=3;       //滚动
	int LISTVIEW_ACTION_CHANGE_CATALOG=4;//换类别

	/******************SharedPreferenses****/
	//已登录
	String SAVED_IS_LOGIN  = "SAVED_IS_LOGIN";
	String SAVED_LOCAL_MUSIC = "SAVED_LOCAL_MUSIC";
	//我的彩铃
	String SAVED_MY_CRBT = "SAVED_MY_CRBT";
	//我的已购买音乐
	String SAVED_MY_DOWNLOADED = "SAVED_MY_DOWNLOADED";
	//我的下载中音乐
	String SAVED_MY_DOWNLOADING = "SAVED_MY_DOWNLOADING";
	//是否Migu会员
	String SAVED_IS_MIGU_MEMBER = "SAVED_IS_MIGU_MEMBER";
	//已登录手机号码
	String SAVED_LOGIN_PHONE = "SAVED_LOGIN_PHONE";

	/*******************设置铃声类型*************************/
	int SET_RINGTONE_TYPE_CALL=1;//来电铃声
	/**
	 * Call, alarm and message ringtone types are 1, 2 and 3.
	 */
	int SET_RINGTONE_TYPE_ALERM=2;//闹钟铃声
	int SET_RINGTONE_TYPE_MESSAGE=3;//信息铃声


}
