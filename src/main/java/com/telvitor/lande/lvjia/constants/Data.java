/*
 * Holds values for a byte-level protocol and for light colours: colour codes, frame head and tail
 * bytes, transmit lengths and command codes, and receive type codes.
 */
package com.telvitor.lande.lvjia.constants;

public class Data {


	//色环灯光的属性值
	public static final int COLOR_CODE_BLUE =3;
	public static final int COLOR_CODE_GREEN =2;
	public static final int COLOR_CODE_PURPLE =5;
	public static final int COLOR_CODE_RED =1;
	public static final int COLOR_CODE_WATHET =6;
	public static final int COLOR_CODE_WHITE =7;
	public static final int COLOR_CODE_YELLOW =4;


	public static final byte HEAD0 = 0x24;
    public static final byte HEAD1 = 0x4C;
    public static final byte HEAD2 = 0x44;

	public static final byte TAIL0 = 0x0D;

    /**
     * HEAD and TAIL hold the same bytes as HEAD0–HEAD2 and TAIL0, written as lowercase hex text.
     */
    public static final String HEAD = "244c44";
	public static final String TAIL = "0d";
	// *************** tx
	public static final int TX_LEN = 12;
	public static final int TX_DATA_LEN = 4;

	public static final byte TX_CONTROLER1 = 0x41;
	public static final byte TX_CONTROLER2 = 0x42;

    public static final byte TX_METER = 0x51;

    public static final byte TX_PASSWORD = 0x61;

	public static final byte TX_APP_INIT= 0x31;//app初始化指令

	public static final byte TX_BURGLAR = 0x32;//防盗指令

    public static final byte TX_KM_CALIBRATION = 0x52;
	
	// *************** rx
	public static final byte RX_NORMAL = 0x30;
	/**
	 * Receive and transmit codes overlap, for example 0x31 here and in TX_APP_INIT, or 0x61 in
	 * both password codes, so a code means something only together with its direction.
	 */
	public static final byte RX_CONTROLER = 0x31;
	public static final byte RX_METER = 0x32;
	public static final byte RX_VC = 0x41;
	public static final byte RX_PASSWORD = 0x61;

    public static final String EXTRA_MAC = "EXTRA_MAC";
}
