/*
 * Drives the full player's lyric view from player-service broadcasts. The constructor looks up the
 * views and registers the receiver. Each UPDATE_INFO broadcast either updates currentTime for the
 * song already loaded, or loads and shows lyrics for a new song. A Handler runnable recomputes the
 * highlighted line every 50 ms through index(). uninit must be called to unregister the receiver
 * and stop the runnable.
 */
package com.cyvavia.kule.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.LrcRead;
import com.cyvavia.kule.common.LyricContent;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicPlayStatus;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.widget.LyricView;

import java.util.ArrayList;
import java.util.List;

public class LrcLoader {
	private LyricView mLyricView = null; // 自定义的歌词控件
	private LrcRead mLrcRead = null; // 读取LRC文件的对象实例
	private int index = 0;// 句子值
	private int currentTime = 0;// 当前的时间，从广播中获取，时间和句子是对应的
	private int countTime = 0;// Music总时间
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();
	private Activity act;
	private TextView nolrc;
	/**
	 * Name of the song whose lyrics are loaded. Null means none is loaded, so the next valid
	 * broadcast loads lyrics again.
	 */
	private String currMusic;

	public LrcLoader(Activity act) {
		this.act = act;
		init();
	}

	private void init() {
		nolrc = (TextView) act.findViewById(R.id.full_player_nolrc);
		mLyricView = (LyricView) act.findViewById(R.id.full_player_lrcview);
		mLrcRead = new LrcRead();
		// 注册自定义动态广播消息
		IntentFilter filter = new IntentFilter();
		filter.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
		act.registerReceiver(receiver, filter);
	}

	public void uninit() {
		act.unregisterReceiver(receiver);
		mHandler.removeCallbacks(mRunnable);
	}

	Handler mHandler = new Handler();

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mLyricView.setIndex(index());
			mLyricView.invalidate();
			// Reschedules itself, so the refresh keeps running until uninit removes the callbacks.
			mHandler.postDelayed(mRunnable, 50);
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			MusicInfo music = (MusicInfo) intent.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
			MusicStatus musicStatus = (MusicStatus) intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);
			if (musicStatus == null) {
				return;
			}
			if (musicStatus.getPlayStatus() != MusicPlayStatus.UPDATE_INFO) {
				return;
			}
			if (music == null) {
				return;
			}
			// Listen types 2 and 3, or a null or empty lyric URL, show the no-lyrics text and
			// clear currMusic.
			if (music.getCmccListenType() == 2 || music.getCmccListenType() == 3 || music.getLrcUrl() == null
					|| music.getLrcUrl().equals("")) {
				nolrc.setVisibility(View.VISIBLE);
				mLyricView.setVisibility(View.GONE);
				currMusic = null;
				return;
			}
			// For the same song, only the position is updated. The runnable picks it up on its
			// next tick.
			if(music.getSongName().equals(currMusic)){
				currentTime = musicStatus.getCurrPosition();
				return;
			}
			// The total duration is taken only when a new song's lyrics load, and index() uses it
			// as an upper bound.
			countTime = musicStatus.getTotalDuration();
			try {
				mLrcRead.Read(music.getLrcUrl());
				LyricList = mLrcRead.GetLyricContent();

				mLyricView.setSentenceEntities(LyricList);
				mHandler.post(mRunnable);
				mLyricView.setVisibility(View.VISIBLE);
				nolrc.setVisibility(View.GONE);
				currMusic=music.getSongName();
			} catch (Exception e) {
				// If reading fails, the no-lyrics view is shown and currMusic is cleared, so a
				// later broadcast tries again.
				e.printStackTrace();
				nolrc.setVisibility(View.VISIBLE);
				mLyricView.setVisibility(View.GONE);
				currMusic = null;
			}
		}
	};

	/**
	 * Returns the line whose time is before currentTime while the next line's time is after it.
	 * Before the first line the result is 0, and past the last line it is the last index. With
	 * times 0, 5000, 9000 and currentTime 6000, the result is 1. If currentTime equals a line time
	 * or reaches countTime, the previous index is kept.
	 */
	public int index() {
		if (currentTime < countTime) {
			for (int i = 0; i < LyricList.size(); i++) {
				if (i < LyricList.size() - 1) {
					if (currentTime < LyricList.get(i).getLyricTime() && i == 0) {
						index = i;
					}
					if (currentTime > LyricList.get(i).getLyricTime()
							&& currentTime < LyricList.get(i + 1).getLyricTime()) {
						index = i;
					}
				}
				if (i == LyricList.size() - 1
						&& currentTime > LyricList.get(i).getLyricTime()) {
					index = i;
				}
			}
		}
		return index;
	}
}
