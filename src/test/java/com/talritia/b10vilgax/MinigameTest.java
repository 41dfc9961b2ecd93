/*
 * Plays two level-exit minigames from saves made by StoryTest.loadGame, reading Game's private
 * static fields by name through StoryTest.field. Each test fights to the level's end with
 * StoryTest.Fighter, dismisses the briefing with Back, then plays or waits out the minigame.
 * Finally it checks that play resumes on the next level and what the saved slot holds.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The minigames at a level's exit, played from a saved story slot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class MinigameTest
{
	Device device;

	@After
	public void close()
	{
		StoryTest.close(device);
	}

	static int[] ints(String name)
	{
		// A null instance reads the static field.
		return (int[]) StoryTest.field(Game.class, null, name);
	}

	static int number(String name)
	{
		return (Integer) StoryTest.field(Game.class, null, name);
	}

	/** Taps a sphere that has come to rest and matches the target, or else one that does not. */
	static boolean tapSphere(Device device, boolean matching)
	{
		int[] frame = ints("randframe"), ring = ints("corona"), x = ints("mini_x"), y = ints("mini_y");
		int[] startX = ints("start_x_pos"), startY = ints("start_y_pos"), offsetX = ints("offset_x"), offsetY = ints("offset_y");
		for (int i = 0; i < frame.length; i++)
		{
			// A sphere qualifies when its frame equals thisframe (or differs, for a non-matching
			// tap), its corona is 0 and its position equals its start plus offset, that is, it has
			// stopped moving.
			if ((frame[i] == number("thisframe")) == matching && ring[i] == 0 && startX[i] + offsetX[i] == x[i] && startY[i] + offsetY[i] == y[i])
			{
				device.tap(x[i], y[i]);
				return true;
			}
		}
		// With no sphere ready, five frames pass and false is returned so waitFor asks again.
		device.frames(5);
		return false;
	}

	/**
	 * Level 5 from a save: its boss falls, the level ends, its briefing follows and then the sphere
	 * minigame. A tap on a sphere that matches the target fills the gauge, one that does not empties
	 * it again; enough matches win and unlock a form, and a tap goes on to level 6 with it.
	 */
	@Test
	public void sphereMinigameWonUnlocksAFormAndPlayGoesOn()
	{
		device = StoryTest.loadGame(null, 5, 0, 3, 0);
		assertEquals(0, Utils.game_current_data[3]);
		// Fights for up to 5000 steps until the state is between 300 and 306.
		new StoryTest.Fighter(device).play("level 5's end", 5000, () -> Game.state_current >= 300 && Game.state_current <= 306);
		device.waitFor("the briefing's text", () -> Game.state_current == 19);
		assertEquals(5, Game.Briefring_dialog);
		device.key(KeyEvent.KEYCODE_BACK);
		// The minigame counts as begun once the state is 353 and First_time is false.
		device.waitFor("the sphere minigame", () -> Game.state_current == 353 && !(Boolean) StoryTest.field(Game.class, null, "First_time"));
		device.waitFor("a matching sphere", () -> tapSphere(device, true));
		assertEquals(1, number("mini_game_bar"));
		device.save("minigame/spheres");
		device.waitFor("a sphere that does not match", () -> tapSphere(device, false));
		assertEquals(0, number("mini_game_bar"));
		// One tap past Answer_to_win; each wait also ends once state 355 shows the win.
		int needed = number("Answer_to_win") + 1;
		for (int hit = 1; hit <= needed; hit++)
		{
			device.waitFor("a matching sphere", () -> Game.state_current == 355 || tapSphere(device, true));
		}
		device.waitFor("the win", () -> Game.state_current == 355);
		device.frames(40);
		device.save("minigame/spheres-won");
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		StoryTest.waitForPlay(device, 6);
		assertEquals("a form unlocked", 1, Utils.game_current_data[3]);
		// The slot must hold level 6 in index 1 and one unlocked form in index 3.
		int[] slot = StoryTest.savedSlot();
		assertEquals(6, slot[1]);
		assertEquals(1, slot[3]);
	}

	/**
	 * Level 4 from a save: at its exit, after its briefing, comes the barrel minigame. With no
	 * barrel broken the timer runs out and the game is lost; a tap goes on to level 5 all the same.
	 */
	@Test
	public void barrelMinigameLostWhenTheTimeRunsOutThenPlayGoesOn()
	{
		device = StoryTest.loadGame(null, 4, 0, 3, 0);
		new StoryTest.Fighter(device).play("level 4's end", 5000, () -> Game.state_current >= 300 && Game.state_current <= 306);
		device.waitFor("the briefing's text", () -> Game.state_current == 19);
		device.key(KeyEvent.KEYCODE_BACK);
		StoryTest.waitForPlay(device, 14);
		int barrels = Game.Barrell_Count;
		assertTrue(barrels > 0);
		// With no barrel broken, barrel_status turns nonzero when the timer runs out, and 371 is
		// the value checked as lost.
		device.waitFor("the timer's end", () -> number("barrel_status") != 0);
		assertEquals("lost", 371, number("barrel_status"));
		// The barrel count must be unchanged, showing none was broken.
		assertEquals(barrels, Game.Barrell_Count);
		device.frames(5);
		device.save("minigame/barrels-lost");
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		StoryTest.waitForPlay(device, 5);
		// The lost minigame still moves the save on to level 5.
		assertEquals(5, StoryTest.savedSlot()[1]);
	}
}
