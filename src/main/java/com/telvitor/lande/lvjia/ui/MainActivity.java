/*
 * Main screen that owns the Bluetooth LE link to the vehicle device and hosts five bottom tabs. It
 * binds BleService, and BleCallBack events drive connection handling: after service discovery it
 * turns on notifications and marks the link connected, and notified packets are joined into frames
 * that handleData checks and republishes as local broadcasts chosen by the frame's type byte. Bind
 * results arrive as local broadcasts that set the shared bindsuccess flag, which gates frame
 * forwarding and is set alongside starting the shake detector and RSSI reads. RSSI readings feed
 * RssiCounter, whose range changes send burglar commands and play sounds, while tab clicks swap
 * fragments in R.id.frame_content.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.igexin.sdk.PushManager;
import com.telvitor.api.DataUtil;
import com.telvitor.ble.BleCallBack;
import com.telvitor.ble.BleService;
import com.telvitor.ble.constants.BleUUIDS;
import com.telvitor.ble.util.GattUtil;
import com.telvitor.lande.lvjia.LocalApp;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.constants.Constants;
import com.telvitor.lande.lvjia.constants.Data;
import com.telvitor.lande.lvjia.db.ArsTipsDBManager;
import com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.lvjia.fragment.ArsTipsFragment;
import com.telvitor.lande.lvjia.fragment.ControlFragment;
import com.telvitor.lande.lvjia.fragment.GpsFragment;
import com.telvitor.lande.lvjia.fragment.InstrumentFragment;
import com.telvitor.lande.lvjia.fragment.MoreFragment;
import com.telvitor.lande.lvjia.fragment.VcBaseFragment;
import com.telvitor.lande.lvjia.obj.RssiCounter;
import com.telvitor.lande.lvjia.utils.AlarmUtil;
import com.telvitor.lande.lvjia.utils.BindUtil;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.Conversion;
import com.telvitor.lande.lvjia.utils.IntentTools;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = MainActivity.class.getSimpleName();
	private static final int REQUEST_ENABLE_BT = 1;
	private SensorManager mSensorManager;

	/**
	 * Passed to each new ControlFragment as KEY_SELECTED_INDEX, so the control tab's selection is
	 * restored whenever that fragment is rebuilt; starts at -1 until setCtrlBtnSelected is called.
	 */
	private int mCtrlSelectedIndexBtn = -1;

	/**
	 * Tab indices shared by checked, clear, getFragment and onClick; they must stay distinct
	 * because each switch maps one index to one tab's views and fragment.
	 */
	private final int TAB_CTRL = 0;
	private final int TAB_METER = 1;
	private final int TAB_GPS = 2;
	private final int TAB_VEHICLE_CONDITION = 3;
	private final int TAB_MORE = 4;
	/**
	 * Starts at TAB_CTRL to match the highlight and fragment that onCreate sets up by hand;
	 * checked ignores a click on the tab already stored here.
	 */
	private int mCurTabIndex = TAB_CTRL;

	SharedPreferencesUtil mSpu;
	private Vibrator mVibrator;
	LocalApp mLocalApp;

	private TextView mTxtRssi;

	private LinearLayout mCtrl;
	private LinearLayout mMeter;
	private LinearLayout mGps;
	private LinearLayout mInfo;
	private LinearLayout mMore;

	private View mCtrlView;
	private View mMeterView;
	private View mGpsView;
	private View mInfoView;
	private View mMoreView;

	private LinearLayout mCtrlBackground;
	private LinearLayout mMeterBackground;
	private LinearLayout mGpsBackground;
	private LinearLayout mInfoBackground;
	private LinearLayout mMoreBackground;
	private HashMap<Byte, String> mActionMap = null;
	private RssiCounter mRssiCounter = null;
	/** 是否绑定成功 **/
	public static boolean bindsuccess = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				switch (msg.arg2) {
				case 0:
					// The distance from Conversion.calcDistByRSSI is shown rounded to one decimal
					// by keep1Dec.
					double distByRSSI = Conversion.calcDistByRSSI(msg.arg1);
					mTxtRssi.setText("M:" + msg.arg1 + ":::::" + Conversion.keep1Dec(distByRSSI));
					break;
				case 1:
					distByRSSI = Conversion.calcDistByRSSI(msg.arg1);
					mTxtRssi.setText("N:" + msg.arg1 + ":::::" + Conversion.keep1Dec(distByRSSI));
					break;
				default:
					break;
				}
			default:
				break;
			}
		}
	};

	private final BleCallBack mBleCallBack = new BleCallBack() {
		@Override
		public void onConnected(String mac) {
			Logger.i(TAG, "onConnected() - " + mac);
		}

		@Override
		public void onConnectTimeout(String mac) {
			Logger.w(TAG, "onConnectTimeout() - " + mac);
			updateBroadcast(Actions.GATT_CONNECT_TIMEOUT, mac);
			if (IntentTools.isCurrentActivity(MainActivity.this))
				toastOnUiThread(R.string.connect_timeout);
		}

		@Override
		public void onDisconnected(String mac) {
			Logger.e(TAG, "onDisconnected() - " + mac);
			handleDisconnected(mac);
		}

		@Override
		public void onServicesDiscovered(final String mac) {
			Logger.i(TAG, "onServicesDiscovered() - " + mac);
			// Waits 500 ms on a Timer thread before touching the GATT, then enables notifications
			// on CHARACTERS[1] of the primary service; handleConnected runs only if the link is
			// still connected when the timer fires.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (BluetoothUtil.bleService != null) {
						BluetoothGatt bg = BluetoothUtil.bleService.getBluetoothGatt(mac);
						BluetoothGattCharacteristic bgc = GattUtil.getGattCharacteristic(bg, BleUUIDS.PRIMARY_SERVICE,
								BleUUIDS.CHARACTERS[1]);
						BluetoothUtil.bleService.setCharacteristicNotification(bg, bgc, true);
						if (BluetoothUtil.bleService.getConnectionState(mac) == BluetoothProfile.STATE_CONNECTED)
							handleConnected(mac);
					}
				}
			}, 500);
		}

		@Override
		public void onCharacteristicChanged(String mac, final byte[] values) {
			String value = Conversion.byteArrayToHex(values);
			Logger.e(TAG, "RX: " + DataUtil.byteArrayToHex(values));
			// A frame starts with "$LD" (244c44) and ends with 0x0d; it may arrive split over several packets
			if (value.startsWith(Data.HEAD) && values.length == 17) {
				mDataBuffer = value;
			} else if (!value.startsWith(Data.HEAD) && value.endsWith(Data.TAIL)) {
				mDataBuffer += value;
				byte[] handledValues = DataUtil.hexToByteArray(mDataBuffer);
				handleData(handledValues);
			} else if (!value.contains(Data.HEAD)) {
				// A middle packet, with neither header nor terminator, only extends the frame
				mDataBuffer += value;
			} else {
				// Reached when the header appears but the first branch did not match: the text
				// before the header closes the buffered frame, which is handled, and the header
				// onward starts the next one. A header-first packet not 17 bytes long gives an
				// empty prefix, so the old buffer is flushed and the whole packet starts a new
				// frame.
				mDataBuffer += value.substring(0, value.indexOf(Data.HEAD));
				byte[] handledValues = DataUtil.hexToByteArray(mDataBuffer);
				handleData(handledValues);
				mDataBuffer = value.substring(value.indexOf(Data.HEAD));
			}
		}

		@Override
		public void onCharacteristicRead(String s, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
			byte[] values = bluetoothGattCharacteristic.getValue();
			// Builds a 16-bit value from the first two bytes, passing byte 1 before byte 0, and
			// negates it so it is on the same negative scale as onReadRemoteRssi before it reaches
			// RssiCounter.
			int rssi = Conversion.buildUnit16(values[1], values[0]);
			rssi *= -1;
			mRssiCounter.checkRssi(rssi);
			mHandler.obtainMessage(0, rssi, 1).sendToTarget();
			Logger.e(TAG, "onCharacteristicRead() - uuid: " + bluetoothGattCharacteristic.getUuid().toString() + ", value: " + rssi);
		}

		@Override
		public void onReadRemoteRssi(String mac, int rssi, int status) {
			mRssiCounter.checkRssi(rssi);
			mHandler.obtainMessage(0, rssi, 0).sendToTarget();
		}
	};

	/**
	 * Called by RssiCounter when the tracked RSSI crosses its range; each direction sends a
	 * burglar command (0x3C leaving, 0x3B entering) and plays the lock or unlock sound, and the
	 * toast goes through toastOnUiThread so it works from any thread.
	 */
	private final RssiCounter.OnRangeChangedListener mOnRangeChangedListener = new RssiCounter.OnRangeChangedListener() {
		@Override
		public void onOutOfRange() {
			BluetoothUtil.getInstance().send(new int[] { Data.TX_BURGLAR, 0x3C, 0, 0, 0, 0, 0 });
			if (IntentTools.isCurrentActivity(MainActivity.this))
				toastOnUiThread(R.string.out_of_range);
			AlarmUtil.getIntance(MainActivity.this).play(R.raw.lock);
		}

		@Override
		public void onEnterIntoRange() {
			BluetoothUtil.getInstance().send(new int[] { Data.TX_BURGLAR, 0x3B, 0, 0, 0, 0, 0 });
			if (IntentTools.isCurrentActivity(MainActivity.this))
				toastOnUiThread(R.string.enter_into_range);
			AlarmUtil.getIntance(MainActivity.this).play(R.raw.unlock);
		}
	};

	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			BluetoothUtil.bleService = null;
			Logger.e(TAG, "onServiceDisconnected()");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Hands mBleCallBack to the service, so every BLE event below comes back into this
			// activity.
			BluetoothUtil.bleService = ((BleService.LocalBinder) service).getService(mBleCallBack);
			if (BluetoothUtil.bleService.initialize() == 0) {
				Logger.i(TAG, "蓝牙服务初始化成功 ");
			}
			// Sets a 5000 ms connect timeout, then connects at once to the MAC saved in
			// preferences, if there is one, with the auto-connect flag set.
			BluetoothUtil.bleService.setConnectTimeout(5000);
			String addr = mSpu.getMac();
			if (addr != null) {
				BluetoothUtil.bleService.connect(addr, true);
			}
		}
	};

	private String mDataBuffer;

	/**
	 * Listens for system broadcasts registered in onCreate: when the adapter starts turning off it
	 * runs the disconnect path for the stored MAC, and when the screen goes off it sends burglar
	 * command 0x3D.
	 */
	private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((BluetoothAdapter.ACTION_STATE_CHANGED).equals(intent.getAction()))
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
					case BluetoothAdapter.STATE_TURNING_ON:
						Log.e(TAG, "BluetoothAdapter.STATE_TURNING_ON");
						break;
					case BluetoothAdapter.STATE_ON:
						Log.e(TAG, "BluetoothAdapter.STATE_ON");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						Log.e(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
						handleDisconnected(BluetoothUtil.getInstance().getMac());
						break;
					case BluetoothAdapter.STATE_OFF:
						Log.e(TAG, "BluetoothAdapter.STATE_OFF");
						break;
				}
			else if ((Intent.ACTION_SCREEN_OFF).equals(intent.getAction())) {
				BluetoothUtil.getInstance().send(new int[] { Data.TX_BURGLAR, 0x3D, 0, 0, 0, 0, 0 });
			}
		}
	};

	/**
	 * Listens for local broadcasts from makeFilter. A bind success sets bindsuccess, starts the
	 * shake detector, resets ARS tip status and, when induction is enabled, starts RSSI reads; a
	 * bind failure clears the flag and drops the link; logout finishes the activity; an induction
	 * range change makes RssiCounter reload its settings.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Actions.BIND_SUCESS.equals(intent.getAction())) {
				bindsuccess = true;
				openShake();
				resetArs();

				if (mSpu.isInductionEnabled())
					BluetoothUtil.getInstance().readRssi(true, true);
				if (IntentTools.isCurrentActivity(context))
					toastOnUiThread(R.string.bind_success);
			} else if (Actions.BIND_FAILED.equals(intent.getAction())) {
				bindsuccess = false;
				BluetoothUtil.getInstance().disconnect();
				if (IntentTools.isCurrentActivity(context))
					toastOnUiThread(R.string.bind_failed);
			} else if (Actions.LOGOUT.equals(intent.getAction()))
				finish();
			else if (Actions.INDUCTION_RANGE_CHANGED.equals(intent.getAction()))
				mRssiCounter.update();
		}
	};

	/**
	 * Does not call super, so the framework saves no view or fragment state into the bundle;
	 * onRestoreInstanceState is likewise empty.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public void setCtrlBtnSelected(int index) {
		mCtrlSelectedIndexBtn = index;
	}

	public int getCtrlSelectedIndexBtn() {
		return mCtrlSelectedIndexBtn;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Shared teardown for a lost link, whether from the GATT callback or from Bluetooth turning
	 * off.
	 */
	private void handleDisconnected(String mac) {
		// Checked before reset is called further down, so the disconnect toast and sound happen
		// only if the link had been marked connected.
		if (BluetoothUtil.getInstance().isConnected()) {
			if (IntentTools.isCurrentActivity(getApplicationContext()))
				toastOnUiThread(R.string.disconnected);
			AlarmUtil.getIntance(this).play(R.raw.disconnected);
		}
		BindUtil.getInstance(this).stopBindTimer();
		BluetoothUtil.getInstance().setAutoConnect(false);
		BluetoothUtil.getInstance().disconnect();
		// 非用户操作断开，继续重新连接
		if (!mSpu.getDisconnectBleByUser())
			if (mSpu.getMac() != null)
				BluetoothUtil.bleService.connect(mac, true);
		BluetoothUtil.getInstance().reset();
		updateBroadcast(Actions.GATT_DISCONNECTED, mac);
		mRssiCounter.reset();
		bindsuccess = false;
		closeShake();
	}

	/**
	 * Marks the link connected in BluetoothUtil before broadcasting, so receivers of
	 * GATT_SERVICE_DISCOVERED see the new state, then starts the bind timer with the saved phone
	 * number, or only logs if none is saved.
	 */
	private void handleConnected(String mac) {
		BluetoothUtil.getInstance().setMac(mac);
		BluetoothUtil.getInstance().setConnected(true);
		updateBroadcast(Actions.GATT_SERVICE_DISCOVERED, mac);
		String phonenumber = mSpu.getPhonenumber();
		if (phonenumber == null)
			Logger.e(TAG, "登录的手机号：null");
		else
			BindUtil.getInstance(this).startBindTimer(phonenumber);
		if (IntentTools.isCurrentActivity(this))
			toastOnUiThread(R.string.connected);
		AlarmUtil.getIntance(this).play(R.raw.connected);
	}

	private void handleData(byte[] bytes) {
		// Frames failing Conversion.check are only logged. While bind auth is pending, a frame
		// whose type byte (index 3) matches RX_NORMAL marks the bind as successful.
		if (Conversion.check(bytes)) {
			if (BindUtil.getInstance(this).isNeedBindAuth()) {
				if (Conversion.byteToHex(bytes[3]) == Data.RX_NORMAL)
					BindUtil.getInstance(this).setSuccess(true);
			}
			if (bindsuccess) {
				// data进行处理
				String acton = mActionMap.get(bytes[3]);
				updateBroadcast(acton, bytes);
				if (bytes[3] == Data.RX_NORMAL) {
					handleVersion(bytes[4]);
					boolean haveEnable = mSpu.isArsEnabled();
					int arsCount = ArsTipsFragment.getArsDevicesByByteArrayWithFilter(MainActivity.this, bytes).size();
					// Opens ArsActivity only when ARS is enabled, the ARS screen is not already
					// being handled and the frame yields at least one ARS device after filtering;
					// SINGLE_TOP reuses the screen if it is already on top.
					if (haveEnable && !mSpu.getHandlingArg() && arsCount > 0) {//如果感应防盗功能开启 且 没有在处理防盗页面 且 有相应的防盗内容
						Intent intent = new Intent(MainActivity.this, ArsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			}
		} else
			Logger.e(TAG, BluetoothUtil.getInstance().getMac() + " RX校验失败: " + DataUtil.byteArrayToHex(bytes));
	}

	private void handleVersion(byte versionFlags) {
		// Reads bits 6 and 7 of byte 4. Example: 0x40 gives b6=0x40, b7=0, so rcs is true and
		// VERSION_WITHOUT_VCU is stored; 0xC0 has bit 7 set, so VERSION_WITH_VCU is stored. The
		// byte is sign-extended, but masking keeps only the one bit, so 0xC0 still gives b7=0x80.
		int b6 = versionFlags & 0x40;
		int b7 = versionFlags & 0x80;
		boolean rcs = b6 != 0 && b7 == 0;

		int ver = mSpu.getCurrentVersion();
		if (rcs) {
			// Writes only when the stored version differs, so steady frames do not rewrite
			// preferences.
			if (ver != Constants.VERSION_WITHOUT_VCU)
				mSpu.saveCurrentVersion(Constants.VERSION_WITHOUT_VCU);
		} else {
			if (ver != Constants.VERSION_WITH_VCU)
				mSpu.saveCurrentVersion(Constants.VERSION_WITH_VCU);
		}
	}

	/**
	 * BLE callbacks and timer tasks run off the main thread, so toasts are posted through
	 * runOnUiThread.
	 */
	private void toastOnUiThread(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(MainActivity.this, id);
			}
		});
	}

	/**
	 * Both overloads send through LocalBroadcastManager, so only receivers in this app process get
	 * the connection events and frames.
	 */
	private void updateBroadcast(String action, String mac) {
		Intent intent = new Intent(action);
		intent.putExtra(Data.EXTRA_MAC, mac);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void updateBroadcast(String action, byte[] values) {
		Intent intent = new Intent(action);
		intent.putExtra(Actions.EXTRA_DATA, values);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private static IntentFilter makeFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Actions.BIND_SUCESS);
		intentFilter.addAction(Actions.BIND_FAILED);
		intentFilter.addAction(Actions.INDUCTION_RANGE_CHANGED);
		intentFilter.addAction(Actions.LOGOUT);
		return intentFilter;
	}

	private void resetArs() {
		// Fills the tips table the first time it is empty, then resets every tip's status so a new
		// bind starts with fresh ARS state; the manager is closed here because it is made per
		// call.
		ArsTipsDBManager mDB = new ArsTipsDBManager(this);
		if (mDB.getDbCount() <= 0)
			mDB.initDb();
		mDB.resetArsTipsStatus();
		mDB.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSpu = new SharedPreferencesUtil(getApplicationContext());
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		AlarmUtil.getIntance(this);
		// RssiCounter and its listener are set up before the service is bound, because a
		// connection can produce RSSI callbacks that use mRssiCounter.
		mRssiCounter = new RssiCounter(this);
		mRssiCounter.setOnRangeChangedListener(mOnRangeChangedListener);
		// Trial users never bind BleService; onDestroy checks the same flag before unbinding.
		if (!mSpu.getIsTryUser())
			bindService(new Intent(this, BleService.class), conn, BIND_AUTO_CREATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, makeFilter());
		registerReceiver(mBluetoothReceiver, makeFilterForRegisterReceiver());
		initActionMap();
		initView();
		// The first tab is highlighted and its fragment added by hand, because checked does
		// nothing for the tab already in mCurTabIndex.
		mCtrlBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_selected_bg));
		mCtrlView.setVisibility(View.VISIBLE);

		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
		mTransaction.add(R.id.frame_content, getFragment(TAB_CTRL)).commit();


		// Starts the push SDK, then copies the stored CID value into SBIDS, falling back to an
		// empty string if reading it throws.
		PushManager.getInstance().initialize(this.getApplicationContext());

		Bd_ApplicationUtil.setSPValue("ALERTID","1",this.getApplication());


		String sbids ="";
		try {
			sbids = Bd_ApplicationUtil.getSPValue("CID", this.getApplicationContext());
		} catch (Exception e) {

		}

		Bd_ApplicationUtil.setSPValue("SBIDS",sbids, this.getApplicationContext());
	}

	public void openShake() {
		// Registers the accelerometer at UI rate; called after a bind success and undone by
		// closeShake on disconnect and destroy.
		if (mSensorManager != null)
			mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	public void closeShake() {
		if (mSensorManager != null)
			mSensorManager.unregisterListener(sensorEventListener);
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float xValue = event.values[0];
			float yValue = event.values[1];
			float zValue = event.values[2];
			// Magnitude of acceleration in m/s²; at rest gravity alone gives about 9.8, so only a
			// hard shake above 26 vibrates for 200 ms and sends burglar command 0x33.
			float value = (float) Math.sqrt(xValue * xValue + zValue * zValue + yValue * yValue);
			if (value > 26) {
				mVibrator.vibrate(200);
				BluetoothUtil.getInstance().send(new int[] { Data.TX_BURGLAR, 0x33, 0, 0, 0, 0, 0 });
			}
		}
	};

	/**
	 * System broadcasts for adapter state and screen off, registered with the normal
	 * registerReceiver rather than the local manager used by makeFilter.
	 */
	private IntentFilter makeFilterForRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		return filter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String gps = "GPS";
		// The GPS tab label follows the version that handleVersion stored from received frames, so
		// it is refreshed each time the screen resumes.
		switch (mSpu.getCurrentVersion()) {
			case Constants.VERSION_WITH_VCU:
				gps = "GPS";
				break;
			case Constants.VERSION_WITHOUT_VCU:
				gps = "导航";
				break;
		}
		if (mGpsBackground != null) {
			TextView gpsTitle = (TextView) mGpsBackground.findViewById(R.id.tv_bottom_tab_gps);
			gpsTitle.setText(gps);
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		// If the adapter is off, asks the user to enable it; declining returns RESULT_CANCELED and
		// onActivityResult finishes the activity.
		if (!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	/**
	 * Builds a new fragment on every call, so switching tabs never reuses an instance; an index
	 * outside the five tabs returns null.
	 */
	private Fragment getFragment(int position) {
		Fragment f = null;
		switch (position) {
			case TAB_CTRL:
				f = new ControlFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(ControlFragment.KEY_SELECTED_INDEX, mCtrlSelectedIndexBtn);
				f.setArguments(bundle);
				break;
			case TAB_METER:
				f = new InstrumentFragment();
				break;
			case TAB_GPS:
				f = new GpsFragment();
				break;
			case TAB_VEHICLE_CONDITION:
				f = new VcBaseFragment();
				break;
			case TAB_MORE:
				f = new MoreFragment();
				break;
		}
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED)
			finish();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("UseSparseArrays")
	private void initActionMap() {
		mActionMap = new HashMap<>();
		mActionMap.put(Data.RX_NORMAL, Actions.DATA_NORMAL);
		mActionMap.put(Data.RX_CONTROLER, Actions.DATA_CONTROLER);
		mActionMap.put(Data.RX_METER, Actions.DATA_METER);
		mActionMap.put(Data.RX_PASSWORD, Actions.DATA_PASSWORD);
		mActionMap.put(Data.RX_VC, Actions.DATA_VC);
	}

	private void initView() {
		((ImageView) findViewById(R.id.back)).setVisibility(View.GONE);
		mTxtRssi = (TextView) findViewById(R.id.txt_rssi);
		mTxtRssi.setVisibility(View.GONE);

		// The application object is kept because onClick asks it whether tab switching is allowed.
		mLocalApp = (LocalApp) getApplicationContext();

		mCtrl = (LinearLayout) findViewById(R.id.ll_bottom_tab_ctrl);
		mMeter = (LinearLayout) findViewById(R.id.ll_bottom_tab_meter);
		mGps = (LinearLayout) findViewById(R.id.ll_bottom_tab_gps);
		mInfo = (LinearLayout) findViewById(R.id.ll_bottom_tab_info);
		mMore = (LinearLayout) findViewById(R.id.ll_bottom_tab_more);

		mCtrlView = mCtrl.findViewById(R.id.v_bottom_tab_ctrl);
		mMeterView = mMeter.findViewById(R.id.v_bottom_tab_meter);
		mGpsView = mGps.findViewById(R.id.v_bottom_tab_gps);
		mInfoView = mInfo.findViewById(R.id.v_bottom_tab_info);
		mMoreView = mMore.findViewById(R.id.v_bottom_tab_more);

		mCtrlBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_ctrl_bg);
		mMeterBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_meter_bg);
		mGpsBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_gps_bg);
		mInfoBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_info_bg);
		mMoreBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_more_bg);

		mCtrl.setOnClickListener(this);
		mMeter.setOnClickListener(this);
		mGps.setOnClickListener(this);
		mInfo.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}

	private void checked(int position) {
		// Clears the old tab's highlight before showing the new one and stores the index only
		// after the fragment swap, so clear always works on the tab currently shown.
		if (mCurTabIndex != position) {
			clear();
			switch (position) {
			case TAB_CTRL:
				mCtrlBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_selected_bg));
				mCtrlView.setVisibility(View.VISIBLE);
				break;
			case TAB_METER:
				mMeterBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_selected_bg));
				mMeterView.setVisibility(View.VISIBLE);
				break;
			case TAB_GPS:
				mGpsBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_selected_bg));
				mGpsView.setVisibility(View.VISIBLE);
				break;
			case TAB_VEHICLE_CONDITION:
				mInfoBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_selected_bg));
				mInfoView.setVisibility(View.VISIBLE);
				break;
			case TAB_MORE:
				mMoreBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_selected_bg));
				mMoreView.setVisibility(View.VISIBLE);
				break;
			}
			selectFragment(position);
			mCurTabIndex = position;
		}
	}

	/**
	 * Undoes only the tab in mCurTabIndex, which is the only one checked ever highlights.
	 */
	private void clear() {
		switch (mCurTabIndex) {
		case TAB_CTRL:
			mCtrlBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
			mCtrlView.setVisibility(View.INVISIBLE);
			break;
		case TAB_METER:
			mMeterBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
			mMeterView.setVisibility(View.INVISIBLE);
			break;
		case TAB_GPS:
			mGpsBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
			mGpsView.setVisibility(View.INVISIBLE);
			break;
		case TAB_VEHICLE_CONDITION:
			mInfoBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
			mInfoView.setVisibility(View.INVISIBLE);
			break;
		case TAB_MORE:
			mMoreBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
			mMoreView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void selectFragment(int position) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
		// Uses replace, so the previous tab's fragment is removed rather than stacked, and the
		// transaction is not put on the back stack.
		mTransaction.replace(R.id.frame_content, getFragment(position)).commit();
	}

	@Override
	public void onClick(View v) {
		// While the app blocks tab clicks, a click only shows the vc_examine_now toast instead of
		// switching tabs.
		if (mLocalApp.isTabClickable())
			switch (v.getId()) {
			case R.id.ll_bottom_tab_ctrl:
				checked(TAB_CTRL);
				break;
			case R.id.ll_bottom_tab_meter:
				checked(TAB_METER);
				break;
			case R.id.ll_bottom_tab_gps:
				checked(TAB_GPS);
				break;
			case R.id.ll_bottom_tab_info:
				checked(TAB_VEHICLE_CONDITION);
				break;
			case R.id.ll_bottom_tab_more:
				checked(TAB_MORE);
				break;
			default:
				break;
			}
		else if (IntentTools.isCurrentActivity(this))
			ToastUtil.show(MainActivity.this, R.string.vc_examine_now);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For non-trial users Back sends the task to the background instead of finishing, so the
		// activity and its BLE binding stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mSpu.getIsTryUser()) {
			moveTaskToBack(true);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Runs before the receivers and service are released: a missing saved password clears user
		// and vehicle info and the ARS tip history.
		mSpu.saveHandlingArs(false);
		closeShake();
		if (TextUtils.isEmpty(mSpu.getPassword())) {
			mSpu.clearUserInfo();
			mSpu.clearVcInfo();
			ArsTipsHistoryDBManager mDB = new ArsTipsHistoryDBManager(this);
			mDB.removeAll();
			mDB.close();
		}
		bindsuccess = false;
		if (IntentTools.isCurrentActivity(this))
			ToastUtil.cancel();
		// Unbinding, unregistering and releasing the singletons happen before super.onDestroy; the
		// static bleService is nulled last so later BluetoothUtil calls see no service.
		if (!mSpu.getIsTryUser())
			unbindService(conn);
		unregisterReceiver(mBluetoothReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		AlarmUtil.getIntance(this).release();
		BindUtil.getInstance(this).stopBindTimer();
		BindUtil.getInstance(this).release();
		BluetoothUtil.getInstance().reset();
		BluetoothUtil.bleService = null;
		super.onDestroy();
	}
}
