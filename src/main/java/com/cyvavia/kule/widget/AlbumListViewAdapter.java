/*
 * Turns a list of ChartInfo records into rows that each show a picture loaded by URL and a name.
 * getView inflates album_list_item only when no recycled view is offered, keeps the found views in
 * a ListItemView stored as the row's tag, and reuses them on later calls. On inflation the picture
 * is sized from the screen width. The Context given to the constructor must be an Activity,
 * because getView casts it to read display metrics.
 */
package com.cyvavia.kule.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;

import java.util.List;

public class AlbumListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<ChartInfo> listItems;
	private Context context;

	public AlbumListViewAdapter(Context context, List<ChartInfo> data) {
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
		// Every position reports id 0, so rows carry no distinct ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.album_list_item, null);
			listItemView = new ListItemView();
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.chart_img);

			listItemView.title = (TextView) convertView
					.findViewById(R.id.chart_name);

			ViewGroup.LayoutParams lp = listItemView.image
					.getLayoutParams();
			// The cast to Activity throws ClassCastException if the adapter was built with a
			// non-Activity Context.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int screenW = dm.widthPixels;

			// The picture becomes a square of half the screen width less 5 pixels, so on a
			// 1080-pixel screen each side is 1080 / 2 - 5 = 535. This runs only for new rows, and
			// recycled rows keep the size set here.
			lp.height = screenW / 2 - 5;
			lp.width = screenW / 2 - 5;
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		ChartInfo object = listItems.get(position);
		String url = object.getChartPicUrl();
		// A null or empty URL hides the picture with GONE so the title takes its space. VISIBLE is
		// set again in the other branch because a recycled row may have been hidden for an earlier
		// item.
		if (url != null && !"".equals(url)) {
			listItemView.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, listItemView.image);
		} else {
			listItemView.image.setVisibility(View.GONE);
		}
		listItemView.title.setText(object.getChartName());
		return convertView;
	}

	static class ListItemView {
		public ImageView image;
		public TextView title;
	}

}
