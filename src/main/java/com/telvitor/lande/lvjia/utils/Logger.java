/*
 * Forwards each message to android.util.Log at the matching level only when DBG is true; DBG is
 * read once from LocalApp.DEBUG at class load, and ""+msg turns a null message into "null".
 */
package com.telvitor.lande.lvjia.utils;

import android.util.Log;

import com.telvitor.lande.lvjia.LocalApp;

/**
 * 控制Log日志输出
 */
public class Logger {
	
	private static boolean DBG = LocalApp.DEBUG;
	
	public static void d(String tag,String msg){
		if(DBG){
			Log.d(tag, ""+msg);
		}
	}
	
	public static void i(String tag,String msg){
		if(DBG){
			Log.i(tag, ""+msg);
		}
	}
	
	public static void w(String tag,String msg){
		if(DBG){
			Log.w(tag, ""+msg);
		}
	}
	
	public static void e(String tag,String msg){
		if(DBG){
			Log.e(tag, ""+msg);
		}
	}

}
