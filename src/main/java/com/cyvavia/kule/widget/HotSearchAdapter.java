/*
 * Shows HotSearch entries as rows of a keyword and a hit count. getView inflates
 * hot_search_listitem only when no recycled view is offered, keeps both text views in a
 * ListItemView tag, and refills them from the entry at the position on every call.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.HotSearch;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<HotSearch> listItems;

	public HotSearchAdapter(Context context, List<HotSearch> data) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.hot_search_listitem,
					null);
			listItemView = new ListItemView();
			listItemView.keyWord = (TextView) convertView
					.findViewById(R.id.hot_search_key_word);
			listItemView.hitCount = (TextView) convertView
					.findViewById(R.id.hot_search_hit_count);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		HotSearch hot = listItems.get(position);
		listItemView.keyWord.setText(hot.getKeyWord());
		// The count is turned into text by concatenation and gets the 次 suffix, so a count of 120
		// shows as 120次.
		listItemView.hitCount.setText(hot.getHitCount() + "次");
		return convertView;
	}

	static class ListItemView {
		public TextView keyWord;
		public TextView hitCount;
	}

}
