/*
 * Runs SDK environment setup off the main thread and reports the outcome. When
 * InitCmmInterface.initCheck returns false, initCmmEnv is called, and its result table goes to
 * MainUIHandler as a CMCC_INIT message. When the check passes, no message is sent at all.
 */
package com.cyvavia.kule.sdk;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.cyvavia.kule.widget.MainUIHandler;

import java.util.Hashtable;

public class InitThread extends Thread{
	private MainUIHandler hander;
	private Context mContext;
	
	public InitThread(Context mContext,MainUIHandler hander) {
		this.mContext = mContext;
		this.hander = hander;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		
		if (!InitCmmInterface.initCheck(mContext)) {
			Log.i("InitThread","in InitThread run");
			Hashtable<String, String> result = InitCmmInterface.initCmmEnv(mContext);
			Message msg = new Message();
			msg.what = MainUIHandler.CMCC_INIT;
			msg.obj = result;
			hander.sendMessage(msg);
			Log.i("InitThread","out InitThread run");
		}		
		// 先退出消息循环：loop() 随即返回，线程随之结束
		Looper.myLooper().quit();
		Looper.loop();
	}
}
