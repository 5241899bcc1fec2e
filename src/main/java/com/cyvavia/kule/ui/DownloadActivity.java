/*
 * Screen with a two-page pager for unfinished downloads and finished songs. onCreate builds the
 * views, attaches adapters to both lists, registers the receiver for the download service
 * broadcast and then starts QueryTask, which loads both lists off the main thread and swaps them
 * in when it completes. Each downloading row is a one-entry map from song to status, and rows are
 * matched by ext id. The receiver is unregistered in onDestroy.
 */
package com.cyvavia.kule.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.DownloadStatus;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicType;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.service.DownLoadService;
import com.cyvavia.kule.service.DownloadBroadcastReceiver;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.widget.DownloadingListAdapter;
import com.cyvavia.kule.widget.MusicListAViewAdapter;
import com.cyvavia.kule.widget.MyPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download manager: the songs being downloaded (page 1) and the songs already downloaded (page 2).
 * DownloadBroadcastReceiver hands DownLoadService's broadcasts to addDownload, removeDownload,
 * addDownloaded and updateDownLoadStatus.
 */
public class DownloadActivity extends BaseActivity {
	private ImageView back;
	private ViewPager mPager;
	private TextView[] titleViews;
	private ListView downloadingList;
	private ListView downloadedList;
	private ProgressBar downloadingProgress;
	private ProgressBar downloadedProgress;
	private DownloadingListAdapter downloadingAdapter;
	private MusicListAViewAdapter downloadedAdapter;
	/**
	 * Each element must hold exactly one song: code reads it with keySet().iterator().next(),
	 * which throws on an empty map and picks one at random from two.
	 */
	private List<Map<DMusicInfo, DownloadStatus>> downloading = new ArrayList<Map<DMusicInfo, DownloadStatus>>();
	/**
	 * Shared with downloadedAdapter, so each change must be followed by notifyDataSetChanged.
	 */
	private List<MusicInfo> downloaded = new ArrayList<MusicInfo>();
	/**
	 * One Intent is reused for every command; its extras are overwritten before each startService.
	 */
	private Intent downloadService;
	private BroadcastReceiver downloadRec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager);
		downloadService = new Intent(this, DownLoadService.class);
		findView();
		initGUI();
		// Registered before QueryTask starts, so broadcasts can reach the lists while the query
		// runs.
		downloadRec = new DownloadBroadcastReceiver(this);
		registerReceiver(downloadRec, new IntentFilter(SystemConstants.DOWNLOAD_SERVICE_BC_ACTION));
		new QueryTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate; leaving it out leaks the receiver past the
		// activity.
		unregisterReceiver(downloadRec);
	}

	private void findView() {
		back = (ImageView) findViewById(R.id.download_manager_back);
		mPager = (ViewPager) findViewById(R.id.download_manager_pager);
		titleViews = new TextView[] {
				(TextView) findViewById(R.id.download_manager_pager_text1),
				(TextView) findViewById(R.id.download_manager_pager_text2) };
		// Pages are inflated without a parent; the pager adapter attaches them.
		View page1 = getLayoutInflater().inflate(R.layout.download_downloading, null);
		View page2 = getLayoutInflater().inflate(R.layout.download_downloaded, null);
		downloadingList = (ListView) page1.findViewById(R.id.download_downloading_list);
		downloadingProgress = (ProgressBar) page1.findViewById(R.id.download_downloading_progress);
		downloadedList = (ListView) page2.findViewById(R.id.download_downloaded_list);
		downloadedProgress = (ProgressBar) page2.findViewById(R.id.download_downloaded_progress);
		List<View> pages = new ArrayList<View>();
		pages.add(page1);
		pages.add(page2);
		mPager.setAdapter(new MyPagerAdapter(pages));
	}

	private void initGUI() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes this activity from AppManager's stack and finishes it.
				AppManager.getAppManager().finishActivity(DownloadActivity.this);
			}
		});
		for (int i = 0; i < titleViews.length; i++) {
			// Copied to a final local because the listener captures the value.
			final int index = i;
			titleViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitleBg(position);
			}
		});
		// The first tab is highlighted here because onPageSelected does not fire for the initial
		// page.
		setTitleBg(0);

		// The adapter also gets the service Intent, so rows can send commands to the service
		// themselves.
		downloadingAdapter = new DownloadingListAdapter(this, downloading, downloadService);
		downloadingList.setAdapter(downloadingAdapter);
		// A tap pauses a running download or resumes a paused one.
		downloadingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<DMusicInfo, DownloadStatus> map = downloading.get(position);
				Bundle extras = new Bundle();
				// The row's only key is its song, sent with action code 2 to the service.
				extras.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, map.keySet().iterator().next());
				extras.putInt(SystemConstants.SERVICE_ACTION_KEY, 2);
				downloadService.putExtras(extras);
				// startService delivers the command to the running service, or starts the service
				// first.
				startService(downloadService);
			}
		});
		downloadedAdapter = new MusicListAViewAdapter(this, downloaded);
		downloadedList.setAdapter(downloadedAdapter);
	}

	private void setTitleBg(int index) {
		for (int i = 0; i < titleViews.length; i++) {
			// The selected tab gets the orange colour and the rest light grey, as opaque ARGB
			// values.
			titleViews[i].setBackgroundColor(i == index ? 0xffffca7a : 0xfff0f0f0);
		}
	}

	/** The row of the downloading list holding this song (same ext id), or -1. */
	private int indexOf(DMusicInfo music) {
		for (int i = 0; i < downloading.size(); i++) {
			// Matching by ext id rather than by object lets an update carrying a different object
			// for the same song find its row; a row whose song has a null ext id throws here.
			if (downloading.get(i).keySet().iterator().next().getExtId().equals(music.getExtId())) {
				return i;
			}
		}
		return -1;
	}

	public void addDownload(DMusicInfo music) {
		// A song already listed is ignored and keeps its row and status.
		if (indexOf(music) < 0) {
			Map<DMusicInfo, DownloadStatus> map = new HashMap<DMusicInfo, DownloadStatus>();
			// New rows start at status 0, waiting.
			map.put(music, new DownloadStatus(0));
			downloading.add(map);
			downloadingAdapter.notifyDataSetChanged();
		}
	}

	public void removeDownload(DMusicInfo music) {
		int index = indexOf(music);
		if (index >= 0) {
			// A song not listed is ignored.
			downloading.remove(index);
			downloadingAdapter.notifyDataSetChanged();
		}
	}

	public void addDownloaded(DMusicInfo music) {
		// Unlike addDownload, no duplicate check is made, so the same song can be added twice.
		downloaded.add(music);
		downloadedAdapter.notifyDataSetChanged();
	}

	/** The row takes the broadcast song too, so its current and total sizes follow the download. */
	public void updateDownLoadStatus(DMusicInfo music, DownloadStatus status) {
		int index = indexOf(music);
		if (index >= 0) {
			Map<DMusicInfo, DownloadStatus> map = downloading.get(index);
			// Clearing first keeps one entry whether or not the new song object equals the old
			// key, and the row takes the new song with its sizes.
			map.clear();
			map.put(music, status);
			downloadingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the unfinished downloads (their status is carried in the id field) and the songs the
	 * media store has in the download folder.
	 */
	class QueryTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Results are built in task-local lists and swapped in only on the main thread.
		 */
		private List<Map<DMusicInfo, DownloadStatus>> downloadingQ = new ArrayList<Map<DMusicInfo, DownloadStatus>>();
		private List<MusicInfo> downloadedQ = new ArrayList<MusicInfo>();

		@Override
		protected Integer doInBackground(Void... paras) {
			for (DMusicInfo temp : new DownloadMusic(DownloadActivity.this).getUnfinishMusic()) {
				Map<DMusicInfo, DownloadStatus> map = new HashMap<DMusicInfo, DownloadStatus>();
				// Example: a record read with id 5 becomes a row with status 5 (paused) and id 0.
				int status = temp.getId();
				temp.setId(0);
				map.put(temp, new DownloadStatus(status));
				downloadingQ.add(map);
			}
			try {
				ContentResolver resolver = getContentResolver();
				// Selects media-store audio whose file path begins with the music folder; % is the
				// LIKE wildcard, so files in subfolders match too.
				Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Audio.Media.DATA + " like ?",
						new String[] { SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music" + File.separator + "%" },
						MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
				// query can return null, and then the downloaded list stays empty.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						MusicInfo music = new MusicInfo();
						String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						// The media store's unknown-artist marker is swapped for a display label.
						music.setSingerName(MediaStore.UNKNOWN_STRING.equals(singer) ? "未知艺术家" : singer);
						music.setSongName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
						music.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
						// songUrl holds the local file path for these songs.
						music.setSongUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
						// The media store row id becomes the song id.
						music.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						music.setType(MusicType.local);
						downloadedQ.add(music);
					}
					cursor.close();
				}
			} catch (Exception e) {
				// Any failure, such as a missing permission, is printed and leaves the songs read
				// before it in the list.
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, so the adapters see each list replaced in one step.
			downloading.clear();
			downloading.addAll(downloadingQ);
			downloadingAdapter.notifyDataSetChanged();
			downloaded.clear();
			downloaded.addAll(downloadedQ);
			downloadedAdapter.notifyDataSetChanged();
			// Progress bars hide and the lists appear only once both lists are filled.
			downloadingProgress.setVisibility(View.GONE);
			downloadedProgress.setVisibility(View.GONE);
			downloadingList.setVisibility(View.VISIBLE);
			downloadedList.setVisibility(View.VISIBLE);
		}
	}
}
