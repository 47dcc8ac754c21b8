/*
 * Scans for BLE devices whose address starts with a fixed prefix, lists them, and on a tap
 * connects to the chosen one through BluetoothUtil, then waits for a bind result. Results arrive
 * as local broadcasts, and mGattReceiver turns each into a Handler message so dialogs and toasts
 * run on the main thread. A progress dialog with a 15-second timeout covers the connect-and-bind
 * phase: success saves the device MAC and closes the screen, and failure offers to log out. A scan
 * runs for five seconds per start. It starts on resume, from the scan text or from the toggle, and
 * stops on pause or when a device is picked.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.adapter.DeviceListAdapter;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.utils.BindUtil;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

/**
 * 设备扫描Activity
 */
public class DeviceScanActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final String TAG = DeviceScanActivity.class.getSimpleName();

    /**
     * Each scan stops itself after this many milliseconds: a scan started at t=0 ends at t=5000
     * unless it is stopped earlier.
     */
    private static final long SCAN_PERIOD = 5000;
    /**
     * Message codes that mGattReceiver posts to mHandler to move broadcast results onto the main
     * thread.
     */
    private final int MSG_GATT_CONNECTED = 0;//连接成功
    private final int MSG_GATT_CONNECT_TIMEOUT = 1;//连接超时
    private final int MSG_GATT_SERVICE_DISCOVERED = 2;//发现服务
    private final int MSG_GATT_DISCONNECTED = 3;
    private final int MSG_BIND_SUCCESS = 4;
    private final int MSG_BIND_FAILED = 5;

    private BindUtil mBindUtil = null;

    private Dialog mProgressDialog;
    private TextView mTxtTips;

    private ProgressBar mProgressBar;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Runnable mStopScanRunnable;

    private DeviceListAdapter mDeviceListAdapter;
    SharedPreferencesUtil mSpu;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GATT_CONNECT_TIMEOUT://连接超时
                    ToastUtil.show(DeviceScanActivity.this, R.string.connect_timeout);
                    dismissProgressDialog();
                    break;
                case MSG_GATT_SERVICE_DISCOVERED://发现服务
                    // The binding text appears only when a phone number is saved and the dialog's
                    // text view exists, which is after showProgressDialog has run once.
                    String mPhoneNumber = mSpu.getPhonenumber();
                    if (mPhoneNumber != null) {
                        if (mTxtTips != null)
                            mTxtTips.setText(R.string.binding);
                    }
                    break;
                case MSG_BIND_SUCCESS:
                    // Removing the pending timeout first stops the 15-second timer from firing
                    // later and disconnecting or toasting after a success.
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    // The saved MAC comes from BluetoothUtil's current connection, and
                    // BaseActivity.onResume reconnects to it on later screens.
                    mSpu.saveMac(BluetoothUtil.getInstance().getMac());
                    ToastUtil.show(DeviceScanActivity.this, R.string.bind_success);
                    dismissProgressDialog();
                    finish();
                    break;
                case MSG_BIND_FAILED:
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    dismissProgressDialog();
                    ToastUtil.show(DeviceScanActivity.this, R.string.bind_failed);
                    showAlertDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Actions.GATT_CONNECTED.equals(intent.getAction())) {
            } else if (Actions.GATT_CONNECT_TIMEOUT.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(MSG_GATT_CONNECT_TIMEOUT);
            } else if (Actions.GATT_DISCONNECTED.equals(intent.getAction())) {
                // Disconnecting clears the bind authorisation flag; the posted message reaches the
                // default branch and changes nothing on screen.
                mBindUtil.setNeedBindAuth(false);
                mHandler.sendEmptyMessage(MSG_GATT_DISCONNECTED);
            } else if (Actions.GATT_SERVICE_DISCOVERED.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(MSG_GATT_SERVICE_DISCOVERED);
            } else if (Actions.BIND_SUCESS.equals(intent.getAction())) {
                String phone = intent.getStringExtra(BindUtil.EXTRA_PHONENUBER);
                Message msg = new Message();
                msg.what = MSG_BIND_SUCCESS;
                msg.obj = phone;
                mHandler.sendMessage(msg);
            } else if (Actions.BIND_FAILED.equals(intent.getAction())) {
                String phone = intent.getStringExtra(BindUtil.EXTRA_PHONENUBER);
                Message msg = new Message();
                msg.what = MSG_BIND_FAILED;
                msg.obj = phone;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Only actions added here reach mGattReceiver; an action missing from this filter is never
     * delivered, even if the receiver has a branch for it.
     */
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.GATT_CONNECT_TIMEOUT);
        filter.addAction(Actions.GATT_DISCONNECTED);
        filter.addAction(Actions.GATT_SERVICE_DISCOVERED);
        filter.addAction(Actions.DATA_NORMAL);
        filter.addAction(Actions.BIND_SUCESS);
        filter.addAction(Actions.BIND_FAILED);
        return filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);

        mSpu = new SharedPreferencesUtil(this);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.e(TAG, "不支持BLE");
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logger.e(TAG, "不支持蓝牙");
            finish();
        } else {
            // The bind helper and the receiver are set up only when an adapter exists; onDestroy
            // checks mBindUtil for null for that reason.
            mBindUtil = BindUtil.getInstance(this);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.registerReceiver(mGattReceiver, makeFilter());
            initView();
        }
    }

    private void initView() {
        mDeviceListAdapter = new DeviceListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.device_list);
        listView.setAdapter(mDeviceListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        // The empty view shows while the adapter holds no devices, for example before the first
        // matching device is found.
        listView.setEmptyView(findViewById(R.id.empty_view));

        ImageView imgView = (ImageView) findViewById(R.id.back);
        imgView.setOnClickListener(this);

        TextView txtScan = (TextView) findViewById(R.id.txt_scan);
        txtScan.setOnClickListener(this);

        ToggleButton tBtnScan = (ToggleButton) findViewById(R.id.tBtn_scan);
        tBtnScan.setOnCheckedChangeListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * mScanning stops a second start, and every start posts its own stop timer. Stopping a scan
     * removes its timer, so turning the toggle off and on again quickly starts a full new scan.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if (!mScanning) {
                mHandler.postDelayed(mStopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, SCAN_PERIOD);

                // The progress bar follows the scan state: it is shown here, and both the timer
                // and a manual stop hide it.
                mProgressBar.setVisibility(View.VISIBLE);
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            mHandler.removeCallbacks(mStopScanRunnable);
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mProgressBar.setVisibility(View.GONE);
        }
    }

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 选择了设备，结束扫描
            scanLeDevice(false);
            final BluetoothDevice device = mDeviceListAdapter.getDevice(position);

            // 连接设备
            showProgressDialog(R.string.connecting);
            // The outcome of the connection comes back as broadcasts. The user-disconnect flag is
            // saved as false because the user has just chosen to connect.
            BluetoothUtil.getInstance().connect(device.getAddress());
            mSpu.saveDisconnectBleByUser(false);
        }
    };

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only addresses with this prefix are listed, and the list change is posted to the UI
            // thread because the adapter backs the visible list.
            if (device.getAddress().startsWith("44:A6:E5")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceListAdapter.addDevice(device);
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 开始扫描
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 终止扫描
        scanLeDevice(false);
        // Clearing on pause means each return to this screen starts with an empty list, which the
        // scan started in onResume fills again.
        mDeviceListAdapter.clear();
    }

    @Override
    protected void onDestroy() {
        // Pairs with onCreate: the bind timer is stopped only if BindUtil was obtained, and the
        // receiver registered there is removed.
        if (mBindUtil != null) {
            mBindUtil.stopBindTimer();
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(mGattReceiver);
        super.onDestroy();
    }

    @SuppressLint("InflateParams") private void showProgressDialog(int resid) {
        // The dialog and its text view are built once and reused; later calls only change the
        // text.
        if (mProgressDialog == null) {
            View v = getLayoutInflater().inflate(R.layout.dialog_progress, null);
            mTxtTips = (TextView) v.findViewById(R.id.textView1);

            mProgressDialog = new Dialog(this);
            mProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
            // Alpha 0.6 makes the dialog window partly transparent.
            lp.alpha = 0.6f;
            mProgressDialog.setContentView(v);
            // Back cannot cancel the dialog, so only a bind result, a connect-timeout broadcast or
            // the 15-second timer closes it.
            mProgressDialog.setCancelable(false);
        }
        mTxtTips.setText(resid);
        // The timer is posted only when the dialog goes from hidden to shown, so calls made while
        // it is open do not add extra timeouts.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            // For example, tapping a device at t=0 shows the dialog, and if no bind result has
            // arrived by t=15000 ms, mTimeoutRunnable runs.
            mHandler.postDelayed(mTimeoutRunnable, 15000);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            // A link that did connect is kept even after the timer fires; only a missing
            // connection is torn down, with auto-connect turned off before disconnecting.
            if (!BluetoothUtil.getInstance().isConnected()) {
                BluetoothUtil.getInstance().setAutoConnect(false);
                BluetoothUtil.getInstance().disconnect();
                ToastUtil.show(DeviceScanActivity.this, R.string.connect_timeout);
            }
        }
    };

    private AlertDialog mAlertDialog = null;
    private void showAlertDialog() {
        // The dialog is built once; a second failure shows the same dialog again if it is hidden.
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.scan_dialog_msg);

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK clears the stored user, tells other screens through the LOGOUT broadcast,
                    // opens the login screen and closes this one.
                    mSpu.clearUserInfo();
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(DeviceScanActivity.this);
                    broadcastManager.sendBroadcast(new Intent(Actions.LOGOUT));
                    Intent intent = new Intent(DeviceScanActivity.this, LoginActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                    finish();
                }
            });
            mAlertDialog = builder.create();

        }
        if (!mAlertDialog.isShowing()) mAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_scan:
                // 开始扫描前，清除列表中原有内容
                mDeviceListAdapter.clear();
                mDeviceListAdapter.notifyDataSetChanged();
                // The list is cleared every time, but a scan starts only when Bluetooth is on.
                if (mBluetoothAdapter.isEnabled()) {
                    scanLeDevice(true);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tBtn_scan:
                // Turning the toggle on clears the list and starts a scan; turning it off stops
                // the scan and its timer at once.
                if (isChecked) {
                    mDeviceListAdapter.clear();
                    scanLeDevice(true);
                } else {
                    scanLeDevice(false);
                }
                break;
        }
    }
}
