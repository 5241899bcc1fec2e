// Stand-in for the share SDK (not available here): start-up, which the plain stand-in needs none of.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
