/*
 * Pairs a name with an integer status id. Both are set in the constructor and can be replaced by
 * setters, with no checks on either value.
 */
package com.telvitor.lande.lvjia.obj;

public class SysDeviceScanning
{
    private String mSysDeviceScanningName;
    private int mSysDeviceScanningStatusId;

    public SysDeviceScanning(String pSysDeviceScanningName, int pSysDeviceScanningStatusId)
    {
        mSysDeviceScanningName = pSysDeviceScanningName;
        mSysDeviceScanningStatusId = pSysDeviceScanningStatusId;
    }

    public String getSysDeviceScanningName()
    {
        return mSysDeviceScanningName;
    }

    public void setSysDeviceScanningName(String pSysDeviceScanningName)
    {
        mSysDeviceScanningName = pSysDeviceScanningName;
    }

    public int getSysDeviceScanningStatusId()
    {
        return mSysDeviceScanningStatusId;
    }

    public void setSysDeviceScanningStatusId(int pSysDeviceScanningStatusId)
    {
        mSysDeviceScanningStatusId = pSysDeviceScanningStatusId;
    }
}
