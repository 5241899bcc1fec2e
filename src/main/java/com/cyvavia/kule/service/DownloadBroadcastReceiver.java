/*
 * Receives the download service's status broadcasts and shows them in the activity it was built
 * with. Codes 8, 9 and 1 show a toast, while 2, 3, 4, 5 and -1 go to
 * DownloadActivity.updateDownLoadStatus. Codes 9, 6 and 1 also change the download lists. List
 * changes happen only when the activity is a DownloadActivity, so any other activity gets toasts
 * alone.
 */
package com.cyvavia.kule.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.DownloadStatus;
import com.cyvavia.kule.common.SystemConstants;
import com.cyvavia.kule.common.UIHelper;
import com.cyvavia.kule.ui.DownloadActivity;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
	private Activity act;

	public DownloadBroadcastReceiver(Activity actIn) {
		this.act = actIn;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DMusicInfo music = (DMusicInfo) intent.getSerializableExtra(SystemConstants.SERVICE_MUSIC_KEY);
		DownloadStatus status = (DownloadStatus) intent.getSerializableExtra(SystemConstants.SERVICE_STATUS_KEY);
		// Codes not listed below are ignored.
		switch (status.getStatus()) {
		case 8:
			UIHelper.ToastMessage(act, "亲，"+music.getSongName()+"已经下载过了！");
			break;
		case 4:
			handleInAct(music, status);
			break;
		case 5:
			handleInAct(music, status);
			break;
		case 2:
			handleInAct(music, status);
			break;
		case 3:
			handleInAct(music, status);
			break;
		case 9:
			UIHelper.ToastMessage(act, "亲，"+music.getSongName()+"已经下载完成了！");
			// A finished song moves from the download list to the downloaded list.
			if (act instanceof DownloadActivity) {
				((DownloadActivity) act).removeDownload(music);//下载完成，清除下载列表
				((DownloadActivity) act).addDownloaded(music);//更新已下载的音乐
			}
			break;
		case -1:
			handleInAct(music, status);
			break;
		case 6:
			if (act instanceof DownloadActivity) {
				((DownloadActivity) act).removeDownload(music);//清除下载列表
			}
			break;
		case 1:
			UIHelper.ToastMessage(act, "成功加入下载列表！");			
			if (act instanceof DownloadActivity) {
				((DownloadActivity) act).addDownload(music);
			}
			break;
		}
	}

	private void handleInAct(DMusicInfo music, DownloadStatus status) {
		if (act instanceof DownloadActivity) {
			((DownloadActivity) act).updateDownLoadStatus(music, status);
		}
	}
}
