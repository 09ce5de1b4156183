package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests of the NoHttp replacement on worker threads over HttpURLConnection, and hands
 * each answer to its listener on the main thread.
 */
public class RequestQueue {
	private final ExecutorService workers = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());

	public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
		workers.execute(new Runnable() {
			public void run() {
				final Response<T> response = perform(request);
				main.post(new Runnable() {
					public void run() {
						// onStart runs only after the request has finished, just before onSucceed
						// or onFailed, while NoHttp calls it when the request begins.
						listener.onStart(what);
						if (response.isSucceed()) {
							listener.onSucceed(what, response);
						} else {
							listener.onFailed(what, response);
						}
						listener.onFinish(what);
					}
				});
			}
		});
	}

	private static <T> Response<T> perform(Request<T> request) {
		long start = System.currentTimeMillis();
		int code = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod(request.getRequestMethod().name());
			if (request.getBody() != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(request.getBody().getBytes("UTF-8"));
				out.close();
			}
			code = connection.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + request.url());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new Response<T>(request, code, request.parseResponse(bytes.toByteArray()), null, System.currentTimeMillis() - start);
		} catch (Exception e) {
			return new Response<T>(request, code, null, e, System.currentTimeMillis() - start);
		}
	}
}
