/*
 * Full-size image view that shows the current picture ad for one position and tells listeners
 * whether to show or close it. showAD asks DBHelper for the ad, sets its decoded image as the
 * background, starts a close timer of show_time seconds and a report timer of show_min_time
 * seconds, then broadcasts SHOWAD or CLOSEAD on ACTION_BROADCAST plus the position. The close
 * timer later sends CLOSEAD the same way, and the report timer broadcasts the ad id to Ad3Service.
 * onStop cancels both timers; closeAD hides the image and frees the bitmap.
 */
package com.prirofen.tuzimsg.ad3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告系统的图片展示View
 * 
 */
@SuppressLint("NewApi")
public class Ad3ViewImage extends RelativeLayout {
	private ImageView imageView;
	private Bitmap bitmap;
	private Context context;
	private Timer timer;// 关闭广告的定时器
	private Timer sendTimer;// 发送广告进入次数的广告定时器
	/**
	 * Cleared by onStop so that a report task already running on the timer thread when the timers
	 * are cancelled sends nothing.
	 */
	private boolean showok = true;// 判断view是否退出，用于发送完成定时器之后还没收到广播
	private String position;// 广告位ID
	private Ad3 ad3;
	private DBHelper dbhelper;
	public static final String TAG = "Ad3ViewImage";
	public static final String ACTION_BROADCAST = "com.prirofen.tuzimsg.Ad3ViewImage";
	public static final String ADACTION = "adaction";
	public static final String SHOWAD = "showAd";
	public static final String CLOSEAD = "closeAd";
	public static final int sendbroadcast = 0x1;
	public static final int getad = 0x2;
	private String action;
	private String tid;// 模板ID

	public Ad3ViewImage(Context context, String position, String tid) {
		super(context);
		this.context = context;
		this.position = position;
		this.tid = tid;
		// 启动service
		Intent intent = new Intent(context, Ad3Service.class);
		// Starts Ad3Service, whose receiver handles the report broadcast this view sends later.
		context.startService(intent);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(l);
		addView(imageView);
		// Both timers are created once per view and cancelled in onStop; a cancelled Timer throws
		// IllegalStateException on schedule, so showAD must not run after onStop.
		timer = new Timer();
		sendTimer = new Timer();
		dbhelper = DBHelper.getInstance(context);

	}

	/**
	 * 显示广告，并发送广告状态广播
	 */
	public void showAD() {

		imageView.setVisibility(View.VISIBLE);
		// Defaults to CLOSEAD, so when no ad or no decodable image is found, the broadcast at the
		// end tells listeners to close.
		action = CLOSEAD;
		ad3 = dbhelper.getCurrentShowAd(context, position, DBHelper.ADTYPEPICTURE);
		if (ad3 != null) {
			Log.i("拉取到的广告:" + ad3.getAd_img_name());
			bitmap = BitmapFactory.decodeFile(ad3.getAd_img_name());
			if (bitmap != null) {
				imageView.setBackground(new BitmapDrawable(bitmap));
				// With show_time "10", the close broadcast comes 10000 ms later.
				int showtime = Integer.parseInt(ad3.getShow_time());
				startTask(showtime);
				// With show_min_time "3" and show_time "10", the report goes out at 3 s, before
				// the close at 10 s.
				sendADTask(Integer.parseInt(ad3.getShow_min_time()));
				action = Ad3ViewImage.SHOWAD;
			} else {
				imageView.setVisibility(View.VISIBLE);
				Log.e("showAD bitmap is null");
			}
		} else {
			Log.e("showAD ad is null");
		}
		// Posted through the handler, like the timer-driven close, so both broadcasts leave from
		// the same thread in queue order.
		handler.sendEmptyMessage(sendbroadcast);
	}

	/**
	 * 停止显示广告，取消定时器
	 */
	public void onStop() {
		Log.w("ad3ImageView stop");
		showok = false;
		timer.cancel();
		sendTimer.cancel();
	}

	public void closeAD() {
		if (imageView != null) {
			// The view is set to GONE before its bitmap is recycled, so it is not drawn with freed
			// pixels.
			imageView.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * 发送一个发送进入广告次数的广播
	 */
	public void sendAd() {
		// Needs a loaded ad with an id, and a view not yet stopped.
		if (ad3 != null && ad3.getAd_id() != null && showok) {
			// 发送广播(发送点击广告次数)
			Intent intent = new Intent(context.getPackageName()
					+ Ad3Service.SENDADBROADCAST);
			intent.putExtra("id", ad3.getAd_id());
			context.sendBroadcast(intent);
		}

	}

	/**
	 * 设置广告消失定时器，到时发送关闭广告广播
	 * 
	 * @param i 延迟秒数
	 */
	public void startTask(long i) {
		timer.schedule(new TimerTask() {
			public void run() {
				// action is set before the message is posted, so the handler reads CLOSEAD when it
				// builds the intent.
				action = CLOSEAD;
				handler.sendEmptyMessage(sendbroadcast);
			}
		}, i * 1000);
	}

	/**
	 * 设置发送广告展示次数的定时器
	 * 
	 * @param i 延迟秒数
	 */
	public void sendADTask(long i) {
		sendTimer.schedule(new TimerTask() {
			public void run() {
				sendAd();
			}
		}, i * 1000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case sendbroadcast:
				// The position is appended, so each listener hears only about its own ad slot; the
				// adaction extra carries SHOWAD or CLOSEAD.
				Intent intent = new Intent(ACTION_BROADCAST + position);
				intent.putExtra(ADACTION, action);
				context.sendBroadcast(intent);
				break;

			default:
				break;
			}
		};
	};

}
