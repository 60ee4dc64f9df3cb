/*
 * Broadcast action names shared between senders and Tuzimsg_Service. The statistics and download
 * actions end with the package name, so each app matches only its own.
 */
package com.prirofen.tuzimsg.common;

import android.content.Context;

public class Receiver_Constant {
	
	//清理图片
	public static final String broadcast_ad2_image_clear = "com.prirofen.tuzimsg.ad2.image.clear";
	//点击，展示
	public static final String get_ACTION_AD_STATISTICS(Context context){
		return "com.prirofen.tuzimsg.ad2.ad.statistics."+context.getPackageName();
	};
	//下载应用
	public static final String get_ACTION_AD_DOWNLOAD_APP(Context context){
		return "com.prirofen.tuzimsg.ad2.ad.download.app."+context.getPackageName();
	};

}
