/*
 * Binds NewInfo items to rows showing a picture, title, issuer and issue time, reusing inflated
 * rows through a ListItemView holder stored in each row's tag.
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
import com.cyvavia.kule.common.NewInfo;

import java.util.List;

public class NewListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private List<NewInfo> listItems;

	static class ListItemView {
		public ImageView image;
		public TextView title;
		public TextView issueBy;
		public TextView issueTime;
	}

	public NewListViewAdapter(Context context, List<NewInfo> data) {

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
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// Only a new row is inflated and has its views looked up; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.new_list_item, null);
			listItemView = new ListItemView();
			listItemView.image = (ImageView) convertView.findViewById(R.id.news_list_pic);
			listItemView.title = (TextView) convertView.findViewById(R.id.news_list_title);
			listItemView.issueBy = (TextView) convertView.findViewById(R.id.news_list_issue_by);
			listItemView.issueTime = (TextView) convertView.findViewById(R.id.news_list_issue_time);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		NewInfo newInfo = listItems.get(position);
		// 设置图片(需要去网络异步加载图片)
		ImageLoader.getInstance().displayImage(newInfo.getListPic(), listItemView.image);
		listItemView.title.setText(newInfo.getTitle());
		listItemView.issueBy.setText(newInfo.getIssueBy());
		listItemView.issueTime.setText(newInfo.getIssueTime());
		return convertView;
	}

}
