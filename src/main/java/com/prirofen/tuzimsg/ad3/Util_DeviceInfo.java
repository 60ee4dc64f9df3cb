/*
 * Gathers device, app and network details as strings. Most getters wrap their platform call in a
 * try/catch that logs the error and returns a default instead of throwing. The two connectivity
 * checks don't catch anything, and both return true only when an active network exists and reports
 * itself available.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prirofen.tuzimsg.util.Log;

import java.util.Calendar;

public class Util_DeviceInfo {


    /**
     * Returns an empty string when the name is missing or empty, or when the lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
            versionName = pi.versionName;
            if(versionName == null || versionName.length()<=0){
                versionName = "";
            }
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getVersionName:"+e.toString());
        }
        return versionName;
    }

    /**
     * Returns the integer version code as a decimal string, or an empty string if the package
     * lookup fails.
     */
    public static String getVersionCode(Context context) {
        int versionCode = 0;
        String vc = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
            versionCode = pi.versionCode;
            vc = String.valueOf(versionCode);
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getVersionCode:"+e.toString());
        }
        return vc;
    }
    /**
     * The address is lowercased before it is returned.
     */
    public static String getMac(Context context) {
        String mac = "";
        try{
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            mac = wm.getConnectionInfo().getMacAddress();
            mac = mac.toLowerCase();
        }catch(Exception e){
            Log.i("Error Util_DeviceInfo","getMac:"+e.toString());
        }
        return mac;
    }
    public static String getPlatform(){
        //设置 platform 为 Android
        return "Android";
    }
    public static String getOSVersion(Context context){
        String osVersion = "";
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getOSVersion:"+e.toString());
        }
        return osVersion;
    }
    /**
     * The telephony type code is looked up in the parallel arrays NETWORK_TYPE_NAME and
     * NETWORK_TYPE_VALUE, where the matching index gives the label, and an unmatched code keeps
     * "UNKOWN". An active Wi-Fi connection is checked last, so it overrides this with "Wi-Fi".
     */
    public static String getNetworkType(Context context){
        String typeStr = "UNKOWN";
        try{
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int type = manager.getNetworkType();
            for(int i=0;i<Util_Constant.NETWORK_TYPE_NAME.length;i++){
                if(type==Util_Constant.NETWORK_TYPE_NAME[i]){
                    typeStr = Util_Constant.NETWORK_TYPE_VALUE[i];
                }
            }
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if(ConnectivityManager.TYPE_WIFI==ni.getType()){
                typeStr="Wi-Fi";
            }
        }catch(Exception e){
            Log.i("Error Util_DeviceInof getNetworkType:"+e.toString());

        }
        Log.i("Util_DeviceInfo getNetWorkType :"+typeStr);
        return typeStr;
    }
    public static String getPackageName(Context context){
        return context.getPackageName();
    }
    /**
     * Pixel counts are held as floats, so a 1080 by 1920 screen yields "1080.0x1920.0" rather than
     * "1080x1920".
     */
    public static String getResolution(Context context){
        String res = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            float width = dm.widthPixels;
            float height = dm.heightPixels;
            res = String.valueOf(width)+"x"+String.valueOf(height);
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getResolution:"+e.toString());
        }
        return res;
    }
    /**
     * Manufacturer and product are joined with no separator.
     */
    public static String getDeviceName(){
        String DeviceName = "";
        try {
            DeviceName = android.os.Build.MANUFACTURER+android.os.Build.PRODUCT;
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getDeviceName:"+e.toString());
        }
        return DeviceName;
    }
    /**
     * Unlike getDeviceId, a null from getLine1Number is returned as is.
     */
    public static String getPhoneNumber(Context context){
        String num="";
        try {
            TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            num=phoneMgr.getLine1Number();
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getPhoneNumber:"+e.toString());
        }
        return num;
    }
    /**
     * A null device ID is replaced with an empty string.
     */
    public static String getDeviceId(Context context){
        String deviceID="";
        try {
            TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceID=tm.getDeviceId();
            if(deviceID==null){
                deviceID="";
            }
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getDeviceId:"+e.toString());
        }
        return deviceID;
    }
    public static String getDeviceModel(Context context){
        String deviceModel = "";
        try {
            deviceModel = Build.MODEL;
            if(deviceModel ==null){
                deviceModel ="";
            }
        }catch(Exception e) {
            Log.e("Error Util_DeviceInfo","getDeviceModel:"+e.toString());
        }
        return deviceModel;
    }
    /**
     * Reads the "CHANNEL" entry from the application's manifest meta-data. A non-string value
     * fails the cast, and the method returns the empty default.
     */
    public static String getChannel(Context context){
        String channel = "";
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData;
            if(b==null){
                Log.e("getChannel context is null");
            }
            channel = (String) b.get("CHANNEL");
        }catch(Exception e){
            Log.e("getChannel Error:"+e.toString());
        }
        return channel;
    }

    /**
     * Calendar months are zero-based, hence the +1. Fields are not zero-padded, so 9:07 in the
     * morning gives an hour and minute of "9-7".
     */
    public static String getTime(){
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(c.get(Calendar.MINUTE));
        String time = year+"-"+month+"-" +day+"-"+ hour+"-"+minute;
        return time;
    }
    /**
     * A null active network leaves the result false; otherwise the result follows isAvailable,
     * giving the same outcome as isNet.
     */
    public static boolean NetisVisible(Context context) {
        boolean netisvisible = false;
        ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.isAvailable()) {
                netisvisible = true;
            }else {
                netisvisible = false;
            }
        }
        return netisvisible;
    }
    public static boolean isNet(Context context){
        boolean isNet = false;
        ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isAvailable()){
            isNet = true;
        }
        return isNet;
    }

}
