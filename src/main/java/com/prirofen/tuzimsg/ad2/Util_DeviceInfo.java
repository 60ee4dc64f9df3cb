/*
 * Static helpers that read app, device, network and clock details for the advert request. Most of
 * them catch any exception, log it and return a default, usually "", so callers can concatenate
 * the result without checks.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prirofen.tuzimsg.util.Log;

import java.util.Calendar;

public class Util_DeviceInfo {
	
	
	
	/**
	 * get Application name(version)
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays "" when the lookup throws or when the package reports no version name.
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo piInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = piInfo.versionName;

			if (version == null || version.length() <= 0) {
				version = "";
			}

		} catch (Exception e) {
			Log.e("Error Util_DeviceInfo","getVersionName:"+e.toString());
		}
		return version;
	}
	
	
	/**
	 * get Application versionCode
	 * @param context
	 * @return
	 */
	public static String getVersionCode(Context context){
		// code starts as "" rather than "0", so a failed lookup returns ""; version code 12
		// becomes "12".
		int  versionCode = 0;
		String code ="";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo piInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = piInfo.versionCode;
			code =String.valueOf(versionCode);
		} catch (Exception e) {
			Log.e("Error Util_DeviceInfo","getVersionCode:"+e.toString());
		}
		return code;
	}
	
	
	/**
	 * get local MAC code
	 * 
	 * @param context
	 * @return
	 */
	public static String getMac(Context context) {
		String macAddress = "";
		WifiManager wifiMan;
		try {
			wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// A null address from the platform makes toLowerCase throw; the exception is logged
			// and null is returned.
			macAddress = wifiMan.getConnectionInfo().getMacAddress();
			
			macAddress = macAddress.toLowerCase(); //转换为小写
		} catch (Exception e) {
			Log.i(("Error Util_DeviceInfo"), "getMac:" + e.toString());
		}
		return macAddress;
	}

	/**
	 * get Mobile platform
	 * 
	 * @return
	 */
	public static String getPlatform() {
		String platform = "Android";
		return platform;
	}

	/**
	 * get Mobile OS version
	 * 
	 * @return
	 */
	public static String getOSVersion(Context context) {

		String osVersion = "";
		try {
			osVersion = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			Log.e(("Error Util_DeviceInfo"), "getOSVersion:" + e.toString());
		}
		return osVersion;
	}

	/**
	 * get network type
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// "UNKOWN" is the result when no telephony code matches and Wi-Fi is not active.
		String networkType = "UNKOWN";
		ConnectivityManager cm;
		NetworkInfo ni;
		TelephonyManager Tm;
		int type;
		try {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			type = Tm.getNetworkType();

			// NETWORK_TYPE_NAME holds telephony codes and NETWORK_TYPE_VALUE holds the matching
			// names at the same index; there is no break, so the last match wins.
			for(int i = 0; i<Util_Constant.NETWORK_TYPE_NAME.length;i++){
				
				if(type == Util_Constant.NETWORK_TYPE_NAME[i]) networkType = Util_Constant.NETWORK_TYPE_VALUE[i];
				
			}

			// Wi-Fi overrides the telephony name, so an LTE phone with Wi-Fi active reports
			// "Wi-Fi". A null active network throws here, and the telephony-derived name is kept.
			ni = cm.getActiveNetworkInfo();
			if (ConnectivityManager.TYPE_WIFI == ni.getType()) {

				networkType = "Wi-Fi";
			}

		} catch (Exception e) {
			Log.i("Error Util_DeviceInof getNetworkType:"+ e.toString());
		}
		Log.i("Util_DeviceInfo getNetWorkType :" + networkType);
		return networkType;

	}

	/**
	 * get local package name
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	
	/**
	 * get display resolution
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getResolution(Context context) {
		String res = "";
		DisplayMetrics dm;
		WindowManager winMan;
		try {
			dm = new DisplayMetrics();
			winMan = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			winMan.getDefaultDisplay().getMetrics(dm);
			// The pixel counts are widened to float, so a 720 by 1280 screen gives "720.0x1280.0".
			float width = dm.widthPixels;
			float height = dm.heightPixels;
			res = String.valueOf(width) + "x" + String.valueOf(height);
		} catch (Exception e) {
			Log.e(("Error Util_DeviceInfo"), "getResolution:" + e.toString());
		}
		return res;

	}

	/**
	 * get Device name
	 * 
	 * @return
	 */
	public static String getDeviceName() {
		String DeviceName = "";
		try {
			// MANUFACTURER and PRODUCT are joined with no separator.
			DeviceName = Build.MANUFACTURER + Build.PRODUCT;
		} catch (Exception e) {
			Log.e(("Error Util_DeviceInfo"), "getDeviceName:" + e.toString());
		}
		return DeviceName;

	}
	
	
	/**
	 * get Deivce PhoneNumber
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context){
		String num="";
		TelephonyManager phoneMgr;
		try{
			phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Unlike getDeviceId, a null number from the platform is passed on as null.
			num = phoneMgr.getLine1Number();
			
		}catch(Exception e){
			
			Log.e(("Error Util_DeviceInfo"), "getPhoneNumber:"+e.toString());
		}
		
		return num;
		
	}
	

	/**
	 * get device Id
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String deviceID = "";
		try {

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null ID becomes "", so the request still carries the key with an empty value.
			deviceID = tm.getDeviceId();
			if (deviceID == null) {
				deviceID = "";
			}
		} catch (Exception e) {
			Log.e(("Error Util_DeviceInfo"), "getDeviceId:" + e.toString());
		}

		return deviceID;
	}
	
	
	/**
	 * get device Model
	 * @param context
	 * @return
	 */
	public static String getDeviceModel(Context context){
		String deviceModel="";
		
		try{
			deviceModel=Build.MODEL;
			if (deviceModel == null) {
				deviceModel = "";
			}
			
		}catch (Exception e) {
			Log.e(("Error Util_DeviceInfo"), "getDeviceModel:" + e.toString());
		}
		return deviceModel;		
	}

	
	/**
	 * get device h_time
	 */
	public static String getTime(){
		
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so 1 is added; no fields are padded, so 5 March 09:07 gives
		// year-3-5-9-7.
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String date = String.valueOf(c.get(Calendar.DATE));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String min = String.valueOf(c.get(Calendar.MINUTE));
		String time = year + "-" + month + "-" + date + "-" + hour + "-"+ min;
			
		return time;
	}
	
	//判断网络是否可以
	public static boolean NetisVisible(Context context){
			// Returns false when there is no active network, and true only when the active one
			// reports itself available.
			boolean netisvisible=false;
			
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo != null){
				
				if(networkInfo.isAvailable()){
					netisvisible = true;
				}else{
					netisvisible = false;
				}
				
			}
			return netisvisible;
		
	}
	
}
