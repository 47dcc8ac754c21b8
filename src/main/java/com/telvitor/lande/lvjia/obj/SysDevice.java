/*
 * Carries one system device's display data: an image id, a name, a status text, a status image id
 * and a checked flag. The constructor sets all five at once, and each can later be replaced
 * through a setter. No validation is done, so null strings are stored exactly as given.
 */
package com.telvitor.lande.lvjia.obj;

/**
 * 系统设备
 */
public class SysDevice
{
    private int mSysDeviceImageId;
    private String mSysDeviceName;
    private String mSysDeviceStatus;
    private int mSysDeviceStatusImageId;
    /**
     * Selection state, kept apart from the status fields. It has no default here, because the
     * constructor requires an initial value.
     */
    private boolean mHasChecked;

    public boolean isHasChecked()
    {
        return mHasChecked;
    }

    public void setHasChecked(boolean pHasChecked)
    {
        this.mHasChecked = pHasChecked;
    }

    /**
     * Parameters are taken in the same order as the fields, image id first and checked flag last.
     */
    public SysDevice(int pSysDeviceImageId, String pSysDeviceName, String pSysDeviceStatus, int pSysDeviceStatusImageId, boolean pHasChecked)
    {
        mSysDeviceImageId = pSysDeviceImageId;
        mSysDeviceName = pSysDeviceName;
        mSysDeviceStatus = pSysDeviceStatus;
        mSysDeviceStatusImageId = pSysDeviceStatusImageId;
        mHasChecked = pHasChecked;
    }

    public int getSysDeviceImageId()
    {
        return mSysDeviceImageId;
    }

    public void setSysDeviceImageId(int mDeviceImageId)
    {
        this.mSysDeviceImageId = mDeviceImageId;
    }

    public String getSysDeviceName()
    {
        return mSysDeviceName;
    }

    public void setSysDeviceName(String mDeviceName)
    {
        this.mSysDeviceName = mDeviceName;
    }

    public String getSysDeviceStatus()
    {
        return mSysDeviceStatus;
    }

    public void setSysDeviceStatus(String mDeviceStatus)
    {
        this.mSysDeviceStatus = mDeviceStatus;
    }

    public int getSysDeviceStatusImageId()
    {
        return mSysDeviceStatusImageId;
    }

    public void setSysDeviceStatusImageId(int mDeviceStatusImageId)
    {
        this.mSysDeviceStatusImageId = mDeviceStatusImageId;
    }
}
