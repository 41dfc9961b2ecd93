/*
 * Robolectric shadow under which every SurfaceView returns one static Holder, so the game draws
 * where the test looks. The Holder draws into a bitmap that open makes; lockCanvas gives null
 * before that. Each unlockCanvasAndPost copies the frame into last, counts it, moves the system
 * clock on by step milliseconds and wakes anyone waiting in Device.frames.
 */
package com.talritia.b10vilgax;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Test shadow of SurfaceView that supplies what a device supplies: a surface whose holder locks a
 * Canvas on a Bitmap of the screen's size. Each posted frame moves the clock on by one frame step,
 * as the time between two frames of a device.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView
{
	static final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	static class Holder extends FakeSurfaceHolder
	{
		Bitmap bitmap;
		Bitmap last;
		/**
		 * Read by Device outside the holder's lock, hence volatile; step is in milliseconds, so 20
		 * gives 50 frames per second of game time.
		 */
		volatile long frames;
		volatile int step = 20;

		synchronized void open(int width, int height)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			last = null;
			frames = 0;
		}

		@Override
		public Canvas lockCanvas()
		{
			// A new Canvas on each lock; null before open lets the game skip drawing.
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas)
		{
			// A copy, so last keeps this frame while the next is drawn into bitmap.
			last = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			frames++;
			// Game time moves only with posted frames: at step 20, 50 frames make one second.
			ShadowSystemClock.advanceBy(Duration.ofMillis(step));
			notifyAll();
		}
	}
}
