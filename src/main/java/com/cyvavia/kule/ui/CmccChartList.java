/*
 * Drives a chart list inside an existing activity instead of being a view itself. The constructor
 * finds the content and no-network panels, wires a refresh link, and calls init only when
 * AppContext reports a connection; otherwise the no-network panel stays up until a refresh finds a
 * connection. init binds an adapter over allChart, makes item clicks open MusicListActivity and
 * starts QueryTask. QueryTask loads each chart with its picture and first five song names in the
 * background and hands the results to allChart on the main thread.
 */
package com.cyvavia.kule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavia.kule.AppContext;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.widget.CmccChartListViewAdapter;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmccChartList {
	
	private CmccChartListViewAdapter adapter;
	private ListView chartList;
	private List<ChartInfo> allChart = new ArrayList<ChartInfo>();
	private Activity act;
	
	/**
	 * The activity's layout must already contain the t3 views and cmcc_chart_list, since every
	 * lookup goes through act.findViewById.
	 */
	public CmccChartList(final Activity act){
		this.act = act;
		final AppContext ac = (AppContext)act.getApplication();
		final LinearLayout content = (LinearLayout)act.findViewById(R.id.t3_content);
		final RelativeLayout noWifi = (RelativeLayout)act.findViewById(R.id.t3_no_network);
		
		TextView refresh = (TextView) act.findViewById(R.id.t3_no_network_refresh);
		refresh.setClickable(true);
		refresh.setOnClickListener(new View.OnClickListener() {
			 @Override
	         public void onClick(View v) {
				 if(ac.isNetworkConnected()){
					 noWifi.setVisibility(View.GONE);
					 content.setVisibility(View.VISIBLE);
					 // init can run again after each successful refresh, and each run creates a
					 // new adapter and starts another QueryTask.
					 init();
				 }else{
					 UIHelper.ToastMessage(act, "当前网络不可用，请检查网络设置");
				 }
				 
			 }
	    });
		if(ac.isNetworkConnected()){
			init();
		}else{
			content.setVisibility(View.GONE);
			noWifi.setVisibility(View.VISIBLE);
		}
	}
	
	public void init(){
		chartList = (ListView)act.findViewById(R.id.cmcc_chart_list);
		adapter = new CmccChartListViewAdapter(act, allChart);
		
		
		chartList.setAdapter(adapter);
		chartList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				ChartInfo chart = (ChartInfo) listView.getItemAtPosition(position);
				
				Intent intent = new Intent(act, MusicListActivity.class);
				// Unlike the album grid, this passes the chart code, together with page 1 and the
				// CMCC list type.
				QueryPara paras = new QueryPara(chart.getChartCode(), 1, SystemConstants.LIST_TYPE_CMCC, chart.getChartName());
				intent.putExtra(MusicListActivity.ARGS_MUSIC_LIST, paras);
				act.startActivity(intent);
			}
		});
		
		new QueryTask().execute();
	}
	
	class QueryTask extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * Filled off the main thread and copied into allChart only in onPostExecute.
		 */
		private List<ChartInfo> allChartQ = new ArrayList<ChartInfo>();
		
		@Override
		protected Integer doInBackground(Void... paras) {
			ChartInfo chartIn;
			JSONObject chart;
			try {
				String CMCC_CHARTS_URL = "http://www.music-charts.example/jiujiu/rest/t1/getChartByType?querytype=8";
				String MUSIC_LIST_URL = "http://www.music-charts.example/jiujiu/rest/t2/getSongsByChartId?chartid={0}&pageno=1&rows=5";
				JSONObject json = HttpJsonClient.get(CMCC_CHARTS_URL);
				JSONArray jsonList = json.getJSONObject("ooo").getJSONArray("items");
				
				for (int i = 0; i < jsonList.length(); i++) {
					chart = jsonList.getJSONObject(i);
					chartIn = new ChartInfo();
					// The code is the id minus 11, so id 20 gives "9", while the song request
					// below uses the raw id 20.
					chartIn.setChartCode((chart.getInt("id") -11)+"");
					chartIn.setChartName(chart.getString("name"));
					chartIn.setChartPicUrl(chart.getString("picUrl"));
					
					Drawable drawable = null;
					// A failed picture download is swallowed, so the chart still appears without a
					// drawable; finally closes the stream even when decoding throws.
					try {
						InputStream in = new URL(chart.getString("picUrl")).openStream();
						try {
							drawable = Drawable.createFromStream(in, null);
						} finally {
							in.close();
						}
					}catch (Exception e) {}
					if(drawable != null){
						chartIn.setDrawable(drawable);
					}
					
					// The id is passed as a string, so MessageFormat applies no number grouping.
					String reqUrl = MessageFormat.format(MUSIC_LIST_URL, chart.getInt("id") + "");
					
					// Each chart needs one more request, made one after another, so loading time
					// grows with the chart count; a failed song request jumps to the outer catch
					// and drops this chart and every later one.
					JSONObject jsonMusics = HttpJsonClient.get(reqUrl);
					JSONArray jsonMusicList = jsonMusics.getJSONObject("ooo").getJSONArray("items");
					List<MusicInfo> list = new ArrayList<MusicInfo>();
					for(int j= 0;j < jsonMusicList.length();j++){
						JSONObject musicj = jsonMusicList.getJSONObject(j);
						MusicInfo music1 = new MusicInfo();
						music1.setSongName(musicj.getString("name"));
						list.add(music1);
					}
					chartIn.setMusicList(list);
					
					allChartQ.add(chartIn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// An empty result keeps the current list, but notifyDataSetChanged runs either way.
			if (allChartQ.size() > 0) {
				allChart.clear();
				allChart.addAll(allChartQ);
			}
			adapter.notifyDataSetChanged();
		} 
	}
	
	
}
