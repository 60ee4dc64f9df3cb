/*
 * Reports an advert statistic, such as a show or click type, by posting the method, version,
 * record id, space id, type and time to the ad server. The post runs on a new thread, so the
 * caller returns at once, and the response is only logged.
 */
package com.prirofen.tuzimsg.ad2;

import com.prirofen.tuzimsg.util.HttpsUtils;
import com.prirofen.tuzimsg.util.Log;

public class Util_SendAD {
	
	
	/*
	 * 上传广告的统计状态
	 */
	public static void sendAd(final String id,final String pid,final String type) {
		
		// ctime is read on the calling thread, so it records when sendAd was called, not when the
		// post runs.
		final String[] strArr={
				
				"method="+Util_Constant.NET_API_AD_STAT,
				Util_Constant.NET_VERSION,
				"rid="+id,
				"space_id="+pid,
				"stype="+type,
				"ctime="+Util_DeviceInfo.getTime()
				
				
		};
		
		Thread mThread = new Thread(){

			@Override
			public void run() {
				String result;
				
				try {
					HttpsUtils h = new HttpsUtils();
					result = h.getJsonData(Util_Constant.NET_TOKEN,Util_Constant.NET_URL,strArr,Util_Constant.NET_REQUEST_POST);
					Log.i(""+result);
				} catch (Exception e) {
					// Exceptions stay inside the thread; the caller gets no sign of a failed
					// report.
					Log.e("Error Util_SendAD sendAd:"+e.toString());
				}
				
				
			}
			
			
		};
		
		mThread.start();
		
		
		
	}

}
