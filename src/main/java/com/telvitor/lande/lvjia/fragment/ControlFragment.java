/*
 * Shows four control buttons and a Bluetooth status icon. A tap on a control button highlights it
 * and, while MainActivity's static bindsuccess flag is true, sends a seven-value packet through
 * BluetoothUtil. The host must be MainActivity, which is told of each highlight through
 * setCtrlBtnSelected. A local receiver, registered in onCreate and removed in onDestroy, switches
 * the icon on bind success and GATT disconnect. Tapping the icon opens a scan screen or a dialog
 * whose confirm action drops the saved device.
 */
package com.telvitor.lande.lvjia.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.constants.Data;
import com.telvitor.lande.lvjia.ui.DeviceScanActivity;
import com.telvitor.lande.lvjia.ui.MainActivity;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;
import com.telvitor.lande.lvjia.utils.ViewUtil;

public class ControlFragment extends Fragment implements View.OnClickListener{
	
	private final String TAG = ControlFragment.class.getSimpleName();

	/**
	 * Arguments key whose int value initView reads as a view id, not a position; a missing key
	 * yields 0, which matches no button, so none starts highlighted.
	 */
	public static final String KEY_SELECTED_INDEX = "com.telvitor.lande.electrocar.fragment_index";
	
	/**
	 * Public copies of the four control button ids, the values that select switches on.
	 */
	public static final int BTN_CLOSE = R.id.control_iv_close;
	public static final int BTN_OPEN = R.id.control_iv_open;
	public static final int BTN_ALARM = R.id.control_iv_alarm;
	public static final int BTN_LIGHTING = R.id.control_iv_lighting;
	
	private ImageView ivClose;
	private ImageView ivOpen;
	private ImageView ivAlarm;
	private ImageView ivLighting;
	private ImageView mImgBt;
	
	/**
	 * Created in onCreate; read for the saved MAC and the trial-user flag, and cleared when the
	 * user confirms a disconnect.
	 */
	SharedPreferencesUtil mSpu;
	
	 /**
	  * Only bind success turns the icon on; a bare GATT connect or service discovery leaves it
	  * unchanged, and a disconnect turns it off.
	  */
	 private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Actions.GATT_CONNECTED.equals(intent.getAction())) {
            } else if (Actions.GATT_DISCONNECTED.equals(intent.getAction())) {
            	resetImgBt(false);
            } else if (Actions.GATT_SERVICE_DISCOVERED.equals(intent.getAction())) {
            } else if(Actions.BIND_SUCESS.equals(intent.getAction())) {
            	resetImgBt(true);
            }
        }
    };

    /**
     * Used with LocalBroadcastManager, so only broadcasts sent through that manager inside this
     * app arrive.
     */
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.GATT_CONNECTED);
        filter.addAction(Actions.GATT_DISCONNECTED);
        filter.addAction(Actions.GATT_SERVICE_DISCOVERED);
        filter.addAction(Actions.BIND_SUCESS);
        return filter;
    }

    private void resetImgBt(boolean isConnected) {
        if (isConnected) {
            mImgBt.setImageResource(R.drawable.ble_on);
        } else {
            mImgBt.setImageResource(R.drawable.ble_off);
        }
    }
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSpu = new SharedPreferencesUtil(getActivity());
		
		// Registered for the fragment's whole lifetime rather than the view's; onDestroy undoes
		// it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGattReceiver, makeFilter());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_control, container, false);
		initView(view);
		return view;
	}

	private void initView(View v) {
		ivClose = (ImageView) v.findViewById(R.id.control_iv_close);
		ivOpen = (ImageView) v.findViewById(R.id.control_iv_open);
		ivAlarm = (ImageView) v.findViewById(R.id.control_iv_alarm);
		ivLighting = (ImageView) v.findViewById(R.id.control_iv_lighting);
		
		// getArguments() must have been set when the fragment was built, or this line throws;
		// select runs before the listeners are attached, so restoring the highlight sends no
		// packet.
		select(getArguments().getInt(KEY_SELECTED_INDEX));
		
		ivClose.setOnClickListener(this);
		ivOpen.setOnClickListener(this);
		ivAlarm.setOnClickListener(this);
		ivLighting.setOnClickListener(this);
		
		mImgBt = (ImageView) v.findViewById(R.id.img_bt);
        mImgBt.setOnClickListener(this);
        ViewUtil.touchChangeView(mImgBt);
        // The icon's starting state comes from MainActivity's static flag; later changes arrive
        // through mGattReceiver.
        if (MainActivity.bindsuccess) {
            resetImgBt(true);
        } else {
            resetImgBt(false);
        }
	}
	
	/**
	 * setBackgroundResource can replace the view's padding with the new drawable's padding, so the
	 * four values are saved first and put back before the image is set.
	 */
	private void setBgAndImage(ImageView v, int bg, int image){
		int pL = v.getPaddingLeft();
		int pR = v.getPaddingRight();
		int pT = v.getPaddingTop();
		int pB = v.getPaddingBottom();
		v.setBackgroundResource(bg);
		v.setPadding(pL, pT, pR, pB);
		v.setImageResource(image);
	}
	
	private void select(int viewId){
		switch(viewId) {
		case R.id.control_iv_close:
			doBtnClicked(ivClose);
			break;
		case R.id.control_iv_open:
			doBtnClicked(ivOpen);
			break;
		case R.id.control_iv_alarm:
			doBtnClicked(ivAlarm);
			break;
		case R.id.control_iv_lighting:
			doBtnClicked(ivLighting);
			break;
		}
	}
	
	/**
	 * The cast requires the host activity to be MainActivity. Each case gives the tapped button
	 * the pressed background and its white icon and resets the other three to the selector
	 * background and normal icon, so at most one button is highlighted.
	 */
	private void doBtnClicked(ImageView v) {
		((MainActivity) getActivity()).setCtrlBtnSelected(v.getId());
		switch(v.getId()) {
		case R.id.control_iv_close:
			setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_close_w);
			setBgAndImage(ivOpen, R.drawable.btn_bg_control_selector, R.drawable.btn_control_open);
			setBgAndImage(ivAlarm, R.drawable.btn_bg_control_selector, R.drawable.btn_control_alarm);
			setBgAndImage(ivLighting, R.drawable.btn_bg_control_selector, R.drawable.btn_control_lighting);
			break;
		case R.id.control_iv_open:
			setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_open_w);
			setBgAndImage(ivClose, R.drawable.btn_bg_control_selector, R.drawable.btn_control_close);
			setBgAndImage(ivAlarm, R.drawable.btn_bg_control_selector, R.drawable.btn_control_alarm);
			setBgAndImage(ivLighting, R.drawable.btn_bg_control_selector, R.drawable.btn_control_lighting);
			break;
		case R.id.control_iv_alarm:
			setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_alarm_w);
			setBgAndImage(ivOpen, R.drawable.btn_bg_control_selector, R.drawable.btn_control_open);
			setBgAndImage(ivClose, R.drawable.btn_bg_control_selector, R.drawable.btn_control_close);
			setBgAndImage(ivLighting, R.drawable.btn_bg_control_selector, R.drawable.btn_control_lighting);
			break;
		case R.id.control_iv_lighting:
			setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_lighting_w);
			setBgAndImage(ivOpen, R.drawable.btn_bg_control_selector, R.drawable.btn_control_open);
			setBgAndImage(ivAlarm, R.drawable.btn_bg_control_selector, R.drawable.btn_control_alarm);
			setBgAndImage(ivClose, R.drawable.btn_bg_control_selector, R.drawable.btn_control_close);
			break;
		}
	}
	
	  /**
	   * The MAC is read once into a final local, so the confirm action still disconnects that
	   * device after clearMac runs. Not bound with no saved MAC opens DeviceScanActivity;
	   * otherwise a confirm dialog is shown.
	   */
	  private void showAlertDialog(boolean isConnected) {
	        final String mac = mSpu.getMac();
	        if (!isConnected) {
	            if (mac == null) {
	                startActivity(new Intent(getActivity(), DeviceScanActivity.class));
	            } else {
	                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	                builder.setTitle(R.string.tips);
	                builder.setMessage(R.string.disconnect_current_device_without_mac);

	                // Confirm order: disconnect and stop auto-connect for the MAC, record that the
	                // user chose to disconnect, then forget the MAC and vc info; cancel only
	                // dismisses.
	                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        BluetoothUtil.bleService.disconnect(mac);
	                        BluetoothUtil.bleService.setAutoConnect(mac, false);
	                        mSpu.saveDisconnectBleByUser(true);
	                        mSpu.clearMac();
	                        mSpu.clearVcInfo();
	                    }
	                }).setNegativeButton(android.R.string.cancel, null);
	                builder.create().show();
	            }

	        } else {
	            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	            builder.setTitle(R.string.warning);
	            builder.setMessage(R.string.disconnect_current_device);

	            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    BluetoothUtil.bleService.disconnect(mac);
	                    BluetoothUtil.bleService.setAutoConnect(mac, false);
	                    mSpu.saveDisconnectBleByUser(true);
	                    mSpu.clearMac();
	                    mSpu.clearVcInfo();
	                }
	            }).setNegativeButton(android.R.string.cancel, null);
	            builder.create().show();
	        }
	    }
	
	@Override
	public void onClick(View v) {
		// Control packet: 0x32 followed by the command code
		int[] data = null;
		
		switch(v.getId()) {
		case R.id.control_iv_close:
			// Seven slots with only the first two set; Java zero-fills the other five. Example: a
			// tap on the close button yields TX_BURGLAR, 0x31, then five zeros.
			data = new int[7];
			data[0] = Data.TX_BURGLAR;
			data[1] = 0x31;
			break;
		case R.id.control_iv_open:
			data = new int[7];
			data[0] = Data.TX_BURGLAR;
			data[1] = 0x30;
			break;
		case R.id.control_iv_alarm:
			data = new int[7];
			data[0] = Data.TX_BURGLAR;
			data[1] = 0x3A;
			break;
		case R.id.control_iv_lighting:
			data = new int[7];
			data[0] = Data.TX_BURGLAR;
			data[1] = 0x32;
			break;
		case R.id.img_bt:
            // Trial accounts get a toast and no dialog; the break leaves data null, so nothing is
            // sent.
            if (mSpu.getIsTryUser()) {
                ToastUtil.show(getActivity(), R.string.exprience_account_can_not_use);
                break;
            }
            showAlertDialog(MainActivity.bindsuccess);
            break;
		}
		
		// The Bluetooth icon is an ImageView too, so it also reaches doBtnClicked; its id matches
		// no case there, so the four highlights stay as they were.
		if(v instanceof ImageView){
			doBtnClicked((ImageView)v);
		}
		
		// The packet is sent only while MainActivity reports a bound device and the click made one
		// (the Bluetooth icon makes none); otherwise the click only changes the highlight.
		if (MainActivity.bindsuccess && data != null){
			BluetoothUtil.getInstance().send(data);
		}
	}
	@Override
	public void onDestroy() {
		   // getActivity() is still attached in onDestroy, so the same LocalBroadcastManager
		   // instance is reached here.
		   LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGattReceiver);
		super.onDestroy();
	}
}
