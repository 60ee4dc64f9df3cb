package com.prirofen.tuzimsg.ad;

import com.prirofen.tuzimsg.ad2.Util_Constant;
import com.prirofen.tuzimsg.util.HttpsUtils;
import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The banner's requests to the ad server (the same server setting as ad2 and ad3): a plate's
 * adverts, and the upload of show and click counts.
 */
public class DataUtil {

	public static final String NET_API_AD_LIST = "ad1.list";
	public static final String NET_API_AD_COUNT = "ad1.count";

	/**
	 * @return the plate's adverts; null when the request fails
	 */
	public ArrayList<advert> getAdvertList(String plate, String channel) {
		// Values are sent unencoded; a null channel goes out as the text null.
		String json = post(NET_API_AD_LIST, "plate=" + plate, "channel=" + channel);
		if (json == null) {
			return null;
		}
		try {
			// Any missing field fails the whole list, which comes back null rather than partial.
			JSONArray data = new JSONObject(json).getJSONArray("data");
			ArrayList<advert> list = new ArrayList<advert>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject jb = data.getJSONObject(i);
				advert a = new advert();
				a.setPlateID(jb.getString("plate"));
				a.setHit_type(jb.getString("hit_type"));
				a.setADID(jb.getString("id"));
				a.setContentType(jb.getString("content_type"));
				a.setContentUrl(jb.getString("content_url"));
				a.setClickUrl(jb.getString("click_url"));
				a.setShowTime(jb.getString("show_time"));
				list.add(a);
			}
			return list;
		} catch (Exception e) {
			Log.e("DataUtil getAdvertList:" + e.toString());
			return null;
		}
	}

	/**
	 * The ids and counts to upload, as the JSON array sent under ad_info.
	 */
	public static String getListTOJSON(ArrayList<advert> list) {
		// If a put fails, the array holds the adverts done so far and is still returned.
		JSONArray ja = new JSONArray();
		try {
			for (advert a : list) {
				JSONObject jb = new JSONObject();
				jb.put("id", a.getADID());
				jb.put("show", a.getShowNumber());
				jb.put("click", a.getClickNumber());
				ja.put(jb);
			}
		} catch (Exception e) {
			Log.e("DataUtil getListTOJSON:" + e.toString());
		}
		return ja.toString();
	}

	/**
	 * Uploads the counts; returns the server's answer, null on failure.
	 */
	public static String sendMessage(String json) {
		// json is sent whole as the data value.
		return post(NET_API_AD_COUNT, "data=" + json);
	}

	private static String post(String method, String... args) {
		// The order is method, version, then the caller's items. post("ad1.list", "plate=p",
		// "channel=c") sends method=ad1.list, version=2, plate=p, channel=c.
		String[] strArr = new String[args.length + 2];
		strArr[0] = "method=" + method;
		strArr[1] = Util_Constant.NET_VERSION;
		System.arraycopy(args, 0, strArr, 2, args.length);
		try {
			// NET_URL is read on every request, so changing it redirects the next one.
			return new HttpsUtils().getJsonData(Util_Constant.NET_TOKEN, Util_Constant.NET_URL, strArr,
					Util_Constant.NET_REQUEST_POST);
		} catch (Exception e) {
			Log.e("DataUtil " + method + ":" + e.toString());
			return null;
		}
	}
}
