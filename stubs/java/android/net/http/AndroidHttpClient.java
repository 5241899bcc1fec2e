// Stand-in for Android's legacy android.net.http.AndroidHttpClient (android-all 15 lacks it): an Apache
// HttpClient sending the given user agent and honouring the JVM proxy setting (http.proxyHost/Port).
// Not SystemDefaultHttpClient: under Robolectric android-all's older org.apache.http.conn.ssl and
// org.apache.http.params classes win over httpclient 4.5's, and its default connection manager then
// fails (NoSuchMethodError); the builder with a plain-http connection manager uses none of them.
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient {

	public static HttpClient newInstance(String userAgent) {
		return HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}
}
