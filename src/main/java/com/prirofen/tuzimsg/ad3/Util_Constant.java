package com.prirofen.tuzimsg.ad3;

/**
 * ad3's requests. The server setting (NET_URL), the token, the version, the error codes and the
 * network names are ad2's, inherited here; only the methods are ad3's own.
 */
public class Util_Constant extends com.prirofen.tuzimsg.ad2.Util_Constant {

	/**
	 * This hides ad2's NET_API_AD_ADGET: code that names it through this class sends ad3.get.
	 */
	public static final String NET_API_AD_ADGET = "ad3.get";
	public static final String NET_API_AD_ADPUT = "ad3.put";
	public static final String NET_API_ERROR = "ad3.error";
}
