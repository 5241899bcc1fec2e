/*
 * Shows a paged, pull-to-refresh list of songs, taking its source from the QueryPara passed in the
 * launching intent: an HTTP JSON chart, a fixed test entry, the device media store, or chart,
 * album and singer queries through MusicQueryInterface. Each load runs in a new QueryTask, whose
 * background step builds one page of MusicInfo and whose onPostExecute merges that page into
 * allMusic, skipping duplicates. The list view's tag holds the paging state, which decides whether
 * scrolling to the footer loads the next page. Player and download broadcasts are received while
 * the activity lives, and myHandler copies loaded durations onto listed songs.
 */
package com.cyvavia.kule.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.MusicInfo;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicListActivity extends BaseActivity {

	/**
	 * Intent extra key under which callers pass the QueryPara; onCreate reads it back with
	 * getSerializableExtra.
	 */
	public static String ARGS_MUSIC_LIST = "ARGS_MUSIC_LIST";
	/**
	 * The adapter is given this same list, so QueryTask appends to it and myHandler and
	 * updateMusicData change its items in place, each followed by notifyDataSetChanged so the rows
	 * redraw.
	 */
	private List<MusicInfo> allMusic = new ArrayList<MusicInfo>();
	private PullToRefreshListView listview;
	private View listFooter;
	private TextView listFootMore;
	private ProgressBar listFootProgress;
	private MusicListViewAdapter adapter;
	private Intent musicService;
	private Intent downloadService;
	/**
	 * One object shared by every QueryTask of this screen; page number, total pages and the
	 * refresh flag are changed on it, so the next task sees those changes.
	 */
	private QueryPara para;
	private int prePosition = 0;
	private View preSelectView;
	private ImageView back;
	private TextView headtitle;
	/**
	 * Kept in fields so onDestroy can unregister the same instances that onCreate registered.
	 */
	private BroadcastReceiver playerRec = null;
	private BroadcastReceiver downloadRec = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.music_list);
			// May be null if the extra is absent; initGUI checks that before reading the list
			// name.
			para = (QueryPara) this.getIntent().getSerializableExtra(ARGS_MUSIC_LIST);
			musicService = new Intent(this, MusicService.class);
			downloadService = new Intent(this, DownLoadService.class);
			
			playerRec = new PlayerBroadcastReceiver(this, musicService); 
		    IntentFilter filter=new IntentFilter();
		    filter.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
		    registerReceiver(playerRec, filter); 
		    //注册下载状态接收
		    downloadRec = new DownloadBroadcastReceiver(this);
		    IntentFilter filter1 = new IntentFilter();		    
		    filter1.addAction(SystemConstants.DOWNLOAD_SERVICE_BC_ACTION);
		    registerReceiver(downloadRec,filter1);
		    
		    findView();
			// The first query starts before initGUI builds the adapter, which still works:
			// onPostExecute is posted to the main thread and cannot run until onCreate has
			// returned.
			showProgress();
			initGUI();
		} catch(Exception e){
			e.printStackTrace();
		}
		
	} 
	
	private void findView(){
		listview = (PullToRefreshListView) findViewById(R.id.music_list_view);
		listFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		listFootMore = (TextView) listFooter.findViewById(R.id.listview_foot_more);
		listFootProgress = (ProgressBar) listFooter.findViewById(R.id.listview_foot_progress);
		headtitle = (TextView) findViewById(R.id.music_list_head_title);
		back = (ImageView) findViewById(R.id.music_list_back);
	}
	
	private void initGUI(){
		// The header title is replaced only by a non-empty list name; otherwise the layout's own
		// text stays.
		if(para != null && para.getListName() != null && !para.getListName().equals("")){
			headtitle.setText(para.getListName());
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(MusicListActivity.this);
			}
		});
		
		adapter = new MusicListViewAdapter(this, allMusic, downloadService);
		listview.addFooterView(listFooter);//添加底部视图  必须在setAdapter前
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks at position 0 and on the footer are ignored; any other row is read as a
				// MusicInfo and sent to MusicDetailActivity.
				if(position != 0 && view != listFooter) {
					ListView list = (ListView)parent;
					MusicInfo music = (MusicInfo) list.getItemAtPosition(position);
					
					Intent detail = new Intent(MusicListActivity.this, MusicDetailActivity.class);
					detail.putExtra(MusicDetailActivity.ARGS_MUSIC_IN, music);
					startActivity(detail);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			 @Override
	            public void onScrollStateChanged(AbsListView view,
	                    int scrollState) {
				// Forwarded so the pull-to-refresh view still sees every scroll state change.
				listview.onScrollStateChanged(view, scrollState);
				// With no songs loaded there is nothing to page, so reaching the footer does
				// nothing.
				if(allMusic.isEmpty()) return;
	            boolean scrollEnd = false;
	            try {
	                // The list counts as scrolled to the end when the footer is the last visible
	                // row; if its position can't be found, the exception is treated as not at the
	                // end.
	                if(view.getPositionForView(listFooter) == view.getLastVisiblePosition())
	                    scrollEnd = true;
	            } catch (Exception e) {
	            	scrollEnd = false;
	            }
	            
	            // tag states: 1 more data, 2 loading, 3 full, 4 empty
	            int lvDataState = StringUtils.toInt(listview.getTag());
	            // The tag is switched to LOADING before the task starts, so further scroll events
	            // fail the MORE test until onPostExecute sets the tag again; the page number is
	            // raised on the shared para so the task asks for the next page.
	            if(scrollEnd && lvDataState==SystemConstants.LISTVIEW_DATA_MORE)
	            {
	                listview.setTag(SystemConstants.LISTVIEW_DATA_LOADING);
	                listFootMore.setText(R.string.load_ing);
	                listFootProgress.setVisibility(View.VISIBLE);
	                para.setPageNum(para.getPageNum()+1);
	                new QueryTask().execute(para);
	            }
	        }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			 
		});
		
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// While the refresh flag is set getPageNum answers 1, so page 1 is asked for. Its
            	// results merge into allMusic through the same duplicate filter.
            	para.setRefresh(true);
            	new QueryTask().execute(para);
            }
        });
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(playerRec); 
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(downloadRec);
	};
	
	private void showProgress() {
		// Despite the name, this only starts the first page query with the current para.
		new QueryTask().execute(para);
	}
	
	/**
	 * Loads one page into its own musicList off the main thread, then merges it into allMusic on
	 * the main thread and updates the footer and paging tag. An AsyncTask runs only once, so each
	 * load creates a new instance.
	 */
	class QueryTask extends AsyncTask<QueryPara, Void, Integer> {
		
		private String MUSIC_LIST_URL = "http://www.music-service.example/jiujiu/rest/t2/getSongsByChartId?chartid={0}&pageno={1}&rows={2}";
		/**
		 * Holds only this task's page; totalPage stays 0 for the sources that never set it.
		 */
		private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		private int totalPage = 0;

		@Override
		protected Integer doInBackground(QueryPara... paras) {
			// Each branch fills musicList and returns 0, except that the chart, album and singer
			// branches return 1 when the response has no songs. An exception inside a branch is
			// caught, so the items added before it stay and the task still returns 0.
			if(paras[0].getType() == SystemConstants.LIST_TYPE_SELF) {
				// This local array hides the field only within this block; its three values fill
				// the URL placeholders in order: chart code, page number, rows per page.
				Object[] para = new Object[] { paras[0].getChartCode(), paras[0].getPageNum(), paras[0].getNumberPerPage() };
				String reqUrl = MessageFormat.format(MUSIC_LIST_URL, para);
				try {
					JSONObject json = HttpJsonClient.get(reqUrl);
					JSONArray jsonList = json.getJSONObject("ooo").getJSONArray("items");
					for(int i=0; i<jsonList.length(); i++){
						JSONObject slide = jsonList.getJSONObject(i);
						MusicInfo music = new MusicInfo();
						music.setSongName(slide.getString("name"));
						music.setSingerName(slide.getString("singer"));
						music.setId(slide.getInt("id"));
						music.setSongUrl(slide.getString("songListenDir"));
						music.setSongListenDir(slide.getString("songListenDir"));
						music.setCrbtListenDir(slide.getString("crbtListenDir"));
						music.setRingListenDir(slide.getString("ringListenDir"));
						// Every song from this source gets the same fixed duration; after the
						// merge a DurationLoader is started for it, and myHandler copies a
						// reported duration onto the listed song with the same extId.
						music.setDuration(200254);
						music.setAlbumPicUrl(slide.getString("albumPicDir"));
						music.setExtId(slide.getString("extId"));
						music.setLrcUrl(slide.getString("lrcDir"));
						// Typed cmcc, so the merge compares these songs by extId and starts a
						// DurationLoader for each new one.
						music.setType(MusicType.cmcc);
						musicList.add(music);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(paras[0].getType() == SystemConstants.LIST_TYPE_SYSTEM){
				// This source always yields one fixed entry typed system.
				MusicInfo music = new MusicInfo();
				music.setSongName("测试音乐订单");
				music.setSongUrl("http://203.0.113.10:9300/tankb/mgmt/testmp3/%E7%99%BD%E6%9C%88%E5%85%89.mp3");
				music.setExtId("10000001");
				music.setType(MusicType.system);
				musicList.add(music);
			} else if(paras[0].getType() == SystemConstants.LIST_TYPE_LOCAL){
				Cursor cursor = null;
				try {
					ContentResolver resolver = getContentResolver();
					//获取所有歌曲
					String where = MediaStore.Audio.Media.IS_MUSIC + " > 0";
					cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, MediaStore.Audio.Media.TITLE_KEY);
					// A null cursor ends the load with an empty page and result 0.
					if (cursor == null)	return 0;
					while(cursor.moveToNext()) {
						//歌名
			            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); 
			            //演唱者
			            String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			            if(MediaStore.UNKNOWN_STRING.equals(singer)){
			            	singer = "未知艺术家";
			            }
			            //专辑名
			            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			            //歌曲ID
			            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			            //歌曲长度
			            long longtime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			            //歌曲路径
			            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			            //显示名称
			            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			            
			            // Only paths ending in exactly ".mp3" or ".MP3" are kept; for example
			            // "a.Mp3" is skipped.
			            if(!url.endsWith(".mp3") && !url.endsWith(".MP3")){
		            		continue;
		            	}
			            // The last four characters are dropped to build the lyric path, e.g.
			            // "/music/song.mp3" becomes "/music/song" and then "/music/song.lrc".
			            String lrcName = url.substring(0, url.length()-4);
			            MusicInfo songData = new MusicInfo();
			            songData.setSingerName(singer);
			            songData.setSongName(title);
			            songData.setDuration((int)longtime);
			            songData.setSongUrl(url);
			            songData.setLrcUrl(lrcName+".lrc");
			            songData.setId(id);
			            songData.setType(MusicType.local);
		            	musicList.add(songData);
		            }  
					// Closed here on success and in the catch on failure; songs added before a
					// failure stay in musicList.
					cursor.close();
				} catch(Exception e) {
					if (cursor != null) cursor.close();
				}
			} else if(paras[0].getType() == SystemConstants.LIST_TYPE_CMCC) {
				try {
					MusicListRsp m = MusicQueryInterface.getMusicsByChartId(MusicListActivity.this, paras[0].getChartCode(), paras[0].getPageNum(), paras[0].getNumberPerPage());
					// An empty or missing response returns 1, which onPostExecute turns into an
					// error toast after merging nothing.
					if(m != null && m.getMusics() != null && m.getMusics().size()>0) {
						 // Worked out from the response's resCounter and the page size; a
						 // non-numeric counter throws and lands in the catch before any song is
						 // added.
						 totalPage = UnitUtils.getTotalPage(Integer.parseInt(m.getResCounter()), para.getNumberPerPage());
						for(com.cmsc.cmmusic.common.data.MusicInfo cmccMusic : m.getMusics()) {
							// Songs with a null or empty name are dropped.
							if(cmccMusic.getSongName()!=null&&!cmccMusic.getSongName().equals("")) {
								MusicInfo music = new MusicInfo(cmccMusic);
								musicList.add(music);
							}
						}
					} else {
						return 1;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if(paras[0].getType() == SystemConstants.LIST_TYPE_ALBUM) {
				// An album query needs a chart code; without one the page is empty and no request
				// is made.
				if(paras[0].getChartCode()==null || paras[0].getChartCode().equals(""))
					return 0;
				try {
					// Handled the same way as the chart query: an empty response returns 1 and
					// unnamed songs are dropped.
					MusicListRsp m = MusicQueryInterface.getMusicsByAlbumId(MusicListActivity.this, paras[0].getChartCode(), paras[0].getPageNum(), paras[0].getNumberPerPage());
					if(m != null && m.getMusics() != null && m.getMusics().size()>0) {
						 totalPage = UnitUtils.getTotalPage(Integer.parseInt(m.getResCounter()), para.getNumberPerPage());
						for(com.cmsc.cmmusic.common.data.MusicInfo cmccMusic : m.getMusics()) {
							if(cmccMusic.getSongName()!=null&&!cmccMusic.getSongName().equals("")) {
								MusicInfo music = new MusicInfo(cmccMusic);
								musicList.add(music);
							}
						}
					} else {
						return 1;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if(paras[0].getType() == SystemConstants.LIST_TYPE_SINGER) {
				try {
					// Same handling as the chart and album queries, keyed by singer.
					MusicListRsp m = MusicQueryInterface.getMusicsBySingerId(MusicListActivity.this, paras[0].getChartCode(), paras[0].getPageNum(), paras[0].getNumberPerPage());
					if(m != null && m.getMusics() != null && m.getMusics().size()>0) {
						 totalPage = UnitUtils.getTotalPage(Integer.parseInt(m.getResCounter()), para.getNumberPerPage());
						for(com.cmsc.cmmusic.common.data.MusicInfo cmccMusic : m.getMusics()) {
							if(cmccMusic.getSongName()!=null&&!cmccMusic.getSongName().equals("")) {
								MusicInfo music = new MusicInfo(cmccMusic);
								musicList.add(music);
							}
						}
					} else {
						return 1;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				// Fallback for any other type: reads internal storage with no music-only filter
				// and no mp3 check, types each entry system and sets no lyric path.
				ContentResolver resolver = getContentResolver();
				//获取所有歌曲
				Cursor cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
				if (cursor == null)	return 0;
				while(cursor.moveToNext()) {
					//歌名
		            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); 
		            //演唱者
		            String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		            if(MediaStore.UNKNOWN_STRING.equals(singer)){
		            	singer = "未知艺术家";
		            }
		            //专辑名
		            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		            //歌曲ID
		            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
		            //歌曲长度
		            long longtime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
		            //歌曲路径
		            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		            //显示名称
		            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		            
		            MusicInfo songData = new MusicInfo();
		            songData.setSingerName(singer);
		            songData.setSongName(title);
		            songData.setDuration((int)longtime);
		            songData.setSongUrl(url);
		            songData.setId(id);
		            songData.setType(MusicType.system);
	            	musicList.add(songData);
	            }  
				cursor.close();
			}
		
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Results 0 and 1 both merge the page; 1 also shows a toast below.
			if(result>=0) {				
				// When songs are already listed, each new one is checked against all of them: cmcc
				// songs match by extId, all others by numeric id, and only unmatched songs are
				// appended.
				if(allMusic.size()>0){
					//过滤相同对象
					for(MusicInfo music1 : musicList) {
						boolean isContained = false;
						for(MusicInfo music2 : allMusic) {
							if(music1.getType().equals(MusicType.cmcc)) {
								if(music1.getExtId().equals(music2.getExtId())) {
									isContained = true;
									break;
								}
							} else {
								if(music1.getId()==music2.getId()) {
									isContained = true;
									break;
								}
							}
						}
						if(!isContained) {
							if(music1.getType().equals(MusicType.self)||music1.getType().equals(MusicType.cmcc)){
								// Duration loading starts only for self and cmcc songs that are
								// new to the list.
								new DurationLoader(music1, myHandler).start();
							}
							allMusic.add(music1);
						}
					}
				} else {
					for(MusicInfo tMusic : musicList){
						if(tMusic.getType().equals(MusicType.self)||tMusic.getType().equals(MusicType.cmcc)){
							new DurationLoader(tMusic, myHandler).start();
						}
					}
					// totalPage is recorded only when the list was empty before this load.
					para.setTotalPage(totalPage);
					allMusic.addAll(musicList);
				}
				
				if(result==1)
					UIHelper.ToastMessage(MusicListActivity.this, "移动接口错误，请返回稍候重试！");
				// MORE is set only when this page held exactly NUM_PER_PAGE songs; with a page
				// size of 20, a page of 20 sets MORE and a page of 12 sets FULL, which stops
				// paging.
				if(musicList.size() >= SystemConstants.NUM_PER_PAGE && musicList.size()<=SystemConstants.NUM_PER_PAGE){
					listview.setTag(SystemConstants.LISTVIEW_DATA_MORE);
					adapter.notifyDataSetChanged();
					listFootMore.setText(R.string.load_more);
				}else{
					listview.setTag(SystemConstants.LISTVIEW_DATA_FULL);
					adapter.notifyDataSetChanged();
					listFootMore.setText(R.string.load_full);
				}
				// An empty adapter overrides MORE or FULL with EMPTY and its footer text.
				if(adapter.getCount()==0){
					listview.setTag(SystemConstants.LISTVIEW_DATA_EMPTY);
					listFootMore.setText(R.string.load_empty);
				}
				listFootProgress.setVisibility(View.GONE);
				// After a pull refresh, the header shows the update time, the list jumps to the
				// top and the refresh flag is cleared so later loads use the normal page number
				// again.
				if(para.isRefresh()){
					listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					listview.setSelection(0);
					para.setRefresh(false);
				}
			} else {
				UIHelper.ToastMessage(MusicListActivity.this, "移动接口错误，请稍候重试！");
			}
		}
	}
	
	/**
	 * Built with the activity on the main thread, so its messages run there and may touch allMusic
	 * and the adapter.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// A what 0 message carries a MusicInfo whose duration was loaded; the first listed
			// song with the same extId takes that duration.
			case 0:
				MusicInfo hMusic = (MusicInfo) msg.obj;
				for(MusicInfo tMusic : allMusic){
					if(hMusic.getExtId().equals(tMusic.getExtId())){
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
	
	/**
	 * Sets the play status on the first listed song whose extId matches, then redraws the list
	 * even when no song matched.
	 */
	public void updateMusicData(MusicInfo musicIn, int status) {
		for(MusicInfo tMusic : allMusic){
			if(musicIn.getExtId().equals(tMusic.getExtId())) {
				tMusic.setPlayStatus(status);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
}
