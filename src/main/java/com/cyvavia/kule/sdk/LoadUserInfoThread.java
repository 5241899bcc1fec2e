/*
 * Looks up the logged-in phone number on a worker thread and sends it to MainUIHandler as a
 * MOB_LOAD message.
 */
package com.cyvavia.kule.sdk;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.SmsLoginInfoRsp;
import com.cyvavia.kule.widget.MainUIHandler;

public class LoadUserInfoThread extends Thread{
	private MainUIHandler hander;
	private Context mContext;
	
	public LoadUserInfoThread(Context mContext,MainUIHandler hander) {
		this.mContext = mContext;
		this.hander = hander;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		// Placeholder kept unless smsAuthLoginValidate returns a response with code "000000". The
		// message is therefore always sent, carrying either the phone number or this text.
		String mobileNo = "未登录，点击登录";
		SmsLoginInfoRsp loginInfo = UserManagerInterface.smsAuthLoginValidate(mContext);
		if(loginInfo!=null && loginInfo.getResCode().equals("000000")){
			mobileNo = loginInfo.getMobile();
		}	
		//更新用户名
		Message msg = new Message();
		msg.what = MainUIHandler.MOB_LOAD;
		msg.obj = mobileNo;
		hander.sendMessage(msg);				
		// 先退出消息循环：loop() 随即返回，线程随之结束
		Looper.myLooper().quit();
		Looper.loop();
	}
}
