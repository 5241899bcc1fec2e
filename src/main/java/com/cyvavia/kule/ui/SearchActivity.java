/*
 * Searches music by keyword and shows the results in a pull-to-refresh list that pages in more
 * results when scrolled to the footer. Every query goes through QueryTask with the one shared para
 * object. The search button, a pull refresh, reaching the footer and a keyword passed in the
 * starting Intent all run it. onPostExecute merges each page into allMusic, which the adapter
 * shows. Receivers registered in onCreate and removed in onDestroy keep row play and download
 * state current, DurationLoader threads post durations back through myHandler, and the list tag
 * holds the paging state.
 */
package com.cyvavia.kule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicPlayStatus;
import com.cyvavia.kule.common.MusicStatus;
import com.cyvavia.kule.common.MusicType;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.common.StringUtils;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.common.UnitUtils;
import com.cyvavia.kule.service.DownLoadService;
import com.cyvavia.kule.service.DownloadBroadcastReceiver;
import com.cyvavia.kule.service.DurationLoader;
import com.cyvavia.kule.service.MusicService;
import com.cyvavia.kule.service.PlayerBroadcastReceiver;
import com.cyvavia.kule.widget.MusicListViewAdapter;
import com.cyvavia.kule.widget.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchActivity extends BaseActivity {
	private View preSelectView;
	public static String ARGS_KEY_WORD = "ARGS_KEY_WORD";
	private String keyWordPara = "";
	private EditText etSearch;
	private ImageView back;
	private Button searchBtn;
	private PullToRefreshListView listview;
	/**
	 * Shared by every QueryTask: its chart code is the keyword, and its page number, total page
	 * count and refresh flag are read and changed both by the listeners here and by the task.
	 */
	private QueryPara para = new QueryPara("", SystemConstants.LIST_TYPE_SEARCH);
	/**
	 * Backs the adapter directly, so each change to it is followed by notifyDataSetChanged on the
	 * UI thread.
	 */
	private List<MusicInfo> allMusic = new ArrayList<MusicInfo>();
	private MusicListViewAdapter adapter;
	private Intent musicService;
	private Intent downloadService;
	private int prePosition = 0;
	private BroadcastReceiver playerRec = null;
	private BroadcastReceiver downloadRec = null;
	private BroadcastReceiver tryBr = null;
	private View listFooter;
	private TextView listFootMore;
	private ProgressBar listFootProgress;
	private ImageView delKey;
	/**
	 * Message 0 carries a MusicInfo; its duration goes to the first list entry with the same
	 * extId, and a message with no match only redraws the list.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MusicInfo hMusic = (MusicInfo) msg.obj;
				// 更新时间总长
				for (MusicInfo tMusic : allMusic) {
					if (hMusic.getExtId().equals(tMusic.getExtId())) {
						tMusic.setDuration(hMusic.getDuration());
						break;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_detail);

		musicService = new Intent(this, MusicService.class);
		downloadService = new Intent(this, DownLoadService.class);

		// 播放按钮广播接收器
		playerRec = new PlayerBroadcastReceiver(this, musicService);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
		// Each registerReceiver here is paired with an unregisterReceiver in onDestroy.
		registerReceiver(playerRec, filter);

		// 注册下载状态监听广播
		downloadRec = new DownloadBroadcastReceiver(this);
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(SystemConstants.DOWNLOAD_SERVICE_BC_ACTION);
		registerReceiver(downloadRec, downloadFilter);

		// 监听试听广播
		tryBr = new TryButtonBroadcastReceiver();
		IntentFilter tryFilter = new IntentFilter();
		tryFilter.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
		// Listens on the same action as playerRec, so each player broadcast reaches both
		// receivers.
		registerReceiver(tryBr, tryFilter);
		Intent intent = getIntent();
		// Null when the extra is absent; initGUI checks for that before using it.
		keyWordPara = intent.getStringExtra(ARGS_KEY_WORD);
		// findView must come first, since initGUI dereferences every view it looks up.
		findView();
		initGUI();
	}

	private void findView() {
		back = (ImageView) findViewById(R.id.search_detail_back);
		etSearch = (EditText) findViewById(R.id.search_detail_etSearch);
		listview = (PullToRefreshListView) findViewById(R.id.search_detail_list);
		listFooter = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		listFootMore = (TextView) listFooter
				.findViewById(R.id.listview_foot_more);
		listFootProgress = (ProgressBar) listFooter
				.findViewById(R.id.listview_foot_progress);
		searchBtn = (Button) findViewById(R.id.search_detail_btnSearch);
		delKey = (ImageView) findViewById(R.id.search_detail_ivDeleteText);
	}

	private void initGUI() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(SearchActivity.this);
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBtn.requestFocus();
				searchBtn.requestFocusFromTouch();
				// 关闭键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

				String keyWord = etSearch.getText().toString();
				// Whitespace-only input counts as empty and only shows the toast.
				if (keyWord != null && keyWord.trim().length() != 0) {
					listview.setVisibility(View.GONE);
					// Old results are dropped first so the next onPostExecute takes its first-load
					// branch, which also records the new total page count.
					allMusic.clear();
					adapter.notifyDataSetChanged();
					// 重新查询
					para.setChartCode(keyWord);
					listview.clickRefresh();
					listview.setVisibility(View.VISIBLE);
				} else {
					UIHelper.ToastMessage(SearchActivity.this, "亲，忘记输入东西了吧^_^");
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
				if (e.length() == 0) {
					delKey.setVisibility(View.GONE);
				} else {
					delKey.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE)))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		delKey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");

			}
		});
		adapter = new MusicListViewAdapter(this, allMusic, downloadService);
		// The footer is added before setAdapter, the order older ListView versions require.
		listview.addFooterView(listFooter);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != 0 && view != listFooter) {// 排除头部和尾部的点击
					ListView listView = (ListView) parent;
					MusicInfo music = (MusicInfo) listView
							.getItemAtPosition(position);
					Intent detail = new Intent(SearchActivity.this,
							MusicDetailActivity.class);
					detail.putExtra(MusicDetailActivity.ARGS_MUSIC_IN, music);
					startActivity(detail);
				}
			}
		});
		// 列表状态: 1 可加载更多, 2 加载中, 3 已全部加载, 4 无数据
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listview.onScrollStateChanged(view, scrollState);
				// With no results there is nothing to page, so no load is started.
				if (allMusic.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception from the position lookup leaves scrollEnd false, so no page is
				// requested.
				try {
					if (view.getPositionForView(listFooter) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(listview.getTag());
				// Only the MORE state starts a load, and switching to LOADING at once keeps later
				// scroll events from asking for the same page again.
				if (scrollEnd && lvDataState == SystemConstants.LISTVIEW_DATA_MORE) {
					listview.setTag(SystemConstants.LISTVIEW_DATA_LOADING);
					listFootMore.setText(R.string.load_ing);
					listFootProgress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					para.setPageNum(para.getPageNum() + 1);
					new QueryTask().execute(para);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The flag makes onPostExecute close the refresh header and jump to the top, then
				// clear the flag.
				para.setRefresh(true);
				new QueryTask().execute(para);
			}
		});

		// A keyword from the starting Intent fills the box and runs the first query at once
		// without showing the keyboard; with none, the list stays hidden until a search.
		if (keyWordPara != null && !keyWordPara.equals("")) {
			etSearch.setText(keyWordPara);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			para.setChartCode(keyWordPara);
			new QueryTask().execute(para);
		} else {
			listview.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the three receivers from onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the pairs must stay matched.
		super.onDestroy();
		unregisterReceiver(playerRec);
		unregisterReceiver(downloadRec);
		unregisterReceiver(tryBr);
	}

	/**
	 * Reacts only to cmcc and self tracks. PLAYING and PAUSE are copied to the matching row, and
	 * STOPED and FINISHED also show as PAUSE. ERROR_MESSAGE, a missing track or any other status
	 * changes nothing.
	 */
	class TryButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MusicInfo music = (MusicInfo) intent
					.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
			MusicStatus musicStatus = (MusicStatus) intent
					.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);

			// 播放状态为9或广播不带歌曲时不做任何处理
			if (musicStatus.getPlayStatus() == MusicPlayStatus.ERROR_MESSAGE || music == null) {
				return;
			}
			if (music.getType().equals(MusicType.cmcc)
					|| music.getType().equals(MusicType.self)) {
				// do nothing
			} else {
				return;
			}
			// 根据播放状态修改界面显示
			switch (musicStatus.getPlayStatus()) {
			case MusicPlayStatus.PLAYING:
				updateMusicData(music, MusicPlayStatus.PLAYING);
				break;
			case MusicPlayStatus.PAUSE:
				updateMusicData(music, MusicPlayStatus.PAUSE);
				break;
			case MusicPlayStatus.STOPED:
				updateMusicData(music, MusicPlayStatus.PAUSE);
				break;
			case MusicPlayStatus.FINISHED:
				updateMusicData(music, MusicPlayStatus.PAUSE);
				break;
			}
		}
	}

	/**
	 * Marks only the first row whose extId matches; the list is redrawn even when none matches.
	 */
	public void updateMusicData(MusicInfo musicIn, int status) {
		for (MusicInfo tMusic : allMusic) {
			if (musicIn.getExtId().equals(tMusic.getExtId())) {
				tMusic.setPlayStatus(status);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches one page for para in the background. An empty page returns 0 with an empty
	 * musicList; a failure returns 1.
	 */
	class QueryTask extends AsyncTask<QueryPara, Void, Integer> {
		/**
		 * Filled in doInBackground and read in onPostExecute; an AsyncTask instance runs once, so
		 * the list starts empty.
		 */
		private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		/**
		 * Stays 0 when the page is empty or the request fails.
		 */
		private int totalPage = 0;

		protected Integer doInBackground(QueryPara... paras) {
			// An empty keyword skips the request entirely.
			if (paras[0].getChartCode().equals("")) {
				return 0;
			}
			try {
				// 一般查询音乐
				MusicListRsp response = MusicQueryInterface.getMusicsByKey(
						SearchActivity.this,
						URLEncoder.encode(paras[0].getChartCode()), "2",
						paras[0].getPageNum(), paras[0].getNumberPerPage());
				// A null response or a null or empty music list is treated as an empty page, with
				// totalPage left at 0.
				if (response == null || response.getMusics() == null
						|| response.getMusics().size() == 0) {
					return 0;
				}

				// resCounter must be numeric text. Otherwise Integer.parseInt throws and the catch
				// below reports the page as failed.
				totalPage = UnitUtils.getTotalPage(Integer.parseInt(response.getResCounter()),
						paras[0].getNumberPerPage());
				// Each provider record is wrapped into the app's own MusicInfo.
				for (com.cmsc.cmmusic.common.data.MusicInfo cmccMusic : response
						.getMusics()) {
					MusicInfo music = new MusicInfo(cmccMusic);
					musicList.add(music);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Cleared so that a page failing part way adds none of its entries.
				musicList.clear();
				return 1;
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// A failed next page hands its number back, so the next scroll to the end asks for
				// it again; a refresh asked for page 1 and keeps it.
				if (para.getPageNum() > 1) para.setPageNum(para.getPageNum() - 1);
				UIHelper.ToastMessage(SearchActivity.this, getString(R.string.load_error));
			}
			// Both results reach here: after a failure musicList is empty, so nothing is merged,
			// but the footer state is still recomputed.
			if (result >= 0) {
				// Later pages skip any entry whose extId is already listed; for example, a page
				// repeating two earlier tracks adds only the rest. Duration lookups start only for
				// the new cmcc and self entries.
				if (allMusic.size() > 0) {
					for (MusicInfo newMusic : musicList) {
						boolean isContained = false;
						for (MusicInfo temp : allMusic) {
							if (newMusic.getExtId().equals(temp.getExtId())) {
								isContained = true;
								break;
							}
						}
						if (!isContained) {
							// 启动线程获取音乐时长
							if (newMusic.getType().equals(MusicType.self)
									|| newMusic.getType().equals(
											MusicType.cmcc)) {
								new DurationLoader(newMusic, myHandler).start();
							}
							allMusic.add(newMusic);
						}
					}
				} else {
					// 第一次加载时获取音乐时长并记录总页数
					for (MusicInfo tMusic : musicList) {
						if (tMusic.getType().equals(MusicType.self)
								|| tMusic.getType().equals(MusicType.cmcc)) {
							new DurationLoader(tMusic, myHandler).start();
						}
					}
					// totalPage is taken only on a load that finds allMusic empty; later pages
					// keep it.
					para.setTotalPage(totalPage);
					allMusic.addAll(musicList);
				}

				// 更新列表底部状态
				if (para.getPageNum() == para.getTotalPage()) {
					listview.setTag(SystemConstants.LISTVIEW_DATA_FULL);
					adapter.notifyDataSetChanged();
					listFootMore.setText(R.string.load_full);
				} else {
					listview.setTag(SystemConstants.LISTVIEW_DATA_MORE);
					adapter.notifyDataSetChanged();
					listFootMore.setText(R.string.load_more);
				}
				// An empty list overrides either state with EMPTY, and the footer then shows the
				// empty text.
				if (adapter.getCount() == 0) {
					listview.setTag(SystemConstants.LISTVIEW_DATA_EMPTY);
					listFootMore.setText(R.string.load_empty);
				}
				// 隐藏进度条
				listFootProgress.setVisibility(View.GONE);
				// 完成刷新
				if (para.isRefresh()) {
					listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					listview.setSelection(0);
					para.setRefresh(false);
				}
			}
		}
	}
}
