/*
 * Application subclass offering a connectivity check through the system ConnectivityManager.
 */
package com.cyvavia.kule;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 全局应用程序类
 *
 */
public class AppContext extends Application {

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return ni != null && ni.isConnected();
	}
}
