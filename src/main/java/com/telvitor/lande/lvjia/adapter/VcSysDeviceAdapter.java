/*
 * Holds system devices for a list view, kept unique by display name: addSysDevice drops any device
 * whose name is already present, and the remove methods edit the same list. getView binds the
 * image, name, status text and status icon of each SysDevice, then animates the status icon of
 * devices not yet checked using one shared Animation. None of the mutators call
 * notifyDataSetChanged, so a change shows only after that is invoked.
 */
package com.telvitor.lande.lvjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.obj.SysDevice;
import com.telvitor.lande.lvjia.utils.AnimationUtil;

import java.util.ArrayList;

//系统设备列表的适配器
public class VcSysDeviceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SysDevice> mSysDeviceList = new ArrayList<SysDevice>();

	private Animation mAnim;

	public VcSysDeviceAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		mAnim = AnimationUtil.animTo(3);
	}

	@Override
	public int getCount() {
		return mSysDeviceList.size();
	}

	public SysDevice getItem(int i){
		return mSysDeviceList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Linear scan by name, so adding n devices costs O(n²) comparisons; adding a second device
	 * named "A" leaves one entry, and the first object is kept.
	 */
	public void addSysDevice(SysDevice pDevice){
		boolean isRepeat = false;
		for(SysDevice device : mSysDeviceList){
			if(pDevice.getSysDeviceName().equals(device.getSysDeviceName())){
				isRepeat = true;
				break;
			}
		}
		if(!isRepeat)
			mSysDeviceList.add(pDevice);
	}

	/**
	 * List.remove matches with SysDevice.equals and removes only the first match, returning false
	 * when none is found.
	 */
	public boolean removeSysDevice(SysDevice device){
		return mSysDeviceList.remove(device);
	}

	public void removeAllDevices(){
		mSysDeviceList.clear();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		SysDevice sysDevice = mSysDeviceList.get(position) ;
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.element_vc_status_device_item, viewGroup, false);
			holder.imgSysDeviceImage = (ImageView) view.findViewById(R.id.img_vc_sys_device_image);
			holder.tvSysDeviceName = (TextView) view.findViewById(R.id.tv_vc_sys_device_name);
			holder.tvSysDeviceStatus = (TextView) view.findViewById(R.id.tv_vc_sys_device_status);
			holder.imgSysDeviceStatusImage = (ImageView) view.findViewById(R.id.img_vc_sys_device_status_image);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.imgSysDeviceImage.setImageResource(sysDevice.getSysDeviceImageId());
		holder.tvSysDeviceName.setText(sysDevice.getSysDeviceName());
		holder.tvSysDeviceStatus.setText(sysDevice.getSysDeviceStatus());
		holder.imgSysDeviceStatusImage.setImageResource(sysDevice.getSysDeviceStatusImageId());
		
		addAnimator(sysDevice, holder);
		
		
		return view;
	}
	
	/**
	 * The else branch matters because rows are recycled: a view that last showed an unchecked
	 * device would otherwise keep animating after being rebound to a checked one.
	 */
	private void addAnimator(SysDevice sysDevice, ViewHolder holder){
		if(!sysDevice.isHasChecked())
			holder.imgSysDeviceStatusImage.startAnimation(mAnim);
		else
			holder.imgSysDeviceStatusImage.clearAnimation();
	}

	private class ViewHolder {
		ImageView imgSysDeviceImage, imgSysDeviceStatusImage;
		TextView tvSysDeviceName, tvSysDeviceStatus;
	}

}
