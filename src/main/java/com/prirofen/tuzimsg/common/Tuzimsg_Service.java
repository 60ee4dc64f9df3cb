/*
 * Unbound service that, in onCreate, registers one receiver for three actions. Statistics
 * broadcasts are forwarded to Util_SendAD.sendAd. Download broadcasts start a DownloadManager
 * thread into the app's private directory and record the expected file path. Image-clear
 * broadcasts run Util_ImageManager on a new thread. onDestroy unregisters the receiver and deletes
 * the recorded files.
 */
package com.prirofen.tuzimsg.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prirofen.tuzimsg.ad2.Util_ImageManager;
import com.prirofen.tuzimsg.ad2.Util_SendAD;
import com.prirofen.tuzimsg.util.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class Tuzimsg_Service extends Service {
    private MyReceiver receiver;
    /**
     * 保存下载的安装包文件路径，服务销毁时删除。
     */
    private ArrayList<String> downloadList;

    /**
     * 用于下载
     */
    private DownloadManager dm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before downloadList and dm exist. Its callbacks run on the
        // main thread only after onCreate returns, so both are set before any download broadcast
        // is handled.
        regedit();
        downloadList = new ArrayList<String>();
        dm = new DownloadManager();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            //发送广告统计信息。
            if (action.equals(Receiver_Constant.get_ACTION_AD_STATISTICS(context))) {
                String id = intent.getStringExtra("ad_id");
                String pid = intent.getStringExtra("ad_pid");
                String type = intent.getStringExtra("ad_type");
                Util_SendAD.sendAd(id, pid, type);
            }
            else if (action.equals(Receiver_Constant.get_ACTION_AD_DOWNLOAD_APP(context))) {
            		downloadapp(intent.getStringExtra("downloadurl"));
            }
            else if(action.equals(Receiver_Constant.broadcast_ad2_image_clear)){
        		// onReceive runs on the main thread, so clearing images is moved to a new thread.
        		new Thread(){
        			public void run(){
        				Util_ImageManager.ImageClear(context);
        			}
        		}.start();
        		
        	}
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver created in regedit. Without it, the receiver would leak
        // past the service.
        this.unregisterReceiver(receiver);
        clear();
    }

    public void regedit() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        //统计
        filter.addAction(Receiver_Constant.get_ACTION_AD_STATISTICS(this));
        filter.addAction(Receiver_Constant.get_ACTION_AD_DOWNLOAD_APP(this));
        filter.addAction(Receiver_Constant.broadcast_ad2_image_clear);
        
        this.registerReceiver(receiver, filter);
    }
    
    public void downloadapp(final String downloadUrl){
    	// The recorded name is dirPath plus the whole downloadUrl plus ".apk". clear() deletes it
    	// only if a file exists at exactly that path.
    	final String dirPath = "/data/data/"+this.getPackageName()+"/advert/download";
        String appfilName = dirPath+"/"+downloadUrl+".apk";
        downloadList.add(appfilName);
    	new Thread(){
    		public void run(){
    			dm.downloadApp(Tuzimsg_Service.this, downloadUrl, dirPath);
    		}
    	}.start();
    }
    
    /**
     * Deletes each recorded download path that exists. Missing files are skipped.
     */
    public void clear(){
    	for(String str : downloadList){
    		File file = new File(str);
    		if(file.exists()){
    			file.delete();
    		}
    	}
    }

}
