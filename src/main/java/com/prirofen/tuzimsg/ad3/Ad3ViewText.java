/*
 * Scrolling text strip that shows the current text ad for one position and refreshes it on its
 * own. init registers a receiver for the per-minute time tick and builds an AutoScrollTextView
 * that reports back through over(). showAD loads the text ad from DBHelper and starts scrolling
 * it; when a pass ends, over() posts AGAIN for 5 seconds later, which runs showAD again. When the
 * tick receiver sees the hour of day change, it posts GETAD, which asks Util_GetAd to fetch and
 * cache ads for this view's tid. onStop and onResume pause and resume the scroll.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 广告文字展示控件，滚动显示文字广告
 * 
 */
public class Ad3ViewText extends RelativeLayout implements
		AutoScrollTextView.AutoScrollTextViewOver {
	public static final int GETGAD = 0x1;
	public static final int UPDATEAD = 0x2;
	public static final int AGAIN = 0x3;// 开始第二轮广告
	public static final int GETAD = 0x4;// 获取广告
	public AutoScrollTextView autoScrollTextView;
	public Context context;
	public Ad3 ad3;
	public String text;// 字幕内容
	public DBHelper dbhelper;
	public String positionId;
	private ArrayList<Ad3> list;
	private String tid;
	private boolean isstop = false;
	private boolean gettingAD = false;
	private WindowManager wm;
	private int s = 0;
	private broad tickReceiver;
	/**
	 * -1 means no tick has been seen yet; the first tick only records the hour.
	 */
	private int currenthour = -1;
	/**
	 * Used by showAD on every ad, so 30 applies until setTextSize changes it.
	 */
	private float textsize = 30;

	/**
	 * 
	 * @param context
	 * @param position
	 *            广告位
	 * @param textSize
	 *            字体大小
	 * @param scrollSpeed
	 *            滚动速度
	 * @param tid
	 *            模板ID
	 */
	public Ad3ViewText(Context context, String position, float textSize,
			float scrollSpeed, String tid) {
		super(context);
		init(context, position, tid);
		setTextSize(textSize);
		this.textsize = textSize;
		setTextScrollSpeed(scrollSpeed);
	}

	/**
	 * 使用默认的字体大小和滚动速度
	 * 
	 * @param context
	 * @param position
	 *            广告位
	 * @param tid
	 *            模板ID
	 */
	public Ad3ViewText(Context context, String position, String tid) {
		super(context);
		init(context, position, tid);
	}

	/**
	 * showAD sets the colour to white for every ad, so a colour set here holds only until the next
	 * showAD.
	 */
	public void setColor(int color) {
		autoScrollTextView.setTextColor(color);
	}

	/**
	 * 初始化方法
	 * 
	 * @param context
	 * @param position
	 *            广告位
	 * @param tid
	 *            模板ID
	 */
	public void init(Context context, String position, String tid) {
		this.context = context;
		this.positionId = position;
		this.tid = tid;
		tickReceiver = new broad();
		regedit();
		dbhelper = DBHelper.getInstance(context);
		// This view is passed as the listener, so the text view calls over() at the end of each
		// pass.
		autoScrollTextView = new AutoScrollTextView(context,this);

		text = "";
		autoScrollTextView.setText(text);
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		autoScrollTextView.setLayoutParams(l);
		addView(autoScrollTextView);
	}

	/**
	 * 当前界面的windows
	 * 
	 * @param wm
	 */
	public void setWindowManager(WindowManager wm) {
		this.wm = wm;
		// wm is also kept for showAD, which hands it to autoScrollTextView.init on every ad;
		// before this call that argument is null.
		autoScrollTextView.init(wm);
	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 */
	public void setTextSize(float size) {
		autoScrollTextView.setTextSize(size);
		this.textsize = size;
	}

	/**
	 * 设置滚动速度(目前不支持APP自定义大小)
	 * 
	 * @param f
	 */
	public void setTextScrollSpeed(float f) {
		autoScrollTextView.setScrollSpeed(f);
	}

	/**
	 * 显示广告
	 */
	public void showAD() {
		if (!gettingAD) {
			// Re-read on every call, so an ad cached by the hourly fetch appears on the next pass.
			ad3 = dbhelper.getCurrentShowAd(context, positionId, DBHelper.ADTYPETEXT);
			if (ad3 != null) {
				text = ad3.getAd_contant();
				Log.i("ad3ViewText ad3 contant" + text);
				autoScrollTextView.setText(text);
				// Size, colour and window are applied again before startScroll because the text
				// has changed.
				autoScrollTextView.setTextSize(textsize);
				autoScrollTextView.setTextColor(Color.WHITE);
				autoScrollTextView.init(wm);
				autoScrollTextView.startScroll();
			}
		}
	}

	/**
	 * 恢复滚动
	 */
	public void onResume() {
		Log.i("Ad3ViewText onResume");
		// Resumes only after an onStop; calling onResume first leaves the scroll untouched.
		if(isstop){
			autoScrollTextView.startScroll();
		}
	}

	/**
	 * 关闭广告展示
	 */
	public void onStop() {
		Log.i("Ad3ViewText onstop");
		isstop = true;
		autoScrollTextView.stopScroll();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETGAD:
				showAD();
				break;
			case UPDATEAD:
				dbhelper.insertofPosition(context, positionId, list);
				handler.sendEmptyMessage(GETGAD);
				break;
			case AGAIN:
				showAD();
			case GETAD:
				Log.i("handler getad");
				// Runs on the handler's thread, not a new one as in Ad3Service, and passes this
				// view's tid.
				Util_GetAd.GetAdandCache(context, tid);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void over() {// 一次广告循环结束
		// Leaves a 5000 ms gap between the end of one pass and the next showAD.
		handler.sendEmptyMessageDelayed(AGAIN, 5 * 1000);
	}

	/**
	 * 接收时钟广播，每过一个小时重新通知底层APP获取广告
	 * 
	 */
	public class broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Calendar c = Calendar.getInstance();
			int i = c.get(Calendar.HOUR_OF_DAY);
			Log.i("broad-i:" + i + "--current:" + currenthour);
			if (currenthour == -1) {
				currenthour = i;
			} else if (currenthour != i) {
				handler.sendEmptyMessage(GETAD);
				currenthour = i;
			} else if (currenthour == i) {
				currenthour = i;
			}
		}

	};

	/**
	 * 注册广播
	 */
	public void regedit() {
		IntentFilter i = new IntentFilter(Intent.ACTION_TIME_TICK);
		// Registered on the passed context, it stays until unRegedit is called; nothing in this
		// class calls it, so the owner must.
		context.registerReceiver(tickReceiver, i);
	}

	/**
	 * 取消注册
	 */
	public void unRegedit() {
		context.unregisterReceiver(tickReceiver);
	}
}
