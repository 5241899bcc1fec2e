/*
 * Loads a bitmap from a URL into an ImageView and keeps decoded bitmaps in a process-wide map
 * keyed by URL. Each loadImageAsyc call starts one AsyncTask. Its background step checks the map
 * and otherwise downloads on HttpJsonClient's pool, and its UI step sets the image or the fallback
 * resource. Entries stay until clearCache empties the whole map.
 */
package com.cyvavia.kule.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.cyvavia.kule.common.HttpJsonClient;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

class UrlImageLoader extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * Shared by all loaders and never trimmed on its own.
	 */
	private static final ConcurrentMap<String, Bitmap> CACHE = new ConcurrentHashMap<String, Bitmap>();
	private ImageView imageView;
	private String url;
	private boolean hasDefaultRes;
	private int defaultRes;

	private UrlImageLoader(ImageView imageView, String url,
			boolean hasDefaultRes, int defaultRes) {
		this.imageView = imageView;
		this.url = url;
		this.hasDefaultRes = hasDefaultRes;
		this.defaultRes = defaultRes;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			Bitmap bitmap = CACHE.get(url);
			if (bitmap == null) {
				// The download runs on HttpJsonClient's pool while this task's thread waits on get(). Two
				// loaders for the same uncached URL both download, and the later put wins.
				bitmap = HttpJsonClient.execute(new Callable<Bitmap>() {
					public Bitmap call() throws Exception {
						InputStream in = new URL(url).openStream();
						try {
							return BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					}
				}).get();
				// 解码失败时返回null,不放入缓存
				if (bitmap != null) {
					CACHE.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (InterruptedException ex) {
			// A failed or interrupted download is logged and yields null; an IOException from the
			// stream arrives wrapped in ExecutionException.
			Log.w("ex", ex);
		} catch (ExecutionException ex) {
			Log.w("ex", ex);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Without a fallback resource, a null result clears the view's image.
		if (result == null && hasDefaultRes) {
			imageView.setImageResource(defaultRes);
		} else {
			imageView.setImageBitmap(result);
		}
	}

	public static void loadImageAsyc(ImageView imageView, String url) {
		new UrlImageLoader(imageView, url, false, 0).execute();
	}

	public static void loadImageAsyc(ImageView imageView, String url,
			int defaultRes) {
		new UrlImageLoader(imageView, url, true, defaultRes).execute();
	}

	public static void clearCache() {
		CACHE.clear();
	}
}
