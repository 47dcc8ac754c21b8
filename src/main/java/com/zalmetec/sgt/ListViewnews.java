package com.zalmetec.sgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * News list: each row shows a title and a date and keeps its link under "linkurl"; Bulid must run
 * before addItem.
 */
public class ListViewnews extends ListView {
	public List<HashMap<String, Object>> listItems;//数据集合
	SimpleAdapter listItemAdapter;//适配器

	public ListViewnews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//创建
	public void Bulid(){
		// Calling Bulid again starts a new empty list and adapter and drops earlier rows.
		listItems = new ArrayList<HashMap<String,Object>>();
		// Only title and date are bound to views. linkurl stays in the map for whoever reads the
		// row.
		listItemAdapter = new SimpleAdapter(getContext(), listItems, R.layout.bd_newsitem,
				new String[] { "title", "date" }, new int[] { R.id.newsname, R.id.newsdate });
		setAdapter(listItemAdapter);//设置适配器
	}

	//添加一行
	public void addItem(String linkurl, String title, String date) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("linkurl", linkurl);
		map.put("title", title);
		map.put("date", date);
		// The adapter holds this same list, so adding and notifying is enough to show the row.
		listItems.add(map);
		listItemAdapter.notifyDataSetChanged();
	}
}
