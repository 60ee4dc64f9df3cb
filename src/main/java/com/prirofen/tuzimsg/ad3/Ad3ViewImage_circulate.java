/*
 * Image view that keeps cycling the current picture ad for one position. showAD loads the ad from
 * DBHelper and shows its image, then schedules itself again after show_time seconds through a
 * fresh Timer and a Handler message. It also schedules a report broadcast to Ad3Service after
 * show_min_time seconds. With no ad it retries after 30 seconds, and onStop cancels both timers.
 */
package com.prirofen.tuzimsg.ad3;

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
 * 广告图片展示控件，通过循环获取广告图片的方式获取广告图片
 */
public class Ad3ViewImage_circulate extends RelativeLayout {
	private ImageView imageView;
	private Bitmap bitmap;
	private Context context;
	private Timer timer;// 更换广告的定时器
	private Timer sendTimer;// 发送广告进入次数的广告定时器
	private Ad3 ad3;// 广告
	private String position;// 广告位ID
	private DBHelper dbhelper;
	public static final String TAG = "Ad3ViewImage";
	public static final String ACTION_BROADCAST = "com.prirofen.tuzimsg.Ad3ViewImage";
	public static final String ADACTION = "adaction";
	public static final String SHOWAD = "showAd";
	public static final String CLOSEAD = "closeAd";
	private String tid;// 模板ID

	public Ad3ViewImage_circulate(Context context, String position, String tid) {
		super(context);
		this.context = context;
		this.position = position;
		this.tid = tid;
		// 启动service
		Intent intent = new Intent(context, Ad3Service.class);
		context.startService(intent);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(l);
		addView(imageView);
		dbhelper = DBHelper.getInstance(context);

	}

	/**
	 * Message code that makes the handler call showAD(); it shares the method's name.
	 */
	public static final int showAD = 2;

	/**
	 * 显示广告。通过循环获取广告图片的方式
	 */
	public void showAD() {
		imageView.setVisibility(View.VISIBLE);
		// Read again on every round, so whichever ad DBHelper now returns replaces the previous
		// one.
		ad3 = dbhelper.getCurrentShowAd(context, position, DBHelper.ADTYPEPICTURE);
		if (ad3 != null) {
			Log.i("拉取到的广告:" + ad3.getAd_img_name());
			bitmap = BitmapFactory.decodeFile(ad3.getAd_img_name());
			// When the image cannot be decoded, no new round is scheduled here; cycling resumes
			// only when showAD runs again.
			if (bitmap != null) {
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				int showtime = Integer.parseInt(ad3.getShow_time());
				// show_time "5" means the next round runs 5000 ms from now.
				startTask(showtime);
				// Each round cancels the pending report, so with show_time "5" and show_min_time
				// "8" the report is replaced at 5 s and never sent; a report needs the ad to stay
				// at least show_min_time seconds.
				sendADTask(Integer.parseInt(ad3.getShow_min_time()));
			} else {
				Log.e("showAD bitmap is null");
			}
		} else {
			Log.e("showAD ad is null");
			// 广告获取失败，30秒后再次展示广告
			startTask(30);
		}
	}

	/**
	 * 显示广告
	 */
	public void onResume() {
		// Each call starts the chain of timers again; a pending round is cancelled first.
		showAD();
	}

	/**
	 * 关闭更换广告图片定时器和发送广告定时器
	 */
	public void onStop() {
		Log.w("ad3ImageView stop");
		// The null checks cover a stop before any showAD, when no timer exists yet.
		if (timer != null)
			timer.cancel();
		if (sendTimer != null)
			sendTimer.cancel();
	}

	/**
	 * 发送一个发送进入广告次数的广播
	 */
	public void sendAd() {
		// Unlike Ad3ViewImage there is no stop flag; only the cancel in onStop keeps reports from
		// going out.
		if (ad3 != null && ad3.getAd_id() != null) {
			// 发送广播(发送点击广告次数)
			Intent intent = new Intent(context.getPackageName()
					+ Ad3Service.SENDADBROADCAST);
			intent.putExtra("id", ad3.getAd_id());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 设置广告定时器，到时显示下一个广告图片
	 * 
	 * @param i 延迟秒数
	 */
	public void startTask(long i) {
		// A fresh Timer for every round, because a cancelled Timer cannot schedule again; the
		// previous one is cancelled first, so its thread ends.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// The timer thread only posts a message; showAD changes the ImageView, so it runs
				// on the handler's thread, the one that built this view.
				handler.sendEmptyMessage(showAD);
			}
		}, i * 1000);
	}

	/**
	 * 设置发送广告展示次数的定时器
	 * 
	 * @param i 延迟秒数
	 */
	public void sendADTask(long i) {
		if (sendTimer != null)
			sendTimer.cancel();
		// A fresh Timer is created for the same reason as in startTask.
		sendTimer = new Timer();
		sendTimer.schedule(new TimerTask() {
			public void run() {
				sendAd();
			}
		}, i * 1000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showAD:
				showAD();
				break;

			default:
				break;
			}
		};
	};

}
