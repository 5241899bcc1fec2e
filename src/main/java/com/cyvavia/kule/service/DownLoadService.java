/*
 * Started service that queues song downloads and runs them one at a time on a background thread.
 * onStartCommand reads a DMusicInfo and an action code from the intent and checks the song's
 * stored status through DownloadMusic. It updates that status and broadcasts a DownloadStatus to
 * the UI. DownloadTask polls for the next ready song and downloads it with FileDownloader. Its
 * listener records progress, pause or finish, and applies ringtone settings when a file completes.
 */
package com.cyvavia.kule.service;

import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.DownloadStatus;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.SystemConstants;

import java.io.File;
import java.util.Map;

public class DownLoadService extends Service {

	private Intent bcIntent = null;
	private Bundle bcBundle = null;
	private DownloadTask task;
	private DownloadMusic dm;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dm = new DownloadMusic(this);
		// The worker thread is started once per service instance, so repeated start commands all
		// share one queue loop.
		task = new DownloadTask();
		new Thread(task).start();

		Log.i("DownLoadService", "onCreate:");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// exit stores status 1 for the song in progress, then stops both the loop and the active
		// FileDownloader.
		if (task != null)
			task.exit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownLoadService", "startId:" + startId);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				DMusicInfo music = (DMusicInfo)bundle.getSerializable(SystemConstants.SERVICE_MUSIC_KEY);
				int op = bundle.getInt(SystemConstants.SERVICE_ACTION_KEY);
				// Stored status for this song; a non-positive value sends the song to dm.save as a
				// new record in actions 1 and 2.
				int dstatus = dm.getMusicStatus(music);
				// Action 1 adds a song: a song with a positive status gets status 8 broadcast;
				// otherwise it is saved and status 1 is broadcast.
				switch (op) {
				case 1:
					if (dstatus > 0) {
						DownloadStatus status = new DownloadStatus(8);
						sendBC4UpdateUI(music, status);
					} else {
						DownloadStatus status = new DownloadStatus(1);
						dm.save(music);
						sendBC4UpdateUI(music, status);
					}
					break;
				// Action 2 acts on the stored status: 4 or 8 is set to 1 with status 4 broadcast,
				// 3 pauses the loader, and 1 becomes 4 with status 5 broadcast. An unknown song is
				// saved without any broadcast.
				case 2:
					Log.i("DownLoadService", "2");
					if (dstatus > 0) {
						if (dstatus == 4) {
							dm.updateMusicStatus(music, 1);
							DownloadStatus status = new DownloadStatus(4);
							sendBC4UpdateUI(music, status);
						} else if (dstatus == 3) {
							task.pause();
						} else if (dstatus == 1) {
							dm.updateMusicStatus(music, 4);
							DownloadStatus status = new DownloadStatus(5);
							sendBC4UpdateUI(music, status);
						} else if (dstatus == 8) {
							dm.updateMusicStatus(music, 1);
							DownloadStatus status = new DownloadStatus(4);
							sendBC4UpdateUI(music, status);
						}
					} else {
						dm.save(music);
					}

					break;
				case 3:
					// 只有删的正是下载中的那首（存的状态 3）才停下载
					if (dstatus == 3)
						task.pause();
					dm.deleteMusic(music);
					DownloadStatus status = new DownloadStatus(6);
					sendBC4UpdateUI(music, status);
					
					break;
				}
			}
			
		}
		// START_STICKY lets the system recreate the service after it is killed; the null-intent
		// check above covers a redelivered start without an intent.
		return START_STICKY;
	}

	/**
	 * bcIntent and bcBundle are replaced on every call, so these fields only ever hold the latest
	 * broadcast.
	 */
	private void sendBC4UpdateUI(MusicInfo music, DownloadStatus status) {
		// 发送广播 更新UI
		bcIntent = new Intent(SystemConstants.DOWNLOAD_SERVICE_BC_ACTION);
		bcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bcBundle = new Bundle();
		bcBundle.putSerializable(SystemConstants.SERVICE_STATUS_KEY, status);
		bcBundle.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
		bcIntent.putExtras(bcBundle);
		sendBroadcast(bcIntent);
	}

	private final class DownloadTask implements Runnable {
		private FileDownloader loader;
		private DMusicInfo musicInfo;

		/**
		 * 1 means poll for a ready song and 2 means download musicInfo; any other value only
		 * sleeps in the loop.
		 */
		private int runStatus = 1;
		private volatile boolean run = true;

		public void exit() {
			if (musicInfo != null) {
				dm.updateMusicStatus(musicInfo, 1);
			}

			run = false;

			if (loader != null)
				loader.exit();
		}

		/**
		 * Stops only the current FileDownloader; unlike exit, it leaves the run flag and the loop
		 * untouched.
		 */
		public void pause() {
			if (loader != null){
				loader.exit();
			}

		}

		private void setRingtone(DMusicInfo music) {
			Uri newUri = Uri.fromFile(new File(music.getLocalPath()));
			// Ringtone choices are looked up by extId; when none are stored, nothing changes and
			// the ring-changed flag stays as it was.
			Map<String, Object> map = dm.getRingtoneSet(music.getExtId());
			if (map != null) {
				// Each target is set only when its stored Integer equals 1, so one file can become
				// ringtone, alarm and notification sound at once.
				boolean isCall = (Integer) map.get("is_call") == 1;
				boolean isAlarm = (Integer) map.get("is_alarm") == 1;
				boolean isNotify = (Integer) map.get("is_notify") == 1;

				if (isCall) {
					RingtoneManager.setActualDefaultRingtoneUri(DownLoadService.this, RingtoneManager.TYPE_RINGTONE, newUri);
				}
				if (isAlarm) {
					RingtoneManager.setActualDefaultRingtoneUri(DownLoadService.this, RingtoneManager.TYPE_ALARM, newUri);
				}
				if (isNotify) {
					RingtoneManager.setActualDefaultRingtoneUri(DownLoadService.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
				}
				AppCache.getInstance().setRingChanged();
			}
		}

		@Override
		public void run() {
			while (run) {
				if (runStatus == 1) {
					Log.i("DownLoadService", "runStatus 1");
					// Polls every 500 ms until DownloadMusic returns a ready song.
					musicInfo = dm.getReadyMusic();
					if (musicInfo == null) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						runStatus = 2;
					}
				} else if (runStatus == 2) {
					Log.i("DownLoadService", "runStatus 2");
					try {
						// Before downloading, the loader's file size is stored on musicInfo and
						// the record is set to 3; the UI then gets status 2 with that size.
						loader = new FileDownloader(getApplicationContext(), musicInfo, 1);
						DownloadStatus status = new DownloadStatus(2, loader.getFileSize());
						musicInfo.setTotalSize(loader.getFileSize());
						dm.updateMusicStatus(musicInfo, 3);
						sendBC4UpdateUI(musicInfo, status);
						loader.download(downloadProgressListener);
						runStatus = 1;
					} catch (Exception e) {
						e.printStackTrace();
						DownloadStatus status = new DownloadStatus(-1);
						sendBC4UpdateUI(musicInfo, status);
						dm.updateMusicStatus(musicInfo, 8);
						musicInfo = null;
						runStatus = 1;
					}

				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("DownLoadService", "runStatus 3");
				}
			}
			Log.i("DownLoadService", "exit DownloadTask");
		}

		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(DMusicInfo music, int size) {
				DownloadStatus status = new DownloadStatus(3, size);
				sendBC4UpdateUI(music, status);
				dm.updateMusicStatus(music, 3);
			}

			@Override
			public void onDownloadFinish(DMusicInfo music) {
				Log.i("DownLoadService", "onDownloadFinish");
				setRingtone(music);
				DownloadStatus status = new DownloadStatus(9);
				sendBC4UpdateUI(music, status);
				dm.updateMusicStatus(music, 9);
				musicInfo = null;
				runStatus = 1;
			}

			@Override
			public void onDownloadPause(DMusicInfo music) {
				musicInfo = null;
				runStatus = 1;
				Log.i("DownLoadService", "onDownloadPause");
				dm.updateMusicStatus(music, 4);
				DownloadStatus status = new DownloadStatus(5);
				sendBC4UpdateUI(music, status);
			}
		};
	}
}
