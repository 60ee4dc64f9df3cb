/*
 * Turns server JSON into lists of Ad3 entries for the cache. Both parsers return a filled list for
 * status "1", null for status "-1" and an empty list for any other status. Any exception also
 * yields an empty list, dropping entries parsed before the failure. Each entry's local content
 * path comes from the last segment of its URL, placed under the package's adcache directory. Its
 * image name is derived from that path. startParser also stores the reply's rid in
 * SharedPreferences.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util_Parser {
	
	/**
	 * 读取网络JSON数据。
	 */
	public ArrayList<Ad3> startParser(String json,Context context){
		ArrayList<Ad3> list = new ArrayList<Ad3>();
		JSONObject jb = null;
		try {
			jb = new JSONObject(json);
	        String status = jb.getString("status");
	        // The rid is saved whenever it is present, before the status is checked, so a "-1"
	        // reply still records it. commit() writes synchronously.
	        String rid = jb.optString("rid", null);
	        if(rid != null){
	        	SharedPreferences sp = context.getSharedPreferences(Ad3Service.sharep, Context.MODE_PRIVATE);
		        sp.edit().putString("rid", rid).commit();
	        }
	        if("1".equals(status)){
	        	JSONArray ja = jb.getJSONArray("data");
	        	for(int i = 0;i<ja.length();i++){
	        		JSONArray jaa = ja.getJSONArray(i);
	        		for(int j = 0;j<jaa.length();j++){
	        			JSONObject jbb = jaa.getJSONObject(j);
	        			Ad3 ad3 = new Ad3();
	                    ad3.setPosition_id(jbb.getString("space_id"));
	                    ad3.setAd_id(jbb.getString("id"));
	                    ad3.setType(jbb.getString("a_t"));
	                    ad3.setAd_contant_url(jbb.getString("a_d"));
	                    ad3.setShow_time(jbb.getString("show_time_max"));
	                    ad3.setShow_min_time(jbb.getString("show_time_min"));
	                    ad3.setEndtime(jbb.getString("ad_endtime"));
	                    ad3.setMd5(jbb.getString("md5"));
	                   ad3.setAd_contant(jbb.getString("a_c"));
	                    // For example, URL ".../x/ad.zip" gives zip name "ad.zip". The path is
	                    // then "data/data/<pkg>/tuzimsg/adcache/ad.zip", and the image name is
	                    // ".../adcache/imagead".
	                    ad3.setAd_contant_path(getPath(context, getzipName(ad3.getAd_contant_url())));
	                    ad3.setAd_img_name(getImageName(ad3.getAd_contant_path()));
	                    Log.i("startParser ad3:"+ad3.toString());
	                    list.add(ad3);
	        		}
	        	}
	        }else if("-1".equals(status)){
	        	list = null;
	        }
	        
		} catch (Exception e) {
			Log.e("startParser Error:"+e.toString());
			list.clear();
		}
		
		return list;
	}
	
	/**
	 * Same as startParser, except that "data" is a flat array of ad objects and no rid is stored.
	 */
	public ArrayList<Ad3> pushParser(String json,Context context){
		ArrayList<Ad3> list = new ArrayList<Ad3>();
		JSONObject jb = null;
		try {
			jb = new JSONObject(json);
	        String status = jb.getString("status");
	        if("1".equals(status)){
	        	JSONArray ja = jb.getJSONArray("data");
	        	for(int i = 0;i<ja.length();i++){
	        		JSONObject jbb = ja.getJSONObject(i);
        			Ad3 ad3 = new Ad3();
                    ad3.setPosition_id(jbb.getString("space_id"));
                    ad3.setAd_id(jbb.getString("id"));
                    ad3.setType(jbb.getString("a_t"));
                    ad3.setAd_contant_url(jbb.getString("a_d"));
                    ad3.setAd_contant(jbb.getString("a_c"));
                    ad3.setShow_time(jbb.getString("show_time_max"));
                    ad3.setShow_min_time(jbb.getString("show_time_min"));
                    ad3.setEndtime(jbb.getString("ad_endtime"));
                    ad3.setMd5(jbb.getString("md5"));
                    ad3.setAd_contant_path(getPath(context, getzipName(ad3.getAd_contant_url())));
                    ad3.setAd_img_name(getImageName(ad3.getAd_contant_path()));
                    Log.w("pushParser ad3:"+ad3.toString());
                    list.add(ad3);
	        	}
	        }else if("-1".equals(status)){
	        	list = null;
	        }
	        
		} catch (Exception e) {
			Log.e("pushParser Error:"+e.toString());
			list.clear();
		}
		
		return list;
	}
	
	
	public String getPath(Context context,String fileName){
		// The path has no leading slash, so it is relative rather than absolute.
		String cachepath = "data/data/"+context.getPackageName()+"/tuzimsg/adcache/";
		return cachepath+fileName;
	}
	
	/**
	 * Takes the text after the last "/". split drops trailing empty strings, so "a/b/" gives "b".
	 */
	public String getzipName(String url){
		String name = null;
		String[] names = null;
		names = url.split("/");
		if(names != null){
			int s = names.length;
			name=names[s-1];
		}
		return name;
	}
	
	/**
	 * Keeps the directory part and prefixes "image" to the file name. It then cuts the last four
	 * characters, which for ".zip" removes the extension. "dir/ad.zip" becomes "dir/imagead".
	 */
	public String getImageName(String zipName){
		String dir = "";
		String imageName = "";
		String[] filepaths = zipName.split("/");
		for(int i=0;i<filepaths.length;i++){
			if(i<filepaths.length-1){
				dir = dir + filepaths[i]+"/";
			}
			else{
				imageName = filepaths[i];
			}
		}
		imageName = dir+"image"+imageName;
		imageName = imageName.substring(0, imageName.length()-4);
		return imageName;
	}
	
	/**
	 * 解析服务器返回的请求JSON
	 */
	private  String[] IsRequest(String json){
		String[] status = new String[2];
		try {
			JSONObject jb = new JSONObject(json);
			 status[0] = jb.getString("status");
			 if(status[0].equals("0")){
				 String error_no = jb.getString("error_no");
				 // The value is discarded, but getString still throws when error_msg is absent,
				 // which makes the result null.
				 jb.getString("error_msg");
				 for(int i = 0;i<Util_Constant.ERROR_CODE.length;i++){
					 if(Util_Constant.ERROR_CODE[i].equals(error_no)){
						 status[1] = Util_Constant.ERROR_MSG[i];
						 break;
					 }
				 }
			 }else{
				 status[1] = Util_Constant.INFO_REQUEST_SUCCESS;
			 }
			 Log.i("Util_Parser","Request ad :"+status[1]);
		} catch (Exception e) {
			Log.e("Error Util_Parser", "IsRequest:" + e.toString());
			status = null;
		}
		return status;
	}
}
