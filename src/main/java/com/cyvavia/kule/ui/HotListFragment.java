/*
 * Shows chart entries in a grid and opens MusicListActivity for the tapped entry. onCreateView
 * binds HotListViewAdapter to allChart, installs the click handler and starts QueryTask. The task
 * fetches ooo.items from the chart endpoint and builds ChartInfo objects sorted by orderid. Back
 * on the main thread, it replaces allChart and refreshes the grid. Each entry's description field
 * is used as the list type passed on to the next screen.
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
import com.cyvavia.kule.widget.HotListViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotListFragment extends Fragment {
	
	private static final String TAG = "HotListFragment";
	private GridView hotList;
	/**
	 * The adapter's data. It is replaced only in QueryTask.onPostExecute, then the adapter is
	 * notified.
	 */
	private List<ChartInfo> allChart = new ArrayList<ChartInfo>();

	
	private HotListViewAdapter adapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getArguments();
		View view = inflater.inflate(R.layout.hot_list, container, false);
		
		hotList = (GridView) view.findViewById(R.id.hot_list_grid);
		adapter = new HotListViewAdapter(getActivity(), allChart, 3);
		hotList.setAdapter(adapter);
		hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView listView = (GridView) parent;
				ChartInfo chart = (ChartInfo) listView
						.getItemAtPosition(position);
				Intent intent = new Intent(HotListFragment.this.getActivity(),
						MusicListActivity.class);
				// The description is parsed as the list type. If it is not an integer, the default
				// LIST_TYPE_SELF is kept, so "5" gives 5 and a word gives LIST_TYPE_SELF.
				int type=SystemConstants.LIST_TYPE_SELF;
				try {
					type=Integer.parseInt(chart.getDesc());
				} catch (Exception e) {
				}
				// Passes the chart code, page number 1, the parsed type and the chart name, and
				// hands QueryPara to the next activity as an intent extra.
				QueryPara paras=new QueryPara(String.valueOf(chart.getChartCode()),1,type,chart.getChartName());
				intent.putExtra(MusicListActivity.ARGS_MUSIC_LIST, paras);
				startActivity(intent);
			}
		});
		new QueryTask().execute();
		return view;
	}

	class QueryTask extends AsyncTask<Void, Void, Integer> {
		private String URL = "http://www.musicserver.example/kule/rest/" + "t1/getChartByType?querytype=9";
		/**
		 * Collected off the main thread and copied into allChart only in onPostExecute.
		 */
		private List<ChartInfo> allChartQ = new ArrayList<ChartInfo>();

		@Override
		protected Integer doInBackground(Void... paras) {

			try {
				JSONObject response = HttpJsonClient.get(URL);
				JSONObject jsonStr = response.getJSONObject("ooo");
				JSONArray jsonList = jsonStr.getJSONArray("items");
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
				Collections.sort(allChartQ, new Comparator<ChartInfo>() {
					@Override
					public int compare(ChartInfo chartInfo, ChartInfo another) {
						return chartInfo.getOrderId() - another.getOrderId();
					}
				});

			} catch (Exception e) {
				// Failures are only logged. Entries parsed before the error are kept, but they are
				// not sorted.
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Keeps the entries already shown when nothing was fetched.
			if (allChartQ.size() > 0) {
				allChart.clear();
				allChart.addAll(allChartQ);
			}
			adapter.notifyDataSetChanged();
		}
	}

}
