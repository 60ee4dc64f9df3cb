/*
 * Fetches an advert from the ad server. BuildData gathers the API key, slot, channel and record id
 * together with app and device details into "key=value" strings. GetAd posts them through NetUtils
 * to the configured URL and returns the raw response text.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;

import com.prirofen.tuzimsg.ad3.NetUtils;
import com.prirofen.tuzimsg.util.Log;

public class Util_GetAd {

	public String GetAd(Context context,String api_key,String space_id,String channel,String rid) {
		
		String[] dataStr = BuildData(context,api_key,space_id,channel,rid);
		
		// Stays null when the request throws, so callers get null on any network failure.
		String result = null;
		
		try {
			result = new NetUtils().getJsonData(Util_Constant.NET_TOKEN,Util_Constant.NET_URL,dataStr,Util_Constant.NET_REQUEST_POST);
			
		} catch (Exception e) {
			Log.e("Error Util_GetAd","GetAd:"+e.toString());
		}

		
		Log.i("GetAd json:" + result);
		
		
		return result;
	}
	
	
	
	private String[] BuildData(Context context,String api_key,String space_id,String channel,String rid){
		
		// The device helpers mostly return "" on failure, so a field is sent as e.g. "deviceid=";
		// getMac can yield "mac=null".
		String mac = "mac="+Util_DeviceInfo.getMac(context);
		String app_package = "package="+Util_DeviceInfo.getPackageName(context);
		String app_versionName = "vname="+Util_DeviceInfo.getVersionName(context);
		String app_versionCode = "vcode="+Util_DeviceInfo.getVersionCode(context);
		String platform = "platform="+Util_DeviceInfo.getPlatform();
		String osversion = "osver="+Util_DeviceInfo.getOSVersion(context);
		String resolution = "resolution="+Util_DeviceInfo.getResolution(context);
		String devicename = "devicename="+Util_DeviceInfo.getDeviceName();
		String deviceid = "deviceid="+Util_DeviceInfo.getDeviceId(context);
		String modulename = "modulename="+Util_DeviceInfo.getDeviceModel(context);
		String ctime = "ctime="+Util_DeviceInfo.getTime();
		String network = "network="+Util_DeviceInfo.getNetworkType(context);
		
		
		// Request fields come first (method, version, key as tid, space, channel, rid), then the
		// device fields, in the order they were built.
		String[] DataStr={ 
				"method="+Util_Constant.NET_API_AD_ADGET,
				Util_Constant.NET_VERSION,
				"tid="+api_key,
				"space_id="+space_id,
				"channel="+channel,
				"rid="+rid,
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
				network
				
				};
		return DataStr;
		
	}


}
