/*
 * Base activity that keeps a saved BLE device connected across screens and moves the Bluetooth
 * service in and out of the foreground. onResume reloads the saved MAC, then turns auto-connect on
 * when MainActivity reports a bound device, or starts a connection otherwise. onStop, when this is
 * no longer the current activity, promotes the service to the foreground with the main
 * notification and turns auto-connect off. While bound, releasing a volume key sends a device
 * command.
 */
package com.telvitor.lande.lvjia.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.telvitor.lande.lvjia.constants.Data;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.IntentTools;
import com.telvitor.lande.lvjia.utils.NotificationUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

public class BaseActivity extends FragmentActivity {

	private SharedPreferencesUtil spu;
	private final String TAG = "BaseActivity";

	String mac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		spu = new SharedPreferencesUtil(getApplicationContext());
		mac = spu.getMac();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//如果是当前活动，停止前台服务
		if (IntentTools.isCurrentActivity(this)&&BluetoothUtil.bleService!=null) {
			NotificationUtil.getInstance(this).cancelAll();
			BluetoothUtil.bleService.stopForeground(true);
		}
		// The MAC is read again on every resume because another screen, such as the scan screen,
		// may have saved a new one since onCreate.
		mac = spu.getMac();
		if (mac != null&&BluetoothUtil.bleService!=null) {
			if (MainActivity.bindsuccess) {		
				BluetoothUtil.bleService.setAutoConnect(mac, true);
			} else {
				BluetoothUtil.bleService.connect(mac, true);
			}

		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//如果不是当前活动，开启前台服务
		if (!IntentTools.isCurrentActivity(this)&&BluetoothUtil.bleService!=null) {
			
			BluetoothUtil.bleService.startForeground(NotificationUtil.ID_OF_MAIN, NotificationUtil.getInstance(this).getMainNotification());
			
			mac = spu.getMac();
			if (mac != null&&BluetoothUtil.bleService!=null) {
				BluetoothUtil.bleService.setAutoConnect(mac, false);

			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (MainActivity.bindsuccess) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// The two packets are seven ints long and differ only in the second value; the key
				// event still goes on to super afterwards, so it is not consumed here.
				BluetoothUtil.getInstance().send(new int[] { Data.TX_BURGLAR, 0x3F, 0, 0, 0, 0, 0 });
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				BluetoothUtil.getInstance().send(new int[] { Data.TX_BURGLAR, 0x3E, 0, 0, 0, 0, 0 });
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
