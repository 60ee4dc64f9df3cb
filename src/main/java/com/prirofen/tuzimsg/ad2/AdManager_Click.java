/*
 * Turns a click on an Advert2 into an Android action. The action is chosen by the action string in
 * the advert's click data, and the target is read by position from that data's content array.
 * adctype picks the branch; go and download are the branches that need more than one call.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prirofen.tuzimsg.common.Receiver_Constant;
import com.prirofen.tuzimsg.util.Log;

public class AdManager_Click {
	
	public void adctype(Context context,Advert2 ad){
		
		// content_action must not be null, since equals is called on it; an action that matches no
		// branch does nothing.
		String content_action = ad.getCa().getAction();
		Log.i("AdManager_Click adctype:"+content_action);
	
		// Web, video and map actions open the activity, call dials, download asks the service for
		// the app, send-message writes an SMS.
		if(content_action.equals(Util_Constant.ADVERT_CONTENT_TYPE_OPENWEB)
		
		||content_action.equals(Util_Constant.ADVERT_CONTENT_TYPE_PLAYVIDEO)
		||content_action.equals(Util_Constant.ADVERT_CONTENT_TYPE_SHOWMAP)){
			go(context, ad);
		}else if(content_action.equals(Util_Constant.ADVERT_CONTENT_TYPE_CALL)){
			// Index 0 of the content array is taken as the number to put in the dialer; the call
			// is not placed.
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ad.getCa().getContentstr()[0])));
		}else if(content_action.equals(Util_Constant.ADVERT_CONTENT_TYPE_DOWNLOAD)){
			download(context, ad);
		}else if(content_action.equals(Util_Constant.ADVERT_CONTENT_TYPE_SENDMSG)){
			// This branch needs at least two entries: content[0] is the recipient and content[1]
			// is the message body.
			String[] content = ad.getCa().getContentstr();
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + content[0]));
			sms.putExtra("sms_body", content[1]);
			context.startActivity(sms);
		}
	
		
	}
	
	public void go(Context context,Advert2 ad){
		
		Advert2_Click ca = ad.getCa();
		
		String action =ca.getAction();
		String[] Contentstr = ca.getContentstr();
		
		// The action and the whole content array are passed on, so Activity_Advert2 decides how to
		// show a web page, video or map.
		Intent i = new Intent(context,Activity_Advert2.class);
		i.putExtra("ad_content_action", action);
		i.putExtra("ad_content", Contentstr);
		context.startActivity(i);
		
		
	}
	
	
	public void download(Context context,Advert2 ad){
		
		// The broadcast action is built from the context by Receiver_Constant; only the URL at
		// index 0 is sent, and the receiver does the download.
		Intent i = new Intent(Receiver_Constant.get_ACTION_AD_DOWNLOAD_APP(context));
		i.putExtra("downloadurl", ad.getCa().getContentstr()[0]);
		context.sendBroadcast(i);
		
	}

}
