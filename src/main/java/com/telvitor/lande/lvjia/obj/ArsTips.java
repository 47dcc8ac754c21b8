/*
 * Holds one fault record: an id meant to match one of the ARS_TIPS constants 0 to 17, name and
 * image ids, a date, left and top margins, an alarm source id and time, and two flags for whether
 * it is a breakdown and whether it has been played. It is a plain mutable holder. No constructor
 * or setter checks or links values, so an id outside 0 to 17 is kept as given.
 */
package com.telvitor.lande.lvjia.obj;

/**
 * ARS故障信息记录
 */
public class ArsTips {

    /* 控制器 */
    public final static int ARS_TIPS_00_CONTROLLER = 0;
    /* 过压/欠压 */
    public final static int ARS_TIPS_01_OVERVOLTAGE_UNDERVOLTAGE = 1;
    /* 右转向 */
    public final static int ARS_TIPS_02_SIGNAL_RIGHT = 2;
    /* 左转向 */
    public final static int ARS_TIPS_03_SIGNAL_LEFT = 3;
    /* 喇叭 */
    public final static int ARS_TIPS_04_HORN = 4;
    /* 大灯 */
    public final static int ARS_TIPS_05_HIGH_BEAM = 5;
    /* 防盗报警 */
    public final static int ARS_TIPS_06_BURGLAR_ALARM = 6;
    /* 插销锁 */
    public final static int ARS_TIPS_07_PIN_UP_LOCK = 7;
    /* 刹车灯 */
    public final static int ARS_TIPS_08_BRAKE_LIGHT = 8;
    /* 尾灯 */
    public final static int ARS_TIPS_09_TAIL_LIGHT = 9;
    /* 电机 */
    public final static int ARS_TIPS_10_ELECTRICAL_MACHINE = 10;
    /* GPS */
    public final static int ARS_TIPS_11_GPS = 11;
    /* 刹车把手 */
    public final static int ARS_TIPS_12_BRAKE_CRANK = 12;
    /* 扭把 */
    public final static int ARS_TIPS_13_HANDLE = 13;
    /* 起动按钮 */
    public final static int ARS_TIPS_14_START_BUTTON = 14;
    /* 坐垫锁 */
    public final static int ARS_TIPS_15_CUSHION_LOCK = 15;
    /* 地撑锁 */
    public final static int ARS_TIPS_16_TAB_THE_LOCK = 16;
    /* CANbus */
    public final static int ARS_TIPS_17_VCU = 17;

    private int mArsTipsId;
    private int mArsTipsNameId;
    private int mArsTipsImgId;
    private long mArsTipsDate;
    private int mMarginLeft;
    private int mMarginTop;
    private int mArsTipsAlarmSrcId;
    private long mArsTipsAlarmTime;
    /**
     * Both flags start false unless the ten-argument constructor sets them.
     */
    private boolean mBreakdown;
    private boolean mPlayed;

    /**
     * The only constructor that sets every field, including the breakdown and played flags.
     */
    public ArsTips(int arsTipsId, int arsTipsNameId, int arsTipsImgId, long arsTipsDate,
                   int marginLeft, int marginTop, int arsTipsAlarmSrcId, long arsTipsAlarmTime,
                   boolean breakdown, boolean played) {
        this.mArsTipsId = arsTipsId;
        this.mArsTipsNameId = arsTipsNameId;
        this.mArsTipsImgId = arsTipsImgId;
        this.mArsTipsDate = arsTipsDate;
        this.mMarginLeft = marginLeft;
        this.mMarginTop = marginTop;
        this.mArsTipsAlarmSrcId = arsTipsAlarmSrcId;
        this.mArsTipsAlarmTime = arsTipsAlarmTime;
        this.mBreakdown = breakdown;
        this.mPlayed = played;
    }

    /**
     * Sets only the id, name id and date. Image id, margins, alarm source id and alarm time stay 0
     * and both flags stay false, so their getters return 0 or false until a setter is called.
     */
    public ArsTips(int pArsId, int pArsNameId, long pArsDate) {
        this.mArsTipsId = pArsId;
        this.mArsTipsNameId = pArsNameId;
        this.mArsTipsDate = pArsDate;
    }

    /**
     * Delegates to the full constructor with breakdown and played both false, so a record built
     * here starts as not broken down and not yet played.
     */
    public ArsTips(int pArsId, int pArsNameId, int pArsImgId, long pArsDate,
                   int pMarginLeft, int pMarginTop, int pAlarmSrcId, long pAlarmTime) {
        this(pArsId, pArsNameId, pArsImgId, pArsDate, pMarginLeft, pMarginTop, pAlarmSrcId, pAlarmTime, false, false);
    }

    public boolean isPlayed() {
        return mPlayed;
    }

    /**
     * Marking a record played does not touch its alarm time or breakdown flag; each field changes
     * only through its own setter.
     */
    public void setPlayed(boolean played) {
        mPlayed = played;
    }

    public int getArsTipsAlarmSrcId() {
        return mArsTipsAlarmSrcId;
    }

    public void setArsTipsAlarmSrcId(int pAlarmSrcId) {
        this.mArsTipsAlarmSrcId = pAlarmSrcId;
    }

    public boolean isBreakdown() {
        return mBreakdown;
    }

    public void setBreakdown(boolean pBreakdown) {
        this.mBreakdown = pBreakdown;
    }

    public long getArsTipsAlarmTime() {
        return mArsTipsAlarmTime;
    }

    /**
     * Alarm time and date are separate longs. Neither setter updates the other, and no unit is
     * enforced.
     */
    public void setArsTipsAlarmTime(long pArsTipsAlarmTime) {
        this.mArsTipsAlarmTime = pArsTipsAlarmTime;
    }

    public int getArsTipsId() {
        return mArsTipsId;
    }

    public void setArsTipsId(int pArsId) {
        this.mArsTipsId = pArsId;
    }

    public int getArsTipsImgId() {
        return mArsTipsImgId;
    }

    public void setArsTipsImgId(int pArsImgId) {
        this.mArsTipsImgId = pArsImgId;
    }

    public int getArsTipsNameId() {
        return mArsTipsNameId;
    }

    public void setArsTipsNameId(int pArsName) {
        this.mArsTipsNameId = pArsName;
    }

    public long getArsTipsDate() {
        return mArsTipsDate;
    }

    public void setArsTipsDate(long pArsDate) {
        this.mArsTipsDate = pArsDate;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public void setMarginLeft(int pMarginLeft) {
        this.mMarginLeft = pMarginLeft;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public void setMarginTop(int pMarginTop) {
        this.mMarginTop = pMarginTop;
    }
}
