/*
 * Shows the full-screen player for the current track and relays the user's commands to
 * MusicService. onCreate fills the title, play-button tag, time labels and seek bar from the
 * AppCache snapshot. A broadcast receiver then keeps them in step with what the service reports
 * and writes each non-error status back to AppCache. Transport clicks and seek-bar releases all
 * reuse the one musicService intent: each puts an action code, the current track and sometimes a
 * position into its extras, then calls startService. The play button's tag holds the last known
 * play status and decides whether a tap pauses, resumes or starts playback.
 */
package com.cyvavia.kule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicAction;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicPlayStatus;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.common.UnitUtils;
import com.cyvavia.kule.service.AppCache;
import com.cyvavia.kule.service.MusicService;
import com.cyvavia.kule.widget.MarqueeTextView;

/**
 * 全屏播放主界面
 */
public class PlayerFullActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PlayerFullActivity";

	private TextView startPos;
	private TextView endPos;
	/**
	 * Max is the track's total duration and progress the current position, both in the unit
	 * MusicStatus reports, so the value at release can be sent unchanged as the seek target.
	 */
	private SeekBar proSeekbar;
	
	private MusicInfo currMusic;  //当前播放的音乐
	private LrcLoader lrcLoader;
	
	/**
	 * One intent is reused for every command; putExtras merges into the extras already there, so a
	 * key set by an earlier command, such as the seek position, stays unless a later command
	 * overwrites it.
	 */
	private Intent musicService;
	private MarqueeTextView songName;
	private MarqueeTextView singerName;
	private ImageView album;
	private ImageView list;
	private ImageView back;
	
	private ImageView playType;
	private ImageView playRewind;
	private ImageView playPlay;
	private ImageView playForward;
	
	/**
	 * Play-order mode, 0 or 1, toggled in onClick; 0 pairs with the loop icon and toast, 1 with
	 * the shuffle ones. Seeded from AppCache in onCreate.
	 */
	private int iPlayType = 0; 
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.full_player);
		
		// Cached state is read first so the screen shows the current track before the service
		// broadcasts anything.
		currMusic = AppCache.getInstance().getCurrMusic();
		iPlayType = AppCache.getInstance().getPlayType();
		
		lrcLoader = new LrcLoader(this);
		musicService = new Intent(PlayerFullActivity.this, MusicService.class);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
		// Registered here and unregistered in onDestroy, so updates arrive only while this
		// activity exists.
		registerReceiver(receiver, filter);
		
		songName = (MarqueeTextView) findViewById(R.id.full_player_music_name);
		singerName = (MarqueeTextView) findViewById(R.id.full_player_music_singer);
		
		album = (ImageView) findViewById(R.id.full_player_album);
		
		back =(ImageView) findViewById(R.id.full_player_back);
		back.setOnClickListener(this);
		
		playType =(ImageView) findViewById(R.id.full_player_play_type);
		playRewind =(ImageView) findViewById(R.id.full_player_rewind);
		playPlay =(ImageView) findViewById(R.id.full_player_play);
		playForward =(ImageView) findViewById(R.id.full_player_forward);
		list =(ImageView) findViewById(R.id.full_player_list);
		playType.setOnClickListener(this);
		playRewind.setOnClickListener(this);
		playForward.setOnClickListener(this);
		playPlay.setOnClickListener(this);
		
		startPos = (TextView) findViewById(R.id.full_player_duration_start);
		endPos = (TextView) findViewById(R.id.full_player_duration_end);
		proSeekbar = (SeekBar)findViewById(R.id.full_player_seekbar);
		
		// Stays disabled until the first non-error broadcast arrives, so the user cannot seek
		// before the service has reported a status.
		proSeekbar.setEnabled(false);
		
		proSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 拖动结束后跳转到指定位置
				Bundle extras = new Bundle();
				extras.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.SEEK_TO);
				extras.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, currMusic);
				extras.putInt(SystemConstants.SERVICE_POSITION_KEY, seekBar.getProgress());
				musicService.putExtras(extras);
				startService(musicService);
			}
		});
		
		if (currMusic != null) {
			songName.setText(currMusic.getSongName());
			singerName.setText(currMusic.getSingerName());
		}
		
		MusicStatus mstatus = AppCache.getInstance().getPlayStatus();
		if (mstatus != null) {
			// onClick reads this tag to choose the play action; with no cached status the tag
			// stays null and a tap on play sends nothing until a broadcast sets it.
			playPlay.setTag(mstatus.getPlayStatus());
			startPos.setText(UnitUtils.formatTime(mstatus.getCurrPosition()));
			endPos.setText(UnitUtils.formatTime(mstatus.getTotalDuration()));
			// Max is set before progress so the new position is not clamped to the previous max.
			proSeekbar.setMax(mstatus.getTotalDuration());
			proSeekbar.setProgress(mstatus.getCurrPosition());
		}
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		lrcLoader.uninit();
	}
    
    /**
     * Adopts a new track when one is attached, updates the play button from the status, and on
     * progress updates refreshes the times and seek bar. The status extra is read with no null
     * check, so every broadcast on this action must carry one.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			MusicInfo music = (MusicInfo) intent.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
			if (music != null) {
				currMusic = music;
				songName.setText(music.getSongName());
				singerName.setText(music.getSingerName());
			}
			
			MusicStatus musicStatus = (MusicStatus)intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);
			
			// The tag set in each case is what onClick reads next; for example a PAUSE status
			// shows the play icon and makes the next tap send PAUSE_PLAY.
			switch(musicStatus.getPlayStatus()) {
			case MusicPlayStatus.PLAYING:
				playPlay.setImageResource(R.drawable.full_player_pause);
				playPlay.setTag(MusicPlayStatus.PLAYING);
				break;
			case MusicPlayStatus.PAUSE:
				playPlay.setImageResource(R.drawable.full_player_play);
				playPlay.setTag(MusicPlayStatus.PAUSE);
				break;
			case MusicPlayStatus.STOPED:
				playPlay.setImageResource(R.drawable.full_player_play);
				playPlay.setTag(MusicPlayStatus.STOPED);
				break;
			case MusicPlayStatus.FINISHED:
				playPlay.setImageResource(R.drawable.full_player_play);
				playPlay.setTag(MusicPlayStatus.FINISHED);
				break;
			case MusicPlayStatus.UPDATE_INFO:
				// 播放进度更新
				playPlay.setImageResource(R.drawable.full_player_pause);
				// A progress update is treated as playback running, so it also shows the pause
				// icon and stores PLAYING in the tag.
				playPlay.setTag(MusicPlayStatus.PLAYING);
				
				startPos.setText(UnitUtils.formatTime(musicStatus.getCurrPosition()));
				endPos.setText(UnitUtils.formatTime(musicStatus.getTotalDuration()));
				proSeekbar.setMax(musicStatus.getTotalDuration());
				proSeekbar.setProgress(musicStatus.getCurrPosition());
				break;
			// An error only shows a toast; the button, seek bar and cache keep their previous
			// state.
			case MusicPlayStatus.ERROR_MESSAGE:
				UIHelper.ToastMessage(PlayerFullActivity.this, musicStatus.getMessage());
				break;
			}			
			
			// Any status other than an error enables seeking and records the track and status in
			// AppCache, which onCreate reads when this screen is opened again.
			if (musicStatus.getPlayStatus() != MusicPlayStatus.ERROR_MESSAGE) {
				proSeekbar.setEnabled(true);
				
				//将当前的播放对象保存
				AppCache.getInstance()
					.setCurr(currMusic, musicStatus);
			}			
		}
	};
	
	@Override
	public void onClick(View v) {
		Bundle extras;
		switch(v.getId()) {
		case R.id.full_player_back:
			finish();
			break;
		case R.id.full_player_play_type:
			// Flips between the two modes, storing the choice in both AppCache and the field, then
			// sends LIST_CHANGE_TYPE with the current track to the service.
			if (iPlayType == 0) {
				playType.setImageResource(R.drawable.full_player_shuffle);
				UIHelper.ToastMessage(this, "随机播放");
				
				AppCache.getInstance().setPlayType(1);
				iPlayType = 1;				
			} else {
				playType.setImageResource(R.drawable.full_player_loop);
				UIHelper.ToastMessage(this, "循环播放");
				
				AppCache.getInstance().setPlayType(0);
				iPlayType = 0;
			}
			
			Bundle extrast = new Bundle();
			extrast.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, currMusic);
			extrast.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.LIST_CHANGE_TYPE);
			musicService.putExtras(extrast);
	        startService(musicService);
			break;
		case R.id.full_player_rewind:
			Bundle extrasr = new Bundle();
			extrasr.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, currMusic);
			extrasr.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.LIST_PREVIOUS);
			musicService.putExtras(extrasr);
	        startService(musicService);
			break;
		case R.id.full_player_play:
			int action = 0;
			Object obj = playPlay.getTag();
			if (obj != null) {
				int status = (Integer) obj;
				// 根据当前播放状态决定发送给服务的动作
				if (status == MusicPlayStatus.PLAYING 
						|| status == MusicPlayStatus.UPDATE_INFO) {
					action = MusicAction.PAUSE;
				} else if (status == MusicPlayStatus.PAUSE) {
					action = MusicAction.PAUSE_PLAY;
				} else if (status == MusicPlayStatus.STOPED
						|| status == MusicPlayStatus.FINISHED) {
					action = MusicAction.PLAY;
				}
				// action stays 0 when the tag holds any status not mapped above, so nothing is
				// sent.
				if (action > 0) {
					extras = new Bundle();
					extras.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, currMusic);
					extras.putInt(SystemConstants.SERVICE_ACTION_KEY, action);
			        musicService.putExtras(extras);
			        startService(musicService);
				}
			}
			break;
		case R.id.full_player_forward:
			Bundle extrasf = new Bundle();
			extrasf.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, currMusic);
			extrasf.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.LIST_NEXT);
			musicService.putExtras(extrasf);
	        startService(musicService);
			break;
		}
	}

}
