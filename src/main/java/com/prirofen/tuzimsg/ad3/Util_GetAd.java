/*
 * Builds ad requests as arrays of "key=value" strings from device details and Util_Constant
 * values, and posts them through HttpsUtils. Each request is tried up to three times, stopping at
 * the first non-null reply. The reply is parsed by Util_Parser and then written into the DBHelper
 * cache. PushAd and PushAdandCache use a short parameter set keyed by an ad id. GetAd and
 * GetAdandCache use the full device set from BuildData keyed by tid.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.content.Intent;

import com.prirofen.tuzimsg.util.HttpsUtils;
import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

public class Util_GetAd {
	/**
	 * Sends the ad id as publish_id along with rid, stype, time, app version and channel. It
	 * returns the raw JSON reply, or null when every attempt yields null or an exception is
	 * thrown.
	 */
	public static String PushAd(Context context,String ad_id,String rid,String stype) {
		
		
		String ctime = "ctime=" + Util_DeviceInfo.getTime();
		String app_versionName = "vname=" + Util_DeviceInfo.getVersionName(context);
		String app_versionCode = "vcode=" + Util_DeviceInfo.getVersionCode(context);
		String channel = "channel=" + Util_DeviceInfo.getChannel(context);
		String[] strArr = {
				"method=" + Util_Constant.NET_API_AD_ADPUT,
				"publish_id="+ad_id,
				"rid="+rid,
				"stype="+stype,
				ctime,
				app_versionName,
				app_versionCode,
				Util_Constant.NET_VERSION,
				channel};
		
		for(int i=0;i<strArr.length;i++)
		{
			Log.i("PushAd strArr:"+strArr[i]);
		}
		String json = null;
		try {
			// An exception ends the retries with json still null, because an earlier attempt can
			// only have returned null.
			for(int i=0;i<3;i++)
			{
				json = new HttpsUtils().getJsonData(Util_Constant.NET_TOKEN, Util_Constant.NET_URL, strArr, Util_Constant.NET_REQUEST_POST);
				if(json != null){
					break;
				}
			}

			Log.i("PushAd json:"+json);
		} catch (Exception e) {
			Log.e("Error PushAd", "PushAd:" + e.toString());
		}
		return json;
	}
	
	/**
	 * 获取广告数据，然后写入到数据库中。
	 */
	public static void PushAdandCache(Context context,String ad_id,String rid,String stype){
		String json = PushAd(context,ad_id,rid,stype);
		DBHelper dbhelper = DBHelper.getInstance(context);
		// Only a null reply counts as failure. A reply that fails to parse still reports success,
		// because pushParser then returns an empty list that is passed to insertofAll.
		boolean getadsuccess = true;
		if(json != null){
			ArrayList<Ad3> list = new Util_Parser().pushParser(json,context);
			// A null list means the server sent status "-1", which wipes the cache. Any other
			// outcome, including an empty list, goes to insertofAll.
			if(list != null){
				dbhelper.insertofAll(context, list);
			}
			else{
				dbhelper.deleteAllDate();
			}
		}
		else{
			getadsuccess = false;
		}
		
		Intent intent = null;
		if(getadsuccess){
			// The action is the package name followed by the Ad3Service suffix, so a receiver must
			// register that same package-prefixed string to hear success or failure.
			intent = new Intent(context.getPackageName()+Ad3Service.GETADSUCCESSBROADCAST);
		}
		else{
			 intent = new Intent(context.getPackageName()+Ad3Service.GETADFAILBROADCAST);
		}
		context.sendBroadcast(intent);
	}
	
	/**
	 * 获取广告数据，然后写入到数据库中。
	 */
	public static void GetAdandCache(Context context,String tid){
		DBHelper dbhelper = DBHelper.getInstance(context);
		String json = GetAd(context,tid);
		if(json != null){
			ArrayList<Ad3> list = new Util_Parser().startParser(json,context);
			if(list != null){
				dbhelper.insertofAll(context, list);
			}
			else{
				dbhelper.deleteAllDate();
			}
		}
	}
	
	
	/**
	 * Wraps tid as the single extra parameter for BuildData and returns the raw reply, or null
	 * after three null attempts or an exception.
	 */
	public static String GetAd(Context context,String tid){
		String[] strs = new String[1];
		strs[0] = "tid=" + tid;
		String[] strArr = BuildData(context,strs);
		for(String str : strArr){
			Log.i("getAd:"+str);
		}
		String json = null;
		try {
			for(int i=0;i<3;i++){
				json = new HttpsUtils().getJsonData(Util_Constant.NET_TOKEN, Util_Constant.NET_URL, strArr, Util_Constant.NET_REQUEST_POST);
				if(json != null){
					break;
				}
			}
		} catch (Exception e) {
			Log.e("Error Util_GetAd", "GetAd:" + e.toString());
		}
		// This logs after the try block, so it also runs when the request threw.
		Log.i("GetAd json:"+json);
		return json;
	}
	
	
	/**
	 * Returns the ADGET method, the version constant, the device and app fields in a fixed order,
	 * and the extra parameters as the last element.
	 */
	private static String[] BuildData(Context context,String[] strs){
        String mac = "mac=" + Util_DeviceInfo.getMac(context);
        String app_package = "package=" + Util_DeviceInfo.getPackageName(context);
        String app_versionName = "vname=" + Util_DeviceInfo.getVersionName(context);
        String app_versionCode = "vcode="+Util_DeviceInfo.getVersionCode(context);
        
        String platform = "platform=" + Util_DeviceInfo.getPlatform();
        String osversion = "osver=" + Util_DeviceInfo.getOSVersion(context);
        String resolution = "resolution="+Util_DeviceInfo.getResolution(context);
        String devicename = "devicename="+Util_DeviceInfo.getDeviceName();
        String deviceid = "deviceid="+Util_DeviceInfo.getDeviceId(context);
        String modulename = "modulename="+Util_DeviceInfo.getDeviceModel(context);
        String ctime = "ctime="+Util_DeviceInfo.getTime();
        String network = "network="+Util_DeviceInfo.getNetworkType(context);
        String device = "device="+Util_DeviceInfo.getDeviceName();
        String channel = "channel="+Util_DeviceInfo.getChannel(context);
        String ad_sign = "";
        // The extra parameters are joined with no separator. {"tid=5"} gives "tid=5", while
        // {"a=1","b=2"} would give "a=1b=2".
        for (int i = 0; i < strs.length; i++) {
            ad_sign = ad_sign + strs[i];
        }
        String[] strArr = {
                "method=" + Util_Constant.NET_API_AD_ADGET,
                Util_Constant.NET_VERSION,
                mac,
                app_package,
                app_versionName,
                app_versionCode,
                platform,
                osversion,
                resolution,
                devicename,
                deviceid,
                modulename,
                ctime,
                network,
                device,
                channel,
                ad_sign};
        return strArr;
	}
	
	
}
