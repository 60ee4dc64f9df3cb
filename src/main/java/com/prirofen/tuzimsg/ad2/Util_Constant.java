package com.prirofen.tuzimsg.ad2;

import android.telephony.TelephonyManager;

/**
 * The ad server's settings, methods and codes, shared by ad2, ad3 and v1's DataUtil.
 */
public class Util_Constant {

	/**
	 * The ad server every request goes to. A host points it at its server before the first view is
	 * made; the default is a server on this machine.
	 */
	public static String NET_URL = "https://127.0.0.1:8443/api";

	public static final String NET_TOKEN = "tuzimsg";
	public static final String NET_REQUEST_POST = "POST";
	/** Sent as a whole key=value item. */
	public static final String NET_VERSION = "version=2";

	/**
	 * ad3's Util_Constant hides NET_API_AD_ADGET, so the same name means ad3.get there.
	 */
	public static final String NET_API_AD_ADGET = "ad2.get";
	public static final String NET_API_AD_STAT = "ad2.stat";

	/** a_t of a video ad, whose a_d is an array of URLs; "2" is an image, "1" a text. */
	public static final String PARSER_VIDEO = "3";

	// c_t: what a click on the ad does
	public static final String ADVERT_CONTENT_TYPE_OPENWEB = "openweb";
	public static final String ADVERT_CONTENT_TYPE_PLAYVIDEO = "playvideo";
	public static final String ADVERT_CONTENT_TYPE_SHOWMAP = "showmap";
	public static final String ADVERT_CONTENT_TYPE_CALL = "call";
	public static final String ADVERT_CONTENT_TYPE_DOWNLOAD = "download";
	public static final String ADVERT_CONTENT_TYPE_SENDMSG = "sendmsg";

	// stype of a stat
	public static final String NET_SEND_AD_STYPE_SHOW = "1";
	public static final String NET_SEND_AD_STYPE_CLICK = "2";
	public static final String NET_SEND_AD_STYPE_CLICK_SUCCESS = "3";

	/**
	 * These are parallel arrays, so the message at an index belongs to the code at that index:
	 * 1002 is bad token.
	 */
	public static final String[] ERROR_CODE = { "1001", "1002", "1003" };
	public static final String[] ERROR_MSG = { "unknown space", "bad token", "no ad" };
	public static final String INFO_REQUEST_SUCCESS = "request success";

	/**
	 * This is parallel to NETWORK_TYPE_VALUE, so keep both in the same order and length; LTE is
	 * the last entry of each.
	 */
	public static final int[] NETWORK_TYPE_NAME = { TelephonyManager.NETWORK_TYPE_GPRS,
			TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS,
			TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0,
			TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
			TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
			TelephonyManager.NETWORK_TYPE_LTE };
	public static final String[] NETWORK_TYPE_VALUE = { "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
			"EVDO_A", "HSDPA", "HSUPA", "HSPA", "LTE" };
}
