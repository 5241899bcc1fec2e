/*
 * Binds each MusicInfo in a list to a row with name, singer and duration, plus a panel of action
 * buttons that is shown only for expanded items. getView reuses rows through a ListItemView holder
 * and rebinds every click listener on each call, so the buttons always act on the item at the
 * current position. A click does one of five things: it sets system sounds from a popup, calls the
 * RingbackManagerInterface or FullSongManagerInterface request methods, starts the shared
 * download-service Intent, starts MusicService to play, or opens a share dialog. showBlur toggles
 * a dim layer in the hosting Activity while a popup is open, so the context passed in must be that
 * Activity.
 */
package com.cyvavia.kule.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.MusicAction;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicPlayStatus;
import com.cyvavia.kule.common.MusicType;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.common.UnitUtils;
import com.cyvavia.kule.service.AppCache;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.service.MusicService;

import java.io.File;
import java.util.List;

public class MusicListViewAdapter extends BaseAdapter {

	private List<MusicInfo> listItems;
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Intent supplied by the caller and reused for every download request; each request puts its
	 * extras into this same object before starting it, replacing earlier values under the same
	 * keys.
	 */
	private Intent downloadService;

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ListItemView {
		public TextView name;
		public TextView singer;
		public TextView time;
		public TextView download;
		public TextView ringTone;
		public TextView zhenling;
		public TextView trylis;
		public TextView gift;
		public TextView share;
	}

	public MusicListViewAdapter(Context context, List<MusicInfo> data, Intent downloadService) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
		this.downloadService = downloadService;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are cached; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.music_listitem, null);

			listItemView = new ListItemView();

			listItemView.name = (TextView) convertView.findViewById(R.id.music_info_songname);
			listItemView.singer = (TextView) convertView.findViewById(R.id.music_info_singername);
			listItemView.time = (TextView) convertView.findViewById(R.id.music_info_time);
			listItemView.download = (TextView) convertView.findViewById(R.id.music_action_download);
			listItemView.ringTone = (TextView) convertView.findViewById(R.id.music_action_ringTone);
			listItemView.zhenling = (TextView) convertView.findViewById(R.id.music_action_zhenling);
			listItemView.trylis = (TextView) convertView.findViewById(R.id.music_action_trylis);
			listItemView.gift = (TextView) convertView.findViewById(R.id.music_action_gift);
			listItemView.share = (TextView) convertView.findViewById(R.id.music_action_share);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The action panel is not in the holder, so it is looked up on every bind; its visibility
		// follows the item's expanded flag, which playMusic sets to true.
		LinearLayout musicActLayout = (LinearLayout) convertView.findViewById(R.id.music_action);

		final MusicInfo music = listItems.get(position);
		if (!music.isExpanded()) {
			musicActLayout.setVisibility(View.GONE);
		} else {
			musicActLayout.setVisibility(View.VISIBLE);
		}
		// Only PLAYING and PAUSE change the try-listen icon: PLAYING shows the pause drawable and
		// PAUSE the play drawable, and both re-enable the button that its click handler disables.
		// For any other status, the icon and the enabled state are not touched here. setBounds
		// uses the drawable's minimum size because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, needs bounds set beforehand.
		if (music.getPlayStatus() == MusicPlayStatus.PLAYING) {
			Drawable tryPlayStop = context.getResources().getDrawable(R.drawable.music_action_try_pause);
			tryPlayStop.setBounds(0, 0, tryPlayStop.getMinimumWidth(), tryPlayStop.getMinimumHeight());
			listItemView.trylis.setCompoundDrawables(null, tryPlayStop, null, null);
			listItemView.trylis.setEnabled(true);
		} else if (music.getPlayStatus() == MusicPlayStatus.PAUSE) {
			Drawable tryPlayPlay = context.getResources().getDrawable(R.drawable.music_action_try_play);
			tryPlayPlay.setBounds(0, 0, tryPlayPlay.getMinimumWidth(), tryPlayPlay.getMinimumHeight());
			listItemView.trylis.setCompoundDrawables(null, tryPlayPlay, null, null);
			listItemView.trylis.setEnabled(true);
		}

		listItemView.name.setText(music.getSongName());
		listItemView.singer.setText(music.getSingerName());
		listItemView.time.setText(UnitUtils.formatTime(music.getDuration()));

		// Listeners are created anew on each bind and capture the final music of this position, so
		// a recycled row never acts on its previous item.
		listItemView.download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Shows the dim layer before the popup opens; the dismiss listener below hides it
				// again however the popup closes.
				showBlur(true);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View popup = inflater.inflate(R.layout.popup_set_ringtone, null);

				// Passing true makes the popup focusable, so its checkboxes and buttons receive
				// input.
				final PopupWindow pop = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				final TextView save = (TextView) popup.findViewById(R.id.popup1_save);
				final TextView cancel = (TextView) popup.findViewById(R.id.popup1_cancel);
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

						// Local songs are applied at once from their file path; check1, check2 and
						// check3 map to the ringtone, alarm and notification defaults. With check1
						// and check3 ticked, for example, the ringtone and the notification sound
						// both point at the song file and the alarm is unchanged.
						if (music.getType().equals(MusicType.local)) {
							Uri newUri = Uri.fromFile(new File(music.getSongUrl()));
							if (isCheck1) {
								RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
							}
							if (isCheck2) {
								RingtoneManager.setActualDefaultRingtoneUri(listContainer.getContext(), RingtoneManager.TYPE_ALARM, newUri);
							}
							if (isCheck3) {
								RingtoneManager.setActualDefaultRingtoneUri(listContainer.getContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
							}
							// Marks the ring as changed in the shared AppCache after the system
							// settings are written.
							AppCache cache = AppCache.getInstance();
							cache.setRingChanged();
							UIHelper.ToastMessage(context, "设置铃声成功！");
						} else {
							// Any other type is downloaded first. The item's own song URL is
							// overwritten with its ring listen dir before it is copied into a
							// DMusicInfo, so the change stays on the shared MusicInfo in the list.
							Bundle bundle = new Bundle();
							music.setSongUrl(music.getRingListenDir());
							DMusicInfo dmusic = new DMusicInfo(music);
							// The local file name is the song name with a fixed prefix and an .mp3
							// suffix.
							dmusic.setLocalPath("振铃_" + music.getSongName() + ".mp3");
							bundle.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, dmusic);
							bundle.putInt(SystemConstants.SERVICE_ACTION_KEY, 1);
							downloadService.putExtras(bundle);
							context.startService(downloadService);
							DownloadMusic dm = new DownloadMusic(context);
							// The three checkbox choices are recorded under the song's ext id
							// through DownloadMusic rather than applied here.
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

				// A background drawable is set alongside outside-touchable because PopupWindow
				// relies on a background to dismiss on outside touches; colour 0 is fully
				// transparent.
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);

				ColorDrawable dw = new ColorDrawable(0);
				pop.setBackgroundDrawable(dw);

				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						showBlur(false);
					}
				});

				// The popup is centred in the window that holds the clicked view.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			}

		});

		listItemView.ringTone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A non-null result with code "000000" is treated as success. Any other code shows
				// the result's own message, and a null result shows nothing.
				RingbackManagerInterface.buyRingBack(context, music.getExtId(), new CMMusicCallback<Result>() {

					public void operationResult(Result ret) {
						if (ret != null && "000000".equals(ret.getResCode())) {
							UIHelper.ToastMessage(context, "彩铃购买成功！");
						} else if (ret != null && !"000000".equals(ret.getResCode())) {
							UIHelper.ToastMessage(context, ret.getResMsg());
						}
					}
				});
			}

		});

		listItemView.zhenling.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Any exception thrown out of the request call is shown as a toast instead of
				// propagating.
				try {
					FullSongManagerInterface.getFullSongDownloadUrl(context, music.getExtId(), new CMMusicCallback<DownloadResult>() {

						@Override
						public void operationResult(DownloadResult downloadResult) {
							if (downloadResult != null) {
								// On success, the download URL from the result replaces the copy's
								// song URL. The file is saved under the song name plus .mp3, then
								// queued through the shared download Intent with action value 1.
								if (downloadResult != null && downloadResult.getResCode().equals("000000")) {
									Bundle bundle = new Bundle();
									DMusicInfo dmusic = new DMusicInfo(music);
									dmusic.setLocalPath(music.getSongName() + ".mp3");
									dmusic.setSongUrl(downloadResult.getDownUrl());
									bundle.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, dmusic);
									bundle.putInt(SystemConstants.SERVICE_ACTION_KEY, 1);
									downloadService.putExtras(bundle);
									context.startService(downloadService);
								} else {
									UIHelper.ToastMessage(context, downloadResult.getResMsg());
								}
							}
						}
					});
				} catch (Exception e) {
					UIHelper.ToastMessage(context, "移动接口错误，请稍候重试！");
				}
			}

		});

		listItemView.trylis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// -- 试听图标不可点击
				view.setEnabled(false);
				// The button stays disabled until getView rebinds the row with a PLAYING or PAUSE
				// status. For cmcc items that have a crbt or a ring, listen type 1 is set on the
				// item before playback; items of any other type, and cmcc items with neither, are
				// played as they are.
				if (music.getType().equals(MusicType.cmcc)) {
					if (music.getType().equals(MusicType.cmcc) && (!music.haveCrbt() && !music.haveRing())) {
						// 无彩铃也无振铃则直接播放
						playMusic(music);
					} else {
						// 有彩铃或振铃，先设置试听类型再播放
						music.setCmccListenType(1);
						playMusic(music);
					}
				} else {
					playMusic(music);
				} 
			}

		});

		listItemView.gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Gift results are handled like the purchase above: "000000" shows success, other
				// codes show the returned message, and null shows nothing.
				RingbackManagerInterface.giveRingBack(context, music.getExtId(), new CMMusicCallback<Result>() {
					public void operationResult(Result result) {
						if (result != null && "000000".equals(result.getResCode())) {
							UIHelper.ToastMessage(context, "彩铃赠送成功！");
						} else if (result != null && !"000000".equals(result.getResCode())) {
							UIHelper.ToastMessage(context, result.getResMsg());
						}
					}
				});
			}

		});

		listItemView.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ShareSDK is initialised on every share click, before the OnekeyShare dialog is
				// built with the app icon, the app name and a text that includes the song name.
				ShareSDK.initSDK(context);

				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
				oks.setText("我在正使用【九九音乐】收听"
						+ music.getSongName()
						+ ",你也下载个来试试!下载地址：http://www.music-app.example/app/player.apk  ");
				// 启动分享GUI
				oks.show(context);

			}
		});

		// Visibility is set after the listeners, and later rules override earlier ones. For
		// example, a local song without a ring first has download hidden here, then shown again by
		// the local-type rule below.
		if (!music.haveCrbt()) {
			listItemView.ringTone.setVisibility(View.GONE);
			listItemView.gift.setVisibility(View.GONE);
		} else {
			listItemView.ringTone.setVisibility(View.VISIBLE);
			listItemView.gift.setVisibility(View.VISIBLE);
		}
		if (!music.haveRing()) {
			listItemView.download.setVisibility(View.GONE);
		} else {
			listItemView.download.setVisibility(View.VISIBLE);
		}
		// Local songs always show the download button and hide zhenling, whatever haveRing
		// returned.
		if (MusicType.local.equals(music.getType())) {
			listItemView.zhenling.setVisibility(View.GONE);
			listItemView.download.setVisibility(View.VISIBLE);
		}
		// The try-listen button is shown only for cmcc items whose haveTry is true.
		if (!MusicType.cmcc.equals(music.getType()) || !music.haveTry()) {
			listItemView.trylis.setVisibility(View.GONE);
		} else {
			listItemView.trylis.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Casts the context to Activity and toggles its bac_dim_layout view. A context that is not an
	 * Activity throws ClassCastException, and a layout without that view gives a
	 * NullPointerException.
	 */
	private void showBlur(boolean isBlur) {
		RelativeLayout bgLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.bac_dim_layout);
		if (isBlur)
			bgLayout.setVisibility(View.VISIBLE);
		else
			bgLayout.setVisibility(View.GONE);
	}

	/**
	 * Sends the item to MusicService with the PLAY action in a new Intent, then marks the item
	 * expanded so its action panel shows the next time the row is bound.
	 */
	private void playMusic(MusicInfo music) {
		Intent musicService = new Intent(context, MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
		bundle.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.PLAY);
		musicService.putExtras(bundle);
		context.startService(musicService);
		music.setExpanded(true);
	}

}
