// The example host app's one screen: it places each of the library's views the way an app does.
package com.prirofen.tuzimsg.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.prirofen.tuzimsg.ad.TuziMsg_AdView;
import com.prirofen.tuzimsg.ad2.TuziMsg_Advert2;
import com.prirofen.tuzimsg.ad2.View_Advert2;
import com.prirofen.tuzimsg.ad3.Ad3ViewImage;
import com.prirofen.tuzimsg.ad3.Ad3ViewImage_circulate;
import com.prirofen.tuzimsg.ad3.Ad3ViewText;
import com.prirofen.tuzimsg.ad3.OnError;

public class ExampleActivity extends Activity {

	/**
	 * KEY and CHANNEL go to both ad2 slots, and TID goes to each ad3 view.
	 */
	public static final String KEY = "example-key";
	public static final String CHANNEL = "example";
	public static final String TID = "t1";

	/**
	 * The same TuziMsg_Advert2 builds both ad2 slots and is called again in onStop, so it lives as
	 * long as the activity.
	 */
	final TuziMsg_Advert2 advert2 = new TuziMsg_Advert2();
	TuziMsg_AdView banner;
	View_Advert2 splash;
	View_Advert2 background;
	Ad3ViewImage image;
	Ad3ViewImage_circulate rotating;
	Ad3ViewText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The OnError listener is given the activity before any ad view is made.
		new OnError().onErrorListener(this);
		banner = new TuziMsg_AdView(this, "banner", false);
		splash = advert2.getSplashAdvert(this, KEY, "splash", CHANNEL, 5);
		background = advert2.getBackground(this, KEY, "background", CHANNEL, 5);
		image = new Ad3ViewImage(this, "p_image", TID);
		// The plain and rotating image views share the plate "p_image" and the same TID.
		rotating = new Ad3ViewImage_circulate(this, "p_image", TID);
		text = new Ad3ViewText(this, "p_text", TID);
		// The text view gets the window manager right after it is made, before it is placed in the
		// layout or resumed.
		text.setWindowManager(getWindowManager());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// addView with two ints takes pixels, so each view fills the width at a fixed height: 100
		// pixels, or 60 for the text.
		layout.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		layout.addView(splash, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		layout.addView(background, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		layout.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		layout.addView(rotating, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		layout.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, 60);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		background.onResume();
		// The image view is only shown on resume; it is stopped in onDestroy, not onPause.
		image.showAD();
		rotating.onResume();
		// The text is shown before its onResume, and stopped in onPause.
		text.showAD();
		text.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		background.onPause();
		rotating.onStop();
		text.onStop();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The ad2 object is stopped in onStop, after the background slot was already paused in
		// onPause.
		advert2.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		image.onStop();
		// The text view is unregistered and the banner destroyed only when the activity ends.
		text.unRegedit();
		banner.onDestroy();
	}
}
