/*
 * Plays stored sound effects through one SoundPool and drives the vibrator for short alarms, from
 * a single shared instance. getIntance builds the instance on first use, and the constructor
 * starts a background thread that loads every raw sound. Both maps are keyed by raw resource id:
 * mSoundMap holds the SoundPool sample id, and mStreamMap holds the last stream started for that
 * sound, so play and stop can find it. alarm starts vibration, the alarm sound or both, and a
 * Timer ends vibration after 2500 ms. release frees the pool, ends any vibration and clears the
 * instance so the next getIntance builds a new one.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.telvitor.lande.lvjia.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * 报警
 * 处理提示音逻辑
 * 处理振动逻辑
 * 可被调用的接口统一用public void，另外增加getIntance和release用于获取对象和释放引用
 * 可被调用的接口使用rawId为参数
 * </pre>
 */
public class AlarmUtil {
    private final String TAG = "MainActivity";
    /**
     * 静音
     */
    public static final int ALARM_MUTE = 0;
    /**
     * 语音
     */
    public static final int ALARM_VOICE = 1;
    /**
     * 振动
     */
    public static final int ALARM_VIBRATE = 2;
    /**
     * 响铃
     */
    public static final int ALARM_RING = 3;
    /**
     * 响铃加振动
     */
    public static final int ALARM_RING_AND_VIBRATE = 4;

    /**
     * 音频池
     */
    private SoundPool mSoundPool = null;
    /**
     * 振动器
     */
    private Vibrator mVibrator = null;
    /**
     * 音频map
     */
    private Map<Integer, Integer> mSoundMap = null;
    /**
     * 音频流map
     */
    private Map<Integer, Integer> mStreamMap = null;
    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 音频池的最大同时播放数量
     */
    private final int MAX_STREAMS = 9;
    /**
     * 定时器
     */
    private Timer mVibrateTimer = null;

    /**
     * <pre>
     * 音频加载监听
     * 在sampleId为9的音频加载完成时记录
     * 在加载错误时记录
     * </pre>
     */
    private final SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
            // Logs once the sample whose id equals MAX_STREAMS (9) loads with status 0; any failed
            // load is logged with its id and status.
            if (sampleId == MAX_STREAMS && status == 0) {
                Logger.i(TAG, "语音加载完成");

            } else if (status != 0) {
                Logger.e(TAG, "sampleId = " + sampleId + ", status = " + status);
            }
        }
    };

    /**
     * 音频加载
     */
    private class LoadSoundRunnable implements Runnable {
        @Override
        public void run() {
            loadSound();
        }
    }

    /**
     * 加载音频
     */
    void loadSound() {
        // Each raw id maps to the sample id SoundPool.load returns. play looks sounds up here, so
        // a sound asked for before its line has run is silently skipped.
        mSoundMap.put(R.raw.warning_handlebar, mSoundPool.load(context, R.raw.warning_handlebar, 1));
        mSoundMap.put(R.raw.warning_hall, mSoundPool.load(context, R.raw.warning_hall, 1));
        mSoundMap.put(R.raw.warning_lowpower, mSoundPool.load(context, R.raw.warning_lowpower, 1));
        mSoundMap.put(R.raw.warning_ecu, mSoundPool.load(context, R.raw.warning_ecu, 1));
        mSoundMap.put(R.raw.alarm, mSoundPool.load(context, R.raw.alarm, 1));
        mSoundMap.put(R.raw.connected, mSoundPool.load(context, R.raw.connected, 1));
        mSoundMap.put(R.raw.disconnected, mSoundPool.load(context, R.raw.disconnected, 1));
        mSoundMap.put(R.raw.lock, mSoundPool.load(context, R.raw.lock, 1));
        mSoundMap.put(R.raw.unlock, mSoundPool.load(context, R.raw.unlock, 1));
        mSoundMap.put(R.raw.ars_tips_00_controller, mSoundPool.load(context, R.raw.ars_tips_00_controller, 1));
        mSoundMap.put(R.raw.ars_tips_01_overvoltage_undervoltage,
                mSoundPool.load(context, R.raw.ars_tips_01_overvoltage_undervoltage, 1));
        mSoundMap.put(R.raw.ars_tips_02_signal_right, mSoundPool.load(context, R.raw.ars_tips_02_signal_right, 1));
        mSoundMap.put(R.raw.ars_tips_03_signal_left, mSoundPool.load(context, R.raw.ars_tips_03_signal_left, 1));
        mSoundMap.put(R.raw.ars_tips_04_horn, mSoundPool.load(context, R.raw.ars_tips_04_horn, 1));
        mSoundMap.put(R.raw.ars_tips_05_high_beam, mSoundPool.load(context, R.raw.ars_tips_05_high_beam, 1));
        mSoundMap.put(R.raw.ars_tips_06_burglar_alarm, mSoundPool.load(context, R.raw.ars_tips_06_burglar_alarm, 1));
        mSoundMap.put(R.raw.ars_tips_07_pin_up_lock, mSoundPool.load(context, R.raw.ars_tips_07_pin_up_lock, 1));
        mSoundMap.put(R.raw.ars_tips_08_brake_light, mSoundPool.load(context, R.raw.ars_tips_08_brake_light, 1));
        mSoundMap.put(R.raw.ars_tips_09_tail_light, mSoundPool.load(context, R.raw.ars_tips_09_tail_light, 1));
        mSoundMap.put(R.raw.ars_tips_10_electrical_machine,
                mSoundPool.load(context, R.raw.ars_tips_10_electrical_machine, 1));
        mSoundMap.put(R.raw.ars_tips_11_gps, mSoundPool.load(context, R.raw.ars_tips_11_gps, 1));
        mSoundMap.put(R.raw.ars_tips_12_brake_crank, mSoundPool.load(context, R.raw.ars_tips_12_brake_crank, 1));
        mSoundMap.put(R.raw.ars_tips_13_handle, mSoundPool.load(context, R.raw.ars_tips_13_handle, 1));
        mSoundMap.put(R.raw.ars_tips_14_start_button, mSoundPool.load(context, R.raw.ars_tips_14_start_button, 1));
        mSoundMap.put(R.raw.ars_tips_15_cushion_lock, mSoundPool.load(context, R.raw.ars_tips_15_cushion_lock, 1));
        mSoundMap.put(R.raw.ars_tips_16_tab_the_lock, mSoundPool.load(context, R.raw.ars_tips_16_tab_the_lock, 1));
        mSoundMap.put(R.raw.ars_tips_17_vcu, mSoundPool.load(context, R.raw.ars_tips_17_vcu, 1));

        // Each sound gets a stream entry of 0 so that stop finds a value even before the sound has
        // first been played.
        mStreamMap.put(R.raw.warning_handlebar, 0);
        mStreamMap.put(R.raw.warning_hall, 0);
        mStreamMap.put(R.raw.warning_lowpower, 0);
        mStreamMap.put(R.raw.warning_ecu, 0);
        mStreamMap.put(R.raw.alarm, 0);
        mStreamMap.put(R.raw.connected, 0);
        mStreamMap.put(R.raw.disconnected, 0);
        mStreamMap.put(R.raw.lock, 0);
        mStreamMap.put(R.raw.unlock, 0);
        mStreamMap.put(R.raw.ars_tips_00_controller, 0);
        mStreamMap.put(R.raw.ars_tips_01_overvoltage_undervoltage, 0);
        mStreamMap.put(R.raw.ars_tips_02_signal_right, 0);
        mStreamMap.put(R.raw.ars_tips_03_signal_left, 0);
        mStreamMap.put(R.raw.ars_tips_04_horn, 0);
        mStreamMap.put(R.raw.ars_tips_05_high_beam, 0);
        mStreamMap.put(R.raw.ars_tips_06_burglar_alarm, 0);
        mStreamMap.put(R.raw.ars_tips_07_pin_up_lock, 0);
        mStreamMap.put(R.raw.ars_tips_08_brake_light, 0);
        mStreamMap.put(R.raw.ars_tips_09_tail_light, 0);
        mStreamMap.put(R.raw.ars_tips_10_electrical_machine, 0);
        mStreamMap.put(R.raw.ars_tips_11_gps, 0);
        mStreamMap.put(R.raw.ars_tips_12_brake_crank, 0);
        mStreamMap.put(R.raw.ars_tips_13_handle, 0);
        mStreamMap.put(R.raw.ars_tips_14_start_button, 0);
        mStreamMap.put(R.raw.ars_tips_15_cushion_lock, 0);
        mStreamMap.put(R.raw.ars_tips_16_tab_the_lock, 0);
        mStreamMap.put(R.raw.ars_tips_17_vcu, 0);
    }

    /**
     * 报警
     * 
     * @param alarmType
     *            报警类型
     *            ALARM_MUTE、ALARM_VOICE、ALARM_VIBRATE、ALARM_RING、ALARM_RING_AND_VIBRATE
     */
    public void alarm(final int alarmType) {
        // ALARM_MUTE and ALARM_VOICE fall to the default case and do nothing here.
        switch (alarmType) {
        case ALARM_VIBRATE:
            startVibrateTimer(true, false);
            break;
        case ALARM_RING:
            startVibrateTimer(false, true);
            break;
        case ALARM_RING_AND_VIBRATE:
            startVibrateTimer(true, true);
            break;

        default:
            break;
        }
    }

    /**
     * 播放指定语音
     * 
     * @param rawId
     *            音频id
     */
    public void play(final int rawId) {
        // Stopping the previous stream first means replaying a sound restarts it instead of
        // layering a second copy.
        stop(rawId);
        final Integer soundId = mSoundMap.get(rawId);
        if (soundId != null) {
            // Left and right volume 1, priority 1, loop 0 and rate 1: the sound plays once, at
            // full volume and normal speed.
            final int streamId = mSoundPool.play(soundId, 1, 1, 1, 0, 1);
            mStreamMap.put(rawId, streamId);
        }
    }

    /**
     * 停止指定语音
     * 
     * @param rawId
     *            音频id
     */
    public void stop(final int rawId) {
        // Only the last stream started for this raw id is tracked, so only that one is stopped.
        final Integer streamId = mStreamMap.get(rawId);
        if (streamId != null) {
            mSoundPool.stop(streamId);
        }
    }

    /**
     * 停止所有语音
     */
    public void stopAll() {
        // autoPause pauses every active stream in the pool; resumeAll's autoResume restarts only
        // streams paused this way.
        mSoundPool.autoPause();
    }

    /**
     * 恢复所有语音
     */
    public void resumeAll() {
        mSoundPool.autoResume();
    }

    /**
     * 释放对象和缓存并置空
     */
    public void release() {
        // Vibration and the timer are also stopped, and mInstance is cleared, so later getIntance
        // calls build a fresh pool and reload the sounds.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        cancelVibrate();
        stopVibrateTimer();
        mInstance = null;
    }

    /**
     * 取消振动
     */
    public void cancelVibrate() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * 持续振动
     */
    private void vibrate() {
        // With repeat index 0 the pattern loops until cancelled: 280 ms off, then 280 ms on.
        // Inside the 2500 ms timer this gives four pulses, at 280, 840, 1400 and 1960 ms.
        mVibrator.vibrate(new long[] { 280, 280 }, 0);
    }

    /**
     * 一个参数的构造方法
     * 
     * @param context
     *            记录构造方法传入的对象
     */
    private AlarmUtil(final Context context) {
        this.context = context;
        // Up to MAX_STREAMS (9) sounds can play at once on the music stream.
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(mOnLoadCompleteListener);
        // Concurrent maps are used because loadSound fills them on its own thread while play and
        // stop read them from the caller's thread.
        mStreamMap = new ConcurrentHashMap<Integer, Integer>();
        mSoundMap = new ConcurrentHashMap<Integer, Integer>();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Loading runs off the calling thread, so the constructor returns before the sounds are
        // ready.
        new Thread(new LoadSoundRunnable()).start();
    }

    /**
     * 对象
     */
    private static AlarmUtil mInstance = null;

    /**
     * 获取对象
     * 
     * @param context
     *            记录构造方法传入的对象
     * @return {@link #AlarmUtil} AlarmUtil对象
     */
    public static AlarmUtil getIntance(final Context context) {
        // Only the first call's context is kept; later contexts are ignored until release clears
        // mInstance.
        if (mInstance == null) {
            mInstance = new AlarmUtil(context);
        }
        return mInstance;
    }

    /**
     * 开启定时器
     * 
     * @param isStartVibrate
     *            true持续振动
     * @param isStartRing
     *            true播放报警声
     */
    private void startVibrateTimer(final boolean isStartVibrate, final boolean isStartRing) {
        // While a timer is still pending, new alarm requests are ignored, so repeated calls within
        // 2500 ms neither restart vibration nor replay the alarm sound.
        if (mVibrateTimer == null) {
            if (isStartVibrate) {
                vibrate();
            }
            if (isStartRing) {
                play(R.raw.alarm);
            }
            // 定时器
            mVibrateTimer = new Timer();
            // After 2500 ms vibration is cancelled and the timer is cleared so the next alarm can
            // start. The alarm sound is not stopped and plays to its end.
            mVibrateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cancelVibrate();
                    stopVibrateTimer();
                }
            }, 2500);
        }
    }

    /**
     * 停止定时器
     */
    private void stopVibrateTimer() {
        // Cancelling also drops any task not yet run, and nulling the field reopens the gate in
        // startVibrateTimer.
        if (mVibrateTimer != null) {
            mVibrateTimer.cancel();
            mVibrateTimer = null;
        }
    }
}
