/*
 * Keeps the Bluetooth devices found by a scan in the order they arrive, each one once, and shows
 * each as a row with its name and address. Callers fill it with addDevice and empty it with clear.
 * Neither method calls notifyDataSetChanged, so the list redraws only when the caller does.
 */
package com.telvitor.lande.lvjia.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;

import java.util.ArrayList;

/**
 * BLE 扫描到的设备列表, 每个设备只列一次
 */
public class DeviceListAdapter extends BaseAdapter {

	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private Activity mContext;

	public DeviceListAdapter(Activity context) {
		mContext = context;
	}

	public void addDevice(BluetoothDevice device) {
		// contains compares with BluetoothDevice.equals, so a device reported again by a later
		// scan result is not added a second time.
		if (!mDevices.contains(device)) {
			mDevices.add(device);
		}
	}

	public BluetoothDevice getDevice(int position) {
		return mDevices.get(position);
	}

	public void clear() {
		mDevices.clear();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.listitem_device, parent, false);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.device_name);
			holder.txt_address = (TextView) convertView.findViewById(R.id.device_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BluetoothDevice device = mDevices.get(position);
		String name = device.getName();
		// A device with a null or empty name is shown as unknown_device. The address row is filled
		// either way.
		if (name != null && name.length() > 0) {
			holder.txt_name.setText(name);
		} else {
			holder.txt_name.setText(R.string.unknown_device);
		}
		holder.txt_address.setText(device.getAddress());
		return convertView;
	}

	private class ViewHolder {
		TextView txt_name, txt_address;
	}
}
