// Stand-in for the Baidu map SDK (com.baidu.mapapi.navi.BaiduMapNavigation): there is no Baidu map app
// to fetch here, so asking for it only logs.
package com.baidu.mapapi.navi;

import android.content.Context;

import android.util.Log;

public class BaiduMapNavigation {

	public static void getLatestBaiduMapApp(Context context) {
		// The SDK opens a download page for the Baidu map app here; this stub only logs.
		Log.i("BaiduMapNavigation", "getLatestBaiduMapApp: no Baidu map app to fetch");
	}
}
