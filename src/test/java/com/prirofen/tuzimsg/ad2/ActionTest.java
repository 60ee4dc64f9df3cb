/*
 * Robolectric tests that drive a background ad slot through clicks, an apk download through
 * Tuzimsg_Service, and image-cache trimming on stop, against a Host serving ad2-inventory.json.
 * Each test registers a receiver that counts the slot's broadcasts in shown, and waits on that
 * count before clicking. next() forces a refetch with a pause and a resume, then waits for the
 * count to rise, so each step sees the next ad in the inventory. Effects are read back from
 * Robolectric's shadow of host.app: started activities, started services and sent broadcasts.
 */
package com.prirofen.tuzimsg.ad2;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.prirofen.tuzimsg.common.Receiver_Constant;
import com.prirofen.tuzimsg.common.Tuzimsg_Service;
import com.prirofen.tuzimsg.example.Host;
import com.prirofen.tuzimsg.stubs.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Issue 6: clicking a shown slot, downloading an app through the service, clearing the image cache on exit. */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	private Host host;
	private Activity activity;
	private View_Advert2 slot;
	/**
	 * Count of broadcasts received for the slot's space; written by the receiver and read inside
	 * waitFor conditions.
	 */
	private int shown;

	@Before
	public void setUp() throws Exception {
		host = new Host(new File("src/test/resources/ad2-inventory.json"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Every test calls show() first, so slot is set here; pausing stops the slot's refetching
		// before the host goes down.
		slot.onPause();
		host.stop();
	}

	/** A background slot that refetches only when the activity comes back (see next()). */
	private void show(String pid) {
		// The action is ACTION_BROADCAST with the space id appended, so only this slot's
		// broadcasts are counted.
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				shown++;
			}
		}, new IntentFilter(View_Advert2.ACTION_BROADCAST + pid));
		slot = new TuziMsg_Advert2().getBackground(activity, "key1", pid, "ch", 600);
		activity.setContentView(slot);
		slot.onResume(); // the activity's first resume
	}

	private void next() throws Exception {
		// Snapshot taken before the pause, so the wait needs a broadcast newer than this call.
		int n = shown;
		slot.onPause();
		slot.onResume();
		assertTrue(host.waitFor(() -> shown > n, 10000));
	}

	private Intent started() {
		// Pops the next recorded activity start, so each call consumes one, and it returns null
		// when none is pending.
		return shadowOf(host.app).getNextStartedActivity();
	}

	/** What Activity_Advert2, opened by the recorded intent, shows. */
	private View opened(Intent i) {
		// The click must target Activity_Advert2; the activity is then built from that same
		// intent, so it renders the ad the click carried.
		assertEquals(Activity_Advert2.class.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(Activity_Advert2.class, i).setup().get();
		// The content frame's first child is the view the activity placed with setContentView.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private List<Intent> downloads() {
		List<Intent> l = new ArrayList<Intent>();
		// Every broadcast sent during the test is scanned, so the returned list grows as the test
		// goes on.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (Receiver_Constant.get_ACTION_AD_DOWNLOAD_APP(host.app).equals(i.getAction())) {
				l.add(i);
			}
		}
		return l;
	}

	/** Download (clicked twice: once a shown ad), web, video, map, call, message, then download again. */
	@Test
	public void eachClickGoesWhereItsActionSays() throws Exception {
		show("click");
		// The first ad must be shown before it is clicked.
		assertTrue(host.waitFor(() -> shown == 1, 10000));
		slot.performClick();
		// A second click on the same ad still gives a single download broadcast.
		slot.performClick();
		assertEquals(1, downloads().size());
		// The download broadcast carries the apk's URL in the downloadurl extra.
		assertEquals(host.server.base() + "/media/gone.apk", downloads().get(0).getStringExtra("downloadurl"));
		// Each next() moves to the following ad: web, video, map, call, message, then a download
		// again.
		next();
		slot.performClick();
		assertEquals("https://www.example.com/", ((WebView) opened(started())).getUrl());
		next();
		slot.performClick();
		assertEquals(host.server.base() + "/media/a.mp4", shadowOf((VideoView) opened(started())).getVideoURIString());
		next();
		slot.performClick();
		assertEquals("https://www.example.com/map", ((WebView) opened(started())).getUrl());
		next();
		slot.performClick();
		Intent i = started();
		// A call ad opens the dialer with the number rather than placing the call.
		assertEquals(asList(Intent.ACTION_DIAL, "tel:5550100"), asList(i.getAction(), i.getDataString()));
		next();
		slot.performClick();
		i = started();
		assertEquals(asList(Intent.ACTION_SENDTO, "smsto:5550100", "Hello"),
				asList(i.getAction(), i.getDataString(), i.getStringExtra("sms_body")));
		next();
		slot.performClick();
		slot.performClick();
		// There are two download broadcasts in all, one from the first ad and one from this ad's
		// double click, and a download starts no activity.
		assertEquals(2, downloads().size());
		assertNull(started());
		List<String> clicks = new ArrayList<String>();
		// Stats arrive asynchronously, so the list is rebuilt on each poll until at least seven
		// clicks with stype 2 are recorded.
		assertTrue(host.waitFor(() -> {
			clicks.clear();
			for (AdServer.Record r : host.server.records("ad2.stat")) {
				if ("2".equals(r.get("stype"))) {
					clicks.add(r.get("rid") + " " + r.get("space_id"));
				}
			}
			return clicks.size() >= 7;
		}, 5000));
		// Sorted because reports can arrive in any order; the wait stops at the first poll that
		// finds seven.
		Collections.sort(clicks);
		assertEquals(asList("c1 click", "c1 click", "c2 click", "c3 click", "c4 click", "c5 click", "c6 click"), clicks);
	}

	/** The apk lands byte for byte and its installer starts; a URL answered 404 starts none; onDestroy deletes. */
	@Test
	public void downloadSavesTheApkAndStartsItsInstaller() throws Exception {
		show("dl");
		// Builds the service from the start intent the slot issued when it was shown, so the
		// service handles the download broadcast the click sends.
		ServiceController<Tuzimsg_Service> service = Robolectric
				.buildService(Tuzimsg_Service.class, shadowOf(host.app).getNextStartedService()).create();
		assertTrue(host.waitFor(() -> shown == 1, 10000));
		slot.performClick();
		// The installer intent appears only after the download finishes, hence the wait.
		assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 10000));
		Intent install = started();
		assertEquals(asList(Intent.ACTION_VIEW, "application/vnd.android.package-archive"),
				asList(install.getAction(), install.getType()));
		File apk = new File(install.getData().getPath());
		// The saved file must equal the served apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("example/media/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
		next();
		slot.performClick();
		// Gives the next ad's failing download time to end before checking that no installer
		// started.
		host.runFor(3000);
		assertNull(started());
		// Destroying the service deletes the downloaded apk.
		service.destroy();
		assertFalse(apk.exists());
	}

	/** On exit: 100 cached images stay; with 105 the 5 oldest go. */
	@Test
	public void exitKeepsTheNewest100CachedImages() throws Exception {
		show("dl");
		assertTrue(host.waitFor(() -> shown == 1, 10000));
		// Empties the cache folder, including the image the shown ad left there, so the counts
		// start at zero.
		File dir = new File(Util_ImageManager.getImageCachPath(activity));
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		long now = System.currentTimeMillis();
		for (int i = 0; i < 105; i++) {
			// Before the last five files exist, a stop with exactly 100 files must delete none of
			// them.
			if (i == 100) {
				new TuziMsg_Advert2().onStop(activity);
				host.runFor(2000);
				assertEquals(100, dir.list().length);
			}
			File f = new File(dir, "f" + i);
			f.createNewFile();
			// f0 to f99 get now, now - 1 s, down to now - 99 s, so f95 to f99 are the oldest; f100
			// to f104 get future times and are the newest.
			f.setLastModified(i < 100 ? now - i * 1000L : now + i * 1000L);
		}
		new TuziMsg_Advert2().onStop(activity);
		// After the final stop, 105 files shrink to 100, and the five removed must be f95 to f99.
		assertTrue(host.waitFor(() -> dir.list().length == 100, 5000));
		for (int i = 95; i < 100; i++) {
			assertFalse(new File(dir, "f" + i).exists());
		}
	}
}
