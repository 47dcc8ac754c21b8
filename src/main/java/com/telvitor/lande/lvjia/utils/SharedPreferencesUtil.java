/*
 * Typed wrapper over one private SharedPreferences file that stores login state, account fields,
 * the saved device MAC, VCU status snapshots and alarm and range settings. Each instance opens the
 * file and one Editor in the constructor. Every save, remove or clear goes through that Editor and
 * calls commit, which writes synchronously before returning. Getters read from the
 * SharedPreferences object with a fixed default, so values saved through one instance are seen by
 * others opened on the same file name. UserInfo only carries the four account strings between
 * saveUserInfo and getUserInfo.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference封装工具<br>
 * 目前封装保存字符串,整型,布尔型<br>
 */

public class SharedPreferencesUtil {
	/**
	 * File name passed to getSharedPreferences; changing it starts from an empty store and leaves
	 * every saved value behind in the old file.
	 */
	private final String NAME = "com.telvitor.lande.lvjia.util.SharedPreferencesUtil.NAME";
	private final String KEY_MAC = "mac";//保存MAC地址(格式:xx:xx:xx:xx:xx)
	private final String KEY_ALARMTYPE = "alarm_type";// int类型
	private final String KEY_INDUCTION = "induction";
	private final String KEY_ARS = "ars";
	private final String KEY_INDUCTION_RANGE = "induction_range";
	private final String KEY_VCU_LAST_IS_ERROR = "vcu_last_is_error";
	private final String KEY_VCU_LAST_EXAMINE_TIME = "vcu_last_examine_time";
	private final String KEY_VCU_LAST_POWER_STATUS = "vcu_last_power_status";
	private final String KEY_VCU_LAST_POWER_SUPPLY_STATUS = "vcu_last_power_supply_status";
	private final String KEY_VCU_LAST_ASSIST_STATUS = "vcu_last_assist_status";
	private final String KEY_VCU_LAST_VCU_STATUS = "vcu_last_vcu_status";
	private final String KEY_IS_TRY_USER ="is_try_user";
	private final String KEY_HANDLING_ARS ="key_handling_ars";//是否正在操作智能启泵中,是:表示用户执行了启动/关闭智能启泵的操作,但是还没收到回应
	private final String KEY_CURRENT_VERSION ="key_current_version";
	private final String KEY_DISCONNECT_BLE_BY_USER ="key_disconnect_ble_by_user";//false:未手动断开蓝牙,true:手动断开了蓝牙连接
	private final String KEY_IS_LOGINED="key_is_logined";
	private final String KEY_IS_SAVED_PW ="key_is_saved_pw";
	private final String KEY_FAR_RANGE = "key_far_range";
	private SharedPreferences sp;
	/**
	 * Shared by all methods; because every change is committed at once, no pending edits carry
	 * over between calls.
	 */
	private SharedPreferences.Editor editor;
	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 保存登录状态
	 *
	 * @param state
     */
	public void saveIsLogined(boolean state) {
		// commit returns whether the write succeeded, but that result is not used here or in the
		// other save methods.
		editor.putBoolean(KEY_IS_LOGINED,state).commit();
	}

	/**
	 * 获取登录状态,true表示已登录过
	 *
	 * @return
	 */
	public boolean getIsLogined() {
		return sp.getBoolean(KEY_IS_LOGINED, false);
	}

	public void clearIsLogined(){
		editor.remove(KEY_IS_LOGINED).commit();
	}

	public void saveIsSavedPw(boolean isOk){
		editor.putBoolean(KEY_IS_SAVED_PW,isOk).commit();
	}

	public boolean getIsSavedPw(){
		return sp.getBoolean(KEY_IS_SAVED_PW,false);
	}
	/**
	 * 保存当前版本号
	 *
	 * @param currentVersion
     */
	public void saveCurrentVersion(int currentVersion){
		editor.putInt(KEY_CURRENT_VERSION,currentVersion).commit();
	}

	/**
	 * 获取当前版本号
	 *
	 * @return
     */
	public int getCurrentVersion(){
		// 0 means no version has been saved yet.
		return sp.getInt(KEY_CURRENT_VERSION,0);
	}

	/**
	 * 保存是否正在操作智能启泵中,true:表示用户执行了启动/关闭智能启泵的操作,但是还没收到回应
	 *
	 * @param isHandling
     */
	public void saveHandlingArs(boolean isHandling){
		editor.putBoolean(KEY_HANDLING_ARS,isHandling).commit();
	}

	public boolean getHandlingArg(){
		// Reads the key written by saveHandlingArs; the default false means no start or stop
		// request is pending.
		return sp.getBoolean(KEY_HANDLING_ARS,false);
	}

	/**
	 * 保存试用用户状态,true:标志试用用户
	 *
	 * @param isTry
     */
	public void saveIsTryUser(boolean isTry){
		editor.putBoolean(KEY_IS_TRY_USER,isTry).commit();
	}

	public boolean getIsTryUser(){
		// Unlike most flags here this defaults to true, so a user counts as a trial user until
		// saveIsTryUser(false) is committed.
		return sp.getBoolean(KEY_IS_TRY_USER,true);
	}

    /**
     * 保存vcu状态
     * @param status
     */
    public void saveLastVcuStatus(boolean status) {
        editor.putBoolean(KEY_VCU_LAST_VCU_STATUS,status).commit();
    }

    /**
     * 获取上一次的VCU状态,true:正常状态
     * @return
     */
    public boolean getLastVcuStatus() {
        return sp.getBoolean(KEY_VCU_LAST_VCU_STATUS,false);
    }

    /**
     * 保存助力状态
     * @param status
     */
    public void saveLastAssistStatus(boolean status) {
        editor.putBoolean(KEY_VCU_LAST_ASSIST_STATUS,status).commit();
    }

    /**
     * 获取上一次的助力状态,true:正常状态
     * @return
     */
    public boolean getLastAssistStatus() {
        return sp.getBoolean(KEY_VCU_LAST_ASSIST_STATUS,false);
    }

    /**
     * 保存电源供应状态
     * @param status
     */
    public void saveLastPowerSupplyStatus(boolean status) {
        editor.putBoolean(KEY_VCU_LAST_POWER_SUPPLY_STATUS,status).commit();
    }

    /**
     * 获取上一次的电源供应状态,true:正常状态
     * @return
     */
    public boolean getLastPowerSupplyStatus() {
        return sp.getBoolean(KEY_VCU_LAST_POWER_SUPPLY_STATUS,false);
    }

    /**
     * 保存电源状态
     * @param status
     */
    public void saveLastPowerStatus(boolean status) {
        editor.putBoolean(KEY_VCU_LAST_POWER_STATUS,status).commit();
    }

    /**
     * 获取上一次的电源状态,true:正常状态
     * @return
     */
    public boolean getLastPowerStatus() {
        return sp.getBoolean(KEY_VCU_LAST_POWER_STATUS,false);
    }




    /**
     * 保存上一次的体检时间
     * @param lastExamineTime
     */
    public void saveLastExamineTime(String lastExamineTime) {
        editor.putString(KEY_VCU_LAST_EXAMINE_TIME,lastExamineTime).commit();
    }

    /**获取上一次VCU体检时间*/
    public String getLastExamineTime() {
        // null until a time string is saved, and again after clearVcInfo or clear removes it.
        return sp.getString(KEY_VCU_LAST_EXAMINE_TIME,null);
    }

    /**
     * 设置当前是否手动断开蓝牙连接,true:已手动断开连接
     * @param value
     */
    public void saveDisconnectBleByUser(boolean value){
        editor.putBoolean(KEY_DISCONNECT_BLE_BY_USER,value).commit();
    }

    /**
     * 获取当前是否手动断开蓝牙连接,true:已手动断开连接
     * @return
     */
    public boolean getDisconnectBleByUser(){
        return sp.getBoolean(KEY_DISCONNECT_BLE_BY_USER,false);
    }

    /**获取上一次VCU状态*/
    public int getLastStatus() {
        // Stored as an int under the vcu_last_is_error key, separate from the boolean VCU status
        // getters; 0 when never saved.
        return sp.getInt(KEY_VCU_LAST_IS_ERROR,0);
    }

    /**
     * 保存上一次VCU状态
     * @param status
     */
    public void saveLastStatus(int status) {
        editor.putInt(KEY_VCU_LAST_IS_ERROR,status).commit();
    }

    /**
     * 保存MAC
     * @param mac "XX:XX:XX:XX"类型
     */
	public void saveMac(String mac) {
		editor.putString(KEY_MAC, mac).commit();
	}

	/**
	 * 获取MAC
	 * @return MAC
     */
	public String getMac() {
		// null before any save and after clearMac, clearUserInfo or clear.
		return sp.getString(KEY_MAC, null);
	}

	/**
	 * 保存用户电话
	 * @param phonenumber
	 */
	public void savePhonenumber(String phonenumber) {
		// The account keys come from UserInfo, so saveUserInfo, getUserInfo and clearUserInfo all
		// touch the same entries.
		editor.putString(UserInfo.KEY_PHONENUMBER, phonenumber).commit();
	}

	/**
	 * 获取用户电话
	 * @return
	 */
	public String getPhonenumber() {
		return sp.getString(UserInfo.KEY_PHONENUMBER, null);
	}

	/**
     * 保存用户密码
     *
     * @param password
     */
	public void savePassword(String password) {
		editor.putString(UserInfo.KEY_PASSWORD, password).commit();
	}

	public String getPassword() {
		return sp.getString(UserInfo.KEY_PASSWORD, null);
	}

	public void saveUserId(String user_id) {
		editor.putString(UserInfo.KEY_USER_ID, user_id).commit();
	}

	public String getUserId() {
		return sp.getString(UserInfo.KEY_USER_ID, null);
	}

	public void saveSign(String sign) {
		editor.putString(UserInfo.KEY_SIGN, sign).commit();
	}

	public String getSign() {
		return sp.getString(UserInfo.KEY_SIGN, null);
	}

	public void clear() {
		// Removes every entry in this file, including settings such as alarm type and ranges,
		// which then read back as their defaults.
		editor.clear().commit();
	}

	public void clearUserInfo() {
		// Besides the four account strings, this also drops the saved MAC; the login, trial and
		// settings flags stay.
		editor.remove(UserInfo.KEY_PHONENUMBER).remove(UserInfo.KEY_PASSWORD).remove(UserInfo.KEY_USER_ID)
		.remove(UserInfo.KEY_SIGN).remove(KEY_MAC).commit();
	}

	/**
	 * Only the last examine time is removed; the stored VCU, power and assist statuses are kept.
	 */
	public void clearVcInfo() {editor.remove(KEY_VCU_LAST_EXAMINE_TIME).commit();
	}

    /**
     * 清除MAC保存记录
     */
	public void clearMac() {
		editor.remove(KEY_MAC).commit();
	}

	/** 设置报警方式(整数类型),1:静音,2:声,3:光,4:声光 */
	public void saveAlarmType(int alarmType) {
		editor.putInt(KEY_ALARMTYPE, alarmType).commit();
	}

	/** 获取报警方式 */
	public int getAlarmType() {
		// Defaults to 1 when unset; the value is stored as given, with no check against the
		// documented range of 1 to 4.
		return sp.getInt(KEY_ALARMTYPE, 1);
	}

	/** 是否开启感应启动锁车 */
	public void setInduction(boolean enabled) {
		editor.putBoolean(KEY_INDUCTION, enabled).commit();
	}

	/** 获取感应启动锁车是否是开启状态 */
	public boolean isInductionEnabled() {
		return sp.getBoolean(KEY_INDUCTION, false);
	}

	/** 是否开启自动休眠功能 */
	public void setArs(boolean arsState) {
		editor.putBoolean(KEY_ARS, arsState).commit();
	}

	/** 获取自动休眠是否是开启状态 */
	public boolean isArsEnabled() {
		// Defaults to true, so the feature reads as on until it is explicitly set off.
		return sp.getBoolean(KEY_ARS, true);
	}

	/** 保存感应范围 */
	public void saveInductionRange(int inductionRange) {
		editor.putInt(KEY_INDUCTION_RANGE, inductionRange).commit();
	}

    /**
     * 保存智能远距离范围
     * @param range
     */
    public void saveFarRange(int range) {
        editor.putInt(KEY_FAR_RANGE, range).commit();
    }

    public int getFarRange() {
        // Both this getter and getInductionRange return 6 when nothing has been saved.
        return sp.getInt(KEY_FAR_RANGE, 6);
    }
	/**
	 * 获取当前感应范围(整值如:6)
	 *
	 * @return
	 */
	public int getInductionRange() {
		return sp.getInt(KEY_INDUCTION_RANGE, 6);
	}

	/** 保存用户信息 */
	public void saveUserInfo(UserInfo userInfo) {
        // Each put is committed separately, giving four synchronous writes; putString with a null
        // value removes that key.
        editor.putString(UserInfo.KEY_PHONENUMBER, userInfo.getPhone()).commit();
        editor.putString(UserInfo.KEY_PASSWORD, userInfo.getPassword()).commit();
		editor.putString(UserInfo.KEY_USER_ID, userInfo.getUser_id()).commit();
		editor.putString(UserInfo.KEY_SIGN, userInfo.getSign()).commit();
	}

	/** 获取登录用户信息 */
	public UserInfo getUserInfo() {
		// Fields never saved come back as null, so the returned object always exists but its
		// members may be null.
		UserInfo userInfo = new UserInfo();
		String phone = getPhonenumber();
		String password = getPassword();
		String user_id = getUserId();
		String sign = getSign();
		userInfo.setPhone(phone);
		userInfo.setPassword(password);
		userInfo.setUser_id(user_id);
		userInfo.setSign(sign);
		return userInfo;
	}

	/*
	 * 用户信息类
	 */
	public class UserInfo {
		/**
		 * Key names shared with the outer class's storage methods; as compile-time constants they
		 * are allowed in this non-static inner class.
		 */
		public static final String KEY_PHONENUMBER = "phonenumber";
		public static final String KEY_PASSWORD = "password";
		public static final String KEY_USER_ID = "user_id";
		public static final String KEY_SIGN = "sign";

		private String phone = null;
		private String password = null;
		private String user_id = null;
		private String sign = null;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

	}

}
