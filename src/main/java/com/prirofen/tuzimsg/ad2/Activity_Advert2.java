package com.prirofen.tuzimsg.ad2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.VideoView;

/**
 * Opens what a click on an ad asks for: a web or map page in a WebView, a video in a VideoView.
 * The app declares it in its manifest.
 */
public class Activity_Advert2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra("ad_content_action");
		String[] content = getIntent().getStringArrayExtra("ad_content");
		// Any other action, showmap and openweb included, loads content[0] as a URL; later content
		// strings are unused.
		if (Util_Constant.ADVERT_CONTENT_TYPE_PLAYVIDEO.equals(action)) {
			VideoView video = new VideoView(this);
			setContentView(video);
			video.setVideoURI(Uri.parse(content[0]));
			video.start();
		} else {
			WebView web = new WebView(this);
			setContentView(web);
			web.loadUrl(content[0]);
		}
	}
}
