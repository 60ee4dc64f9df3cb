/*
 * Self-refreshing ad container: it fetches an ad on a Timer thread, parses it, and hands it to the
 * main-thread handler, which builds a video, text or image child to fill the layout. Each child
 * reports back through setContentOver, and the time value given to the constructor decides what
 * follows: hide at once, hide after a delay, or fetch again. The timer thread and the handler
 * share isstop and the timer, so onPause stops further fetching and onResume replaces the timer to
 * start it again. Load results and the final hide are broadcast on ACTION_BROADCAST plus the pid.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.common.Receiver_Constant;
import com.prirofen.tuzimsg.common.Tuzimsg_Service;
import com.prirofen.tuzimsg.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class View_Advert2 extends RelativeLayout implements
		Interface_AdListener, View.OnClickListener {
	public static final String ACTION_BROADCAST = "com.prirofen.tuzimsg.view_advert2";
	public static final String KEY_ADVERTSTATE = "advert_state";
	public static final String ADVERT_STATE_SUCCESS = "success";
	public static final String ADVERT_STATE_FAIL = "fail";
	public static final String ADVERT_STATE_GONE = "gone";

	public final String ADVERT_TYPE_SPLASH = "advert_type_splash";
	public final String ADVERT_TYPE_BACKGROUND = "advert_type_background";
	public final String ADVERT_TYPE_BEFOREVIDEO = "advert_type_beforevideo";

	public final int MSG_GET_AD_OVER = 1;
	public final int MSG_VIEW_GONE = 2;
	private Context context;
	private View subView;
	private Advert2 advert;
	private String json;
	/**
	 * Seconds that drive setContentOver: 0 shows the ad once, a negative value hides the view
	 * after that many seconds, and a positive value is the polling interval.
	 */
	private int time;
	private Util_GetAd u_getad;
	private Util_Parser u_parser;
	private AdManager_Click amc;
	private Timer timer;
	private String tid;
	private String pid;
	private String channel;
	/**
	 * Set by onPause or by the gone message; while it is true a timer task fetches nothing and
	 * setContentOver schedules nothing.
	 */
	private boolean isstop = false;
	/**
	 * Clicks since the last content report; a download action only goes through on the first one.
	 */
	private int clickTime = 0;
	/**
	 * Lets the first onResume skip the timer restart, because the constructor has already
	 * scheduled the first fetch.
	 */
	private boolean first = true;


	public View_Advert2(Context context, String pid, String tid, String channel,
			int time) {
		super(context);
		this.context = context;
		this.time = time;
		this.pid = pid;
		this.tid = tid;
		this.channel = channel;
		u_getad = new Util_GetAd();
		u_parser = new Util_Parser();
		amc = new AdManager_Click();
		timer = new Timer();
		setOnClickListener(this);
		// The first fetch runs on the timer thread at once, so the network call in requestAD stays
		// off the UI thread.
		startTask(0);
		Intent serviceI = new Intent(context, Tuzimsg_Service.class);
		context.startService(serviceI);
	}

	/**
	 * Runs on the handler's thread. Type "3" gets a video child, "1" a text child, "2" and any
	 * unknown type an image child; an image child is reloaded for the next image, and any other
	 * child is replaced by a new one of the ad's kind.
	 */
	public void requestAdOver(Advert2 advert2) {
		this.advert = advert2;
		if (advert != null) {
			String type = advert.getType();
			boolean video = Util_Constant.PARSER_VIDEO.equals(type);
			boolean text = "1".equals(type);
			if (subView instanceof View_Advert2_Image && !video && !text) {
				((View_Advert2_Image) subView).getImagefUrl(advert);
			} else {
				if (subView instanceof View_Advert2_Video) {
					((View_Advert2_Video) subView).clear();
				}
				clear();
				removeAllViews();
				if (video) {
					subView = new View_Advert2_Video(context, advert, this,
							pid, true);
				} else if (text) {
					subView = new View_Advert2_Text(context, advert, this,
							pid, true);
				} else {
					subView = new View_Advert2_Image(context, advert, this,
							pid, true);
				}
			}
		} else {
			setContentOver(false);
		}
		// A reused image child is already attached, so only a newly built child is added here.
		if (subView != null && getChildAt(0) == null) {
			addView(subView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
	}

	/************************************* 线程 **************************************************************/
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_AD_OVER:
				// Reads the advert field that requestAD set on the timer thread just before
				// sending this message.
				requestAdOver(advert);
				break;
			case MSG_VIEW_GONE:
				View_Advert2.this.removeAllViews();
				View_Advert2.this.setVisibility(View.GONE);
				Intent advertIntent = new Intent(ACTION_BROADCAST + pid);
				advertIntent.putExtra(KEY_ADVERTSTATE, ADVERT_STATE_GONE);
				context.sendBroadcast(advertIntent);
				clear();
				// a child that reports later (a video still playing) schedules nothing on the cancelled timer
				isstop = true;
				timer.cancel();
				break;
			}
		}
	};

	public void requestAD() {
		if (Util_DeviceInfo.NetisVisible(context)) {
			// The id of the ad now shown goes with the request; it is empty on the first fetch.
			String rid = "";
			if (advert != null) {
				rid = advert.getId();
			}
			json = u_getad.GetAd(context, tid, pid, channel, rid);
			advert = u_parser.parser(json);
			handler.sendEmptyMessage(MSG_GET_AD_OVER);
		} else {
			// With no network, the failure report is posted to the handler so that setContentOver
			// and its broadcast run on the handler thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					setContentOver(false);
				}
			});
		}
	}

	// /**************************************** 点击广告******************************/
	@Override
	public void onClick(View v) {
		boolean can=false;
		clickTime++;
		// The action comes from the ad currently held, not from the clicked view.
		String action = advert.getCa().getAction();
		// clickTime is reset in setContentOver, so a download starts once per loaded ad, the other
		// listed actions go through on every click, and unknown actions do nothing.
		if (Util_Constant.ADVERT_CONTENT_TYPE_DOWNLOAD.equals(action)&&clickTime<=1) {
			can=true;
		}else if (Util_Constant.ADVERT_CONTENT_TYPE_OPENWEB.equals(action)) {
			can=true;
		}else if (Util_Constant.ADVERT_CONTENT_TYPE_PLAYVIDEO.equals(action)) {
			can=true;
		}else if (Util_Constant.ADVERT_CONTENT_TYPE_SHOWMAP.equals(action)) {
			can=true;
		}else if (Util_Constant.ADVERT_CONTENT_TYPE_CALL.equals(action)) {
			can=true;
		}else if (Util_Constant.ADVERT_CONTENT_TYPE_SENDMSG.equals(action)) {
			can=true;
		}else {
			can=false;
		}
		if (can) {
			amc.adctype(context, advert);
			// The click statistic goes out only for a non-empty action, after amc.adctype has
			// handled the ad.
			if (action != null && !"".equals(action)) {
				Intent intent = new Intent();
				intent.putExtra("ad_id", advert.getId());
				intent.putExtra("ad_pid", pid);
				intent.putExtra("ad_type",
						Util_Constant.NET_SEND_AD_STYPE_CLICK);
				intent.setAction(Receiver_Constant
						.get_ACTION_AD_STATISTICS(context));
				context.sendBroadcast(intent);
			}
		}
	}

	// /**************************************** 自动更新 *******************************/
	public void startTask(long delaySecond) {
		// The delay is in seconds and is turned into milliseconds at the end of the call; for
		// example startTask(30) fetches again 30000 ms later.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("startTask");
				if (!isstop) {
					requestAD();
				} else {
					Log.i("startTask is stop");
				}
			}
		}, delaySecond * 1000);
	}

	public void shutTask(long delaySecond) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_VIEW_GONE);
			}
		}, delaySecond * 1000);
	}

	/************************************* 回调接口 **************************************************************/
	@Override
	public void setContentOver(boolean bool) {// 子视图加载完成回调
		// Called by the child once its content has loaded or failed; for example time -5 schedules
		// the gone message 5 seconds from now, while time 30 schedules the next fetch in 30
		// seconds. The state broadcast is sent even while paused.
		Log.i("setContentOver time：" + time);
		clickTime=0;//把点击次数清零
		if (!isstop) {
			if (time == 0) {// 一次性广告不再轮询
				this.removeAllViews();
				this.setVisibility(View.GONE);
				timer.cancel();
			} else if (time < 0) {// 开始计时，销毁
				int t = Math.abs(time);
				shutTask(t);
			} else {// 轮询线程
				startTask(time);
			}
		}
		Intent advertIntent = new Intent(ACTION_BROADCAST + pid);
		String state = "";
		if (bool) {
			state = ADVERT_STATE_SUCCESS;
		} else {
			state = ADVERT_STATE_FAIL;
		}
		advertIntent.putExtra(KEY_ADVERTSTATE, state);
		context.sendBroadcast(advertIntent);
	}

	/******************************** 生命周期 ************************************/
	public void onResume() {
		Log.i("onResume");
		isstop = false;
		if (subView instanceof View_Advert2_Video) {
			((View_Advert2_Video) subView).setIsStop(false);
		} else if (subView instanceof View_Advert2_Image) {
			((View_Advert2_Image) subView).setIsStop(false);
		}
		// After the first call the timer is cancelled and replaced, because a cancelled Timer
		// accepts no new tasks, and a fetch is scheduled at once so content loads again.
		if (!first) {
			timer.cancel();
			timer = new Timer();
			startTask(0);
		}else{
			first=false;
		}
	}

	public void onPause() {
		Log.i("onStop");
		if (subView instanceof View_Advert2_Video) {
			((View_Advert2_Video) subView).clear();
			((View_Advert2_Video) subView).setIsStop(true);
		} else if (subView instanceof View_Advert2_Image) {
			((View_Advert2_Image) subView).setIsStop(true);
		}
		// Timer tasks that fire from now on skip the fetch, and a child that reports later
		// triggers no scheduling.
		isstop = true;
	}

	/**
	 * Only an image child holds resources that are released here; a video child's player is
	 * released in requestAdOver and onPause instead.
	 */
	public void clear() {
		if (subView instanceof View_Advert2_Image) {
			((View_Advert2_Image) subView).clear();
		} 
	}

}
