/*
 * Fills a grid or list with ChartInfo cards, each a picture loaded by URL through the shared
 * ImageLoader and a name. The column count passed in divides the screen width to size each picture
 * as a square. That size is computed once for each inflated row, and later binds reuse the row
 * through a ListItemView tag. The constructor takes an Activity because the display metrics are
 * read through its window manager.
 */
package com.cyvavia.kule.widget;

import android.app.Activity;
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

public class GeDanViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Activity act;
	private List<ChartInfo> listItems;
	/**
	 * The number of columns must not be zero, since getView divides the screen width by it.
	 */
	private int col;

	public GeDanViewAdapter(Activity context, List<ChartInfo> data, int col) {
		this.act = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
		this.col = col;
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
			convertView = listContainer.inflate(R.layout.ge_dan_item, null);
			listItemView = new ListItemView();
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.hot_list_item_img);

			ViewGroup.LayoutParams lp = listItemView.image
					.getLayoutParams();

			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;

			// For col 3 on a 720-pixel screen, each side becomes 720 / 3 - 5 = 235 pixels.
			// Recycled rows keep the size set at inflation.
			lp.height = screenW / col - 5;
			lp.width = screenW / col - 5;

			listItemView.title = (TextView) convertView
					.findViewById(R.id.hot_list_item_text);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		ChartInfo chart = listItems.get(position);
		// The URL goes to the loader on every bind with no null or empty check. This adapter never
		// changes the picture's visibility.
		ImageLoader.getInstance().displayImage(chart.getChartPicUrl(),
				listItemView.image);
		listItemView.title.setText(chart.getChartName());
		return convertView;
	}

	static class ListItemView {
		public ImageView image;
		public TextView title;
	}

}
