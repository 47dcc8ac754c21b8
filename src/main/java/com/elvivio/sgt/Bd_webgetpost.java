/*
 * Wraps one HttpClient per instance, built in the constructor with 10-second connect and read
 * timeouts and reused by doGet, doPost and doPost2. Each request first checks for an active
 * network through the stored Context. No network, a non-200 status and any exception all collapse
 * to the string "E", so callers test for "E", and a response body that is literally "E" looks the
 * same. doFilter is separate text cleanup that makes no request.
 */
package com.elvivio.sgt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Bd_webgetpost {
	private Context context;
	private HttpClient httpClient;
	private HttpParams httpParams;

	public Bd_webgetpost(Context c) {
		context = c;
		httpClient = getHttpClient();

	}

	/**
	 * Reassigns the httpParams and httpClient fields, so calling this again replaces the client
	 * that later requests use. The two keys are HttpClient's connect and socket timeout
	 * parameters, in milliseconds.
	 */
	public HttpClient getHttpClient() {
		httpParams = new BasicHttpParams();
		httpClient = new DefaultHttpClient(httpParams);
		httpClient.getParams().setParameter("http.connection.timeout", 10000);
		httpClient.getParams().setParameter("http.socket.timeout", 10000);
		return httpClient;
	}

	/**
	 * Without a network it returns "E" before touching the map. Otherwise the entrySet() call sits
	 * outside the try, so a null map throws.
	 */
	public String doGet(String myurl, Map myparams) {
		String resultValue = "E";
		if (isConnectNet()) {
			String query = "";
			Iterator iter = myparams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				// Only values are percent-encoded; keys go in as given, in the map's iteration
				// order.
				query = query + "&" + key + "=" + Uri.encode(String.valueOf(val));
			}
			if (!query.equals(""))
				query = query.replaceFirst("&", "?");
			myurl = myurl + query;
			HttpGet httpRequest = new HttpGet(myurl);
			try {

				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					resultValue = strResult;
				} else
					resultValue = "E";
			} catch (ClientProtocolException e) {
				resultValue = "E";
			} catch (IOException e) {
				resultValue = "E";
			} catch (Exception e) {
				resultValue = "E";
			}
		}
		return resultValue;
	}

	public String doPost(String myurl, List<NameValuePair> myparams) {
		String resultValue = "E";
		if (!isConnectNet())
			return "E";
		// 设置参数
		try {

			// 模拟表单
			HttpPost httpRequest = new HttpPost(myurl);
			httpRequest.setEntity(new UrlEncodedFormEntity(myparams, "UTF-8"));
			// Drops pooled connections that have expired before reusing the shared client.
			httpClient.getConnectionManager().closeExpiredConnections();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				resultValue = strResult;
			} else
				resultValue = "E";

		} catch (ClientProtocolException e) {
			resultValue = "E";
		} catch (IOException e) {
			resultValue = "E";
		} catch (Exception e) {
			resultValue = "E";
		}
		return resultValue;
	}

	/**
	 * Sends a multipart form. Each pair becomes a UTF-8 text part, and a file is attached under
	 * the field "pic" only when the trimmed name is non-empty. A null file name throws inside the
	 * try and so returns "E".
	 */
	public String doPost2(String myurl, List<NameValuePair> myparams,
			String myfilename) {
		String resultValue = "E";
		if (!isConnectNet())
			return "E";
		// 设置参数
		try {

			// 模拟表单
			HttpPost httpRequest = new HttpPost(myurl);
			MultipartEntity mpEntity = new MultipartEntity();

			// 添加参数
			for (int i = 0; i < myparams.size(); i++) {
				mpEntity.addPart(
						myparams.get(i).getName(),
						new StringBody(myparams.get(i).getValue(), Charset
								.forName("UTF-8")));
			}
			// 添加文件
			if (!myfilename.trim().equals("")) {
				mpEntity.addPart("pic", new FileBody(new File(myfilename)));
			}
			httpRequest.setEntity(mpEntity);
			httpClient.getConnectionManager().closeExpiredConnections();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				resultValue = strResult;
			} else
				resultValue = "E";

		} catch (ClientProtocolException e) {
			resultValue = "E";
		} catch (IOException e) {
			resultValue = "E";
		} catch (Exception e) {
			resultValue = "E";
		}
		return resultValue;
	}

	/**
	 * Strips CR, LF, backslash, slash, both parentheses and the "&nbsp;" entity, e.g. "a(b)\r\n"
	 * becomes "ab". A null argument throws.
	 */
	public String doFilter(String Content) {
		String sTemp = Content;
		sTemp = sTemp.replace("\r", "");
		sTemp = sTemp.replace("\n", "");
		sTemp = sTemp.replace("\\", "");
		sTemp = sTemp.replace("/", "");
		sTemp = sTemp.replace("(", "");
		sTemp = sTemp.replace(")", "");
		sTemp = sTemp.replace("&nbsp;", "");
		return sTemp;
	}

	private boolean isConnectNet() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which is reported as
		// not connected.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
}
