/*
 * Shared Robolectric setup for the ad3 tests: it resets DBHelper's static state and the ad cache
 * folder, starts a Host on ad3.json, and builds an activity. Helpers read rows from the database,
 * parse fetched ads, count server calls and record broadcast actions in states. cache() runs the
 * path an app takes, starting Ad3Service and signalling a connectivity change, then waits until
 * row x2 has an image md5.
 */
package com.prirofen.tuzimsg.ad3;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prirofen.tuzimsg.example.Host;
import com.prirofen.tuzimsg.util.MD5;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host for ad3's tests: the stand-in on src/test/resources/ad3.json, whose tid "" is the app's. */
@RunWith(RobolectricTestRunner.class)
public abstract class Ad3Base {
	Host host;
	Activity activity;
	/**
	 * Filled by listen(); each entry is the ADACTION extra of one broadcast.
	 */
	final List<String> states = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Nulls DBHelper's static dbHelper and database fields, so each test opens a fresh store
		// instead of the previous test's.
		for (String name : new String[] { "dbHelper", "database" }) {
			Field f = DBHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		host = new Host(new File("src/test/resources/ad3.json"));
		// Deletes files cached by an earlier test; listFiles gives null when the folder doesn't
		// exist, hence the check.
		File[] old = new File("data/data/" + host.app.getPackageName() + "/tuzimsg/adcache").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	DBHelper db() {
		return DBHelper.getInstance(host.app);
	}

	Ad3 row(String id) {
		return db().selectOneDate(id);
	}

	/** The app's Ad3Service, created as Android does, caches the ads on a connectivity change. */
	void cache() throws Exception {
		activity.startService(new Intent(activity, Ad3Service.class));
		host.createStartedServices();
		host.connectivityChanged();
		// 20 s covers fetching and downloading every ad.
		assertTrue(host.waitFor(() -> row("x2").getImg_md5() != null, 20000));
	}

	List<Ad3> parse(String tid) {
		// Fetches for tid over the Host and parses the result into Ad3 objects without storing
		// them.
		return new Util_Parser().startParser(Util_GetAd.GetAd(host.app, tid), host.app);
	}

	int count(String method, String key, String value) {
		int n = 0;
		for (com.prirofen.tuzimsg.stubs.AdServer.Record r : host.server.records(method)) {
			n += value.equals(r.get(key)) ? 1 : 0;
		}
		return n;
	}

	static String md5(File file) throws Exception {
		// Hex of the MD5 of the file's bytes, compared with the stored md5 fields.
		return MD5.hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
	}

	static String md5(String media) throws Exception {
		return md5(new File("example/media/" + media));
	}

	void listen(String action) {
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				states.add(i.getStringExtra(Ad3ViewImage.ADACTION));
			}
		}, new IntentFilter(action));
	}
}
