/*
 * Launches with a German 480 by 800 configuration and checks that the game picks the mid-high
 * screen class with 128-pixel tiles and language 2, in which the main menu's row 122 reads
 * Spielen.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start on a 480 by 800 screen of a German device: the 2x data, in German. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class, qualifiers = "de-w480dp-h800dp")
public class StartOtherScreenTest
{
	@Test
	public void launchReachesTheMainMenuInTheDevicesLanguage()
	{
		Device device = StartTest.toMainMenu("start-480x800-de");
		assertTrue(MainMIDlet.ANDROID_MID_HIGH);
		assertEquals(128, Game.TILE_SIZE);
		assertEquals(2, Utils.game_lang);
		assertEquals("Spielen", Utils.lang_get(122));
		device.close();
	}
}
