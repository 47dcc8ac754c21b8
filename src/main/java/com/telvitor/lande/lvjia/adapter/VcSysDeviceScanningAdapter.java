/*
 * Works like the system device adapter but holds scan results: a list of SysDeviceScanning entries
 * kept unique by name, bound to rows that show the name and status. The status is stored as a
 * string resource id and resolved through the saved Context at bind time. Adding or removing
 * entries does not notify the list view by itself.
 */
package com.telvitor.lande.lvjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.obj.SysDeviceScanning;

import java.util.ArrayList;

//系统里 查询设备列表的适配器
public class VcSysDeviceScanningAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SysDeviceScanning> mSysDeviceScanningList = new ArrayList<SysDeviceScanning>();
	/**
	 * Kept only to reach resources when turning status ids into text.
	 */
	private Context mContext;

	public VcSysDeviceScanningAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		mContext = context ;
	}

	@Override
	public int getCount() {
		return mSysDeviceScanningList.size();
	}

	public SysDeviceScanning getItem(int i){
		return mSysDeviceScanningList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Entries are unique by scanning name; a duplicate name is ignored without notice, and the
	 * earlier entry stays in place with its old status.
	 */
	public void addSysDevice(SysDeviceScanning pDevice){
		boolean isRepeat = false;
		for(SysDeviceScanning device : mSysDeviceScanningList){
			if(pDevice.getSysDeviceScanningName().equals(device.getSysDeviceScanningName())){
				isRepeat = true;
				break;
			}
		}
		if(!isRepeat)
			mSysDeviceScanningList.add(pDevice);
	}

	public boolean removeSysDevice(SysDeviceScanning device){
		return mSysDeviceScanningList.remove(device);
	}

	public void removeAllDevices(){
		mSysDeviceScanningList.clear();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		SysDeviceScanning sysDevice = mSysDeviceScanningList.get(position) ;
		ViewHolder holder;

		// Inflate and look up child views only for a new row; recycled rows carry their ViewHolder
		// in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.element_vc_status_scaning_lv_item, viewGroup, false);
			holder.tvSysDeviceName = (TextView) view.findViewById(R.id.tv_vc_scan_device_name);
			holder.tvSysDeviceStatus = (TextView) view.findViewById(R.id.tv_vc_scan_device_status);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvSysDeviceName.setText(sysDevice.getSysDeviceScanningName());
		holder.tvSysDeviceStatus.setText(mContext.getResources().getString(sysDevice.getSysDeviceScanningStatusId()));

		return view;
	}

	private class ViewHolder {
		TextView tvSysDeviceName, tvSysDeviceStatus;
	}

}
