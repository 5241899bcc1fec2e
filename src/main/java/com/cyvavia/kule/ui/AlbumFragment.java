/*
 * Shows album charts in a grid. onCreateView builds the grid, gives the adapter the allChart list
 * and starts QueryTask, which fetches and parses the chart list off the main thread. When the task
 * finishes, it copies its results into allChart and notifies the adapter. Tapping a cell opens
 * MusicListActivity with a QueryPara built from that chart.
 */
package com.cyvavia.kule.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.widget.AlbumListViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumFragment extends Fragment  {

	private static final String TAG = "AlbumFragment";
	private AlbumListViewAdapter adapter;
	private GridView hotList;
	private List<ChartInfo> allChart = new ArrayList<ChartInfo>();
	

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		getArguments();
		View view = inflater.inflate(R.layout.album_list, container, false);
		hotList = (GridView)view.findViewById(R.id.album_item_grid);
		hotList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView listView = (GridView) parent;
				ChartInfo chart = (ChartInfo) listView.getItemAtPosition(position);
				
				Intent intent = new Intent(getActivity(), MusicListActivity.class);
				// The chart's description, not its code, is the first query value, sent with page
				// 1 and the album list type; appending "" turns a null description into the text
				// "null".
				QueryPara paras = new QueryPara(chart.getDesc()+"", 1, SystemConstants.LIST_TYPE_ALBUM, chart.getChartName());
				intent.putExtra(MusicListActivity.ARGS_MUSIC_LIST, paras);
				startActivity(intent);
			}
		});
		// onPostExecute refills this same list in place rather than reassigning the field, and
		// then calls notifyDataSetChanged.
		adapter = new AlbumListViewAdapter(getActivity(), allChart);
		hotList.setAdapter(adapter);
		new QueryTask().execute();			 
		return view;
	}
	
	/**
	 * doInBackground collects into its own allChartQ, so the list given to the adapter is only
	 * touched in onPostExecute on the main thread.
	 */
	class QueryTask extends AsyncTask<Void, Void, Integer> {
		
		
		private String URL = "http://www.music-charts.example/kule/rest/t1/getChartByType?querytype=10";
		private List<ChartInfo> allChartQ = new ArrayList<ChartInfo>();

		@Override
		protected Integer doInBackground(Void... paras) {
			JSONObject json;
			JSONArray jsonList;
			try {
				json = HttpJsonClient.get(URL);
				// Expects a top-level "ooo" object holding an "items" array; a missing key or a
				// failed request throws into the catch below, so a failure partway through keeps
				// the charts parsed so far, unsorted.
				jsonList = json.getJSONObject("ooo").getJSONArray("items");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject chart = jsonList.getJSONObject(i);
					
					ChartInfo chartIn = new ChartInfo();
					chartIn.setChartCode(chart.getInt("id") + "");
					chartIn.setChartName(chart.getString("name"));
					chartIn.setChartPicUrl(chart.getString("picUrl"));
					chartIn.setOrderId(chart.getInt("orderid"));
					chartIn.setDesc(chart.getString("description"));

					allChartQ.add(chartIn);
				}
				// Sorts ascending by orderid, so orderids 3, 1, 2 come out as 1, 2, 3.
				Collections.sort(allChartQ, new Comparator<ChartInfo>(){
					@Override
					public int compare(ChartInfo chartInfo, ChartInfo t1) {
						return chartInfo.getOrderId() -t1.getOrderId();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// An empty result leaves the charts already shown in place instead of clearing the
			// grid.
			if (allChartQ.size() > 0) {
				allChart.clear();
				allChart.addAll(allChartQ);
			}
			adapter.notifyDataSetChanged();
		} 
	}
}
