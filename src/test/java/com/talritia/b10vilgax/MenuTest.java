/*
 * Drives the main menu reached through StartTest.toMainMenu with Device.option, taps on the
 * soft-key icons and Android key events. It asserts on Menu's state, Game.DIALOG_TIME, the help
 * scroll position, started intents, the exit code and the music players that listen records. The
 * text indices, listen, playing and the player list are also used by MenuLaunchTest.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main menu's screens, through taps on the rows it draws, its soft keys and Android's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class MenuTest
{
	/** Texts of the rows, by their index in the language files. */
	static final int ABOUT = 0, HELP = 88, SCORES = 94, OPTIONS = 118, SOUND = 132, SOUND_OFF = 133, SOUND_ON = 134,
			VIBRATION = 149, VIBRATION_OFF = 150, VIBRATION_ON = 151, LANGUAGE = 102, SPEED = 138, EXIT_NO = 112,
			EXIT_YES = 158, REMOVE_ADS = 1500000;

	/**
	 * Shadows of every MediaPlayer created since the last listen, in creation order.
	 */
	static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	Device device;

	@Before
	public void sounds()
	{
		listen();
	}

	/** Gives every raw sound a minute of playable media, and keeps the players made. */
	static void listen()
	{
		players.clear();
		// Every source reports a 60000 ms duration with no preparation delay, so players can be
		// prepared and started under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void close()
	{
		if (device != null)
		{
			device.close();
		}
	}

	/** The raw resource that is playing, or 0. */
	static int playing()
	{
		// Returns the first player in the STARTED state; with two playing, only the earlier made
		// is reported.
		for (ShadowMediaPlayer player : players)
		{
			if (player.getState() == ShadowMediaPlayer.State.STARTED)
			{
				return player.getSourceResId();
			}
		}
		return 0;
	}

	/** Android's Back key, once the menu has stopped moving (it takes no key while it moves). */
	static void back(Device device)
	{
		device.waitFor("the menu to settle", () -> !MainCanvas.menu.state_transition);
		device.key(KeyEvent.KEYCODE_BACK);
	}

	static void softKey(Device device, boolean left)
	{
		// The left icon's centre, or the mirror point at the right edge, in the bottom icon row.
		int x = left ? MainCanvas.ICON_WIDTH / 2 : MainMIDlet.Screen_width - MainCanvas.ICON_WIDTH / 2;
		device.tap(x, MainMIDlet.Screen_height - MainCanvas.ICON_HEIGHT / 2);
	}

	@Test
	public void textSpeedStepsFromHalfASecondToFiveAndWraps()
	{
		device = StartTest.toMainMenu("menu/speed");
		device.option(OPTIONS);
		long[] seen = new long[10];
		// Ten steps from the default: each adds 500 ms up to 5000, then it wraps to 500 and goes
		// on to 1000, as the expected string shows.
		for (int i = 0; i < 10; i++)
		{
			device.option(SPEED);
			seen[i] = Game.DIALOG_TIME;
		}
		device.save("menu/speed/wrapped");
		assertEquals("[1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 500, 1000]", Arrays.toString(seen));
	}

	@Test
	public void highScoresShowTheTableAndBackReturns()
	{
		device = StartTest.toMainMenu("menu/scores");
		device.option(SCORES);
		device.frames(30);
		device.save("menu/scores/table");
		assertEquals(Menu.STATE_SHOW_HIGHSCORES, MainCanvas.menu.state);
		// The right soft key leaves the table for the main menu at once.
		softKey(device, false);
		assertEquals(Menu.STATE_MAIN_MENU, MainCanvas.menu.state);
	}

	@Test
	public void helpScrollsPausesOnTheLeftSoftKeyAndBackReturns()
	{
		device = StartTest.toMainMenu("menu/help");
		device.option(HELP);
		device.frames(30);
		// The scroll position grows over 20 frames; after the left soft key it must stay fixed for
		// the next 20.
		int y = Utils.text_scrollable_posy;
		device.frames(20);
		assertTrue(Utils.text_scrollable_posy > y);
		softKey(device, true);
		y = Utils.text_scrollable_posy;
		device.frames(20);
		device.save("menu/help/paused");
		assertEquals(y, Utils.text_scrollable_posy);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.STATE_MAIN_MENU, MainCanvas.menu.state);
	}

	@Test
	public void aboutShowsTheCreditsWithTheVersion()
	{
		device = StartTest.toMainMenu("menu/about");
		device.option(ABOUT);
		device.frames(100);
		device.save("menu/about/credits");
		assertEquals(Menu.STATE_SHOW_INFO_CREDITS, MainCanvas.menu.state);
		// The assertion message is the credits text itself, shown whenever the version line is
		// missing.
		assertTrue(Utils.text_scrollable, Utils.text_scrollable.contains("Version 1.0.0"));
	}

	@Test
	public void removeAdsOpensTheStorePage()
	{
		device = StartTest.toMainMenu("menu/removeads");
		device.option(REMOVE_ADS);
		Intent intent = shadowOf(device.midlet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.talritia.b10vilgax", intent.getDataString());
	}

	@Test
	public void shareOpensAChooserWithTheShareText()
	{
		device = StartTest.toMainMenu("menu/share");
		// The share icon is drawn at the top-left corner, so its centre is half its width and
		// height.
		device.tap(Menu.share.getWidth() / 2, Menu.share.getHeight() / 2);
		Intent chooser = shadowOf(device.midlet).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(device.midlet.getString(R.string.share), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backAtTheRootAsksToExitNoReturnsYesSavesAndEnds()
	{
		device = StartTest.toMainMenu("menu/exit");
		back(device);
		device.option(EXIT_NO);
		// No returns to the root list, where Back asks again.
		back(device);
		device.frames(30);
		device.save("menu/exit/ask");
		// Stays -1 unless the game calls System.exit.
		int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, so the old manager can be restored; checkExit records
		// the code and throws, which keeps the test JVM alive.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int code)
			{
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try
		{
			device.option(EXIT_YES);
			device.frames(5);
		}
		finally
		{
			System.setSecurityManager(old);
		}
		assertEquals(0, status[0]);
		// Choosing yes must also have stored RATE_IT as true before ending.
		assertTrue(device.midlet.getSharedPreferences("MainMIDlet", 0).getBoolean("RATE_IT", false));
	}

	@Test
	public void aTapResumesAfterAnInterruptionWithTheMusic()
	{
		device = StartTest.toMainMenu("menu/resume");
		assertEquals(R.raw.menu, playing());
		// Pausing the activity must black the screen centre and stop the music; a tap brings the
		// music back, and resume leaves the lifecycle balanced before close.
		device.controller.pause();
		device.frames(5);
		device.save("menu/resume/paused");
		assertEquals(Color.BLACK, device.screen().getPixel(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half));
		assertEquals(0, playing());
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.frames(5);
		device.save("menu/resume/resumed");
		assertEquals(R.raw.menu, playing());
		device.controller.resume();
	}
}
