/*
 * Shows vehicle fault warnings one after another when a local broadcast brings a status byte
 * array. The receiver turns selected bits into an 18-character flag string, matches each position
 * with the same-index row of the fault table, and posts one delayed Handler message per raised
 * fault. Each message is staggered by the alarm times of the faults before it. When a message
 * arrives, the fault icon is placed over the car image and pulsed, an alarm sounds the first time
 * that fault is seen, and the row is stored as played. isPlaying blocks new broadcasts until
 * message 101 closes the run 5.2 s after the last fault is shown.
 */
package com.telvitor.lande.lvjia.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.db.ArsTipsDBManager;
import com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.lvjia.obj.ArsTips;
import com.telvitor.lande.lvjia.utils.AlarmUtil;
import com.telvitor.lande.lvjia.utils.DataParser;
import com.telvitor.lande.lvjia.utils.IntentTools;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;

public class ArsTipsFragment extends Fragment {
	
	/**
	 * Number of faults in the current run. mArsCount (declared below the handler) counts down from
	 * this as each fault is shown.
	 */
	private int mBreakdownCount = 0; // 故障数
	private int mCarWidth;
	private int mCarHeight;
	private ImageView imgCar;
	private TextView tvBreakDownCount; // 故障总数
	private TextView tvBreakDownCurrentNum; // 当前正在显示的故障号
	private TextView tvArsTipsName;
	private ImageView ivArsTips;
	private ObjectAnimator mOa;
	/**
	 * Set when a run with at least one fault is scheduled. Cleared by message 101 or when a
	 * message arrives while this screen is not current.
	 */
	private boolean isPlaying;
	private ArsTipsDBManager mDBManager;
	private ArsTipsHistoryDBManager mHistoryDBManager;
	private AlarmUtil mAlarmUtil;
	SharedPreferencesUtil mSpu;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips messages that arrive when this activity is not current, so stale delayed
			// messages do not touch the views; the skipped run ends, so later data shows again.
			if (!IntentTools.isCurrentActivity(getActivity())) {
				mHandler.removeCallbacksAndMessages(null);
				isPlaying = false;
				return;
			}
			// 101 is the end-of-run message. Any other value is a fault id from the table.
			if (msg.what == 101) {
				isPlaying = false;
				ivArsTips.setVisibility(View.GONE);
				cancelAnim();
			} else {
				int arsId = msg.what;
				// Position text is total minus remaining. With 3 faults, the first message leaves
				// mArsCount at 2 and shows "1" of "3".
				mArsCount--;
				ivArsTips.setVisibility(View.GONE);
				tvBreakDownCount.setText(mBreakdownCount + "");
				tvBreakDownCurrentNum.setText((mBreakdownCount - mArsCount)
						+ "");
				ArsTips at = mDBManager.queryDeviceByID(arsId + "");
				// Ids above 7 need the second car picture. The tag holds the current drawable id,
				// so the image is only swapped when it differs.
				if (arsId > 7) {
					if ((Integer) imgCar.getTag() == R.drawable.ars_car_01) {
						imgCar.setImageResource(R.drawable.ars_car_02);
						imgCar.setTag(R.drawable.ars_car_02);
					}
				} else {
					if ((Integer) imgCar.getTag() == R.drawable.ars_car_02) {
						imgCar.setImageResource(R.drawable.ars_car_01);
						imgCar.setTag(R.drawable.ars_car_01);
					}
				}
				// The alarm only sounds on first display. Repeats from the unfiltered fallback are
				// shown silently.
				if (!at.isPlayed()) {
					int alarmType = mSpu.getAlarmType();
					if (alarmType == AlarmUtil.ALARM_VOICE) {
						mAlarmUtil.play(at.getArsTipsAlarmSrcId());
					} else {
						mAlarmUtil.alarm(alarmType);
					}
				}
				ivArsTips.setImageResource(at.getArsTipsImgId());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The icon view is fixed at 200 by 400 pixels, which replaces the WRAP_CONTENT
				// values above.
				float carImgWidth = 200.0f;
				float carImgHeight = 400.0f;
				params.width = (int) carImgWidth;
				params.height = (int) carImgHeight;
				// Stored margins are in a 640 by 690 reference frame and are scaled to the car
				// view's measured size. For example, marginLeft 320 with a 480-pixel-wide car
				// gives 320 / 640 * 480 = 240.
				double dw = at.getMarginLeft() * 1.0 / 640.0 * mCarWidth;
				params.leftMargin = (int) dw;
				double dh = at.getMarginTop() * 1.0 / 690.0 * mCarHeight;
				params.topMargin = (int) dh;
				ivArsTips.setLayoutParams(params);
				ivArsTips.setVisibility(View.VISIBLE);
				startAnim();
				tvArsTipsName.setText(at.getArsTipsNameId());
				at.setBreakdown(true);
				at.setPlayed(true);
				mDBManager.updateDevice(at);
				
				// The last fault stays on screen for 5200 ms before message 101 hides it and
				// allows a new run.
				if (mArsCount == 0) {
					// 故障提示结束
					mHandler.sendEmptyMessageDelayed(101, 5200);
				}
			}
		}
	};
	private int mArsCount;
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isPlaying
					&& Actions.DATA_NORMAL.equals(intent.getAction())) {
				// 提取故障内容，优先显示未播放过的故障
				mCarHeight = imgCar.getHeight();
				// Size is read here, not at view creation, because the car view only has its size
				// after layout. Before layout both values would be 0.
				mCarWidth = imgCar.getWidth();
				byte[] data = intent
						.getByteArrayExtra(Actions.EXTRA_DATA);
				ArrayList<ArsTips> arsTipsList = getArsDevicesByByteArrayWithFilter(
						context, data);
				mBreakdownCount = arsTipsList.size();
				// If every raised fault has been played already, the code falls back to all raised
				// faults so the current faults still show.
				if (mBreakdownCount == 0) {
					arsTipsList = getArsDevicesByByteArrayWithNoFilter(
							context, data);
					mBreakdownCount = arsTipsList.size();
				}
				mArsCount = mBreakdownCount;
				if (mBreakdownCount > 0) {
					isPlaying = true;
				}
				for (int i = 0; i < arsTipsList.size(); i++) {
					long delayTime = 0;
					// The delay is the sum of the alarm times of the earlier faults. Times 3000,
					// 2000 and 4000 give delays of 0, 3000 and 5000 ms.
					for (int j = 0; j <= i - 1; j++) {
						delayTime += arsTipsList.get(j).getArsTipsAlarmTime();
					}
					ArsTips arsTips = arsTipsList.get(i);
					arsTips.setArsTipsDate(new Date().getTime() / 1000);
					// Only faults not played before go into the history table, stamped with the
					// current time in epoch seconds.
					if (!arsTips.isPlayed()) {
						saveCurrentArsTipsToSQLite(arsTips);
					}
					Message msg = Message.obtain();
					msg.what = arsTips.getArsTipsId();
					mHandler.sendMessageDelayed(msg, delayTime);
				}
				arsTipsList.clear();
			} else if (Actions.GATT_DISCONNECTED
					.equals(intent.getAction())) {
			}
		}
	};
	
	private void saveCurrentArsTipsToSQLite(ArsTips arsTips) {
		mHistoryDBManager.insert(arsTips);
	}
	
	/**
	 * Returns 18 '0'/'1' characters in a fixed order taken from three parsed values. Position i
	 * refers to row i of ArsTipsDBManager.queryAll.
	 */
	public static String getParsedStrByByteArray(byte[] data) {
		int data5 = DataParser.parseArsTipsData5(data);
		int data18 = DataParser.parseArsTipsData18(data);
		int data19 = DataParser.parseArsTipsData19(data);
		StringBuilder sb = new StringBuilder();
		sb.append(getBit(data18, 3)).append(getBit(data18, 4))
				.append(getBit(data5, 0)).append(getBit(data5, 1))
				.append(getBit(data5, 5)).append(getBit(data5, 4))
				.append(getBit(data5, 7)).append(getBit(data5, 6))
				.append(getBit(data5, 3)).append(getBit(data5, 2))
				.append(getBit(data18, 2)).append(getBit(data19, 0))
				.append(getBit(data19, 1)).append(getBit(data18, 1))
				.append(getBit(data19, 2)).append(getBit(data19, 3))
				.append(getBit(data19, 4)).append(getBit(data19, 5));
		return new String(sb);
	}
	
	/**
	 * Returns bit shift of data. For 20 (binary 10100), shift 2 gives 1 and shift 3 gives 0.
	 */
	private static int getBit(int data, int shift) {
		return (data >> shift) & 0x1;
	}
	
	/**
	 * Needs at least 18 rows in the fault table, because every position of the flag string is
	 * indexed into allList.
	 */
	public static ArrayList<ArsTips> getArsDevicesByByteArrayWithNoFilter(
			Context context, byte[] byteData) {
		String data = getParsedStrByByteArray(byteData);
		ArsTipsDBManager dbManager = new ArsTipsDBManager(context);
		ArrayList<ArsTips> allList = dbManager.queryAll();
		dbManager.close();
		ArrayList<ArsTips> arsTipsList = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			ArsTips arsTips = allList.get(i);
			if (data.charAt(i) == '1') {
				arsTipsList.add(arsTips);
			}
		}
		return arsTipsList;
	}
	
	public static ArrayList<ArsTips> getArsDevicesByByteArrayWithFilter(
			Context context, byte[] byteData) {
		String data = getParsedStrByByteArray(byteData);
		ArsTipsDBManager dbManager = new ArsTipsDBManager(context);
		ArrayList<ArsTips> allList = dbManager.queryAll();
		dbManager.close();
		ArrayList<ArsTips> arsTipsList = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			ArsTips arsTips = allList.get(i);
			if (data.charAt(i) == '1') {
				// Same as the unfiltered version, except faults already marked played are skipped.
				if (!arsTips.isPlayed()) {
					arsTipsList.add(arsTips);
				}
			}
		}
		return arsTipsList;
	}
	
	private IntentFilter makeFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.GATT_DISCONNECTED);
		filter.addAction(Actions.DATA_NORMAL);
		return filter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpu = new SharedPreferencesUtil(getActivity()
				.getApplicationContext());
		mAlarmUtil = AlarmUtil.getIntance(getActivity());
		// The flag set here is cleared in onDestroy, so it is true only while this fragment
		// exists.
		mSpu.saveHandlingArs(true);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mGattReceiver, makeFilter());
		mHistoryDBManager = new ArsTipsHistoryDBManager(getActivity());
		// 没有数据再初始化
		mDBManager = new ArsTipsDBManager(getActivity());
		// The fault table is only seeded when empty, so played flags saved earlier survive a new
		// fragment.
		if (mDBManager.getDbCount() <= 0) {
			mDBManager.initDb();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ars_tips, container, false);
		initView(v);
		return v;
	}
	
	/**
	 * Alarms are stopped and the receiver unregistered here, matching the registration in
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		mAlarmUtil.stopAll();
		mSpu.saveHandlingArs(false);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mGattReceiver);
		mHistoryDBManager.close();
		mDBManager.close();
		super.onDestroy();
	}
	
	private void initView(View v) {
		imgCar = (ImageView) v.findViewById(R.id.iv_ars_car);
		// The tag starts as the first car picture so that the Integer cast in the handler always
		// finds a value.
		imgCar.setTag(R.drawable.ars_car_01);
		tvBreakDownCount = (TextView) v.findViewById(R.id.tv_ars_breakdown_count);
		tvBreakDownCurrentNum = (TextView) v
				.findViewById(R.id.tv_ars_breakdown_current_num);
		tvArsTipsName = (TextView) v.findViewById(R.id.tv_ars_tips_name);
		ivArsTips = (ImageView) v.findViewById(R.id.iv_ars_tips_img);
		// 变淡的动画
		mOa = ObjectAnimator.ofFloat(ivArsTips, "alpha", 0, 1);
		// Alpha goes from 0 to 1 over 800 ms and back, repeating without end, until message 101
		// cancels it.
		mOa.setDuration(800);
		mOa.setRepeatCount(-1);
		mOa.setRepeatMode(ValueAnimator.REVERSE);
	}
	
	private void startAnim() {
		mOa.start();
	}
	
	private void cancelAnim() {
		mOa.cancel();
	}
}
