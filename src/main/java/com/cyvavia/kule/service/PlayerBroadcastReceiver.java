/*
 * A mini-player bar inside an activity: it binds the activity's song name, singer, play and next
 * views, shows the cached current song, and receives the service's status broadcasts. Each
 * broadcast updates the labels and stores the play state as the play button's tag, and that tag
 * decides which action a play click sends. Clicks send start intents to the music service through
 * one reused intent, while tapping the name or singer opens the full player. After each broadcast,
 * the song and status are written back to AppCache.
 */
package com.cyvavia.kule.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicAction;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicPlayStatus;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.ui.PlayerFullActivity;

public  class PlayerBroadcastReceiver extends BroadcastReceiver implements View.OnClickListener{
	private Activity act;
	/**
	 * Reused for every command; putExtras merges into it, so each click overwrites the action and
	 * song keys left by the last one.
	 */
	private Intent musicService;
	private TextView songName;
	private TextView singerName;
	private Button playbutton;
	private Button nextbutton;
	private MusicInfo currMusic;

	public PlayerBroadcastReceiver(Activity act,Intent musicService) {
		super();
		this.act=act;
		this.musicService=musicService;
		songName=(TextView)act.findViewById(R.id.main_player_music_name);
		singerName=(TextView)act.findViewById(R.id.main_player_music_singer);
		playbutton=(Button)act.findViewById(R.id.main_player_play);
		nextbutton=(Button)act.findViewById(R.id.main_player_next);
		// Seeded from the app-wide cache, so an activity created during playback shows the song
		// and button state before the next broadcast.
		currMusic=AppCache.getInstance().getCurrMusic();
		songName.setClickable(true);
		singerName.setClickable(true);
		songName.setOnClickListener(this);
		singerName.setOnClickListener(this);
		playbutton.setOnClickListener(this);
		nextbutton.setOnClickListener(this);
		if(currMusic!=null){
			songName.setText(currMusic.getSongName());
			singerName.setText(currMusic.getSingerName());
		}
		MusicStatus mstatus=AppCache.getInstance().getPlayStatus();
		// With no cached status the tag stays null, and play clicks do nothing until a broadcast
		// sets it.
		if(mstatus!=null)playbutton.setTag(mstatus.getPlayStatus());
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		MusicInfo music = (MusicInfo) intent.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
		if (music != null) { currMusic=music;
			songName.setText(music.getSongName());
			singerName.setText(music.getSingerName());
		}
		MusicStatus musicStatus = (MusicStatus) intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);
		// UPDATE_INFO is stored as PLAYING, so the half-second progress broadcasts keep the pause
		// icon showing and the next click pauses.
		switch(musicStatus.getPlayStatus()){
		case MusicPlayStatus.PLAYING:// 播放
			playbutton.setBackgroundResource(R.drawable.main_player_pause);
			playbutton.setTag(MusicPlayStatus.PLAYING);
			 break;
		case MusicPlayStatus.PAUSE:// 暂停
			playbutton.setBackgroundResource(R.drawable.main_player_play);
			playbutton.setTag(MusicPlayStatus.PAUSE);
			 break;
		case MusicPlayStatus.STOPED:// 停止
			playbutton.setBackgroundResource(R.drawable.main_player_play);
			playbutton.setTag(MusicPlayStatus.STOPED);
			break;
		case MusicPlayStatus.FINISHED:// 播放结束
			playbutton.setBackgroundResource(R.drawable.main_player_play);
			playbutton.setTag(MusicPlayStatus.FINISHED);
			break;
		case MusicPlayStatus.UPDATE_INFO:// 播放进度变化
			playbutton.setBackgroundResource(R.drawable.main_player_pause);
			playbutton.setTag(MusicPlayStatus.PLAYING);
			break;
		// Any other status, such as an error message, leaves the button and its tag unchanged.
		default:
			break;
		}
		// 9: 错误消息
		if(musicStatus.getPlayStatus()==MusicPlayStatus.ERROR_MESSAGE)
			UIHelper.ToastMessage(act,musicStatus.getMessage());
		// A broadcast without a song keeps the one shown.
		AppCache.getInstance().setCurr(currMusic,musicStatus);

	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.main_player_music_name:
		case R.id.main_player_music_singer:
			Intent ito=new Intent(act,PlayerFullActivity.class);
			act.startActivity(ito);
			break;
		case R.id.main_player_play:
			int action=0;//0不操作，1播放，2暂停，3停止。6恢复
			Object obj = playbutton.getTag();
			if (obj != null) {
				int status = (Integer) obj;
				// PLAYING maps to PAUSE, PAUSE to PAUSE_PLAY, and STOPED or FINISHED to PLAY.
				if (status == MusicPlayStatus.PLAYING
						|| status == MusicPlayStatus.UPDATE_INFO) {// 暂停播放
					action = MusicAction.PAUSE;
				} else if (status == MusicPlayStatus.PAUSE) {// 恢复播放
					action = MusicAction.PAUSE_PLAY;
				} else if (status == MusicPlayStatus.STOPED
						|| status == MusicPlayStatus.FINISHED) {// 播放
					action = MusicAction.PLAY;
				}
				// When no status matched, action stays 0 and no intent is sent.
				if (action > 0) {
					Bundle extras = new Bundle();
					extras.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, currMusic);
					extras.putInt(SystemConstants.SERVICE_ACTION_KEY, action);
					musicService.putExtras(extras);
					act.startService(musicService);
				}
			}
			break;
		case R.id.main_player_next:
			// The current song is passed along, but the service picks the next song from its own
			// list and current song.
			Bundle extrasf = new Bundle();
			extrasf.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, currMusic);
			extrasf.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.LIST_NEXT);
			musicService.putExtras(extrasf);
			act.startService(musicService);
			break;
		}

	}
}
