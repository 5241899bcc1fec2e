/*
 * Callbacks reporting a song's download size updates, its pause and its finish.
 */
package com.cyvavia.kule.service;

import com.cyvavia.kule.common.DMusicInfo;

public interface DownloadProgressListener {

	void onDownloadSize(DMusicInfo music,
			int size);

	void onDownloadPause(DMusicInfo music);

	void onDownloadFinish(DMusicInfo music);
}
