/*
 * Wraps a shared BleService for one device: the singleton keeps the device's mac and a connected
 * flag, and every write, disconnect and RSSI call targets that stored mac. Outgoing commands are
 * framed by Conversion.getTXData, and send writes nothing until setConnected(true). RSSI is read
 * either by the BleService on the phone side, or from the device by selecting its registers over
 * GATT and reading one characteristic on a Timer; reset stops that timer and closes the
 * connection.
 */
package com.telvitor.lande.lvjia.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.telvitor.api.DataUtil;
import com.telvitor.ble.BleService;
import com.telvitor.ble.constants.BleUUIDS;
import com.telvitor.lande.lvjia.constants.Constants;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothUtil {
    private final static String TAG = BluetoothUtil.class.getSimpleName();

    private static BluetoothUtil mInstance = null;

    /**
     * Static and assigned from outside this class; send, disconnect, reset and readRssi do nothing
     * with it while it is null.
     */
    public static BleService bleService = null;

    private String mac = null;
    private boolean connected = false;

    private Timer mRssiTimer = null;

    private BluetoothUtil() { }

    public static BluetoothUtil getInstance() {
        if(mInstance == null) mInstance = new BluetoothUtil();
        return mInstance;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * The device RSSI timer is stopped and the GATT closed while mac still holds the address,
     * which is why mac is cleared last.
     */
    public void reset() {
        readDeviceRssi(false);

        if(bleService != null) bleService.closeBluetoothGatt(mac);

        mac = null;
        connected = false;
    }

    /**
     * 连接蓝牙
     * @param mac mac地址
     */
    public boolean connect(String mac) {
        // The address passed here is not stored; the other methods use the mac set through setMac.
        return bleService.connect(mac, true);
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnect(){
        if(bleService != null) bleService.disconnect(mac);
    }

    /**
     * 读取rssi
     * @param local 本地app读取：true，设备读取：false
     */
    public void readRssi(boolean local, boolean read){
        if(bleService != null){
            if(local) {
                readLocalRssi(read);
            } else {
                readDeviceRssi(read);
            }
        }
    }

    /**
     * 读取本地rssi
     */
    private void readLocalRssi(boolean read){
        if(bleService != null){
            if(read) bleService.startReadRssi(mac, Constants.RSSI_READ_PERIOD);
            else bleService.stopReadRssi(mac);
        }
    }

    /**
     * 自动连接或自动重连
     * @param auto 自动连接：true，自动重连：false
     */
    public void setAutoConnect(boolean auto) {
        if(bleService != null) bleService.setAutoConnect(mac, auto);
    }

    /**
     * 通过蓝牙写指令（写手机号码指令和其他指令）
     * @param value 指令
     */
    public boolean send(int[] value){
        boolean state = false;

        // Returns false without writing when there is no service or connected is false; otherwise
        // it returns what bleService.send reports for the framed bytes.
        if(bleService != null && connected) {

            byte[] data = Conversion.getTXData(value);
            Logger.i(TAG, "TX: " + DataUtil.byteArrayToHex(data));
            state = bleService.send(mac, data, true);
        } else {
            Logger.e(TAG, "bleService" + bleService + ", connected = " + connected);
        }

        return state;
    }

    // 先选择rssi读取周期寄存器，再写入周期(ms)
    private void setRssiReadPeriod(int period) {
        if(bleService == null)
            return;

        // Two writes in order: 0x12 to CHARACTERS[4] selects the register, then the period goes to
        // CHARACTERS[2]. For example, a period of 1000 formats as "03E8" before
        // hexToReversedByteArray turns it into the bytes written.
        BluetoothGatt gatt = bleService.getBluetoothGatt(mac);
        if(gatt != null){
            BluetoothGattService service = gatt.getService(BleUUIDS.PRIMARY_SERVICE);
            if(service != null){
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUUIDS.CHARACTERS[4]);
                if(characteristic != null){
                    bleService.send(gatt, characteristic, new byte[]{0x12}, false);
                    Logger.e(TAG, "write 1005: 0x12 (rssi读取周期寄存器)");
                }

                // Blocks the calling thread 30 ms between the two writes, even when the first
                // characteristic was missing; an interrupt is only printed and the second write
                // still follows.
                try { Thread.sleep(30); } catch (InterruptedException e) { e.printStackTrace(); }

                characteristic = service.getCharacteristic(BleUUIDS.CHARACTERS[2]);
                if(characteristic != null){
                    String hexPeriod = String.format(Locale.US, "%04X", period);
                    byte[] data = DataUtil.hexToReversedByteArray(hexPeriod);
                    bleService.send(gatt, characteristic, data, false);
                    Logger.e(TAG, "write 1003: " + DataUtil.byteArrayToHex(data) + " (设置rssi读取周期" + period + "ms)");
                }
            }
        }
    }

    /**
     * 读取设备rssi
     * @param read 读取：true，停止：false
     */
    private void readDeviceRssi(boolean read){
        if(read) {
            startReadDeviceRssi(Constants.RSSI_READ_PERIOD);
        } else {
            stopReadDeviceRssi();
        }
    }

    private void startReadDeviceRssi(int period) {
        // An existing timer is left alone, so the period only changes after stopReadDeviceRssi;
        // the first read comes one period after the start.
        if(mRssiTimer == null) {
            BluetoothGatt gatt = bleService.getBluetoothGatt(mac);
            if(gatt != null) {
                setRssiReadPeriod(period);

                Logger.i(TAG, "startReadDeviceRssi()");
                mRssiTimer = new Timer();
                mRssiTimer.schedule(new RssiTimerTask(gatt), period, period);
            } else {
                Logger.e(TAG, "startReadDeviceRssi() - gatt is null.");
            }
        }
    }

    private void stopReadDeviceRssi(){
        if(mRssiTimer != null) {
            mRssiTimer.cancel();
            mRssiTimer = null;
            Logger.w(TAG, "stopReadDeviceRssi()");
        }
    }

    /**
     * Writes 0x10 to the same register-select characteristic when built, then on each tick asks
     * GATT to read CHARACTERS[3]; readCharacteristic is asynchronous, so the value arrives through
     * the GATT callback, not here.
     */
    private class RssiTimerTask extends TimerTask {
        private BluetoothGatt gatt = null;
        private BluetoothGattCharacteristic characteristic = null;

        public RssiTimerTask(BluetoothGatt gatt) {
            this.gatt = gatt;

            if(gatt != null){
                BluetoothGattService service = gatt.getService(BleUUIDS.PRIMARY_SERVICE);
                if(service != null){
                    characteristic = service.getCharacteristic(BleUUIDS.CHARACTERS[3]);
                    BluetoothGattCharacteristic registerCharacteristic = service.getCharacteristic(BleUUIDS.CHARACTERS[4]);
                    bleService.send(gatt, registerCharacteristic, new byte[]{16}, false);
                    Logger.e(TAG, "write 1005: 0x" + String.format(Locale.US, "%02X", 16) + " (rssi寄存器)");
                }
            }
        }

        @Override
        public void run() {
            // If the service or characteristic was missing at construction, the first tick cancels
            // itself and clears mRssiTimer so a later start can make a new timer.
            if(gatt == null || characteristic == null){
                this.cancel();
                stopReadDeviceRssi();
            } else {
                gatt.readCharacteristic(characteristic);
            }
        }
    }
}
