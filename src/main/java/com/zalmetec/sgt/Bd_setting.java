/*
 * Shows a settings menu for the device id in cid, with each row opening another screen or a link.
 * onCreate hides the password, device and alarm rows, so only the info, wl, news and navigation
 * rows can be tapped. The id first comes from the "CID" extra, but onResume replaces it before any
 * click can happen, and the click handlers pass that value on.
 */
package com.zalmetec.sgt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_dataconnect;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class Bd_setting extends Activity implements View.OnClickListener {
	Button btn_back;
	RelativeLayout rl_info, rl_newpsd, rl_newmac, rl_alarm, rl_getnews, rl_navigation, rl_wl;
	String cid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bd_moresetting);
		int logoId = Logos.getLogoId();
		((ImageView) findViewById(R.id.iv_logo)).setImageResource(logoId);
		cid = getIntent().getExtras().getString("CID");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		rl_info = (RelativeLayout) findViewById(R.id.bd_info);
		rl_info.setOnClickListener(this);
		rl_wl = (RelativeLayout) findViewById(R.id.bd_wl);
		rl_wl.setOnClickListener(this);
		rl_newpsd = (RelativeLayout) findViewById(R.id.bd_newpsd);
		rl_newpsd.setOnClickListener(this);
		rl_newpsd.setVisibility(View.GONE);
		rl_newmac = (RelativeLayout) findViewById(R.id.bd_newmac);
		rl_newmac.setVisibility(View.GONE);
		rl_newmac.setOnClickListener(this);
		rl_alarm = (RelativeLayout) findViewById(R.id.bd_alarm);
		rl_alarm.setOnClickListener(this);
		rl_alarm.setVisibility(View.GONE);
		rl_getnews = (RelativeLayout) findViewById(R.id.bd_getnews);
		rl_getnews.setOnClickListener(this);
		rl_navigation = (RelativeLayout) findViewById(R.id.bd_navigation);
		rl_navigation.setOnClickListener(this);
	}


	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.bd_info) {
			Intent intent = new Intent();
			intent.putExtra("CID", cid);
			intent.setClass(Bd_setting.this, Bd_userinfo.class);
			startActivity(intent);
		} else if (v.getId() == R.id.bd_wl) {
			Intent intent = new Intent();
			intent.putExtra("CID", cid);
			intent.setClass(Bd_setting.this, wlbaidu.class);
			startActivity(intent);
		} else if (v.getId() == R.id.bd_alarm) {
			Intent intent = new Intent();
			intent.putExtra("CID", cid);
			intent.setClass(Bd_setting.this, AlarmSetting.class);
			startActivity(intent);
		} else if (v.getId() == R.id.bd_getnews) {
			Bd_dataconnect getdata = new Bd_dataconnect();
			// Calls GetNews synchronously with the arguments "1", "10" and "1" and takes the array
			// from its result; only the first element's "linkurl" is used.
			JSONArray Farray = getdata.GetNews("1", "10", "1", getApplication()).getFarray();
			if (Farray != null && Farray.length() > 0) {
				try {
					String url = Farray.getJSONObject(0).getString("linkurl");
					weblink(url);
				} catch (JSONException e) {
					Toast.makeText(this, "没有最新资讯", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "没有最新资讯", Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.bd_navigation) {
			Intent intent = new Intent();
			intent.setClass(Bd_setting.this, AlertList.class);
			intent.putExtra("CID", cid);
			startActivity(intent);
		}
	}

	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
	
	private void weblink(String url) {
		// The action string equals Intent.ACTION_VIEW, so the system picks an app that can show
		// the parsed URL.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on every return to this screen, so a stored id changed
		// elsewhere, for example in a screen opened from here, is picked up and overrides the
		// intent extra.
		cid = Bd_ApplicationUtil.getSPValue("CID", Bd_setting.this.getApplication());
		super.onResume();
	}

}
