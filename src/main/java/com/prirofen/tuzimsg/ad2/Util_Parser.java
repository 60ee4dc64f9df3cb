/*
 * Turns the advert JSON response into an Advert2. IsRequest first reads "status" and maps an error
 * code to a message. parser builds the object only when the status is "1", taking the id, type,
 * display content, click action and click contents from the "data" object.
 */
package com.prirofen.tuzimsg.ad2;

import com.prirofen.tuzimsg.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util_Parser {

	public Advert2 parser(String jsonStr) {
		Advert2 ad = null;

		JSONObject mJB;
		JSONObject mJD;
		JSONArray mJA;

		String[] RequestData = null;
		
		if (jsonStr != null) {

			RequestData = IsRequest(jsonStr);
			
		} else {
			Log.i(("Warning Util_Parser"),"parser  json is null");
		}

		// Any status other than "1", a null input or a malformed top level gives null; a failure
		// after the Advert2 is created returns it partly filled.
		if (RequestData != null && "1".equals(RequestData[0])) {

			try {

				ad = new Advert2();
				mJB = new JSONObject(jsonStr);
				mJD = mJB.getJSONObject("data"); 
				
				ad.setId(mJD.getString("rid"));
				ad.setType(mJD.getString("a_t"));
				
				// For the video type "a_d" is an array, and each entry is added; for other types
				// it is a single string.
				if(Util_Constant.PARSER_VIDEO.equals(ad.getType())){
					mJA = mJD.getJSONArray("a_d");
					for(int i=0; i<mJA.length(); i++){
						ad.addCList(mJA.getString(i));
					}
				}else{
					ad.addCList(mJD.getString("a_d"));					
				}

				ad.addCaAction(mJD.getString("c_t"));
				
				// The "c_d" entries are kept in order, because the click handling reads them by
				// index.
				mJA = mJD.getJSONArray("c_d");

				for (int i = 0; i < mJA.length(); i++) {
					String str = mJA.getString(i);
					ad.addCaContent(str);

				}

			} catch (Exception e) {
				Log.e(("Error Util_Parser"), "parser:" + e.toString());
			}

		}

		return ad;
	}

	// 这里返回两个个参数，一个是是否成功请求广告，一个是提示信息
	private static String[] IsRequest(String jsontr) {
		JSONObject JB;
		// Slot 0 holds the status and slot 1 the message; the message stays null when error_no is
		// not in ERROR_CODE.
		String[] RequestData = new String[2];

		try {
			JB = new JSONObject(jsontr);
			RequestData[0] = JB.getString("status");
			if (RequestData[0].equals("0")) {
				String error_no = JB
						.getString("error_no");
				// The value is not kept, but a missing "error_msg" key throws, which makes the
				// whole result null.
				JB.getString("error_msg");
				for (int i = 0; i < Util_Constant.ERROR_CODE.length; i++) {
					if (Util_Constant.ERROR_CODE[i].equals(error_no)) {
						RequestData[1] = Util_Constant.ERROR_MSG[i];
						break;
					}
				}

			} else {
				RequestData[1] = Util_Constant.INFO_REQUEST_SUCCESS;
			}
			Log.i("Util_Parser", "Request ad :" + RequestData[1]);

		} catch (Exception e) {
			Log.e(("Error Util_Parser"), "IsRequest:" + e.toString());
			RequestData = null;
		}
		return RequestData;

	}

}
