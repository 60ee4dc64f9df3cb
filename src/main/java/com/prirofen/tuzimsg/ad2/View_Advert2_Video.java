/*
 * Playback runs on the thread that delivers the surface and completion callbacks, with one
 * MediaPlayer at a time and currentplay advancing after each finished clip. Stopping releases the
 * player without reporting, so playback starts again only when the container builds a new child.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prirofen.tuzimsg.common.Receiver_Constant;
import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

/**
 * Video child that plays each clist URL in order, starting once the surface exists. The show stat
 * and success are reported after the last one and failure is reported on an empty list.
 */
public class View_Advert2_Video extends SurfaceView implements
		Interface_View_Advert2, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
	public Advert2 advert;
	public ArrayList<String> playUrllist;
	/**
	 * Index of the last finished URL; -1 means none has played yet.
	 */
	public int currentplay=-1;
	public Context context;
	public Interface_AdListener al;
	
	public String pid;
	public boolean type_show;
	private boolean stop=false;
	
	private MediaPlayer mMediaPlayer;// 播放器
    private SurfaceHolder surfaceHolder;

	public View_Advert2_Video(Context context, Advert2 ad,
			Interface_AdListener al,String pid,boolean isplaytype_show) {
		super(context);
		this.context = context;
		this.advert = ad;
		this.al = al;
		this.pid=pid;
		type_show=isplaytype_show;
		playUrllist=ad.getClist();
		surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public void  prepareVideoUrl(){
		// For example with two URLs: currentplay -1 plays index 0; after it ends, currentplay 0
		// plays index 1; after that, currentplay 1 equals size-1, so the statistic and success are
		// sent.
		if (playUrllist!=null&&playUrllist.size()>0&&!stop) {
			if (playUrllist.size()-1>currentplay) {
				String playUrl=playUrllist.get(currentplay+1);
				playVideo(playUrl);
			}else{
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
			}
		}else{
			// Also reached while stopped, so a stopped view asked for its next clip reports
			// failure.
			al.setContentOver(false);
		}
	}


	@SuppressWarnings("deprecation")
	private void playVideo(final String playUrl) {
		// Releases any earlier player so that only one holds the surface.
		clear();
		mMediaPlayer=new MediaPlayer();
		try {
			Log.i("View_Advert2_Video playUrl:"+playUrl);
			Uri uri=Uri.parse(playUrl);
			mMediaPlayer.setDataSource(context, uri);
			mMediaPlayer.setDisplay(surfaceHolder);
			// prepare() is synchronous and blocks the calling thread until the stream is ready or
			// fails.
			mMediaPlayer.prepare();//准备
			mMediaPlayer.start();// 开始播放  
			mMediaPlayer.setOnPreparedListener(this);// 设置播放器的准备监听
			mMediaPlayer.setOnCompletionListener(this);//设置播放器的完成监听
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e("Error View_Advert2_Video playVideo: " + e.toString());
			// A failure on any URL ends the sequence; later URLs are not tried.
			al.setContentOver(false);
		}
	}

	/************************************************** 回调函数 *******************************************/
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("播放完了");
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer=null;
		// Move past the finished clip before choosing the next one.
		currentplay++;
		prepareVideoUrl();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Playback cannot start before the surface exists, so this callback, not the constructor,
		// starts the first clip; a re-created surface resumes at currentplay+1.
		prepareVideoUrl();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("开始播放");
	}
	
	public void clear(){
		if (mMediaPlayer!=null) {
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
	}

	@Override
	public void setIsStop(boolean is) {
		stop=is;
		// Only a playing player is released here, and passing false does not restart playback.
		if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
		
	}

}
