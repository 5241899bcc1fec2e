/*
 * Shows one of several song lists in a single fragment, chosen by the "type" argument: a fixed
 * singer-category menu ("1"), MediaStore mp3s ("5"), files in the download folder ("7"), downloads
 * still in progress ("8"), or tones returned by RingbackManagerInterface.getCrbtBox ("6"). Lists
 * are filled by AsyncTasks whose onPostExecute replaces the contents of a shared backing list,
 * notifies the adapter and swaps the progress bar for the list. For "7" and "8" a broadcast
 * receiver registered in onCreateView reacts to download-service status broadcasts and is
 * unregistered in onDestroyView. The four pre* fields remember the last tapped row so tapping
 * another one collapses the old row and the music service is told to stop what was playing.
 */
package com.cyvavia.kule.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.DownloadStatus;
import com.cyvavia.kule.common.ListObject;
import com.cyvavia.kule.common.MusicAction;
import com.cyvavia.kule.common.MusicInfo;
import com.cyvavia.kule.common.MusicType;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.common.UnitUtils;
import com.cyvavia.kule.service.DownLoadService;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.service.MediaScanner;
import com.cyvavia.kule.service.MusicService;
import com.cyvavia.kule.widget.CommonListViewAdapter;
import com.cyvavia.kule.widget.DownloadingListAdapter;
import com.cyvavia.kule.widget.SetToneListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonFragment extends Fragment {
	private static final String TAG = "TestFragment";
	private ListView singerListView;
	/**
	 * Used only when the fragment has no arguments; "0" matches no branch in onCreateView, so the
	 * list is left without an adapter.
	 */
	private String defaultType = "0";
	private String type;
	
	/**
	 * Backs the tone-style rows for types "5", "6" and "7"; all three share the systems list
	 * below.
	 */
	private SetToneListAdapter localAdapter;
	private CommonListViewAdapter singerAdapter;
	private DownloadingListAdapter downloadingAdapter;
	private Intent musicService;
	private Intent downloadService;
	/**
	 * Backing list for localAdapter; the query tasks clear and refill it on the UI thread so the
	 * adapter never sees a half-built list.
	 */
	private List<MusicInfo> systems = new ArrayList<MusicInfo>();
	/**
	 * Each row is a one-entry map from a download to its latest status, backing downloadingAdapter
	 * for type "8".
	 */
	private List<Map<DMusicInfo,DownloadStatus>> downloading = new ArrayList<Map<DMusicInfo,DownloadStatus>>();
	
	private RelativeLayout preLayout1;
	private TextView preBtn1;
	/**
	 * -1 means no row has been tapped yet; together with preLayout1, preBtn1 and preMus1 it
	 * describes the currently expanded row.
	 */
	private int prePosition1 = -1;
	private MusicInfo preMus1;
	
	private ProgressBar progressBar;
	
	/**
	 * Created and registered only for types "7" and "8"; onDestroyView unregisters it under the
	 * same type test.
	 */
	private BroadcastReceiver downloadRec = null;
	
    /**
     * Stores the type in the fragment arguments, which Android keeps when it recreates the
     * fragment, so onCreateView reads it back from there rather than from a field.
     */
    public static CommonFragment newInstance(String type) {
    	CommonFragment newFragment = new CommonFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);

        return newFragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		type = b != null ? b.getString("type") : defaultType;
			
		View view = inflater.inflate(R.layout.singer_list, container, false);
		singerListView = (ListView) view.findViewById(R.id.singer_list);
		progressBar = (ProgressBar) view.findViewById(R.id.singer_list_progress);
		
		musicService = new Intent(getActivity(),MusicService.class);
		downloadService = new Intent(getActivity(),DownLoadService.class);
		// The singer-category list is static data, so it is shown immediately with no progress bar
		// or background task.
		if (type.equals("1")) {
			singerAdapter = new CommonListViewAdapter(getActivity(),singerTypeList);
			singerListView.setAdapter(singerAdapter);
			singerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	                ListView listView = (ListView) adapterView;
	                ListObject bm = (ListObject) listView.getItemAtPosition(i);
	                Intent intent = new Intent(getActivity(),SingerListActivity.class);
	                // The category id ("101" to "109") and its display title are passed to the
	                // next screen.
	                intent.putExtra("singer_type",bm.getId());
	                intent.putExtra("singer_type_name",bm.getTitle());
	                startActivity(intent);
	            }
	        });
		}
		else if(type.equals("5") || type.equals("7")){
			// The list stays hidden behind the progress bar until the query task's onPostExecute
			// reveals it.
			progressBar.setVisibility(View.VISIBLE);
			singerListView.setVisibility(View.GONE);
			localAdapter = new SetToneListAdapter(getActivity(),systems);
			singerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
	            	RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.set_ringtone_layout);
	            	TextView set = (TextView)view.findViewById(R.id.set_ringtone_setter);
					ListView listView = (ListView) adapterView;
					
					MusicInfo music = (MusicInfo) listView.getItemAtPosition(i);
	            	
					
					// The expanded flag lives on the MusicInfo itself, so it follows the item
					// rather than the recycled row view.
					boolean isSelected = music.isExpanded();
					if(isSelected){
						layout.setBackgroundColor(Color.rgb(255, 255, 255));
						set.setText(UnitUtils.formatTime(music.getDuration()));
						music.setExpanded(false);
		            }else{
		            	// Alpha 60 of 255 leaves the highlight colour faint while the expanded row
		            	// shows a set-ringtone prompt instead of its duration.
		            	layout.setBackgroundColor(Color.rgb(165, 195, 216));
		            	layout.getBackground().setAlpha(60);
		            	set.setText("设置铃声");
		            	music.setExpanded(true);
		            	
		            	// When some row was tapped before, a STOP is sent ahead of the PLAY; both
		            	// bundles use the same keys, so the second putExtras overwrites the first
		            	// and each startService call delivers the extras set just before it.
		            	if(preMus1!=null){
		            		Bundle extrasPre = new Bundle();
		            		extrasPre.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
		            		extrasPre.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.STOP);
		            		musicService.putExtras(extrasPre);
		            		getActivity().startService(musicService);
		            		
		            	}
						Bundle extras = new Bundle();
						extras.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
						extras.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.PLAY);
						musicService.putExtras(extras);
						getActivity().startService(musicService);
						
	            	}
					// Example: after tapping row 2 then row 5, row 5 is expanded and playing and
					// row 2 is reset to white with its duration text; tapping row 5 again only
					// collapses it, and no STOP is sent on that path.
					if(prePosition1 != -1 && i != prePosition1){
						preLayout1.setBackgroundColor(Color.rgb(255, 255, 255));
						preBtn1.setText(UnitUtils.formatTime(preMus1.getDuration()));
						preMus1.setExpanded(false);
					}
					
	
					// Recorded on every tap, including a collapse, so the next tap compares
					// against this row.
					prePosition1 = i;
					preLayout1 = layout;
					preBtn1 = set;
					preMus1 = music;
					
	            }
	        });
			// The adapter is set before the task starts; onPostExecute only needs
			// notifyDataSetChanged.
			singerListView.setAdapter(localAdapter);
			
			if(type.equals("5")){
				new QueryLocalTask().execute();
			}
			else{
				new DownloadedQueryTask().execute();
			}
			
			// Type "7" refreshes its list when a broadcast carries status 9; other statuses are
			// ignored here.
			if(type.equals("7")){
				downloadRec = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent){
						DMusicInfo music = (DMusicInfo) intent.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
						DownloadStatus playStatus = (DownloadStatus) intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);
						switch (playStatus.getStatus()) {
							case 9:
								addDownloaded();
								break;
							default:
								break;
						} 
					}
				};
				IntentFilter filter = new IntentFilter();
				filter.addAction(SystemConstants.DOWNLOAD_SERVICE_BC_ACTION);
				getActivity().registerReceiver(downloadRec, filter);
			}
		}else if(type.equals("8")){
			// The adapter receives the download-service intent as well as the shared downloading
			// list.
			downloadingAdapter = new DownloadingListAdapter(getActivity(),downloading,downloadService);
			
			progressBar.setVisibility(View.VISIBLE);
			singerListView.setVisibility(View.GONE);
			// Routes each download broadcast to the list: status 1 adds a row, 6 and 9 remove the
			// matching row (9 with a toast), 8 only toasts, and 2, 3, 4, 5 and -1 overwrite the
			// row's status; any other status is ignored.
			downloadRec = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent){
					DMusicInfo music = (DMusicInfo) intent.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
					DownloadStatus playStatus = (DownloadStatus) intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);
					switch (playStatus.getStatus()) {
						case 1:
							UIHelper.ToastMessage(getActivity(), "成功加入下载列表！");
							addDownload(music);
							break;
						case 3:
							updateDownLoadStatus(music, playStatus);
							break;
						case 4:
							updateDownLoadStatus(music, playStatus);
							break;
						case 5:
							updateDownLoadStatus(music, playStatus);
							break;
						case 6:
							removeDownload(music);
							break;
						case 8:
							UIHelper.ToastMessage(getActivity(), "亲，" + music.getSongName() + "已经下载过了！");
							break;
						case 9:
							UIHelper.ToastMessage(getActivity(), "亲，" + music.getSongName() + "已经下载完成了！");
							removeDownload(music);
							break;
						case -1:
							updateDownLoadStatus(music, playStatus);
							break;
						case 2:
							updateDownLoadStatus(music, playStatus);
							break;
						default:
							break;
					} 
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(SystemConstants.DOWNLOAD_SERVICE_BC_ACTION);
			getActivity().registerReceiver(downloadRec, filter);
			// Tapping a downloading row sends action code 2 with that row's song to the download
			// service; the list itself only changes when a later broadcast arrives.
			singerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
				public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
					ListView listView = (ListView) adapterView;
					Map<MusicInfo,DownloadStatus> bm = ((Map<MusicInfo,DownloadStatus>) listView.getItemAtPosition(i));
					// Rows are built as single-entry maps, so the first entry is the only one.
					Map.Entry<MusicInfo,DownloadStatus> entry = bm.entrySet().iterator().next();
					MusicInfo music = entry.getKey();
					Log.i("DownloadActivity", "onItemClick");
					Bundle extras = new Bundle();
					extras.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
					extras.putInt(SystemConstants.SERVICE_ACTION_KEY, 2);
					downloadService.putExtras(extras);
					getActivity().startService(downloadService);
		        }
		    });
			
			singerListView.setAdapter(downloadingAdapter);
			// Loads unfinished downloads so rows exist for status broadcasts to update.
			new DownloadingQueryTask().execute();
			
		}else if(type.equals("6")){
			// Type "6" uses the same expand, play and collapse behaviour as types "5" and "7", but
			// its rows show a set-as-default prompt and are filled from getCrbtBox.
			progressBar.setVisibility(View.VISIBLE);
			singerListView.setVisibility(View.GONE);
			localAdapter = new SetToneListAdapter(getActivity(),systems);
			singerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
	            	RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.set_ringtone_layout);
	            	TextView set = (TextView)view.findViewById(R.id.set_ringtone_setter);
					ListView listView = (ListView) adapterView;
					
					MusicInfo music = (MusicInfo) listView.getItemAtPosition(i);
	            	
					
					boolean isSelected = music.isExpanded();
					if(isSelected){
						layout.setBackgroundColor(Color.rgb(255, 255, 255));
						set.setText(UnitUtils.formatTime(music.getDuration()));
						music.setExpanded(false);
		            }else{
		            	layout.setBackgroundColor(Color.rgb(165, 195, 216));
		            	layout.getBackground().setAlpha(60);
		            	set.setText("设为默认彩铃");
		            	music.setExpanded(true);
		            	if(preMus1!=null){
		            		Bundle extrasPre = new Bundle();
		            		extrasPre.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
		            		extrasPre.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.STOP);
		            		musicService.putExtras(extrasPre);
		            		getActivity().startService(musicService);
		            		
		            	}
						Bundle extras = new Bundle();
						extras.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, music);
						extras.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.PLAY);
						musicService.putExtras(extras);
						getActivity().startService(musicService);
						
	            	}
					if(prePosition1 != -1 && i != prePosition1){
						preLayout1.setBackgroundColor(Color.rgb(255, 255, 255));
						preBtn1.setText(UnitUtils.formatTime(preMus1.getDuration()));
						preMus1.setExpanded(false);
					}
					
	
					prePosition1 = i;
					preLayout1 = layout;
					preBtn1 = set;
					preMus1 = music;
					
	            }
	        });
			singerListView.setAdapter(localAdapter);
			
			// The network call runs in doInBackground, off the UI thread.
			new QueryCrbtTask().execute();
			
		}
		return view;
	}
	
	/**
	 * Scans the download folder first so the newly written file is in MediaStore before
	 * DownloadedQueryTask queries it; the query runs only from the scan-completed callback.
	 */
	private void addDownloaded(){
		MediaScanner ms = new MediaScanner(getActivity());
		ms.setScanCompletedListener(new MediaScanner.ScanCompletedListener() {

			@Override
			public void onCompleted() {
				new DownloadedQueryTask().execute();
				
			}
		});
		ms.scanMp3(SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music" + File.separator);
	}
	
	/**
	 * New rows start with status 0 and are appended at the end of the list.
	 */
	private void addDownload(DMusicInfo music) {
		Map<DMusicInfo,DownloadStatus> map = new HashMap<DMusicInfo,DownloadStatus>();
		map.put(music, new DownloadStatus(0));
		downloading.add(map);
		downloadingAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Rows are matched by getExtId, not by object identity. Example: rows with ids A, B, C and an
	 * incoming B give index 1, which is removed; with no match nothing is removed but the adapter
	 * is still notified.
	 */
	private void removeDownload(DMusicInfo music) {
		boolean isContained = false;
		int index = 0;
		for( int i = 0; i < downloading.size();i++){
			isContained = false;
			Map<DMusicInfo,DownloadStatus> map = downloading.get(i);
			for (Map.Entry<DMusicInfo,DownloadStatus> entry : map.entrySet()) {
				if (entry.getKey().getExtId().equals(music.getExtId())) {  
					isContained = true;  
					break;
				}
			}
			if(isContained){
				index = i;
				break;
			}
		}
		
		if(isContained){
			downloading.remove(index);
		}
		downloadingAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Finds the first row whose key has the same getExtId and replaces only that row's status; a
	 * broadcast for a song not in the list changes nothing.
	 */
	private void updateDownLoadStatus(DMusicInfo music,DownloadStatus playStatus){
		boolean isContained = false;
		DMusicInfo mi = null;
		for (Map<DMusicInfo,DownloadStatus> map : downloading) {
			isContained = false;
			mi = null;
			for (Map.Entry<DMusicInfo,DownloadStatus> entry : map.entrySet()) {  
				if (entry.getKey().getExtId().equals(music.getExtId())) {  
					isContained = true;
					mi = entry.getKey();
					break;
				}
			}
			if(isContained){
				// Reusing the stored key object makes the put replace the existing entry's value,
				// keeping the row a single-entry map.
				map.put(mi, playStatus);
				downloadingAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * The STOP is sent before the view goes away, and the receiver is unregistered here because it
	 * was registered in onCreateView for the same types.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		stopMusic();
		if(type.equals("8")|| type.equals("7") ){
			getActivity().unregisterReceiver(downloadRec);
		}
	}
	
	/**
	 * Sends a STOP again when the fragment itself is destroyed; this goes out whenever some row
	 * has been tapped.
	 */
	@Override  
	public void onDestroy() {
		super.onDestroy();
		stopMusic();
	}
	
	/**
	 * Does nothing until some row has been tapped; it stops the last tapped song by reusing the
	 * shared musicService intent.
	 */
	private void stopMusic(){
		if(preMus1!=null){
    		Bundle extrasPre = new Bundle();
    		extrasPre.putSerializable(SystemConstants.SERVICE_MUSIC_KEY, preMus1);
    		extrasPre.putInt(SystemConstants.SERVICE_ACTION_KEY, MusicAction.STOP);
    		musicService.putExtras(extrasPre);
    		getActivity().startService(musicService);
		}
	}
	
	/**
	 * Collects tones in a task-local list and copies them into systems only on the UI thread.
	 */
	class QueryCrbtTask extends AsyncTask<Void, Void, Integer> {
		private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		
		@Override
		protected Integer doInBackground(Void... paras) {
			try {
				CrbtListRsp crbtListRsp = RingbackManagerInterface
						.getCrbtBox(getActivity());

				// A null response or an empty tone list returns 1, so onPostExecute keeps the old
				// contents but still reveals the list.
				if (crbtListRsp != null && crbtListRsp.getToneInfos() != null
						&& crbtListRsp.getToneInfos().size() > 0) {
					for (ToneInfo cmccMusic : crbtListRsp.getToneInfos()) {
						// Tones with a null or empty name are skipped and never become rows.
						if (cmccMusic.getToneName() != null && !cmccMusic.getToneName().equals("")) {
							
							MusicInfo music = new MusicInfo(cmccMusic);
							musicList.add(music);
						}
					}
				} else {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result==0) {
				systems.clear();
				systems.addAll(musicList);
				localAdapter.notifyDataSetChanged();
			}
			// Runs for both results, unlike the other tasks, which reveal the list only on 0.
			progressBar.setVisibility(View.GONE);
			singerListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the downloading rows from the service's record of unfinished downloads, each row
	 * starting with its stored status.
	 */
	class DownloadingQueryTask extends AsyncTask<Void, Void, Integer> {
		private List<Map<DMusicInfo,DownloadStatus>> musicList = new ArrayList<Map<DMusicInfo,DownloadStatus>>();
		
		@Override
		protected Integer doInBackground(Void... paras) {
			DownloadMusic dm = new DownloadMusic(getActivity());
			List<DMusicInfo> umusicList = dm.getUnfinishMusic();
			for(DMusicInfo temp:umusicList){
				Map<DMusicInfo,DownloadStatus> map = new HashMap<DMusicInfo,DownloadStatus>();
				// the stored id field carries the download status
				int status = temp.getId();
				// The id is reset to 0 after its status has been copied into the DownloadStatus.
				temp.setId(0);
				map.put(temp, new DownloadStatus(status));
				musicList.add(map);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result==0) {
				downloading.clear();
				downloading.addAll(musicList);
				downloadingAdapter.notifyDataSetChanged();
				
				progressBar.setVisibility(View.GONE);
				singerListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Lists audio files that MediaStore knows under the download folder; an unmounted external
	 * storage leaves musicList empty, so systems is cleared.
	 */
	class DownloadedQueryTask extends AsyncTask<Void, Void, Integer> {
		private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		
		@Override
		protected Integer doInBackground(Void... paras) {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 系统内部本地音乐扫描
					ContentResolver resolver = getActivity().getContentResolver();
					String selection = MediaStore.Audio.Media.DATA
							+ " like ?";
					// The LIKE pattern with a trailing "%" matches any path that starts with the
					// folder; for a folder P/music/, both P/music/a.mp3 and P/music/x/b.mp3 match.
					String[] selectionArgs = {
							SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music" + File.separator + "%"
							};
					Cursor cursor = resolver.query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
							selection, selectionArgs,
							MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
					// A null cursor returns 0 with an empty musicList, which clears the shown
					// list.
					if (cursor == null) {
						return 0;
					}
					if(cursor.getCount() > 0){
						//文件位置
						String url = null;

						//文件名称
						String song_name;

						//演唱歌手单位或唱片集
						String singer;

						//音乐专辑/唱片集名称
						String album;

						//文件长度
						long longtime;

						//文件名称
						String display_name;

						//文件在内容提供者中的编号
						int id;
						// With the count above zero this puts the cursor on the first row, so the
						// do-while reads it before advancing.
						cursor.moveToNext();
						do {

							song_name =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
							singer=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
							// MediaStore's unknown-artist marker is replaced by a readable label.
							if(MediaStore.UNKNOWN_STRING.equals(singer)){
								singer="未知艺术家";
							}
							album= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
							id=cursor.getInt(cursor .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
							longtime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

							Log.i("URL++++++", url);


							MusicInfo songData = new MusicInfo();

							songData.setSingerName(singer);
							songData.setSongName(song_name);
							// MediaStore durations are milliseconds; the int cast holds values up
							// to about 24.8 days.
							songData.setDuration((int) longtime);
							songData.setSongUrl(url);
							songData.setId(id);
							
							//本地音乐
							songData.setType(MusicType.local);
							
							musicList.add(songData);
						} while (cursor.moveToNext());
					}
					
					if (cursor != null) {
						cursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// Every path returns 0, so onPostExecute always replaces the list and reveals it.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result==0) {
				systems.clear();
				systems.addAll(musicList);
				localAdapter.notifyDataSetChanged();
				
				progressBar.setVisibility(View.GONE);
				singerListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Lists every MediaStore entry flagged as music and keeps only those whose path ends in ".mp3"
	 * or ".MP3"; other casings such as ".Mp3" are dropped.
	 */
	class QueryLocalTask extends AsyncTask<Void, Void, Integer> {
		private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		
		@Override
		protected Integer doInBackground(Void... paras) {
			try {
					// 系统内部本地音乐扫描
					ContentResolver resolver = getActivity().getContentResolver();
					String where = MediaStore.Audio.Media.IS_MUSIC
							+ " > 0";
					final Cursor cursor = resolver.query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
							where, null,
							MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
					// An empty or null result returns before the do-while, which would otherwise
					// read a row that does not exist.
					if (cursor == null||cursor.getCount()==0) {
						if (cursor != null) {
							cursor.close();
						}
						return 0;
					}
					//文件位置
					String url = null;

					//文件名称
					String song_name;

					//演唱歌手单位或唱片集
					String singer;

					//音乐专辑/唱片集名称
					String album;

					//文件长度
					long longtime;

					//文件名称
					String display_name;

					//文件在内容提供者中的编号
					int id;
					// Moves onto the first row, which the do-while processes before calling
					// moveToNext again.
					cursor.moveToNext();
					do {

						song_name =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
						singer=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						if(MediaStore.UNKNOWN_STRING.equals(singer)){
							singer="未知艺术家";
						}
						album= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						id=cursor.getInt(cursor .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						longtime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

						//只获取.mp3文件
						if(url.endsWith(".mp3")||url.endsWith(".MP3")){
							
							// Strips the four-character extension to build the lyrics path:
							// "/sdcard/a/song.mp3" becomes "/sdcard/a/song" and then
							// "/sdcard/a/song.lrc".
							String lrcName = url.substring(0,url.length()-4);
							MusicInfo songData = new MusicInfo();

							songData.setSingerName(singer);
							songData.setSongName(song_name);
							songData.setDuration((int) longtime);
							songData.setSongUrl(url);
							songData.setLrcUrl(lrcName+".lrc");
							songData.setId(id);
							
							//本地音乐
							songData.setType(MusicType.local);
							
							musicList.add(songData);
						}
					} while (cursor.moveToNext());
					
					
					if (cursor != null) {
						cursor.close();
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result==0) {
				systems.clear();
				systems.addAll(musicList);
				localAdapter.notifyDataSetChanged();
				
				progressBar.setVisibility(View.GONE);
				singerListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Fixed category menu for type "1": nine entries with ids 101 to 109, built once per fragment
	 * instance through an instance initializer.
	 */
	private List<ListObject> singerTypeList = new ArrayList<ListObject>() {
        {
            add(new ListObject("101", "", "华语男歌手"));
            add(new ListObject("102", "", "华语女歌手"));
            add(new ListObject("103", "", "华语乐队组合"));
            add(new ListObject("104", "", "欧美男歌手"));
            add(new ListObject("105", "", "欧美女歌手"));
            add(new ListObject("106", "", "欧美乐队组合"));
            add(new ListObject("107", "", "日韩男歌手"));
            add(new ListObject("108", "", "日韩女歌手"));
            add(new ListObject("109", "", "日韩乐队组合"));
        }
    };
}
