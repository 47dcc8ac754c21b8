/*
 * Drives a settings screen that mixes options stored only on the phone (induction range, alarm
 * type, the ARS switch) with options read from and written to a Bluetooth device (backlight
 * colour, controller parameters, mileage calibration). Device requests leave as seven-int frames
 * through BluetoothUtil, and replies come back as local broadcasts that mGattReceiver decodes into
 * mControler and the widgets. The volatile flags needCompare, received and settingSuccess are
 * shared by that receiver, the Timer threads and mHandler, which moves timer and HTTP outcomes
 * onto the main thread. A read clears received, sends a request and starts a 3-second timer that
 * reports failure if no valid reply came. A write resends its frame every 500 ms until a returned
 * reply matches it or 21 sends have gone out.
 */
package com.telvitor.lande.lvjia.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvitor.api.DataUtil;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.adapter.VoltageSpinnerAdapter;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.constants.Constants;
import com.telvitor.lande.lvjia.constants.Data;
import com.telvitor.lande.lvjia.constants.URLs;
import com.telvitor.lande.lvjia.obj.Controler;
import com.telvitor.lande.lvjia.obj.RssiCounter;
import com.telvitor.lande.lvjia.obj.ShiftLevel;
import com.telvitor.lande.lvjia.utils.AlarmUtil;
import com.telvitor.lande.lvjia.utils.AppUtil;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.Conversion;
import com.telvitor.lande.lvjia.utils.HttpUtil;
import com.telvitor.lande.lvjia.utils.IntentTools;
import com.telvitor.lande.lvjia.utils.Logger;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.utils.ToastUtil;
import com.telvitor.lande.lvjia.view.CircleView;
import com.telvitor.lande.lvjia.view.ColorPickerView;
import com.telvitor.lande.lvjia.view.MySwitch;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for clicks, check boxes, radio groups, seek bars and MySwitch
 * changes, so each shared callback below dispatches on the id of the view that fired.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, MySwitch.OnChangeListener {

	private final String TAG = SettingActivity.class.getSimpleName();

	/**
	 * True when the next controller reply must be checked against mControler, or when the next
	 * backlight reply should open the colour picker; the receiver clears it after a comparison. It
	 * is volatile because ControlerTask sets it on a Timer thread while the receiver reads it on
	 * the main thread.
	 */
	private volatile boolean needCompare = false; // 是否比较参数
	/**
	 * Cleared before each read request and set by the receiver on the first valid reply. The
	 * 3-second timers report failure only while it is still false, and the receiver fills the form
	 * only while it is false.
	 */
	private volatile boolean received = false; // 是否接收到设备返回的参数
	/**
	 * Result of the last reply comparison, polled by ControlerTask to end the write loop.
	 * MSG_SET_CONTROLER_SUCCESS resets it so the next submit starts out unconfirmed.
	 */
	private volatile boolean settingSuccess = false; // 设置控制器参数是否成功

	/**
	 * Seven colours filled in initLamplightView; a device colour code n is shown as mColors[n -
	 * 1], so only codes 1 to 7 can be displayed.
	 */
	private int[] mColors = null; // 所有背光灯颜色
	private int mColorCode = 1; // 背光灯颜色编号 (对应 mColors[编号 - 1])
	/**
	 * Each timer is created by its start method and set back to null by its stop method, so a null
	 * field means no run of that kind is pending.
	 */
	private Timer mControlerTimer; // 控制器设置定时器
	private Timer mGetControlerTimer; // 获取控制器参数定时器
	private Timer mGetColorTimer; // 获取背光灯颜色定时器

	/**
	 * These what-codes are posted from Timer threads, the HTTP callbacks and the receiver, so
	 * every UI change they cause runs in handleMessage.
	 */
	private final int MSG_SET_CONTROLER_SUCCESS = 0; // 设置控制器参数成功
	private final int MSG_SET_CONTROLER_TIMEOUT = 1; // 设置控制器参数超时
	private final int MSG_GET_CONTROLER_SUCCESS = 3; // 获取控制器参数成功
	private final int MSG_GET_CONTROLER_FAILED = 4; // 获取控制器参数失败
	private final int MSG_GET_COLOR_SUCCESS = 5; // 获取背光灯颜色成功
	private final int MSG_GET_COLOR_FAILED = 6; // 获取背光灯颜色失败
	private final int MSG_GET_APP_VERSION = 7; // 获取应用版本信息

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread even when the message comes from a Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Posted by ControlerTask once a reply has matched the frame; it sends the frame from
			// sendCancelCmd, shows the values now held in mControler and stops the write timer.
			case MSG_SET_CONTROLER_SUCCESS:
				sendCancelCmd();
				mControlerViewHolder.txtCurrentElectricity.setText(mControler.getElectricity() + "A");
				mControlerViewHolder.txtCurrentVoltage.setText(mControler.getVoltage() + "V");
				settingSuccess = false;
				stopControlerTimer();
				dismissProgressDialog();
				ToastUtil.show(SettingActivity.this, R.string.setting_success);
				break;

			// Posted after 21 sends without a matching reply; the values on screen are left as
			// they were.
			case MSG_SET_CONTROLER_TIMEOUT:
				sendCancelCmd();
				ToastUtil.show(SettingActivity.this, R.string.setting_controler_timeout);
				stopControlerTimer();
				dismissProgressDialog();
				break;

			case MSG_GET_CONTROLER_SUCCESS:
				dismissProgressDialog();
				ToastUtil.show(SettingActivity.this, R.string.setting_text_get_controler_info_success);
				break;

			// Unchecking the controller box runs onCheckedChanged with false, which hides the
			// controller panel.
			case MSG_GET_CONTROLER_FAILED:
				dismissProgressDialog();
				ToastUtil.show(SettingActivity.this, R.string.setting_text_get_controler_info_failed);
				mControlerViewHolder.cBoxControler.setChecked(false);
				stopGetControlerTimer();
				break;

			case MSG_GET_COLOR_SUCCESS:
				dismissProgressDialog();
				showColorPickDialog();
				break;

			// Unchecking the lamplight box clears the option so the user can tap it again to retry
			// the read.
			case MSG_GET_COLOR_FAILED:
				dismissProgressDialog();
				ToastUtil.show(SettingActivity.this, R.string.setting_text_get_color_failed);
				cBoxLamplight.setChecked(false);
				stopGetColorTimer();
				break;

			// arg1 is 0 from onSuccess with the response body in obj, and -1 from onFailure.
			case MSG_GET_APP_VERSION:
				dismissProgressDialog();
				switch (msg.arg1) {
				case -1:// 网络异常

					ToastUtil.show(SettingActivity.this, R.string.http_net_anormaly);

					break;
				case 0:// 获取数据成功
					String strJson = (String) msg.obj;
					try {
						// The response must be a JSON object whose "data" field holds a string
						// that is parsed again as JSON. A missing key or bad JSON throws
						// JSONException, which ends in the network-error toast below.
						JSONObject jsonObject = new JSONObject(strJson);
						JSONObject jsonObject2Data = new JSONObject(jsonObject.getString("data"));

						final String version_code = jsonObject2Data.getString("version_code");// 版本码
						final String download_url = jsonObject2Data.getString("download_url");// 下载地址

						String currentVersionCode = AppUtil.getAppVersionCode(SettingActivity.this) + "";

						boolean isVersionCodeThere = !TextUtils.isEmpty(version_code);
						boolean isDownLoadUrlThere = !TextUtils.isEmpty(download_url);
						// Version codes are compared as strings and any difference counts as new:
						// with an installed code of 12, a server value "12" shows the no-update
						// toast and "11" or "13" offers the download.
						boolean isNewVersionAvailable = !version_code.equals(currentVersionCode);

						// All three must hold; an empty download_url shows the no-update toast
						// even when the codes differ.
						if (isVersionCodeThere && isDownLoadUrlThere && isNewVersionAvailable) {
							// 有新版本
							AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
							builder.setTitle(R.string.setting_app_version);
							builder.setMessage(R.string.setting_update_download_now);
							builder.setNegativeButton(android.R.string.cancel, null);
							builder.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 调用默认浏览器下载
											IntentTools.showUrlWithDefaultBrowser(SettingActivity.this, download_url);
										}
									});
							builder.show();
						} else {
							// 没有新版本
							ToastUtil.show(SettingActivity.this, R.string.setting_no_new_version);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(SettingActivity.this, R.string.http_net_anormaly);
					}

					break;
				}
				break;

			default:
				break;
			}
		};
	};
	private int getCol(int id) {
		return getResources().getColor(id);
	}

	/**
	 * Only controller and meter replies reach mGattReceiver, and LocalBroadcastManager limits them
	 * to broadcasts sent inside this process.
	 */
	private IntentFilter makeFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Actions.DATA_CONTROLER);
		intentFilter.addAction(Actions.DATA_METER);
		return intentFilter;
	}

	private Dialog mProgressDialog;
	/**
	 * Holds the controller parameters being edited. The receiver fills it from a read reply, the
	 * widgets change it, and the submit button builds the write frame from it.
	 */
	private Controler mControler = null;
	private LinearLayout mLlytUpdate;
	private TextView mTvCurrentVersion;

	private CheckBox cBoxAlarmType, cBoxTheme, cBoxLamplight, cBoxMileageCalibraiton;
	private CircleView mColorIndictor;
	private RadioGroup mRgAlarmType, mRgTheme, mRgInductionRange;

	private LinearLayout mLayoutInduction, mLayoutInduction2, mLayoutMileageCalibraiton;

	private MySwitch mSwitchInduction;
	private SeekBar mSeekInductionRange;
	private TextView mTxtInductionRange;
	private EditText mEdtMileageCalibration;
	private ControlerViewHolder mControlerViewHolder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		// mSpu must exist before initView, because several init methods read saved preferences
		// from it.
		mSpu = new SharedPreferencesUtil(this);
		initView();
		// The receiver is registered only after initView because onReceive writes straight into
		// the views.
		LocalBroadcastManager.getInstance(this).registerReceiver(mGattReceiver, makeFilter());
	}

	private SharedPreferencesUtil mSpu;

	private MySwitch mSwitchArs;

	/**
	 * The controller and lamplight init calls must run before any broadcast can arrive, since the
	 * receiver uses mControler, mColors and their widgets.
	 */
	private void initView() {
		initTopView();
		initInductionView();
		initArsView();
		initAlarmTypeView();
		initThemeView();
		initLamplightView();
		initControlerView();
		initMileageCalibraitonView();
		initUpdate();
	}

	private void initTopView() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * The seek bar holds the far range times ten, so a saved range of 5 puts the bar at 50 and the
	 * text at "5".
	 */
	private void initInductionView() {
		mSwitchInduction = (MySwitch) findViewById(R.id.setting_switch_induction);
		mLayoutInduction = (LinearLayout) findViewById(R.id.setting_layout_induction);
		mLayoutInduction2 = (LinearLayout) findViewById(R.id.setting_layout_induction2);
		mTxtInductionRange = (TextView) findViewById(R.id.setting_txt_induction_range);
		mSeekInductionRange = (SeekBar) findViewById(R.id.setting_seekbar_range);
		mRgInductionRange = (RadioGroup) findViewById(R.id.setting_radiogroup_range);
		mSeekInductionRange.setOnSeekBarChangeListener(this);
		// The listener is attached before check() below, so that initial check() runs
		// selectInductionRange. That saves the range again, broadcasts INDUCTION_RANGE_CHANGED
		// and, for the far range, loads the saved far range and shows the second row.
		mRgInductionRange.setOnCheckedChangeListener(this);
		int range = mSpu.getInductionRange();
		mTxtInductionRange.setText(String.valueOf(range));
		mSeekInductionRange.setProgress(range * 10);
		if (range == RssiCounter.RANGE_NEAR) {
			mRgInductionRange.check(R.id.setting_radio_range_near);
		} else {
			mRgInductionRange.check(R.id.setting_radio_range_far);
		}
		mSwitchInduction.setOnChangeListener(this);
		mSwitchInduction.setChecked(mSpu.isInductionEnabled());
		// This has to come after the radio check, because selecting far makes the second row
		// visible and it must stay hidden while induction is off.
		if (!mSpu.isInductionEnabled()) {
			mLayoutInduction2.setVisibility(View.GONE);
		}
	}

	private void initArsView() {
		mSwitchArs = (MySwitch) findViewById(R.id.setting_switch_ars);
		mSwitchArs.setOnChangeListener(this);
		mSwitchArs.setChecked(mSpu.isArsEnabled());
	}

	private void initAlarmTypeView() {
		mRgAlarmType = (RadioGroup) findViewById(R.id.setting_radiogroup_alarm_type);
		// Listener and check box are set up before check() so the initial check runs
		// selectAlarmType, which sets the caption and saves the same type back. A stored type that
		// matches none of the five cases yields -1 and leaves the group with nothing selected.
		mRgAlarmType.setOnCheckedChangeListener(this);
		cBoxAlarmType = (CheckBox) findViewById(R.id.cBox_alarm_type);
		cBoxAlarmType.setOnCheckedChangeListener(this);
		int alarmType = mSpu.getAlarmType();
		mRgAlarmType.check(getAlarmTypeId(alarmType));
	}

	/**
	 * Always starts on theme 0, because the theme is never saved; the check() call sets the
	 * caption through selectTheme.
	 */
	private void initThemeView() {
		mRgTheme = (RadioGroup) findViewById(R.id.setting_radiogroup_theme);
		mRgTheme.setOnCheckedChangeListener(this);
		cBoxTheme = (CheckBox) findViewById(R.id.cBox_theme);
		cBoxTheme.setOnCheckedChangeListener(this);
		mRgTheme.check(R.id.setting_radio_theme0);
	}

	private void initLamplightView() {
		// The lamplight row is made visible only for VERSION_WITH_VCU; in every other case it
		// keeps the visibility set in the layout.
		switch (mSpu.getCurrentVersion()) {
		case Constants.VERSION_WITH_VCU:
			findViewById(R.id.llyt_setting_lamplight).setVisibility(View.VISIBLE);
			break;
		}

		cBoxLamplight = (CheckBox) findViewById(R.id.cBox_lamplight);
		cBoxLamplight.setOnCheckedChangeListener(this);

		mColorIndictor = (CircleView) findViewById(R.id.setting_color_indictor);
		// The order of this array sets the code mapping: code 1 shows red, code 2 green, and so on
		// up to code 7 white.
		mColors = new int[] { getCol(R.color.red), getCol(R.color.green), getCol(R.color.blue),
				getCol(R.color.yellow), getCol(R.color.purple), getCol(R.color.wathet),
				getCol(R.color.white) };
	}

	/**
	 * Groups the controller panel widgets and maps bit fields decoded from a controller reply to
	 * radio button ids.
	 */
	class ControlerViewHolder {
		CheckBox cBoxControler;
		LinearLayout layoutControler;
		RadioGroup rgStartingMode, rgGear;
		MySwitch switchEBS, switchCruise, switchLEDLight, switchSpeedLimit;
		TextView txtElectricityCurrent, txtElectricityRange;
		SeekBar seekElectricityAdjust;
		Spinner spnVoltage;
		Button btnSubmit;
		TextView txtCurrentElectricity;
		TextView txtCurrentVoltage;
		VoltageSpinnerAdapter voltageSpinnerAdapter;

		/**
		 * Takes the value of the low three bits of the mode byte; only 1, 2 and 4 have a radio
		 * button, and any other value returns -1.
		 */
		int getRadioStartingModeId(int bit012) {
			int id = -1;
			switch (bit012) {
			case 1:
				id = R.id.setting_radio_starting_soft;
				break;

			case 2:
				id = R.id.setting_radio_starting_hard;
				break;

			case 4:
				id = R.id.setting_radio_starting_speed_up;
				break;
			}
			return id;
		}

		/**
		 * bit6 is 0 for normal gear and 1 for high speed; anything else returns -1.
		 */
		int getRadioGearId(int bit6) {
			int id = -1;
			switch (bit6) {
			case 0:
				id = R.id.setting_radio_gear_normal;
				break;

			case 1:
				id = R.id.setting_radio_gear_highspeed;
				break;
			}
			return id;
		}

	}

	/**
	 * A new Controler is made each time the screen is created, so edits from an earlier visit are
	 * not kept here.
	 */
	private void initControlerView() {
		mControler = new Controler();
		mControlerViewHolder = new ControlerViewHolder();
		mControlerViewHolder.cBoxControler = (CheckBox) findViewById(R.id.cBox_controler);
		mControlerViewHolder.layoutControler = (LinearLayout) findViewById(R.id.setting_layout_controler);
		mControlerViewHolder.rgStartingMode = (RadioGroup) findViewById(R.id.setting_radiogroup_starting_mode);
		mControlerViewHolder.rgGear = (RadioGroup) findViewById(R.id.setting_radiogroup_gear);
		mControlerViewHolder.switchEBS = (MySwitch) findViewById(R.id.setting_switch_ebs);
		mControlerViewHolder.switchCruise = (MySwitch) findViewById(R.id.setting_switch_cruise);
		mControlerViewHolder.switchSpeedLimit = (MySwitch) findViewById(R.id.setting_switch_speed_limit);
		mControlerViewHolder.switchLEDLight = (MySwitch) findViewById(R.id.setting_switch_led_light);
		mControlerViewHolder.txtElectricityCurrent = (TextView) findViewById(R.id.setting_tv_electric_current);
		mControlerViewHolder.txtElectricityRange = (TextView) findViewById(R.id.setting_tv_electric_range);
		mControlerViewHolder.txtCurrentElectricity = (TextView) findViewById(R.id.setting_txt_current_electric);
		mControlerViewHolder.txtCurrentVoltage = (TextView) findViewById(R.id.setting_txt_current_voltage);
		mControlerViewHolder.seekElectricityAdjust = (SeekBar) findViewById(R.id.setting_seekbar_electric);
		mControlerViewHolder.spnVoltage = (Spinner) findViewById(R.id.setting_spinner_voltage);
		mControlerViewHolder.btnSubmit = (Button) findViewById(R.id.setting_btn_controler_submit);
		mControlerViewHolder.voltageSpinnerAdapter = new VoltageSpinnerAdapter(this);

		mControlerViewHolder.cBoxControler.setOnCheckedChangeListener(this);
		mControlerViewHolder.rgGear.setOnCheckedChangeListener(this);
		mControlerViewHolder.rgStartingMode.setOnCheckedChangeListener(this);
		mControlerViewHolder.switchEBS.setOnChangeListener(this);
		mControlerViewHolder.switchCruise.setOnChangeListener(this);
		mControlerViewHolder.switchSpeedLimit.setOnChangeListener(this);
		mControlerViewHolder.switchLEDLight.setOnChangeListener(this);
		mControlerViewHolder.seekElectricityAdjust.setOnSeekBarChangeListener(this);
		mControlerViewHolder.btnSubmit.setOnClickListener(this);

		mControlerViewHolder.spnVoltage.setAdapter(mControlerViewHolder.voltageSpinnerAdapter);
		mControlerViewHolder.spnVoltage
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter's list is replaced by updateList whenever a reply arrives.
						// Spinner also calls this when the receiver calls setSelection, so the
						// voltage just read is written into mControler again.
						int voltage = (Integer) mControlerViewHolder.voltageSpinnerAdapter
								.getItem(position);
						mControler.setVoltage(voltage);

						Logger.i(TAG, "选择控制器电压：" + voltage);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Logger.e(TAG, "onNothingSelected() - 控制器电压");
					}
				});
	}

	private void initMileageCalibraitonView() {
		cBoxMileageCalibraiton = (CheckBox) findViewById(R.id.cBox_mileage_calibration);
		mLayoutMileageCalibraiton = (LinearLayout) findViewById(R.id.setting_layout_mileage_calibration);
		mEdtMileageCalibration = (EditText) findViewById(R.id.setting_edt_mileages);
		cBoxMileageCalibraiton.setOnCheckedChangeListener(this);
		// 校准
		findViewById(R.id.setting_btn_calibration).setOnClickListener(this);
	}

	private void initUpdate() {
		mLlytUpdate = (LinearLayout) findViewById(R.id.llyt_update);
		mLlytUpdate.setOnClickListener(this);
		mTvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		// Shows the version name with a leading "V", beside the update row that starts the version
		// check.
		mTvCurrentVersion.setText("V"+AppUtil.getAppVersionName(this));
	}
	/**
	 * 发送取消指令 参考 读取控制器参数时发送的指令
	 */
	void sendCancelCmd() {
		// Sent when a write finishes or times out, when the mileage panel opens, on destroy and
		// one second after the colour dialog closes.
		BluetoothUtil.getInstance().send(
				new int[] { 0x31, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });
	}
	@Override
	protected void onDestroy() {
		// The timers stop first so no TimerTask can post to mHandler afterwards, and then any
		// messages still queued are removed.
		stopSendTimer();
		stopControlerTimer();
		stopGetControlerTimer();
		stopGetColorTimer();
		mHandler.removeCallbacksAndMessages(null);
		sendCancelCmd();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattReceiver);
		super.onDestroy();
	}

	/**
	 * Each check box shows or hides its own panel. The lamplight, controller and mileage boxes
	 * open only while MainActivity.bindsuccess is true; otherwise the box is reverted, which calls
	 * this method again with false.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int visibility = isChecked ? View.VISIBLE : View.GONE;
		switch (buttonView.getId()) {
		case R.id.cBox_alarm_type:
			mRgAlarmType.setVisibility(visibility);
			break;

		case R.id.cBox_theme:
			mRgTheme.setVisibility(visibility);
			break;

		case R.id.cBox_lamplight:
			if (isChecked) {
				if(!MainActivity.bindsuccess){
					buttonView.setChecked(false);
					ToastUtil.show(this, R.string.not_bind_success);
					break;
				}
				showProgressDialog(R.string.setting_text_getting_color);
				// expandItem leaves only this box checked and unchecks the other two, which
				// re-enters this method for them with false and hides their panels.
				expandItem(R.id.cBox_lamplight);

				// needCompare is true so the backlight reply opens the colour picker. received is
				// cleared before the send so a reply arriving before the timer starts still
				// counts.
				needCompare = true;
				received = false; // 等待接收数据
				boolean sent = BluetoothUtil.getInstance().send(
						new int[] { 0x31, 0xBB, 0x00, 0xBB, 0x00, 0x00, 0x00 });
				Logger.e(TAG, ": " + sent);
				// 开始计时定时器
				startGetColorTimer();
			}
			break;

		case R.id.cBox_controler:
			if (isChecked) {
				if(!MainActivity.bindsuccess){
					buttonView.setChecked(false);
					ToastUtil.show(this, R.string.not_bind_success);
					break;
				}
				showProgressDialog(R.string.setting_text_getting_controler_info);
				expandItem(R.id.cBox_controler);

				// False here, so the reply only fills the form and is not taken as confirmation of
				// a write.
				needCompare = false;
				received = false; // 等待接收数据
				// 发送读取控制器设置参数指令
				BluetoothUtil.getInstance().send(
						new int[] { 0x31, 0xAA, 0x00, 0xAA, 0x00, 0x00, 0x00 });

				// 开始计时定时器
				startGetControlerTimer();
			}
			// The panel is shown even while the read is pending; a failed read unchecks the box,
			// and that hides it again.
			mControlerViewHolder.layoutControler.setVisibility(visibility);
			break;

		case R.id.cBox_mileage_calibration:
			if (isChecked) {
				if(!MainActivity.bindsuccess){
					buttonView.setChecked(false);
					ToastUtil.show(this, R.string.not_bind_success);
					break;
				}
				expandItem(R.id.cBox_mileage_calibration);
				// Opening the mileage panel sends the cancel frame and starts no timer, because no
				// reply is awaited.
				this.sendCancelCmd();
			}
			mLayoutMileageCalibraiton.setVisibility(visibility);
			break;

		default:
			break;
		}
	}

	/**
	 * Inverse of the mapping in selectAlarmType; an unknown type gives -1.
	 */
	private int getAlarmTypeId(int alarmType) {
		int id = -1;
		switch (alarmType) {
		case AlarmUtil.ALARM_MUTE:
			id = R.id.setting_radio_mute;
			break;

		case AlarmUtil.ALARM_VOICE:
			id = R.id.setting_radio_voice;
			break;

		case AlarmUtil.ALARM_VIBRATE:
			id = R.id.setting_radio_vibrate;
			break;

		case AlarmUtil.ALARM_RING:
			id = R.id.setting_radio_ring;
			break;

		case AlarmUtil.ALARM_RING_AND_VIBRATE:
			id = R.id.setting_radio_vibrate_ring;
			break;
		}
		return id;
	}

	/**
	 * Checks only the box whose id is passed and unchecks the other two; an id outside these three
	 * unchecks all of them.
	 */
	private void expandItem(int switchId) {
		boolean lamplightChecked = false;
		boolean controlerChecked = false;
		boolean mileageCalibrationChecked = false;
		switch (switchId) {
		case R.id.cBox_controler:
			controlerChecked = true;
			break;

		case R.id.cBox_lamplight:
			lamplightChecked = true;
			break;

		case R.id.cBox_mileage_calibration:
			mileageCalibrationChecked = true;
			break;
		}
		cBoxLamplight.setChecked(lamplightChecked);
		mControlerViewHolder.cBoxControler.setChecked(controlerChecked);
		cBoxMileageCalibraiton.setChecked(mileageCalibrationChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		// Requires a connection. It sends the same frame used to open the controller panel, then
		// ControlerTask repeatedly sends the write frame built here from mControler at press time.
		// Later edits do not change the frame already handed to the timer. While a write timer
		// exists, startControlerTimer ignores another press.
		case R.id.setting_btn_controler_submit:
			if (BluetoothUtil.getInstance().isConnected()) {

				// 发送取消指令
				BluetoothUtil.getInstance().send(
						new int[] { 0x31, 0xAA, 0x00, 0xAA, 0x00, 0x00, 0x00 });

				showProgressDialog(R.string.setting_enable);

				// 发送设置控制器参数指令
				int[] data = new int[] {
						Data.TX_CONTROLER2,
						mControler.getCodeByVoltage(), // 电压
						mControler.getElectricity(), // 电流
						mControler.getData6(), // 启动模式、升降模式
						0x00, 0x00, 0x00
				};

				// 开始计时定时器
				startControlerTimer(data);
			} else {
				ToastUtil.show(this, R.string.not_connected);
			}
			break;

		case R.id.setting_btn_calibration:
			if (BluetoothUtil.getInstance().isConnected()) {
			// The input is zero-padded to six digits and split into three two-digit decimal
			// values: "12345" becomes "012345" and is sent as 1, 23, 45. Input longer than six
			// digits keeps only its first six, so 1234567 is sent as 12, 34, 56.
			String mileages = mEdtMileageCalibration.getText().toString();
			if (mileages.length() > 0) {
				int kmi = Integer.valueOf(mileages);

				String decStr = String.format(Locale.US, "%06d", kmi);

				int[] kmData = new int[] {
						Data.TX_KM_CALIBRATION,
						Integer.valueOf(decStr.substring(0, 2)),
						Integer.valueOf(decStr.substring(2, 4)),
						Integer.valueOf(decStr.substring(4, 6)), 0x00, 0x00,
						0x00 };

				Logger.i(TAG, "校准里程：" + kmData[1] + " " + kmData[2] + " "
						+ kmData[3]);

				// The success toast appears only when send reports that the frame went out; no
				// device reply is awaited.
				if (BluetoothUtil.getInstance().send(kmData)) {
					ToastUtil.show(this, R.string.setting_calibration_success);
				}

			} else {
				ToastUtil.show(this, R.string.setting_calibration_error);
			}
		} else {
			ToastUtil.show(this, R.string.not_connected);
		}
			break;
		case R.id.llyt_update:
			updateApp();
			break;
		}
	}

	/**
	 * Posts os_type "2" and this package name. The progress dialog stays open until
	 * responseHandler's message reaches mHandler, where MSG_GET_APP_VERSION dismisses it.
	 */
	private void updateApp() {
		HashMap<String, String> params = new HashMap<>();
		params.put("os_type", 2 + "");
		params.put("package_name", getPackageName());
		showProgressDialog(R.string.setting_get_update_info);
		HttpUtil.post(URLs.BASE_URL + URLs.URL_APP_VERSION,
				params, responseHandler);
	}

	/**
	 * Both callbacks forward to mHandler under MSG_GET_APP_VERSION, with arg1 telling success (0)
	 * from failure (-1). The body is decoded with the platform default charset.
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Message msg = Message.obtain();
			msg.what = MSG_GET_APP_VERSION;
			msg.arg1 = 0;
			msg.obj = new String(responseBody);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Message msg = Message.obtain();
			msg.what = MSG_GET_APP_VERSION;
			msg.arg1 = -1;
			msg.obj = error.toString();
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.setting_radiogroup_alarm_type:
			selectAlarmType(checkedId);
			break;

		case R.id.setting_radiogroup_gear:
			selectGear(checkedId);
			break;

		case R.id.setting_radiogroup_starting_mode:
			selectStartingMode(checkedId);
			break;

		case R.id.setting_radiogroup_range:
			selectInductionRange(checkedId);
			break;

		case R.id.setting_radiogroup_theme:
			selectTheme(checkedId);
			break;
		}
	}

	/**
	 * Near hides the slider row. Far reloads the saved far range into the text and the slider
	 * (range times ten) and shows the row. The change broadcast is sent in every case, even for an
	 * id matching neither.
	 */
	private void selectInductionRange(int checkedId) {
		switch (checkedId) {
		case R.id.setting_radio_range_near:
			mSpu.saveInductionRange(RssiCounter.RANGE_NEAR);
			mLayoutInduction2.setVisibility(View.GONE);
			break;

		case R.id.setting_radio_range_far:
			mSpu.saveInductionRange(RssiCounter.RANGE_FAR);
			int range = mSpu.getFarRange();
			mTxtInductionRange.setText(String.valueOf(range));
			mSeekInductionRange.setProgress(range * 10);
			mLayoutInduction2.setVisibility(View.VISIBLE);
			break;
		}
		// 通知感应范围已更改
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Actions.INDUCTION_RANGE_CHANGED));
	}

	/**
	 * An unmatched id keeps the voice default for the saved type while the caption id stays -1.
	 */
	private void selectAlarmType(int checkedId) {
		int displayTextId = -1;
		int alarmType = AlarmUtil.ALARM_VOICE;
		switch (checkedId) {
		case R.id.setting_radio_mute:
			displayTextId = R.string.setting_text_alarm_type_mute;
			alarmType = AlarmUtil.ALARM_MUTE;
			break;

		case R.id.setting_radio_voice:
			displayTextId = R.string.setting_text_alarm_type_voice;
			alarmType = AlarmUtil.ALARM_VOICE;
			break;

		case R.id.setting_radio_vibrate:
			displayTextId = R.string.setting_text_alarm_type_vibrate;
			alarmType = AlarmUtil.ALARM_VIBRATE;
			break;

		case R.id.setting_radio_ring:
			displayTextId = R.string.setting_text_alarm_type_music;
			alarmType = AlarmUtil.ALARM_RING;
			break;

		case R.id.setting_radio_vibrate_ring:
			displayTextId = R.string.setting_text_alarm_type_vibrate_music;
			alarmType = AlarmUtil.ALARM_RING_AND_VIBRATE;
			break;
		}
		cBoxAlarmType.setText(displayTextId);
		mSpu.saveAlarmType(alarmType);
	}

	/**
	 * Only the caption changes; nothing is saved or sent for the theme.
	 */
	private void selectTheme(int checkedId) {
		switch (checkedId) {
		case R.id.setting_radio_theme0:
			cBoxTheme.setText("主题0");
			break;

		case R.id.setting_radio_theme1:
			cBoxTheme.setText("主题1");
			break;

		case R.id.setting_radio_theme2:
			cBoxTheme.setText("主题2");
			break;
		}
	}

	/**
	 * Gear and starting mode only change mControler in memory; nothing goes to the device until
	 * the submit button builds its frame.
	 */
	private void selectGear(int checkedId) {
		switch (checkedId) {
		case R.id.setting_radio_gear_normal:
			Logger.i(TAG, "普通三速");
			mControler.setHighSpeed(false);
			break;

		case R.id.setting_radio_gear_highspeed:
			Logger.i(TAG, "增三速");
			mControler.setHighSpeed(true);
			break;
		}
	}

	private void selectStartingMode(int checkedId) {
		switch (checkedId) {
		case R.id.setting_radio_starting_soft:
			Logger.i(TAG, "软启动");
			mControler.setStartMode(Controler.START_MODE_SOFT);
			break;

		case R.id.setting_radio_starting_hard:
			Logger.i(TAG, "硬启动");
			mControler.setStartMode(Controler.START_MODE_HARD);
			break;

		case R.id.setting_radio_starting_speed_up:
			Logger.i(TAG, "加速启动");
			mControler.setStartMode(Controler.START_MODE_SPEED_UP);
			break;
		}
	}

	/**
	 * One-shot check 3 seconds after the lamplight read request. The null check makes a second
	 * call do nothing while one is pending. Start and stop are synchronized because the task calls
	 * stopGetColorTimer from the Timer's own thread.
	 */
	private synchronized void startGetColorTimer() {
		if (mGetColorTimer == null) {
			mGetColorTimer = new Timer();
			mGetColorTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!received) {
						mHandler.sendEmptyMessage(MSG_GET_COLOR_FAILED);
					}
					stopGetColorTimer();
				}
			}, 3000);
		}
	}

	private synchronized void stopGetColorTimer() {
		if (mGetColorTimer != null) {
			mGetColorTimer.cancel();
			mGetColorTimer = null;
		}
	}

	/**
	 * Same 3-second one-shot pattern as the colour timer, for the controller read; it reports
	 * failure only if received is still false when it fires.
	 */
	private synchronized void startGetControlerTimer() {
		if (mGetControlerTimer == null) {
			mGetControlerTimer = new Timer();
			mGetControlerTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!received) {
						mHandler.sendEmptyMessage(MSG_GET_CONTROLER_FAILED);
					}
					stopGetControlerTimer();
				}
			}, 3000);
		}
	}

	private synchronized void stopGetControlerTimer() {
		if (mGetControlerTimer != null) {
			mGetControlerTimer.cancel();
			mGetControlerTimer = null;
		}
	}

	/**
	 * time counts the sends. Runs fire every 500 ms. From the third send onward needCompare is
	 * set, so the next controller reply is compared with the frame. Once a reply matches, the next
	 * run posts success without sending. If none matches, the run after the 21st send posts the
	 * timeout, about 11 seconds after submit.
	 */
	class ControlerTask extends TimerTask {
		private int[] value;
		private int time;

		public ControlerTask(int[] value) {
			this.value = value;
		}

		@Override
		public void run() {
			Logger.e(TAG, "设置控制器参数：" + settingSuccess + "，设置次数：" + time);
			if (settingSuccess) { // 设置成功后，最多执行 2次
				if (time > 1) {
					mHandler.sendEmptyMessage(MSG_SET_CONTROLER_SUCCESS);
					// cancel() ends only this task; the handler then stops and nulls the Timer
					// through stopControlerTimer.
					cancel();
					return;
				}
			} else { // 设置失败后，每 0.5 秒执行一次，最多执行 21次
				if (time > 20) {
					mHandler.sendEmptyMessage(MSG_SET_CONTROLER_TIMEOUT);
					cancel();
					return;
				}
			}

			// 发送设置控制器参数指令
			BluetoothUtil.getInstance().send(value);

			++time;
			// Replies to the first two sends, and to the frame sent just before the timer started,
			// are not compared.
			if (time > 2) {
				needCompare = true;
			}
		}
	}

	private synchronized void startControlerTimer(int[] value) {
		if (mControlerTimer == null) {
			mControlerTimer = new Timer();
			// First run after 500 ms, then every 500 ms until the handler stops the timer.
			mControlerTimer.schedule(new ControlerTask(value), 500, 500);
		}
	}

	private synchronized void stopControlerTimer() {
		if (mControlerTimer != null) {
			mControlerTimer.cancel();
			mControlerTimer = null;
		}
	}

	@SuppressLint("InflateParams")
	private void showProgressDialog(int msgId) {
		if (mProgressDialog == null) {
			View v = getLayoutInflater().inflate(R.layout.dialog_progress, null);
			mProgressDialog = new Dialog(this);
			mProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 显示无标题对话框
			mProgressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg); // 设置圆角背景
			mProgressDialog.getWindow().getAttributes().alpha = 0.6f; // 设置透明度
			mProgressDialog.setContentView(v);
			mProgressDialog.setCancelable(false);
		}
		TextView txt = (TextView) mProgressDialog.findViewById(R.id.textView1);
		txt.setText(msgId);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			switch (seekBar.getId()) {
			case R.id.setting_seekbar_electric:
				int electricity;
				int[] range = mControler.getElectricityRange();
				if (range != null) {
					int maxVal = range[1] - range[0];
					int maxProgress = seekBar.getMax();
					electricity = (int) (progress * ((float) maxVal / maxProgress) + range[0]);
				}
				break;

			case R.id.setting_seekbar_range:
				// Integer division turns progress 57 into a displayed range of 5. Only the text
				// changes while dragging; the value is saved in onStopTrackingTouch.
				int val = progress / 10;
				mTxtInductionRange.setText(String.valueOf(val));
				break;
			}
		} else {
			Logger.w(TAG, "onProgressChanged() - 非用户触发: " + progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int electricity;
		int progress = seekBar.getProgress();
		switch (seekBar.getId()) {
		// Maps the slider linearly onto the current range read from the device. With range {10,
		// 30}, max 100 and progress 50: 50 * (20 / 100) + 10 = 20 A, with the fraction cut off by
		// the int cast. Before any range has been read, the change is ignored.
		case R.id.setting_seekbar_electric:

			int[] range = mControler.getElectricityRange();
			// 尚未获取到电流范围时不设置
			if (range != null) {
				int maxVal = range[1] - range[0];
				int maxProgress = seekBar.getMax();
				electricity = (int) (progress * ((float) maxVal / maxProgress) + range[0]);

				mControler.setElectricity(electricity);
			}
			break;

		case R.id.setting_seekbar_range:
			int val = progress / 10;
			mTxtInductionRange.setText(String.valueOf(val));

			// The far range is saved only when the drag ends, and the broadcast tells the RSSI
			// side to reload it.
			mSpu.saveFarRange(val);

			// 通知感应范围已更改
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent(Actions.INDUCTION_RANGE_CHANGED));
			break;
		}
	}

	/**
	 * Decodes device replies. Controller replies read bytes 4 to 7 and meter replies read byte 6,
	 * so a shorter extra would throw.
	 */
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] data = intent.getByteArrayExtra(Actions.EXTRA_DATA);
			if (Actions.DATA_CONTROLER.equals(intent.getAction())) {
				Logger.i(TAG, "控制器参数：" + DataUtil.byteArrayToHex(data));

				// Bytes 4, 5 and 6 are compared, after Conversion.byteToHex, with the voltage
				// code, current and mode value that the write frame carries in its positions 1 to
				// 3.
				if (needCompare) {
					boolean voltageOK = Conversion.byteToHex(data[4]) == mControler.getCodeByVoltage();
					boolean electricityOK = Conversion.byteToHex(data[5]) == mControler.getElectricity();
					boolean data6OK = Conversion.byteToHex(data[6]) == mControler.getData6(); // 启动模式、升降模式
					Logger.i(TAG, "设置: " + mControler.getCodeByVoltage() + " " + mControler.getElectricity() + " " + mControler.getData6());
					Logger.w(TAG, "返回: " + Conversion.byteToHex(data[4]) + " " + Conversion.byteToHex(data[5]) + " " + Conversion.byteToHex(data[6]));
					settingSuccess = voltageOK && electricityOK && data6OK;
					needCompare = false;
				}
				// Only the first reply after a read request fills the form; later ones serve only
				// the comparison above. A raw voltage code of 1 to 11 counts as valid. The form is
				// filled even when the code is out of range, and the failure message then unchecks
				// the box.
				if (!received) {
					if (data[4] > 0 && data[4] < 12) {
						// 电压编码在有效范围内，则认为接收到正确的控制器参数
						received = true;
						mHandler.sendEmptyMessage(MSG_GET_CONTROLER_SUCCESS);
					} else {
						received = false;
						mHandler.sendEmptyMessage(MSG_GET_CONTROLER_FAILED);
					}

					// 设置电压选择框
					mControlerViewHolder.voltageSpinnerAdapter.updateList(data[4]);

					// 获取电流范围
					int[] electricityRange = ShiftLevel.getElectricityRange(data[4]);
					// With no range for this code, voltage, current and the slider are left as
					// they were. The slider position is the inverse of onStopTrackingTouch: with
					// range {10, 30}, max 100 and 20 A, (20 - 10) / (20 / 100) = 50.
					if (electricityRange != null) {
						int voltage = mControler.getVoltageByCode(data[6]);
						int electricity = Conversion.byteToHex(data[7]);

						mControler.setVoltage(voltage);
						mControler.setElectricity(electricity);
						mControler.setElectricityRange(electricityRange);

						mControlerViewHolder.txtCurrentVoltage.setText(voltage + "V");
						mControlerViewHolder.txtCurrentElectricity.setText(electricity + "A");

						int maxVal = electricityRange[1] - electricityRange[0];
						int maxProgress = mControlerViewHolder.seekElectricityAdjust.getMax();
						int progress = (int) ((electricity - electricityRange[0]) / ((float) maxVal / maxProgress));
						mControlerViewHolder.seekElectricityAdjust.setProgress(progress);
						mControlerViewHolder.spnVoltage.setSelection(ShiftLevel.getVoltageIndex(data[4],
								voltage));
					}

					// 设置启动模式、升降模式
					int data5 = Conversion.byteToHex(data[5]);
					// Byte 5 packs the modes. For example 0x29 (0010 1001) gives starting mode 1
					// (soft), EBS on, speed limit off, cruise on, normal gear and LED off.
					int bit012 = data5 & 0x07;
					int bit3 = (data5 >> 3) & 1;
					int bit4 = (data5 >> 4) & 1;
					int bit5 = (data5 >> 5) & 1;
					int bit6 = (data5 >> 6) & 1;
					int bit7 = (data5 >> 7) & 1;
					// These check() calls also run selectStartingMode and selectGear. The setters
					// below write every flag into mControler directly, whether or not
					// MySwitch.setChecked notifies its listener.
					mControlerViewHolder.rgStartingMode.check(mControlerViewHolder.getRadioStartingModeId(bit012));
					mControlerViewHolder.switchEBS.setChecked(bit3 == 1);
					mControlerViewHolder.switchSpeedLimit.setChecked(bit4 == 1);
					mControlerViewHolder.switchCruise.setChecked(bit5 == 1);
					mControlerViewHolder.rgGear.check(mControlerViewHolder.getRadioGearId(bit6));
					mControlerViewHolder.switchLEDLight.setChecked(bit7 == 1);

					mControler.setEBS(bit3 == 1);
					mControler.setLimitSpeed(bit4 == 1);
					mControler.setCruise(bit5 == 1);
					mControler.setHighSpeed(bit6 == 1);
					mControler.setLED(bit7 == 1);
				}
			} else if (Actions.DATA_METER.equals(intent.getAction())) {
				Logger.i(TAG, "背光灯颜色：" + data[6]);
				int len = mColors.length;
				// A colour is accepted only while received is false and the code is within 1 to
				// the number of colours (7). The indicator updates on every accepted reply, but
				// the picker opens only if needCompare was set when the lamplight box was opened.
				if (!received && data[6] > 0 && data[6] <= len) {
					received = true;
					mColorCode = data[6];
					mColorIndictor.setColor(mColors[mColorCode - 1]);
					if (needCompare) {
						mHandler.sendEmptyMessage(MSG_GET_COLOR_SUCCESS); // 需要比较时显示颜色选择对话框
					}
				}
			}
		}
	};

	/**
	 * The picker is sized to half the screen height and 88% of its width and starts at mColorCode.
	 * The dialog cannot be cancelled, so only OK closes it.
	 */
	void showColorPickDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 得到当前窗口的对象
		WindowManager manager = getWindow().getWindowManager();
		int height = (int) (manager.getDefaultDisplay().getHeight() * 0.5f); // 高度设置为屏幕的0.5
		int width = (int) (manager.getDefaultDisplay().getWidth() * 0.88f); // 宽度设置为屏幕的0.88
		ColorPickerView colorView = new ColorPickerView(builder.getContext(), height, width, mColorCode);
		colorView.setOnColorChangedListener(mOnColorChangedListener);
		builder.setTitle(R.string.setting_text_light_color);
		builder.setCancelable(false);
		builder.setView(colorView);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK closes the lamplight option and sends the lamplight read frame again with
				// both flags cleared. Its reply then updates the indicator but does not reopen the
				// picker, and the cancel frame follows one second later.
				cBoxLamplight.setChecked(false);

				// 发送取消指令 参考开启时发送的指令
				received = false;
				needCompare = false;
				BluetoothUtil.getInstance().send(new int[] { 0x31, 0xBB, 0x00, 0xBB, 0x00, 0x00, 0x00 });

				// 1 秒后发送取消指令
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendCancelCmd();
					}
				}, 1000);
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Moves are throttled: a move sends a colour only while ok is true, and startSendTimer sets ok
	 * back to true 75 ms later, so at most one move frame goes out per interval.
	 */
	private final ColorPickerView.OnColorChangedListener mOnColorChangedListener = new ColorPickerView.OnColorChangedListener() {

		@Override
		public void onTouchUp(int color, float angle) {
			// Blocks the calling thread for SEND_INTERVAL so the final colour frame follows the
			// last move frame by at least 75 ms.
			sleepWhile(); // 等待上次消息发送完毕

			Logger.i(TAG, "onTouchUp() - angle = " + angle);
			int colorCode = getColorCode(angle);
			BluetoothUtil.getInstance().send(
					new int[] { Data.TX_METER, 0x00, 0x00, colorCode, 0x00, 0x00, 0x00 });
		}

		@Override
		public void onTouchMove(int color, float angle) {
			if (ok) {
				ok = false;

				Logger.i(TAG, "onTouchMove() - angle = " + angle);
				int colorCode = getColorCode(angle);
				BluetoothUtil.getInstance().send(
						new int[] { Data.TX_METER, 0x00, 0x00, colorCode, 0x00, 0x00, 0x00 });

				startSendTimer();
			}
		}

	};

	private void sleepWhile() {
		try {
			Thread.sleep(SEND_INTERVAL);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gate for move frames. onTouchMove clears it, and the send timer's task sets it again after
	 * SEND_INTERVAL.
	 */
	private boolean ok = true;
	private Timer mSendTimer;
	private final int SEND_INTERVAL = 75; // 背光灯发送时间间隔，单位毫秒

	private void startSendTimer() {
		if (mSendTimer == null) {
			mSendTimer = new Timer();
			mSendTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					ok = true;
					stopSendTimer();
				}
			}, SEND_INTERVAL);
		}
	}

	private void stopSendTimer() {
		if (mSendTimer != null) {
			mSendTimer.cancel();
			mSendTimer = null;
		}
	}

	/**
	 * Angles up to 30 and above 340 fall through to red. Each band includes its upper bound, so 85
	 * gives purple, 100 blue and 260 white.
	 */
	private int getColorCode(float angle) {
		int ret = Data.COLOR_CODE_RED;

		if (angle > 30 && angle <= 85) {
			ret = Data.COLOR_CODE_PURPLE;
		} else if (angle > 85 && angle <= 120) {
			ret = Data.COLOR_CODE_BLUE;
		} else if (angle > 120 && angle <= 170) {
			ret = Data.COLOR_CODE_WATHET;
		} else if (angle > 170 && angle <= 250) {
			ret = Data.COLOR_CODE_GREEN;
		} else if (angle > 250 && angle <= 265) {
			ret = Data.COLOR_CODE_WHITE;
		} else if (angle > 265 && angle <= 340) {
			ret = Data.COLOR_CODE_YELLOW;
		}

		return ret;
	}
	/**
	 * Controller switches only change mControler until the next submit, and the ARS switch is only
	 * saved. The induction switch shows its main row, shows the second row only when far is
	 * selected, saves the setting and passes the new state to readRssi.
	 */
	@Override
	public void onChange(MySwitch mySwitch, boolean isChecked) {
		int visibility = isChecked ? View.VISIBLE : View.GONE;
		switch (mySwitch.getId()) {
		case R.id.setting_switch_ars:
			mSpu.setArs(isChecked);
			break;
		case R.id.setting_switch_ebs:
			mControler.setEBS(isChecked);
			break;
		case R.id.setting_switch_cruise:
			mControler.setCruise(isChecked);
			break;
		case R.id.setting_switch_speed_limit:
			mControler.setLimitSpeed(isChecked);
			break;
		case R.id.setting_switch_led_light:
			mControler.setLED(isChecked);
			break;
		case R.id.setting_switch_induction:
			mLayoutInduction.setVisibility(visibility);
			if (mRgInductionRange.getCheckedRadioButtonId() == R.id.setting_radio_range_far) {
				mLayoutInduction2.setVisibility(visibility);
			}
			mSpu.setInduction(isChecked);
			BluetoothUtil.getInstance().readRssi(true, isChecked);
			break;
		}
	}
}
