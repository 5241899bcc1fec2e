/*
 * Lists MusicInfo items for ringtone selection, numbering each row and showing the duration for
 * collapsed items or a set action for expanded ones. Tapping the set label on an expanded row
 * opens a popup whose three checkboxes set the song file as the default ringtone, alarm or
 * notification sound. The hosting Activity is dimmed while the popup is open, so the context must
 * be that Activity, since showBlur casts it.
 */
package com.cyvavia.kule.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicType;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.common.UnitUtils;

import java.io.File;
import java.util.List;

public class SetToneListAdapter extends BaseAdapter {

	private List<MusicInfo> listItems;
	private LayoutInflater listContainer; // 视图容器
	private Context context;

	static class ListItemView { // 自定义控件集合
		public TextView name;
		public TextView singer;
		public TextView playOrSn;
		public TextView setter;
	}

	public SetToneListAdapter(Context context, List<MusicInfo> data) {
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		listItems = data;
		this.context = context;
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
		// 自定义视图
		ListItemView listItemView;
		// A null convertView means a new row is inflated and its views are cached in the tag;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			// 获取列表项布局文件的视图
			convertView = listContainer.inflate(R.layout.set_ringtone_listitem, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.name = (TextView) convertView.findViewById(R.id.set_ringtone_songname);
			listItemView.singer = (TextView) convertView.findViewById(R.id.set_ringtone_singername);
			listItemView.playOrSn = (TextView) convertView.findViewById(R.id.set_ringtone_sn);
			listItemView.setter = (TextView) convertView.findViewById(R.id.set_ringtone_setter);
			// 设置控件集到convertView
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.set_ringtone_layout);

		// 设置文字
		final MusicInfo music = listItems.get(position);
		// Both branches set the background colour, so a reused row does not keep the previous
		// item's tint. Expanded rows get a light blue at alpha 60 of 255, about a quarter opacity,
		// and the setter shows a set action, with a different label for crbt items. Collapsed rows
		// show the formatted duration in the same view.
		if (music.isExpanded()) {
			layout.setBackgroundColor(Color.rgb(165, 195, 216));
			layout.getBackground().setAlpha(60);
			String setStr = "设置铃声";
			if(music.getType().equals(MusicType.crbt)){
				setStr = "设为默认彩铃";
			}
			listItemView.setter.setText(setStr);
		} else {
			layout.setBackgroundColor(Color.rgb(255, 255, 255));
			listItemView.setter.setText(UnitUtils.formatTime(music.getDuration()));
		}
		listItemView.name.setText(music.getSongName());
		listItemView.singer.setText(music.getSingerName());
		// Numbers rows from 1, so position 0 shows "1".
		listItemView.playOrSn.setText((position + 1) + "");

		// 设置铃声单击事件
		listItemView.setter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clicks on a collapsed row do nothing, because the setter then holds the duration
				// rather than an action.
				if (music.isExpanded()) {
				// 设置铃声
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

						// The song URL is treated as a file path. check1, check2 and check3 set
						// the ringtone, alarm and notification defaults respectively, and any
						// unticked ones are left unchanged.
						Uri newUri = Uri.fromFile(new File(music.getSongUrl()));
						if (isCheck1) {
							RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
						}
						if (isCheck2) {
							RingtoneManager.setActualDefaultRingtoneUri(listContainer.getContext(), RingtoneManager.TYPE_ALARM, newUri);
						}
						if (isCheck3) {
							RingtoneManager.setActualDefaultRingtoneUri(listContainer.getContext(), RingtoneManager.TYPE_NOTIFICATION,
									newUri);
						}

						// The toast appears even when no checkbox is ticked and nothing was
						// changed.
						UIHelper.ToastMessage(context, "设置铃声成功！");
						pop.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});

				// The transparent background drawable lets the popup close on outside touches, and
				// the dismiss listener then hides the dim layer however the popup was closed.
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

				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// The popup is centred in the window that holds the clicked view.
					pop.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
				}
			}
		});

		return convertView;
	}

	/**
	 * Toggles the bac_dim_layout view of the hosting Activity. A non-Activity context throws
	 * ClassCastException, and a layout without that view gives a NullPointerException.
	 */
	private void showBlur(boolean isBlur) {
		RelativeLayout bgLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.bac_dim_layout);
		if (isBlur)
			bgLayout.setVisibility(View.VISIBLE);
		else
			bgLayout.setVisibility(View.GONE);
	}

}
