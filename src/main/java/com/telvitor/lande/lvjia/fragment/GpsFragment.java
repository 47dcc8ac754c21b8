/*
 * Handles a screen that checks in the phone to get a device id (cid), sends commands from four
 * buttons and shows a status icon that refreshes once a minute. onCreate starts a background
 * thread for initCid and a timer whose ticks post MSG_STATUS to the handler. Unless the fragment
 * is hidden, the handler calls setStatus, which starts three AsyncTasks that call Bd_dataconnect.
 * Their onPostExecute methods write the shared fields equstate, getloc, fname and fimei, which
 * showStatus and the drawer actions then read. Actions other than opening the drawer and the
 * navigation entry open GpsLoginActivity while cid is empty, and a successful login result sets
 * cid.
 */
package com.telvitor.lande.lvjia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_TParams;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.TGetLoc;
import com.zalmetec.sgt.Bd_map_view;
import com.zalmetec.sgt.Bd_setting;
import com.zalmetec.sgt.Logos;
import com.zalmetec.sgt.Right_item;
import com.zalmetec.sgt.rebackbaidu;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Constants;
import com.telvitor.lande.lvjia.ui.GpsLoginActivity;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GpsFragment extends Fragment implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private Timer timer;
	/**
	 * Online state from GetStatus. In showStatus, 0 selects the off icons and any other value
	 * selects the on icons. It stays 0 until a result parses.
	 */
	private int equstate;
	/**
	 * Last GetDW result, which is null after a failed lookup. showStatus reads its status text.
	 */
	private TGetLoc getloc;
	/**
	 * The only message code the handler acts on. The timer, onHiddenChanged and initCid send it.
	 */
	private final int MSG_STATUS = 1;

	private static final int REQUEST_LOGIN_GPS = 0;

	// bd
	private String cid, dwstate;
	/**
	 * Application context taken in onCreate. The tasks and initCid use it from threads other than
	 * the main one.
	 */
	private Context context;

	private DrawerLayout mDrawerLayout = null;
	private ListView left_drawer = null;
	/**
	 * True while the fragment is hidden, so the handler skips the periodic refresh.
	 */
	boolean isStop = false;
	/**
	 * Last GetData result. It is set to null when the lookup fails.
	 */
	private Bd_TParams params = null;
	private String fname, fkind, fimei;
	private ImageView equ_state, rightbtn;
	private ImageView bd_lock, bd_unlock, bd_findcar, bd_start;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread policy only logs disk and network access on this thread. The VM policy uses
		// penaltyDeath, so a leaked SQLite or closeable object kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());

		context = getActivity().getApplicationContext();
		// initCid makes blocking Bd_dataconnect calls, so it runs here. Any exception, including
		// one from a null result, is swallowed, which can leave shared preferences partly written.
		new Thread() {
			public void run() {
				try {
					// 运行验证及自动登录代码
					initCid();
				} catch (Exception e) {
				}
			}
		}.start();

		// 每分钟刷新一次设备状态
		timer = new Timer(true);
		// The timer is a daemon thread. With a delay of 0 the first tick fires at once, then every
		// 60000 ms. The task only posts to the handler because setStatus starts AsyncTasks and
		// must not run on the timer thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_STATUS);
			}
		}, 0, 60 * 1000);

		// Writes a static field, so the value is shared across the process.
		Logos.logo = Logos.LV_JIA;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_gps, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isStop = hidden;
		// Showing the fragment again refreshes at once instead of waiting up to a minute for the
		// next tick.
		if (!hidden) {
			handler.sendEmptyMessage(MSG_STATUS);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(View v) {
		mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
		/** 获取右侧的布局 */
		left_drawer = (ListView) v.findViewById(R.id.left_drawer);
		/** 获取要填充的数据 */
		List<Map<String, Object>> list = getData();

		// The item position passed to oper is the index in the list built by getData, so both
		// methods must agree on the order.
		left_drawer.setAdapter(new Right_item(getActivity(), list));

		/** 绑定监听器 */
		left_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				oper(position);
			}
		});

		bd_lock = (ImageView) v.findViewById(R.id.bd_lock);
		bd_lock.setOnClickListener(this);

		bd_unlock = (ImageView) v.findViewById(R.id.bd_unlock);
		bd_unlock.setOnClickListener(this);

		bd_findcar = (ImageView) v.findViewById(R.id.bd_findcar);
		bd_findcar.setOnClickListener(this);

		bd_start = (ImageView) v.findViewById(R.id.bd_start);
		bd_start.setOnClickListener(this);

		rightbtn = (ImageView) v.findViewById(R.id.right2left);
		rightbtn.setOnClickListener(this);
		ViewUtil.touchChangeView(rightbtn);

		equ_state = (ImageView) v.findViewById(R.id.equstate);

		// The state icon is shown only for the VCU version. The visibility checks skip setting a
		// value the view already has.
		if (new SharedPreferencesUtil(getActivity()).getCurrentVersion() == Constants.VERSION_WITH_VCU) {
			if (equ_state.getVisibility() != View.VISIBLE) {
				equ_state.setVisibility(View.VISIBLE);
			}
		} else {
			if (equ_state.getVisibility() != View.GONE) {
				equ_state.setVisibility(View.GONE);
			}
		}
		// Each touch listener swaps the pressed drawable on down and restores it on up. It returns
		// false so the click still reaches onClick.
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
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STATUS:
				if (!isStop) {
					setStatus();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the main thread from the handler. The icon is set by showStatus as each of the two
	 * tasks started here brings its answer.
	 */
	public void setStatus() {
		try {
			// Re-reads CID from shared preferences on every refresh. If the read throws, cid keeps
			// its current value.
			cid = Bd_ApplicationUtil.getSPValue("CID", getActivity().getApplication());
		} catch (Exception e1) {
		}
		new GetStatus().execute();// 查询设备状态
		new GetDW().execute();// 取得设备地位
		// Only fname and fimei depend on this task. The icon depends on the two tasks above.
		new GetData().execute(); // 查询设备资料
	}

	private void showStatus() {
		try {
			// A null getloc throws here and the exception is caught, so dwstate keeps its previous
			// text.
			dwstate = getloc.getFStaus().trim();
		} catch (Exception e) {
		}
		// Example: equstate 0 with dwstate equal to the carsruntimebaidu_jzsj text gives bs_off.
		// Equstate 1 with any other text gives gps_on.
		if (equstate == 0) {
			if (Bd_ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jzsj).equals(dwstate)) {
				equ_state.setBackgroundResource(R.drawable.bs_off);
			} else {
				equ_state.setBackgroundResource(R.drawable.gps_off);
			}
		} else {
			if (Bd_ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jzsj).equals(dwstate)) {
				equ_state.setBackgroundResource(R.drawable.bs_on);
			} else {
				equ_state.setBackgroundResource(R.drawable.gps_on);
			}
		}
	}

	/** 构建用于填充数据的方法 */
	public List<Map<String, Object>> getData() {

		/** 将在ListView中要显示的数据装载 */
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The VCU version gets four entries at indices 0 to 3, which oper maps to the map view,
		// history track, navigation and settings. Other versions get only the navigation entry, at
		// index 0.
		if (new SharedPreferencesUtil(getActivity()).getCurrentVersion() == Constants.VERSION_WITH_VCU) {

			/** 定义显示图标和值的映射关系 */
			Map<String, Object> locationItem = new HashMap<String, Object>();
			locationItem.put("image", R.drawable.right_ssdw);
			locationItem.put("info", "实时定位");
			list.add(locationItem);

			Map<String, Object> trackItem = new HashMap<String, Object>();
			trackItem.put("image", R.drawable.right_lsgj);
			trackItem.put("info", "历史轨迹");
			list.add(trackItem);

			Map<String, Object> navigationItem = new HashMap<String, Object>();
			navigationItem.put("image", R.drawable.bd_navigationico);
			navigationItem.put("info", "百度导航");
			list.add(navigationItem);

			Map<String, Object> settingItem = new HashMap<String, Object>();
			settingItem.put("image", R.drawable.right_zxdl);
			settingItem.put("info", "设置");
			list.add(settingItem);
		} else {
			Map<String, Object> navigationItem = new HashMap<String, Object>();
			navigationItem.put("image", R.drawable.bd_navigationico);
			navigationItem.put("info", "百度导航");
			list.add(navigationItem);
		}

		return list;
	}

	private void oper(int position) {
		// Example: on a non-VCU build, tapping the single entry gives position 0, which is
		// rewritten to 2, so navigation runs without needing a cid.
		if (new SharedPreferencesUtil(getActivity()).getCurrentVersion() != Constants.VERSION_WITH_VCU) {
			position = 2;
		}
		// Positions 0, 1 and 3 need a cid. Navigation does not.
		if (position != 2 && TextUtils.isEmpty(cid)) {
			Intent intent = new Intent(getActivity(), GpsLoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN_GPS);
		} else {
			// This task's onPostExecute runs only after oper returns. The intents below therefore
			// carry fname and fimei from an earlier GetData result, or null if none has arrived
			// yet.
			new GetData().execute(); // 查询设备资料
			// 操作工具栏内容
			if (position == 0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Bd_map_view.class);
				intent.putExtra("CID", cid);
				intent.putExtra("CNAME", fname);
				mDrawerLayout.closeDrawer(Gravity.END);
				startActivity(intent);
			}
			if (position == 1) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), rebackbaidu.class);
				intent.putExtra("CID", cid);
				intent.putExtra("CNAME", fname);
				intent.putExtra("CIMEI", fimei);
				mDrawerLayout.closeDrawer(Gravity.END);
				startActivity(intent);
			}

			if (position == 2) {
				// Decides whether the app is installed by checking whether the package's
				// /data/data directory exists.
				if (isInstallByread("com.baidu.BaiduMap")) {
					try {
						Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.baidu.BaiduMap");
						startActivity(intent);
					} catch (Exception e) {
						// A failed launch is printed and otherwise ignored.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "您尚未安装百度地图app或app版本过低，请安装！", Toast.LENGTH_LONG).show();
					// Shows the toast, then hands off to the Baidu SDK helper for getting the map
					// app.
					BaiduMapNavigation.getLatestBaiduMapApp(getActivity());
				}
			}
			if (position == 3) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Bd_setting.class);
				intent.putExtra("CID", cid);
				// This entry closes the drawer with Gravity.RIGHT. Elsewhere the drawer is closed
				// with Gravity.END.
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
				startActivity(intent);
			}
		}
	}

	/**
	 * 判断是否连接网络
	 * 
	 * @return
	 */
	private boolean isConnectNet() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	@Override
	public void onClick(View view) {
		// The right2left button opens the drawer without a cid. Every other view goes to login
		// first.
		if (TextUtils.isEmpty(cid) && view.getId() != R.id.right2left) {
			Intent intent = new Intent(getActivity(), GpsLoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN_GPS);
		} else {
			if (view.getId() == R.id.bd_lock) {
				// Each command button passes its own command string to MyTask, and the reply text
				// appears as a toast.
				new MyTask().execute("0x31");
			} else if (view.getId() == R.id.bd_unlock) {
				new MyTask().execute("0x30");
			} else if (view.getId() == R.id.bd_findcar) {
				new MyTask().execute("0x34");
			} else if (view.getId() == R.id.bd_start) {
				new MyTask().execute("0x32");
			} else if (view.getId() == R.id.title_bar_menu_btn) {
				mDrawerLayout.openDrawer(Gravity.END);
			} else if (view.getId() == R.id.right2left) {
				mDrawerLayout.openDrawer(Gravity.END);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			// Cancelling stops future ticks. Messages already posted to the handler still arrive.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// 判断是否连接网络
			if (!isConnectNet()) {
				// This only warns. doInBackground still sends the command.
				Toast.makeText(getActivity(), R.string.carsruntimebaidu_wlwlj, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Bd_TParams datainfo = null;
			String result = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				datainfo = getdata.sendCommand(cid, params[0], context);
				// When fcode is "0", the reply text from getReturn is shown. Any other code, an
				// exception or a null result yields the failure text.
				if (datainfo.getFcode().equals("0")) {
					result = datainfo.getReturn();
				} else {
					result = "发送失败!";
				}

			} catch (Exception e) {
				result = "发送失败!";
			}
			// Also the failure message if sendCommand throws or returns null.
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(context, result, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login sets the new cid and fetches its device details. The icon waits
		// for the next tick or for the fragment to be shown again.
		if (requestCode == REQUEST_LOGIN_GPS && resultCode == Activity.RESULT_OK) {
			cid = data.getStringExtra("CID");
			new GetData().execute(); // 查询设备资料
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 查询设备资料（名称和IMEI）
	 */
	private class GetData extends AsyncTask<String, Integer, Bd_TParams> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bd_TParams doInBackground(String... params) {
			Bd_TParams datainfo = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				datainfo = getdata.getEquDetail(cid, context);
			} catch (Exception e) {

			}
			return datainfo;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Bd_TParams result) {
			// params is replaced even by null. fname and fimei keep their old values when the
			// lookup failed.
			params = result;
			if (params != null) {
				// Here fname comes from getFcode and fimei from getFerr, unlike MyTask, which
				// reads getFcode as a result code.
				fname = params.getFcode();
				fimei = params.getFerr();
			}

		}
	}

	/**
	 * 得到设备的地位GPS位置
	 */
	private class GetDW extends AsyncTask<String, Integer, TGetLoc> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected TGetLoc doInBackground(String... params) {
			TGetLoc gpsdata = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				gpsdata = getdata.getloc1(cid, context);
			} catch (Exception e) {

			}
			return gpsdata;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(TGetLoc result) {
			// getloc is replaced even by null. showStatus then keeps the old dwstate.
			getloc = result;
			showStatus();
		}
	}

	/**
	 * 得到设备的在线状态
	 * 
	 */
	private class GetStatus extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String status = null;
			try {
				Bd_dataconnect getdata = new Bd_dataconnect();
				// If the call throws, status stays null and onPostExecute leaves equstate
				// unchanged.
				status = String.valueOf(getdata.getState(cid, context));
			} catch (Exception e) {
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// showStatus runs even when result is null, combining whatever equstate and getloc
				// hold at that moment.
				equstate = Integer.parseInt(result);
			}
			showStatus();
		}
	}

	/**
	 * 第一步,初始化登陆(验证)
	 */
	private void initCid() {
		Bd_TParams checkstatus = null, longalarm = null, shortalarm = null, conalarm = null;
		Bd_dataconnect getdata = new Bd_dataconnect();
		SharedPreferencesUtil s = new SharedPreferencesUtil(getActivity());
		// Checks the stored phone number. A null result throws, and the thread in onCreate
		// swallows the exception.
		checkstatus = getdata.CheckMobileNumber(s.getPhonenumber(), context);
		// On code "0", getFerr is the cid. It is stored under CID, SBIDS and LOGUSER before the
		// later steps read it.
		if ("0".equals(checkstatus.getFcode())) {
			cid = checkstatus.getFerr();
			Logger.e(TAG, "GPS验证成功，cid = " + cid);
			Bd_ApplicationUtil.setSPValue("CID", cid, getApplication());
			Bd_ApplicationUtil.setSPValue("SBIDS", cid, getApplication());
			Bd_ApplicationUtil.setSPValue("LOGUSER", cid, getApplication());

			/************************************** 第二步: 得到个人设置的参数 *********************************************/
			Bd_dataconnect parameter = new Bd_dataconnect();
			// Fetches three parameters and stores each one's getFerr. A null result throws and
			// stops the rest of the sequence.
			longalarm = parameter.GetParameter(cid, "LongAlarm", getApplication());
			shortalarm = parameter.GetParameter(cid, "ShortAlarm", getApplication());
			conalarm = parameter.GetParameter(cid, "ControlAlarm", getApplication());

			Bd_ApplicationUtil.setSPValue("LONGALARM", longalarm.getFerr(), getApplication());
			Bd_ApplicationUtil.setSPValue("SHORTALARM", shortalarm.getFerr(), getApplication());
			Bd_ApplicationUtil.setSPValue("CONTROLALARM", conalarm.getFerr(), getApplication());

			/**************************************** 第三步:推送ID上传 ***************************************************************/

			// 推送ID上传代码
			Bd_dataconnect clientIdConnect = new Bd_dataconnect();
			String versionname = "";
			String cids = Bd_ApplicationUtil.getSPValue("CLIENTID", context);
			try {
				versionname = this.getVersionName();
			} catch (Exception e1) {
			} // 得到APP版本号
			// 将推送ID和登录ID中存入数据库，绑定一起来。
			clientIdConnect.saveClientId(cids, Bd_ApplicationUtil.getSPValue("SBIDS", context), context, context.getPackageName(), versionname);
			// 以后的指令代码留空
			Bd_ApplicationUtil.setSPValue("CMDIDS", "", getApplication());
			// Refreshes the status and the device details for the new cid.
			handler.sendEmptyMessage(MSG_STATUS);
		} else {
			// On failure, LOGUSER and SBIDS are cleared but CID is left, so setStatus can still
			// read a CID stored earlier.
			Bd_ApplicationUtil.setSPValue("LOGUSER", "", getApplication());
			Bd_ApplicationUtil.setSPValue("SBIDS", "", getApplication());
		}
	}

	private Context getApplication() {
		return getActivity().getApplicationContext();
	}

	/**
	 * Flag 0 asks for the basic PackageInfo only. A NameNotFoundException propagates to initCid,
	 * which ignores it.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}
}
