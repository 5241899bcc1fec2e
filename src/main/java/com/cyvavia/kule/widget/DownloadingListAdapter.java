/*
 * Renders rows of a download queue. Each list element is a map whose first entry pairs a
 * DMusicInfo song with its DownloadStatus. getView reuses rows through a ListItemView tag, writes
 * the song name, and then switches on the numeric status to show either a colored status label or
 * a progress bar with a size label. Each row's cancel button puts the song and action code 3 into
 * the shared downloadService intent and starts the service with it.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.DownloadStatus;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UnitUtils;

import java.util.List;
import java.util.Map;

public class DownloadingListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Each element is read only through its first entry. An empty map makes next() throw
	 * NoSuchElementException, and any further entries are not shown.
	 */
	private List<Map<DMusicInfo, DownloadStatus>> listItems;
	private Context context;
	/**
	 * One intent is shared by every row's cancel button. Each click overwrites the same extras
	 * keys before the service starts.
	 */
	private Intent downloadService;

	public DownloadingListAdapter(Context context,
			List<Map<DMusicInfo, DownloadStatus>> data, Intent downloadService) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = data;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.download_downloading_item, null);
			listItemView = new ListItemView();
			listItemView.statusImg = (ImageView) convertView
					.findViewById(R.id.download_downloading_status_img);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.download_downloading_songname);
			listItemView.downloadingPro = (ProgressBar) convertView
					.findViewById(R.id.download_downloading_progress);
			listItemView.statusText = (TextView) convertView
					.findViewById(R.id.download_downloading_status_text);
			listItemView.musicSize = (TextView) convertView
					.findViewById(R.id.download_downloading_size);
			listItemView.cancel = (Button) convertView
					.findViewById(R.id.download_cancel);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Map<DMusicInfo, DownloadStatus> musicMap = listItems.get(position);
		// Only the first entry of the map is used for this row.
		final Map.Entry<DMusicInfo, DownloadStatus> entry = musicMap
				.entrySet().iterator().next();
		final DMusicInfo music = entry.getKey();
		DownloadStatus status = entry.getValue();

		listItemView.name.setText(music.getSongName());

		// Each listed status sets the visibility of the bar, the size label and the status text
		// explicitly, because a recycled row may still show another item's state. A status not
		// listed, such as 6 or 7, falls to default and leaves the recycled views unchanged.
		switch (status.getStatus()) {
		// Statuses -1 and 8 show the same label text in red (255, 0, 0) and hide the bar and the
		// size label.
		case -1:
			listItemView.downloadingPro.setVisibility(View.GONE);
			listItemView.musicSize.setVisibility(View.GONE);
			listItemView.statusText.setText("下载错误");
			listItemView.statusText.setTextColor(Color.rgb(255, 0, 0));
			listItemView.statusText.setVisibility(View.VISIBLE);
			break;
		// Statuses 0, 1 and 4 show the same label text in light gray (240, 240, 240) with the bar
		// and the size label hidden.
		case 0:
			listItemView.downloadingPro.setVisibility(View.GONE);
			listItemView.musicSize.setVisibility(View.GONE);
			listItemView.statusText.setText("等待下载");
			listItemView.statusText.setTextColor(Color.rgb(240, 240, 240));
			listItemView.statusText.setVisibility(View.VISIBLE);
			break;
		case 1:
			listItemView.downloadingPro.setVisibility(View.GONE);
			listItemView.musicSize.setVisibility(View.GONE);
			listItemView.statusText.setText("等待下载");
			listItemView.statusText.setTextColor(Color.rgb(240, 240, 240));
			listItemView.statusText.setVisibility(View.VISIBLE);
			break;
		case 2:
			listItemView.downloadingPro.setVisibility(View.VISIBLE);
			// Status 2 uses status.getSize() both as the bar maximum and as a single-value size
			// label with no current part. Case 3 can later take that label text as its total when
			// the song reports no total size.
			listItemView.downloadingPro.setMax(status.getSize());
			listItemView.musicSize.setText(UnitUtils.bytes2Mb(status.getSize())
					+ "MB");
			listItemView.musicSize.setVisibility(View.VISIBLE);
			listItemView.statusText.setVisibility(View.GONE);
			break;
		case 3:
			// The current byte count comes from the status. When the status reports 0 or less, it
			// falls back to the song's stored current size.
			int currSize = status.getSize();
			if (currSize <= 0) {
				currSize = music.getCurrentSize();
			}
			listItemView.downloadingPro.setVisibility(View.VISIBLE);
			// The maximum is replaced only when the song's total is positive. Otherwise the bar
			// keeps the maximum from an earlier bind of this view, for example the one set by
			// status 2.
			if (music.getTotalSize() > 0) {
				listItemView.downloadingPro.setMax(music.getTotalSize());
			}
			listItemView.downloadingPro.setProgress(currSize);

			String tsize = null;

			// The total part is the song's total size. Without one it is reused from the label
			// already shown. For example, "1.5MB/4.2MB" yields "4.2MB", so the new text becomes the
			// current size plus "MB/4.2MB". An empty label falls back to the song's total size.
			String tmpStr = listItemView.musicSize.getText().toString();
			if (music.getTotalSize() > 0) {
				tsize = UnitUtils.bytes2Mb(music.getTotalSize()) + "MB";
			} else if (tmpStr.contains("/")) {
				tsize = tmpStr.substring(tmpStr.lastIndexOf("/") + 1,
						tmpStr.length());
			} else if (tmpStr != null && !tmpStr.equals("")) {
				tsize = tmpStr;
			} else {
				// Reached only when the total is not positive and the label is empty, so the total
				// part is built from that non-positive size.
				tsize = UnitUtils.bytes2Mb(music.getTotalSize()) + "MB";
			}
			listItemView.musicSize.setText(UnitUtils
					.bytes2Mb(currSize) + "MB/" + tsize);
			listItemView.musicSize.setVisibility(View.VISIBLE);
			listItemView.statusText.setVisibility(View.GONE);
			break;
		case 4:
			listItemView.downloadingPro.setVisibility(View.GONE);
			listItemView.musicSize.setVisibility(View.GONE);
			listItemView.statusText.setText("等待下载");
			listItemView.statusText.setTextColor(Color.rgb(240, 240, 240));
			listItemView.statusText.setVisibility(View.VISIBLE);
			break;
		case 5:
			listItemView.downloadingPro.setVisibility(View.GONE);
			listItemView.musicSize.setVisibility(View.GONE);
			listItemView.statusText.setText("暂停中");
			listItemView.statusText.setTextColor(Color.rgb(240, 240, 240));
			listItemView.statusText.setVisibility(View.VISIBLE);
			break;
		case 8:
			listItemView.downloadingPro.setVisibility(View.GONE);
			listItemView.musicSize.setVisibility(View.GONE);
			listItemView.statusText.setText("下载错误");
			listItemView.statusText.setTextColor(Color.rgb(255, 0, 0));
			listItemView.statusText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// A fresh listener is set on every bind so that a recycled button acts on the song now at
		// this position. The variable music is final so the anonymous class can capture it.
		listItemView.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle b = new Bundle();
				b.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
				// The song and action code 3 travel as extras under the SystemConstants keys. The
				// intent is then started as a service, not an activity.
				b.putInt(SystemConstants.SERVICE_ACTION_KEY, 3);
				downloadService.putExtras(b);
				context.startService(downloadService);

			}
		});
		return convertView;
	}

	/**
	 * Holds the views looked up once in a newly inflated row. It is stored as the row's tag so
	 * recycled rows skip findViewById.
	 */
	private static class ListItemView {
		public ImageView statusImg;
		public TextView name;
		public ProgressBar downloadingPro;
		public TextView statusText;
		public TextView musicSize;
		public Button cancel;
	}
}
