// Starts the example host app under Robolectric against the stand-in ad server and prints what each view reports.
package com.prirofen.tuzimsg.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prirofen.tuzimsg.ad2.View_Advert2;
import com.prirofen.tuzimsg.ad3.Ad3ViewImage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		Host host = new Host(new File("example/inventory.json"));
		// The receivers are registered before the activity exists, so the views' first broadcasts
		// are not missed.
		print(host, "splash", View_Advert2.ACTION_BROADCAST + "splash", View_Advert2.KEY_ADVERTSTATE);
		print(host, "background", View_Advert2.ACTION_BROADCAST + "background", View_Advert2.KEY_ADVERTSTATE);
		print(host, "image p_image", Ad3ViewImage.ACTION_BROADCAST + "p_image", Ad3ViewImage.ADACTION);

		// Android creates the services the views start before the views' next messages
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create();
		host.createStartedServices();
		controller.start().postCreate(null).resume().visible();
		ExampleActivity activity = controller.get();
		// The banner counts a show only while its window is reported visible, and Robolectric
		// never reports it on its own.
		host.setWindowVisible(activity, true);
		host.connectivityChanged();
		// Real time has to pass as well as looper time, because the requests are answered on other
		// threads.
		host.runFor(6000);

		// the app comes back to the front: the ad3 views show what the service has cached since
		controller.pause().resume();
		host.runFor(12000);
		System.out.println("== banner: shows the advert whose click goes to " + activity.banner.getClickUrl());
		System.out.println("== text p_text: \"" + activity.text.autoScrollTextView.getText() + "\"");

		// The extra second lets requests still in flight reach the server before the records are
		// counted.
		controller.pause().stop().destroy();
		host.runFor(1000);
		System.out.println("== the stand-in recorded " + host.server.records().size() + " requests");
		for (String method : new String[] { "ad1.list", "ad1.count", "ad2.get", "ad2.stat", "ad3.get", "ad3.put" }) {
			System.out.println("   " + method + ": " + host.server.records(method).size());
		}
		host.stop();
	}

	private static void print(Host host, final String view, String action, final String key) {
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("== " + view + ": " + intent.getStringExtra(key));
			}
		}, new IntentFilter(action));
	}
}
