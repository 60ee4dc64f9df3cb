package com.prirofen.tuzimsg.ad2;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.FrameLayout;

import com.prirofen.tuzimsg.example.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlotTest {
	private Host host;
	private Activity activity;
	private final List<String> states = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		host = new Host(new File("example/inventory.json"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void listen(String pid) {
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				states.add(i.getStringExtra(View_Advert2.KEY_ADVERTSTATE));
			}
		}, new IntentFilter(View_Advert2.ACTION_BROADCAST + pid));
	}

	@Test
	public void splashShowsImageReportsAndHides() throws Exception {
		listen("splash");
		View_Advert2 view = new TuziMsg_Advert2().getSplashAdvert(activity, "key1", "splash", "example", 2);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		root.addView(view);
		assertTrue(host.waitFor(() -> states.contains(View_Advert2.ADVERT_STATE_SUCCESS), 10000));
		assertTrue(view.getChildAt(0) instanceof View_Advert2_Image);
		assertTrue(host.waitFor(() -> host.server.records("ad2.stat").size() == 1, 5000));
		AdServerCheck: {
			com.prirofen.tuzimsg.stubs.AdServer.Record get = host.server.records("ad2.get").get(0);
			assertEquals("key1", get.get("tid"));
			assertEquals("splash", get.get("space_id"));
			assertEquals("", get.get("rid"));
		}
		assertTrue(host.waitFor(() -> states.contains(View_Advert2.ADVERT_STATE_GONE), 5000));
	}
}
