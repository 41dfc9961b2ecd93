/*
 * Drives the game under Robolectric through a Device, checking the choice of form, the
 * transformation and its corrodium drain, the punch and double-tap combos, and the pick-ups. Each
 * test reaches play through PlayTest.toLevel0 or launchAt, feeds keys and taps, and waits frame by
 * frame on the game's static fields such as Game.state_current, Entity.player_transform and
 * Entity.corrodium. The helpers transformation, still and move keep the order the game needs: the
 * player must stand and the combo window must close before the next input counts. The Device stays
 * in a field so close shuts it even when an assertion fails midway.
 */
package com.talritia.b10vilgax;

import static com.talritia.b10vilgax.PlayTest.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The alien forms, the combos and the pick-ups, on level 0 (and on level 3, where Kevin plays). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class FormsTest
{
	/**
	 * Stays null when setup throws before a Device exists, which close checks for.
	 */
	Device device;

	@After
	public void close()
	{
		// Without this check a failure inside toLevel0 or launchAt would add a
		// NullPointerException on top of the real error.
		if (device != null)
		{
			device.close();
		}
	}

	/** A tap on the strip across the top of the screen. */
	static void tapTop(Device device)
	{
		// A point a quarter of the way across and 10 pixels down, inside the top strip.
		device.tap(MainMIDlet.Screen_width / 4, 10);
	}

	/** A second finger's tap at (x, y), while the first stays down at (x0, y0). */
	static void secondFingerTap(Device device, int x0, int y0, int x, int y)
	{
		// Two events, pointer down then pointer up, each carrying both pointers so the first
		// finger keeps its place while the second taps.
		for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP})
		{
			MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			pointers[1].id = 1;
			at[0].x = x0;
			at[0].y = y0;
			at[1].x = x;
			at[1].y = y;
			long now = SystemClock.uptimeMillis();
			// Or-ing in 1 << ACTION_POINTER_INDEX_SHIFT makes the down or up refer to pointer
			// index 1, the second finger; the pointer count is 2 and the rest are neutral meta,
			// button, precision and source values.
			MotionEvent event = MotionEvent.obtain(now, now, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0);
			device.view.dispatchTouchEvent(event);
			event.recycle();
			// Three frames after each event let the game loop read the touch before the next one
			// arrives.
			device.frames(3);
		}
	}

	/** A tap on the left soft key, the map icon at the bottom left. */
	static void tapLeftSoft(Device device)
	{
		// The centre of the icon, moved 2 pixels in from the bottom-left corner.
		device.tap(MainCanvas.ICON_WIDTH / 2 + 2, MainMIDlet.Screen_height - MainCanvas.ICON_HEIGHT / 2 - 2);
	}

	/** Whether the player is drawn from the sheet of this name. */
	static boolean sheet(String name)
	{
		// Bitmap.sameAs compares size and every pixel, so this holds only when the player's
		// current sheet is that image as loaded now.
		return Entity.player.sprite.img.bitmap.sameAs(Image.createImage("mid/" + name + ".png").bitmap);
	}

	/** The left soft key, with the player standing, and the transformation's screens back to play. */
	static void transformation(Device device, String frames, boolean back)
	{
		// The left soft key is only tried once the player stands and the combo window is shut.
		still(device);
		tapLeftSoft(device);
		// Counts frames until Game.state_current reaches 1000; past 120 frames it fails, reporting
		// the state and the player's action.
		for (int i = 0; Game.state_current < 1000; i++)
		{
			assertTrue("no transformation: state " + Game.state_current + ", action " + action(Entity.player), i < 120);
			device.frames(1);
		}
		// The screen saved differs by direction: going back waits for a state from 20003 up to
		// 20499, going into a form for one above 1800 and below 2950.
		if (back)
		{
			device.waitFor("the way back", () -> Game.state_current >= 20003 && Game.state_current < 20500);
		}
		else
		{
			device.waitFor("the form's name", () -> Game.state_current > 1800 && Game.state_current < 2950);
		}
		device.save(frames);
		device.waitFor("play", PlayTest::playing);
	}

	/**
	 * Level 0 stores 3 in game_current_data[3], so the next-form index steps 0, 1, 2 and wraps to
	 * 0, by key 0 or the top strip alike. A second finger on the strip must step it without
	 * breaking the joystick walk. The first transformation must drain corrodium, going back must
	 * refill it, and specials must empty it until the player is forced back.
	 */
	@Test
	public void keyZeroAndTheTopStripPickTheFormTheLeftSoftKeyTransformsAndRevertsAndCorrodiumRunsOut()
	{
		device = PlayTest.toLevel0("forms");
		assertEquals("all three forms on level 0", 3, Utils.game_current_data[3]);
		assertEquals(0, Entity.player_next_transform);
		device.key(KeyEvent.KEYCODE_0);
		assertEquals(1, Entity.player_next_transform);
		tapTop(device);
		assertEquals(2, Entity.player_next_transform);
		device.key(KeyEvent.KEYCODE_0);
		// Three steps from 0: key gives 1, strip gives 2, key wraps to 0.
		assertEquals("after the last form, the first", 0, Entity.player_next_transform);
		// The top strip, tapped by a second finger while the first walks with the joystick.
		int left = MainMIDlet.Screen_width / 4, right = left + MainMIDlet.Screen_width / 8, y = MainMIDlet.Screen_height * 3 / 4;
		// The first finger goes down and slides right by an eighth of the width, which the game
		// reads as the joystick; action 3 is what the test waits on as the walk.
		device.touch(MotionEvent.ACTION_DOWN, left, y);
		device.frames(3);
		device.touch(MotionEvent.ACTION_MOVE, right, y);
		device.waitFor("the walk", () -> action(Entity.player) == 3);
		// The second finger taps three quarters across the top strip, taking the index from 0 to
		// 1, while the first stays at (right, y).
		secondFingerTap(device, right, y, MainMIDlet.Screen_width * 3 / 4, 10);
		assertEquals(1, Entity.player_next_transform);
		int x = Entity.player.posx;
		device.frames(10);
		// The x position sampled before ten frames must have grown, so the joystick kept walking
		// under the second finger.
		assertTrue("the joystick still walks", Entity.player.posx > x);
		device.touch(MotionEvent.ACTION_UP, right, y);
		still(device);

		// Index 1 at this point gives TRANSFORMATION_ECHOECHO.
		transformation(device, "forms/7-transform", false);
		assertEquals(Entity.TRANSFORMATION_ECHOECHO, Entity.player_transform);
		assertTrue(sheet("ECHO"));
		int corrodium = Entity.corrodium;
		device.frames(10);
		assertTrue("corrodium drains", Entity.corrodium < corrodium);
		device.save("forms/8-echo");

		transformation(device, "forms/9-back", true);
		assertEquals(Entity.TRANSFORMATION_NORMAL, Entity.player_transform);
		assertTrue(sheet("HERO"));
		corrodium = Entity.corrodium;
		device.frames(10);
		// When the bar was already at CORRODIUM_TOTAL_TIME it cannot rise, so that case passes
		// too.
		assertTrue("corrodium fills again", Entity.corrodium > corrodium || corrodium == Entity.CORRODIUM_TOTAL_TIME);

		transformation(device, "forms/10-transform", false);
		assertEquals(Entity.TRANSFORMATION_ECHOECHO, Entity.player_transform);
		// Each special costs a sixteenth of the bar: up twice, then down twice, till it is empty.
		for (int i = 0; i < 40 && Entity.player_transform != Entity.TRANSFORMATION_NORMAL; i++)
		{
			// Even steps press up, odd steps down, each as a double press; the loop stops once the
			// form ends or after 40 rounds.
			int key = i % 2 == 0 ? PlayTest.UP : PlayTest.DOWN;
			// A special in progress would swallow the next presses, so the loop waits for action 3
			// or below, or for a state other than 0, then 30 frames more.
			device.waitFor("the special's end", () -> action(Entity.player) <= 3 || Game.state_current != 0);
			device.frames(30);
			device.key(key);
			device.key(key);
		}
		assertEquals("out of corrodium, Ben again", Entity.TRANSFORMATION_NORMAL, Entity.player_transform);
		// The bar ends below an eighth of CORRODIUM_TOTAL_TIME, showing the form ended because it
		// ran low.
		assertTrue(Entity.corrodium < Entity.CORRODIUM_TOTAL_TIME / 8);
		device.waitFor("play", PlayTest::playing);
		assertTrue(sheet("HERO"));
	}

	/** Writes slot 1 at this level through the game's own save code, before the menu reads the slots. */
	static Device launchAt(int level, String frames)
	{
		// The Device is made first so the game's statics exist before Utils writes the save.
		Device device = new Device();
		// Marks slot 0 used and current, starts from cleared data and a dummy profile, then stores
		// 1 in data[0] and the level in data[1] before save_game writes it.
		Utils.game_slot[0] = true;
		Utils.game_slot_current = 0;
		Utils.clear_current_data();
		Utils.create_dummy_profile();
		Utils.game_current_data[0] = 1;
		Utils.game_current_data[1] = level;
		Utils.save_game();
		device.waitFor("the title screen", () -> MainCanvas.current_state == MainCanvas.STATE_MENU);
		device.frames(20);
		// A tap on the centre leaves the title screen; the 20 frames before it let the title
		// finish appearing.
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.waitFor("the main menu", () -> MainCanvas.menu.state == Menu.STATE_MAIN_MENU);
		device.option(PlayTest.PLAY);
		device.option(PlayTest.LOAD_GAME);
		device.option(PlayTest.LOAD_SLOT_1);
		device.waitFor("the loading", () -> Game.state_current >= Game.STATE_LOADING);
		device.waitFor("play", PlayTest::playing);
		device.frames(10);
		device.save(frames);
		// Sets PlayTest.held to -1, the value the tests pass to PlayTest.hold to let go, so no key
		// counts as held at the start.
		PlayTest.held = -1;
		return device;
	}

	/**
	 * With game_current_data[3] at 0, neither key 0 nor the top strip moves the next-form index
	 * off 0. Over 30 frames after the left soft key the state must stay below 1000 and the
	 * player's action must never be 46, leaving the form and the sheet unchanged.
	 */
	@Test
	public void onLevel3TheHeroIsKevinAndCannotTransform()
	{
		device = launchAt(3, "forms/kevin");
		assertEquals(3, Game.map_current);
		assertEquals("no forms on level 3", 0, Utils.game_current_data[3]);
		assertTrue(sheet("KEVI"));
		device.key(KeyEvent.KEYCODE_0);
		tapTop(device);
		assertEquals(0, Entity.player_next_transform);
		tapLeftSoft(device);
		for (int i = 0; i < 30; i++)
		{
			device.frames(1);
			assertTrue(Game.state_current < 1000 && action(Entity.player) != 46);
		}
		assertEquals(Entity.TRANSFORMATION_NORMAL, Entity.player_transform);
		assertTrue(sheet("KEVI"));
	}

	/** A press of a keypad key, let go the next frame. */
	static void press(Device device, int keyCode)
	{
		// The key is down for exactly one frame, so the game reads a single press rather than a
		// hold.
		device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		device.frames(1);
		device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Waits for the player's move, after the presses that call it. */
	static void move(Device device, String what, int... actions)
	{
		// Polls the player's action each frame until it equals any listed value; with no values it
		// never returns true.
		device.waitFor(what, () -> {
			int now = action(Entity.player);
			for (int a : actions)
			{
				if (now == a)
				{
					return true;
				}
			}
			return false;
		});
	}

	/** Waits for the player to stand again and the combo window (500 ms) to close. */
	static void still(Device device)
	{
		// Actions 0 and 1 count as standing; the 40 frames after let the combo window close so the
		// next press starts fresh.
		move(device, "the player standing", 0, 1);
		device.frames(40);
	}

	/**
	 * Three FIRE presses, each sent only once the previous hit's action shows, must chain actions
	 * 12, 13 and 14. Double taps give action 59 for up and 49 or 24 for forward; in the form, down
	 * twice gives action 22 and costs corrodium. It then hunts a stunned enemy and checks that the
	 * finisher hurts it, kills it and raises the score.
	 */
	@Test
	public void threePressesChainThreeHitsDoubleTapsCallTheSpecialsAndAStunnedEnemyTakesTheFinisher()
	{
		device = PlayTest.toLevel0("combos");
		press(device, PlayTest.FIRE);
		move(device, "the first punch", 12);
		press(device, PlayTest.FIRE);
		move(device, "the second", 13);
		press(device, PlayTest.FIRE);
		move(device, "the third", 14);
		still(device);

		press(device, PlayTest.UP);
		press(device, PlayTest.UP);
		move(device, "Ben's charge, up twice", 59);
		still(device);
		press(device, PlayTest.RIGHT);
		press(device, PlayTest.RIGHT);
		move(device, "Ben's roll, forward twice", 49, 24);
		still(device);

		// Key 0 sets the next-form index to 1 so the transformation gives TRANSFORMATION_ECHOECHO.
		device.key(KeyEvent.KEYCODE_0);
		transformation(device, "combos/7-echo", false);
		assertEquals(Entity.TRANSFORMATION_ECHOECHO, Entity.player_transform);
		int corrodium = Entity.corrodium;
		press(device, PlayTest.DOWN);
		press(device, PlayTest.DOWN);
		move(device, "Echo Echo's special, down twice", 22);
		// The drop is measured from just before the double press and must be at least
		// CORRODIUM_SPECIAL_SUBTRACT_TIME.
		assertTrue("a special costs corrodium", corrodium - Entity.corrodium >= Entity.CORRODIUM_SPECIAL_SUBTRACT_TIME);
		still(device);

		// Echo Echo's punches leave a drone stunned; standing by it, left or right twice strikes.
		Entity victim = null;
		int score = 0;
		// Each step picks the last live entity of type 1 to 17 in action 47 with health above 0 as
		// the stunned one, else any enemy from PlayTest.enemy; it gives up after 3000 steps or
		// once play ends.
		for (int step = 0; victim == null; step++)
		{
			assertTrue("no finisher", step < 3000 && Game.Playing);
			Entity stunned = null;
			for (Entity e : Entity.entities)
			{
				stunned = e.alive && e.type >= 1 && e.type <= 17 && action(e) == 47 && e.health > 0 ? e : stunned;
			}
			Entity target = stunned != null ? stunned : PlayTest.enemy(false);
			// Action 68 next to a stunned enemy, in STATE_PLAYING, is the moment the finisher is
			// taken; the held key is let go first so the double tap reads cleanly.
			if (action(Entity.player) == 68 && stunned != null && Game.state_current == Game.STATE_PLAYING)
			{
				PlayTest.hold(device, -1);
				device.save("combos/8-finisher");
				int health = stunned.health;
				score = Utils.game_score;
				press(device, PlayTest.RIGHT);
				press(device, PlayTest.RIGHT);
				// Waits at most 20 frames for the player to leave action 68; action 31 or 32
				// afterwards counts as the strike.
				for (int i = 0; i < 20 && action(Entity.player) == 68; i++)
				{
					device.frames(1);
				}
				boolean strike = action(Entity.player) == 32 || action(Entity.player) == 31;
				move(device, "the strike's end", 0, 1, 3, 68, 52);
				// A strike that did not lower the stunned enemy's health leaves victim null and
				// the hunt goes on.
				victim = strike && stunned.health < health ? stunned : null;
			}
			else if (target == null)
			{
				// With no enemy in sight, walking right brings the next one on screen.
				PlayTest.hold(device, PlayTest.RIGHT);
				device.frames(1);
			}
			else if (PlayTest.approach(device, target, stunned != null ? Game.TILE_SIZE * 3 / 4 : Game.TILE_SIZE)
					&& stunned == null && action(Entity.player) <= 3)
			{
				// a punch that stuns leaves the player waiting for the finisher's way
				press(device, PlayTest.FIRE);
				// The 40 frames after the punch close the combo window, so the next punch starts a
				// new chain.
				move(device, "the punch's end", 0, 1, 68);
				device.frames(40);
			}
			else
			{
				device.frames(1);
			}
		}
		PlayTest.hold(device, -1);
		// The lambda needs an effectively final variable, and victim is reassigned in the loop.
		Entity end = victim;
		device.waitFor("the stunned enemy's end", () -> !end.alive);
		assertTrue(Utils.game_score > score);
	}

	/** Drops a pick-up at the player's feet through the game's item stack, and waits till it is taken. */
	static void drop(Device device, int item)
	{
		// The item is placed at the player's own pixel position, so it is taken without moving;
		// the wait assumes it is the only item on the stack.
		Entity.item_stack_add(item, Entity.player.posx_pixel, Entity.player.posy_pixel);
		device.waitFor("the pick-up", () -> Entity.items_current_size == 0);
	}

	/** The greatest rises of a value and of its bar from one frame to the next while a pick-up is taken. */
	static int[] rise(Device device, int item, IntSupplier value, IntSupplier bar)
	{
		// Both values are sampled before the item is added, so the first frame's rise is measured
		// too.
		int last = value.getAsInt(), lastBar = bar.getAsInt();
		int[] most = new int[2];
		Entity.item_stack_add(item, Entity.player.posx_pixel, Entity.player.posy_pixel);
		while (Entity.items_current_size > 0)
		{
			device.frames(1);
			int now = value.getAsInt(), nowBar = bar.getAsInt();
			// Keeps the largest single-frame increase, not the total: a value going 1000, 2280,
			// 2560 gives most[0] = 1280.
			most[0] = Math.max(most[0], now - last);
			most[1] = Math.max(most[1], nowBar - lastBar);
			last = now;
			lastBar = nowBar;
		}
		return most;
	}

	/** Pixels of the HUD rows under the corrodium bar that differ between two frames. */
	static int statusBar(android.graphics.Bitmap a, android.graphics.Bitmap b)
	{
		int differ = 0;
		// Scans from two rows below GUI_OFFSET_CORRODIUM up to GUI_OFFSET_CORRODIUM +
		// GUI_OFFSET_STATUS + GUI_BAR_SIZE, over the left half of the screen only.
		for (int y = Game.GUI_OFFSET_CORRODIUM + 2; y < Game.GUI_OFFSET_CORRODIUM + Game.GUI_OFFSET_STATUS + Game.GUI_BAR_SIZE; y++)
		{
			for (int x = 0; x < MainMIDlet.Screen_width_half; x++)
			{
				differ += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
			}
		}
		return differ;
	}

	/**
	 * One level 0 run covers each pick-up. The heavy corrodium item must refill most of two
	 * specials in one frame, the bonus must add exactly 100 to the score, and invincibility must
	 * keep health fixed while enemies strike. The light health item must add HEALTH[0] >> 5, and
	 * double strength must double a punch's damage on the box. Each timed pick-up must also change
	 * at least 11 pixels of the status rows.
	 */
	@Test
	public void pickUpsGiveCorrodiumABonusInvincibilityHealthAndDoubleDamageWithTheirBars()
	{
		device = PlayTest.toLevel0("items");
		// Corrodium: spent on two specials in a form, then a heavy pick-up gives two sixteenths.
		transformation(device, "items/7-swampfire", false);
		// Two double-down specials, each after the player stands, spend corrodium so the pick-up
		// has room to fill.
		for (int i = 0; i < 2; i++)
		{
			still(device);
			press(device, PlayTest.DOWN);
			press(device, PlayTest.DOWN);
		}
		still(device);
		int[] rise = rise(device, Entity.ITEM_CORRODIUM_HEAVY, () -> Entity.corrodium, () -> Game.corrodium_to_draw);
		// The largest one-frame rise must come within 100 of 2 * 1280.
		assertTrue("corrodium rises by " + rise[0], rise[0] >= 2 * 1280 - 100);
		assertTrue("and its bar", rise[1] > 0);
		transformation(device, "items/8-ben", true);

		int score = Utils.game_score;
		drop(device, Entity.ITEM_BONUS);
		assertEquals(score + 100, Utils.game_score);

		// Invincibility, among the first wave: their blows take nothing for five seconds.
		PlayTest.fight(device, "enemy", () -> {
			Entity e = PlayTest.enemy(false);
			return e != null && Math.abs(e.posx_pixel - Entity.player.posx_pixel) < Game.TILE_SIZE * 2;
		});
		android.graphics.Bitmap before = device.screen();
		drop(device, Entity.ITEM_INVINCIBLE);
		device.frames(2);
		device.save("items/9-invincible");
		assertTrue("its bar", statusBar(before, device.screen()) > 10);
		int health = Entity.player.health;
		boolean attacked = false;
		// Health is checked again after the frame only while the flag is still set, since the
		// frame that clears it may already take a blow.
		while (Game.Invincible)
		{
			device.frames(1);
			int now = Entity.player.health;
			if (Game.Invincible)
			{
				assertEquals(health, now);
			}
			for (Entity e : Entity.entities)
			{
				// Records whether any live enemy of type 1 to 17 was in actions 12 to 15 at some
				// frame.
				attacked |= e.alive && e.type >= 1 && e.type <= 17 && action(e) >= 12 && action(e) <= 15;
			}
		}
		assertTrue("struck at", attacked);

		// Health, once the blows land again. The blows are held off while it is taken, so none lands
		// in the frame of the pick-up and hides part of its rise.
		device.waitFor("a blow", () -> Entity.player.health <= Entity.HEALTH[0] - (Entity.HEALTH[0] >> 5));
		// Forcing Invincible on during the pick-up keeps blows from lowering health in the same
		// frames, so the largest rise is the pick-up's gain alone.
		Game.Invincible = true;
		rise = rise(device, Entity.ITEM_HEALTH_LIGHT, () -> Entity.player.health, () -> Game.health_to_draw);
		Game.Invincible = false;
		assertEquals(Entity.HEALTH[0] >> 5, rise[0]);
		assertTrue("and its bar", rise[1] > 0);

		// Double damage, by the box: a punch takes twice its damage off.
		Entity box = null;
		// Takes the last entity of TYPE_BOX; approach is retried until it reports the player
		// within a tile.
		for (Entity e : Entity.entities)
		{
			box = e.type == Entity.TYPE_BOX ? e : box;
		}
		while (!PlayTest.approach(device, box, Game.TILE_SIZE))
		{
			assertTrue(Game.Playing);
		}
		PlayTest.hold(device, -1);
		before = device.screen();
		drop(device, Entity.ITEM_DOUBLE_STRENGTH);
		// The flag is set once the pick-up is gone from the stack, before any further frame runs.
		assertTrue(Game.Double_Damage);
		device.frames(2);
		device.save("items/10-double");
		assertTrue("its bar", statusBar(before, device.screen()) > 10);
		press(device, PlayTest.FIRE);
		Entity hit = box;
		device.waitFor("the box hit", () -> hit.health < 40);
		// Assumes the box starts at 40 health: with DAMAGE[0] at 5 one doubled punch leaves 30.
		assertEquals(40 - 2 * Entity.DAMAGE[0], box.health);
	}
}
