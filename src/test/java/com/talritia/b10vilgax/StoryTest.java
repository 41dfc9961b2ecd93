/*
 * Plays the story past level 0 from saves written into the record before the menu opens: the
 * Continue screen, the story's end, the high scores, the credits, Boss Fight and World Select.
 * launchWithSave writes slot 0 through the game's own save code, and load and waitForPlay bring it
 * into play. Fighter stands in for a player, stepping one frame at a time and choosing keypad keys
 * from the nearest enemy or barrel. Static state that outlives a launch in the same process, such
 * as the menu, the player and the touch buttons, is cleared by close after every test. record and
 * savedSlot read the stored bytes back to check what was saved.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The story past level 0, played from a saved slot: a lost life and the Continue screen, the
 * story's end with the name dialog, the high scores and the credits, and the Boss Fight and World
 * Select modes with a boss that falls and a barrel minigame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class StoryTest
{
	/** Texts of the menu rows, by their index in the language files. */
	static final int ADVENTURE = 122, LOAD_GAME = 104, BOSS_FIGHT = 3, WORLD_SELECT = 156, SWAMPFIRE = 4, VILGAX = 7,
			CITY = 154, SEWER = 153, BOSS_NORMAL = 46, SLOT0_LOAD = 57, SLOT0_BOSS = 63, SLOT0_WORLD = 69;

	/**
	 * The launch under test, set by each test and closed after it.
	 */
	Device device;

	@After
	public void close()
	{
		close(device);
	}

	/** Ends the launch, and empties what a new process would not have: the menu, a game left unfinished. */
	static void close(Device device)
	{
		// A test that failed before launching leaves the field null.
		if (device != null)
		{
			device.close();
		}
		// These statics would survive into the next test's launch, since all tests share one
		// process.
		MainCanvas.touchButtons.clear();
		MainCanvas.menu = null;
		Entity.player = null;
		Game.Briefring_dialog = 0;
	}

	/**
	 * Launches the app with slot 0 holding a story game at this level, written through the game's
	 * own save code while the logos show, and goes on to the main menu.
	 */
	static Device launchWithSave(String name, int level, int forms, int lives, int score)
	{
		// The save is written right after the launch starts, while the logos still show.
		Device device = new Device();
		Utils.game_slot[0] = true;
		Utils.game_slot_current = 0;
		Utils.clear_current_data();
		Utils.create_dummy_profile();
		if (name != null)
		{
			Utils.player_name = name;
		}
		int[] data = Utils.game_current_data;
		// The entries are, in order, difficulty 1, level, lives, forms and score, the order
		// savedSlot reads them back in.
		data[0] = 1;
		data[1] = level;
		data[2] = lives;
		data[3] = forms;
		data[4] = score;
		Utils.save_game();
		// Also waits for MainCanvas.menu to exist, because its state is read below.
		device.waitFor("the title screen", () -> MainCanvas.current_state == MainCanvas.STATE_MENU && MainCanvas.menu != null);
		device.frames(5);
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.waitFor("the main menu", () -> MainCanvas.menu.state == Menu.STATE_MAIN_MENU);
		return device;
	}

	/** A launch with that save, loaded and playing. */
	static Device loadGame(String name, int level, int forms, int lives, int score)
	{
		return load(launchWithSave(name, level, forms, lives, score), level);
	}

	/** Adventure, Load Game, slot 0: the saved level loads and play starts. */
	static Device load(Device device, int level)
	{
		device.option(ADVENTURE);
		device.option(LOAD_GAME);
		device.option(SLOT0_LOAD);
		waitForPlay(device, level);
		return device;
	}

	static void waitForPlay(Device device, int map)
	{
		device.waitFor("play on map " + map, () -> MainCanvas.current_state == MainCanvas.STATE_INGAME && Game.state_current == Game.STATE_PLAYING
				&& Game.Playing && Game.map_current == map);
	}

	/** The record as the store keeps it. */
	static byte[] record()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("gamerec", false);
			byte[] data = store.getRecord(0);
			store.closeRecordStore();
			return data;
		}
		catch (RecordStoreException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Slot 0 of the stored record: difficulty, level, lives, forms, score, minigame level. */
	static int[] savedSlot()
	{
		byte[] data = record();
		int[] slot = new int[6];
		for (int i = 0; i < 6; i++)
		{
			// Slot 0 starts at byte 80 with one 4-byte integer per entry, so the level is at 84
			// and the score at 96.
			slot[i] = Utils.convert_bytea_to_integer(data, 80 + 4 * i);
		}
		return slot;
	}

	/**
	 * Reads a private field by reflection; a missing field fails the test.
	 */
	static Object field(Class<?> type, Object of, String name)
	{
		try
		{
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(of);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static int action(Entity entity)
	{
		// The value comes back boxed as an Integer and is unboxed on return.
		return (Integer) field(Entity.class, entity, "action");
	}

	static boolean playing()
	{
		return (Game.state_current == Game.STATE_PLAYING || Game.state_current >= 16 && Game.state_current <= 22) && Game.Playing;
	}

	/** The left soft key, drawn in the bottom left corner. */
	static void softLeft(Device device)
	{
		// Taps the centre of the icon in the bottom-left corner.
		device.tap(MainCanvas.ICON_WIDTH / 2, MainMIDlet.Screen_height - MainCanvas.ICON_HEIGHT / 2);
	}

	/**
	 * A plain player on the keypad keys: walks on, or to the nearest enemy (and on the barrel
	 * level to the nearest barrel), lines up with it and punches; strikes the finisher when asked.
	 */
	static class Fighter
	{
		/**
		 * The launch whose view receives the key events.
		 */
		final Device device;
		/**
		 * With fight off, the fighter only walks and lines up. With chain off, it fires only while
		 * the player's action is 3 or lower, so no punch follows on from another.
		 */
		boolean fight = true, chain = true;
		/**
		 * held is a bit set by key code; cool counts frames until the next fire; lastX and still
		 * detect being stuck; dodge and back count the frames of a sidestep and of a step back,
		 * with a sign for the way.
		 */
		private int held, cool, lastX, still, dodge, back;

		Fighter(Device device)
		{
			this.device = device;
		}

		void hold(int keyCode, boolean down)
		{
			// The keypad codes used here are all below 32, so each gets its own bit of the int.
			int bit = 1 << keyCode;
			// Sends an event only on a change, or a fresh press once the game has taken a held
			// direction.
			if (down != ((held & bit) != 0) || down && PlayTest.taken(keyCode))
			{
				device.view.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
				held = down ? held | bit : held & ~bit;
			}
		}

		void release()
		{
			for (int key : new int[] { KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_8 })
			{
				hold(key, false);
			}
		}

		/** Plays frame by frame until the condition holds, or fails after that many frames. */
		void play(String what, int most, BooleanSupplier done)
		{
			for (int f = 0; !done.getAsBoolean(); f++)
			{
				// At the limit the keys are released and the frame is saved under failed/ before
				// the failure names the state, the map, the player and the boss.
				if (f == most)
				{
					release();
					device.save("failed/" + what);
					throw new AssertionError("not done in " + most + " frames: " + what + "; state " + Game.state_current + ", map "
							+ Game.map_current + ", " + describe(Entity.player) + ", boss " + describe(Entity.boss));
				}
				device.frames(1);
				// Fire is let go every frame before step may press it again, so every punch is a
				// fresh press.
				hold(KeyEvent.KEYCODE_5, false);
				// step runs only in play, with a player and entities present.
				if (playing() && Entity.player != null && Entity.entities != null)
				{
					step(f);
				}
			}
			release();
		}

		static String describe(Entity e)
		{
			return e == null ? "none" : "type " + e.type + " at " + e.posx_pixel + "," + e.posy_pixel + " action " + action(e) + " health " + e.health;
		}

		private void step(int f)
		{
			Entity me = Entity.player;
			int tile = Game.TILE_SIZE;
			// While the player's action is 68, only key 6 is used, pressed and released every two
			// frames as bit 1 of the frame count changes.
			if (action(me) == 68)
			{
				// the finisher's arrow asks for a way twice
				hold(KeyEvent.KEYCODE_2, false);
				hold(KeyEvent.KEYCODE_8, false);
				hold(KeyEvent.KEYCODE_4, false);
				hold(KeyEvent.KEYCODE_6, (f & 2) != 0);
				return;
			}
			Entity target = null;
			int best = Integer.MAX_VALUE;
			for (Entity e : Entity.entities)
			{
				if (e == null || e == me || !e.alive)
				{
					continue;
				}
				int a = action(e);
				// On map 14, barrels in action 1 are targets too. Enemies count while their health
				// is 0 or more or their action is 47, but not in actions 64 and 65.
				boolean barrel = Game.map_current == 14 && (e.type == Entity.TYPE_BARRELL || e.type == Entity.TYPE_EXPLOSIVE_BARRELL) && a == 1;
				boolean enemy = e.type >= 1 && e.type <= Entity.TYPE_ENEMIES_END && (e.health >= 0 || a == 47) && a != 64 && a != 65;
				// The same weighting as PlayTest.enemy: vertical distance counts double.
				int d = Math.abs(e.posx_pixel - me.posx_pixel) + 2 * Math.abs(e.posy_pixel - me.posy_pixel);
				if ((barrel || enemy) && d < best)
				{
					best = d;
					target = e;
				}
			}
			// With no target the fighter walks on the way the level runs, reversed when
			// Game.inverted is set.
			boolean right = !Game.inverted, left = Game.inverted, up = false, down = false, fire = false, far = true;
			if (target != null)
			{
				int dx = target.posx_pixel - me.posx_pixel, dy = target.posy_pixel - me.posy_pixel;
				up = dy < -tile / 8;
				down = dy > tile / 8;
				// a stunned enemy is finished from within the finisher's reach
				far = Math.abs(dx) > (action(target) == 47 ? tile / 2 : tile);
				boolean near = Math.abs(dx) < tile / 4, facing = (me.direction == 0) == (dx > 0);
				// Far, or between a quarter tile and reach but facing away: walk toward the
				// target. Nearer than a quarter tile: step away. Otherwise press neither key. With
				// 64-pixel tiles, a target 40 px to the right while facing right is in reach, so
				// no walk key is pressed, and fire follows if the rows line up.
				right = far || !near && !facing ? dx > 0 : near && dx <= 0;
				left = far || !near && !facing ? dx < 0 : near && dx > 0;
				// Fire needs fighting on, the target in reach but not too near, facing it, lined
				// up, the cool-down over, and, without chain, a player action of 3 or lower.
				fire = fight && !far && !near && facing && !up && !down && cool <= 0 && (chain || action(me) <= 3);
				// beyond the sector's edge it is out of reach: step back, and it follows
				if (far && (dx > 0 ? me.posx_pixel >= Game.sector_limit_right - 2 : me.posx_pixel <= Game.sector_limit_left + 2))
				{
					// back is a frame count with a sign: one tile's worth of frames toward the
					// open side, 64 with 64-pixel tiles.
					back = dx > 0 ? -tile : tile;
				}
			}
			if (fire)
			{
				// cool is 5 after this step's decrement, so five more steps pass before fire can
				// be pressed again.
				cool = 6;
			}
			cool--;
			// held up while walking by something in the way (a barrel, say): step aside, up or down by
			// turns; a knock-back or standing up is no hold-up
			still = far && me.posx_pixel == lastX && action(me) == 3 ? still + 1 : 0;
			lastX = me.posx_pixel;
			if (still > 10)
			{
				// After more than 10 stuck frames comes a 30-frame sidestep, up and down by turns:
				// dodge is 30 the first time, then -30 the next.
				dodge = (dodge > 0 ? -1 : 1) * 30;
				still = 0;
			}
			if (dodge != 0)
			{
				up = dodge > 0;
				down = dodge < 0;
				dodge -= Integer.signum(dodge);
			}
			// A step back overrides the walk keys until its count runs out.
			if (back != 0)
			{
				right = back > 0;
				left = back < 0;
				back -= Integer.signum(back);
			}
			hold(KeyEvent.KEYCODE_6, right);
			hold(KeyEvent.KEYCODE_4, left);
			hold(KeyEvent.KEYCODE_2, up);
			hold(KeyEvent.KEYCODE_8, down);
			hold(KeyEvent.KEYCODE_5, fire);
		}
	}

	/** Waits for the player to be struck down by the enemies close by, with one point of health left. */
	static void fall(Device device, Fighter passive)
	{
		// With health 1 the next hit fells the player; the wait ends on action 56 or on a state of
		// 5000 or more.
		Entity.player.health = 1;
		passive.play("a fall", 1500, () -> action(Entity.player) == 56 || Game.state_current >= 5000);
	}

	/**
	 * Level 6 with one life left: an enemy strikes the player down and a life is spent; a pause
	 * while he stands up changes nothing of that. Struck down with none left, the Continue screen
	 * asks; up and down move the choice, fire on Yes plays the level again from its start with
	 * three new lives.
	 */
	@Test
	public void continueYesPlaysTheLevelAgainWithNewLives()
	{
		// Level 6 with forms 1, one life and score 0; the passive fighter only walks and lines up.
		device = loadGame(null, 6, 1, 1, 0);
		Fighter passive = new Fighter(device);
		passive.fight = false;
		// Walks into the first wave, area 1, where the enemies can strike.
		passive.play("the first wave", 600, () -> Game.area_current >= 1);
		fall(device, passive);
		device.waitFor("a life spent", () -> action(Entity.player) == 66);
		// The pause comes while the player is in action 66, and key 5 on the pause menu goes on.
		device.key(KeyEvent.KEYCODE_BACK);
		device.waitFor("the pause menu", () -> Game.state_current == 65);
		device.key(KeyEvent.KEYCODE_5);
		passive.play("standing up", 600, () -> Entity.player.health == Entity.HEALTH[0]);
		// One life at the start, so one fall leaves 0.
		assertEquals("one life for one fall", 0, Entity.player_lives);
		fall(device, passive);
		device.waitFor("the Continue screen's choice", () -> Game.state_current == 15000);
		device.frames(5);
		device.save("story/continue/yes-no");
		// The Continue screen is state 15000 with Yes marked and 16000 with No; keys 8 and 2
		// switch between them within the same call.
		device.key(KeyEvent.KEYCODE_8);
		assertEquals("down marks No", 16000, Game.state_current);
		device.key(KeyEvent.KEYCODE_2);
		assertEquals("up marks Yes", 15000, Game.state_current);
		device.key(KeyEvent.KEYCODE_5);
		waitForPlay(device, 6);
		assertEquals(3, Entity.player_lives);
		assertEquals(Entity.HEALTH[0], Entity.player.health);
		assertEquals("from the level's start", 0, Game.area_current);
		// Entry 2 of the saved slot is the lives.
		assertEquals("the level's start is saved with them", 3, savedSlot()[2]);
		device.frames(10);
		device.save("story/continue/again");
	}

	/**
	 * A named player with no life left: the Continue screen asks, and stays through an
	 * interruption (the Activity paused and resumed). No leads to the game-over screen; a tap there
	 * ends the game, the high scores follow (no name dialog for a named player), and OK brings back
	 * the title screen.
	 */
	@Test
	public void continueNoEndsTheGameAndReturnsToTheMenu()
	{
		// A named player with no lives left, so the first fall brings the Continue screen.
		device = loadGame("Ann", 6, 1, 0, 0);
		Fighter passive = new Fighter(device);
		passive.fight = false;
		passive.play("the first wave", 600, () -> Game.area_current >= 1);
		fall(device, passive);
		device.waitFor("the Continue screen's choice", () -> Game.state_current == 15000);
		// The pause and the resume come in one step, as an interruption.
		device.controller.pause().resume();
		device.frames(10);
		assertEquals("the Continue screen stays", 15000, Game.state_current);
		device.key(KeyEvent.KEYCODE_8);
		device.key(KeyEvent.KEYCODE_5);
		device.waitFor("game over", () -> Game.state_current == 19000);
		device.frames(5);
		device.save("story/continue/game-over");
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.waitFor("the high scores", () -> MainCanvas.current_state == MainCanvas.STATE_MENU && MainCanvas.menu.state == Menu.STATE_SHOW_HIGHSCORES);
		// A named player gets no name dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
		device.waitFor("the frame to open", () -> !MainCanvas.menu.state_transition);
		device.frames(5);
		device.save("story/continue/scores");
		softLeft(device);
		device.waitFor("the title screen", () -> MainCanvas.menu.state == Menu.STATE_BEGIN);
		// recordset_saveGameRead returns the slot's name, which must still be the one given.
		assertEquals("Ann", Utils.recordset_saveGameRead(new int[6], 0));
	}

	/**
	 * Level 13 from a save: Vilgax fights, falls and leaves through his portal; the level ends,
	 * the last briefing shows, and the story's end asks for a name: OK with no name is not taken,
	 * with a name it is. The high scores show the new score, the best of all, which the record
	 * keeps (though Help was read to its end before); OK goes on to the credits and Back to the
	 * title. The slot, named, loads again.
	 */
	@Test
	public void theStoryEndsWithANameTheHighScoresAndTheCredits()
	{
		device = launchWithSave(null, 13, 3, 3, 6000);
		// Help runs before the load, and its end returns to the main menu.
		device.option(MenuTest.HELP);
		device.waitFor("the help's end", () -> MainCanvas.menu.state == Menu.STATE_MAIN_MENU);
		load(device, 13);
		// The loop stops on states 300 to 306, which follow the level's end.
		new Fighter(device).play("Vilgax's fall and the level's end", 4000, () -> Game.state_current >= 300 && Game.state_current <= 306);
		device.waitFor("the last briefing's text", () -> Game.state_current == 19);
		// close resets Briefring_dialog after every test, so the value 6 comes from this launch.
		assertEquals("the last of the briefings", 6, Game.Briefring_dialog);
		device.save("story/end/briefing");
		device.key(KeyEvent.KEYCODE_BACK);
		device.waitFor("the name dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		int score = Utils.game_score;
		assertTrue(score > 6000);
		// OK with the field empty must leave the dialog up and the default name unchanged.
		dialog.findViewById(R.id.button1).performClick();
		device.frames(10);
		assertTrue("an empty name is not taken", dialog.isShowing());
		assertEquals("Player 1", Utils.player_name);
		// A name with a non-ASCII letter, which must come back the same from the stored bytes.
		String name = "Zo\u00e9";
		((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		device.waitFor("the high scores", () -> MainCanvas.menu.state == Menu.STATE_SHOW_HIGHSCORES && !MainCanvas.menu.state_transition);
		device.frames(5);
		device.save("story/end/scores");
		// Index 5 of highscores_names is the top of the list.
		assertEquals("on top", name, Utils.highscores_names[5]);
		byte[] data = record();
		// In the record, the top score's name is the 8 bytes at 60 (12 + 12 * 4) and its score is
		// the integer at 68.
		assertEquals("the record keeps the best five, the new score first", name + " " + score,
				Utils.convert_bytea_to_string(data, 12 + 12 * 4, 8) + " " + Utils.convert_bytea_to_integer(data, 20 + 12 * 4));
		softLeft(device);
		device.waitFor("the credits", () -> MainCanvas.menu.state == Menu.STATE_SHOW_INFO_CREDITS && !MainCanvas.menu.state_transition);
		device.frames(30);
		device.save("story/end/credits");
		device.key(KeyEvent.KEYCODE_BACK);
		device.waitFor("the title screen", () -> MainCanvas.menu.state == Menu.STATE_BEGIN);
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.waitFor("the main menu", () -> MainCanvas.menu.state == Menu.STATE_MAIN_MENU);
		device.option(ADVENTURE);
		device.option(LOAD_GAME);
		// The slots screen is saved once its transition ends.
		device.waitFor("the slots", () -> !MainCanvas.menu.state_transition);
		device.frames(5);
		device.save("story/end/load");
		device.option(SLOT0_LOAD);
		waitForPlay(device, 13);
		// The name entered at the end must come back with the slot.
		assertEquals(name, Utils.player_name);
	}

	/**
	 * With a save past that level in that world: Adventure, the entry, slot 0; the locked choice
	 * stays on its row, the open one at normal difficulty plays its level. Returns the slot as it was.
	 */
	private byte[] choose(int level, int world, int entry, int slot, int locked, int row, int open, int start)
	{
		// world is passed as the forms argument of launchWithSave.
		device = launchWithSave(null, level, world, 3, 0);
		// Bytes 72 to 103 hold slot 0 as saved; they are kept to show that the mode saves nothing.
		byte[] saved = Arrays.copyOfRange(record(), 72, 104);
		device.option(ADVENTURE);
		device.option(entry);
		device.option(slot);
		device.option(locked);
		device.frames(10);
		// A locked choice leaves the menu on the given row and the loaded level unchanged.
		assertEquals("locked", row, Menu.joCurrentmenu);
		assertEquals(level, Utils.game_current_data[1]);
		device.option(open);
		device.option(BOSS_NORMAL);
		waitForPlay(device, start);
		return saved;
	}

	/**
	 * Adventure, Boss Fight, with a save past level 6: Vilgax is still locked, Swampfire is not.
	 * The boss fights back, takes the player's hits and falls, felled by a first punch that
	 * would have interrupted its script; the level ends and the title screen
	 * returns, with the main list under it, and the slot is as it was.
	 */
	@Test
	public void bossFightPlaysTheBossThenReturnsToTheMenuSavingNothing()
	{
		// Level 6 in world 1: the locked choice stays on row 2, and the open one plays map 5.
		byte[] slot = choose(6, 1, BOSS_FIGHT, SLOT0_BOSS, VILGAX, 2, SWAMPFIRE, 5);
		assertEquals(1, Utils.game_mode);
		// the boss's health when first seen and its lowest, whether it fell, the player's most and least
		int[] seen = { -1, 1000, 0, 0, 1000 };
		Fighter fighter = new Fighter(device);
		fighter.play("the boss level's end", 5000, () -> {
			if (Entity.boss != null)
			{
				// once it has struck back, every hit is a lone first punch that interrupts its
				// script, the blow that fells it too
				fighter.chain = seen[4] >= seen[3];
				if (!fighter.chain)
				{
					// Set again on every frame where the boss is present and chain is off.
					Entity.player_hits_to_interrupt = 2;
				}
				seen[0] = seen[0] < 0 ? Entity.boss.health : seen[0];
				seen[1] = Math.min(seen[1], Entity.boss.health);
				// Action 65 on the boss at any frame counts as its fall.
				seen[2] |= action(Entity.boss) == 65 ? 1 : 0;
			}
			if (Entity.player != null && playing())
			{
				seen[3] = Math.max(seen[3], Entity.player.health);
				seen[4] = Math.min(seen[4], Entity.player.health);
			}
			return MainCanvas.current_state == MainCanvas.STATE_MENU;
		});
		assertTrue("the boss took hits and fell: " + Arrays.toString(seen), seen[1] < seen[0] && seen[2] == 1);
		assertTrue("the boss struck back: " + Arrays.toString(seen), seen[4] < seen[3]);
		assertEquals(Menu.STATE_BEGIN, MainCanvas.menu.state);
		assertArrayEquals("nothing is saved", slot, Arrays.copyOfRange(record(), 72, 104));
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		device.waitFor("the main menu", () -> MainCanvas.menu.state == Menu.STATE_MAIN_MENU && !MainCanvas.menu.state_transition);
		// joCurrentmenu 0 is the main list.
		assertEquals("the main list", 0, Menu.joCurrentmenu);
	}

	/**
	 * Adventure, World Select, with a save past level 8: Sewer is still locked, City is not. City
	 * plays level 4, its briefing, the barrel minigame (every barrel broken in time: won), and the
	 * boss level 5; then the title screen returns, and the slot is as it was.
	 */
	@Test
	public void worldSelectPlaysTheWorldWithItsBarrelsThenReturnsToTheMenuSavingNothing()
	{
		// Level 8 in world 2: the locked choice stays on row 3, and the open one plays map 4.
		byte[] slot = choose(8, 2, WORLD_SELECT, SLOT0_WORLD, SEWER, 3, CITY, 4);
		assertEquals(2, Utils.game_mode);
		Fighter fighter = new Fighter(device);
		fighter.play("level 4's end", 5000, () -> Game.state_current >= 300 && Game.state_current <= 306);
		device.waitFor("the briefing's text", () -> Game.state_current == 19);
		device.key(KeyEvent.KEYCODE_BACK);
		// Map 14 is the barrel minigame.
		waitForPlay(device, 14);
		assertTrue(Game.Barrell_Count > 0);
		fighter.play("every barrel broken", 1500, () -> Game.Barrell_Count == 0);
		assertTrue("in time", Game.minigame_time_to_play > 0);
		device.frames(5);
		device.save("story/world/barrels-won");
		// barrel_status is private and is read by reflection; it must be 370 once every barrel is
		// broken in time.
		assertEquals(370, field(Game.class, null, "barrel_status"));
		// A tap at the centre leaves the result for the boss level, map 5.
		device.tap(MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half);
		waitForPlay(device, 5);
		fighter.play("the boss level's end", 5000, () -> MainCanvas.current_state == MainCanvas.STATE_MENU);
		assertEquals(Menu.STATE_BEGIN, MainCanvas.menu.state);
		assertArrayEquals("nothing is saved", slot, Arrays.copyOfRange(record(), 72, 104));
	}
}
