/*
 * Shows the charts of one singer type fetched from the server and opens the chosen one as a singer
 * music list. onCreate reads the type and title from the Intent, then runs findView, starts the
 * background QueryTask and runs initGUI, in that order. The task's onPostExecute swaps the fetched
 * entries into singerList, which backs the adapter, and hides the progress bar.
 */
package com.cyvavia.kule.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.ListObject;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.widget.CommonListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//歌手列表明细
public class SingerListActivity extends BaseActivity {
	private String singerType;
	private String singerTypeName;
	private ImageView back;
	private TextView headtitle;
	private ListView listview;
	private ProgressBar progress;
	private CommonListViewAdapter singerAdapter;
	private List<ListObject> singerList=new ArrayList<ListObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, and the activity stays open with whatever
		// views were already set.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.singer_list_act);
			Intent intent = getIntent();
			singerType = intent.getStringExtra("singer_type");
			singerTypeName = intent.getStringExtra("singer_type_name");
			findView();
			// The task starts before initGUI creates singerAdapter. This works because
			// onPostExecute is posted to the UI thread and cannot run until onCreate returns.
			showProgress();
			initGUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		progress = (ProgressBar) findViewById(R.id.singer_list_act_progress);
		listview = (ListView) findViewById(R.id.singer_list_act_list);
		headtitle = (TextView) findViewById(R.id.singer_list_act_title);
		back = (ImageView) findViewById(R.id.singer_list_act_back);
	}

	private void initGUI() {
		headtitle.setText(singerTypeName);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager()
						.finishActivity(SingerListActivity.this);
			}
		});
		singerAdapter=new CommonListViewAdapter(this, singerList);
		listview.setAdapter(singerAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				ListObject chart = (ListObject) listView
						.getItemAtPosition(position);

				Intent intent=new Intent(SingerListActivity.this,MusicListActivity.class);
				// Each chart opens page 1 of its singer list in MusicListActivity, under its id and
				// title.
				QueryPara paras=new QueryPara(chart.getId(), 1,
						SystemConstants.LIST_TYPE_SINGER, chart.getTitle());
				intent.putExtra(MusicListActivity.ARGS_MUSIC_LIST, paras);
				startActivity(intent);
			}
		});
	}

	private void showProgress() {
		new QueryTask().execute();
	}

	class QueryTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * singerType is appended as given; a missing singer_type extra makes Java append the text
		 * null.
		 */
		private String URL = "http://music.example/app/rest/t1/getChartByType?querytype=";
		private List<ListObject> allChartQ=new ArrayList<ListObject>();

		@Override
		protected Integer doInBackground(Void... paras) {
			try {
				JSONObject jsonObject = HttpJsonClient.get(URL
						+ singerType);
				// The response must hold an ooo object with an items array. Each item needs
				// description, picUrl and name, or getString throws.
				jsonObject = jsonObject.getJSONObject("ooo");
				JSONArray jsonList = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject chart = jsonList.getJSONObject(i);
					ListObject chartIn = new ListObject(chart
							.getString("description"), chart
							.getString("picUrl"), chart.getString("name"));
					allChartQ.add(chartIn);
				}
			} catch (Exception e) {
				// A failure part way keeps the charts parsed before it, and the task still returns
				// 0.
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// An empty result leaves the old list in place; the progress bar is hidden either way.
			if (allChartQ.size() > 0) {
				singerList.clear();
				singerList.addAll(allChartQ);
			}
			singerAdapter.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
		}

	}
}
