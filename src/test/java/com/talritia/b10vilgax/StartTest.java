/*
 * Launches the app and follows it to the main menu, both as a test and as toMainMenu, the starting
 * point the other tests build on. Each screen is awaited through MainCanvas state, given a few
 * frames, and saved as an image under the caller's name. A tap at the centre of the title screen
 * opens the main menu.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, as Android launches it: the logos, the title screen and, after a tap, the main menu.
 * The frames seen are written under target/frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class StartTest
{
	/** Launches the app and goes from the logos to the main menu, saving a frame of each screen. */
	static Device toMainMenu(String frames)
	{
		Device device = new Device();
		device.waitFor("the publisher logo", () -> MainCanvas.current_state == MainCanvas.SUBSTATE_TURNERLOGO);
		device.frames(5);
		device.save(frames + "/1-publisher");
		device.waitFor("the developer logo", () -> MainCanvas.current_state == MainCanvas.SUBSTATE_GFLOGO);
		device.frames(5);
		device.save(frames + "/2-developer");
		device.waitFor("the title screen", () -> MainCanvas.current_state == MainCanvas.STATE_MENU);
		device.frames(20);
		device.save(frames + "/3-title");
		assertEquals(Menu.STATE_BEGIN, MainCanvas.menu.state);
		// The tap at the title screen's centre opens the main menu.
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.waitFor("the main menu", () -> MainCanvas.menu.state == Menu.STATE_MAIN_MENU);
		// 120 frames let the main menu finish opening before its frame is saved.
		device.frames(120);
		device.save(frames + "/4-main-menu");
		return device;
	}

	@Test
	public void launchReachesTheMainMenu()
	{
		Device device = toMainMenu("start");
		// The default configuration is the base screen class, with 64-pixel tiles and language 0,
		// in which row 122 reads Play.
		assertFalse(MainMIDlet.ANDROID_MID_HIGH || MainMIDlet.ANDROID_HIGH || MainMIDlet.ANDROID_HUGE);
		assertEquals(64, Game.TILE_SIZE);
		assertEquals(0, Utils.game_lang);
		assertEquals("Play", Utils.lang_get(122));
		assertNotNull(Menu.share);
		device.close();
	}
}
