/*
 * Builds View_Advert2 instances for a splash or a background slot, and broadcasts an image-clear
 * request when the host stops. The two builders differ only in the sign they force on separate.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;

import com.prirofen.tuzimsg.common.Receiver_Constant;

public class TuziMsg_Advert2{

	public TuziMsg_Advert2() {

	}

	// 获取广告视频内容
	public View_Advert2 getVideoAdvert() {
 
		return null;
		
	}

	// 获取广告开机画面内容
	public View_Advert2 getSplashAdvert(Context context,String api_key,String pid,String channel,int separate) {
		
		// Forcing the value to be non-positive marks a splash: 3 and -3 both become -3, while
		// getBackground turns either one into 3.
		separate =  0-Math.abs(separate);
		View_Advert2  view = new View_Advert2(context,pid,api_key,channel,separate);
		
		return view;
	}
	// 获取广告背景画面内容
	public View_Advert2 getBackground(Context context,String api_key,String pid,String channel,int separate) {
		
		separate =  Math.abs(separate);
		View_Advert2  view = new View_Advert2(context,pid,api_key,channel,separate);
		
		return view;
		
	}
	
	//处理退出时候的状况
	public void onStop(Context context){
		// The broadcast carries no extras; whichever receiver listens for this action does the
		// clearing.
		Intent imageclearIntent = new Intent(Receiver_Constant.broadcast_ad2_image_clear);
		context.sendBroadcast(imageclearIntent);	
		
	}
	


}
