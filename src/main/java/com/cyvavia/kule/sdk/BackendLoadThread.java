/*
 * Counts audio files on external storage on a background thread and reports the totals. run first
 * counts MediaStore rows whose path begins with the default save folder followed by "music". It
 * then counts every row flagged as music. Each count is stored through
 * DownloadMusic.setSavedConfig with the suffix " 首", and a BACKEND_LOAD message then tells
 * MainUIHandler to refresh.
 */
package com.cyvavia.kule.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.widget.MainUIHandler;

public class BackendLoadThread extends Thread{
	private MainUIHandler hander;
	private Context mContext;
	
	public BackendLoadThread(Context context,MainUIHandler hander) {
		this.mContext = context;
		this.hander = hander;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		try{
			DownloadMusic dm = new DownloadMusic(mContext);
			int loadedSize = 0;
			// The download count is queried only when external storage is mounted; otherwise 0 is
			// saved.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            ContentResolver resolver = mContext.getContentResolver();
	            String downloadMusicSelectPathSQL = MediaStore.Audio.Media.DATA+" like ?";
	            // The trailing % makes LIKE a prefix match, so any path starting with
	            // DEFAULT_SAVE_MUSIC_PATH followed by "music" is counted.
	            String[] downloadMusicSelectArgs = {SystemConstants.DEFAULT_SAVE_MUSIC_PATH+"music%"};
	            Cursor selecedPathCursor  = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, downloadMusicSelectPathSQL,downloadMusicSelectArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
	            if (selecedPathCursor != null) {
	            	// Rows are counted by stepping through the cursor; an empty result leaves
	            	// loadedSize at 0.
	            	while(selecedPathCursor.moveToNext()) {
	            		loadedSize ++;
	            	}
	            	selecedPathCursor.close();
	            }
		    }
			dm.setSavedConfig(SystemConstants.SAVED_MY_DOWNLOADED, loadedSize+" 首");
			int localCount = 0;
			// Failures in this second query are swallowed, so localCount keeps whatever it had
			// reached and is still saved.
			try{
				ContentResolver resolver = mContext.getContentResolver();
				String local_mp3_select =  MediaStore.Audio.Media.IS_MUSIC + " > 0";				
				Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,local_mp3_select,null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
				if(cursor!=null){
					while(cursor.moveToNext()) {
						localCount++;
					}
				}
				cursor.close();
				
		    } catch (Exception e) {
		    }
			dm.setSavedConfig(SystemConstants.SAVED_LOCAL_MUSIC, localCount+" 首");
			
			// Reached only if nothing above threw; an outer exception skips this message and is
			// only printed.
			Message msg = new Message();
			msg.what = MainUIHandler.BACKEND_LOAD;
			hander.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}


		
		// 先退出消息循环：loop() 随即返回，线程随之结束
		Looper.myLooper().quit();
		Looper.loop();
	}
}
