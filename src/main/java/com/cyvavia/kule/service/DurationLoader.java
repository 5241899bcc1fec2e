/*
 * A thread that opens a song's URL in a MediaPlayer only to read its duration, stores it on the
 * song and sends the song to the given Handler as message 0. A null or empty URL sends nothing,
 * and any failure is printed, with no message sent.
 */
package com.cyvavia.kule.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvavia.kule.common.MusicInfo;

public class DurationLoader extends Thread {

	private MusicInfo music = null;
	private Handler hander = null;

	public DurationLoader(MusicInfo music, Handler hander) {
		this.music = music;
		this.hander = hander;
	}

	public void run() {
		try {
			Looper.prepare();
			String songUrl = music.getSongUrl();
			if (songUrl != null && !songUrl.equals("")) {
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(songUrl);
					player.prepare();
					music.setDuration(player.getDuration());
				} finally {
					// Runs even when prepare fails, so the player is released before the exception
					// reaches the outer catch.
					player.reset();
					player.release();
				}
				Message m =new Message();
				m.what=0;
				m.obj=music;
				hander.sendMessage(m);
			}
			// 先退出消息循环：loop() 随即返回，线程随之结束
			Looper.myLooper().quit();
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
