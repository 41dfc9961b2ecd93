/*
 * Plays level 0 through the real game loop with simulated keys and touches, and holds the shared
 * helpers that other tests use to get there and fight. toLevel0 and newGame carry a launch from
 * the main menu into play. hold, approach, strike and fight form a simple keypad player: enemy
 * picks the nearest hittable target, approach lines up on it, strike punches, and the static held
 * remembers which key is down between calls. action reads Entity's private action field by
 * reflection so the tests can compare it against the game's own action numbers.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Play: from New Game through level 0, its fights and its exit, to the next step and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class PlayTest
{
	/**
	 * Indices of the menu rows' texts in the language files, which device.option picks by.
	 */
	static final int PLAY = 122, NORMAL = 43, LOAD_GAME = 104, LOAD_SLOT_1 = 57;
	/**
	 * Keypad digits used as the four directions and fire.
	 */
	static final int LEFT = KeyEvent.KEYCODE_4, RIGHT = KeyEvent.KEYCODE_6, UP = KeyEvent.KEYCODE_2,
			DOWN = KeyEvent.KEYCODE_8, FIRE = KeyEvent.KEYCODE_5;
	/** The movement key held down, or -1. */
	static int held = -1;

	/**
	 * From the main menu: Play, then a difficulty (with no save, slot 0 is taken); fire shows the
	 * briefing's whole page at once, and Back skips the rest; the level loads and play starts.
	 */
	static Device toLevel0(String frames)
	{
		// Passes the same frames name on, so both stages save their images under it.
		return newGame(StartTest.toMainMenu(frames), frames);
	}

	/** From the main menu to level 0 in play, as above. */
	static Device newGame(Device device, String frames)
	{
		device.option(PLAY);
		device.option(NORMAL);
		// The briefing's page is state 19 in game.
		device.waitFor("the briefing's text", () -> MainCanvas.current_state == MainCanvas.STATE_INGAME && Game.state_current == 19);
		device.frames(2);
		device.save(frames + "/5-briefing");
		// The page is written out over several frames; fire shows the rest at once but stays on
		// state 19.
		assertFalse("the page is still being written", Utils.string_page_update(false));
		device.key(KeyEvent.KEYCODE_5);
		assertTrue("fire shows the whole page", Utils.string_page_update(false));
		assertEquals(19, Game.state_current);
		// Back skips the rest of the briefing and starts the loading.
		device.key(KeyEvent.KEYCODE_BACK);
		device.waitFor("the loading screen", () -> Game.state_current >= Game.STATE_LOADING);
		device.waitFor("play", PlayTest::playing);
		device.frames(10);
		device.save(frames + "/6-level0");
		// Play starts with no key held, so a value left in the static by an earlier test is
		// forgotten.
		held = -1;
		return device;
	}

	/** In play, or in play with a dialog over it. */
	static boolean playing()
	{
		// States 16 to 22 count as play because a dialog runs over play, and Game.Playing must
		// also be set.
		return (Game.state_current == Game.STATE_PLAYING || Game.state_current >= 16 && Game.state_current <= 22) && Game.Playing;
	}

	/** The action an entity is in: the script step of an enemy, the move of the player. */
	static int action(Entity entity)
	{
		try
		{
			// action is private in Entity, so it is read by reflection.
			Field field = Entity.class.getDeclaredField("action");
			field.setAccessible(true);
			return field.getInt(entity);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Keeps one keypad key down, as a thumb does, letting go of the one held before (-1: none). */
	static void hold(Device device, int keyCode)
	{
		// Releases the old key only when switching to another.
		if (held != keyCode && held >= 0)
		{
			device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, held));
		}
		// Presses the new key when it changes, or presses it again once the game has taken it from
		// its buffer; -1 presses nothing. Holding RIGHT twice while its buffer bit is still set
		// sends no second press.
		if ((held != keyCode || taken(keyCode)) && keyCode >= 0)
		{
			device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		held = keyCode;
	}

	/**
	 * Whether the game took a held direction from its key buffer (a finisher's start, say): a
	 * player then presses it again.
	 */
	static boolean taken(int keyCode)
	{
		// Maps keypad digits to the game's direction bits; any other key gives 0 and is never
		// reported as taken.
		int bit = keyCode == UP ? MainCanvas.KEY_UP : keyCode == DOWN ? MainCanvas.KEY_DN : keyCode == LEFT ? MainCanvas.KEY_LT
				: keyCode == RIGHT ? MainCanvas.KEY_RT : 0;
		return bit != 0 && (MainCanvas.KEY_BUFFER & bit) == 0;
	}

	/** The nearest enemy on screen that can still be hit (a stunned one too, if asked). */
	static Entity enemy(boolean stunned)
	{
		Entity found = null;
		int best = Integer.MAX_VALUE;
		Entity[] entities = Entity.entities;
		for (int i = 0; entities != null && i < entities.length; i++)
		{
			Entity e = entities[i];
			// Skips the player, dead or hidden entities, types outside 1 to 17, negative health,
			// action 65, and, unless stunned ones are asked for, action 47.
			if (e == null || e == Entity.player || !e.alive || !e.visible || e.type < 1 || e.type > 17 || e.health < 0
					|| action(e) == 65 || (!stunned && action(e) == 47))
			{
				continue;
			}
			// Vertical distance counts double: an enemy 10 px away sideways (10) is nearer than
			// one 6 px away vertically (12).
			int d = Math.abs(e.posx_pixel - Entity.player.posx_pixel) + 2 * Math.abs(e.posy_pixel - Entity.player.posy_pixel);
			if (d < best)
			{
				best = d;
				found = e;
			}
		}
		return found;
	}

	/** Taps the right half of the screen, away from its buttons: a punch. */
	static void tapFire(Device device)
	{
		device.tap(MainMIDlet.Screen_width * 3 / 4, MainMIDlet.Screen_height / 2);
	}

	/**
	 * One step of a fight with the keypad: lines up with the target and, once in reach and facing
	 * it, strikes with fire (key 5, or a tap on the right half when asked).
	 */
	static void strike(Device device, Entity target, boolean tap)
	{
		// approach returns true only when no key is needed, so fire is sent only when the player
		// is in position.
		if (approach(device, target, Game.TILE_SIZE))
		{
			if (tap)
			{
				tapFire(device);
			}
			else
			{
				device.key(FIRE);
			}
		}
	}

	/** Holds the key that lines the player up with the target, facing it within reach; true once it is. */
	static boolean approach(Device device, Entity target, int reach)
	{
		int tile = Game.TILE_SIZE;
		Entity player = Entity.player;
		int dx = target.posx_pixel - player.posx_pixel, dy = target.posy_pixel - player.posy_pixel;
		int key = -1;
		// Rows come first: beyond an eighth of a tile vertically, the player moves up or down.
		// With 64-pixel tiles that tolerance is 8 px.
		if (Math.abs(dy) > tile / 8)
		{
			key = dy > 0 ? DOWN : UP;
		}
		else if (Math.abs(dx) > reach || Math.abs(dx) >= tile / 4 && player.direction != (dx > 0 ? 0 : 1))
		{
			// Out of reach, or at least a quarter tile away but facing the wrong way (direction 0
			// goes with a target to the right): walk toward it.
			key = dx > 0 ? RIGHT : LEFT;
		}
		else if (Math.abs(dx) < tile / 4)
		{
			// Closer than a quarter tile: step away so a punch has room. With 64-pixel tiles and
			// reach 64, the strike comes between 16 and 64 px away.
			key = dx > 0 ? LEFT : RIGHT;
		}
		// Key -1 releases whatever was held, so the player stands still in position.
		hold(device, key);
		if (key >= 0)
		{
			// A frame passes only while moving; in position, the caller acts in the same frame.
			device.frames(1);
		}
		return key < 0;
	}

	/** Walks right and fights what comes until the condition holds; false if play ended first. */
	static void fight(Device device, String what, BooleanSupplier done)
	{
		for (int step = 0; !done.getAsBoolean(); step++)
		{
			// After 4000 steps or the end of play the fight fails, and the key is released first
			// so it is not left held for later code.
			if (step > 4000 || !Game.Playing)
			{
				hold(device, -1);
				throw new AssertionError("no " + what + " in the fight");
			}
			Entity target = enemy(false);
			if (target == null)
			{
				hold(device, RIGHT);
				device.frames(1);
			}
			else
			{
				// Alternates key 5 and a tap, so both ways of punching are used.
				strike(device, target, step % 2 == 0);
			}
		}
		hold(device, -1);
	}

	@Test
	public void newGameStartsTheStoryAtLevel0()
	{
		Device device = toLevel0("play");
		assertEquals(0, Utils.game_slot_current);
		int[] slot = new int[6];
		// Reads slot 0 into difficulty, level, lives, forms, score and minigame level; normal
		// difficulty is stored as 1.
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
		// The joystick is on the left quarter, three quarters down; a drag of an eighth of the
		// screen to the right walks right.
		int left = MainMIDlet.Screen_width / 4, y = MainMIDlet.Screen_height * 3 / 4;
		device.touch(MotionEvent.ACTION_DOWN, left, y);
		device.frames(3);
		device.touch(MotionEvent.ACTION_MOVE, left + MainMIDlet.Screen_width / 8, y);
		device.frames(20);
		assertTrue("the joystick walks right", Entity.player.posx > x);
		device.touch(MotionEvent.ACTION_UP, left + MainMIDlet.Screen_width / 8, y);
		// Five frames let the walk stop before the position is taken, and ten more must not move
		// it.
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

		// A right finger first, then a left one on the joystick; the right lifts, the left drags.
		int[] right = { 0, MainMIDlet.Screen_width * 3 / 4, y };
		device.fingers(MotionEvent.ACTION_DOWN, right);
		device.frames(3);
		// The second finger comes down as ACTION_POINTER_DOWN with pointer index 1 shifted into
		// the action.
		device.fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, right, new int[] { 1, left, y });
		device.frames(3);
		// ACTION_POINTER_UP with no index bits lifts pointer 0, the right finger, and the joystick
		// must go on following pointer 1.
		device.fingers(MotionEvent.ACTION_POINTER_UP, right, new int[] { 1, left, y });
		device.frames(3);
		device.fingers(MotionEvent.ACTION_MOVE, new int[] { 1, left + MainMIDlet.Screen_width / 8, y });
		device.frames(20);
		assertTrue("the left finger walks on after the right one lifts", Entity.player.posx > x);
		device.fingers(MotionEvent.ACTION_UP, new int[] { 1, left + MainMIDlet.Screen_width / 8, y });
		device.frames(5);
		device.close();
	}

	@Test
	public void aTapOnTheRightHalfAndFirePunchAndAnEnemyHitTillItDiesRaisesTheScore()
	{
		Device device = toLevel0("attack");
		Entity player = Entity.player;
		device.touch(MotionEvent.ACTION_DOWN, MainMIDlet.Screen_width * 3 / 4, MainMIDlet.Screen_height / 2);
		// The player's action turns 12 on a punch and back to 1 after it.
		device.waitFor("the punch of a tap", () -> action(player) == 12);
		device.touch(MotionEvent.ACTION_UP, MainMIDlet.Screen_width * 3 / 4, MainMIDlet.Screen_height / 2);
		device.waitFor("the punch's end", () -> action(player) == 1);
		device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, FIRE));
		device.waitFor("the punch of key 5", () -> action(player) == 12);
		device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, FIRE));
		assertEquals("no enemy, no score", 0, Utils.game_score);

		Entity[] first = new Entity[1];
		// The lambda stores the enemy it finds, so the same one is followed through the fights
		// below.
		fight(device, "enemy", () -> (first[0] = enemy(false)) != null);
		Entity enemy = first[0];
		int health = enemy.health;
		fight(device, "hit", () -> enemy.health < health);
		assertTrue("a hit scores", Utils.game_score > 0);
		int score = Utils.game_score;
		device.save("attack/hit");
		// The fight ends once the enemy is not alive or its health is below 0; the score must rise
		// again once the body goes.
		fight(device, "death", () -> !enemy.alive || enemy.health < 0);
		device.waitFor("the body to go", () -> !enemy.alive);
		assertTrue(Utils.game_score > score);
		device.close();
	}

	/** The dark drone of level 0's second sector, once it has turned on the player. */
	static Entity darkDrone()
	{
		for (Entity e : Entity.entities)
		{
			if (e != null && e.type == Entity.TYPE_DRONES_DARK && e.alive && e.hostile)
			{
				return e;
			}
		}
		return null;
	}

	@Test
	public void aRamKnocksThePlayerBackInOrdinaryPlay()
	{
		Device device = toLevel0("ram");
		fight(device, "dark drone", () -> darkDrone() != null);
		// The drone in action 24 or 25 with the player in action 53, outside invincibility, is the
		// knock-back waited for.
		device.waitFor("a ram's knock-back", () -> {
			Entity drone = darkDrone();
			return drone != null && (action(drone) == 24 || action(drone) == 25) && action(Entity.player) == 53 && !Game.Invincible;
		});
		device.save("ram/knocked-back");
		device.close();
	}

	/**
	 * Level 0 fought through to its exit: the next level loads and the slot holds it; a new launch's
	 * Adventure, Load Game, slot 1 continues there.
	 */
	@Test
	public void theExitLeadsToTheNextLevelWhichTheSlotHoldsAndLoadGameContinuesThere()
	{
		Device device = toLevel0("exit");
		// Stops at state 400 or at any loading state, either of which follows reaching the exit.
		fight(device, "exit", () -> Game.state_current == 400 || Game.state_current >= Game.STATE_LOADING && Game.state_current <= Game.STATE_LOADING_END);
		device.save("exit/1-exit");
		device.waitFor("the next level", PlayTest::playing);
		device.save("exit/2-next");
		assertEquals(1, Game.map_current);
		int[] slot = new int[6];
		Utils.recordset_saveGameRead(slot, 0);
		assertEquals("the slot holds level 1", 1, slot[1]);
		// slot[4] is the score, which the later load must restore.
		int score = slot[4];
		assertTrue("with the score", score > 0);
		// The first launch is closed before the second starts, which stands for a new launch.
		device.close();

		device = StartTest.toMainMenu("exit/load");
		device.option(PLAY);
		device.option(LOAD_GAME);
		device.option(LOAD_SLOT_1);
		device.waitFor("the loading", () -> Game.state_current >= Game.STATE_LOADING);
		device.waitFor("play", PlayTest::playing);
		device.save("exit/load/5-level1");
		assertEquals(1, Game.map_current);
		// Entry 1 of game_current_data is the level.
		assertEquals(1, Utils.game_current_data[1]);
		assertEquals(score, Utils.game_score);
		device.close();
	}
}
