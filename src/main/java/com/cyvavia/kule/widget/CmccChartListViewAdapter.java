/*
 * Binds ChartInfo records to rows that show a chart name and a drawable the record already holds,
 * with no loading by URL. getView inflates chart_list_item only when no recycled view is offered,
 * keeps the name and image views in a ListItemView tag, and reuses them after that.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;

import java.util.List;

public class CmccChartListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<ChartInfo> listItems;

	public CmccChartListViewAdapter(Context context, List<ChartInfo> data) {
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
		// All positions report id 0, so the adapter gives no distinct row ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.chart_list_item, null);
			listItemView = new ListItemView();
			listItemView.chartName = (TextView) convertView
					.findViewById(R.id.chart_name);
			listItemView.chartImg = (ImageView) convertView
					.findViewById(R.id.chart_img);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		ChartInfo chart = listItems.get(position);
		listItemView.chartName.setText(chart.getChartName());
		// The image comes straight from the record's drawable. Setting it on every bind replaces
		// whatever a recycled row showed, and a null drawable clears the image.
		listItemView.chartImg.setImageDrawable(chart.getDrawable());
		return convertView;
	}

	static class ListItemView {
		public TextView chartName;
		public ImageView chartImg;
	}

}
