/*
 * Image child that downloads the ad picture on a background thread, then, on the handler thread,
 * shows it as the background and reports success or failure to the listener. getImagefUrl(Advert2)
 * lets the container reuse this view for the next ad. clear() detaches it, so a download still in
 * flight finishes without any report.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.prirofen.tuzimsg.common.Receiver_Constant;
import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

public class View_Advert2_Image extends ImageView implements Interface_View_Advert2 {
	private Context context;
	private Interface_AdListener al;
	private Bitmap bitmap;
	private Advert2_Image advert;
	private final int MSG_GET_IMAGE_SUCCESS=0x01;
	private String pid;//因为是它来记录来源的广告位id
	/**
	 * True when the view shows the ad itself; false loads the first click-content image and sends
	 * the click-success statistic instead of the show statistic.
	 */
	private boolean type_show=true;
	
	private Util_ImageManager util_imageManager ;
	private boolean stop=false;

	public View_Advert2_Image(Context context,
			Advert2 ad, Interface_AdListener al,String pid,boolean isplaytype_show) {
		super(context);
		this.context = context;
		this.al = al;
		this.pid=pid;
		type_show=isplaytype_show;
		util_imageManager=new Util_ImageManager();
		// Only the first clist entry is used as the image content.
		advert = new Advert2_Image(ad.getId(), ad.getType(), ad.getClist().get(0), ad.getCa());
		if (isplaytype_show) {
			getImagefUrl(advert.getContent());
		} else {
			// When this list is empty the path stays empty and the load is still attempted, which
			// ends in a failure report if no bitmap comes back.
			ArrayList<String> sl = advert.getCa().getContent();
			String path = "";
			if (sl.size() > 0) {
				path = sl.get(0);
			}
			getImagefUrl(path);
		}
	}

	/************************************ 线程 ****************************************/
	private void getImagefUrl(final String urlpath) {
		Log.i("View_Advert2_Image getImagefUrl urlpath:"+urlpath);
		// Success and failure send the same message, so getContentOver runs once per load and
		// decides by whether bitmap is set.
		new Thread() {
			public void run() {
				try {
					bitmap =util_imageManager.getBitmap(context, urlpath);
					handler.sendEmptyMessage(MSG_GET_IMAGE_SUCCESS);
				} catch (Exception e) {
					Log.i("Error View_Advert2_Image", "getImagefUrl:"+e.toString());
					bitmap=null;
					handler.sendEmptyMessage(MSG_GET_IMAGE_SUCCESS);
				};
			};
		}.start();
	}

	public void getImagefUrl(Advert2 adver) {
		// Replaces the stored ad so that the later statistic carries the new ad's id.
		advert = new Advert2_Image(adver.getId(), adver.getType(), adver.getClist().get(0), adver.getCa());
		getImagefUrl(advert.getContent());
	}

	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_IMAGE_SUCCESS:
				getContentOver();
				break;
			default:
				break;
			}
		};
	};
	
	/*********************************** 回调接口 ********************************************/
	public void getContentOver(){
		if (al==null) {// cleared while loading
			return;
		}
		if (bitmap==null) {
			Log.i("getContentOver", "bitmap is null");
		}
		if (stop) {
			Log.i("getContentOver","stop is"+stop);
		}
		// A stopped view still reports, but as a failure, so the container's schedule keeps
		// running.
		if (bitmap!=null&&!stop) {
			this.setBackgroundDrawable(new BitmapDrawable(bitmap));
			String stype=null;
			if (type_show) {
				stype=Util_Constant.NET_SEND_AD_STYPE_SHOW;
			}else{
				stype=Util_Constant.NET_SEND_AD_STYPE_CLICK_SUCCESS;
			}
			Intent intent = new Intent();
			intent.putExtra("ad_id", advert.getId());
			intent.putExtra("ad_pid",pid);
			intent.putExtra("ad_type",stype);
			intent.setAction(Receiver_Constant.get_ACTION_AD_STATISTICS(context));
			context.sendBroadcast(intent);
			//上传广告统计
			al.setContentOver(true);
		}else{
			Log.i("View_Advert2_Image getContentSuccess bitmap is null");
			al.setContentOver(false);
		}
	}

	@Override
	public void setIsStop(boolean is) {
		this.stop=is;
	}

	/**
	 * Nulling al is what makes a late getContentOver return early; the recycled bitmap is dropped
	 * so it can no longer be used.
	 */
	public void clear() {
		if (bitmap != null&&!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap=null;
		}
		advert = null;
		al = null;
		context = null;
		pid=null;
		if (util_imageManager!=null) {
			util_imageManager.clear();
			util_imageManager=null;
		}
	}


}
