// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils sends requests with Apache's
// DefaultHttpClient on a thread pool and reports on the main thread.
// System property "ehome.server" (e.g. http://127.0.0.1:8090), when set, replaces the
// scheme, host and port of every URL.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils");
					t.setDaemon(true);
					return t;
				}
			});

	static {
		POOL.allowCoreThreadTimeOut(true);
	}

	private final DefaultHttpClient httpClient;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int timeoutMs) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}

	/** 没有缓存, 什么也不做 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		synchronized (POOL) {
			if (size > POOL.getMaximumPoolSize()) {
				POOL.setMaximumPoolSize(size);
				POOL.setCorePoolSize(size);
			} else {
				POOL.setCorePoolSize(size);
				POOL.setMaximumPoolSize(size);
			}
		}
		return this;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
		return this;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Returns nothing, where xUtils returns an HttpHandler that can cancel the request, so a
	 * queued call here cannot be stopped; onLoading is never called from here either, so no
	 * progress is reported.
	 */
	public void send(HttpRequest.HttpMethod method, final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.setRequestUrl(url);
		final Handler handler = new Handler(Looper.getMainLooper());
		String target;
		final HttpUriRequest request;
		try {
			target = buildUrl(url, params);
			request = method == HttpRequest.HttpMethod.POST ? post(target, params) : new HttpGet(target);
		} catch (Exception e) {
			callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
			return;
		}
		callBack.onStart();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				try {
					HttpResponse response = httpClient.execute(request);
					int status = response.getStatusLine().getStatusCode();
					String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (status >= 200 && status < 300) {
						body = text;
					} else {
						error = new HttpException(status + " " + response.getStatusLine().getReasonPhrase());
					}
				} catch (Exception e) {
					error = new HttpException(e);
				}
				final String result = body;
				final HttpException failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							callBack.onFailure(failure, String.valueOf(failure.getMessage()));
						}
					}
				});
			}
		});
	}

	private static HttpPost post(String target, RequestParams params) throws Exception {
		HttpPost post = new HttpPost(target);
		if (params != null && !params.getBodyParams().isEmpty()) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (String[] p : params.getBodyParams()) {
				form.add(new BasicNameValuePair(p[0], p[1]));
			}
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		}
		return post;
	}

	/** 换成 ehome.server 的地址 (如果设了), 再接上查询参数 */
	static String buildUrl(String url, RequestParams params) throws Exception {
		String server = System.getProperty("ehome.server");
		if (server != null && server.length() > 0) {
			int start = url.indexOf("://");
			int slash = start < 0 ? -1 : url.indexOf('/', start + 3);
			String rest = slash < 0 ? "/" : url.substring(slash);
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			url = server + rest;
		}
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (String[] p : params.getQueryStringParams()) {
				sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=');
				if (p[1] != null) {
					sb.append(URLEncoder.encode(p[1], "UTF-8"));
				}
				sep = '&';
			}
		}
		return sb.toString();
	}
}
