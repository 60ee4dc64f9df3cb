package com.prirofen.tuzimsg.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.prirofen.tuzimsg.ad2.Util_Constant;
import com.prirofen.tuzimsg.example.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/**
	 * The click URLs the banner reports while it shows adverts b1 and b2 of the "banner" plate.
	 */
	private static final String B1 = "https://www.example.com/b1", B2 = "https://www.example.com/b2";
	private Host host;
	private ActivityController<Activity> controller;
	private Activity activity;
	private DBUtil db;
	private final List<TuziMsg_AdView> views = new ArrayList<TuziMsg_AdView>();

	@Before
	public void setUp() throws Exception {
		host = new Host(new File("src/test/resources/banner.json"));
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		// A FrameLayout as content gives the first test a parent under android.R.id.content to
		// attach a banner to.
		activity.setContentView(new FrameLayout(activity));
		db = new DBUtil(activity);
	}

	@After
	public void tearDown() throws Exception {
		Field timer = TuziMsg_AdView.class.getDeclaredField("timer");
		timer.setAccessible(true);
		for (TuziMsg_AdView v : views) {
			((Timer) timer.get(v)).cancel();
		}
		host.stop();
	}

	private TuziMsg_AdView view(String plate) {
		TuziMsg_AdView v = new TuziMsg_AdView(activity, plate, false);
		views.add(v);
		return v;
	}

	private int lists() {
		return host.server.records("ad1.list").size();
	}

	private int shows(String adid) {
		for (advert a : db.selectAll()) {
			if (a.getADID().equals(adid)) {
				return a.getShowNumber();
			}
		}
		// -1 means the advert is not stored at all, which is not the same as a stored count of
		// zero.
		return -1;
	}

	/** A stored advert zz with counts to upload. */
	private void storeCounts() {
		// zz is stored with zero counts and then set to 2 shows and 1 click, so select("0") finds
		// it for the next banner to upload.
		advert zz = new advert();
		zz.setADID("zz");
		db.insertorupdate(db.selectAll(), zz);
		db.update("zz", "2", "1");
	}

	private static int pixel(View v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void rotatesCountsVisibleShowsAndUploadsThemNextRun() throws Exception {
		TuziMsg_AdView v = view("banner");
		((FrameLayout) activity.findViewById(android.R.id.content)).addView(v);
		// The window must be reported visible here, because the hidden phase below shows that
		// shows are counted only while it is visible.
		host.setWindowVisible(activity, true);
		assertTrue(host.waitFor(() -> v.getBackground() != null, 10000));
		assertEquals("example", host.server.records("ad1.list").get(0).get("channel"));
		int red = BitmapFactory.decodeFile("example/media/red.png").getPixel(0, 0);
		assertEquals(red, pixel(v));
		assertEquals(B1, v.getClickUrl());
		assertEquals("web", v.getHit_type());
		assertEquals(1, shows("b1"));
		// b1 is shown for its own 1 s, b2 for its 4 s
		assertTrue(host.waitFor(() -> B2.equals(v.getClickUrl()), 3000));
		controller.pause().stop();
		host.setWindowVisible(activity, false);
		// The view now reports b2's hit type, and b2 was counted once before the window was
		// hidden.
		assertEquals("app", v.getHit_type());
		assertEquals(1, shows("b2"));
		// Rotation goes on while the window is hidden: b1 comes back, but its count stays at 1,
		// and nothing is uploaded during this run.
		assertTrue(host.waitFor(() -> B1.equals(v.getClickUrl()), 8000));
		assertEquals(1, shows("b1"));
		assertEquals(0, host.server.records("ad1.count").size());

		TuziMsg_AdView next = view("banner");
		// A new banner on the same plate shows the cached red image at once, before any request.
		assertEquals(red, pixel(next));
		Object first = next.getBackground();
		assertTrue(host.waitFor(() -> next.getBackground() != first, 10000));
		// The counts from the first run are uploaded in store order as b1 then b2, each with 1
		// show.
		assertEquals("[{\"id\":\"b1\",\"show\":1,\"click\":0},{\"id\":\"b2\",\"show\":1,\"click\":0}]",
				new JSONObject(host.server.records("ad1.count").get(0).get("data")).getJSONArray("ad_info").toString());
		// After a successful upload, no stored row has a count above zero.
		assertTrue(db.select("0").isEmpty());
	}

	@Test
	public void storeKeepsCountsOfKnownAdvertsUntilDeleted() {
		advert b1 = new advert(), b2 = new advert();
		b1.setADID("b1");
		b2.setADID("b2");
		db.insertorupdate(db.selectAll(), b1);
		db.insertorupdate(db.selectAll(), b2);
		// Both rows still hold zero counts, and select keeps only counts strictly above its
		// number.
		assertTrue(db.select("0").isEmpty());
		db.update("b1", "3", "1");
		db.update("b2", "0", "2");
		advert again = new advert();
		again.setADID("b1");
		// again takes over b1's stored 3 shows and 1 click, and no second row is added.
		db.insertorupdate(db.selectAll(), again);
		assertEquals(3, again.getShowNumber());
		assertEquals(1, again.getClickNumber());
		assertEquals(2, db.selectAll().size());
		assertEquals(2, db.select("0").size());
		// Only b1 qualifies here, because its 3 shows are above 2, while b2's largest count is
		// exactly 2.
		assertEquals(1, db.select("2").size());
		db.delete("b1");
		assertEquals("b2", db.select("0").get(0).getADID());
		assertEquals(1, db.selectAll().size());
	}

	@Test
	public void rejectedUploadKeepsCounts() throws Exception {
		storeCounts();
		view("none");
		assertTrue(host.waitFor(() -> lists() == 1, 10000));
		assertEquals("zz", new JSONObject(host.server.records("ad1.count").get(0).get("data")).getJSONArray("ad_info")
				.getJSONObject(0).getString("id"));
		assertEquals(2, shows("zz"));
	}

	/** An upload answered with no JSON still goes on to listen for the network. */
	@Test
	public void unreadableUploadReplyStillListens() throws Exception {
		storeCounts();
		// Pointing NET_URL at an image makes the upload's reply something other than JSON; after
		// the URL is restored, the connectivity broadcasts repeat until a list request arrives.
		Util_Constant.NET_URL = host.server.base() + "/media/red.png";
		view("none");
		host.runFor(2000);
		Util_Constant.NET_URL = host.server.url();
		assertTrue(host.waitFor(() -> {
			host.connectivityChanged();
			return lists() == 1;
		}, 10000));
	}

	/** Destroyed before its start message, or while it rotates, a banner does nothing more. */
	@Test
	public void destroyStopsTheBanner() throws Exception {
		view("banner").onDestroy();
		TuziMsg_AdView v = view("banner");
		assertTrue(host.waitFor(() -> v.getBackground() != null, 10000));
		v.onDestroy();
		host.runFor(2000);
		assertEquals(B1, v.getClickUrl());
		// The banner destroyed at once never requested a list, and the one destroyed later stopped
		// rotating on B1.
		assertEquals(1, lists());
	}

	/** With no meta-data in the app's manifest the list is fetched without a channel. */
	@Test
	public void noMetaDataFetchesWithoutChannel() throws Exception {
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo.metaData = null;
		view("banner");
		assertTrue(host.waitFor(() -> lists() == 1, 10000));
		assertEquals("null", host.server.records("ad1.list").get(0).get("channel"));
	}

	@Test
	public void emptyPlateLeavesViewAndRefetchesOnNetwork() throws Exception {
		TuziMsg_AdView v = view("none");
		assertTrue(host.waitFor(() -> lists() == 1, 10000));
		host.runFor(1000);
		assertNull(v.getBackground());
		assertNull(v.getClickUrl());
		ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager cm = shadowOf(manager);
		NetworkInfo net = manager.getActiveNetworkInfo();
		// With no active network, a connectivity broadcast brings no new list request; once the
		// network is back, the next broadcast fetches the list again.
		cm.setActiveNetworkInfo(null);
		host.connectivityChanged();
		host.runFor(1000);
		assertEquals(1, lists());
		cm.setActiveNetworkInfo(net);
		host.connectivityChanged();
		assertTrue(host.waitFor(() -> lists() == 2, 10000));
	}
}
