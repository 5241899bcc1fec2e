/*
 * A background service that plays songs from a list it builds out of start intents. Each intent
 * carries an action code and a song, and onStartCommand dispatches it to play, pause, stop,
 * resume, seek, list edits or a next or previous pick, in order or at random. State changes are
 * broadcast as the song plus a MusicStatus, and a timer thread broadcasts the position every half
 * second while playing. The player, list, current song and status are shared by the command path,
 * the player callbacks and the timer thread.
 */
package com.cyvavia.kule.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cyvavia.kule.common.MusicAction;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicPlayStatus;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.SystemConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MusicService extends Service {

	private static String TAG = "MusicService";
	private MediaPlayer player;
	private Intent bcIntent = null;
	private Bundle bcBundle = null;
	private List<MusicInfo> playList = null;
	private MusicStatus mstatus;
	private MusicInfo currMusic;
	/**
	 * Volatile so the timer thread sees the false written in onDestroy and leaves its loop.
	 */
	private volatile boolean isServiceRuning = false;
	/**
	 * playNext treats any value other than 1 as ordered.
	 */
	private int playType = 0;// 0 顺序，1=随机

	public MusicService() {
	}

	public IBinder onBind(Intent i) {
		// Binding is not offered; clients drive the service only through start intents.
		return null;
	}

	public void onCreate() {
		super.onCreate();
		playList = new ArrayList<MusicInfo>();
		isServiceRuning = true;
		player = new MediaPlayer();
		mstatus = new MusicStatus(MusicPlayStatus.STOPED, 0, 0);
		new TimerThread().start();
	}

	public void onDestroy() {
		super.onDestroy();
		// 计时线程随之结束；释放播放器也就停了播放
		isServiceRuning = false;
		mstatus.setPlayStatus(MusicPlayStatus.STOPED);
		player.release();
	}

	public int onStartCommand(Intent i, int flags, int startId) {
		if (i != null) {
			Bundle bundle = i.getExtras();
			if (bundle != null) {
				int op = bundle.getInt(SystemConstants.SERVICE_ACTION_KEY);
				// Read for every action, but only ADD_ONE, PLAY and SEEK_TO use it.
				MusicInfo music = (MusicInfo) bundle.getSerializable(SystemConstants.SERVICE_MUSIC_KEY);
				switch (op) {
					case MusicAction.ADD_ONE:// 添加到播放列表
						playList.add(music);
						return Service.START_STICKY;
					case MusicAction.PLAY:// 播放
						boolean inList = false;
						// Songs are matched by song URL, so a listed song is not added twice; play
						// still starts the object that was passed in.
						for (MusicInfo m : playList) {
							if (m.getSongUrl().equals(music.getSongUrl())) {
								inList = true;
								break;
							}
						}
						if (!inList)
							playList.add(music);
						play(music, 0);
						return Service.START_STICKY;
					case MusicAction.STOP:// 停止
						stop();
						return Service.START_STICKY;
					case MusicAction.PAUSE:// 暂停
						pause();
						return Service.START_STICKY;
					case MusicAction.LIST_PREVIOUS:// 上一首
						// Checked before playNext, which indexes into the list and would throw
						// with no songs.
						if (playList.size() == 0) {
							sendBC4UpdateUI(currMusic, new MusicStatus("播放列表为空，请添加歌曲"));
							return Service.START_STICKY;
						}
						playNext(false);
						return Service.START_STICKY;
					case MusicAction.LIST_NEXT:// 下一首
						if (playList.size() == 0) {
							sendBC4UpdateUI(currMusic, new MusicStatus("播放列表为空，请添加歌曲"));
							return Service.START_STICKY;
						}
						playNext(true);
						return Service.START_STICKY;
					case MusicAction.PAUSE_PLAY:// 恢复播放
						// Resumes from where pause() left the player and announces PLAYING.
						player.start();
						mstatus.setPlayStatus(MusicPlayStatus.PLAYING);
						sendBC4UpdateUI(currMusic, mstatus);
						return Service.START_STICKY;
					case MusicAction.ADD_LIST:// 批量添加到播放列表
						List<MusicInfo> musicList = (List<MusicInfo>) bundle.getSerializable(SystemConstants.SERVICE_MUSIC_LIST_KEY);
						playList.addAll(musicList);
						return Service.START_STICKY;
					case MusicAction.LIST_CHANGE_TYPE:// 切换顺序/随机播放
						if(playType==0) playType=1;
						else playType=0;
						return Service.START_STICKY;	
					case MusicAction.SEEK_TO:// 从指定位置播放
						// Read from the intent itself, not from the bundle; it is passed to seekTo
						// as milliseconds, and 0 plays from the start.
						int progress = i.getIntExtra(SystemConstants.SERVICE_POSITION_KEY, 0);
						mstatus.setPlayStatus(MusicPlayStatus.STOPED);// 不按同一首歌停止，从该位置重新播放
						play(music, progress);
						return Service.START_STICKY;
				}
			}
		}
		return Service.START_STICKY;
	}

	/**
	 * A new intent is built per call; the song may be null when nothing has played yet.
	 */
	private void sendBC4UpdateUI(MusicInfo music, MusicStatus status) {
		bcIntent = new Intent(SystemConstants.PLAYER_SERVICE_BC_ACTION);
		bcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bcBundle = new Bundle();
		bcBundle.putSerializable(SystemConstants.SERVICE_STATUS_KEY, status);
		bcBundle.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
		bcIntent.putExtras(bcBundle);
		sendBroadcast(bcIntent);
	}

	public void play(MusicInfo music, int progress) {
		try {
			// Captured before the stop broadcast below changes the status. The song then loads
			// when nothing has played, when this captured status is not 1, or when both ext ids
			// exist and differ; a song without an ext id never replaces the current one while the
			// captured status is 1.
			int currStatus=mstatus.getPlayStatus();
			if (mstatus.getPlayStatus() == MusicPlayStatus.PLAYING) {
				mstatus.setPlayStatus(MusicPlayStatus.STOPED);
				sendBC4UpdateUI(currMusic, mstatus);
			}
			player.reset();
			// 正在播放同一首歌时不重新开始
			if (currMusic == null || currStatus != 1
					|| music.getExtId() != null && currMusic != null && !music.getExtId().equals(currMusic.getExtId())) {
				Log.i("music.getSongUrl():::::", music.getSongUrl());
				String songUrl=music.getSongUrl();
				// Listen types 3, 2 and 1 switch to the ring, crbt and song listen dirs; any other
				// type keeps the song URL.
				if(music.getCmccListenType()==3)
					songUrl =music.getRingListenDir();
				if(music.getCmccListenType()==2)
					songUrl =music.getCrbtListenDir();
				if(music.getCmccListenType()==1)
					songUrl =music.getSongListenDir();
				player.setDataSource(songUrl);
				// Preparation is asynchronous: the seek and start happen in MyOnPreparedListener,
				// so PLAYING is set and broadcast before sound begins.
				player.setOnPreparedListener(new MyOnPreparedListener(progress));
				player.prepareAsync();
				mstatus.setPlayStatus(MusicPlayStatus.PLAYING);
				currMusic = music;
				// The listener keeps this call's song, so the FINISHED broadcast names the song
				// that ended even if currMusic changes later.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						mstatus.setPlayStatus(MusicPlayStatus.FINISHED);
						sendBC4UpdateUI(music, mstatus);
					}
				});
				sendBC4UpdateUI(music, mstatus);
			}
		} catch (Exception e) {
			// A failure in setDataSource or prepareAsync resets the player and reports a message
			// status instead of a play state.
			e.printStackTrace();
			player.reset();
			sendBC4UpdateUI(music, new MusicStatus("歌曲无法播放"));
		}
	}

	public void playNext(boolean isNext) {
		MusicInfo next;
		if (playType != 1) {// 顺序
			int curr = 0;
			for (int i = 0; i < playList.size(); i++) {
				// The current song is found by song URL. If there is none or it is not in the list,
				// curr stays 0.
				if (currMusic != null && currMusic.getSongUrl().equals(playList.get(i).getSongUrl())) {
					curr = i;
					break;
				}
			}
			// Ordered trace with three songs: from index 2, next gives 3, which wraps to 0; from
			// index 0, previous gives -1, which wraps to 2.
			if (isNext)
				curr++;
			else
				curr--;
			if (curr >= playList.size())
				curr = 0;
			if (curr < 0)
				curr = playList.size() - 1;
			next = playList.get(curr);
		} else {// 随机
			Random rd = new Random();
			int rnext = rd.nextInt(playList.size());
			// With three songs and the current one at index 2, a random hit on 2 moves to 1, and a
			// hit on index 0 moves to 1. With one song, that song is played again.
			if (playList.size() > 1 && currMusic != null && currMusic.getSongUrl().equals(playList.get(rnext).getSongUrl())) {
				if (rnext + 1 == playList.size())
					rnext--;
				else
					rnext++;
				next = playList.get(rnext);
			} else {
				next = playList.get(rnext);
			}
		}
		play(next, 0);
	}

	public void pause() {
		// Only a playing player is paused, so a second PAUSE changes nothing and sends nothing.
		if (player != null && player.isPlaying()) {
			player.pause();
			mstatus.setPlayStatus(MusicPlayStatus.PAUSE);
			sendBC4UpdateUI(currMusic, mstatus);
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			mstatus.setPlayStatus(MusicPlayStatus.STOPED);
			sendBC4UpdateUI(currMusic, mstatus);
		}
	}

	/**
	 * Carries the seek position into the callback that fires once async preparation is done.
	 */
	class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {

		private int progress = 0;

		public MyOnPreparedListener(int progress) {
			this.progress = progress;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Seeking before start makes playback begin at the requested position.
			mp.seekTo(progress);
			mp.start();
		}

	}

	class TimerThread extends Thread {
		public void run() {
			while (isServiceRuning) {
				try {
					TimeUnit.MILLISECONDS.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// 播放中每隔500毫秒通知一次播放进度
				if (player != null && mstatus.getPlayStatus() == MusicPlayStatus.PLAYING) {
					// A new status object carries the song's stored duration and the player's
					// position, so mstatus itself stays PLAYING.
					MusicStatus mss = new MusicStatus(MusicPlayStatus.UPDATE_INFO, currMusic.getDuration(), player.getCurrentPosition());
					sendBC4UpdateUI(currMusic, mss);
				}
			}
		}
	}
}
