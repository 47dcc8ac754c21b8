/*
 * Lists two rows for the device: its id from the "CID" extra and the text that getClink returns
 * for that id. getClink is called synchronously in onCreate before setadap builds the list. The
 * screen therefore shows the value fetched at creation and does not refresh it later.
 */
package com.zalmetec.sgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elvivio.sgt.Bd_dataconnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Bd_userinfo extends Activity implements View.OnClickListener {
	Button btn_back;
	ArrayList<Map<String, Object>> mData;
	SimpleAdapter adapter;
	ListView setlist;
	String cid, pwd, clink = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bd_userinfo);
		int logoId = Logos.getLogoId();
		((ImageView) findViewById(R.id.iv_logo)).setImageResource(logoId);
		cid = getIntent().getExtras().getString("CID");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		setlist = (ListView) findViewById(R.id.bd_setlist);
		Bd_dataconnect getdata = new Bd_dataconnect();
		clink = getdata.getClink(cid, getApplicationContext());
		setadap();
		setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				oper(position);
			}
		});

	}

	public void setadap() {
		mData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("listname", "当前设备");
		map.put("equname", cid);
		mData.add(map);
		map = new HashMap<String, Object>();
		map.put("listname", "车主手机");
		map.put("equname", clink);
		mData.add(map);
		// The from keys "listname" and "equname" map in order to the R.id.listname and
		// R.id.equname views of each bd_setitem row.
		adapter = new SimpleAdapter(this, mData, R.layout.bd_setitem,
				new String[] { "listname", "equname" }, new int[] {
						R.id.listname, R.id.equname });
		setlist.setAdapter(adapter);
	}

	@SuppressLint("NewApi")
	public void oper(int position) {
	}

	/**
	 * Accepts only strings of exactly 11 characters that Character.isDigit treats as digits.
	 * Example: "12345678901" gives true, "1234567890a" fails at the last character and returns
	 * false, and a 10-character string skips the loop and returns false. A null value throws.
	 */
	public boolean isphonenum(String value) {
		boolean isTel = false;
		if (value.length() == 11) {
			isTel = true;
			for (int i = 0; i < value.length(); i++) {
				char ch = value.charAt(i);
				if (Character.isDigit(ch)) {
				} else {
					isTel = false;
					break;
				}
			}
		}
		return isTel;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
