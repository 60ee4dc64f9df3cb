/*
 * Downloads an APK and opens the system installer for it. The Context overload first prepares a
 * marker file through createPermission. It then fetches the APK with the File overload, which
 * streams it from StreamUtil.getIOStream into mAppDir. Both steps are repeated as a pair, up to
 * three tries, until both report success.
 */
package com.prirofen.tuzimsg.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadManager {

	/**
	 * Returns true only when both steps succeeded and the install view was started. The APK is
	 * saved as mAppUrl plus ".apk" inside mAppDir.
	 */
	public boolean downloadApp(Context mAppContext,String mAppUrl, String mAppDir){
		boolean over = false;
		boolean over_app = true;
		boolean over_open = true;

		FileOutputStream pfs = null;
		File dir = new File(mAppDir);
		File open = new File(mAppDir,"open");
		File app = new File(dir, mAppUrl+".apk");
		if(!app.getParentFile().exists()){
			app.getParentFile().mkdirs();
		}
		over_open = createPermission(pfs,open,mAppContext);
		over_app = downloadApp(dir,app,mAppUrl);
		//尝试3次获取权限
		if(!over_open || !over_app){
			over_open = createPermission(pfs,open,mAppContext);
			over_app = downloadApp(dir,app,mAppUrl);
		}
		if(!over_open || !over_app){
			over_open = createPermission(pfs,open,mAppContext);
			over_app = downloadApp(dir,app,mAppUrl);
		}
		if(over_open && over_app){
			Intent i = new Intent(Intent.ACTION_VIEW);
	        // The new-task flag is required when starting an activity from a Context that is not
	        // an Activity.
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        i.setDataAndType(Uri.parse("file://"+app.toString()),"application/vnd.android.package-archive");
			mAppContext.startActivity(i);
	        over = true;
		}
        return over;
	}
	
	/**
	 * Any download error, or a failure to close either stream, yields false; the exception is
	 * logged and not rethrown.
	 */
	public boolean downloadApp(File dir,File app,String mAppUrl){
		boolean over = true;
		InputStream is = null;
    	FileOutputStream fs = null;
    	if(app.exists()){
    		app.delete();
    	}
		try {
			is = StreamUtil.getIOStream(mAppUrl);
			fs = new FileOutputStream(app);
			int len = 0; 
			byte[] b = new byte[1024]; 
			while((len=is.read(b,0,b.length)) != -1){
				fs.write(b, 0, len);
			}
		} catch (Exception e) {
			over = false;
			Log.e("Error DownloadManager downloadApp-2:" + e.toString());
		} finally{
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				over = false;
			}
			try {
				if(fs != null){
					fs.flush();
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				over = false;
			}
		}
		return over;
	}

	public boolean createPermission(FileOutputStream pfs,File open,Context mAppContext) {
		boolean over = true;
		// If the file already exists, nothing is written and the result is true. Otherwise a short
		// text is written through openFileOutput under the same name, and any write or close
		// failure yields false.
		if(!open.exists()){
			try { 
				pfs =    /**设置文件可操作的权限，不至于不能拥有权限安装*/ mAppContext.openFileOutput(open.getName(), Context.MODE_WORLD_READABLE | 
			        	Context.MODE_WORLD_WRITEABLE);
				byte[] b = "open permission".getBytes(); 
				pfs.write(b); 
			} catch (Exception e) { 
				over = false;
				Log.e("Error DownloadManager downloadApp-1:" + e.toString());
			} finally{
				try {
					if(pfs != null){
						pfs.flush();
						pfs.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					over = false;
				}
			}
		}
		return over;
	}
}
