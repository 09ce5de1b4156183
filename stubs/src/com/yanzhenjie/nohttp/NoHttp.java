package com.yanzhenjie.nohttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.UnsupportedEncodingException;

/**
 * A small working replacement for yanzhenjie's NoHttp (not served by any registry): string and
 * image requests, run by a RequestQueue over HttpURLConnection.
 */
public class NoHttp {

	/**
	 * Does nothing in this stub, while NoHttp's initialize sets up the library's configuration
	 * before any request.
	 */
	public static void initialize(Context context) {
	}

	public static RequestQueue newRequestQueue() {
		return new RequestQueue();
	}

	public static Request<String> createStringRequest(String url) {
		return createStringRequest(url, RequestMethod.GET);
	}

	public static Request<String> createStringRequest(String url, RequestMethod method) {
		return new Request<String>(url, method) {
			@Override
			public String parseResponse(byte[] bytes) {
				try {
					return new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	public static Request<Bitmap> createImageRequest(String url) {
		return new Request<Bitmap>(url, RequestMethod.GET) {
			@Override
			public Bitmap parseResponse(byte[] bytes) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		};
	}
}
