/*
 * Shows ListObject entries as rows of a picture loaded by URL through the shared ImageLoader and a
 * title. getView inflates common_list_item only when no recycled view is offered, keeps the
 * picture and title views in a ListItemView tag, and then fills them from the entry at the
 * position. An entry without a picture URL gets its image view hidden.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ListObject;

import java.util.List;

public class CommonListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<ListObject> listItems;
	private Context context;

	public CommonListViewAdapter(Context context, List<ListObject> data) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.common_list_item, null);
			listItemView = new ListItemView();
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.common_list_pic);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.common_list_title);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		ListObject object = listItems.get(position);
		String url = object.getPicUrl();
		// A null or empty URL hides the picture with GONE. Making it VISIBLE in the other branch
		// matters because a recycled row may have been hidden by an earlier entry.
		if (url != null && !"".equals(url)) {
			listItemView.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, listItemView.image);
		} else {
			listItemView.image.setVisibility(View.GONE);
		}
		// The title is set on every bind so a recycled row never keeps an earlier entry's text.
		listItemView.title.setText(object.getTitle());
		return convertView;
	}

	static class ListItemView {
		public ImageView image;
		public TextView title;
	}

}
