/*
 * Shows one song's details and action buttons, starting from a MusicInfo passed in the launching
 * Intent. onCreate registers three broadcast receivers and starts QueryTask, which refreshes the
 * song and only then calls initGUI to fill the labels and attach every click and seek listener.
 * Downloads, playback, seeking and stopping are requested by putting a Bundle of action and
 * MusicInfo onto one of two reused service Intents and calling startService. Playback state comes
 * back as broadcasts that swap the try-listen icon and move the seek bar; onDestroy unregisters
 * the receivers and sends STOP.
 */
package com.cyvavia.kule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.MusicAction;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicPlayStatus;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.MusicType;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.common.UnitUtils;
import com.cyvavia.kule.service.AppCache;
import com.cyvavia.kule.service.DownLoadService;
import com.cyvavia.kule.service.DownloadBroadcastReceiver;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.service.MusicService;

import java.io.File;
import java.text.DecimalFormat;

public class MusicDetailActivity extends BaseActivity {

    /**
     * The caller must put a serializable MusicInfo under this extra key; it becomes music, which
     * every action on this screen uses.
     */
    public static String ARGS_MUSIC_IN = "ARGS_MUSIC_IN";
    /**
     * The song shown and acted on. It is replaced by the fuller record when QueryTask succeeds,
     * and the ringtone and try-listen handlers change it in place.
     */
    private MusicInfo music;
    private ImageView back;
    private TextView headtitle;
    /**
     * Both receivers are created in onCreate and unregistered in onDestroy: downloadRec hears
     * download-service broadcasts and tryBr hears player broadcasts.
     */
    private BroadcastReceiver downloadRec = null;
    private BroadcastReceiver tryBr = null;
    private SeekBar proSeekbar;
    private TextView startPos;
    private TextView endPos;
    private ImageView shareImg;
    private TextView musicName;
    private TextView musicRowName;
    private TextView musicRowSinger;
    private TextView musicRowPrice;
    private TextView musicRowTime;
    public TextView download;
    public TextView ringTone;
    public TextView cailing;
    public TextView trylis;
    public TextView gift;
    /**
     * Both service Intents are built once and reused, and putExtras merges into the extras already
     * there. Keys set by an earlier command therefore stay on the Intent unless a later command
     * overwrites them.
     */
    private Intent musicService;
    private Intent downloadService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup is inside one try, so any exception is only printed and the remaining setup
        // steps are skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.music_detail);
            music = (MusicInfo) getIntent().getSerializableExtra(ARGS_MUSIC_IN);
            musicService = new Intent(this, MusicService.class);
            downloadService = new Intent(this, DownLoadService.class);

            downloadRec = new DownloadBroadcastReceiver(this);
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(SystemConstants.DOWNLOAD_SERVICE_BC_ACTION);
            registerReceiver(downloadRec, filter1);

            // tryBr and receiver both register for PLAYER_SERVICE_BC_ACTION, so each player
            // broadcast reaches both. tryBr updates the broadcast's MusicInfo and receiver updates
            // the views.
            tryBr = new TryButtonBroadcastReceiver();
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
            registerReceiver(tryBr, filter2);

            IntentFilter filter = new IntentFilter();
            filter.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
            registerReceiver(receiver, filter);

            // findView must run before showProgress, because QueryTask's onPostExecute calls
            // initGUI, which uses the views found here.
            findView();
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findView() {
        headtitle = (TextView) findViewById(R.id.music_detail_head_title);
        back = (ImageView) findViewById(R.id.music_detail_back);
        shareImg = (ImageView) findViewById(R.id.music_detail_share);
        musicName = (TextView) findViewById(R.id.music_detail_name);
        musicRowName = (TextView) findViewById(R.id.music_detail_row_name);
        musicRowSinger = (TextView) findViewById(R.id.music_detail_row_singer);
        musicRowPrice = (TextView) findViewById(R.id.music_detail_row_price);
        musicRowTime = (TextView) findViewById(R.id.music_detail_row_time);

        download = (TextView) findViewById(R.id.music_action_download);
        ringTone = (TextView) findViewById(R.id.music_action_ring);
        cailing = (TextView) findViewById(R.id.music_action_ringTone);
        trylis = (TextView) findViewById(R.id.music_action_trylis);
        gift = (TextView) findViewById(R.id.music_action_gift);
        startPos = (TextView) findViewById(R.id.music_detail_duration_start);
        endPos = (TextView) findViewById(R.id.music_detail_duration_end);
        proSeekbar = (SeekBar) findViewById(R.id.music_detail_seekbar);
    }

    /**
     * Fetches the full record for music's extId off the UI thread. The returned Integer (1 when
     * nothing is found, otherwise 0) is not read; onPostExecute checks whether musicInfo was set.
     */
    class QueryTask extends AsyncTask<Void, Void, Integer> {  
	private MusicInfo musicInfo;
    	@Override
    	protected Integer doInBackground(Void... paras) {
    		try {
    			//根据musicid查询音乐详细资料
                MusicInfoResult m =  MusicQueryInterface.getMusicInfoByMusicId(MusicDetailActivity.this,
                		music.getExtId());
    			if (m != null&&m.getMusicInfo() !=null) {
    				musicInfo = new MusicInfo(m.getMusicInfo());
    			}else{
    				return 1;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return 0;
    	}
   
    	@Override
    	protected void onPostExecute(Integer result) {
			// On a hit, the passed-in duration is copied onto the fetched record before it
			// replaces music, so initGUI sets the seek bar range from that duration. On a miss or
			// an exception the original music is kept. initGUI runs in both cases, so no button
			// responds until this task finishes.
			if(musicInfo != null)
			{
				musicInfo.setDuration(music.getDuration());
				music = musicInfo;
			}
    		initGUI();
    	}
	}
    
    private void initGUI() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(MusicDetailActivity.this);
            }
        });

        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share SDK is initialised on every click before the one-key share dialog is
                // built, and the share text uses the current song name.
                ShareSDK.initSDK(MusicDetailActivity.this);
                OnekeyShare oks = new OnekeyShare();
                // 分享时Notification的图标和文字
                oks.setNotification(R.drawable.icon, MusicDetailActivity.this.getString(R.string.app_name));
                // 启动分享GUI
                oks.setText("我在正使用【汇音乐】收听" + music.getSongName() + ",你也下载个来试试!下载地址：http://download.example/app/client.apk  ");
                oks.show(MusicDetailActivity.this);
            }
        });

        musicName.setText(music.getSongName());
        musicRowName.setText(music.getSongName());
        musicRowSinger.setText(music.getSingerName());
        // The price arrives as a string counted in hundredths; see formatPrice.
        musicRowPrice.setText(formatPrice(music.getPrice()));
        musicRowTime.setText(music.getVilidateDate());


        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for a full-song download URL. On "000000", a DMusicInfo named <song
                // name>.mp3 with that URL goes to the download service with action 1. Other codes
                // toast the service message, and a null result does nothing. An exception thrown
                // by the call itself toasts a generic retry message.
                try {
                    //综合下载地址查询接口
                    FullSongManagerInterface.getFullSongDownloadUrl(MusicDetailActivity.this,
                            music.getExtId(), new CMMusicCallback<DownloadResult>() {
                                @Override
                                public void operationResult(DownloadResult downloadResult) {
                                    if (downloadResult != null) {
                                        if (downloadResult != null
                                                && downloadResult.getResCode().equals("000000")) {
                                            Bundle bl = new Bundle();
                                            DMusicInfo dmusic = new DMusicInfo(music);
                                            dmusic.setLocalPath(music.getSongName() + ".mp3");
                                            dmusic.setSongUrl(downloadResult.getDownUrl());
                                            bl.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, dmusic);
                                            bl.putInt(SystemConstants.SERVICE_ACTION_KEY, 1);
                                            downloadService.putExtras(bl);
                                            startService(downloadService);

                                        } else {
                                            UIHelper.ToastMessage(MusicDetailActivity.this, downloadResult.getResMsg());
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    UIHelper.ToastMessage(MusicDetailActivity.this, "移动接口错误，请稍候重试！");
                }
            }
        });

        ringTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dims the background; the popup's dismiss listener undoes this, and both save and
                // cancel dismiss the popup, so the dim is cleared on every exit.
                showBlur(true);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popup = layoutInflater.inflate(R.layout.popup_set_ringtone, null);
                // The final true makes the popup focusable, so its check boxes and buttons receive
                // input.
                final PopupWindow pop = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                TextView save = (TextView) popup.findViewById(R.id.popup1_save);
                TextView cancel = (TextView) popup.findViewById(R.id.popup1_cancel);
                final CheckBox check1 = (CheckBox) popup.findViewById(R.id.popup1_check1);
                final CheckBox check2 = (CheckBox) popup.findViewById(R.id.popup1_check2);
                final CheckBox check3 = (CheckBox) popup.findViewById(R.id.popup1_check3);

                save.setClickable(true);
                cancel.setClickable(true);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isCheck1 = check1.isChecked();
                        boolean isCheck2 = check2.isChecked();
                        boolean isCheck3 = check3.isChecked();
                        // Local songs are applied at once: each checked box sets the file's URI as
                        // the default ringtone, alarm or notification sound, and unchecked types
                        // are left unchanged.
                        if (music.getType().equals(MusicType.local)) {
                            Uri newUri = Uri.fromFile(new File (music.getSongUrl()));
                            if (isCheck1) {
                                RingtoneManager.setActualDefaultRingtoneUri(MusicDetailActivity.this,RingtoneManager.TYPE_RINGTONE,newUri);
                            }
                            if (isCheck2) {
                                RingtoneManager.setActualDefaultRingtoneUri(MusicDetailActivity.this,RingtoneManager.TYPE_ALARM,newUri);
                            }
                            if (isCheck3) {
                                RingtoneManager.setActualDefaultRingtoneUri(MusicDetailActivity.this,RingtoneManager.TYPE_NOTIFICATION,newUri);
                            }
                            AppCache.getInstance().setRingChanged();
                            UIHelper.ToastMessage(MusicDetailActivity.this, "设置铃声成功！");
                        } else {
                            // Other songs are downloaded first. songUrl on music itself is
                            // overwritten with the ring-listen address, so later actions on this
                            // screen see that URL. The file is saved with the 振铃_ prefix through
                            // the download service, using action 1.
                            Bundle bl = new Bundle();
                            music.setSongUrl(music.getRingListenDir());
                            DMusicInfo dmusic = new DMusicInfo(music);
                            dmusic.setLocalPath("振铃_" + music.getSongName() + ".mp3");
                            bl.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, dmusic);
                            bl.putInt(SystemConstants.SERVICE_ACTION_KEY, 1);
                            downloadService.putExtras(bl);
                            startService(downloadService);

                            //下载完成后设置铃声
                            DownloadMusic dm = new DownloadMusic(MusicDetailActivity.this);
                            // The three choices are stored under the song's extId, which ties them
                            // to the download just started.
                            dm.saveRingtoneSet(dmusic.getExtId(), isCheck1, isCheck2, isCheck3);

                        }
                        pop.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                // 响应返回键必须的语句
                ColorDrawable dw = new ColorDrawable(0x00000000);
                // Together with setOutsideTouchable(true), this transparent background lets a tap
                // outside the popup close it.
                pop.setBackgroundDrawable(dw);
                // 添加pop窗口关闭事件
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBlur(false);
                    }
                });
                // A popup created on this click is never already showing, so this shows it
                // centred.
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            }
        });

        cailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buys the song as a ringback tone. "000000" toasts success, any other code toasts
                // the service message, and a null result shows nothing.
                RingbackManagerInterface.buyRingBack(MusicDetailActivity.this, music.getExtId(), new CMMusicCallback<Result>() {
                    @Override
                    public void operationResult(Result ret) {
                        if (ret != null && ("000000").equals(ret.getResCode())) {
                            UIHelper.ToastMessage(MusicDetailActivity.this, "彩铃购买成功！");
                        } else if (ret != null && !("000000").equals(ret.getResCode())) {
                            UIHelper.ToastMessage(MusicDetailActivity.this, ret.getResMsg());
                        }
                    }
                });
            }
        });

        trylis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until receiver gets PLAYING, PAUSE, STOPED or FINISHED
                // and enables it again.
                view.setEnabled(false);
                view.setClickable(false);
                // When the first test holds, the second clause reduces to haveCrbt() or
                // haveRing(). Only cmcc songs with either flag get listen type 1; other songs keep
                // their current listen type.
                if(music.getType().equals(MusicType.cmcc)&& (!music.getType().equals(MusicType.cmcc) || music.haveCrbt()|| music.haveRing())  )
                {
                    music.setCmccListenType(1);
                }
                playMusic(music);
            }
        });

        gift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Gives the song as a ringback tone, with the same result-code handling as the buy
                // button.
                RingbackManagerInterface.giveRingBack(MusicDetailActivity.this, music.getExtId(),
                        new CMMusicCallback<Result>() {
                            @Override
                            public void operationResult(Result result) {
                                if (result != null && "000000".equals(result.getResCode())) {
                                    UIHelper.ToastMessage(MusicDetailActivity.this, "彩铃赠送成功！");
                                } else if (result != null && !("000000").equals(result.getResCode())) {
                                    UIHelper.ToastMessage(MusicDetailActivity.this, result.getResMsg());
                                }
                            }

                        });
            }
        });

        proSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is sent only when the user releases the thumb, not on every progress
                // change. Progress is in the same units as the duration used as the bar's maximum.
                Bundle bl = new Bundle();
                bl.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.SEEK_TO);
                bl.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
                bl.putInt(SystemConstants.SERVICE_POSITION_KEY, seekBar.getProgress());
                musicService.putExtras(bl);
                startService(musicService);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // Starting state: zero elapsed, the full duration at the end, and an empty bar until the
        // first UPDATE_INFO broadcast.
        startPos.setText(UnitUtils.formatTime(0));
        endPos.setText(UnitUtils.formatTime(music.getDuration()));
        proSeekbar.setMax(music.getDuration());
        proSeekbar.setProgress(0);
    }

    /**
     * Turns hundredths into a yuan string: "150" becomes 1.5 and so "1.5元". "200" gives "2元"
     * because the ## digits are optional, and "5" gives "0.05元" because of the #0 integer part. A
     * null or empty price gives just "元".
     */
    private String formatPrice(String price) {
        String result = "";
        if (price != null && !price.equals("")) {
            int iPrice = Integer.parseInt(price);
            double dprice = iPrice / 100.0;
            DecimalFormat df = new DecimalFormat("#0.##");
            result = df.format(dprice);
        }
        return result + "元";
    }

    private void showBlur(boolean isBlur) {
        // Shows or hides the dim overlay behind the ringtone popup, looking it up again on each
        // call.
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bac_dim_layout);
        if (isBlur) {
            bgLayout.setVisibility(View.VISIBLE);
        } else {
            bgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field; the given MusicInfo and the PLAY action go to the music
     * service through the shared Intent.
     */
    private void playMusic(MusicInfo music) {
        Bundle bl = new Bundle();
        bl.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
        bl.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.PLAY);
        musicService.putExtras(bl);
        startService(musicService);
    }

    /**
     * Turns player status broadcasts into view updates. The intent must carry a MusicStatus, and
     * statuses not listed leave the views unchanged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Resources res = context.getResources();
            MusicStatus musicStatus = (MusicStatus) intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);

            switch (musicStatus.getPlayStatus()) {

                case MusicPlayStatus.PAUSE:
                case MusicPlayStatus.STOPED:
                case MusicPlayStatus.FINISHED: {
                    Drawable drawable_trys = res.getDrawable(R.drawable.music_action_try_play);
                    // setCompoundDrawables draws with the drawable's own bounds, so the bounds are
                    // set to its minimum size first.
                    drawable_trys.setBounds(0, 0, drawable_trys.getMinimumWidth(), drawable_trys.getMinimumHeight());
                    trylis.setCompoundDrawables(null, drawable_trys, null, null);

                    trylis.setEnabled(true);
                    // The tag keeps the last play status shown on the button.
                    trylis.setTag(musicStatus.getPlayStatus());
                    trylis.setClickable(true);

                    // 播放结束时进度归零
                    if (musicStatus.getPlayStatus() == MusicPlayStatus.FINISHED) {
                        startPos.setText(UnitUtils.formatTime(0));
                        endPos.setText(UnitUtils.formatTime(music.getDuration()));
                        proSeekbar.setMax(music.getDuration());
                        proSeekbar.setProgress(0);
                    }
                }
                break;

                case MusicPlayStatus.UPDATE_INFO:
                {
                    // Each progress broadcast resets the bar's maximum as well as its position, so
                    // a total duration that differs from the initial value is used.
                    startPos.setText(UnitUtils.formatTime(musicStatus.getCurrPosition()));
                    endPos.setText(UnitUtils.formatTime(musicStatus.getTotalDuration()));
                    proSeekbar.setMax(musicStatus.getTotalDuration());
                    proSeekbar.setProgress(musicStatus.getCurrPosition());
                }
                break;

                case MusicPlayStatus.PLAYING: {
                    Drawable drawable_trys = res.getDrawable(R.drawable.music_action_try_pause);
                    drawable_trys.setBounds(0, 0, drawable_trys.getMinimumWidth(), drawable_trys.getMinimumHeight());
                    trylis.setCompoundDrawables(null, drawable_trys, null, null);
                    trylis.setEnabled(true);
                    trylis.setTag(MusicPlayStatus.PLAYING);
                    trylis.setClickable(true);
                }
                break;

                case MusicPlayStatus.ERROR_MESSAGE: {
                    UIHelper.ToastMessage(MusicDetailActivity.this, musicStatus.getMessage());
                }
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three receivers registered in onCreate are removed; then a STOP request for the
        // current song is sent to the music service.
        unregisterReceiver(downloadRec);
        unregisterReceiver(tryBr);
        unregisterReceiver(receiver);

        Bundle bl = new Bundle();
        bl.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
        bl.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.STOP);
        musicService.putExtras(bl);
        startService(musicService);
    }

    /**
     * Records the play status on the MusicInfo carried in the broadcast (the local music shadows
     * the field), for cmcc and self songs only.
     */
    class TryButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MusicInfo music = (MusicInfo) intent.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
            MusicStatus musicStatus = (MusicStatus) intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);
            // Error broadcasts are skipped here; receiver shows their message instead.
            if (musicStatus.getPlayStatus() == MusicPlayStatus.ERROR_MESSAGE) {
                return;
            }
            if (music.getType()
                    .equals(MusicType.cmcc) || music.getType().equals(MusicType.self)) {
                switch (musicStatus.getPlayStatus()) {
                    case MusicPlayStatus.PLAYING:
                        updateMusicData(music, MusicPlayStatus.PLAYING);
                        break;

                    case MusicPlayStatus.PAUSE:
                    case MusicPlayStatus.STOPED:
                    case MusicPlayStatus.FINISHED:
                        // Paused, stopped and finished all become PAUSE on the song.
                        updateMusicData(music, MusicPlayStatus.PAUSE);
                        break;
                }
            }
        }
    }

    private void showProgress() {

        // Starts the detail query; initGUI follows in its onPostExecute.
        new QueryTask().execute();
    }

    //更新播放状态等数据：测试听、停止、暂停等
    public void updateMusicData(MusicInfo music, int status) {
        music.setPlayStatus(status);
    }
}
