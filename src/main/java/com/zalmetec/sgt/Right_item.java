package com.zalmetec.sgt;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the right-hand drawer: the drawable under "image" beside the text under "info".
 */
public class Right_item extends SimpleAdapter {

	public Right_item(Context context, List<Map<String, Object>> data) {
		// Keys and view ids pair by position: image to right_image, info to right_info.
		super(context, data, R.layout.right_item, new String[] { "image", "info" },
				new int[] { R.id.right_image, R.id.right_info });
	}
}
