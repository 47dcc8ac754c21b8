/*
 * Shows one device's control screen: four image buttons send commands for the device id in cid, a
 * right-side drawer opens the map, history, navigation app and settings screens, and an icon shows
 * the device and location state. A daemon Timer ticks every minute and posts to handler, which on
 * the main thread calls setStatus unless isStop is set. setStatus starts AsyncTasks whose
 * onPostExecute methods write the shared fields equstate, getloc, fname and fimei. showStatus
 * draws the icon from equstate and getloc, and oper passes fname and fimei on to the next screens,
 * so both read whatever the latest finished task left.
 */
package com.zalmetec.sgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_TParams;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.TGetLoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BD_MainActivity extends Activity implements View.OnClickListener {
	private DrawerLayout mDrawerLayout = null;
	private ListView left_drawer = null;
	/**
	 * Set by onStop and cleared by onResume, so timer ticks that arrive while the screen is hidden
	 * start no requests.
	 */
	boolean isStop = false;
	Button btn_back;
	ImageView menu_btn;
	ImageView bd_start, bd_lock, bd_unlock, bd_findcar, rightbtn;
	ImageView equ_state;
	/**
	 * Device state parsed by GetStatus; 0 picks the off icons in showStatus and any other value
	 * the on icons. It stays 0 until a request succeeds.
	 */
	int equstate;
	Context context;
	/**
	 * fname and fimei are filled by GetData and only read when oper builds intents; dwstate holds
	 * the trimmed location status text from the last GetDW that returned a location.
	 */
	String cid, fname, fimei, fkind, dwstate;
	Bd_TParams params = null;
	TGetLoc getloc;
	Timer timer;
	/**
	 * Runs on the Timer's own thread, so it only posts message 1 and leaves all view and field
	 * work to handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage, and
	 * therefore setStatus, runs on the main thread, where AsyncTask.execute has to be called.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			switch (msg.what) {
			case 1:
				if (isStop == false) {
					setStatus();
				} else {
					return;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bd_main);
		// The thread policy only logs disk and network access on the main thread; the VM policy,
		// through penaltyDeath, also ends the process on a leaked SQLite or closable object.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites()
						.detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog()
				.penaltyDeath().build());
		context = getApplicationContext();
		// The caller must pass a "Cid" extra; an intent with no extras makes getExtras return null
		// and onCreate throw.
		cid = getIntent().getExtras().getString("Cid");
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		left_drawer = (ListView) findViewById(R.id.left_drawer);
		List<Map<String, Object>> datas = getData();
		// Each map in datas is one drawer row, and its index is the position that oper receives.
		left_drawer.setAdapter(new Right_item(BD_MainActivity.this, datas));
		left_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				oper(position);
			}
		});
		bd_lock = (ImageView) findViewById(R.id.bd_lock);
		bd_lock.setOnClickListener(this);
		bd_unlock = (ImageView) findViewById(R.id.bd_unlock);
		bd_unlock.setOnClickListener(this);
		bd_findcar = (ImageView) findViewById(R.id.bd_findcar);
		bd_findcar.setOnClickListener(this);
		bd_start = (ImageView) findViewById(R.id.bd_start);
		bd_start.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		menu_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
		menu_btn.setOnClickListener(this);
		menu_btn.setVisibility(View.GONE);
		rightbtn = (ImageView) findViewById(R.id.right2left);
		rightbtn.setOnClickListener(this);
		equ_state = (ImageView) findViewById(R.id.equstate);
		// Each touch listener swaps in the pressed image on ACTION_DOWN and restores it on
		// ACTION_UP. It returns false so the event is not consumed and the click listener still
		// sends the command.
		bd_lock.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bd_lock_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.bd_lock);
				}
				return false;
			}
		});
		bd_unlock.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bd_unlock_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.bd_unlock);
				}
				return false;
			}
		});
		bd_start.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bd_start_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.bd_start);
				}
				return false;
			}
		});
		bd_findcar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bd_findcar_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.bd_findcar);
				}
				return false;
			}
		});
		timer = new Timer(true);
		// Delay 0 and period 1000 * 60 = 60000 ms: the first tick comes at once, then one every
		// minute until onDestroy cancels the timer. Because onResume also calls setStatus, the
		// first refresh may run twice.
		timer.schedule(task, 0, 1000 * 60);

	}

	/**
	 * Runs on the main thread from the handler. The icon is set by showStatus as each of the two
	 * tasks started here brings its answer.
	 */
	public void setStatus() {
		try {
			// Prefers the id stored under "CID" over the intent extra; if the lookup throws, the
			// previous cid is kept.
			cid = Bd_ApplicationUtil.getSPValue("CID", BD_MainActivity.this.getApplication());
		} catch (Exception err) {
		}
		// The three requests run independently. GetStatus and GetDW each call showStatus when
		// done, so the icon is redrawn twice per refresh, each time from the newest values of
		// both.
		new GetStatus().execute();
		new GetDW().execute();
		new GetData().execute();
	}

	private void showStatus() {
		// If getloc is null, because GetDW returned nothing or has not finished, the call throws
		// and dwstate keeps its previous value, which is null at first.
		try {
			dwstate = getloc.getFStaus().trim();
		} catch (Exception err) {
		}
		// Example: equstate 1 with dwstate equal to the carsruntimebaidu_jzsj text gives bs_on;
		// equstate 0 with any other dwstate, null included, gives gps_off.
		if (equstate == 0) {
			if (Bd_ApplicationUtil.getResourcesText(context,
					R.string.carsruntimebaidu_jzsj).equals(dwstate)) {
				equ_state.setBackgroundResource(R.drawable.bs_off);
			} else {
				equ_state.setBackgroundResource(R.drawable.gps_off);
			}
		} else {
			if (Bd_ApplicationUtil.getResourcesText(context,
					R.string.carsruntimebaidu_jzsj).equals(dwstate)) {
				equ_state.setBackgroundResource(R.drawable.bs_on);
			} else {
				equ_state.setBackgroundResource(R.drawable.gps_on);
			}
		}
	}

	protected void onResume() {
		isStop = false;
		setStatus();
		super.onResume();
	}

	protected void onPause() {

		super.onPause();
	}

	protected void onDestroy() {
		// Stops further ticks; a cancelled Timer cannot be scheduled again, and only onCreate
		// makes a new one.
		timer.cancel();
		super.onDestroy();
	}

	protected void onStop() {

		isStop = true;
		super.onStop();
	}

	/**
	 * The order of the four rows fixes the positions 0 to 3 tested in oper; each map holds an
	 * "image" drawable id and an "info" label for the Right_item adapter.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.right_ssdw);
		map.put("info", "实时定位");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.right_lsgj);
		map.put("info", "历史轨迹");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.bd_navigationico);
		map.put("info", "百度导航");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.right_zxdl);
		map.put("info", "  设  置");
		list.add(map);
		return list;

	}

	private void oper(int position) {
		// This refresh runs asynchronously, so the intents below carry fname and fimei from an
		// earlier finished GetData, not from this one.
		new GetData().execute();
		if (position == 0) {
			Intent intent = new Intent();
			intent.setClass(BD_MainActivity.this, Bd_map_view.class);
			intent.putExtra("CID", cid);
			intent.putExtra("CNAME", fname);
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			startActivity(intent);
		}
		if (position == 1) {
			Intent intent = new Intent();
			intent.setClass(BD_MainActivity.this, rebackbaidu.class);
			intent.putExtra("CID", cid);
			intent.putExtra("CNAME", fname);
			intent.putExtra("CIMEI", fimei);
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			startActivity(intent);
		}
		// When the package manager knows the package, its own launch intent is started; otherwise
		// a notice is shown and BaiduMapNavigation.getLatestBaiduMapApp is called. This branch
		// leaves the drawer open.
		if (position == 2) {
			if (isInstallByread("com.baidu.BaiduMap")) {
				try {
					Intent intent = this.getPackageManager()
							.getLaunchIntentForPackage("com.baidu.BaiduMap");
					startActivity(intent);
				} catch (Exception err) {
					err.printStackTrace();
				}
			} else {
				Toast.makeText(BD_MainActivity.this, "您尚未安装百度地图app或app版本过低，请安装！",
						Toast.LENGTH_LONG).show();
				BaiduMapNavigation.getLatestBaiduMapApp(BD_MainActivity.this);
			}
		}
		if (position == 3) {
			Intent intent = new Intent();
			intent.setClass(BD_MainActivity.this, Bd_setting.class);
			intent.putExtra("CID", cid);
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			startActivity(intent);
		}
	}

	/**
	 * Reports an app as installed when the package manager knows it.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.bd_lock) {
			// Each command button passes its fixed command string to MyTask, which sends it for
			// cid and toasts the reply.
			new MyTask().execute("0x31");
		} else if (v.getId() == R.id.bd_unlock) {
			new MyTask().execute("0x30");
		} else if (v.getId() == R.id.bd_findcar) {
			new MyTask().execute("0x34");
		} else if (v.getId() == R.id.bd_start) {
			new MyTask().execute("0x32");
		} else if (v.getId() == R.id.title_bar_menu_btn) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		} else if (v.getId() == R.id.right2left) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity; repeat events from a held key skip it.
		// The event still goes on to super either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isConnectNet() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取系统的连接服务
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();// 获取网络的连接情况
		// No active network gives false; otherwise the answer is that network's isAvailable flag.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	private class GetDW extends AsyncTask<String, Integer, TGetLoc> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected TGetLoc doInBackground(String... cmds) {
			TGetLoc loc = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				// Any exception leaves loc null, which onPostExecute stores in getloc, so
				// showStatus then keeps the old dwstate.
				loc = getdata.getloc1(cid, context);
			} catch (Exception err) {
			}
			return loc;

		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(TGetLoc result) {
			getloc = result;
			showStatus();
		}
	}

	private class GetData extends AsyncTask<String, Integer, Bd_TParams> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bd_TParams doInBackground(String... cmds) {
			Bd_TParams params = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				// This local params shadows the activity field; onPostExecute below writes the
				// field.
				params = getdata.getEquDetail(cid, context);
			} catch (Exception err) {
			}
			return params;

		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(Bd_TParams result) {
			// A null result also clears the params field, while fname and fimei keep their
			// previous values.
			params = result;
			if (params != null) {
				fname = params.getFcode();
				fimei = params.getFerr();
			}
		}
	}

	/**
	 * 描述：定义一个AsyncTask实现网络请求任务
	 *
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Only warns when offline; doInBackground still tries the send.
			if (!isConnectNet()) {
				Toast.makeText(BD_MainActivity.this,
						R.string.carsruntimebaidu_wlwlj, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected String doInBackground(String... cmds) {
			Bd_TParams params;
			String result = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				params = getdata.sendCommand(cid, cmds[0], context);
				// A null or missing result throws, and the catch shows the failure text.
				if (params.getFcode().equals("0")) {
					// An Fcode of "0" counts as success and the text from getReturn is shown; any
					// other code or any exception gives the fixed failure text.
					result = params.getReturn();
				} else {
					result = "发送失败!";
				}
			} catch (Exception err) {
				result = "发送失败!";
			}
			return result;

		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(BD_MainActivity.this, result, Toast.LENGTH_LONG)
					.show();
		}
	}

	private class GetStatus extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... cmds) {
			String result = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				// The value from getState is turned into a string here and parsed back to an int
				// in onPostExecute; an exception leaves result null.
				result = String.valueOf(getdata.getState(cid, context));
			} catch (Exception err) {
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			// a failed request leaves the previous state in place
			if (result != null) {
				equstate = Integer.parseInt(result);
			}
			showStatus();
		}
	}

}
