package com.cyvavia.kule.service;

import android.content.Context;

import com.cyvavia.kule.common.DMusicInfo;
import com.cyvavia.kule.common.SystemConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one song from its song URL to SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music/" +
 * its localPath (the file name). The bytes written are logged in filedownlog under the song URL,
 * so a later download of the same song resumes with a Range request.
 */
public class FileDownloader {

	/** The only caller asks for one thread; it is logged in filedownlog as thread 1. */
	private static final int THREAD_ID = 1;
	private static final int REPORT_INTERVAL = 500;

	private DownloadMusic dm;
	private DMusicInfo music;
	private File saveFile;
	private int fileSize = 0;
	private volatile boolean exit = false;

	/**
	 * Reads the remote size at once; throws when the server gives no answer or no length.
	 */
	public FileDownloader(Context context, DMusicInfo music, int threadNum) throws Exception {
		this.dm = new DownloadMusic(context);
		this.music = music;
		this.saveFile = new File(SystemConstants.DEFAULT_SAVE_MUSIC_PATH + "music" + File.separator + music.getLocalPath());
		HttpURLConnection conn = open(music.getSongUrl());
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败，服务器响应码：" + conn.getResponseCode());
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (fileSize <= 0) {
			throw new IOException("无法获取文件大小");
		}
		music.setTotalSize(fileSize);
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Stops a running download; download() then logs the length reached and reports
	 * onDownloadPause.
	 */
	public void exit() {
		exit = true;
	}

	/**
	 * Blocks until the file is complete (onDownloadFinish, the music's localPath set to the file)
	 * or exit() stopped it (onDownloadPause). onDownloadSize reports the bytes on storage as they
	 * grow. Throws when the connection fails or ends early; the logged length stays for a resume.
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		String path = music.getSongUrl();
		Integer logged = dm.getData(path).get(THREAD_ID);
		if (logged == null) {
			logged = 0;
			Map<Integer, Integer> log = new HashMap<Integer, Integer>();
			log.put(THREAD_ID, logged);
			dm.save(path, log);
		}
		saveFile.getParentFile().mkdirs();
		// A file shorter than its log (removed or replaced) is fetched again from its end.
		int downLength = (int) Math.min(logged, saveFile.length());
		RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
		try {
			if (downLength < fileSize && !exit) {
				HttpURLConnection conn = open(path);
				try {
					conn.setRequestProperty("Range", "bytes=" + downLength + "-");
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						// the server sends the whole file
						downLength = 0;
					}
					out.setLength(downLength);
					out.seek(downLength);
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[8192];
					long lastReport = System.currentTimeMillis();
					int len;
					while (!exit && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						downLength += len;
						music.setCurrentSize(downLength);
						if (System.currentTimeMillis() - lastReport >= REPORT_INTERVAL) {
							lastReport = System.currentTimeMillis();
							dm.update(path, THREAD_ID, downLength);
							listener.onDownloadSize(music, downLength);
						}
					}
					in.close();
				} finally {
					conn.disconnect();
				}
			}
		} finally {
			out.close();
		}
		music.setCurrentSize(downLength);
		if (downLength >= fileSize) {
			listener.onDownloadSize(music, downLength);
			dm.delete(path);
			music.setLocalPath(saveFile.getPath());
			listener.onDownloadFinish(music);
		} else {
			dm.update(path, THREAD_ID, downLength);
			if (!exit) {
				throw new IOException("下载中断：" + downLength + "/" + fileSize);
			}
			listener.onDownloadPause(music);
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		// openConnection follows the JVM proxy setting (http.proxyHost/http.proxyPort)
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}
}
