/*
 * Fills up to three image-and-title slots with chart entries. newInstance stores a "type"
 * argument, and onCreateView reads it back, inflates the same three-slot layout in both cases and
 * starts one of two AsyncTasks. Type "1" runs QueryTask, which loads and sorts a chart list and
 * fills all three slots. Any other type hides the third slot and runs CmccChartsTask, which fills
 * the first two. Each task parses in the background and writes to the view fields only in
 * onPostExecute.
 */
package com.cyvavia.kule.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.ChartInfo;
import com.cyvavia.kule.common.HttpJsonClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFragment extends Fragment  {

	private static final String TAG = "TestFragment";
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	
	private LinearLayout layout3;

	private String defaultType = "0";
	private String type;
	/**
	 * The type travels in the arguments Bundle so that onCreateView can read it back through
	 * getArguments.
	 */
	public static CircleFragment newInstance(String type) {
		CircleFragment newFragment = new CircleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Only a null Bundle falls back to defaultType; a Bundle with no "type" entry yields null
		// here, so the type must be set through newInstance.
		type = args != null ? args.getString("type") : defaultType;
		View view;
		// Both branches inflate circle_list3 and bind the same seven views; they differ only in
		// whether the third row is hidden and which task fills the slots.
		if(type.equals("1")){
			view = inflater.inflate(R.layout.circle_list3, container, false);
			img1 = (ImageView)view.findViewById(R.id.more_item_img1);
			img2 = (ImageView)view.findViewById(R.id.more_item_img2);
			img3 = (ImageView)view.findViewById(R.id.more_item_img3);
			text1 = (TextView)view.findViewById(R.id.more_item_text1);
			text2 = (TextView)view.findViewById(R.id.more_item_text2);
			text3 = (TextView)view.findViewById(R.id.more_item_text3);
			layout3 = (LinearLayout)view.findViewById(R.id.linearLayout3);
			new QueryTask().execute();
		}else{
			view = inflater.inflate(R.layout.circle_list3, container, false);
			img1 = (ImageView)view.findViewById(R.id.more_item_img1);
			img2 = (ImageView)view.findViewById(R.id.more_item_img2);
			img3 = (ImageView)view.findViewById(R.id.more_item_img3);
			text1 = (TextView)view.findViewById(R.id.more_item_text1);
			text2 = (TextView)view.findViewById(R.id.more_item_text2);
			text3 = (TextView)view.findViewById(R.id.more_item_text3);

			layout3 = (LinearLayout)view.findViewById(R.id.linearLayout3);

			layout3.setVisibility(View.GONE);// 不显示第三个
			
			new CmccChartsTask().execute();
		}
	
		return view;
	}
	
	/**
	 * Fetches the querytype=8 chart list and keeps each chart's name, picture URL and a code
	 * derived from its id; unlike QueryTask, it leaves the server's order unchanged.
	 */
	class CmccChartsTask extends AsyncTask<Void, Void, Integer> {
		private List<ChartInfo> allChartQ = new ArrayList<ChartInfo>();

		@Override
		protected Integer doInBackground(Void... params) {
			ChartInfo chartIn;
			JSONObject chart;
			try {
				String CMCC_CHARTS_URL = "http://www.music-charts.example/jiujiu/rest/t1/getChartByType?querytype=8";
				JSONObject json = HttpJsonClient.get(CMCC_CHARTS_URL);
				JSONArray jsonList = json.getJSONObject("ooo").getJSONArray(
						"items");

				for (int i = 0; i < jsonList.length(); i++) {
					chart = jsonList.getJSONObject(i);
					chartIn = new ChartInfo();
					// The code is the id minus 11, as text, so id 20 becomes "9".
					chartIn.setChartCode((chart.getInt("id") - 11) + "");
					chartIn.setChartName(chart.getString("name"));
					chartIn.setChartPicUrl(chart.getString("picUrl"));
					allChartQ.add(chartIn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Needs at least two charts because only the first two slots are filled; with fewer
			// charts, the slots keep their layout content.
			if (allChartQ.size() > 1) {
				text1.setText(allChartQ.get(0).getChartName());
				text2.setText(allChartQ.get(1).getChartName());
				
				// Universal Image Loader loads the picture asynchronously, so this call returns
				// before the image appears in the view.
				ImageLoader.getInstance().displayImage(allChartQ.get(0).getChartPicUrl(), img1);
				ImageLoader.getInstance().displayImage(allChartQ.get(1).getChartPicUrl(), img2);
			}

		}
	}
	
	/**
	 * Fetches the querytype=9 chart list, keeps the id, name, picture URL, orderid and
	 * description, and sorts ascending by orderid so the three slots show the lowest-ordered
	 * charts.
	 */
	class QueryTask extends AsyncTask<Void, Void, Integer> {

		private String URL = "http://www.music-charts.example/jiujiu/rest/t1/getChartByType?querytype=9";
		private List<ChartInfo> allChartQ = new ArrayList<ChartInfo>();

		@Override
		protected Integer doInBackground(Void... paras) {
			JSONObject json;
			JSONArray jsonList;
			try {
				json = HttpJsonClient.get(URL);
				// A failed request or a missing "ooo"/"items" key lands in the catch, which keeps
				// any charts parsed so far and skips the sort.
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
			// Requires three or more charts; with two or fewer, none of the slots is updated.
			if (allChartQ.size() > 2) {
				text1.setText(allChartQ.get(0).getChartName());
				text2.setText(allChartQ.get(1).getChartName());
				text3.setText(allChartQ.get(2).getChartName());
				
				ImageLoader.getInstance().displayImage(allChartQ.get(0).getChartPicUrl(), img1);
				ImageLoader.getInstance().displayImage(allChartQ.get(1).getChartPicUrl(), img2);
				ImageLoader.getInstance().displayImage(allChartQ.get(2).getChartPicUrl(), img3);
			}
		} 
	}
}
