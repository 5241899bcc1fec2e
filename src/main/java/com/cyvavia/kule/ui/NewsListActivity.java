/*
 * Drives a news tab inside a host activity by binding to views already in that activity's layout.
 * It shows a no-network panel with a retry link, or else starts loading. Loading fills a ViewPager
 * banner of slides from one JSON request and a pull-to-refresh list of news pages from another,
 * each fetched on an AsyncTask and applied on the UI thread. One shared query object carries the
 * page number and refresh flag between scroll, refresh and task callbacks, while the list's tag
 * holds its load state. When there are several slides, a single-thread scheduled executor advances
 * them every four seconds.
 */
package com.cyvavia.kule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavia.kule.AppContext;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.NewInfo;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.common.StringUtils;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.widget.NewListViewAdapter;
import com.cyvavia.kule.widget.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity {

	/**
	 * The adapter is bound to this list, so adding to it and then calling notifyDataSetChanged is
	 * what updates the screen; items are appended in arrival order and skipped when their id is
	 * already present.
	 */
	private List<NewInfo> allNews = new ArrayList<NewInfo>();
	private List<NewInfo> allActs = new ArrayList<NewInfo>();
	private List<Map<String, Object>> itemGridData;
	private boolean isInit = false;
	private Activity act = null;
	
	/**
	 * Must be built after the activity's content view is set, since every findViewById here and in
	 * init reads that layout; the network is checked once now, and the no-network panel stays
	 * until the retry link finds a connection.
	 */
	public NewsListActivity(Activity act) {
		this.act = act;
		final AppContext ac = (AppContext) act.getApplication();

		this.content = (LinearLayout) act.findViewById(R.id.t1_content);
		final RelativeLayout noWifi = (RelativeLayout) act.findViewById(R.id.t1_no_network);
		final TextView refresh = (TextView) act.findViewById(R.id.t1_no_network_refresh);
		refresh.setClickable(true);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ac.isNetworkConnected()) {
					noWifi.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					// Retry runs the whole init, including the request for the first page.
					init();
				} else {
					UIHelper.ToastMessage(act, "当前网络不可用，请检查网络设置");
				}
			}
		});

		if(ac.isNetworkConnected()) {
			init();
		} else {
			content.setVisibility(View.GONE);
			noWifi.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets the page query, wires and requests the banner, sets up the list footer, adapter and
	 * listeners, and ends by starting the first page query.
	 */
	public void init() {
		// init qryBean
		newPara = new QueryPara("0");

		// init banner
		ViewPager banner = (ViewPager) act.findViewById(R.id.banner);
		// Keeps the dot indicator in step whether the user swipes or the timer advances the page.
		banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateBannerIndex(position);
			}
		});
		// JsonLoader calls runWith only when the response reports success, so loadBanner sees only
		// successful slide responses; a missing array is just logged.
		new JsonLoader(act, "http://www.music-app.example/kule/rest/t1/getSlides?querystatus=1", new GuiUpdater() {
			@Override
			public void runWith(JSONObject data) {
				try {
					loadBanner(data.getJSONArray("ooo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute();


		// init listview and adapter
		listNews = (PullToRefreshListView) act.findViewById(R.id.news_list);
		// The footer's text and progress bar report the list state that QueryTask sets after each
		// load.
		newListFooter = act.getLayoutInflater().inflate(R.layout.listview_footer, null);
		newListFootMore = (TextView) newListFooter.findViewById(R.id.listview_foot_more);
		newListFootProgress = (ProgressBar) newListFooter.findViewById(R.id.listview_foot_progress);
		listNews.addFooterView(newListFooter);

		adapter = new NewListViewAdapter(act, allNews);

		listNews.setAdapter(adapter);
		listNews.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listNews.onScrollStateChanged(view, scrollState);
				// Nothing is paged until the first page has arrived.
				if (allNews.isEmpty()) {
					return;
				}

				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not being at the end.
				try {
					if (view.getPositionForView(newListFooter) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(
						listNews.getTag());
				// 1: more data available, 2: loading
				if (scrollEnd && lvDataState == SystemConstants.LISTVIEW_DATA_MORE) {
					listNews.setTag(SystemConstants.LISTVIEW_DATA_LOADING);
					newListFootMore.setText(R.string.load_ing);
					newListFootProgress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					newPara.setPageNum(newPara.getPageNum() + 1);
					new QueryTask().execute(newPara);// 线程开始
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				listNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		listNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh reuses the same query object; while its flag is set getPageNum answers 1,
				// so page 1 is asked for. onPostExecute clears the flag and scrolls back to the top.
				newPara.setRefresh(true);
				new QueryTask().execute(newPara);// 线程开始
			}
		});

		listNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击头部、底部栏无效
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps on position 0 or on the footer open nothing.
				if(position == 0 || view == newListFooter) return;
				ListView listView = (ListView)parent;
				NewInfo newInfo = (NewInfo)listView.getItemAtPosition(position);
				Intent intent = new Intent(act, NewDetailActivity.class);
				intent.putExtra(NewDetailActivity.ARGS_NEW_INFO, newInfo);
				act.startActivity(intent);
			}
		});

		new QueryTask().execute(newPara);

	}

	/**
	 * Builds one dot per banner page and colors only the dot at position; with 3 slides and
	 * position 1 the text is three dots with the span on index 1 to 2, the middle one. The pager
	 * must already have an adapter.
	 */
	private void updateBannerIndex(int position) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		int count = ((ViewPager)act.findViewById(R.id.banner)).getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			text.append("●");
		}
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(act.getResources().getColor(R.color.rose));
		text.setSpan(foregroundColorSpan, position, position+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)act.findViewById(R.id.index)).setText(text);
	}

	private void loadBanner(JSONArray slides) throws JSONException {
		try {
			final List<ImageButton> imageButtons = new ArrayList<ImageButton>();
			int length = slides.length();
			for (int i = 0; i < length; i++) {
				JSONObject slide = slides.getJSONObject(i);
				ImageButton imageButton = new ImageButton(act);
				imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
				// Backslashes are stripped from the picture URL before the image is loaded in the
				// background.
				UrlImageLoader.loadImageAsyc(imageButton, slide.getString("picUrl").replace("\\", ""));

				final Long id = slide.getLong("id");
				final String name = slide.getString("name").trim();
				final NewInfo newInfo = new NewInfo();
				// Slides carry id -1 and a view count of 0 so the detail screen can receive them
				// like news items.
				newInfo.setId(-1);
				newInfo.setListPic(slide.getString("picUrl"));
				newInfo.setDetailPic(slide.getString("picUrl"));
				newInfo.setTitle(slide.getString("name"));
				newInfo.setViewCount(0);
				newInfo.setIssueTime(slide.getString("createTime"));
				newInfo.setIssueBy(slide.getString("createBy"));
				newInfo.setContent(slide.getString("description"));
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(act, NewDetailActivity.class);
						intent.putExtra(NewDetailActivity.ARGS_NEW_INFO, newInfo);
						act.startActivity(intent);
					}
				});
				imageButtons.add(imageButton);
			}
			final ViewPager view = (ViewPager) act.findViewById(R.id.banner);
			if(!imageButtons.isEmpty()) {
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				// Height follows the width at the moment the response arrives, at a 23:64 ratio; a
				// width of 640 gives a height of 230.
				lp.height = view.getWidth() * 23 / 64;
				view.setLayoutParams(lp);
				view.setAdapter(new ImagesPagerAdapter(imageButtons));
				updateBannerIndex(view.getCurrentItem());
			}
			// Auto-advance starts only when there is more than one slide.
			if(imageButtons.size()>1) {
				bannerTimer = new ScheduledThreadPoolExecutor(1);
				resetBannerTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ScheduledThreadPoolExecutor bannerTimer;

	/**
	 * Empties the executor's queue of pending tasks, then schedules one repeating advance with a
	 * four second first delay and four seconds between runs.
	 */
	private void resetBannerTimer() {
		if (bannerTimer != null) {
			bannerTimer.getQueue().clear();
			bannerTimer.scheduleWithFixedDelay(
					new Runnable() {
						@Override
						public void run() {
							// Once the screen is closed the executor is shut down, so its thread
							// ends and lets the activity go.
							if (act.isFinishing()) {
								bannerTimer.shutdown();
								return;
							}
							final ViewPager banner = (ViewPager) act.findViewById(R.id.banner);
							// The tick runs on the executor thread, so the page change is posted
							// to the view's UI thread; the last index wraps to 0, so 3 slides
							// cycle 0, 1, 2, 0.
							banner.post(new Runnable() {
								@Override
								public void run() {
									int current = banner.getCurrentItem();
									banner.setCurrentItem(current == banner.getAdapter().getCount() - 1 ? 0 : current + 1);
								}
							});
						}
					},
					4, 4,
					TimeUnit.SECONDS);
		}
	}

	private NewListViewAdapter adapter;

	/**
	 * Pages are the prebuilt buttons themselves; instantiateItem returns the view it adds, which
	 * is why isViewFromObject compares by identity.
	 */
	class ImagesPagerAdapter extends PagerAdapter {
		private List<? extends ImageView> imageViews;

		public ImagesPagerAdapter(List<? extends ImageView> imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The modulo keeps the index within the list of buttons.
			ImageView imageView = imageViews.get(position % imageViews.size());
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position % imageViews.size()));
		}
	}

	/**
	 * One instance per execution: the background step fills newList and totalPage, and
	 * onPostExecute reads them on the UI thread. It returns 0 on success and 1 on failure.
	 */
	class QueryTask extends AsyncTask<QueryPara, Void, Integer> {
		private List<NewInfo> newList = new ArrayList<NewInfo>();
		private int totalPage = 0;//总页数

		@Override
		protected Integer doInBackground(QueryPara... params) {
			// Page number and page size fill the {0} and {1} placeholders of NEWS_LIST_URL.
			Object[] paraArgs = {params[0].getPageNum(), params[0].getNumberPerPage()};
			String reqUrl = MessageFormat.format(NEWS_LIST_URL, paraArgs);
			try {
				Log.i("DDDDDDDDDDDDDDDDDDDDDDD", reqUrl);
				JSONObject json = HttpJsonClient.get(reqUrl);
				Log.i("DDDDDDDDDDDDDDDDDDDDDDD", json.toString());
				JSONArray jsonList = json.getJSONArray("rows");//数据列表
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject slide = jsonList.getJSONObject(i);
					NewInfo newInfo = new NewInfo();
					newInfo.setId(slide.getInt("id"));
					newInfo.setListPic(slide.getString("flistpic"));
					newInfo.setDetailPic(slide.getString("fdetailpic"));
					newInfo.setTitle(slide.getString("ftitle"));
					newInfo.setViewCount(slide.getInt("fviewcount"));
					newInfo.setIssueTime(slide.getString("fcreatetime"));
					newInfo.setIssueBy(slide.getString("tcreateby"));
					newInfo.setContent(slide.getString("fcontent"));
					newList.add(newInfo);
				}
				int qryCount = json.getInt("total");
				int numPer = params[0].getNumberPerPage();
				// Rounds the page count up: a total of 45 at 10 per page gives 4 full pages with
				// remainder 5, so 5 pages; a total of 0 gives 0.
				int remainder = qryCount % numPer;
				int pages = qryCount / numPer;
				if(remainder>0) {
					pages++;
				}
				totalPage = pages;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request or parse keeps none of its rows and returns 1.
				newList.clear();
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// A failed next page hands its number back, so the next scroll to the end asks for
				// it again; a first load or a refresh asked for page 1 and keeps it.
				if (newPara.getPageNum() > 1) newPara.setPageNum(newPara.getPageNum() - 1);
				Toast.makeText(act, R.string.load_error, Toast.LENGTH_SHORT).show();
			}
			// A failure still runs the list update below, which hides the footer progress and ends
			// the refresh.
			if (result >= 0) {
				// Once items exist, each new row is added only if no existing item shares its id,
				// so a refresh of page 1 appends just the unseen rows at the end.
				if(allNews.size() > 0) {
					for(NewInfo newInfo1 : newList) {
						boolean isContained = false;
						for(NewInfo newInfo2 : allNews) {
							if(newInfo1.getId() == newInfo2.getId()) {
								isContained = true;
								break;
							}
						}
						if(!isContained) allNews.add(newInfo1);
					}
				} else {
					// The page count reaches the query object only on the first fill of an empty
					// list.
					newPara.setTotalPage(totalPage);
					allNews.addAll(newList);
				}
				// list tag: 1 more, 3 full, 4 empty
				if(newPara.getPageNum() == totalPage) {
					listNews.setTag(SystemConstants.LISTVIEW_DATA_FULL);
					adapter.notifyDataSetChanged();
					newListFootMore.setText(R.string.load_full);
				} else {
					listNews.setTag(SystemConstants.LISTVIEW_DATA_MORE);
					adapter.notifyDataSetChanged();
					newListFootMore.setText(R.string.load_more);
				}
				// An adapter with no items overrides either state with the empty state.
				if(adapter.getCount() == 0) {
					listNews.setTag(SystemConstants.LISTVIEW_DATA_EMPTY);
					newListFootMore.setText(R.string.load_empty);
				}
				newListFootProgress.setVisibility(View.GONE);
				// After a refresh, the header shows the update time, the list returns to the top
				// and the flag is cleared so later pages are counted normally.
				if(newPara.isRefresh()) {
					listNews.onRefreshComplete(
							act.getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					listNews.setSelection(0);
					newPara.setRefresh(false);
				}
			}
		}
	}

	/**
	 * {0} takes the page number and {1} the rows per page.
	 */
	private final String NEWS_LIST_URL = "http://www.music-app.example/kule/rest/news/getData?page={0}&rows={1}&sort=fcreatetime&order=desc";
	private PullToRefreshListView listNews;
	private View newListFooter;
	private TextView newListFootMore;
	private ProgressBar newListFootProgress;
	private boolean hasMoreItems;// 是否还有更多项
	private QueryPara newPara;
	private LinearLayout content;
	private int pageno; // 当前页
	private boolean loading; // 正在加载更多
	/**
	 * Receives a parsed response on the UI thread after its status has been checked.
	 */
	interface GuiUpdater {
		void runWith(JSONObject jsonObject);
	}

	/**
	 * Fetches one JSON object from the URL given to the constructor; any arguments passed to
	 * execute are ignored.
	 */
	class JsonLoader extends AsyncTask<String, Void, JSONObject> {
		private Context context;
		private String url;
		private GuiUpdater guiUpdater;

		public JsonLoader(Context context, String url, GuiUpdater guiUpdater) {
			this.context = context;
			this.url = url;
			this.guiUpdater = guiUpdater;
		}

		@Override
		protected JSONObject doInBackground(String... uris) {
			JSONObject result = null;
			try {
				Log.d(">>>", url);
				// Any exception leaves the result null, which onPostExecute reports with the load
				// error toast.
				result = HttpJsonClient.get(url);
			} catch (Exception ex) {
				Log.w("ex", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					String msgd = result.getString("msgd");
					// The status check ignores case; any other status, a missing status field or a
					// null result ends in the load error toast.
					if (msgd.toUpperCase().contains("SUCCESS")) {
						guiUpdater.runWith(result);
						return;
					}
					Log.w("ex", msgd);
				} catch (JSONException ex) {
					Log.w("ex", ex);
				}
			}
			Toast.makeText(context, R.string.load_error, Toast.LENGTH_SHORT).show();
		}
	}
}
