/*
 * Static helpers for the Bluetooth frame format and for unit conversions. getTXData wraps a
 * command in a header, an XOR checksum and a tail, and check validates received frames the same
 * way. The byte helpers turn raw bytes into unsigned or digit-joined numbers for the parsers, and
 * the rest estimate distance from RSSI, convert hex, format decimals and run regexes.
 */
package com.telvitor.lande.lvjia.utils;

import com.telvitor.lande.lvjia.constants.Data;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conversion {
    private static final String TAG = Conversion.class.getSimpleName();

    //计算距离
    public static double calculateDistance(int txPower, double rssi) {
        double d = 0;

        // An RSSI of 0 returns -1.0 before any division. With txPower -59, rssi -50 gives ratio
        // 0.847 and 0.847^10 ≈ 0.19 m; rssi -70 gives ratio 1.186 and 0.89976·1.186^7.7095 + 0.111
        // ≈ 3.46 m.
        if (rssi == 0) {
            return -1.0;
        } else {
            double ratio = rssi*1.0/txPower;
            if (ratio < 1.0) {
                d =  Math.pow(ratio, 10);

            } else {
                d =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            }

            Logger.e(TAG, "距离：" + d + "m");
            return d;
        }
    }

    public static double calcDistByRSSI(int rssi){
        int iRssi = Math.abs(rssi);
        // The distance is 10^((|rssi| - 65) / 20): -65 gives 1.0 and -85 gives 10.0.
        double power = (iRssi-65)/(10*2.0f);

        return Math.pow(10,power);
    }

    /**
     * 16进制(str)转10进制(int[]).<br>
     *     1. str的长度为偶数.<br>
     *     2. 使用int，因为java中没有unsigned类型,如果使用byte，当值为0x80时，会出现负数.<br>
     * @param str 16进制数
     * @return 返回10进制数
     */
    public static int[] hexToIntArray(String str) {
        // An odd length gets a leading zero so the pairs line up: "abc" becomes "0abc" and then
        // {10, 188}; a pair that is not hex makes Integer.valueOf throw NumberFormatException.
        if(str.length() % 2 == 1) {
            str = "0" + str;
        }

        int[] ret = new int[str.length() / 2];

        for(int i = 0; i < ret.length; i++) {
            ret[i] = Integer.valueOf(str.substring(i*2, (i+1)*2), 16);
        }

        return ret;
    }

    /**
     * 字节数组(byte[])转16进制(str)
     * @param  bytes 字节数组
     * @return 返回16进制字符串
     */
    public static String byteArrayToHex(byte[] bytes){
        String strHex = "";
        StringBuilder sb = new StringBuilder("");

        if (bytes == null || bytes.length <= 0){
            return strHex;
        }

        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            strHex = Integer.toHexString(v);
            if (strHex.length() < 2) sb.append(0);
            sb.append(strHex);
        }

        return sb.toString();
    }

    /**
     * 将要发送的指令封装成发送到蓝牙的
     * @param data 要发送的指令
     * @return 返回发送到蓝牙的完整指令
     */
    public static byte[] getTXData(int[] data){
        byte[] arr = new byte[Data.TX_LEN];

        // Null or fewer than four values returns the bare zero-filled array, two bytes shorter
        // than a real frame.
        if(data == null || data.length < 4) return arr;

        arr[0] = Data.HEAD0;	// $
        arr[1] = Data.HEAD1;	// L
        arr[2] = Data.HEAD2;	// D

        int check = 0;
        // The payload starts at arr[3] and every value is XORed into check, which goes to arr[10]
        // ahead of the tail at arr[11], so at most seven values fit; {0x61, 1, 2, 3} XORs to 0x61.
        for(int i = 0; i < data.length; i++) {
            arr[i + 3] = (byte)data[i];
            check ^= data[i];
        }

        arr[10] = (byte)check;
        arr[11] = Data.TAIL0;	// CR

        byte[] pre = new byte[arr.length + 2];
        // The returned frame is two 0xFF bytes followed by arr.
        pre[0] = -1;
        pre[1] = -1;
        System.arraycopy(arr, 0, pre, 2, arr.length);

        return pre;
    }

    public static int[] getTXPhonenumberData(String phonenumber){
        if(phonenumber == null) return null;

        int[] temp = hexToIntArray(phonenumber);
        int[] value = new int[7];
        // Command code 'a' takes slot 0 and the number's hex pairs follow, so the string must give
        // at most six pairs; any unused slots stay 0.
        value[0] = 'a';
        System.arraycopy(temp, 0, value, 1, temp.length);

        return value;
    }

    /**
     * 校验接收到的数据data
     */
    public static boolean check(byte[] data){
        boolean valid = false;

        // Only 9- and 22-byte frames pass. The XOR covers data[3] through data[length-3] and must
        // equal data[length-2]; for 9 bytes that means indices 3..6 are checked against index 7,
        // with the tail at 8.
        if(data == null || !(data.length == 9 || data.length == 22)) return valid;

        boolean begin = false;
        begin = data[0] == Data.HEAD0 ? true : false;

        boolean middle = false;
        middle = data[1] == Data.HEAD1 ? true : false;

        boolean end = false;
        end = data[2] == Data.HEAD2 ? true : false;

        boolean end2 = false;
        end2 = data[data.length - 1] == Data.TAIL0 ? true : false;

        int check = 0;
        for(int i = 0; i < data.length - 5; i++) {
            check ^= byteToHex(data[i + 3]);
        }
        int temp = byteToHex(data[data.length - 2]);

        boolean check2 = false;
        check2 = check == temp ? true : false;

        valid = begin && middle && end && end2 && check2;

        return valid;
    }

    /**
     * byte转换为16进制(int)数据
     */
    public static int byteToHex(byte b){
        int value = 0;

        // Java formats a negative byte with %x by adding 256, so the result is unsigned: -1 gives
        // "ff", which is 255.
        String s = String.format(Locale.US, "%02x", b);
        value = Integer.valueOf(s, 16);

        return value;
    }

    /**
     * 根据两个字节建立一个16进制无符号(unsigned)值,转换为10进制
     * @param b0 第一个字节
     * @param b1 第二个字节
     * @return 返回10进制值
     */
    public static int buildUnit16(byte b0, byte b1){
        int val = -1;

        try {
            // Gives a big-endian unsigned 16-bit value: 0x01, 0x2C becomes "012c", which is 300;
            // -1 is returned only if parsing throws.
            String a = String.format("%02x%02x", b0, b1);
            val = Integer.valueOf(a, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    // 16进制转10进制
    public static int build10(byte b0, byte b1, byte b2){
        int val = -1;

        try {
            String s0 = String.format("%02x", b0);
            String s1 = String.format("%02x", b1);
            String s2 = String.format("%02x", b2);

            int v0 = Integer.valueOf(s0, 16);
            int v1 = Integer.valueOf(s1, 16);
            int v2 = Integer.valueOf(s2, 16);

            // Each byte's unsigned value is zero-padded to two decimal digits and the pieces are
            // joined, not weighted: 1, 23, 45 gives "012345", which is 12345, while a byte above
            // 99 adds three digits, so 1, 100, 5 gives 110005.
            String s100 = String.format("%02d%02d%02d", v0, v1, v2);
            val = Integer.valueOf(s100, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    // 16进制转10进制
    public static int build10(byte b0, byte b1){
        int val = -1;

        try {
            String s0 = String.format("%02x", b0);
            String s1 = String.format("%02x", b1);

            int v0 = Integer.valueOf(s0, 16);
            int v1 = Integer.valueOf(s1, 16);

            String s100 = String.format("%02d%02d", v0, v1);
            val = Integer.valueOf(s100, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    public static byte[] concat(byte[] arr1, byte[] arr2) {
        byte[] arr = new byte[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, arr, 0, arr1.length);
        System.arraycopy(arr2, 0, arr, arr1.length, arr2.length);
        return arr;
    }

    // 保留1位小数
    public static String keep1Dec(double d){
        // Gives at least two integer digits and one decimal, with the default locale's separator
        // and HALF_EVEN rounding: 3.14 gives "03.1" and 0.25 gives "00.2".
        DecimalFormat df = new DecimalFormat("00.0");
        return df.format(d);
    }

    // 判断字符串格式的正则表达式
    public static boolean match(String regex, String str){//regex正则表达式，str要匹配的字符串

        Pattern pattern=Pattern.compile(regex);

        Matcher matcher=pattern.matcher(str);

        // find() succeeds on a match anywhere in str, not only on the whole string, so \d+ matches
        // "ab12"; the pattern is compiled on every call.
        return matcher.find();

    }

}
