/*
 * Binds MusicInfo records to rows that show the song name, the singer and a formatted duration.
 * getView inflates music_listitem only when no recycled view is offered, keeps the three text
 * views in a ListItemView tag, and refills all of them on every call so recycled rows never keep
 * an earlier song's text.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.UnitUtils;

import java.util.List;

public class MusicListAViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<MusicInfo> listItems;
	private Context context;

	public MusicListAViewAdapter(Context context, List<MusicInfo> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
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
		// Every position reports id 0, so rows have no distinct ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.music_listitem, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView
					.findViewById(R.id.music_info_songname);

			listItemView.singer = (TextView) convertView
					.findViewById(R.id.music_info_singername);

			listItemView.time = (TextView) convertView
					.findViewById(R.id.music_info_time);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		MusicInfo music = listItems.get(position);
		listItemView.name.setText(music.getSongName());
		listItemView.singer.setText(music.getSingerName());
		// The duration goes through UnitUtils.formatTime before display, not straight into the
		// text view.
		listItemView.time.setText(UnitUtils.formatTime(music.getDuration()));
		return convertView;
	}

	/**
	 * Caches the three text views of a newly inflated row. It is kept as the row's tag so reused
	 * rows skip findViewById.
	 */
	static class ListItemView {
		public TextView name;
		public TextView singer;
		public TextView time;
	}

}
