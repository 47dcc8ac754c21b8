/*
 * Shows live vehicle readings on a dashboard screen. A local broadcast receiver, registered in
 * onCreate, takes each DATA_NORMAL frame, decodes it through DataParser and updates speed, gear,
 * mileage, voltage, battery, power and fault icons; GATT_DISCONNECTED restores the idle display
 * through resetUi. Timer tasks run off the main thread, so they hand their blinking-icon changes
 * to mHandler as numbered messages whose parity picks one of two drawables. Speed redraws also go
 * through mHandler and are throttled by the mIfCanUpdateProgress flag, which a delayed message
 * re-opens. onDestroy unregisters the receiver and stops the battery blink.
 */
package com.telvitor.lande.lvjia.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.constants.Constants;
import com.telvitor.lande.lvjia.utils.Conversion;
import com.telvitor.lande.lvjia.utils.DataParser;
import com.telvitor.lande.lvjia.utils.IntentTools;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.view.PanelViewDynamic;
import com.telvitor.lande.lvjia.view.PanelViewDynamic2;
import com.telvitor.lande.lvjia.view.PanelViewShift;

import java.util.Timer;
import java.util.TimerTask;

public class InstrumentFragment extends Fragment implements View.OnClickListener {

    private final String TAG = InstrumentFragment.class.getSimpleName();

    private TextView mTxtSpeed;
    private TextView mTxtPower, mTxtVoltage;
    private TextView mTxtSubTotal, mTxtTotal, mTxtCarbonEmissions;
    private ImageView mImgBattery, mImgHandlebar, mImgHall, mImgBatteryVoltage, mImgBrake;
    private ImageView mImgEcu;
    private PanelViewDynamic2 mPowerView;
    private PanelViewShift mShiftView;
    private PanelViewDynamic mSpeedView;
    private TextView mTxtTotalDesc, mTxtCarbonEmissionsDesc;

    /**
     * Each timer is created on demand and set back to null when stopped, so a null field means
     * that blink or feed is not running and may be started again.
     */
    private Timer mFlashTimer, mFlashTimerTmp, mFlashBatteryTimer;

    /**
     * Milliseconds between flash ticks; one full warning/normal blink takes two ticks, so 1000 ms.
     */
    private final int FLASH_PERIOD = 500;
    private final int MSG_FLASH = 0, MSG_UPDATE_SPEED = 1, MSG_BATTERY_FLASH = 2, MSG_DELAY_UPDATE_PROGRESS = 3;

    /**
     * Tick counters whose parity picks the frame of a two-image blink: an odd count shows index 1,
     * an even count index 0.
     */
    private int flashCount, batteryFlashCount;

    /**
     * Gate for MSG_UPDATE_SPEED: cleared when a speed is drawn and set again 220 ms later by
     * MSG_DELAY_UPDATE_PROGRESS, so at most one speed redraw happens per 220 ms and frames
     * arriving in between are dropped, not queued.
     */
    private boolean mIfCanUpdateProgress = true;

    /**
     * Index 0 is the normal image and index 1 the warning image; the handler indexes these with
     * arg1 % 2.
     */
    private final int[] lowVoltageWarningImgIds = new int[]{R.drawable.fault_vol_nor, R.drawable.fault_vol_warning};
    private final int[] lowBatteryWarningImgIds = new int[]{R.drawable.dc0, R.drawable.dc10};

    /**
     * Maps a battery bar count to a charge drawable by descending thresholds: 6 or more gives
     * dc100, 5 gives dc80, and so on down to 1 giving dc10; 0 or a negative count keeps dc0. For
     * example 3 bars yields dc40.
     */
    private int getBatteryImgId(int batteryCount) {
        int batteryImgId = R.drawable.dc0;
        if (batteryCount >= 6) {
            batteryImgId = R.drawable.dc100;
        } else if (batteryCount >= 5) {
            batteryImgId = R.drawable.dc80;
        } else if (batteryCount >= 4) {
            batteryImgId = R.drawable.dc60;
        } else if (batteryCount >= 3) {
            batteryImgId = R.drawable.dc40;
        } else if (batteryCount >= 2) {
            batteryImgId = R.drawable.dc20;
        } else if (batteryCount >= 1) {
            batteryImgId = R.drawable.dc10;
        }
        return batteryImgId;
    }

    /**
     * Blinks the voltage icon ten times: the task posts MSG_FLASH with counts 1 to 10 every 500
     * ms, so the icon alternates warning and normal five times and ends on the normal image. On
     * the eleventh tick the counter returns to 0, the task cancels itself and the field is cleared
     * so a later call can start a new run. Synchronized like the other timer methods so two
     * callers can't both see a null field and start two timers.
     */
    private synchronized void lowVoltageFlash() {
        if (mFlashTimer == null) {
            mFlashTimer = new Timer();
            mFlashTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (flashCount == 10) {
                        flashCount = 0;
                        cancel();
                        mFlashTimer = null;
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MSG_FLASH;
                        msg.arg1 = ++flashCount;
                        mHandler.sendMessage(msg);
                    }
                }
            }, 0, FLASH_PERIOD);
        }
    }

    /**
     * Speed value written into the test frame; rises by 10 on each sending tick.
     */
    private int tmpDataStep;

    // 模拟数据帧，用于测试仪表显示
    private byte[] tmpData = new byte[22];

    {
        // Fixed bytes of the test frame; byte 6, which the receiver reads as speed, is filled in
        // on each tick by startTimerTmp.
        tmpData[0] = 36;
        tmpData[1] = 76;
        tmpData[2] = 68;
        tmpData[3] = 48;
        tmpData[8] = 70;
        tmpData[9] = -101;
        tmpData[11] = 1;
        tmpData[17] = 4;
        tmpData[18] = 15;
        tmpData[20] = -25;
        tmpData[21] = 13;
    }

    /**
     * Feeds the test frame to the receiver every 500 ms through the same local broadcast as real
     * data, with the speed byte going 10, 20 up to 110. The tick after 110 only resets the step to
     * 0 and sends nothing, so the next cycle starts again at 10.
     */
    private synchronized void startTimerTmp() {
        if (mFlashTimerTmp == null) {
            mFlashTimerTmp = new Timer();
            mFlashTimerTmp.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (tmpDataStep >= 110) {
                        tmpDataStep = 0;
                    } else {
                        tmpDataStep += 10;
                        tmpData[6] = (byte) tmpDataStep;
                        Intent i = new Intent(Actions.DATA_NORMAL);
                        i.putExtra(Actions.EXTRA_DATA, tmpData);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * Blinks the battery icon between dc0 and dc10 until cancelLowBatteryFlash runs. The counter
     * is set back to 0 once it passes 50 so it stays small; repeat calls while the timer exists do
     * nothing.
     */
    private synchronized void lowBatteryFlash() {
        if (mFlashBatteryTimer == null) {
            mFlashBatteryTimer = new Timer();
            mFlashBatteryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (batteryFlashCount > 50) {
                        batteryFlashCount = 0;
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_BATTERY_FLASH;
                    msg.arg1 = ++batteryFlashCount;
                    mHandler.sendMessage(msg);
                }
            }, 0, FLASH_PERIOD);
        }
    }

    /**
     * Stops the battery blink and zeroes its counter so the next blink starts from 1; does nothing
     * when no blink is running. The caller sets the battery image itself.
     */
    private synchronized void cancelLowBatteryFlash() {
        if (mFlashBatteryTimer != null) {
            batteryFlashCount = 0;
            mFlashBatteryTimer.cancel();
            mFlashBatteryTimer = null;
        }
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment, normally the main thread; this is what lets timer threads change views safely.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLASH: {
                    int resid = lowVoltageWarningImgIds[msg.arg1 % 2];
                    mImgBatteryVoltage.setImageResource(resid);
                    break;
                }
                case MSG_UPDATE_SPEED:
                    if (mIfCanUpdateProgress) {
                        mIfCanUpdateProgress = false;
                        // arg1 holds speed in tenths: integer division drops the fraction for the
                        // text, while the dial gets the fractional value.
                        mTxtSpeed.setText(String.valueOf(msg.arg1 / 10));
                        mSpeedView.setProgress((float) msg.arg1 / 10.0f);
                        // Re-opens the gate after 220 ms; any MSG_UPDATE_SPEED handled before then
                        // is ignored.
                        mHandler.sendEmptyMessageDelayed(MSG_DELAY_UPDATE_PROGRESS, 220);
                    }
                    break;
                case MSG_BATTERY_FLASH: {
                    int id = lowBatteryWarningImgIds[msg.arg1 % 2];
                    mImgBattery.setImageResource(id);
                    break;
                }
                case MSG_DELAY_UPDATE_PROGRESS:
                    mIfCanUpdateProgress = true;
                    break;
            }
        }
    };

    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final byte[] data = intent.getByteArrayExtra(Actions.EXTRA_DATA);

            if (Actions.DATA_NORMAL.equals(intent.getAction())) {
                final int breakdowns = DataParser.parseBreakdowns(data);
                // A breakdown value of 255 is treated as no valid fault data, and then the whole
                // frame is skipped, not just the fault icons.
                if (breakdowns != 255) {
                    final int bit0 = (breakdowns >> 0) & 1; //刹车信号 1:刹车
                    final int bit1 = (breakdowns >> 1) & 1; //车把手传感器故障 1:故障 0:正常
                    final int bit2 = (breakdowns >> 2) & 1; //电机霍尔故障 1:故障 0:正常
                    final int bit3 = (breakdowns >> 3) & 1; //ECU通信故障 1:故障 0:正常

                    // Frames that arrive while another activity is current or this fragment is
                    // hidden are dropped, so the screen keeps its last drawn state until the next
                    // visible frame.
                    if (!IntentTools.isCurrentActivity(getActivity()) || isHidden()) {
                        return;
                    }

                    // Byte 6 is turned into an unsigned speed and 0.1 is added before scaling by
                    // 10, so a raw 6 gives about 6.1 and arg1 about 61; a raw 0xff means no speed
                    // and sends nothing.
                    final float speed = Conversion.byteToHex(data[6]) + 0.1f; // 速度
                    if (Conversion.byteToHex(data[6]) != 0xff) {
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_SPEED;
                        msg.arg1 = (int) (10 * speed);
                        mHandler.sendMessage(msg);
                    }

                    // 档位
                    final int shiftLevel = DataParser.parseShiftLevel(data);
                    // 0xff means no gear data. Otherwise the highest set bit among the low four
                    // picks the image: bit7 here is bit 3 of shiftLevel and bit4 is bit 0. For
                    // example 6 (binary 0110) shows shift_3, and 0 shows shift_p.
                    if (shiftLevel != 0xff) {
                        final int drawable;
                        final int bit4 = shiftLevel & 1;
                        final int bit5 = (shiftLevel >> 1) & 1;
                        final int bit6 = (shiftLevel >> 2) & 1;
                        final int bit7 = (shiftLevel >> 3) & 1;
                        if (bit7 == 1) {
                            drawable = R.drawable.shift_4;
                        } else if (bit6 == 1) {
                            drawable = R.drawable.shift_3;
                        } else if (bit5 == 1) {
                            drawable = R.drawable.shift_2;
                        } else if (bit4 == 1) {
                            drawable = R.drawable.shift_1;
                        } else {
                            drawable = R.drawable.shift_p;
                        }

                        mShiftView.setImage(drawable);
                    }

                    int subtotal = DataParser.parseSubtotalMileages(data);
                    // 0xffff means no value; the subtotal arrives in tenths, so 123 is passed to
                    // keep1Dec as 12.3.
                    if (subtotal != 0xffff) {
                        mTxtSubTotal.setText(Conversion.keep1Dec(subtotal / 10.0f));
                    }

                    // The stored version is read on every frame; only the VCU version shows real
                    // total mileage.
                    int currentVersion = new SharedPreferencesUtil(getActivity()).getCurrentVersion();
                    if (currentVersion == Constants.VERSION_WITH_VCU) {
                        int total = DataParser.parseTotalMileages(data);
                        // 0xffffff means no value; the carbon figure is the total times 120, so a
                        // total of 50 shows 6000.
                        if (total != 0xffffff) {
                            mTxtTotal.setText(String.valueOf(total));
                            mTxtCarbonEmissions.setText(String.valueOf(total * 120));
                        }
                    } else {
                        // 其他版本锁定总里程显示
                        mTxtTotal.setText(String.valueOf(0));
                        mTxtCarbonEmissions.setText(String.valueOf(0));
                        mTxtTotal.setAlpha(0.4f);
                        mTxtCarbonEmissions.setAlpha(0.4f);
                        mTxtTotalDesc.setAlpha(0.4f);
                        mTxtCarbonEmissionsDesc.setAlpha(0.4f);
                    }

                    // Bit 0 of the fault byte is the brake signal: 0 shows the normal icon, 1 the
                    // warning icon.
                    int brakeImgResid = bit0 == 0 ? R.drawable.fault_brake_nor : R.drawable.fault_brake_warning;
                    mImgBrake.setImageResource(brakeImgResid);

                    final float voltage = DataParser.parseVoltage(data);
                    // 0xff means no voltage reading, and the text then keeps its previous value.
                    if (voltage != 0xff) {
                        mTxtVoltage.setText(Conversion.keep1Dec(voltage));
                    }
                    final int batteryCount = DataParser.parseBattery(data);
                    // The charge icon is set on every frame. A count of 0 then starts the blink,
                    // whose ticks overwrite this icon; any other count stops it.
                    mImgBattery.setImageResource(getBatteryImgId(batteryCount));
                    if (batteryCount == 0) {
                        lowBatteryFlash();
                    } else {
                        cancelLowBatteryFlash();
                    }

                    if (bit0 == 1) {
                        // Only when the power dial is at 0 or below does braking move it: to 10
                        // over 300 ms, then after 300 ms to 30 over 2000 ms. If the dial is
                        // already above 0, nothing changes.
                        if (mPowerView.getProgress() <= 0.0f) {
                            Logger.e(TAG, "刹车！");
                            mPowerView.setProgress(10.0f, 300);
                            // This Handler takes the looper of the receiver's thread, which for
                            // local broadcasts is the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPowerView.setProgress(30.0f, 2000);
                                }
                            }, 300);
                        }
                    } else {
                        final float electricity = DataParser.parseElectricity(data);
                        // The raw speed byte is checked, since the 0.1 offset keeps speed itself off 0xff.
                        if (Conversion.byteToHex(data[6]) != 0xff && electricity != 0xff) {
                            // Power is 48 × electricity × speed / 23.4 / 100, so electricity 10 at
                            // speed 23.4 gives 4.8. The dial gets the negated value, which puts
                            // driving power on the side the brake branch checks with <= 0.
                            float power = 48 * electricity * speed / 23.4f / 100;
                            mTxtPower.setText(Conversion.keep1Dec(power));
                            mPowerView.setProgress(-power, 350);
                        }
                    }

                    // Bits 1, 2 and 3 each choose the normal (0) or warning (1) image for the
                    // handlebar, hall and ECU icons.
                    final int handlebarResId = bit1 == 0 ? R.drawable.fault_handlebar_nor : R.drawable.fault_handlebar_warning;
                    mImgHandlebar.setImageResource(handlebarResId);

                    final int hallResId = bit2 == 0 ? R.drawable.fault_hall_nor : R.drawable.fault_hall_warning;
                    mImgHall.setImageResource(hallResId);

                    final int ecuResId = bit3 == 0 ? R.drawable.fault_ecu_nor : R.drawable.fault_ecu_warning;
                    mImgEcu.setImageResource(ecuResId);
                }
            } else if (Actions.GATT_DISCONNECTED.equals(intent.getAction())) {
                // On disconnect the frame data isn't read at all; the display goes straight back
                // to its idle values.
                resetUi();
            }
        }
    };

    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Actions.GATT_DISCONNECTED);
        intentFilter.addAction(Actions.DATA_NORMAL);
        return intentFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays registered
        // while the view is destroyed and created again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGattReceiver, makeFilter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instrument, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initView(View v) {
        mSpeedView = (PanelViewDynamic) v.findViewById(R.id.panelSpeed);
        mPowerView = (PanelViewDynamic2) v.findViewById(R.id.panelPower);
        mShiftView = (PanelViewShift) v.findViewById(R.id.panelViewShift);
        mTxtSpeed = (TextView) v.findViewById(R.id.txt_speed);
        mTxtPower = (TextView) v.findViewById(R.id.txt_charge_power);
        mTxtVoltage = (TextView) v.findViewById(R.id.txt_voltage);
        mTxtSubTotal = (TextView) v.findViewById(R.id.txt_sub_total);
        mTxtTotal = (TextView) v.findViewById(R.id.txt_total_mileage);
        mTxtCarbonEmissions = (TextView) v.findViewById(R.id.txt_carbon_emissions);
        mTxtTotalDesc = (TextView) v.findViewById(R.id.txt_total_mileage_desc);
        mTxtCarbonEmissionsDesc = (TextView) v.findViewById(R.id.txt_carbon_emissions_desc);

        // The digit font is loaded from assets for the number fields; mTxtSpeed and mTxtPower keep
        // their layout font.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digit.TTF");
        mTxtVoltage.setTypeface(typeface);
        mTxtSubTotal.setTypeface(typeface);
        mTxtTotal.setTypeface(typeface);
        mTxtCarbonEmissions.setTypeface(typeface);

        mImgBattery = (ImageView) v.findViewById(R.id.img_battery);
        mImgHandlebar = (ImageView) v.findViewById(R.id.img_handlebar);
        mImgHall = (ImageView) v.findViewById(R.id.img_hall);
        mImgBatteryVoltage = (ImageView) v.findViewById(R.id.img_battery_voltage);
        mImgBrake = (ImageView) v.findViewById(R.id.img_brake);
        mImgEcu = (ImageView) v.findViewById(R.id.img_ecu);

        // Panel setup hands mTxtPower to the power dial, so it must run after the text views are
        // found.
        setPanelView();

        mImgHandlebar.setOnClickListener(this);
        mImgBattery.setOnClickListener(this);
        mImgHall.setOnClickListener(this);
        mImgBrake.setOnClickListener(this);
    }

    private void setPanelView() {
        // The speed dial starts at 120 degrees and runs to 120 units, the same units the handler
        // passes as speed.
        mSpeedView.setStartAngle(120);
        mSpeedView.setMaxProgress(120);
        mSpeedView.setPointerColor(getResources().getColor(R.color.speed_pointer));
        mSpeedView.setProgresssColor(getResources().getColor(R.color.speed_oval));

        mPowerView.setStartAngle(0.0f);
        // The power dial has a range of 50, with mTxtPower attached as its indicator.
        mPowerView.setMaxProgress(50);
        mPowerView.setIndicator(mTxtPower);
    }

    /**
     * Restores the idle display: zero readings, gear P, an empty battery icon and normal fault
     * icons. The power dial moves to -0.1 over 350 ms rather than to 0, and any running blink is
     * stopped before the icons are reset, so a later tick doesn't redraw a warning frame.
     */
    private void resetUi() {
        mTxtSpeed.setText("0");

        mSpeedView.setProgress(0.0f);
        mPowerView.setProgress(-0.1f, 350);
        mShiftView.setImage(R.drawable.shift_p);
        mTxtPower.setText("00.0");
        mTxtPower.setTextColor(getResources().getColor(R.color.discharge_oval));
        mTxtSubTotal.setText("0.0");
        mTxtTotal.setText("0.0");
        mTxtVoltage.setText("00.0");
        mTxtCarbonEmissions.setText("0");

        // Both the voltage flash and the battery flash are stopped here.
        if (mFlashTimer != null) {
            mFlashTimer.cancel();
            mFlashTimer = null;
        }
        cancelLowBatteryFlash();

        mImgBattery.setImageResource(R.drawable.dc0);
        mImgHandlebar.setImageResource(R.drawable.fault_handlebar_nor);
        mImgHall.setImageResource(R.drawable.fault_hall_nor);
        mImgBatteryVoltage.setImageResource(R.drawable.fault_vol_nor);
        mImgBrake.setImageResource(R.drawable.fault_brake_nor);
        mImgEcu.setImageResource(R.drawable.fault_ecu_nor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_battery:
                break;
            case R.id.img_handlebar:
                break;
            case R.id.img_hall:
                break;
            case R.id.img_brake:
                break;
        }
    }

    /**
     * Unregisters the receiver from onCreate and stops the battery blink timer before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGattReceiver);
        cancelLowBatteryFlash();
        super.onDestroy();
    }
}
