/*
 * Background service that turns a set of broadcasts into messages on its Handler. onCreate gets
 * the DBHelper singleton and registers one receiver for connectivity changes and four app-specific
 * actions, each being the package name followed by one of the *BROADCAST constants; onDestroy
 * unregisters it. The handler either starts a fetch thread, starts a report thread carrying the
 * stored rid, or updates the failure count in the database. isgeting, set by the fetch thread, is
 * checked before a connectivity or fetch broadcast queues another fetch.
 */
package com.prirofen.tuzimsg.ad3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prirofen.tuzimsg.util.Log;

/**
 * 广告系统的Service,APP需要在AndroidManifest.xml中配置此Service
 * 
 */
public class Ad3Service extends Service {

	public static final String sharep = "ad_sharep";
	/**
	 * 获取广告
	 */
	public static final int GETAD = 1;
	/**
	 * 发送广告
	 */
	public static final int SENDAD = 2;
	/**
	 * 获取广告失败计数加一
	 */
	public static final int GATADFAIL = 3;
	/**
	 * 获取广告成功将失败计数清零
	 */
	public static final int GATADSUCCESS = 4;

	/**
	 * True only while the thread started by getAd is inside Util_GetAd.GetAdandCache; the receiver
	 * reads it before posting GETAD.
	 */
	public boolean isgeting = false;// 是否在获取广告
	public static final String GETADBROADCAST = "GETADBROADCAST";
	public static final String SENDADBROADCAST = "SENDADBROADCAST";
	public static final String GETADFAILBROADCAST = "GETADFAILBROADCAST";
	public static final String GETADSUCCESSBROADCAST = "GETADSUCCESSBROADCAST";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(" " + TAG + " onStart");
	}

	public static final String TAG = "Ad3Service";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ad3Service onCreate：packageName" + getPackageName());
		// The handler's GATADFAIL and GATADSUCCESS cases use db, so it is set before
		// RegeditReceiver lets those broadcasts arrive.
		db = DBHelper.getInstance(this);
		RegeditReceiver();

	}

	public DBHelper db;

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the service and
	 * every case below runs there; the slow work is moved to new threads in getAd and sendAd.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETAD:
				getAd(Ad3Service.this);
				break;
			case SENDAD:
				String id = msg.getData().getString("id");
				SharedPreferences sp = getSharedPreferences(sharep,
						MODE_PRIVATE);
				// rid is read from the ad_sharep preferences, and "" is passed when none was
				// stored.
				String rid = sp.getString("rid", "");
				// Every report goes out as a show.
				sendAd(id, rid, Util_Constant.NET_SEND_AD_STYPE_SHOW);
				break;
			case GATADFAIL:
				db.FailNumB();
				break;
			case GATADSUCCESS:
				db.setFailNum(0);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取广告
	 * 
	 * @param context
	 */
	public void getAd(final Context context) {
		new Thread() {
			public void run() {
				isgeting = true;
				// Passes an empty tid, whereas Ad3ViewText passes its own template id to the same
				// call.
				Util_GetAd.GetAdandCache(context, "");
				isgeting = false;
			};
		}.start();
	}

	public void sendAd(final String adid, final String rid,
			final String action) {
		new Thread() {
			public void run() {
				// Each report runs on its own thread with no guard like isgeting, so several
				// reports can be in flight at once.
				Util_GetAd.PushAdandCache(Ad3Service.this, adid, rid, action);
			};
		}.start();
	}

	/**
	 * 广播接收
	 */
	public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 监听网络变化
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				// Any connectivity change that leaves a usable active network starts a fetch, so
				// coming back online refreshes the cache.
				if (networkInfo != null && networkInfo.isAvailable()) {
					if (!isgeting) {
						Log.i("Ad3Service connectionReceiver getAd");
						handler.sendEmptyMessage(GETAD);// 触发获取广告
					}
				}
			} else if (action.equals(context.getPackageName() + GETADBROADCAST)) {
				Log.i("Ad3Service", "获取广告广播");
				if (!isgeting) {
					// Drops a GETAD still waiting in the queue, so a burst of fetch broadcasts
					// collapses into one fetch.
					handler.removeMessages(GETAD);
					handler.sendEmptyMessage(GETAD);
				}
			} else if (action.equals(context.getPackageName() + SENDADBROADCAST)) {
				Message msg = new Message();
				Bundle b = new Bundle();
				// The id travels in a Bundle under the key "id", which the SENDAD case reads back.
				b.putString("id", intent.getStringExtra("id"));
				msg.what = SENDAD;
				msg.setData(b);
				handler.sendMessage(msg);
			} else if (action.equals(context.getPackageName()
					+ GETADFAILBROADCAST)) {
				handler.sendEmptyMessage(GATADFAIL);
			} else if (action.equals(context.getPackageName()
					+ GETADSUCCESSBROADCAST)) {
				handler.sendEmptyMessage(GATADSUCCESS);
			}

		}
	};

	/**
	 * 注册广播，网络状态广播、获取广告广播、发送广告广播、获取广告失败和成功广播
	 */
	public void RegeditReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Senders must build the same prefixed string, as Ad3ViewImage.sendAd does with
		// SENDADBROADCAST.
		intentFilter.addAction(getPackageName() + GETADBROADCAST);
		intentFilter.addAction(getPackageName() + SENDADBROADCAST);
		intentFilter.addAction(getPackageName() + GETADFAILBROADCAST);
		intentFilter.addAction(getPackageName() + GETADSUCCESSBROADCAST);
		registerReceiver(connectionReceiver, intentFilter);
	}

	/**
	 * 取消注册
	 */
	public void unRegeditReceiver() {
		unregisterReceiver(connectionReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate; a fetch or report thread already started keeps
		// running.
		unRegeditReceiver();
	}

}
