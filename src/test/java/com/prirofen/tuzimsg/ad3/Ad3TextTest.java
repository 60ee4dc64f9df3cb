/*
 * Tests of Ad3ViewText and AutoScrollTextView on Robolectric's main looper, which idle() advances.
 * show() caches the ads, places the view and returns the length of one scroll pass. The tests
 * check that the text stays for 5 s after a pass and then switches with one fetch, that onStop
 * holds the scroll, and that a clock tick in a new hour makes a fetch.
 */
package com.prirofen.tuzimsg.ad3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;

public class Ad3TextTest extends Ad3Base {
	private Ad3ViewText view;

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String text() {
		return view.autoScrollTextView.getText().toString();
	}

	private int fetches() {
		return count("ad3.get", "tid", "t1");
	}

	/** The ads cached by Ad3Service, a text view as an app places it, and its first pass's length. */
	private long show() throws Exception {
		cache();
		view = new Ad3ViewText(activity, "p_text", "t1");
		view.setWindowManager(activity.getWindowManager());
		view.showAD();
		float width = activity.getWindowManager().getDefaultDisplay().getWidth()
				+ view.autoScrollTextView.getPaint().measureText(text());
		// A pass crosses the screen width plus the text width at 2 pixels per 20 ms step; for 480
		// plus 120, that is (300 + 1) * 20 = 6020 ms.
		return ((long) (width / 2) + 1) * 20;
	}

	@Test
	public void textAdScrollsThenNextAdAndFetchFiveSecondsAfterPass() throws Exception {
		long pass = show();
		assertEquals("First text ad", text());
		assertEquals(Color.WHITE, view.autoScrollTextView.getCurrentTextColor());
		// 100 ms before the 5 s mark, the first ad is still shown and no fetch was made; 200 ms
		// later the second ad shows after one fetch with tid t1.
		idle(pass + 4900);
		assertEquals("First text ad", text());
		assertEquals(0, fetches());
		idle(200);
		assertEquals("Second text ad", text());
		assertEquals(1, fetches());
	}

	@Test
	public void passWithoutWindowCrossesOwnWidthAndStops() {
		int[] overs = { 0 };
		AutoScrollTextView t = new AutoScrollTextView(activity, () -> overs[0]++);
		t.setText("abc");
		t.setScrollSpeed(1);
		t.init(null);
		t.startScroll();
		// At speed 1 with no window, the pass crosses only the text's own width in width + 1 steps
		// of 20 ms; the last step calls the listener once and the scroll stops.
		long steps = (long) t.getPaint().measureText("abc") + 1;
		idle(steps * 20 - 20);
		assertEquals(0, overs[0]);
		idle(20);
		assertEquals(1, overs[0]);
		idle(10000);
		assertEquals(1, overs[0]);
	}

	@Test
	public void stopHoldsTheScrollAndResumeGoesOn() throws Exception {
		long pass = show();
		idle(100);
		view.onStop();
		// While stopped, a full pass plus 6 s still leaves the first ad.
		idle(pass + 6000);
		assertEquals("First text ad", text());
		view.onResume();
		// After the resume, the rest of the pass and the 5 s wait fit within pass + 5100 ms.
		idle(pass + 5100);
		assertEquals("Second text ad", text());
	}

	@Test
	public void clockTickInNewHourFetchesUntilUnregistered() throws Exception {
		view = new Ad3ViewText(activity, "p_text", "t1");
		TimeZone zone = TimeZone.getDefault();
		try {
			tick("GMT");
			// Two ticks in the same hour fetch nothing; moving the zone by five hours changes the
			// hour, so the next tick fetches.
			tick("GMT");
			assertEquals(0, fetches());
			tick("GMT+05:00");
			assertEquals(1, fetches());
			view.unRegedit();
			// After unRegedit, a tick in a new hour fetches nothing.
			tick("GMT");
			assertEquals(1, fetches());
		} finally {
			// Restores the zone so later tests keep the default.
			TimeZone.setDefault(zone);
		}
	}

	private void tick(String zone) {
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// idle(0) runs the work the broadcast queued on the main looper.
		idle(0);
	}
}
