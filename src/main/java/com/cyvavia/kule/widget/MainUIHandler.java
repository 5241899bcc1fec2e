/*
 * A Handler that runs a startup sequence from message codes. CMCC_INIT reads a result table.
 * DB_SAVED_INFO restores the login flag into AppCache and may start BackendLoadThread.
 * BACKEND_LOAD starts QueryStatusThread. MOB_LOAD writes a mobile number into a view of the Main
 * activity. Both threads are given this handler.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavia.kule.R;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.sdk.BackendLoadThread;
import com.cyvavia.kule.sdk.QueryStatusThread;
import com.cyvavia.kule.service.AppCache;
import com.cyvavia.kule.ui.Main;

import java.util.Hashtable;
import java.util.Map;

public class MainUIHandler extends Handler {
	public static final int CMCC_INIT = 0;
	public static final int DB_SAVED_INFO = 1;
	public static final int BACKEND_LOAD = 2;
	public static final int MOB_LOAD = 3;
	private Context mContext;

	public MainUIHandler(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String desc = null;
		String code = null;

		switch (msg.what) {
		case CMCC_INIT:
			Log.i("dddddddd", String.valueOf(msg.obj));
			// A null result shows a short toast and returns before the cast.
			if (null == msg.obj) {
				Toast.makeText(mContext, "结果 = null", Toast.LENGTH_SHORT).show();
				return;
			}
			// The result must be a Hashtable of strings with code and desc keys.
			Hashtable<String, String> result = (Hashtable<String, String>) msg.obj;
			code = result.get("code");
			desc = result.get("desc");
			if ("0".equals(code)) {

			}
			break;

		case DB_SAVED_INFO:
			Map<String, String> data = (Map<String, String>) msg.obj;
			String loginStr = data.get(SystemConstants.SAVED_IS_LOGIN);
			// Boolean.parseBoolean gives false for null or for any text other than "true", ignoring
			// case.
			boolean isLogin = Boolean.parseBoolean(loginStr);
			AppCache.getInstance().setIsLogined(isLogin);
			// The isFirst key must be present, since equals is called on its value. Only "1"
			// starts the background load.
			String isFirst = data.get("isFirst");
			if (isFirst.equals("1"))
				new BackendLoadThread(mContext, this).start();
			break;
		case BACKEND_LOAD:
			new QueryStatusThread(mContext, this, "0").start();
			break;
		case MOB_LOAD:
			// This casts the context to Main, so MOB_LOAD works only when the handler was built
			// with that activity, and msg.obj must be a String.
			TextView username = (TextView) ((Main) mContext)
					.findViewById(R.id.more_download);
			String mobNo = (String) msg.obj;
			username.setText(mobNo);
			break;
		default:
			break;
		}

	}
}
