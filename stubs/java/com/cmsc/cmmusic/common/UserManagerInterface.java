// Stand-in for the operator's music SDK (not available here): sign-in and membership.
// Sign-in logs in the device's own number (TelephonyManager line 1) and keeps it in the SDK's
// preferences; membership is billing, which answers unpaid unless a test called setPaid(true).
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SmsLoginInfoRsp;
import com.cmsc.cmmusic.common.data.UserInfo;

public class UserManagerInterface {
	static final String OK = "000000";
	static final String NOT_LOGGED_IN = "999002";
	static final String UNPAID = "999003";
	static final String NOT_FOUND = "999004";

	private static volatile boolean paid = false;

	/** For tests only: whether the user pays when the SDK bills (membership, ringback, full song). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	static boolean isPaid() {
		return paid;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("cmmusic_sdk", Context.MODE_PRIVATE);
	}

	/** The mobile number signed in on this device, or null. */
	static String mobile(Context context) {
		return prefs(context).getString("mobile", null);
	}

	public static void smsAuthLogin(Context context, CMMusicCallback<Result> callback) {
		String number = null;
		try {
			number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
		}
		if (number == null || number.equals("")) {
			callback.operationResult(new Result("999001", "无法获取本机号码"));
			return;
		}
		prefs(context).edit().putString("mobile", number).commit();
		callback.operationResult(new Result(OK, "登录成功"));
	}

	public static SmsLoginInfoRsp smsAuthLoginValidate(Context context) {
		String mobile = mobile(context);
		if (mobile == null)
			return new SmsLoginInfoRsp(NOT_LOGGED_IN, "用户未登录", null);
		return new SmsLoginInfoRsp(OK, "已登录", mobile);
	}

	public static GetUserInfoRsp getUserInfo(Context context) {
		if (mobile(context) == null)
			return new GetUserInfoRsp(NOT_LOGGED_IN, "用户未登录", null);
		return new GetUserInfoRsp(OK, "成功", new UserInfo(prefs(context).getString("memLevel", "1")));
	}

	public static void openMember(Context context, CMMusicCallback<Result> callback) {
		if (!paid) {
			callback.operationResult(new Result(UNPAID, "未付费，开通会员失败"));
			return;
		}
		prefs(context).edit().putString("memLevel", "2").commit();
		callback.operationResult(new Result(OK, "开通会员成功"));
	}
}
