package com.cyvavia.kule.service;

import com.cyvavia.kule.common.DMusicInfo;

/**
 * Callbacks for a DMusicInfo download: bytes received, pause and completion.
 */
public abstract interface DownloadProgressListener {

	public abstract void onDownloadSize(DMusicInfo music,
			int size);

	public abstract void onDownloadPause(DMusicInfo music);

	public abstract void onDownloadFinish(DMusicInfo music);
}
