package com.cyvavia.kule.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvavia.kule.common.UIHelper;

/**
 * Main registers this for the media scanner's started and finished broadcasts and tells the user
 * by toast.
 */
public class ScanSdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			UIHelper.ToastMessage(context, "开始扫描存储卡……");
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			UIHelper.ToastMessage(context, "扫描完成");
		}
	}
}
