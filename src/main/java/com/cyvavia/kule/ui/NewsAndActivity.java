/*
 * Builds a two-page pager holding a news list and an activity list, each a pull-to-refresh list
 * filled page by page from a JSON service. The constructor shows a no-network panel with a retry
 * link, or calls init, which wires the title strip, the sliding cursor, both lists and the pager,
 * and then starts one QueryTask per list. Scrolling to a list's footer or pulling to refresh
 * starts another QueryTask with that list's QueryPara. onPostExecute merges the rows into allNews
 * or allActs and sets the list's tag (more, loading, full or empty), and that tag decides whether
 * the next scroll to the end may load again.
 */
package com.cyvavia.kule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavia.kule.AppContext;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.NewInfo;
import com.cyvavia.kule.common.QueryPara;
import com.cyvavia.kule.common.StringUtils;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.widget.MyPagerAdapter;
import com.cyvavia.kule.widget.NewListViewAdapter;
import com.cyvavia.kule.widget.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAndActivity implements View.OnClickListener {
	/**
	 * Host activity, used for view lookup, inflation, toasts, strings and starting the detail
	 * screen.
	 */
	private Activity act;
	
	/*******************************控件定义**********************************/
	private QueryPara newPara;
	private QueryPara actPara;
	
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号

	private ImageView cursor;// 动画图片
	private TextView t1, t2;// 页卡头标
	private LinearLayout titleLy;
	private TextView[] titleViews;
	
	private int bmpW;// 动画图片宽度
	
	/*******************************数据定义**********************************/
	//新闻数组
	private NewListViewAdapter adapter1;
	/**
	 * Backing list shared with adapter1; only onPostExecute adds to it, followed by
	 * notifyDataSetChanged.
	 */
	private List<NewInfo> allNews = new ArrayList<NewInfo>();
	
	private PullToRefreshListView listNews;
	private View newListFooter;
	private TextView newListFootMore;
	private ProgressBar newListFootProgress;
	private ProgressBar progress1;
	
	//活动数组
	private NewListViewAdapter adapter2;
	/**
	 * Backing list shared with adapter2, filled the same way as allNews.
	 */
	private List<NewInfo> allActs = new ArrayList<NewInfo>();
	
	private PullToRefreshListView listActs;
	private View actListFooter;
	private TextView actListFootMore;
	private ProgressBar actListFootProgress;
	private ProgressBar progress2;

	/**
	 * Needs the activity's layout to contain the t1_content and t1_no_network panels and the
	 * refresh link, which are looked up here.
	 */
	public NewsAndActivity(Activity activity) {
		act = activity;
		final AppContext ac = (AppContext) act.getApplication();
		final RelativeLayout content = (RelativeLayout) act.findViewById(R.id.t1_content);
		final RelativeLayout noWifi = (RelativeLayout) act.findViewById(R.id.t1_no_network);
		
		TextView refresh = (TextView) act.findViewById(R.id.t1_no_network_refresh);
		refresh.setClickable(true);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Retry runs init again only once the network is back; otherwise the no-network
				// panel stays and a toast is shown.
				if(ac.isNetworkConnected()){
					noWifi.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);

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
	
	public void init() {
		// Code "0" marks the news list and "1" the activity list; QueryTask reads the code to
		// decide which list receives its rows.
		newPara = new QueryPara("0");
		actPara = new QueryPara("1");
		
		titleLy = (LinearLayout) act.findViewById(R.id.news_activity_pager_title_ly);
		int titleCount = titleLy.getChildCount();
		titleViews = new TextView[titleCount];
		
		for (int i=0; i<titleCount; i++) {
			titleViews[i] = (TextView) titleLy.getChildAt(i);
		}
		// Highlights the first title to match page 0, which the pager shows first.
		titleViews[0].setBackgroundColor(0xffffca7a);
		
		cursor = (ImageView) act.findViewById(R.id.news_activity_pager_cursor);
		bmpW = BitmapFactory.decodeResource(act.getResources(), R.drawable.pager_select).getWidth();// 获取图片宽度
		
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor image within the first half of the screen; for example a 720 px
		// screen and a 60 px image give (360 - 60) / 2 = 150.
		offset = (screenW / 2 - bmpW) / 2;
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		
		t1 = (TextView) act.findViewById(R.id.news_activity_pager_news);
		t2 = (TextView) act.findViewById(R.id.news_activity_pager_activity);
		
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		
		// 将两个Layout放入列表中
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = act.getLayoutInflater();
		// Both pages inflate the same layout, so the list and progress ids repeat and are looked
		// up in each inflated view separately.
		View view1 = mInflater.inflate(R.layout.news_list, null);
		View view2 = mInflater.inflate(R.layout.news_list, null);
		
		listNews = (PullToRefreshListView) view1.findViewById(R.id.news_list);
		progress1 = (ProgressBar) view1.findViewById(R.id.news_list_progress);
		listActs = (PullToRefreshListView) view2.findViewById(R.id.news_list);
		progress2 = (ProgressBar) view2.findViewById(R.id.news_list_progress);
		
		listViews.add(view1);
		listViews.add(view2);

		adapter1 = new NewListViewAdapter(act, allNews);
		newListFooter = act.getLayoutInflater().inflate(R.layout.listview_footer, null);
		newListFootMore = (TextView) newListFooter.findViewById(R.id.listview_foot_more);
		newListFootProgress = (ProgressBar) newListFooter.findViewById(R.id.listview_foot_progress);

		listNews.addFooterView(newListFooter);// 添加底部视图 必须在setAdapter前
		listNews.setAdapter(adapter1);

		listNews.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event to the pull-to-refresh list first so its own pull handling
				// keeps working.
				listNews.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (allNews.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer sits after the last row, so the list is at its end when the
					// footer's position equals the last visible position; a lookup that throws
					// counts as not at the end.
					if (view.getPositionForView(newListFooter) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// The tag gates paging: only the MORE state starts a load, and setting LOADING at
				// once stops further scroll events from firing duplicate requests for the same
				// page.
				int lvDataState = StringUtils.toInt(listNews.getTag());
				if (scrollEnd && (lvDataState == SystemConstants.LISTVIEW_DATA_MORE)) {
					listNews.setTag(SystemConstants.LISTVIEW_DATA_LOADING);
					newListFootMore.setText(R.string.load_ing);
					newListFootProgress.setVisibility(View.VISIBLE);

					// 当前pageIndex
					newPara.setPageNum(newPara.getPageNum() + 1);
					
					new QueryTask().execute(newPara);
				}
			}
		
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		listNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// While the refresh flag is set getPageNum answers 1, so page 1 is asked for. It
				// relies on the id check in onPostExecute to skip rows already shown.
				newPara.setRefresh(true);

				new QueryTask().execute(newPara);
			}
		});

		listNews.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Position 0 and the footer row never open a detail screen; any other row's item
				// is passed to NewDetailActivity as an extra.
				if (position == 0 || view == newListFooter)
					return;

				ListView listView = (ListView)parent;
				NewInfo newInfo = (NewInfo) listView.getItemAtPosition(position);

				Intent intent = new Intent(act, NewDetailActivity.class);
				intent.putExtra(NewDetailActivity.ARGS_NEW_INFO, newInfo);
				act.startActivity(intent);
			}
		});
		
		adapter2 = new NewListViewAdapter(act, allActs);
		actListFooter = act.getLayoutInflater().inflate(R.layout.listview_footer, null);
		actListFootMore = (TextView) actListFooter.findViewById(R.id.listview_foot_more);
		actListFootProgress = (ProgressBar) actListFooter.findViewById(R.id.listview_foot_progress);

		listActs.addFooterView(actListFooter);// 添加底部视图 必须在setAdapter前
		listActs.setAdapter(adapter2);

		listActs.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listActs.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (allActs.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(actListFooter) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Same gating as the news list: only MORE starts a load, and LOADING blocks
				// repeats until onPostExecute sets the state again.
				int lvDataState = StringUtils.toInt(listActs.getTag());
				if (scrollEnd && (lvDataState == SystemConstants.LISTVIEW_DATA_MORE)) {
					listActs.setTag(SystemConstants.LISTVIEW_DATA_LOADING);
					actListFootMore.setText(R.string.load_ing);
					actListFootProgress.setVisibility(View.VISIBLE);

					actPara.setPageNum(actPara.getPageNum() + 1);
					new QueryTask().execute(actPara);
				}
			}
		
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listActs.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		listActs.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// The refresh flag stays set until onPostExecute ends the refresh and clears it.
				actPara.setRefresh(true);

				new QueryTask().execute(actPara);
			}
		});

		listActs.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				if (position == 0 || view == actListFooter)
					return;

				ListView listView = (ListView)parent;
				NewInfo newInfo = (NewInfo) listView.getItemAtPosition(position);

				Intent intent = new Intent(act, NewDetailActivity.class);
				intent.putExtra(NewDetailActivity.ARGS_NEW_INFO, newInfo);
				act.startActivity(intent);
			}
		});
		
		// Starts the first load of both lists; each task records its own target list, so the two
		// can finish in either order.
		new QueryTask().execute(newPara);
		new QueryTask().execute(actPara);
		
		mPager = (ViewPager) act.findViewById(R.id.news_activity_pager);
		// The pager is set up last, after both pages and their lists exist; MyOnPageChangeListener
		// reads offset and bmpW when it is created, so it must come after they are computed above.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * One task per request: doInBackground fetches and parses a page off the UI thread, and
	 * onPostExecute merges it into the right list on the UI thread. A new instance is needed for
	 * each request, since an AsyncTask runs only once.
	 */
	class QueryTask extends AsyncTask<QueryPara, Void, Integer> {
		/**
		 * Only page and rows are filled in; the list code does not appear in the URL, so it only
		 * picks which list receives the rows.
		 */
		private String NEWS_LIST_URL = "http://www.music-service.example/kule/rest/news/getData?page={0}&rows={1}&sort=fcreatetime&order=desc";
		/**
		 * Rows parsed from this response only; they are merged into the shared list in
		 * onPostExecute.
		 */
		private List<NewInfo> newList = new ArrayList<NewInfo>();
		private int totalPage = 0;
		/**
		 * 0 sends the result to the news list and 1 to the activity list; set in doInBackground
		 * and read in onPostExecute.
		 */
		private int type=0;
		
		@Override
		protected Integer doInBackground(QueryPara... paras) {
			// Reads only the first QueryPara passed to execute.
			Object[] para = {paras[0].getPageNum(), paras[0].getNumberPerPage()};
			if(paras[0].getChartCode().equals("1")){
				type=1;
			}
			String reqUrl = MessageFormat.format(NEWS_LIST_URL, para);
			try {
				Log.i("DDDDDDDDDDDDDDDDDDDDDDD", reqUrl);
				JSONObject json = HttpJsonClient.get(reqUrl);
				Log.i("DDDDDDDDDDDDDDDDDDDDDDD", json.toString());
				// Any missing key or wrong type in a row throws a JSONException and sends the
				// whole response to the catch block.
				JSONArray jsonList = json.getJSONArray("rows");
				
				for (int i=0; i<jsonList.length(); i++) {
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
				
				// Total pages is total rows divided by page size, rounded up; for example 23 rows
				// at 10 per page give 2 with remainder 3, so 3 pages.
				int total = json.getInt("total");
				int numberPerPage = paras[0].getNumberPerPage();
				int y = total % numberPerPage;
				int x = total / numberPerPage;
				
				if (y > 0)
					x++;
				
				totalPage = x;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request or parse keeps none of its rows and returns 1.
				newList.clear();
				return 1;
			}
			
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// A failed next page hands its number back, so the next scroll to the end asks for
				// it again; a first load or a refresh asked for page 1 and keeps it.
				QueryPara para = type == 0 ? newPara : actPara;
				if (para.getPageNum() > 1) para.setPageNum(para.getPageNum() - 1);
				UIHelper.ToastMessage(act, act.getString(R.string.load_error));
			}
			// A failure still runs the list update below, which hides the footer progress and ends
			// the refresh.
			if (result >= 0) {
				if(type==0){
					// Once the list holds rows, each new row is added only if no existing row has
					// the same id, so a refresh of page 1 or a repeated page does not duplicate
					// entries. The check compares every pair, so its cost grows with both list
					// sizes.
					if (allNews.size() > 0) {
						for(NewInfo newInfo1 : newList) {
							boolean isContained = false;
							for(NewInfo newInfo2 : allNews) {
								if(newInfo1.getId() == newInfo2.getId()) {
									isContained = true;
									break;
								}
							}
							
							if(!isContained)
								allNews.add(newInfo1);
						}
					} else {
						// The total page count is stored only when the list was empty, that is on
						// its first filled load.
						newPara.setTotalPage(totalPage);
						allNews.addAll(newList);
					}
					
					// Reaching the last page marks the list FULL, so further scrolls to the end
					// start no request; with 3 total pages this happens after page 3 loads.
					if (newPara.getPageNum() == totalPage) {
						listNews.setTag(SystemConstants.LISTVIEW_DATA_FULL);
						adapter1.notifyDataSetChanged();
						newListFootMore.setText(R.string.load_full);
					} else {
						listNews.setTag(SystemConstants.LISTVIEW_DATA_MORE);
						adapter1.notifyDataSetChanged();
						newListFootMore.setText(R.string.load_more);
					}
					
					// 没有数据的时候显示
					if (adapter1.getCount() == 0) {
						listNews.setTag(SystemConstants.LISTVIEW_DATA_EMPTY);
						newListFootMore.setText(R.string.load_empty);
					}
					newListFootProgress.setVisibility(View.GONE);
					
					if (newPara.isRefresh()) {
						// Ends the pull-to-refresh with an update time label, returns to the top
						// row and clears the flag, so later page loads do not repeat this step.
						listNews.onRefreshComplete(act.getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						listNews.setSelection(0);
						newPara.setRefresh(false);
					}
				}else{
					// Same merge, paging and refresh handling as the news branch, applied to
					// allActs, adapter2 and actPara.
					if (allActs.size() > 0) {
						for(NewInfo newInfo1 : newList) {
							boolean isContained = false;
							for(NewInfo newInfo2 : allActs) {
								if(newInfo1.getId() == newInfo2.getId()) {
									isContained = true;
									break;
								}
							}
							
							if(!isContained)
								allActs.add(newInfo1);
						}
					} else {
						actPara.setTotalPage(totalPage);
						allActs.addAll(newList);
					}
					
					if (actPara.getPageNum() == totalPage) {
						listActs.setTag(SystemConstants.LISTVIEW_DATA_FULL);
						adapter2.notifyDataSetChanged();
						actListFootMore.setText(R.string.load_full);
					} else {
						listActs.setTag(SystemConstants.LISTVIEW_DATA_MORE);
						adapter2.notifyDataSetChanged();
						actListFootMore.setText(R.string.load_more);
					}
					
					// 没有数据的时候显示
					if (adapter2.getCount() == 0) {
						listActs.setTag(SystemConstants.LISTVIEW_DATA_EMPTY);
						actListFootMore.setText(R.string.load_empty);
					}
					actListFootProgress.setVisibility(View.GONE);
					
					if (actPara.isRefresh()) {
						listActs.onRefreshComplete(act.getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						listActs.setSelection(0);
						actPara.setRefresh(false);
					}
				}
			}
		}
	}
	
	/**
	 * Greys every title, then highlights the one at count, so exactly one title stays highlighted;
	 * count must be a valid index into titleViews.
	 */
	private void setTitleBg(int count) {
		for (int i=0; i<titleViews.length; i++) {
			titleViews[i].setBackgroundColor(0xfff0f0f0);
		}
		
		titleViews[count].setBackgroundColor(0xffffca7a);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance the cursor moves per page: its left margin, its width and its right margin.
		 * With offset 150 and width 60 this is 360, half of a 720 px screen; two is twice that.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		public void onPageSelected(int position) {
			// The animation is chosen from the previous index and the new position; each
			// TranslateAnimation moves from the old cursor x to the new one.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			
			// Stored before the animation starts, so the next selection computes its movement from
			// this page.
			currIndex = position;
			// Together with fill-after the cursor stays at the end of the animation, since its
			// image matrix still holds only the first-page offset.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			setTitleBg(position);
		}

		public void onPageScrollStateChanged(int state) {
		
		}
	}

	/**
	 * Makes a title tap switch the pager to the page index given at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	/**
	 * The outer class is registered as a click listener nowhere in the code shown; this handler
	 * does nothing.
	 */
	public void onClick(View buttonView) {
	}
}
