/*
 * Drives the real app in a Robolectric test. The constructor builds MainMIDlet through its
 * lifecycle, opens the DeviceSurface holder at the screen size, takes the GameThread from the
 * holder's callbacks and starts its surface by hand. frames waits on the holder's posted-frame
 * count and then idles the main looper so Handler-posted work runs; tap, key, option and waitFor
 * build on it. Each launch must end with close, since game statics outlive the Activity; a new
 * Device closes the last one if a failed test left it open.
 */
package com.talritia.b10vilgax;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Launches MainMIDlet as Android does, gives it the surface of a device, and lets a test touch,
 * press keys and wait while the game's own loop runs on its thread.
 */
class Device
{
	final ActivityController<MainMIDlet> controller;
	final MainMIDlet midlet;
	final View view;
	private final GameThread thread;
	/**
	 * Set by close, so a Device already closed is not closed twice.
	 */
	private boolean closed;

	/** The launch of the test before, closed if a failure left it running. */
	private static Device last;

	Device()
	{
		if (last != null && !last.closed)
		{
			last.close();
		}
		last = this;
		controller = Robolectric.buildActivity(MainMIDlet.class).setup();
		midlet = controller.get();
		// Touches and keys go to the first child of the content frame; view is null when the
		// content is not a ViewGroup.
		view = midlet.findViewById(android.R.id.content) instanceof android.view.ViewGroup
				? ((android.view.ViewGroup) midlet.findViewById(android.R.id.content)).getChildAt(0) : null;
		DeviceSurface.Holder holder = DeviceSurface.holder;
		// open makes the frame bitmap and resets the frame count and the last frame.
		holder.open(MainMIDlet.Screen_width, MainMIDlet.Screen_height);
		GameThread found = null;
		// When several callbacks are GameThreads, the last one wins.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			if (callback instanceof GameThread)
			{
				found = (GameThread) callback;
			}
		}
		thread = found;
		// The callbacks are cleared and the thread gets surfaceCreated and then surfaceChanged
		// straight from here, in the order Android calls them.
		holder.getCallbacks().clear();
		thread.surfaceCreated(holder);
		thread.surfaceChanged(holder, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
	}

	/** Runs the main looper and waits, frame by frame, until the condition holds. */
	void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			// A dead game thread fails at once rather than after the full minute.
			if (!thread.isAlive())
			{
				throw new AssertionError("the game loop ended while waiting for " + what);
			}
			if (System.currentTimeMillis() > end)
			{
				// On a timeout the last frame is saved under failed/<what> before the failure.
				save("failed/" + what);
				throw new AssertionError("timed out waiting for " + what);
			}
			frames(1);
		}
	}

	/** Waits for n more frames, running what was posted to the main looper meanwhile. */
	void frames(int n)
	{
		DeviceSurface.Holder holder = DeviceSurface.holder;
		// The target counts from now: with 10 frames posted and n 3, it waits for frame 13.
		long target = holder.frames + n;
		long end = System.currentTimeMillis() + 60000;
		// Waiting on the holder pairs with notifyAll in unlockCanvasAndPost; the 20 ms limit also
		// rechecks the thread and the deadline.
		synchronized (holder)
		{
			while (holder.frames < target && thread.isAlive())
			{
				if (System.currentTimeMillis() > end)
				{
					throw new AssertionError("no frame for a minute");
				}
				try
				{
					holder.wait(20);
				}
				catch (InterruptedException e)
				{
					throw new AssertionError(e);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Three frames between down and up, so the game loop runs with the finger down before it
		// lifts.
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/** Taps the row of the menu list that shows the text of this language index. */
	void option(int textId)
	{
		waitFor("the menu frame to open", () -> !MainCanvas.menu.state_transition);
		frames(3);
		int[] rows = Menu.joMenu[Menu.joCurrentmenu];
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i] == textId)
			{
				int small = Utils.FONT_HEIGHT_SMALL;
				// The tap hits the middle of row i: with small 10, frame_posy 100, a corner 20
				// high and rows 30 high, row 2 gives 100 + 20 + 10 + 5 + 35 * 2 + 5 = 210.
				tap(MainMIDlet.Screen_width_half, Menu.frame_posy + MainCanvas.menu_corner_height + small + small / 2
						+ (Menu.frame_options_height + small / 2) * i + small / 2);
				return;
			}
		}
		throw new AssertionError("no row " + textId + " in the menu list");
	}

	/** A touch of one finger, id 0. */
	void touch(int action, int x, int y)
	{
		fingers(action, new int[] { 0, x, y });
	}

	/** A touch of several fingers, each given as its id, x and y; action is masked with its index. */
	void fingers(int action, int[]... fingers)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = fingers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i][1];
			coords[i].y = fingers[i][2];
		}
		// For a second finger the caller passes an action such as ACTION_POINTER_DOWN | (1 <<
		// ACTION_POINTER_INDEX_SHIFT).
		MotionEvent event = MotionEvent.obtain(now, now, action, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void key(int keyCode)
	{
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(3);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(3);
	}

	Bitmap screen()
	{
		// A copy of the last posted frame, or null before any frame is posted.
		return DeviceSurface.holder.last;
	}

	/** Writes the last frame under target/frames, for a person to look at. */
	void save(String name)
	{
		// The path is relative to the working directory.
		File file = new File("target/frames/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Ends the game loop as Android ends the Activity; then empties the statics that outlive an
	 * Activity (the menu, its touch areas, the more-apps icon), as a new process has them.
	 */
	void close()
	{
		closed = true;
		// pause saves RATE_IT and hides the canvas, and destroy calls canvas.destroy, which lets
		// the thread end.
		controller.pause().stop().destroy();
		try
		{
			// Waits at most ten seconds for the thread to end.
			thread.join(10000);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		MainCanvas.touchButtons.clear();
		MainCanvas.menu = null;
		MainMIDlet.gmgIcon = null;
		// A game closed in play would leave its state and play to the next launch's game.
		Game.Playing = false;
		Game.state_current = 0;
	}
}
