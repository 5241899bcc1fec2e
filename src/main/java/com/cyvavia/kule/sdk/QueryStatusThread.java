/*
 * Reads the saved configuration map from DownloadMusic on a worker thread. It adds an "isFirst"
 * entry taken from the constructor and sends the map to MainUIHandler as a DB_SAVED_INFO message.
 */
package com.cyvavia.kule.sdk;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.widget.MainUIHandler;

import java.util.Map;

public class QueryStatusThread extends Thread{
	private MainUIHandler hander;
	private Context mContext;
	private String isFirst;
	public QueryStatusThread(Context context,MainUIHandler hander,String isFirst) {
		this.mContext = context;
		this.hander = hander;
		this.isFirst = isFirst;
	}

	@Override
	public void run() {
		Log.i("QueryStatusThread:","in");
		super.run();
		Looper.prepare();
		DownloadMusic dm = new DownloadMusic(mContext);		
		Map<String, String> map = dm.getSavedConfig();
		// The map returned by getSavedConfig is modified in place and becomes the message object
		// itself.
		map.put("isFirst", isFirst);
		Message msg = new Message();
		msg.what = MainUIHandler.DB_SAVED_INFO;
		msg.obj = map;		
		hander.sendMessage(msg);
		// 先退出消息循环：loop() 随即返回，线程随之结束
		Looper.myLooper().quit();
		Looper.loop();
		Log.i("QueryStatusThread:","out");
	}
}
