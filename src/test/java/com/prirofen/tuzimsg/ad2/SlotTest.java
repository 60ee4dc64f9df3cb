/*
 * Robolectric tests of View_Advert2 slots in splash and background form, fetched from a Host
 * serving ad2-inventory.json, plus the parser, the image cache and the video child on their own.
 * slot() registers a receiver that records each broadcast state with a label for the child shown
 * at that moment, then adds the slot to the root FrameLayout. Tests wait on that states list and
 * check the server's recorded ad2.get and ad2.stat calls through got(). device() plays the
 * device's part for video and returns true, so it can run inside waitFor polls.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirofen.tuzimsg.example.Host;
import com.prirofen.tuzimsg.stubs.AdServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 5: the splash and background slots, fetched from the stand-in as an app shows them. */
@RunWith(RobolectricTestRunner.class)
public class SlotTest {
	private Host host;
	private Activity activity;
	private FrameLayout root;
	private View_Advert2 slot;
	/** Each broadcast state, with what the slot shows then (a text child's text, else its kind). */
	private final List<String> states = new CopyOnWriteArrayList<String>();
	/**
	 * Video children already given a surface, so device() calls surfaceCreated at most once for
	 * each child.
	 */
	private final Set<View> surfaced = new HashSet<View>();

	@Before
	public void setUp() throws Exception {
		host = new Host(new File("src/test/resources/ad2-inventory.json"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
	}

	@After
	public void tearDown() {
		// slot stays null in imageClearedWhileLoadingStaysQuiet, which never calls slot().
		if (slot != null) {
			slot.onPause();
		}
		host.stop();
	}

	private void slot(boolean splash, String pid, int separate) {
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Reads the child at broadcast time: an image child gives "success
				// View_Advert2_Image", a TextView gives its text as in "success Text ad", and no
				// child gives the bare state, as in "gone".
				View v = slot.getChildAt(0);
				states.add(i.getStringExtra(View_Advert2.KEY_ADVERTSTATE) + (v == null ? ""
						: " " + (v instanceof TextView ? ((TextView) v).getText() : v.getClass().getSimpleName())));
			}
		}, new IntentFilter(View_Advert2.ACTION_BROADCAST + pid));
		TuziMsg_Advert2 ads = new TuziMsg_Advert2();
		// separate is passed straight to the factory; the tests use 0 for a one-shot slot and 1 to
		// 3 for the others.
		slot = splash ? ads.getSplashAdvert(activity, "key1", pid, "ch", separate)
				: ads.getBackground(activity, "key1", pid, "ch", separate);
		root.addView(slot);
	}

	/** The device's part for video: the URLs' media (300 ms each) and the surface, once a video child is shown. */
	private boolean device(String... files) {
		for (String f : files) {
			// MediaInfo(300, 0) gives each URL a 300 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.base() + "/media/" + f),
					new ShadowMediaPlayer.MediaInfo(300, 0));
		}
		View v = slot == null ? null : slot.getChildAt(0);
		// surfaced.add returns false for a child already seen, so repeated polls don't create its
		// surface again.
		if (v instanceof View_Advert2_Video && surfaced.add(v)) {
			((View_Advert2_Video) v).surfaceCreated(((View_Advert2_Video) v).getHolder());
		}
		return true;
	}

	/**
	 * Collects one field from each recorded call of method, in arrival order.
	 */
	private List<String> got(String method, String key) {
		List<String> l = new ArrayList<String>();
		for (AdServer.Record r : host.server.records(method)) {
			l.add(r.get(key));
		}
		return l;
	}

	@Test
	public void splashFetchesShowsReportsAndHides() throws Exception {
		slot(true, "splash", 2);
		assertTrue(host.waitFor(() -> states.contains("success View_Advert2_Image"), 10000));
		AdServer.Record get = host.server.records("ad2.get").get(0);
		// The first fetch carries the key, the space and an empty rid, since no ad was shown
		// before it.
		assertEquals(asList("key1", "splash", ""), asList(get.get("tid"), get.get("space_id"), get.get("rid")));
		String url = host.server.base() + "/media/blue.png";
		// The cache file's name is the MD5 of the image URL as 32 hex digits, zero-padded by
		// %032x.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
		assertArrayEquals(Files.readAllBytes(new File("example/media/blue.png").toPath()),
				Files.readAllBytes(new File(Util_ImageManager.getImageCachPath(activity), md5).toPath()));
		// The image child shows the picture as its background.
		assertNotNull(slot.getChildAt(0).getBackground());
		// stype 1 is the report recorded for a shown splash ad, here for rid s1.
		assertTrue(host.waitFor(() -> got("ad2.stat", "stype").contains("1"), 5000));
		assertEquals(asList("s1", "splash"), asList(got("ad2.stat", "rid").get(0), got("ad2.stat", "space_id").get(0)));
		assertTrue(host.waitFor(() -> states.contains("gone"), 5000));
		assertEquals(View.GONE, slot.getVisibility());
	}

	@Test
	public void splashVideoPlaysEachUrlInTurn() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		// Captures each player's shadow as it is created, in creation order.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		slot(true, "video", 1);
		// The video child plays a.mp4 and then b.mp4, with a new player for each.
		assertTrue(host.waitFor(() -> device("a.mp4", "b.mp4") && states.contains("success View_Advert2_Video"), 10000));
		assertEquals(2, players.size());
		assertEquals(DataSource.toDataSource(host.server.base() + "/media/a.mp4"), players.get(0).getDataSource());
		assertEquals(DataSource.toDataSource(host.server.base() + "/media/b.mp4"), players.get(1).getDataSource());
		assertTrue(host.waitFor(() -> states.contains("gone"), 5000));
		assertTrue(host.waitFor(() -> !host.server.records("ad2.stat").isEmpty(), 5000));
		host.runFor(500); // no second stat follows
		// The whole video ad gives one stat, even with two URLs.
		assertEquals(1, host.server.records("ad2.stat").size());
		AdServer.Record stat = host.server.records("ad2.stat").get(0);
		assertEquals(asList("v1", "video", "1"), asList(stat.get("rid"), stat.get("space_id"), stat.get("stype")));
	}

	/** Image, video, text and back: each refetch names the shown ad; a pause stops it, a resume fetches at once. */
	@Test
	public void backgroundRefetchesEachKindInTurnUntilPaused() throws Exception {
		slot(false, "bg", 1);
		slot.onResume(); // the activity's first resume
		// 30 s covers four fetches at a 1 s interval plus the video's playback; c.mp4 is the video
		// ad's media.
		assertTrue(host.waitFor(() -> device("c.mp4") && states.size() >= 4, 30000));
		slot.onPause();
		assertEquals(asList("success View_Advert2_Image", "success View_Advert2_Video", "success Text ad",
				"success View_Advert2_Image"), states.subList(0, 4));
		// Each fetch sends the rid of the ad shown at that moment: empty at first, then g1, g2 and
		// g3.
		assertEquals(asList("", "g1", "g2", "g3"), got("ad2.get", "rid").subList(0, 4));
		assertTrue(host.waitFor(() -> got("ad2.stat", "rid").containsAll(asList("g1", "g3")), 5000));
		host.runFor(1000); // a fetch begun before the pause lands
		int fetched = host.server.records("ad2.get").size();
		host.runFor(2500);
		// With the slot paused, 2.5 s more brings no further ad2.get.
		assertEquals(fetched, host.server.records("ad2.get").size());
		slot.onResume();
		// Resuming fetches without waiting out the interval.
		assertTrue(host.waitFor(() -> host.server.records("ad2.get").size() > fetched, 5000));
	}

	@Test
	public void unknownSpaceFailsAndParserRules() throws Exception {
		slot(true, "nospace", 1);
		assertTrue(host.waitFor(() -> states.contains("gone"), 10000));
		// An unknown space gives fail and then gone, with no success.
		assertEquals(asList("fail", "gone"), states);
		Util_Parser p = new Util_Parser();
		// The parser returns null for null input, for non-JSON text and for status 0.
		assertNull(p.parser(null));
		assertNull(p.parser("<html>"));
		assertNull(p.parser("{'status':'0','error_no':'9999','error_msg':'?'}"));
		// Single-quoted JSON is accepted; an a_d array becomes the content list, while c_t and c_d
		// become the click action and its content.
		Advert2 ad = p.parser("{'status':'1','data':{'rid':'v','a_t':'3','a_d':['u1','u2'],'c_t':'call','c_d':['1']}}");
		assertEquals(asList("u1", "u2"), ad.getClist());
		assertEquals(asList("call", "1"), asList(ad.getCa().getAction(), ad.getCa().getContentstr()[0]));
		// A string a_d becomes a one-item list, and without c_t the action is null.
		ad = p.parser("{'status':'1','data':{'rid':'i','a_t':'2','a_d':'u'}}");
		assertEquals(asList("i", "u"), asList(ad.getId(), ad.getClist().get(0)));
		assertNull(ad.getCa().getAction());
	}

	@Test
	public void noNetworkFailsWithoutFetchingAndKeepsRetrying() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network, a background slot reports fail without calling the server, and fails
		// again at the next retry.
		slot(false, "splash", 1);
		assertTrue(host.waitFor(() -> states.size() >= 2, 5000));
		assertEquals(asList("fail", "fail"), states.subList(0, 2));
		assertTrue(host.server.records("ad2.get").isEmpty());
		shadowOf(cm).setActiveNetworkInfo(net);
		// Once the network returns, the retries go on to fetch and show an image.
		assertTrue(host.waitFor(() -> states.contains("success View_Advert2_Image"), 10000));
	}

	/** Issue 16: a one-shot slot resumed with no network fails on the main thread. */
	@Test
	public void oneShotSlotResumedWithoutNetworkFails() throws Exception {
		slot(true, "splash", 0);
		slot.onResume();
		// The first resume, with the network up, succeeds.
		assertTrue(host.waitFor(() -> states.contains("success"), 10000));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		slot.onResume();
		// After the network is removed, a second resume must report fail.
		assertTrue(host.waitFor(() -> states.contains("fail"), 5000));
	}

	/** Issue 16: a pause and resume within the interval leave one refetch chain. */
	@Test
	public void quickPauseAndResumeKeepOneFetchChain() throws Exception {
		// Interval of 3 s: one fetch follows the resume, then the slot pauses 1.5 s in.
		slot(false, "splash", 3);
		slot.onResume();
		assertTrue(host.waitFor(() -> states.size() == 1, 10000));
		slot.onPause();
		host.runFor(1500);
		slot.onResume();
		host.runFor(2500);
		// The resume fetches at once, making two fetches; the chain from the first fetch, due 1.5
		// s after the resume, must not fire in the next 2.5 s.
		assertEquals(2, host.server.records("ad2.get").size());
	}

	/** Issue 16: an image child cleared while its image loads reports nothing. */
	@Test
	public void imageClearedWhileLoadingStaysQuiet() throws Exception {
		List<Boolean> over = new CopyOnWriteArrayList<Boolean>();
		Advert2 ad = new Advert2();
		ad.addCList(host.server.base() + "/media/green.png");
		// Clearing the child right after it is made must keep its listener silent, even once the
		// load has had time to finish.
		new View_Advert2_Image(activity, ad, over::add, "p", true).clear();
		host.runFor(2000);
		assertTrue(over.isEmpty());
	}

	/** Issue 16: a refreshed image that can't be fetched fails; a download broken off leaves no cache file. */
	@Test
	public void imageThatCannotLoadFailsAndLeavesNoFile() throws Exception {
		slot(false, "miss", 1);
		assertTrue(host.waitFor(() -> states.size() >= 2, 10000));
		// The first refetch replaces a shown image with one that fails to load.
		assertEquals(asList("success View_Advert2_Image", "fail View_Advert2_Image"), states.subList(0, 2));
		File f = new File(Util_ImageManager.getImageCachPath(activity), "broken");
		f.delete();
		// Ten bytes followed by a read that throws, as when a connection drops mid-download.
		InputStream in = new SequenceInputStream(new ByteArrayInputStream(new byte[10]), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		new Util_ImageManager().cachImage(activity, f.getParent(), f.getPath(), in);
		// cachImage must delete the partial file when the stream fails.
		assertFalse(f.exists());
	}

	/** Issue 16: a video that can't play fails. */
	@Test
	public void videoThatCannotPlayFails() throws Exception {
		slot(true, "video", 1);
		// device() with no files registers no media, so playback fails.
		assertTrue(host.waitFor(() -> device() && states.contains("gone"), 10000));
		assertEquals(asList("fail View_Advert2_Video", "gone"), states);
	}

	/** Issue 16: a new surface releases the playing player. */
	@Test
	public void videoOnANewSurfaceReleasesItsPlayer() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		slot(true, "video", 1);
		assertTrue(host.waitFor(() -> device("a.mp4") && !players.isEmpty(), 10000));
		View_Advert2_Video v = (View_Advert2_Video) slot.getChildAt(0);
		// A second surfaceCreated on the same child must release the first player, leaving it in
		// END.
		v.surfaceCreated(v.getHolder());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
