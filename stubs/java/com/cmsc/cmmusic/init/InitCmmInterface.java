// Stand-in for the operator's music SDK (not available here): SDK start-up. The environment counts as
// initialised once initCmmEnv has run on this device (kept in the SDK's preferences).
package com.cmsc.cmmusic.init;

import android.content.Context;

import java.util.Hashtable;

public class InitCmmInterface {

	public static void initSDK(Context context) {
	}

	public static boolean initCheck(Context context) {
		return context.getSharedPreferences("cmmusic_sdk", Context.MODE_PRIVATE).getBoolean("init", false);
	}

	public static Hashtable<String, String> initCmmEnv(Context context) {
		context.getSharedPreferences("cmmusic_sdk", Context.MODE_PRIVATE).edit().putBoolean("init", true).commit();
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", "0");
		result.put("desc", "初始化成功");
		return result;
	}
}
