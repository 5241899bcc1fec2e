/*
 * Performs the SDK's SMS login on a worker thread, then caches account details. run starts
 * smsAuthLogin, spins until the callback calls changeStatus, and saves the login flag. Only on
 * success does it also save the phone number, a ringback-tone note and the member flag. It then
 * starts QueryStatusThread and runs the optional CmccOperator.
 */
package com.cyvavia.kule.sdk;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SmsLoginInfoRsp;
import com.cmsc.cmmusic.common.data.UserInfo;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.service.DownloadMusic;
import com.cyvavia.kule.widget.MainUIHandler;

public class LoginThread extends Thread{
	/**
	 * Both flags are volatile because changeStatus can be called from the callback's thread while
	 * run keeps reading running.
	 */
	private volatile boolean isLogin = false;
	private volatile boolean running = true;
	private MainUIHandler hander;
	private Context mContext;
	private CmccOperator operator;
	public LoginThread(Context mContext,MainUIHandler hander,CmccOperator operator) {
		this.mContext = mContext;
		this.hander = hander;
		this.operator = operator;
	}
	/**
	 * The outcome is written before running is cleared, so once the loop sees false, isLogin
	 * already holds the result.
	 */
	private void changeStatus(boolean islogin){
		this.isLogin = islogin;
		this.running = false;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		DownloadMusic dm = new DownloadMusic(mContext);
		UserManagerInterface.smsAuthLogin(mContext, new CMMusicCallback<Result>() {
			@Override
			public void operationResult(Result result) {
				// A null result or any code other than "000000" counts as a failed login.
				if (result!=null&&result.getResCode().equals("000000")){	
					changeStatus(true);
				}else{
					changeStatus(false);
				}
			}
		});		
		// 等待登录回调返回结果
		while(running){
						
		}		
		
		dm.setSavedConfig(SystemConstants.SAVED_IS_LOGIN, String.valueOf(isLogin));
		
		if(isLogin){
			SmsLoginInfoRsp loginInfo = UserManagerInterface.smsAuthLoginValidate(mContext);
			if(loginInfo!=null && loginInfo.getResCode().equals("000000")){
				String mobileNo = loginInfo.getMobile();
				dm.setSavedConfig(SystemConstants.SAVED_LOGIN_PHONE, mobileNo);				
			}
			CrbtListRsp defaultCrbt = RingbackManagerInterface.getDefaultCrbt(mContext, null);
			if (null != defaultCrbt) {
				// Only codes "301001" and "999016" write a text to SAVED_MY_CRBT; for "000000" or
				// any other code the saved value is left unchanged.
				if ("301001".equals(defaultCrbt.getResCode())) {
					dm.setSavedConfig(SystemConstants.SAVED_MY_CRBT, "未开通彩铃服务");
				} else if ("999016".equals(defaultCrbt.getResCode())) {
					dm.setSavedConfig(SystemConstants.SAVED_MY_CRBT, "无默认彩铃");
				} else if ("000000".equals(defaultCrbt.getResCode())) {
				}
			}
			if (null != defaultCrbt) {
				Log.i("默认彩铃crbt", defaultCrbt.toString());
			}
			
			// Stays false unless getUserInfo returns "000000" and memLevel is "2" or "3"; any null
			// along the way also leaves it false.
			boolean isMiguMember = false;
			GetUserInfoRsp userInfo = UserManagerInterface.getUserInfo(mContext);
			if ((null != userInfo) && (null != userInfo.getResCode()) && userInfo.getResCode().equals("000000")) {
				UserInfo user = userInfo.getUserInfo();
				if (null != user) {
					String memberLevel = user.getMemLevel();
					if ((null != memberLevel) && (memberLevel.equals("2") || memberLevel.equals("3"))) {
						isMiguMember = true;
					}
				}
			}
			dm.setSavedConfig(SystemConstants.SAVED_IS_MIGU_MEMBER,String.valueOf(isMiguMember));
			CrbtListRsp personToneList = RingbackManagerInterface.getCrbtBox(mContext);
			if(personToneList!=null && "000000".equals(personToneList.getResCode())){
			}
			
			// Passes "0" as isFirst, so the handler receives the freshly saved config with isFirst
			// set to "0".
			QueryStatusThread statusThread = new QueryStatusThread(mContext,hander,"0");
			statusThread.start();
			
			// Runs only after a successful login, once every setting above has been saved; a null
			// operator is skipped.
			if (operator!=null)
				operator.doOperation();				
		}
		// 先退出消息循环：loop() 随即返回，线程随之结束
		Looper.myLooper().quit();
		Looper.loop();
	}
}
