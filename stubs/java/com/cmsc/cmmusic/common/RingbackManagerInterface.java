// Stand-in for the operator's music SDK (not available here): ringback tones (彩铃). The signed-in
// number's account comes from the "accounts" of stubs/catalog.json ("sdk"); a number without one has
// no ringback service. Buying and giving are billing: unpaid unless a test called
// UserManagerInterface.setPaid(true); a bought tone joins the box.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingbackManagerInterface {

	/** The signed-in number's account, or null when there is none with ringback service. */
	private static JSONObject account(Context context) {
		String mobile = UserManagerInterface.mobile(context);
		JSONObject account = mobile == null ? null : MusicQueryInterface.catalog().optJSONObject("accounts").optJSONObject(mobile);
		return account != null && account.optBoolean("crbtService") ? account : null;
	}

	public static CrbtListRsp getCrbtBox(Context context) {
		if (UserManagerInterface.mobile(context) == null)
			return new CrbtListRsp(UserManagerInterface.NOT_LOGGED_IN, "用户未登录", null);
		JSONObject account = account(context);
		if (account == null)
			return new CrbtListRsp("301001", "未开通彩铃服务", null);
		Set<String> ids = new LinkedHashSet<String>();
		JSONArray box = account.optJSONArray("box");
		for (int i = 0; box != null && i < box.length(); i++)
			ids.add(box.optString(i));
		ids.addAll(UserManagerInterface.prefs(context).getStringSet("bought", new LinkedHashSet<String>()));
		List<ToneInfo> tones = new ArrayList<ToneInfo>();
		for (String id : ids)
			tones.add(new ToneInfo(MusicQueryInterface.song(id)));
		return new CrbtListRsp(UserManagerInterface.OK, "成功", tones);
	}

	public static CrbtListRsp getDefaultCrbt(Context context, String toneId) {
		if (UserManagerInterface.mobile(context) == null)
			return new CrbtListRsp(UserManagerInterface.NOT_LOGGED_IN, "用户未登录", null);
		JSONObject account = account(context);
		if (account == null)
			return new CrbtListRsp("301001", "未开通彩铃服务", null);
		JSONObject tone = MusicQueryInterface.song(account.optString("defaultToneId"));
		if (tone == null)
			return new CrbtListRsp("999016", "无默认彩铃", null);
		List<ToneInfo> tones = new ArrayList<ToneInfo>();
		tones.add(new ToneInfo(tone));
		return new CrbtListRsp(UserManagerInterface.OK, "成功", tones);
	}

	public static void buyRingBack(Context context, String musicId, CMMusicCallback<Result> callback) {
		Result result = bill(musicId);
		if (result == null) {
			Set<String> bought = new LinkedHashSet<String>(UserManagerInterface.prefs(context).getStringSet("bought", new LinkedHashSet<String>()));
			bought.add(musicId);
			UserManagerInterface.prefs(context).edit().putStringSet("bought", bought).commit();
			result = new Result(UserManagerInterface.OK, "彩铃订购成功");
		}
		callback.operationResult(result);
	}

	public static void giveRingBack(Context context, String musicId, CMMusicCallback<Result> callback) {
		Result result = bill(musicId);
		callback.operationResult(result != null ? result : new Result(UserManagerInterface.OK, "彩铃赠送成功"));
	}

	/** The failure of billing this song's ringback tone, or null when it is paid for. */
	private static Result bill(String musicId) {
		JSONObject song = MusicQueryInterface.song(musicId);
		if (song == null || song.optString("crbtListenDir").equals(""))
			return new Result(UserManagerInterface.NOT_FOUND, "该歌曲无彩铃");
		if (!UserManagerInterface.isPaid())
			return new Result(UserManagerInterface.UNPAID, "未付费，彩铃订购失败");
		return null;
	}
}
