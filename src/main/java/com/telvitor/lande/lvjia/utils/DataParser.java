package com.telvitor.lande.lvjia.utils;

/**
 * Index-based field readers; callers must pass a frame long enough for the index used, otherwise
 * an out-of-bounds exception is thrown.
 */
public class DataParser {
    // 解析速度 (数据第 7,8byte)：
    // bit15 :0 , 速度 = 低15位 * speedStatus
    // bit15 :1 , 速度 = 低15位
    public static int parseSpeed(byte[] data, int speedStatus) {
        int speed = 0;

        byte b0 = data[6];
        byte b1 = data[7];

        // 计算16进制（每个字节）
        int hex = Conversion.buildUnit16(b0, b1);
        // 0xFFFF yields a speed of 0.
        if(hex != 65535){
            // 求10进制数(去掉Bit15)
            int val = hex & 0x7fff;

            // 右移15位后，求10进制数（bit15的值）
            int b15 = (hex >> 15) & 0x01;
            if(b15 == 0) {
                speed = val * speedStatus;
            } else {
                speed = val;
            }
        }

        return speed;
    }

    /**
     * 解析电压
     * @param data 数据
     * @return 返回电压
     */
    public static float parseVoltage(byte[] data){
        float voltage = 0;

        byte b0 = data[7];
        byte b1 = data[8];

        // 计算16进制（每个字节）
        int hex = Conversion.buildUnit16(b0, b1);
        // Value is in tenths: 0x01, 0xF4 is 500, which gives 50.0.
        voltage = hex / 10.0f;

        return voltage;
    }

    /**
     * 解析电量
     * @param data 数据
     * @return 返回电量百分比
     */
    public static int parseBattery(byte[] data){
        int battery = 0;

        // Reads the same byte as parsePercent.
        byte b0 = data[16];		// 电量百分比

        battery = Conversion.byteToHex(b0);

        return battery;
    }

    /**
     * 解析电池电量百分比
     * @param data 数据
     * @return 返回电池电量百分比
     */
    public static int parsePercent(byte[] data) {
        int percent = 0;

        byte b0 = data[16];

        percent = Conversion.byteToHex(b0);

        return percent;
    }

    /**
     * 解析输出电流
     * @param data 数据
     * @return 返回输出电流
     */
    public static int parseElectricity(byte[] data) {
        int electricity = 0;

        byte b0 = data[9];

        electricity = Conversion.byteToHex(b0);

        return electricity;
    }

    // 解析总里程
    public static int parseTotalMileages(byte[] data) {
        int total = 0;

        byte b0 = data[10];
        byte b1 = data[11];
        byte b2 = data[12];

        // Decimal digit pairs, not binary: 0x01, 0x02, 0x03 give 10203.
        total = Conversion.build10(b0, b1, b2);

        return total;
    }

    // 解析单次里程
    public static int parseSubtotalMileages(byte[] data) {
        int sub = 0;

        byte b0 = data[13];
        byte b1 = data[14];

        sub = Conversion.build10(b0, b1);

        return sub;
    }

    // 解析剩余里程
    public static int parseRemainderMileages(byte[] data) {
        int remain = 0;

        byte b0 = data[15];

        remain = Conversion.byteToHex(b0);

        return remain;
    }

    // 解析档位
    public static int parseShiftLevel(byte[] data) {
        int shiftLevel = 0;

        byte b0 = data[17];

        shiftLevel = Conversion.byteToHex(b0);

        return shiftLevel;
    }

    // 解析故障
    public static int parseBreakdowns(byte[] data) {
        int breakdowns = 0;

        byte b0 = data[18];

        breakdowns = Conversion.byteToHex(b0);

        return breakdowns;
    }

    /**
     * 电源模块状态
     *
     * @param data 数据
     * @return 返回电源模块状态
     */
    public static int parsePowerStatus(byte[] data) {
        int status = 0;

        // Indices 4 to 14 are read as status/check pairs from a differently laid-out frame than
        // the ride fields above, which use some of the same indices.
        byte b0 = data[4];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 电源模块状态校验
     *
     * @param data 数据
     * @return 返回电源模块状态
     */
    public static int parsePowerStatusChecking(byte[] data) {
        int status = 0;

        byte b0 = data[5];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 供电状态
     *
     * @param data 数据
     * @return 返回供电状态
     */
    public static int parsePowerSupplyStatus(byte[] data) {
        int status = 0;

        byte b0 = data[6];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 供电状态校验
     *
     * @param data 数据
     * @return 返回供电状态
     */
    public static int parsePowerSupplyStatusChecking(byte[] data) {
        int status = 0;

        byte b0 = data[7];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 助力状态
     *
     * @param data 数据
     * @return 返回助力状态
     */
    public static int parseAssistStatus(byte[] data) {
        int status = 0;

        byte b0 = data[8];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 助力状态校验
     *
     * @param data 数据
     * @return 返回助力状态
     */
    public static int parseAssistStatusChecking(byte[] data) {
        int status = 0;

        byte b0 = data[9];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * VCU故障状态
     *
     * @param data 数据
     * @return 返回VCU故障状态
     */
    public static int parseVcuStatus(byte[] data) {
        int status = 0;

        byte b0 = data[10];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * VCU故障状态校验
     *
     * @param data 数据
     * @return 返回VCU故障状态
     */
    public static int parseVcuStatusChecking(byte[] data) {
        int status = 0;

        byte b0 = data[11];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * VCU故障状态2
     *
     * @param data 数据
     * @return 返回VCU故障状态2
     */
    public static int parseVcuStatus2(byte[] data) {
        int status = 0;

        byte b0 = data[12];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * VCU故障状态2校验
     *
     * @param data 数据
     * @return 返回VCU故障状态2
     */
    public static int parseVcuStatus2Checking(byte[] data) {
        int status = 0;

        byte b0 = data[13];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 校验/已校验
     *
     * @param data 数据
     * @return 返回校验/已校验状态
     */
    public static int parseCheckingOrChecked(byte[] data) {
        int status = 0;

        byte b0 = data[14];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 获取5号字节信息
     *
     * @param data 数据
     * @return 返回5号字节的值
     */
    public static int parseArsTipsData5(byte[] data) {
        int status = 0;

        byte b0 = data[5];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 获取18号字节信息
     *
     * @param data 数据
     * @return 返回18号字节的值
     */
    public static int parseArsTipsData18(byte[] data) {
        int status = 0;

        byte b0 = data[18];
        status = Conversion.byteToHex(b0);

        return status;
    }

    /**
     * 获取19号字节信息
     *
     * @param data 数据
     * @return 返回19号字节的值
     */
    public static int parseArsTipsData19(byte[] data) {
        int status = 0;

        byte b0 = data[19];
        status = Conversion.byteToHex(b0);

        return status;
    }
}
