package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, as Android launches it: the logos, the title screen and, after a tap, the main menu.
 * The frames seen are written under target/frames/start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class StartTest
{
	@Test
	public void launchReachesTheMainMenu()
	{
		Device device = new Device();
		device.waitFor("the publisher logo", () -> MainCanvas.current_state == MainCanvas.SUBSTATE_TURNERLOGO);
		device.frames(5);
		device.save("start/1-publisher");
		device.waitFor("the developer logo", () -> MainCanvas.current_state == MainCanvas.SUBSTATE_GFLOGO);
		device.frames(5);
		device.save("start/2-developer");
		device.waitFor("the title screen", () -> MainCanvas.current_state == MainCanvas.STATE_MENU);
		device.frames(20);
		device.save("start/3-title");
		assertEquals(Menu.STATE_BEGIN, MainCanvas.menu.state);
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.waitFor("the main menu", () -> MainCanvas.menu.state == Menu.STATE_MAIN_MENU);
		device.frames(30);
		device.save("start/4-main-menu");
		assertNotNull(Menu.share);
		device.close();
	}
}
