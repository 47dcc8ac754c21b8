package com.telvitor.lande.lvjia;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app-wide flags that the screens share.
 */
public class LocalApp extends Application {

	/**
	 * Static, so every screen reads and writes the same flag without holding the Application
	 * instance.
	 */
	public static boolean DEBUG = true;

	/** Frames of the simulated vehicle check, replayed one by one through index. */
	public List<byte[]> list = new ArrayList<byte[]>();

	/**
	 * Starts true, so the tabs respond until a screen turns them off.
	 */
	private boolean tabClickable = true;
	/**
	 * Starts at 0; nothing in this class ties it to the size of list.
	 */
	private int index;

	public boolean isTabClickable() {
		return tabClickable;
	}

	public void setTabClickable(boolean tabClickable) {
		this.tabClickable = tabClickable;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
