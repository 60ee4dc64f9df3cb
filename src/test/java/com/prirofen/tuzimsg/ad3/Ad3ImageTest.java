/*
 * Tests of Ad3Service's caching and of the image ad views, the one-shot Ad3ViewImage and the
 * rotating Ad3ViewImage_circulate. They check the ad3.get and ad3.put calls recorded by the
 * server, the broadcasts collected in states, and the database's fail count and rows.
 */
package com.prirofen.tuzimsg.ad3;

import static org.junit.Assert.*;

import android.content.Intent;

import com.prirofen.tuzimsg.stubs.AdServer.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class Ad3ImageTest extends Ad3Base {

	@Test
	public void serviceFetchesAndCachesAds() throws Exception {
		cache();
		// The service fetches with an empty tid.
		assertEquals("", host.server.records("ad3.get").get(0).get("tid"));
		assertEquals("r1", activity.getSharedPreferences(Ad3Service.sharep, 0).getString("rid", null));
		assertEquals(md5("red.png"), row("i1").getImg_md5());
		assertEquals(md5("red.png"), md5(new File(row("i1").getAd_img_name())));
		assertEquals("Second text ad", row("x2").getAd_contant());
		// The GETADBROADCAST action, prefixed with the package name, makes the service fetch
		// again.
		host.app.sendBroadcast(new Intent(host.app.getPackageName() + Ad3Service.GETADBROADCAST));
		assertTrue(host.waitFor(() -> host.server.records("ad3.get").size() == 2, 10000));
	}

	@Test
	public void imageAdShowsReportsAndCloses() throws Exception {
		listen(Ad3ViewImage.ACTION_BROADCAST + "p_image");
		Ad3ViewImage view = new Ad3ViewImage(activity, "p_image", "t1");
		cache();
		// With x2 removed and the fail count at 2, the refetch after the show can be seen: the
		// count returns to 0 and x2 is stored again.
		db().deleteOneDate(row("x2"));
		db().setFailNum(2);
		long start = System.currentTimeMillis();
		view.showAD();
		assertTrue(host.waitFor(() -> host.server.records("ad3.put").size() == 1, 10000));
		// The report is sent no sooner than 1 s after showAD.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		Record put = host.server.records("ad3.put").get(0);
		assertEquals(Arrays.asList("i1", "r1", "1"), Arrays.asList(put.get("publish_id"), put.get("rid"), put.get("stype")));
		assertTrue(host.waitFor(() -> db().getFailNum() == 0 && row("x2").getAd_id() != null, 10000));
		assertTrue(host.waitFor(() -> states.size() == 2, 5000));
		// closeAd follows showAd at least 2 s after showAD.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(Arrays.asList("showAd", "closeAd"), states);
	}

	@Test
	public void imageAdWithoutAdStoppedOrUnanswered() throws Exception {
		listen(Ad3ViewImage.ACTION_BROADCAST + "p_none");
		Ad3ViewImage none = new Ad3ViewImage(activity, "p_none", "t1");
		// Services are created but nothing is cached yet, so an immediate show finds no ad and
		// reports only closeAd.
		host.createStartedServices();
		none.showAD();
		host.runFor(100);
		assertEquals(Arrays.asList("closeAd"), states);
		assertTrue(host.waitFor(() -> row("x2").getImg_md5() != null, 20000));
		Ad3ViewImage stopped = new Ad3ViewImage(activity, "p_image", "t1");
		stopped.showAD();
		// Stopping before the report delay passes means no ad3.put is ever sent.
		stopped.onStop();
		host.runFor(1500);
		assertEquals(0, host.server.records("ad3.put").size());
		// With the server stopped, the show's refetch fails and the fail count rises to 1.
		host.server.stop();
		new Ad3ViewImage(activity, "p_image", "t1").showAD();
		assertTrue(host.waitFor(() -> db().getFailNum() == 1, 20000));
	}

	@Test
	public void rotatingImageAdShowsAndReportsEachInTurn() throws Exception {
		Ad3ViewImage_circulate view = new Ad3ViewImage_circulate(activity, "p_image", "t1");
		cache();
		long start = System.currentTimeMillis();
		view.onResume();
		// Three reports, at least 5 s after the resume, in the order i1, i2, i1: the two image ads
		// alternate.
		assertTrue(host.waitFor(() -> host.server.records("ad3.put").size() == 3, 20000));
		view.onStop();
		assertTrue(System.currentTimeMillis() - start >= 5000);
		List<String> ids = new ArrayList<String>();
		for (Record r : host.server.records("ad3.put")) {
			ids.add(r.get("publish_id"));
		}
		assertEquals(Arrays.asList("i1", "i2", "i1"), ids);
	}

	@Test
	public void fetchSendsTheDateWithTheMonthCountedFromOne() throws Exception {
		Calendar c = Calendar.getInstance();
		parse("");
		// Calendar.MONTH counts from zero, hence the + 1; ctime must start with year, month and
		// day without zero-padding, followed by a dash.
		String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-";
		assertTrue(host.server.records("ad3.get").get(0).get("ctime").startsWith(date));
	}
}
