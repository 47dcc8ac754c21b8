/*
 * Turns a stream of signal strength readings into out-of-range and back-in-range events for an
 * OnRangeChangedListener. update reads the threshold through SharedPreferencesUtil. checkRssi
 * counts consecutive weak or strong readings against that threshold and fires a callback once a
 * run is long enough and the state changes. The first event after construction or reset may fire
 * in either direction.
 */
package com.telvitor.lande.lvjia.obj;

import android.content.Context;

import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

public class RssiCounter {

	/** 档位-较远 */
	public static final int RANGE_FAR = 6;
	/** 档位-较近 */
	public static final int RANGE_NEAR = 11;

	// 档位强度
	private final int[] RSSI = { -85, -86, -87, -88, -89, -90, -91, -92, -93, -94, -95 };

	private int weakCount = 0;
	private int strongCount = 0;
	// 临界信号强度
	private int criticalRssi = RSSI[RANGE_FAR];
	private boolean outOfRange = false;
	/**
	 * While true, either callback may fire regardless of outOfRange; the first event clears it.
	 */
	private boolean first = true;
	
	private OnRangeChangedListener listener;
	/** Context */
    private Context context;

	public RssiCounter(Context context) {
		this.context = context;
		update();
	}

	public void reset() {
		weakCount = 0;
		strongCount = 0;
		outOfRange = false;
		first = true;
    }

	public void setOnRangeChangedListener(OnRangeChangedListener listener) {
		this.listener = listener;
	}

	public void update() {
		SharedPreferencesUtil spu = new SharedPreferencesUtil(context);
        if (spu.getInductionRange() == RANGE_NEAR) {
			criticalRssi = -86;
		} else {
            int farRange = spu.getFarRange();
			criticalRssi = RSSI[farRange];
		}
		Logger.e("RssiCounter", "update() - " + criticalRssi);
	}

	public boolean isOutOfRange() {
		return outOfRange;
	}

	public void setOutOfRange(boolean outOfRange) {
		this.outOfRange = outOfRange;
	}

	/**
	 * 检测信号强度
	 * @param rssi
	 */
	public void checkRssi(int rssi) {

		// Thresholds weaker than -87 (index 3 and up) count a reading below the threshold as weak
		// and need 5 in a row to go out of range. Stronger thresholds need a reading more than 5
		// below and 7 in a row. Coming back needs 3 or 5 readings above. For example, with -91,
		// five readings of -95 fire onOutOfRange, then three of -90 fire onEnterIntoRange.
		if (criticalRssi < -87) {
            if (rssi < criticalRssi) {
                ++weakCount;
                strongCount = 0;
                // Counts keep rising without a listener, but outOfRange and first change only when
                // a callback fires.
                if (weakCount > 4 && listener != null && (first || !outOfRange)) {
                    //—— 超出范围
                    listener.onOutOfRange();
                    outOfRange = true;
                    first = false;
                }
            } else if (rssi > criticalRssi) {
                ++strongCount;
                weakCount = 0;
                if (strongCount > 2 && listener != null && (first || outOfRange)) {
                    //—— 回到范围
                    listener.onEnterIntoRange();
                    outOfRange = false;
                    first = false;
                }
            }
        } else {
            if (rssi < criticalRssi - 5) {
                ++weakCount;
                strongCount = 0;
                if (weakCount > 6 && listener != null && (first || !outOfRange)) {
                    listener.onOutOfRange();
                    outOfRange = true;
                    first = false;
                }
            } else if (rssi > criticalRssi) {
                ++strongCount;
                weakCount = 0;
                if (strongCount > 4 && listener != null && (first || outOfRange)) {
                    listener.onEnterIntoRange();
                    outOfRange = false;
                    first = false;
                }
            }
        }

	}

	public static interface OnRangeChangedListener {
		/**
		 * 车钥匙处于离开范围
		 */
        void onOutOfRange();

		/**
		 * 车钥匙处于重回范围
		 */
        void onEnterIntoRange();
	}
}
