/*
 * Static helpers and shared settings for the app. A base server address is combined with fixed
 * handler paths to build the endpoint URLs. The class also reads and writes strings in the default
 * SharedPreferences, runs a blocking HTTP GET, gives a flat-plane distance between two
 * coordinates, checks email text with a regex, formats the current clock as date or time strings,
 * and picks text by the device language. USERID, IMEI and the mold* fields are plain mutable
 * statics that every caller shares.
 */
package com.elvivio.sgt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Bd_ApplicationUtil {
	public static final boolean BDEBUG = true;
	public static String URL = "http://gpsservice.example/";
	public static String DOWNLOAD_URL = "https://gpsservice.example/android/zalmetec.apk";
	public static String BAIDU_API_URL = "http://api.map.baidu.com/geoconv/v1/?";
	public static String WEB_SER_URL = "", WEB_MAP_URL = "", MAP_LIN_URL = "",
			BARCODE_SCANNER_DOWNLOAD_URL = "";
	public static String GGADD = "http://ditu.google.cn/maps/geo";
	public static String BAIDADD = "http://api.map.baidu.com/geocoder";
	public static final String MAPPTYPE = "2";
	public static final String ANDROID = "android";
	public static String USERID;
	public static String IMEI;
	public static double moldLat = 0;
	public static double moldLong = 0;
	public static long moldtime = 0;

	public static final String getWEB_SER_URL() {
		return URL + "b.ashx";
	}

	public static final String getWEB_SER_URLc() {
		return URL + "c.ashx";
	}

	public static final String getWEB_SER_URL2() {
		return URL + "a.ashx";
	}

	public static final String getWEB_SER_URL3() {
		return URL + "LanDe/LdApi.ashx";
	}

	public static final String getWEB_DOWNLOAD_URL() {
		return DOWNLOAD_URL;
	}

	public static final String getBAIDU_API_URL() {
		return BAIDU_API_URL;
	}

	/**
	 * Callers never get null: a missing key yields the default "", and the extra check turns a
	 * stored null into "" too.
	 */
	public static final String getSPValue(String sparams, Context context) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String svalues = preferences.getString(sparams, "");
		if (svalues == null)
			svalues = "";
		return svalues;

	}

	/**
	 * commit() writes synchronously on the calling thread before returning.
	 */
	public static final void setSPValue(String sparams, String svalue,
			Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit().putString(sparams, svalue).commit();
	}

	public static final void setUSERID(String userid) {
		USERID = userid;
	}

	public static final String getUSERID() {
		return USERID;
	}

	public static final void setIMEI(String imei) {
		IMEI = imei;
	}

	public static final String getIMEI() {
		return IMEI;
	}

	/**
	 * Blocking call, so on Android it must run off the main thread. A new client is built for each
	 * call and shut down in finally to release its connections. A non-200 status or any exception
	 * leaves the result as "", so an empty string cannot be told apart from an empty body. Only a
	 * 3000 ms connect timeout is set.
	 */
	public static final String AjaxGet(String url) {
		String strResult = "";
		HttpGet get = new HttpGet(url);
		HttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(get);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				strResult = EntityUtils.toString(httpResponse.getEntity());

			}
		} catch (Exception e) {

		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		return strResult;

	}

	/**
	 * Flat-plane approximation with fixed metres per degree; e1/e2 are longitudes and n1/n2
	 * latitudes. For example, two points differing by 0.001 in both give sqrt(111.71² + 102.83²) ≈
	 * 151.8 m.
	 */
	public static double getDis(double e1, double n1, double e2, double n2) {
		double jl_jd = 102834.74258026089;// 每经度单位米
		double jl_wd = 111712.69150641056;// 每纬度单位米

		double lonDist = Math.abs((e1 - e2) * jl_jd);
		double latDist = Math.abs((n1 - n2) * jl_wd);
		return Math.sqrt(latDist * latDist + lonDist * lonDist);
	}

	public static final void ToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmail(String strEmail) {

		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();

	}

	public static String getDate() {
		long dateTaken = System.currentTimeMillis();
		// Uses the device's default time zone.
		String datetime = DateFormat.format("yyyy-MM-dd", dateTaken).toString();
		return datetime;
	}

	public static String getTime() {
		long dateTaken = System.currentTimeMillis();
		String datetime = DateFormat.format("kk:mm", dateTaken).toString();
		return datetime;
	}

	/**
	 * Goes back nhour hours. If the hour in the first two characters is 21 or later, it returns
	 * "00:00" instead. For example, at 02:30 an nhour of 6 gives 20:30, but 5 gives 21:30 and so
	 * "00:00". The offset is int arithmetic, so it stays correct only for nhour up to 596.
	 */
	public static String getTimebefore(int nhour) {
		long dateTaken = System.currentTimeMillis() - nhour * 3600 * 1000;
		String datetime = DateFormat.format("kk:mm", dateTaken).toString();
		if (Integer.parseInt(datetime.substring(0, 2)) >= 21) {
			datetime = "00:00";
		}
		return datetime;
	}

	/**
	 * Fourteen characters at one-second resolution, so two calls in the same second return the
	 * same string.
	 */
	public static String getDatetimeforid() {
		long dateTaken = System.currentTimeMillis();
		String datetime = DateFormat.format("yyyyMMddkkmmss", dateTaken)
				.toString();
		return datetime;
	}

	/**
	 * Returns "" for a null context. An id with no matching resource makes getText throw.
	 */
	public static String getResourcesText(Context context, int id) {
		String result = "";
		if (context != null) {
			CharSequence text = context.getResources().getText(id);
			if (text != null)
				result = text.toString();
		}

		return result;
	}

	public static String chooseStrByLanguage(String otherText,
			String englishText) {
		// Any default language other than exactly "en" gets otherText.
		if (!Locale.getDefault().getLanguage().equals("en")) {
			return otherText;
		} else {
			return englishText;
		}
	}
}
