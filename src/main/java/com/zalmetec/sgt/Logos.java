/*
 * Maps the static logo selector to a logo drawable resource, so setting logo once changes what
 * getLogoId returns everywhere.
 */
package com.zalmetec.sgt;

public class Logos {
	/**
	 * 当前品牌类型
	 */
	public static int logo = 0;

	/**
	 * Codes run from 0 to 9, each matched by one case in getLogoId.
	 */
	public static final int LI_MA = 0;
	public static final int QI_MA = 1;
	public static final int ZHU_FENG = 2;
	public static final int MEI_GUI = 3;
	public static final int BEI_TE = 4;
	public static final int LV_JIA = 5;
	public static final int QI_LEI = 6;
	public static final int SHEN_XUN = 7;
	public static final int YU_QI_LING = 8;
	public static final int AN_ER_DA = 9;

	public static int getLogoId() {
		int logoId = 0;
		// A value outside these ten codes matches no case, and 0 is returned.
		switch (logo) {
		case LI_MA:
			logoId = R.drawable.logo_lima;
			break;
		case QI_MA:
			logoId = R.drawable.logo_qima;
			break;
		case ZHU_FENG:
			logoId = R.drawable.logo_zhufeng;
			break;
		case MEI_GUI:
			logoId = R.drawable.logo_meigui;
			break;
		case BEI_TE:
			logoId = R.drawable.logo_beite;
			break;
		case LV_JIA:
			logoId = R.drawable.logo_lvjia;
			break;
		case QI_LEI:
			logoId = R.drawable.logo_qilei;
			break;
		case SHEN_XUN:
			logoId = R.drawable.logo_shenxun;
			break;
		case YU_QI_LING:
			logoId = R.drawable.logo_yuqiling;
			break;
		case AN_ER_DA:
			logoId = R.drawable.logo_anerda;
			break;
		}
		return logoId;
	}
}
