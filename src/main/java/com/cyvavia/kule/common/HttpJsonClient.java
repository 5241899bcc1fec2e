/*
 * Fetches a URL with one shared HTTP client and returns the body parsed as a single JSON object,
 * and lends a shared fixed thread pool to callers through execute. get blocks until the whole body
 * is read, so the callers shown run it inside background tasks.
 */
package com.cyvavia.kule.common;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonClient {
	public static final String LAST_UPDATED_URL = "";
	public static final String BASE_URL = "http://music.example/app";
	public static final String SLIDES_URL = BASE_URL + "/rest/t1/getSlides?querystatus=1";
	/**
	 * The %d is the pageno query value, so this string must go through String.format before it is
	 * requested.
	 */
	public static final String ITEM_URL = BASE_URL + "/rest/t1/getAblums?querystatus=1&pageno=%d";

	/**
	 * Sized at twice the processor count, for example 4 cores give 8 threads; tasks beyond that
	 * wait in the pool's queue.
	 */
	private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(Runtime.getRuntime()
			.availableProcessors() * 2);

	private HttpJsonClient() {
	}

	public static <T> Future<T> execute(Callable<T> task) {
		return THREAD_POOL.submit(task);
	}

	private static final HttpClient HTTP_CLIENT = AndroidHttpClient.newInstance("");

	public static JSONObject get(String url) throws IOException, JSONException {
		Log.d(">>>", url);
		HttpGet req = new HttpGet();
		req.setURI(URI.create(url));
		HttpResponse resp = HTTP_CLIENT.execute(req);
		// Any status other than 200, other 2xx codes included, ends in an IOException carrying the
		// reason phrase.
		if (resp.getStatusLine().getStatusCode() != 200) {
			// 应答体不读完、不关上，连接就一直被占着
			if (resp.getEntity() != null)
				resp.getEntity().getContent().close();
			throw new IOException(resp.getStatusLine().getReasonPhrase());
		}
		Reader in = new InputStreamReader(resp.getEntity().getContent(), "UTF-8");
		StringBuilder content = new StringBuilder();
		char[] buffer = new char[8192];
		try {
			for (int len; (len = in.read(buffer)) != -1;)
				content.append(buffer, 0, len);
		} finally {
			in.close();
		}
		// Throws JSONException when the body is not one JSON object, for example a top-level
		// array.
		return new JSONObject(content.toString());
	}
}
