/*
 * Holds string keys shared across the app for events such as binding, GATT connection changes,
 * incoming data by kind, logout, notification clicks and induction range changes. Each value is
 * the package name, then ".constants.Actions.", then the constant's own name, which prefixes every
 * key with the app's package.
 */
package com.telvitor.lande.lvjia.constants;

public class Actions {

    private static final String PACKAGE_NAME = "com.telvitor.lande.lvjia";

    public static final String BIND_FAILED = PACKAGE_NAME + ".constants.Actions.BIND_FAILED";
    public static final String BIND_SUCESS = PACKAGE_NAME + ".constants.Actions.BIND_SUCESS";

    public static final String GATT_SERVICE_DISCOVERED = PACKAGE_NAME + ".constants.Actions.GATT_SERVICE_DISCOVERED";

    public static final String GATT_CONNECTED = PACKAGE_NAME + ".constants.Actions.GATT_CONNECTED";
    public static final String GATT_DISCONNECTED = PACKAGE_NAME + ".constants.Actions.GATT_DISCONNECTED";

    public static final String GATT_CONNECT_TIMEOUT = PACKAGE_NAME + ".constants.Actions.GATT_CONNECT_TIMEOUT";

    /**
     * Unlike its neighbours, this is named as a key for attached data rather than as an event.
     */
    public static final String EXTRA_DATA = PACKAGE_NAME + ".constants.Actions.EXTRA_DATA";

    /**
     * One key for each kind of received data; the names pair with the RX_ codes in Data: NORMAL,
     * CONTROLER, METER, VC and PASSWORD.
     */
    public static final String DATA_NORMAL = PACKAGE_NAME + ".constants.Actions.DATA_NORMAL";
    public static final String DATA_CONTROLER = PACKAGE_NAME + ".constants.Actions.DATA_CONTROLER";
    public static final String DATA_METER = PACKAGE_NAME + ".constants.Actions.DATA_METER";
    public static final String DATA_VC = PACKAGE_NAME + ".constants.Actions.DATA_VC";
    public static final String DATA_PASSWORD = PACKAGE_NAME + ".constants.Actions.DATA_PASSWORD";

    public static final String LOGOUT = PACKAGE_NAME + ".constants.Actions.LOGOUT";

    public static final String NOTIFICATION_CLICK = PACKAGE_NAME + ".constants.Actions.NOTIFICATION_CLICK";

    public static final String INDUCTION_RANGE_CHANGED  = PACKAGE_NAME + ".constants.Actions.INDUCTION_RANGE_CHANGED";
}
