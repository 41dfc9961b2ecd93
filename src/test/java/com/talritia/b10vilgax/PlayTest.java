package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Play: from New Game through level 0, its fights and its exit, to the next step and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class PlayTest
{
	private static final int PLAY = 122, NORMAL = 43;

	/**
	 * From the main menu: Play, then a difficulty (with no save, slot 0 is taken); fire shows the
	 * briefing's whole page at once, and Back skips the rest; the level loads and play starts.
	 */
	static Device toLevel0(String frames)
	{
		Device device = StartTest.toMainMenu(frames);
		device.option(PLAY);
		device.option(NORMAL);
		device.waitFor("the briefing's text", () -> MainCanvas.current_state == MainCanvas.STATE_INGAME && Game.state_current == 19);
		device.save(frames + "/5-briefing");
		assertFalse("the page is still being written", Utils.string_page_update(false));
		device.key(KeyEvent.KEYCODE_5);
		assertTrue("fire shows the whole page", Utils.string_page_update(false));
		assertEquals(19, Game.state_current);
		device.key(KeyEvent.KEYCODE_BACK);
		device.waitFor("the loading screen", () -> Game.state_current >= Game.STATE_LOADING);
		device.waitFor("play", () -> Game.state_current == Game.STATE_PLAYING && Game.Playing);
		device.frames(10);
		device.save(frames + "/6-level0");
		return device;
	}

	@Test
	public void newGameStartsTheStoryAtLevel0()
	{
		Device device = toLevel0("play");
		assertEquals(0, Utils.game_slot_current);
		int[] slot = new int[6];
		Utils.recordset_saveGameRead(slot, 0);
		assertEquals("the slot is saved at level 0", 0, slot[1]);
		assertEquals("normal", 1, slot[0]);
		device.close();
	}

	@Test
	public void playerWalksWithTheJoystickAndTheKeys()
	{
		Device device = toLevel0("walk");
		int x = Entity.player.posx;
		int left = MainMIDlet.Screen_width / 4, y = MainMIDlet.Screen_height * 3 / 4;
		device.touch(MotionEvent.ACTION_DOWN, left, y);
		device.frames(3);
		device.touch(MotionEvent.ACTION_MOVE, left + MainMIDlet.Screen_width / 8, y);
		device.frames(20);
		assertTrue("the joystick walks right", Entity.player.posx > x);
		device.touch(MotionEvent.ACTION_UP, left + MainMIDlet.Screen_width / 8, y);
		device.frames(5);
		x = Entity.player.posx;
		device.frames(10);
		assertEquals("released, the walk stops", x, Entity.player.posx);

		device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
		device.frames(20);
		assertTrue("key 6 walks right", Entity.player.posx > x);
		device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6));
		device.frames(5);
		x = Entity.player.posx;
		device.frames(10);
		assertEquals("released, the walk stops", x, Entity.player.posx);
		device.close();
	}
}
