package com.cyvavia.kule.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands a folder's .mp3 files to the media scanner and reports when all of them are scanned.
 */
public class MediaScanner {

	private Context context;
	private ScanCompletedListener listener;

	public interface ScanCompletedListener {
		public void onCompleted();
	}

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void setScanCompletedListener(ScanCompletedListener listener) {
		this.listener = listener;
	}

	/**
	 * onCompleted comes on the scanner's callback once the last file is scanned, or at once when
	 * the folder holds no .mp3 file (or does not exist).
	 */
	public void scanMp3(String dir) {
		File[] files = new File(dir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				return name.toLowerCase().endsWith(".mp3");
			}
		});
		if (files == null || files.length == 0) {
			completed();
			return;
		}
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		final AtomicInteger left = new AtomicInteger(paths.length);
		MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				if (left.decrementAndGet() == 0) {
					completed();
				}
			}
		});
	}

	private void completed() {
		if (listener != null) {
			listener.onCompleted();
		}
	}
}
