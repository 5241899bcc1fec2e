/*
 * Main screen of the app. It sets up the image loader and starts three startup threads that report
 * to MainUIHandler. It registers the player and media-scanner receivers and builds a swipeable
 * page group whose header radio buttons both follow and change the visible page. Taps call
 * setToScreen directly, while swipes reach setCurPoint through the view-change listener. onDestroy
 * stops both services and unregisters the two receivers from onCreate. The back key is handed to
 * DoubleClickExitHelper.
 */
package com.cyvavia.kule.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.sdk.InitThread;
import com.cyvavia.kule.sdk.LoadUserInfoThread;
import com.cyvavia.kule.sdk.QueryStatusThread;
import com.cyvavia.kule.service.DownLoadService;
import com.cyvavia.kule.service.MusicService;
import com.cyvavia.kule.service.PlayerBroadcastReceiver;
import com.cyvavia.kule.service.ScanSdReceiver;
import com.cyvavia.kule.widget.MainUIHandler;
import com.cyvavia.kule.widget.MultiViewGroup;

public class Main extends BaseActivity {

	private static final String TAG = "Main";

	private MultiViewGroup mgroup;
	private RadioButton[] hButtons;
	private int mViewCount;
	private int mCurSel;
	private MainUIHandler handler;
	private NewsListActivity newsPage;
	private MusicListPage musicListPage;
	private MyPage myPage;
	private ImageView search;
	private MorePage more;
	private SharedPreferences mPreferences;

	private ScanSdReceiver scanSdReceiver;

	private boolean isPlay = true;

	private DoubleClickExitHelper mDoubleClickExitHelper;
	private Intent musicService;
	private Intent downloadService;
	private BroadcastReceiver playerRec = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Runs before the try block, so an exception here is not caught by the handler below.
		InitCmmInterface.initSDK(this);

		// All setup from the image loader to page construction is in one try, so an exception
		// skips every later step and leaves those fields null.
		try {
			// ------------初始化ImageLoader---------------------------------------
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(true)
					.displayer(new FadeInBitmapDisplayer(50))
					.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
			// 16777216 bytes is 16 MB of in-memory bitmaps, limited by usage frequency. Images are
			// decoded as RGB_565 at two bytes per pixel and scaled to the exact target size.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					Main.this)
					.memoryCache(new UsingFreqLimitedMemoryCache(16777216))
					.defaultDisplayImageOptions(defaultOptions).build();
			ImageLoader.getInstance().init(config);

			handler = new MainUIHandler(this);

			// The three threads run at the same time and share the handler created just above, so
			// it must exist before they start.
			new InitThread(Main.this, handler).start();
			new QueryStatusThread(Main.this, handler, "1").start();
			new LoadUserInfoThread(Main.this, handler).start();

			// 后台播放controlBroadcastReceiver
			musicService = new Intent(this, MusicService.class);
			downloadService=new Intent(this, DownLoadService.class);
			// Registered for the same player broadcast action that LrcLoader listens to, and given
			// the music service intent.
			playerRec = new PlayerBroadcastReceiver(this, musicService);

			IntentFilter filter = new IntentFilter();
			filter.addAction(SystemConstants.PLAYER_SERVICE_BC_ACTION);
			registerReceiver(playerRec, filter);

			IntentFilter intentfilter = new IntentFilter(
					Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// Media scanner broadcasts carry file URIs, so the filter needs the file scheme to
			// match them.
			intentfilter.addDataScheme("file");
			scanSdReceiver = new ScanSdReceiver();
			registerReceiver(scanSdReceiver, intentfilter);

			
			search = (ImageView) findViewById(R.id.main_header_search);		
			search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Main.this, SearchActivity.class);
					intent.putExtra(SearchActivity.ARGS_KEY_WORD, "");
					startActivity(intent);
				}
			});

			mDoubleClickExitHelper = new DoubleClickExitHelper(this);

			initViewGroup();
			// 初始化各页面组件
			newsPage = new NewsListActivity(this);
			musicListPage = new MusicListPage(this);
			myPage = new MyPage(this);
			more = new MorePage(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化点处理事件，点可切换页面
	 */
	private void initViewGroup() {

		mgroup = (MultiViewGroup) findViewById(R.id.main_scrolllayout);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_linelayout_header);
		// The header needs at least as many RadioButton children as the group has pages. Each
		// button is tagged with its index so its click can jump to that page.
		mViewCount = mgroup.getChildCount();
		hButtons = new RadioButton[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			hButtons[i] = (RadioButton) linearLayout.getChildAt(i);
			hButtons[i].setTag(i);
			hButtons[i].setChecked(false);
			hButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					mgroup.setToScreen(pos);
				}
			});
		}
		// Page 0 starts checked and shown.
		mCurSel = 0;
		hButtons[mCurSel].setChecked(true);
		mgroup.setToScreen(mCurSel);
		// Swipes report the new page here, so the checked button stays in step with the visible
		// page.
		mgroup.SetOnViewChangeListener(new MultiViewGroup.OnViewChangeListener() {
			public void OnViewChange(int viewIndex) {
				setCurPoint(viewIndex);
			}
		});
	}

	private void setCurPoint(int index) {
		// Ignores indexes out of range and the page already selected. For example, with 4 pages,
		// index 4 or the current index returns without changing anything.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		hButtons[mCurSel].setChecked(false);
		hButtons[index].setChecked(true);

		mCurSel = index;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Stopping the music service ends background playback when the main screen is destroyed.
		stopService(downloadService);
		stopService(musicService); // 停止后台播放
		unregisterReceiver(playerRec);
		unregisterReceiver(scanSdReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the double-click helper, which decides whether to exit. Other keys
		// get the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
