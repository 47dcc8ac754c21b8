package com.telvitor.lande.lvjia.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * Posts a map as form fields; the handler answers on the main thread.
 */
public class HttpUtil {

	/**
	 * One client for every call, so all requests share its thread pool and settings.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, HashMap<String, String> params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, new RequestParams(params), responseHandler);
	}
}
