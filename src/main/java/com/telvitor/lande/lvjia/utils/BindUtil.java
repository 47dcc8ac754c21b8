/*
 * Repeats a phone-number bind frame over Bluetooth every 500 ms until other code calls
 * setSuccess(true) or about eleven seconds pass, then sends a local broadcast with the outcome and
 * the number. The Timer thread and callers share the singleton's flags: success ends the loop,
 * needBindAuth is raised partway through for callers to poll, and stopBindTimer clears both when a
 * run ends.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvitor.lande.lvjia.constants.Actions;

import java.util.Timer;
import java.util.TimerTask;

public class BindUtil {
    private final String TAG = BindUtil.class.getSimpleName();

    public static final String EXTRA_PHONENUBER = "com.telvitor.lande.electrocar.util.BindUtil.EXTRA_PHONENUBER";

    private Context mContext;
    private static BindUtil mInstance = null;

    private Timer mBindTimer;
    private boolean needBindAuth = false;   // 需要绑定认证：true，不需要：false
    private boolean success = false; // 绑定成功：true，失败：false

    /**
     * The Context from the first call is kept and used for every broadcast; contexts passed later
     * are ignored until release clears the instance.
     */
    public static BindUtil getInstance(Context context) {
        if(mInstance == null) mInstance = new BindUtil(context);
        return mInstance;
    }

    public boolean isNeedBindAuth() {
        return needBindAuth;
    }

    public void setNeedBindAuth(boolean needBindAuth) {
        this.needBindAuth = needBindAuth;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    private BindUtil(Context context){
        mContext = context;
    }

    /**
     * A call while a run is active is ignored, so the number from the first call keeps being sent;
     * the first tick comes 500 ms after the call.
     */
    public void startBindTimer(String phonenumber) {
        if(mBindTimer == null) {
            mBindTimer = new Timer();
            mBindTimer.schedule(new BindTask(phonenumber), 500, 500);
        }
    }

    public void stopBindTimer() {
        if(mBindTimer != null) {
            mBindTimer.cancel();
            mBindTimer = null;
        }
        needBindAuth = false;
        success = false;
    }

    /**
     * Only drops the static reference; a running bind timer is stopped by stopBindTimer, not here.
     */
    public void release() {
        mInstance = null;
    }

    private class BindTask extends TimerTask {
        private int[] value;
        private int time;
        private String phonenumber;

        public BindTask(String phonenumber) {
            this.phonenumber = phonenumber;
            value = Conversion.getTXPhonenumberData(phonenumber);
        }

        @Override
        public void run() {
            // Ticks count from 0, so success is broadcast no earlier than time 2, about 1.5 s
            // after start, and failure fires at time 21, about 11 s after start; both paths reset
            // the flags through stopBindTimer.
            if(success) {
                if(time > 1){
                    updateBroadcast(Actions.BIND_SUCESS, phonenumber);
                    cancel();
                    stopBindTimer();
                    Logger.i(TAG, "绑定成功");
                }
            } else {
                if(time > 20){
                    updateBroadcast(Actions.BIND_FAILED, phonenumber);
                    cancel();
                    stopBindTimer();
                    Logger.w(TAG, "绑定失败");
                }
            }

            // From the eleventh tick (about 5 seconds) on, needBindAuth is raised for other code
            // to read, unless this tick has already stopped the timer.
            if(time == 10 && mBindTimer != null) needBindAuth = true;

            // The frame built once in the constructor is sent on every tick, including the tick
            // that broadcasts the result.
            BluetoothUtil.getInstance().send(value);

            time++;
        }
    }

    private void updateBroadcast(String action, String phonenumber) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PHONENUBER, phonenumber);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
