package com.telvitor.lande.lvjia.obj;

import com.telvitor.lande.lvjia.utils.Logger;

/**
 * 存放控制器信息
 */
public class Controler {
	
	private final String TAG = Controler.class.getSimpleName();
	/** 电压 */
	private int voltage;
	/** 限流值 */
	private int electricity;
	/** 档位数据域值 */
	private int[] electricityRange = ShiftLevel.getElectricityRange(1);
	/** data6   B[2..0] - 启动方式
	 * 					B[3]   - EBS
	 * 					B[4]   - 限速
	 * 					B[5]   - 巡航
	 * 					B[6]   - 高速/低速
	 * 					B[7]   - LED
	 */
	private int data6;
	
	public static final int START_MODE_SOFT = 0;			// 软启动
	public static final int START_MODE_HARD = 1;			// 硬启动
	public static final int START_MODE_SPEED_UP = 2;		// 提速启动
	
	/**
	 * 获取电压编码
	 * @return 电压编码
	 */
	public int getCodeByVoltage() {
		int code;
		switch (voltage) {
		case 48:
			code = 1;
			break;
		case 60:
			code = 2;
			break;
		case 64:
			code = 3;
			break;
		case 72:
			code = 4;
			break;
		case 80:
			code = 5;
			break;
		case 84:
			code = 6;
			break;
		case 96:
			code = 7;
			break;
		case 108:
			code = 8;
			break;
		default:
			// 0xFF marks a voltage outside the table, for example 50; getVoltageByCode returns -1
			// for it instead.
			code = 0xFF;
			break;
		}
		return code;
	}
	/**
	 * 通过电压编码获取电压值
	 * @param code
	 * @return 电压值, 未知编码返回-1
	 */
	public int getVoltageByCode(int code) {
		// Inverse of getCodeByVoltage for codes 1 to 8; for example code 4 gives 72.
		int v;
		switch (code) {
		case 1:
			v = 48;
			break;
		case 2:
			v = 60;
			break;
		case 3:
			v = 64;
			break;
		case 4:
			v = 72;
			break;
		case 5:
			v = 80;
			break;
		case 6:
			v = 84;
			break;
		case 7:
			v = 96;
			break;
		case 8:
			v = 108;
			break;
		default:
			v = -1;
			break;
		}
		return v;
	}
	
	public int getData6() {
		return data6;
	}

	/**
	 * 设置启动模式
	 * @param mode
	 */
	public void setStartMode(int mode) {
		switch (mode) {
		case START_MODE_SOFT:
			// Clearing bits 2..0 keeps the upper flag bits; each mode then sets one bit: soft 001,
			// hard 010, speed-up 100.
			data6 = (data6 >> 3) << 3;
			data6++;
			break;
		case START_MODE_HARD:
			data6 = (data6 >> 3) << 3;
			data6 += 2;
			break;
		case START_MODE_SPEED_UP:
			data6 = (data6 >> 3) << 3;
			data6 += 4;
			break;
		default:
			break;
		}
        Logger.i(TAG, "setStartMode() - "+Integer.toBinaryString(data6));
	}
	
	/**
	 * 设置EBS
	 * @param enable
	 */
	public void setEBS(boolean enable) {
		// Masks are 8-bit, so clearing a flag also drops any bits above bit 7.
		if (enable)
			data6 |= 8;
		else 
			data6 &= 0xf7;
        Logger.i(TAG, "setEBS() - "+enable+" bit3 "+Integer.toBinaryString(data6));
	}
	
	/**
	 * 设置限速
	 * @param enable
	 */
	public void setLimitSpeed(boolean enable) {
		if (enable)
			data6 |= 0x10;
		else 
			data6 &= 0xef;
        Logger.i(TAG, "setLimitSpeed() - "+enable+" bit4 "+Integer.toBinaryString(data6));
	}
	
	/**
	 * 设置巡航
	 * @param enable
	 */
	public void setCruise(boolean enable) {
		if (enable)
			data6 |= 0x20;
		else 
			data6 &= 0xdf;
        Logger.i(TAG, "setCruise() - "+enable+" bit5 "+Integer.toBinaryString(data6));
	}
	
	/**
	 * 设置高速/低速
	 * @param enable
	 */
	public void setHighSpeed(boolean enable) {
		if (enable)
			data6 |= 0x40;
		else 
			data6 &= 0xbf;
        Logger.i(TAG, "setHighSpeed() - "+enable+" bit6 "+Integer.toBinaryString(data6));
	}
	
	/**
	 * 设置LED
	 * @param enable
	 */
	public void setLED(boolean enable) {
		if (enable)
			data6 |= 0x80;
		else 
			data6 &= 0x7f;
        Logger.i(TAG, "setLED() - "+enable+" bit7 "+Integer.toBinaryString(data6));
	}

	/**
	 * @return the voltage
	 */
	public int getVoltage() {
		return voltage;
	}

	/**
	 * @param voltage the voltage to set
	 */
	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	/**
	 * @return the electricity
	 */
	public int getElectricity() {
		return electricity;
	}

	/**
	 * @param electricity the electricity to set
	 */
	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}

	/**
	 * @return the electricityRange
	 */
	public int[] getElectricityRange() {
		return electricityRange;
	}

	/**
	 * @param electricityRange the electricityRange to set
	 */
	public void setElectricityRange(int[] electricityRange) {
		this.electricityRange = electricityRange;
	}
}
