/*
 * Holds app-wide values: the package name, a layout height ratio, the customer service dial
 * target, VCU version flags and the signal strength polling period.
 */
package com.telvitor.lande.lvjia.constants;

public class Constants {

    public static final String PACKAGE_NAME = "com.telvitor.lande.lvjia";

    public static final float TOP_IMAGE_HEIGHT_SCALE = 0.16620499f;

    public static final String CUSTOMER_SERVICE_PHONE_NUMBER = "tel:400-000-0000";

    public static final int VERSION_WITHOUT_VCU = 1;
    public static final int VERSION_WITH_VCU = 0;
    /**
     * 当前版本标志位
     */
    public static final int CURRENT_LOGO = 5;

    /**
     * 信号强度定期读取周期(ms)
     */
    public static final int RSSI_READ_PERIOD = 1000;
}
