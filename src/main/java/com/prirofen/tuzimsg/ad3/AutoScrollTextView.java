package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line text that scrolls from the right edge until it has left on the left, speed pixels a
 * step, then stops and tells its listener. The steps run on the main thread's clock, so a pass
 * ends whether the view is drawn or not.
 */
public class AutoScrollTextView extends TextView {

	/**
	 * Told at the end of each pass.
	 */
	public interface AutoScrollTextViewOver {
		void over();
	}

	/**
	 * At the default 2 px a step, a 300 px text on a 1080 px display needs 691 steps, about 13.8 s
	 * a pass.
	 */
	private static final long STEP_MS = 20;

	private final AutoScrollTextViewOver listener;
	private float speed = 2f;
	private float viewWidth;
	private float x;
	private boolean scrolling = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			x -= speed;
			invalidate();
			// The text is measured at every step, so changing it mid-pass moves the end.
			if (x < -getPaint().measureText(getText().toString())) {
				// The scroll is stopped before the listener is told, so over() may start the next
				// pass.
				stopScroll();
				listener.over();
			} else {
				handler.postDelayed(this, STEP_MS);
			}
		}
	};

	public AutoScrollTextView(Context context, AutoScrollTextViewOver listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Takes the width to scroll across: the window's display, or the view's own width when there
	 * is no window manager.
	 */
	@SuppressWarnings("deprecation")
	public void init(WindowManager wm) {
		// getWidth() is 0 before layout, so without a window manager the text starts at the left
		// edge.
		viewWidth = wm != null ? wm.getDefaultDisplay().getWidth() : getWidth();
		// Only init resets x. Call it before each startScroll, or the pass ends after one step.
		x = viewWidth;
	}

	public void setScrollSpeed(float speed) {
		this.speed = speed;
	}

	public void startScroll() {
		// A start while scrolling is ignored, so the steps never run twice over.
		if (!scrolling) {
			scrolling = true;
			handler.postDelayed(step, STEP_MS);
		}
	}

	public void stopScroll() {
		scrolling = false;
		handler.removeCallbacks(step);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getPaint().setColor(getCurrentTextColor());
		canvas.drawText(getText().toString(), x, getTextSize(), getPaint());
	}
}
