/*
 * Runs a vehicle check over Bluetooth and animates its progress and result. Tapping the examine
 * button resets the stored results, rebuilds the scanning views and sends a start command. A
 * worker thread also posts a timeout message after eight seconds. Progress packets arrive as local
 * broadcasts: LouReceiver turns each one into a Handler message whose what field is a 1-based
 * device index, and handleMessage updates the device lists, the system labels and four per-system
 * fault flags. At the last device the result is saved to SharedPreferences and SQLite. onCreate
 * must load preferences and the device list before onCreateView, because initView reads mSpu,
 * mAllDeviceCount and mDeviceAllList.
 */
package com.telvitor.lande.lvjia.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.lande.lvjia.LocalApp;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.adapter.VcSysDeviceAdapter;
import com.telvitor.lande.lvjia.adapter.VcSysDeviceScanningAdapter;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.constants.Constants;
import com.telvitor.lande.lvjia.db.VcDBManager;
import com.telvitor.lande.lvjia.obj.SysDevice;
import com.telvitor.lande.lvjia.obj.SysDeviceScanning;
import com.telvitor.lande.lvjia.ui.MainActivity;
import com.telvitor.lande.lvjia.utils.AnimationUtil;
import com.telvitor.lande.lvjia.utils.AnimatorUtil;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.DataParser;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One onClick serves the four system rows and the examine button, dispatching on the clicked
 * view's id.
 */
public class VcFragment extends Fragment implements View.OnClickListener {

    // region =============================命令=============================
    private static final int[] DATA_START = {0x71, 0x55, 0x00, 0x55, 0x00, 0x00, 0x00};
    /**
     * Each command is seven int values handed as-is to BluetoothUtil.send; sendData sends
     * DATA_START when an examination begins.
     */
    private static final int[] DATA_RESTART = {0x71, 0xAA, 0x00, 0xAA, 0x00, 0x00, 0x00};
    private static final int[] DATA_ABORT = {0x71, 0xBB, 0x00, 0xBB, 0x00, 0x00, 0x00};
    private static final int[] DATA_EXIT = {0x71, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    // endregion

    // region =============================常量=============================
    private static final String TAG = "VcFragment";

    /**
     * In milliseconds. sendData's thread sleeps this long and then posts what=101; if no
     * in-progress packet with index 0 has arrived by then, the timeout branch of handleMessage
     * runs.
     */
    private static final int IS_EXAMING_DELAY_TIME = 8 * 1000;
    /**
     * makeFilter registers this action alongside Actions.DATA_VC, and the what=102 path broadcasts
     * it, but LouReceiver only acts on DATA_VC, so this broadcast reaches onReceive and changes
     * nothing there.
     */
    public static final String ACTION_MY_BROADCASTRECEIVE = "ACTION_MY_BROADCASTRECEIVE";

    // endregion

    // region ************************组件************************
    private Button mBtnExamine;

    /**
     * Filled with one system's slice of mDeviceAllList by the initSysDevice*Data methods, and
     * scrolled by showCurrentItem while a scan runs.
     */
    private ListView mLvDevices;// 扫描部件的列表
    /**
     * One row per device in mDeviceAllList, whose status id moves from vc_scann_no to vc_scanning
     * to vc_scanned; setLvCannotSlide blocks dragging, so it moves only through setSelection.
     */
    private ListView mLvDevicesScanning;

    private LinearLayout mLlytScaning;// 扫描动画的LinearLayout

    /**
     * Per-system result labels: reset to a waiting icon with no text at exam start, then set to
     * fine or please-check as each system finishes.
     */
    private TextView mTvSysPower;
    private TextView mTvSysPowerSupply;
    private TextView mTvSysAssist;
    private TextView mTvSysVcu;

    /**
     * Clickable rows for the four systems. setLlytVcSysCanClick turns them off during an exam, and
     * the assist and VCU rows are hidden for VERSION_WITHOUT_VCU.
     */
    private LinearLayout mLlytSysPower;
    private LinearLayout mLlytSysPowerSupply;
    private LinearLayout mLlytSysAssist;
    private LinearLayout mLlytSysVcu;

    /**
     * The background switches between bg_vc_sys_selected and bg_vc_sys_normal to mark the selected
     * system; clearSysSelectedStatus resets all four.
     */
    private ImageView mIvSysPower;
    private ImageView mIvSysPowerSupply;
    private ImageView mIvSysAssist;
    private ImageView mIvSysVcu;

    /**
     * Holds the indicator image that animToIndicator slides under the selected system.
     */
    private RelativeLayout mRlytDeviceSegmentLine;
    private ImageView mIvIndicator;
    private TextView mTvDeviceCount;// 第几个部件
    private TextView mTvCurrentSys;// 当前是哪个系统
    private TextView mTvAllSys;// 一共有多少个部件

    /**
     * Its background shows the last result through setLastView and is made transparent while a
     * scan runs, so the rotating ring can be seen.
     */
    private ImageView mIvCar;
    /**
     * Made visible and rotated when a scan starts, slowed when the receiver reaches device index
     * 18, and hidden by hideIvCarRing once the result is shown.
     */
    private ImageView mIvCarRing;

    /**
     * Animated out and back in at the end of an exam or on timeout; the view swap is done in the
     * out-animation's end callback, so it happens while the block is off screen.
     */
    private LinearLayout mLlytCarAndScan;
    private LinearLayout mLlytLastStatus;// 体检结果的LinearLayout

    /**
     * Filled by initViewWithLastStatus via setLastView; the time view also shows the
     * never-examined and please-confirm texts.
     */
    private TextView mTvLastResult;
    private TextView mTvLastResultDetail;
    private TextView mTvLastResultTime;

    /**
     * Spacer views whose layout height ViewWrapper animates between 0 and 32 pixels, hiding or
     * showing the last-exam guide.
     */
    private View mVSpace1;
    private View mVSpace2;

    // endregion

    // region ************************扫描状态************************
    private VcSysDeviceAdapter mSysDeviceAdapter;// 当前显示的系统
    private VcSysDeviceScanningAdapter mSysDeviceScanningAdapter;// 左边滚动的单个部件

    /**
     * Master device list loaded from SQLite. Index i holds device number i+1: indexes 0-4 are
     * power, 5-6 power supply, 7-8 assist and 9-20 VCU. Each device's hasChecked flag makes a
     * repeated packet for the same index a no-op. The list is replaced by a fresh query at every
     * exam start.
     */
    private ArrayList<SysDevice> mDeviceAllList;
    /**
     * Set from the stored version in loadDataFromSharedPreferences. It is also the what value that
     * routes a message to the final-device branch of handleMessage.
     */
    private int mAllDeviceCount;//一共有多少个部件，21 或 7

    /**
     * Reset to false by sendData and set to true by the receiver when the first checking bit is at
     * index 0. LocalBroadcastManager delivers broadcasts on the main looper, so the receiver and
     * the timeout branch read and write it on the same thread.
     */
    private boolean isExaming;
    // endregion

    // region ************************SharedPreference*************************
    private boolean mPersLastPowerStatusFlag;// 上次动力系统状态
    private boolean mPersLastPowerSupplyStatusFlag;// 上次电源系统状态
    private boolean mPersLastAssistStatusFlag;// 上次辅助系统状态
    private boolean mPersLastVcuStatusFlag;// 上次整车控制器状态
    /**
     * Picks the branch in initViewWithLastStatus. It is set to 0 at exam start, then to 1 at the
     * end if a counted fault flag is true, or to 2 by the timeout. The four flags above go only
     * from false to true during a scan, and a true flag means some device in that system reported
     * a fault.
     */
    private int mPersLastStatus;

    /**
     * Time of the last exam start, formatted by getExamineFormatTime. Null means never examined:
     * clickSys then refuses, and initViewWithLastStatus shows the never-examined text.
     */
    private String mPersLastExamineTime;

    /**
     * Created in loadDataFromSharedPreferences; initView, the handler and the receiver all read
     * the current version through it.
     */
    private SharedPreferencesUtil mSpu;
    // endregion

    // region ************************其它************************
    private Context mContext;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private LouReceiver mReceiver;
    /**
     * Used to lock and unlock the app's tabs while an exam runs.
     */
    private LocalApp mLocalApp;
    // endregion

    // region ************************onHandler*************************
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 102 re-broadcasts ACTION_MY_BROADCASTRECEIVE, 101 is the timeout, and
            // everything else is a device index. Because mAllDeviceCount is 21 or 7, both 101 and
            // 102 also fail every index test below, so each reaches only its own branch.
            if (msg.what == 102) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_MY_BROADCASTRECEIVE));
            }
            if (msg.what == 101) {
                // Still false means no packet with index 0 arrived within the eight seconds, so
                // the exam is treated as timed out.
                if (!isExaming) {
                    AnimatorSet carAndScanOut = AnimatorUtil.animTo(mLlytCarAndScan, AnimatorUtil.ANIM_B2T_OUT);
                    carAndScanOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 自己超时
                            mPersLastStatus = 2;
                            saveLastStatusToSharePreference(mPersLastStatus);
                            // Grow the spacers back to 32 pixels and hide the labels and device
                            // lists, returning to the idle layout.
                            performAnimateIn(mVSpace1);
                            performAnimateIn(mVSpace2);
                            mTvSysPower.setVisibility(View.GONE);
                            mTvSysPowerSupply.setVisibility(View.GONE);
                            mTvSysAssist.setVisibility(View.GONE);
                            mTvSysVcu.setVisibility(View.GONE);
                            mRlytDeviceSegmentLine.setVisibility(View.GONE);
                            mLvDevices.setVisibility(View.GONE);
                            mLvDevices.startAnimation(AnimationUtil.animTo(AnimationUtil.ANIM_T2B_OUT));
                            mLlytScaning.setVisibility(View.GONE);
                            initViewWithLastStatus();
                            // Must come after initViewWithLastStatus, which writes the exam time
                            // into this same view.
                            mTvLastResultTime.setText(R.string.vc_please_confirm);
                            mLlytLastStatus.setVisibility(View.VISIBLE);
                            AnimatorUtil.animTo(mLlytLastStatus, AnimatorUtil.ANIM_T2B_IN).start();
                            AnimatorSet carAndScanIn = AnimatorUtil.animTo(mLlytCarAndScan, AnimatorUtil.ANIM_T2B_IN);
                            carAndScanIn.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Runs once the block is back on screen: stops the ring,
                                    // clears the selected system, unlocks rows and tabs, and calls
                                    // VcBaseFragment.setCurrentFragment(1).
                                    hideIvCarRing();
                                    clearSysSelectedStatus();
                                    recoverScene();
                                    VcBaseFragment.setCurrentFragment(1);
                                }
                            });
                            carAndScanIn.start();
                        }
                    });
                    carAndScanOut.start();
                }
            }
            // Comes from the receiver's index-0 case, which leaves what at its default 0.
            if (msg.what == 0) {
                // 滚动列表的第0项
                mSysDeviceScanningAdapter.getItem(msg.what).setSysDeviceScanningStatusId(R.string.vc_scanning);
                mSysDeviceScanningAdapter.notifyDataSetChanged();
            } else if (msg.what == mAllDeviceCount) {
                // 最后一个部件
                mTvDeviceCount.setText(msg.what + "");

                // 滚动列表条目
                showCurrentScanningItem(msg.what);

                // The last device sits at index mAllDeviceCount - 1, for example 20 of 21; the
                // hasChecked guard makes a repeated final packet do nothing.
                SysDevice deviceLast = mDeviceAllList.get(msg.what - 1);
                if (!deviceLast.isHasChecked()) {
                    // Marks the last device and sets the label of the system it belongs to.
                    setTheEndDeviceViewAndData(deviceLast, msg);// arg2 one or zero

                    // With VCU, all four flags must be false. Without VCU only power and power
                    // supply count, matching its 5 + 2 = 7 devices. For example, power false and
                    // supply true gives status 1. A version matching neither case leaves isAllFine
                    // false, so status is 1.
                    boolean isAllFine = false;
                    // 判断此次是好还是坏
                    switch (mSpu.getCurrentVersion()) {
                        case Constants.VERSION_WITH_VCU:
                            if (!mPersLastPowerStatusFlag
                                    && !mPersLastPowerSupplyStatusFlag
                                    && !mPersLastAssistStatusFlag
                                    && !mPersLastVcuStatusFlag) {
                                isAllFine = true;
                            }
                            break;
                        case Constants.VERSION_WITHOUT_VCU:
                            if (!mPersLastPowerStatusFlag
                                    && !mPersLastPowerSupplyStatusFlag) {
                                isAllFine = true;
                            }
                            break;
                    }
                    if (isAllFine) {
                        mPersLastStatus = 0;
                    } else {
                        mPersLastStatus = 1;
                    }

                    saveLastStatusToSharePreference(mPersLastStatus);// 将刚刚体检的结果保存到SharedPreference

                    saveDataToSQLite();// 将最新的部件数据保存到SQLite

                    // Same out-then-in sequence as the timeout, but the labels and device lists
                    // stay visible so the user can see the per-device results.
                    AnimatorSet carAndScanOut = AnimatorUtil.animTo(mLlytCarAndScan, AnimatorUtil.ANIM_B2T_OUT);
                    carAndScanOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            initViewWithLastStatus();
                            mLlytScaning.setVisibility(View.GONE);
                            mLlytLastStatus.setVisibility(View.VISIBLE);
                            AnimatorUtil.animTo(mLlytLastStatus, AnimatorUtil.ANIM_T2B_IN).start();
                            AnimatorSet carAndScanIn = AnimatorUtil.animTo(mLlytCarAndScan, AnimatorUtil.ANIM_T2B_IN);
                            carAndScanIn.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hideIvCarRing();
                                    recoverScene();
                                    VcBaseFragment.setCurrentFragment(1);
                                }
                            });
                            carAndScanIn.start();
                        }
                    });
                    carAndScanOut.start();
                }

            } else if (msg.what > 0 && msg.what < mAllDeviceCount) {
                updateVcView(msg.arg1, msg.what, msg.arg2);
            }
        }
    };

    /**
     * indicator is the 1-based index of the device now in progress, so device indicator-1 is the
     * one just finished. The system switch runs before the fault check, so a faulty last device of
     * the old system can overwrite the fine label that updateSysStatus just set. For example, at
     * indicator 5 power is first set fine, then set wrong if device index 4 failed.
     */
    private void updateVcView(final int strSysId, final int indicator, final int lastDeviceBit) {
        SysDevice deviceLast = mDeviceAllList.get(indicator - 1);
        if (!deviceLast.isHasChecked()) {
            deviceLast.setHasChecked(true);
            mTvCurrentSys.setText(getStr(strSysId));
            mTvDeviceCount.setText("" + indicator);// 1 ~ mAllDeviceCount - 1
            // At 5, 7 and 9 the in-progress device is the first of a new system: power supply,
            // assist and VCU in turn.
            if (indicator == 5 || indicator == 7 || indicator == 9) {
                // 更新系统选中状态
                updateSysStatus(strSysId);
            }
            // Fault bit 1 marks the device as needing a check. Indicators 1-5 map to power, 6-7 to
            // power supply, 8-9 to assist and above 9 to VCU, which are finished devices 0-4, 5-6,
            // 7-8 and 9 upward. Each flag guard changes a system's label to wrong only once per
            // exam.
            if (lastDeviceBit == 1) {
                deviceLast.setSysDeviceStatus(getStr(R.string.vc_please_check_device));
                deviceLast.setSysDeviceStatusImageId(R.drawable.vc_device_error);
                if (indicator > 9) {
                    if (!mPersLastVcuStatusFlag) {
                        updateTvSysStatusToWrong(mTvSysVcu);
                        mPersLastVcuStatusFlag = true;
                    }
                } else if (indicator <= 9 && indicator > 7) {
                    if (!mPersLastAssistStatusFlag) {
                        updateTvSysStatusToWrong(mTvSysAssist);
                        mPersLastAssistStatusFlag = true;
                    }
                } else if (indicator <= 7 && indicator > 5) {
                    if (!mPersLastPowerSupplyStatusFlag) {
                        updateTvSysStatusToWrong(mTvSysPowerSupply);
                        mPersLastPowerSupplyStatusFlag = true;
                    }
                } else if (indicator <= 5 && indicator > 0) {
                    if (!mPersLastPowerStatusFlag) {
                        updateTvSysStatusToWrong(mTvSysPower);
                        mPersLastPowerStatusFlag = true;
                    }
                }
            } else {
                deviceLast.setSysDeviceStatus(getStr(R.string.vc_device_fine));
                deviceLast.setSysDeviceStatusImageId(R.drawable.vc_device_status_fine);
            }
            showCurrentItem(indicator);
            showCurrentScanningItem(indicator);
            mSysDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the row of the in-progress device within the current system's list: 3 goes to row
     * 3, 6 to row 1 (6 - 5), 9 to row 0 and 12 to row 3 (12 - 9). 0 and negative values do
     * nothing.
     */
    public void showCurrentItem(int item) {
        if (item > 8) {
            mLvDevices.smoothScrollToPosition(item - 9);
        } else if (item > 6) {
            mLvDevices.smoothScrollToPosition(item - 7);
        } else if (item > 4) {
            mLvDevices.smoothScrollToPosition(item - 5);
        } else if (item > 0) {// 0 ~ 4
            mLvDevices.smoothScrollToPosition(item);
        }
    }

    /**
     * Selects the new system, slides the indicator, reloads the device list, and sets the previous
     * system's label to fine if its flag is still false. Power is first in the scan, so its case
     * has no previous system to settle.
     */
    private void updateSysStatus(int strSys) {
        clearSysSelectedStatus();
        switch (strSys) {
            case R.string.vc_sys_power:
                mIvSysPower.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                animToIndicator(0);
                mSysDeviceAdapter.removeAllDevices();
                initSysDevicePowerData();
                break;
            case R.string.vc_sys_power_supply:
                mIvSysPowerSupply.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                animToIndicator(1);
                mSysDeviceAdapter.removeAllDevices();
                initSysDevicePowerSupplyData();
                if (!mPersLastPowerStatusFlag) {
                    updateTvSysStatusToFine(mTvSysPower);
                }
                break;
            case R.string.vc_sys_assist:
                mIvSysAssist.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                animToIndicator(2);
                mSysDeviceAdapter.removeAllDevices();
                initSysDeviceAssistData();
                if (!mPersLastPowerSupplyStatusFlag) {
                    updateTvSysStatusToFine(mTvSysPowerSupply);
                }
                break;
            case R.string.vc_sys_vcu:
                mIvSysVcu.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                animToIndicator(3);
                mSysDeviceAdapter.removeAllDevices();
                initSysDeviceVcuData();
                if (!mPersLastAssistStatusFlag) {
                    updateTvSysStatusToFine(mTvSysAssist);
                }
                break;
        }
    }

    /**
     * Undoes what the examine click locked: rows, tabs, and the handling flag saved as true before
     * the scan.
     */
    private void recoverScene() {
        setLlytVcSysCanClick(true);
        mLocalApp.setTabClickable(true);
        mSpu.saveHandlingArs(false);
    }


    /**
     * Handles the final device. With VCU it belongs to VCU; without VCU it is index 6, in power
     * supply. Unlike updateVcView, this also sets the fine label here, because no later system
     * switch will do it.
     */
    private void setTheEndDeviceViewAndData(SysDevice deviceLast, Message msg) {
        deviceLast.setHasChecked(true);
        if (msg.arg2 == 1) {
            deviceLast.setSysDeviceStatus(getStr(R.string.vc_please_check_device));
            deviceLast.setSysDeviceStatusImageId(R.drawable.vc_device_error);
        } else {
            deviceLast.setSysDeviceStatus(getStr(R.string.vc_device_fine));
            deviceLast.setSysDeviceStatusImageId(R.drawable.vc_device_status_fine);
        }

        switch (mSpu.getCurrentVersion()) {
            case Constants.VERSION_WITH_VCU:
                if (msg.arg2 == 1) {
                    if (!mPersLastVcuStatusFlag) {
                        updateTvSysStatusToWrong(mTvSysVcu);
                        mPersLastVcuStatusFlag = true;
                    }
                } else {
                    if (!mPersLastVcuStatusFlag) {
                        updateTvSysStatusToFine(mTvSysVcu);
                    }
                }
                break;
            case Constants.VERSION_WITHOUT_VCU:
                if (msg.arg2 == 1) {
                    if (!mPersLastPowerSupplyStatusFlag) {
                        updateTvSysStatusToWrong(mTvSysPowerSupply);
                        mPersLastPowerSupplyStatusFlag = true;
                    }
                } else {
                    if (!mPersLastPowerSupplyStatusFlag) {
                        updateTvSysStatusToFine(mTvSysPowerSupply);
                    }
                }
                break;
        }

        mSysDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the whole list, including each device's status text and image, so the next launch
     * shows the latest per-device results; the manager is opened and closed on each call.
     */
    private void saveDataToSQLite() {
        VcDBManager vcDBManager = new VcDBManager(mContext);
        vcDBManager.updateDeviceList(mDeviceAllList);
        vcDBManager.close();
    }

    /**
     * 保存体检结果到SharedPreference中
     *
     * @param status 0 非常好，1 需要维护，2 超时了，需要重新检查
     */
    protected void saveLastStatusToSharePreference(int status) {
        // 体检时间
        mSpu.saveLastExamineTime(mPersLastExamineTime);
        // All six values are read from fields. Every caller passes mPersLastStatus as the
        // argument, so the saved status matches it.
        mSpu.saveLastStatus(mPersLastStatus);
        mSpu.saveLastPowerStatus(mPersLastPowerStatusFlag);
        mSpu.saveLastPowerSupplyStatus(mPersLastPowerSupplyStatusFlag);
        mSpu.saveLastAssistStatus(mPersLastAssistStatusFlag);
        mSpu.saveLastVcuStatus(mPersLastVcuStatusFlag);
    }
    // endregion

    // region ************************初始化************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs before registerReceiver, so any packet handled later finds mSpu and the
        // device list ready. getActivity is already set by the time onCreate runs.
        super.onCreate(savedInstanceState);
        initData();
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs after onCreate, so initView can rely on mSpu, mAllDeviceCount and
        // mDeviceAllList.
        View view = inflater.inflate(R.layout.fragment_vc, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    /**
     * Preferences load first, because loadDataFromSQLite uses mSpu and compares the list size with
     * mAllDeviceCount.
     */
    private void initData() {
        mContext = getActivity();
        mLocalApp = (LocalApp) mContext.getApplicationContext();
        loadDataFromSharedPreferences();
        loadDataFromSQLite();
    }

    private void initView(View view) {
        mBtnExamine = (Button) view.findViewById(R.id.btn_vc_examine);
        mBtnExamine.setOnClickListener(this);

        mLlytLastStatus = (LinearLayout) view.findViewById(R.id.llyt_vc_last_status);
        mLlytScaning = (LinearLayout) view.findViewById(R.id.llyt_vc_status_scaning);

        mTvSysPower = (TextView) view.findViewById(R.id.tv_vc_sys_power);
        mTvSysPowerSupply = (TextView) view.findViewById(R.id.tv_vc_sys_power_supply);
        mTvSysAssist = (TextView) view.findViewById(R.id.tv_vc_sys_assist);
        mTvSysVcu = (TextView) view.findViewById(R.id.tv_vc_sys_vcu);

        mVSpace1 = view.findViewById(R.id.v_vc_space_1);
        mVSpace2 = view.findViewById(R.id.v_vc_space_2);

        mLvDevices = (ListView) view.findViewById(R.id.lv_vc_devices);// 显示单个系统下有几个部件
        mSysDeviceAdapter = new VcSysDeviceAdapter(mContext);
        mLvDevices.setAdapter(mSysDeviceAdapter);
        // Replayed by each startLayoutAnimation call in the initSysDevice*Data methods, so a newly
        // shown system's rows slide in from right to left, in order.
        LayoutAnimationController lac =
                new LayoutAnimationController(AnimationUtil.animTo(AnimationUtil.ANIM_R2L_IN));
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        mLvDevices.setLayoutAnimation(lac);

        // 不可以滑动，显示扫描
        mLvDevicesScanning = (ListView) view.findViewById(R.id.lv_vc_devices_scanning);
        mSysDeviceScanningAdapter = new VcSysDeviceScanningAdapter(mContext);
        mLvDevicesScanning.setAdapter(mSysDeviceScanningAdapter);
        // Fills the scanning list with every device in mDeviceAllList, each marked not scanned.
        initDeviceScanningData();

        /************************系统************************/
        // RelativeLayout内容
        mIvSysPower = (ImageView) view.findViewById(R.id.img_vc_sys_power);
        mIvSysPowerSupply = (ImageView) view.findViewById(R.id.img_vc_sys_power_supply);
        mIvSysAssist = (ImageView) view.findViewById(R.id.img_vc_sys_assist);
        mIvSysVcu = (ImageView) view.findViewById(R.id.img_vc_sys_vcu);

        // 汽车模型下的系统，指示第几项选中
        mLlytSysPower = (LinearLayout) view.findViewById(R.id.llyt_vc_sys_power);
        mLlytSysPowerSupply = (LinearLayout) view.findViewById(R.id.llyt_vc_sys_power_supply);
        mLlytSysAssist = (LinearLayout) view.findViewById(R.id.llyt_vc_sys_assist);
        mLlytSysVcu = (LinearLayout) view.findViewById(R.id.llyt_vc_sys_vcu);

        mLlytSysPower.setOnClickListener(this);
        mLlytSysPowerSupply.setOnClickListener(this);
        mLlytSysAssist.setOnClickListener(this);
        mLlytSysVcu.setOnClickListener(this);

        // A version matching neither constant leaves the layout's own visibility for these rows.
        switch (mSpu.getCurrentVersion()) {
            case Constants.VERSION_WITH_VCU:
                mLlytSysVcu.setVisibility(View.VISIBLE);
                mLlytSysAssist.setVisibility(View.VISIBLE);
                break;
            case Constants.VERSION_WITHOUT_VCU:
                mLlytSysVcu.setVisibility(View.GONE);
                mLlytSysAssist.setVisibility(View.GONE);
                break;
        }

        /************************汽车************************/

        mIvCar = (ImageView) view.findViewById(R.id.img_vc_car); // 体检后动画
        mIvCarRing = (ImageView) view.findViewById(R.id.img_vc_car_ring);// 体检后不精确转动
        mIvCar.setOnClickListener(this);

        mRlytDeviceSegmentLine = (RelativeLayout) view.findViewById(R.id.rlyt_vc_device_segment_line);
        mIvIndicator = (ImageView) view.findViewById(R.id.iv_vc_indicator);
        mTvDeviceCount = (TextView) view.findViewById(R.id.tv_vc_status_scanning_count);
        mTvCurrentSys = (TextView) view.findViewById(R.id.tv_vc_status_scanning_current_sys);
        mTvAllSys = (TextView) view.findViewById(R.id.tv_vc_status_scanning_all);

        mTvAllSys.setText(mAllDeviceCount + "");

        mLlytCarAndScan = (LinearLayout) view.findViewById(R.id.llyt_vc_car_and_scan);

        /************************最后一次检测结果************************/
        mTvLastResult = (TextView) view.findViewById(R.id.tv_vc_last_result);// 强化记录
        mTvLastResultDetail = (TextView) view.findViewById(R.id.tv_vc_last_result_detail);// 友情提示
        mTvLastResultTime = (TextView) view.findViewById(R.id.tv_vc_last_result_time);

        // Shows the stored result as soon as the view exists.
        initViewWithLastStatus();
    }

    /**
     * A null time shows the never-examined text and leaves the car and result views unchanged.
     * Otherwise the status picks the car background, result text, color and detail. A status
     * outside 0-2 updates only the time.
     */
    private void initViewWithLastStatus() {
        if (mPersLastExamineTime != null) {
            mTvLastResultTime.setText(mPersLastExamineTime);
            switch (mPersLastStatus) {
                case 0:
                    setLastView(R.drawable.img_vc_car_bg,
                            R.string.vc_health, R.color.vc_car_ring_bg,
                            R.string.vc_health_fine);
                    break;
                case 1:
                    setLastView(R.drawable.img_vc_car_bg_error,
                            R.string.vc_error, R.color.red,
                            R.string.vc_health_error);
                    break;
                case 2:
                    setLastView(R.drawable.img_vc_car_bg_error,
                            R.string.vc_no_info, R.color.red,
                            R.string.vc_exmine_error);
                    break;
            }
        } else {
            mTvLastResultTime.setText("您还没有体检过");
        }
    }
    // endregion

    // region ************************onClick*************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_vc_sys_power:
                // clickSys decides whether the system may be opened, and it also clears the
                // previous selection first.
                if (clickSys()) {
                    animToIndicator(0);
                    mIvSysPower.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                    initSysDevicePowerData();
                }
                break;
            case R.id.llyt_vc_sys_power_supply:
                if (clickSys()) {
                    animToIndicator(1);
                    mIvSysPowerSupply.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                    initSysDevicePowerSupplyData();
                }
                break;
            case R.id.llyt_vc_sys_assist:
                if (clickSys()) {
                    animToIndicator(2);
                    mIvSysAssist.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                    initSysDeviceAssistData();
                }
                break;
            case R.id.llyt_vc_sys_vcu:
                if (clickSys()) {
                    animToIndicator(3);
                    mIvSysVcu.setBackgroundResource(R.drawable.bg_vc_sys_selected);
                    initSysDeviceVcuData();
                }
                break;
            case R.id.btn_vc_examine:
                // 体检前先判断是不是连接上了
                if (MainActivity.bindsuccess) {
                    mSpu.saveHandlingArs(true);
                    resetDataToClickExamine();
                    resetViewToClickExamine();
                    sendData();
                } else {
                    ToastUtil.show(mContext, R.string.vc_not_connected_device);
                }
                break;
        }
    }

    /**
     * Reads the indicator's current width and slides it to a slot out of 4 with VCU or 2 without.
     * For example, position 1 of 2 is the power-supply slot.
     */
    private void animToIndicator(int position) {
        int bgWidth = mIvIndicator.getWidth();
        int totalPosition = mSpu.getCurrentVersion() == Constants.VERSION_WITH_VCU ? 4 : 2;
        AnimatorUtil.getLeftRightAnim(mContext, mIvIndicator,
                position, totalPosition, bgWidth).start();
    }

    /**
     * Returns true if an exam has been recorded and it did not time out, after showing each
     * system's stored result text. Otherwise it shows a toast asking the user to examine first and
     * changes nothing.
     */
    private boolean clickSys() {
        boolean canClick = false;
        if (mPersLastExamineTime == null || mPersLastStatus == 2) {
            ToastUtil.show(mContext, R.string.vc_please_click_examine);
        } else {
            canClick = true;
            clearSysSelectedStatus();

            // 用户点开任一系统就让他进去，隐藏上次体检指南内容
            performAnimateOut(mVSpace1);
            performAnimateOut(mVSpace2);

            setSysTvText(mTvSysPower, mPersLastPowerStatusFlag);
            setSysTvText(mTvSysPowerSupply, mPersLastPowerSupplyStatusFlag);
            setSysTvText(mTvSysAssist, mPersLastAssistStatusFlag);
            setSysTvText(mTvSysVcu, mPersLastVcuStatusFlag);

            mTvSysPower.setVisibility(View.VISIBLE);
            mTvSysPowerSupply.setVisibility(View.VISIBLE);
            mTvSysAssist.setVisibility(View.VISIBLE);
            mTvSysVcu.setVisibility(View.VISIBLE);

            mRlytDeviceSegmentLine.setVisibility(View.VISIBLE);
            mLvDevices.setVisibility(View.VISIBLE);
        }

        return canClick;
    }

    /**
     * Shows stored results as plain text, with no icon: red please-check if the flag is true,
     * otherwise the fine color.
     */
    private void setSysTvText(TextView tv, boolean status) {
        tv.setTextSize(12f);
        tv.setCompoundDrawables(null, null, null, null);
        if (status) {
            tv.setText(R.string.vc_please_check_system);
            tv.setTextColor(getCol(R.color.red));
        } else {
            tv.setText(R.string.vc_fine);
            tv.setTextColor(getCol(R.color.vc_car_ring_bg));
        }
    }

    /**
     * Devices 0-4 are the power system; each initSysDevice*Data method clears the adapter, adds
     * its slice, refreshes, and replays the row animation.
     */
    private void initSysDevicePowerData() {
        mSysDeviceAdapter.removeAllDevices();
        for (int i = 0; i < 5; i++) {
            SysDevice sysDevice = mDeviceAllList.get(i);
            mSysDeviceAdapter.addSysDevice(sysDevice);
        }
        mSysDeviceAdapter.notifyDataSetChanged();
        mLvDevices.startLayoutAnimation();
    }

    private void initSysDevicePowerSupplyData() {
        mSysDeviceAdapter.removeAllDevices();
        for (int i = 5; i < 7; i++) {
            SysDevice sysDevice = mDeviceAllList.get(i);
            mSysDeviceAdapter.addSysDevice(sysDevice);
        }
        mSysDeviceAdapter.notifyDataSetChanged();
        mLvDevices.startLayoutAnimation();
    }

    private void initSysDeviceAssistData() {
        mSysDeviceAdapter.removeAllDevices();
        for (int i = 7; i < 9; i++) {
            SysDevice sysDevice = mDeviceAllList.get(i);
            mSysDeviceAdapter.addSysDevice(sysDevice);
        }
        mSysDeviceAdapter.notifyDataSetChanged();
        mLvDevices.startLayoutAnimation();
    }

    /**
     * Reads indexes 9 to 20, which exist when the list holds 21 devices.
     */
    private void initSysDeviceVcuData() {
        mSysDeviceAdapter.removeAllDevices();
        for (int i = 9; i < 21; i++) {
            SysDevice sysDevice = mDeviceAllList.get(i);
            mSysDeviceAdapter.addSysDevice(sysDevice);
        }
        mSysDeviceAdapter.notifyDataSetChanged();
        mLvDevices.startLayoutAnimation();
    }

    /**
     * isExaming is cleared before the timer starts, so only a packet arriving after this call can
     * prevent the timeout. The worker thread only sleeps and posts 101, and handleMessage runs it
     * on the Handler's looper. If the sleep is interrupted, no timeout is posted.
     */
    private void sendData() {
        isExaming = false;
        BluetoothUtil.getInstance().send(DATA_START);
        setLlytVcSysCanClick(false);
        mLocalApp.setTabClickable(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(IS_EXAMING_DELAY_TIME);
                    Message message = Message.obtain();
                    message.what = 101;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void setLlytVcSysCanClick(boolean canClick) {
        mLlytSysPower.setClickable(canClick);
        mLlytSysPowerSupply.setClickable(canClick);
        mLlytSysAssist.setClickable(canClick);
        mLlytSysVcu.setClickable(canClick);
    }

    // 模拟测试
    private void louTestSendData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("MainActivity", "开始发广播咯");
                LocalApp localApp = ((LocalApp) getActivity().getApplicationContext());
                setLlytVcSysCanClick(false);
                localApp.setTabClickable(false);
                localApp.setIndex(0);
                while (localApp.getIndex() < localApp.list.size() - 1) {
                    try {
                        Message message = Message.obtain();
                        message.what = 102;
                        mHandler.sendMessage(message);
                        localApp.setIndex(localApp.getIndex() + 1);
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                localApp.setIndex(0);
            }
        });
        thread.start();
    }

    // endregion

    // region ************************扫描状态界面的显示************************

    public void showCurrentScanningItem(int current) {
        if (mSysDeviceScanningAdapter.getCount() != mAllDeviceCount) {
            initDeviceScanningData();
        }
        mSysDeviceScanningAdapter.getItem(current - 1).setSysDeviceScanningStatusId(R.string.vc_scanned);
        if (current != mAllDeviceCount) {
            mSysDeviceScanningAdapter.getItem(current).setSysDeviceScanningStatusId(R.string.vc_scanning);
        }
        mSysDeviceScanningAdapter.notifyDataSetChanged();
        mLvDevicesScanning.setSelection(current - 1);
    }

    /**
     * Null-checked because the receiver can call it before the view exists.
     */
    private void slowTheAnimation() {
        if (mIvCarRing != null) {
            AnimatorUtil.animTo(mIvCarRing, AnimatorUtil.ANIM_IMG_ROTATE_SLOWLY).start();
        }
    }
    // endregion

    // region ************************SQLite*************************

    private void resetDataToClickExamine() {
        resetDeviceStatusToSQLite();
        resetLastStatusToSharePreference();
    }

    /**
     * Prepares the scanning layout before the start command is sent; it reads the new
     * mDeviceAllList, so it must follow resetDataToClickExamine.
     */
    private void resetViewToClickExamine() {
        // 体检指南和上次体检状态
        performAnimateOut(mVSpace1);
        performAnimateOut(mVSpace2);
        // The view is made GONE right away, so the out-animation is cut short rather than played
        // through.
        AnimatorUtil.animTo(mLlytLastStatus, AnimatorUtil.ANIM_B2T_OUT).start();
        mLlytLastStatus.setVisibility(View.GONE);

        // 系统选项卡内容
        resetTvSysStatus(mTvSysPower);
        resetTvSysStatus(mTvSysPowerSupply);
        resetTvSysStatus(mTvSysAssist);
        resetTvSysStatus(mTvSysVcu);

        // 里面是不是一闪一闪的
        animToTv();

        mRlytDeviceSegmentLine.setVisibility(View.VISIBLE);

        clearSysSelectedStatus(); // 重置系统

        // Power is selected first because scanning starts with devices 0-4.
        mIvSysPower.setBackgroundResource(R.drawable.bg_vc_sys_selected);
        animToIndicator(0);

        initSysDevicePowerData();
        initDeviceScanningData();
        mSysDeviceScanningAdapter.notifyDataSetChanged();

        // 部件
        mLvDevices.setVisibility(View.VISIBLE);

        mTvSysPower.setVisibility(View.VISIBLE);
        mTvSysPowerSupply.setVisibility(View.VISIBLE);
        mTvSysAssist.setVisibility(View.VISIBLE);
        mTvSysVcu.setVisibility(View.VISIBLE);

        mLlytScaning.setVisibility(View.VISIBLE);// 为了显示动画
        AnimatorUtil.animTo(mLlytScaning, AnimatorUtil.ANIM_B2T_IN).start();

        // Made visible before the rotation starts; hideIvCarRing hides it again at the end.
        mIvCarRing.setVisibility(View.VISIBLE);// 为了显示动画
        AnimatorUtil.animTo(mIvCarRing, AnimatorUtil.ANIM_IMG_ROTATE).start();

        mIvCar.setBackground(getResources().getDrawable(R.drawable.transparency));
    }

    /**
     * One Animation instance is shared by all four labels; updateTvSysStatusToFine and
     * updateTvSysStatusToWrong clear it per label.
     */
    private void animToTv() {
        Animation animation = AnimationUtil.animTo(AnimationUtil.ANIM_ROTATE);
        mTvSysPower.startAnimation(animation);
        mTvSysPowerSupply.startAnimation(animation);
        mTvSysAssist.startAnimation(animation);
        mTvSysVcu.startAnimation(animation);
    }

    /**
     * Resets every device record and then queries again, so mDeviceAllList holds the reset rows
     * rather than the old objects.
     */
    private void resetDeviceStatusToSQLite() {
        VcDBManager vcDBManager = new VcDBManager(mContext);
        vcDBManager.resetAllDevices();
        mDeviceAllList = vcDBManager.queryAllDevice();
        vcDBManager.close();
    }

    private void resetLastStatusToSharePreference() {
        mPersLastExamineTime = getExamineFormatTime();
        mPersLastStatus = 0;
        mPersLastPowerStatusFlag = false;
        mPersLastPowerSupplyStatusFlag = false;
        mPersLastAssistStatusFlag = false;
        mPersLastVcuStatusFlag = false;
        saveLastStatusToSharePreference(mPersLastStatus);
    }
    // endregion

    // region ************************初始化扫描状态列表的View************************

    private void clearSysSelectedStatus() {
        mIvSysPower.setBackgroundResource(R.drawable.bg_vc_sys_normal);
        mIvSysPowerSupply.setBackgroundResource(R.drawable.bg_vc_sys_normal);
        mIvSysAssist.setBackgroundResource(R.drawable.bg_vc_sys_normal);
        mIvSysVcu.setBackgroundResource(R.drawable.bg_vc_sys_normal);
    }

    /**
     * One row per device name, always starting at vc_scann_no; the touch listener is set again on
     * each rebuild.
     */
    private void initDeviceScanningData() {
        mSysDeviceScanningAdapter.removeAllDevices();
        for (SysDevice sysDevice : mDeviceAllList) {
            SysDeviceScanning sysDeviceScanning = new SysDeviceScanning(sysDevice.getSysDeviceName(),
                    R.string.vc_scann_no);
            mSysDeviceScanningAdapter.addSysDevice(sysDeviceScanning);
        }
        setLvCannotSlide(mLvDevicesScanning);
    }

    /*
    * lv不可以滑动，拦截滑动事件
    * */
    private void setLvCannotSlide(ListView lv) {
        // Consuming ACTION_MOVE stops the user from dragging the list, while taps and other events
        // still pass through.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    // endregion

    // region ************************自定义方法************************

    private void resetTvSysStatus(TextView tv) {
        // Shows only the waiting icon above the label: the text is emptied and its size set to 0.
        tv.setPadding(4, 4, 4, 4);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vc_device_wait, 0, 0);
        tv.setText("");
        tv.setTextSize(0f);
    }

    // 其实就是上次体检指南消失
    private void performAnimateOut(View view) {
        // ObjectAnimator finds getHeight and setHeight on the wrapper from the name "height".
        // Given one value, it starts from the current height and runs to 0 over 300 ms.
        ViewWrapper wrapper = new ViewWrapper(view);
        ObjectAnimator.ofInt(wrapper, "height", 0).setDuration(300).start();
    }

    private void performAnimateIn(View view) {
        ViewWrapper wrapper = new ViewWrapper(view);
        // 32 is written to LayoutParams.height, so it is in pixels.
        ObjectAnimator.ofInt(wrapper, "height", 32).setDuration(300).start();
    }

    /**
     * Sets the car background, the result text and its color, and the detail text from resource
     * ids.
     */
    private void setLastView(int imgBg, int tvResult, int tvResultColor, int tvDetail) {
        mIvCar.setBackgroundResource(imgBg);
        mTvLastResult.setText(tvResult);
        mTvLastResult.setTextColor(getCol(tvResultColor));
        mTvLastResultDetail.setText(tvDetail);
    }

    private int getCol(int id) {
        return getResources().getColor(id);
    }

    /**
     * Loads a view animation resource with mContext.
     */
    private Animation loadAnim(int id) {
        return AnimationUtils.loadAnimation(mContext, id);
    }

    /**
     * 接收广播
     */
    private void registerReceiver() {
        mReceiver = new LouReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, makeFilter());
    }

    /**
     * 取消接收广播
     */
    private void unRegisterReceiver() {
        // Null-checked so onDestroy does not fail if registration never happened.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        }
    }

    private IntentFilter makeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MY_BROADCASTRECEIVE);
        intentFilter.addAction(Actions.DATA_VC);
        return intentFilter;
    }

    /**
     * Exposes a view's layout height as a getter and setter pair for ObjectAnimator; requestLayout
     * makes each new height take effect.
     */
    private class ViewWrapper {
        View mView;

        ViewWrapper(View view) {
            mView = view;
        }

        public int getHeight() {
            return mView.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mView.getLayoutParams().height = height;
            mView.requestLayout();
        }
    }

    // 在进去前就应该初始化SharedPreference
    private void loadDataFromSharedPreferences() {
        // Built from the application context.
        mSpu = new SharedPreferencesUtil((mContext.getApplicationContext()));

        mPersLastStatus = mSpu.getLastStatus();
        mPersLastExamineTime = mSpu.getLastExamineTime();
        mPersLastPowerStatusFlag = mSpu.getLastPowerStatus();
        mPersLastPowerSupplyStatusFlag = mSpu.getLastPowerSupplyStatus();
        mPersLastAssistStatusFlag = mSpu.getLastAssistStatus();
        mPersLastVcuStatusFlag = mSpu.getLastVcuStatus();

        // A version matching neither case leaves mAllDeviceCount at 0.
        switch (mSpu.getCurrentVersion()) {
            case Constants.VERSION_WITH_VCU:
                mAllDeviceCount = 21;
                break;
            case Constants.VERSION_WITHOUT_VCU:
                mAllDeviceCount = 7;
                break;
        }
    }

    /**
     * If the stored row count differs from the expected total, for example 21 rows when the
     * version now needs 7, the database is reinitialised for the current version and queried
     * again.
     */
    private void loadDataFromSQLite() {
        VcDBManager vcDBManager = new VcDBManager(mContext);
        mDeviceAllList = vcDBManager.queryAllDevice();
        int deviceCount = mDeviceAllList.size();
        int version = mSpu.getCurrentVersion();
        Logger.e(TAG, "jjjjjjjjjjjjjjjj");
        if (deviceCount != mAllDeviceCount) {
            Logger.e(TAG, "iiiiiiiiiiiiiiiiiiii");
            vcDBManager.initDb(version);
            mDeviceAllList = vcDBManager.queryAllDevice();
        }
        vcDBManager.close();
    }

    // 更新大系统状态到“正常”
    private void updateTvSysStatusToFine(TextView tvSys) {
        // Clears the rotation from animToTv and the waiting icon, and restores the 12sp text that
        // resetTvSysStatus shrank to 0.
        tvSys.clearAnimation();
        tvSys.setCompoundDrawables(null, null, null, null);
        tvSys.setText(getStr(R.string.vc_fine));
        tvSys.setTextSize(12f);
        tvSys.setTextColor(getCol(R.color.vc_car_ring_bg));
        tvSys.setCompoundDrawablePadding(0);
    }

    // 更新大系统状态到“提示检查部件”
    private void updateTvSysStatusToWrong(TextView tvSys) {
        // Same steps as the fine version, but with the please-check text in red.
        tvSys.clearAnimation();
        tvSys.setCompoundDrawables(null, null, null, null);
        tvSys.setText(getStr(R.string.vc_please_check_system));
        tvSys.setTextSize(12f);
        tvSys.setTextColor(getCol(R.color.red));
        tvSys.setCompoundDrawablePadding(0);
    }

    /**
     * Cancels the view's property animation and hides the ring.
     */
    private void hideIvCarRing() {
        mIvCarRing.animate().cancel();
        mIvCarRing.setVisibility(View.GONE);
    }

    /**
     * Month, day and 24-hour time, formatted with Locale.CHINA.
     */
    private String getExamineFormatTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Shifts right and masks the lowest bit. For example, data 22 (10110 in binary) at position 2
     * gives 22 >> 2 = 5, and 5 & 1 = 1.
     */
    private int getBit(int data, int position) {
        return (data >> position) & 1;
    }

    private String getStr(int id) {
        return getResources().getString(id);
    }
    // endregion

    // region ************************广播接收************************

    class LouReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Actions.DATA_VC.equals(action)) {
                byte[] data = intent.getByteArrayExtra(
                        Actions.EXTRA_DATA);

                Message message = Message.obtain();
                int checkingOrChecked = DataParser.parseCheckingOrChecked(data);
                int flagBit = -1;

                if (checkingOrChecked == 0xAA) {// 最后一个部件的检测结果
                    int lastDeviceBit = -1;

                    // With VCU the last device's fault bit is bit 4 of parseVcuStatus2; without
                    // VCU it is bit 1 of the power-supply checking value. A version matching
                    // neither case sends nothing.
                    switch (mSpu.getCurrentVersion()) {
                        case Constants.VERSION_WITH_VCU:
                            int v2Data = DataParser.parseVcuStatus2(data);
                            lastDeviceBit = getBit(v2Data, 4);
                            // Setting what to mAllDeviceCount routes the message to the
                            // final-device branch.
                            message.what = mAllDeviceCount;
                            message.arg2 = lastDeviceBit;
                            mHandler.sendMessage(message);
                            break;
                        case Constants.VERSION_WITHOUT_VCU:
                            lastDeviceBit = getBit(DataParser.parsePowerSupplyStatusChecking(data), 1);
                            message.what = mAllDeviceCount; // 7
                            message.arg2 = lastDeviceBit;
                            mHandler.sendMessage(message);
                            break;
                    }
                }

                if (checkingOrChecked == 0x55) {// 检测进行中
                    // 当前正常状态值都保存到这里
                    int psData = DataParser.parsePowerStatus(data);
                    int pssData = DataParser.parsePowerSupplyStatus(data);
                    int asData = DataParser.parseAssistStatus(data);
                    int vcuData = DataParser.parseVcuStatus(data);
                    int vcu2Data = DataParser.parseVcuStatus2(data);

                    // Builds one character per device, in device order, from the checking bits: 5
                    // power and 2 power supply, plus 2 assist, 7 VCU and 5 VCU2 with VCU, giving
                    // 21 or 7 characters. The first "1" is the device in progress. For example,
                    // "0000001" gives index 6.
                    StringBuilder sb = new StringBuilder();

                    int psCheckingData = DataParser.parsePowerStatusChecking(data);
                    for (int i = 0; i < 5; i++) {
                        sb.append(getBit(psCheckingData, i));
                    }
                    int pssCheckingData = DataParser.parsePowerSupplyStatusChecking(data);
                    for (int i = 0; i < 2; i++) {
                        sb.append(getBit(pssCheckingData, i));
                    }
                    switch (mSpu.getCurrentVersion()) {
                        case Constants.VERSION_WITH_VCU:
                            int asCheckingData = DataParser.parseAssistStatusChecking(data);
                            for (int i = 0; i < 2; i++) {
                                sb.append(getBit(asCheckingData, i));
                            }
                            int vcuCheckingData = DataParser.parseVcuStatusChecking(data);
                            int vcu2CheckingData = DataParser.parseVcuStatus2Checking(data);
                            for (int i = 0; i < 7; i++) {
                                sb.append(getBit(vcuCheckingData, i));
                            }
                            for (int i = 0; i < 5; i++) {
                                sb.append(getBit(vcu2CheckingData, i));
                            }
                            break;
                        case Constants.VERSION_WITHOUT_VCU:
                            break;
                    }

                    // With no checking bit set, indexOf returns -1: no case matches, flagBit stays
                    // -1 and no message is sent. Without VCU the string has 7 characters, so cases
                    // 7 and above cannot occur.
                    int strSysIndex = sb.indexOf("1");
                    switch (strSysIndex) {
                        // Index 0 means the first device is in progress: the exam is marked live
                        // so the timeout will not fire, and a message with what 0 is sent.
                        case 0:
                            isExaming = true;
                            message.arg1 = strSysIndex;
                            mHandler.sendMessage(message);
                            break;
                        // Each case k reads the result bit of the finished device k-1 and puts the
                        // system of device k in arg1. For example, case 9 reads assist bit 1 and
                        // names the VCU system.
                        case 1:
                            flagBit = getBit(psData, 0);
                            message.arg1 = R.string.vc_sys_power;
                            break;
                        case 2:
                            flagBit = getBit(psData, 1);
                            message.arg1 = R.string.vc_sys_power;
                            break;
                        case 3:
                            flagBit = getBit(psData, 2);
                            message.arg1 = R.string.vc_sys_power;
                            break;
                        case 4:
                            flagBit = getBit(psData, 3);
                            message.arg1 = R.string.vc_sys_power;
                            break;
                        case 5:
                            flagBit = getBit(psData, 4);
                            message.arg1 = R.string.vc_sys_power_supply;
                            break;
                        case 6:
                            flagBit = getBit(pssData, 0);
                            message.arg1 = R.string.vc_sys_power_supply;
                            break;
                        case 7:
                            flagBit = getBit(pssData, 1);
                            message.arg1 = R.string.vc_sys_assist;
                            break;
                        case 8:
                            flagBit = getBit(asData, 0);
                            message.arg1 = R.string.vc_sys_assist;
                            break;
                        case 9:
                            flagBit = getBit(asData, 1);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 10:
                            flagBit = getBit(vcuData, 0);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 11:
                            flagBit = getBit(vcuData, 1);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 12:
                            flagBit = getBit(vcuData, 2);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 13:
                            flagBit = getBit(vcuData, 3);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 14:
                            flagBit = getBit(vcuData, 4);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 15:
                            flagBit = getBit(vcuData, 5);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 16:
                            flagBit = getBit(vcuData, 6);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 17:
                            flagBit = getBit(vcu2Data, 0);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 18:
                            flagBit = getBit(vcu2Data, 1);
                            message.arg1 = R.string.vc_sys_vcu;
                            slowTheAnimation(); // 最终扫描就慢下来
                            break;
                        case 19:
                            flagBit = getBit(vcu2Data, 2);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                        case 20:
                            flagBit = getBit(vcu2Data, 3);
                            message.arg1 = R.string.vc_sys_vcu;
                            break;
                    }

                    // The index-0 message was already sent in its case, so it is excluded here to
                    // avoid sending it twice.
                    if (flagBit != -1 && strSysIndex != 0) {
                        message.what = strSysIndex;
                        message.arg2 = flagBit;
                        mHandler.sendMessage(message);// arg2 one or zero
                    }
                }
            }
        }
    }

    // endregion

}
