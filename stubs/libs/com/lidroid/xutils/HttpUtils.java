// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: HTTP through HttpURLConnection on a background thread,
// the callback on the main thread. The system property api.server, when set, takes every request (path and query kept).
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	/** The URL to reach: the same path and query on api.server when that property is set. */
	static URL toUrl(String url) throws IOException {
		URL u = new URL(url);
		String server = System.getProperty("api.server");
		return server == null || server.length() == 0 ? u : new URL(new URL(server), u.getFile());
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				IOException error = null;
				try {
					result = request(method, url, params);
				} catch (IOException e) {
					error = e;
				}
				final String mResult = result;
				final IOException mError = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mError == null) {
							callBack.onSuccess(new ResponseInfo<String>(mResult));
						} else {
							callBack.onFailure(new HttpException(mError.getMessage(), mError), mError.getMessage());
						}
					}
				});
			}
		}, "xutils-http").start();
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws IOException {
		if (method == HttpMethod.GET && params != null) {
			String query = params.getQuery();
			if (query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) toUrl(url).openConnection();
		try {
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				byte[] body = params == null ? new byte[0] : params.getBody();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params == null ? "application/x-www-form-urlencoded; charset=UTF-8"
						: params.getContentType());
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
