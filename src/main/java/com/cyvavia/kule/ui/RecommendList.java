/*
 * Fills five recommendation slots on the hosting activity's layout with chart names and cover
 * images fetched from a web service, and opens MusicListActivity for the chart whose image is
 * tapped. The constructor checks connectivity: when online it starts the query at once; otherwise
 * it hides the content and shows the no-network panel, whose refresh link retries once a
 * connection is present. QueryTask downloads and parses the charts off the main thread, sorts them
 * by order id, and hands them to setData on the main thread only if at least five came back.
 */
package com.cyvavia.kule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvavia.kule.AppContext;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendList {
	/**
	 * Activity whose view tree holds the slot views; every view lookup and the launch in
	 * openDetail go through it.
	 */
	private Activity act;
	
	public RecommendList(final Activity act) {
		this.act = act;
		
		final AppContext ac = (AppContext) act.getApplication();
		
		final LinearLayout content = (LinearLayout) act.findViewById(R.id.t2_content);
		
		final RelativeLayout noWifi = (RelativeLayout) act.findViewById(R.id.t2_no_network);
		
		final TextView refresh = (TextView) act.findViewById(R.id.t2_no_network_refresh);
		refresh.setClickable(true);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ac.isNetworkConnected()) {
					noWifi.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					init();
				} else {
					UIHelper.ToastMessage(act, "当前网络不可用，请检查网络设置");
				}
				
			}
		});
		
		if (ac.isNetworkConnected()) {
			init();
		} else {
			content.setVisibility(View.GONE);
			noWifi.setVisibility(View.VISIBLE);
		}			
	}

	/**
	 * Each call starts a new QueryTask, since an AsyncTask instance can be executed only once;
	 * this is what lets the refresh link retry.
	 */
	public void init() {
		new QueryTask().execute();
	}
	
	/**
	 * Requires at least five entries: slot r1 shows index 0 through r5 showing index 4, so after
	 * the sort the lowest order id lands in r1. Each click listener captures the list and reads
	 * the chart again when tapped.
	 */
	private void setData(final List<ChartInfo> allChartQ) {
        //recommend
		ImageView r1Img = (ImageView) act.findViewById(R.id.r1_img);
        TextView r1Title = (TextView) act.findViewById(R.id.r1_title);
        r1Title.setText(allChartQ.get(0).getChartName());
        ImageLoader.getInstance()
        	.displayImage(allChartQ.get(0).getChartPicUrl(), r1Img);
        r1Img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {			
				openDetail(allChartQ.get(0).getChartCode(),allChartQ.get(0).getChartName());							
			}
		});
        
        ImageView r2Img = (ImageView) act.findViewById(R.id.r2_img);
        TextView r2Title = (TextView) act.findViewById(R.id.r2_title);
        r2Title.setText(allChartQ.get(1).getChartName());
        ImageLoader.getInstance()
    		.displayImage(allChartQ.get(1).getChartPicUrl(), r2Img);
        r2Img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openDetail(allChartQ.get(1).getChartCode(),allChartQ.get(1).getChartName());	
			}
		});
        
        ImageView r3Img = (ImageView) act.findViewById(R.id.r3_img);
        TextView r3Title = (TextView) act.findViewById(R.id.r3_title);
        r3Title.setText(allChartQ.get(2).getChartName());
        ImageLoader.getInstance()
        	.displayImage(allChartQ.get(2).getChartPicUrl(), r3Img);
        r3Img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openDetail(allChartQ.get(2).getChartCode(),allChartQ.get(2).getChartName());		
			}
		});
        
        ImageView r4Img = (ImageView) act.findViewById(R.id.r4_img);
        TextView r4Title = (TextView) act.findViewById(R.id.r4_title);
        r4Title.setText(allChartQ.get(3).getChartName());
        ImageLoader.getInstance()
        	.displayImage(allChartQ.get(3).getChartPicUrl(), r4Img);
        r4Img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openDetail(allChartQ.get(3).getChartCode(),allChartQ.get(3).getChartName());		
			}
		});
        
        ImageView r5Img = (ImageView) act.findViewById(R.id.r5_img);
        TextView r5Title = (TextView) act.findViewById(R.id.r5_title);
        r5Title.setText(allChartQ.get(4).getChartName());
        ImageLoader.getInstance()
        	.displayImage(allChartQ.get(4).getChartPicUrl(), r5Img);
        r5Img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openDetail(allChartQ.get(4).getChartCode(),allChartQ.get(4).getChartName());	
			}
		});
	}
	
	private void openDetail(String chartid, String title) {
		Intent intent = new Intent(act, MusicListActivity.class);
		
		// Packs the chart id and title into a QueryPara with a fixed second argument of 1 and the
		// LIST_TYPE_SELF type; MusicListActivity receives it under ARGS_MUSIC_LIST.
		QueryPara paras = new QueryPara(chartid, 1, SystemConstants.LIST_TYPE_SELF, title);
		intent.putExtra(MusicListActivity.ARGS_MUSIC_LIST, paras);

		act.startActivity(intent);
	}
	
	/**
	 * 查询分类列表
	 *
	 */
	class QueryTask extends AsyncTask<Void, Void, Integer> {
		
		private String URL = "http://music.example/rest/t1/getChartByType?querytype=9";
		
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * writes visible to onPostExecute, so no locking is needed.
		 */
		private List<ChartInfo> allChartQ = new ArrayList<ChartInfo>();
		
		@Override
		protected Integer doInBackground(Void... paras) {
			// Any failure in the request or in parsing, such as a missing field, is caught here;
			// charts added before the failure stay in the list, and the result is 0 in every case.
			try {
				
				JSONArray jsonList = HttpJsonClient.get(URL)
						.getJSONObject("ooo").getJSONArray("items");
				for (int i = 0; i < jsonList.length(); i ++) {
					JSONObject chart = jsonList.getJSONObject(i);
					ChartInfo chartIn = new ChartInfo();
					// The numeric id becomes a string because ChartInfo keeps the code as text,
					// which openDetail passes on.
					chartIn.setChartCode(chart.getInt("id") + "");
					chartIn.setChartName(chart.getString("name"));
					chartIn.setChartPicUrl(chart.getString("picUrl"));
					chartIn.setOrderId(chart.getInt("orderid"));
					chartIn.setDesc(chart.getString("description"));
					allChartQ.add(chartIn);
				}
				// Ascending by orderid, e.g. order ids 3, 1, 2 become 1, 2, 3, which fixes which
				// chart fills which slot.
				Collections.sort(allChartQ, new Comparator<ChartInfo>() {
					
					@Override
					public int compare(ChartInfo chartInfo, ChartInfo t1) {
						
						return chartInfo.getOrderId() - t1.getOrderId();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			// With fewer than five charts the slots are left untouched.
			if (allChartQ.size() >= 5) {
				//设置5个榜单
				setData(allChartQ);					
			} 
		}
	}
	
}
