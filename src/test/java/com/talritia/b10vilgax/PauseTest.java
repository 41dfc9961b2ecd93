/*
 * Drives a launched game on a simulated device through the pause menu, Android's own pause and
 * resume, the in-level dialog and the sign on level 0. It checks the game's state, the stored
 * record and the sound and vibration services. Each test reaches level 0 through the PlayTest or
 * StartTest helpers, then steers screens with keys and taps: menu waits on Game.state_current, and
 * row finds a row's touch area in MainCanvas.touchButtons. The launch is kept in a field so that
 * close can shut it after every test. close also restores Game.DIALOG_TIME, which the dialog test
 * changes through Options.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pause menu, a pause by Android in play, the in-level dialog and the sign, on level 0. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class PauseTest
{
	/**
	 * Values of Game.state_current for the pause menu's screens, as menu compares them.
	 */
	static final int PAUSED = 65, OPTIONS = 66, HELP = 68, EXIT = 69, BASIC = 70, MOVES = 71;

	/**
	 * The launch under test, set by each test and closed after it.
	 */
	Device device;

	@Before
	public void sounds()
	{
		// Runs before each test and before any launch; the music checks here read
		// MenuTest.playing.
		MenuTest.listen();
	}

	@After
	public void close()
	{
		// The dialog test sets this static to 1500 through the Text speed option, so it is put
		// back to 1000 for the tests that follow in the same process.
		Game.DIALOG_TIME = 1000;
		// A test that failed before launching leaves the field null.
		if (device != null)
		{
			device.close();
		}
	}

	/** Waits for a screen of the pause menu. */
	static void menu(Device device, int state)
	{
		// The state can be set before the screen has settled, so three more frames pass before a
		// frame is saved or a row is tapped.
		device.waitFor("pause menu " + state, () -> Game.state_current == state);
		device.frames(3);
	}

	/** Taps row i of the pause menu, by the touch area it draws for that row, once a frame holds it. */
	static void row(Device device, int i)
	{
		// A one-element array, because the lambda can only write through an effectively final
		// reference.
		int[][] rect = new int[1][];
		device.waitFor("row " + i, () ->
		{
			// Walks a copy of the list taken by toArray, not the live list.
			for (Object button : MainCanvas.touchButtons.toArray())
			{
				TouchButtons b = (TouchButtons) button;
				// A button with action 0 and type i is taken as row i; if several match, the last
				// one found is used.
				if (b.getTouchButtonsAction() == 0 && b.getTouchButtonType() == i)
				{
					rect[0] = b.getTouchButtonRect();
				}
			}
			return rect[0] != null;
		});
		int[] r = rect[0];
		// Taps the rectangle's centre from x, y, width and height: for {100, 200, 60, 40} the tap
		// lands at (130, 220).
		device.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/** The record as stored: sound is byte 2, vibration byte 5. */
	static byte[] record()
	{
		try
		{
			// Opens the existing store (false: no create) and reads record 0, which holds the
			// settings and the slots checked here.
			return RecordStore.openRecordStore("gamerec", false).getRecord(0);
		}
		catch (RecordStoreException e)
		{
			// A store error fails the test instead of being declared by every caller.
			throw new AssertionError(e);
		}
	}

	@Test
	public void backAndTheMenuIconPauseWithContinueOptionsHelpAndExitToTheMainMenu()
	{
		device = PlayTest.toLevel0("pause");
		// The first pause comes from the Back key; the second comes from the menu icon.
		device.key(KeyEvent.KEYCODE_BACK);
		menu(device, PAUSED);
		device.save("pause/7-menu");
		row(device, 0);
		device.waitFor("play", PlayTest::playing);

		// Taps the centre of the icon drawn in the bottom-right corner, two pixels in from the
		// edges.
		device.tap(MainMIDlet.Screen_width - MainCanvas.ICON_WIDTH / 2 - 2, MainMIDlet.Screen_height - MainCanvas.ICON_HEIGHT / 2 - 2);
		menu(device, PAUSED);
		row(device, 1);
		menu(device, OPTIONS);
		device.save("pause/8-options");
		// Sound is toggled twice so the test ends with the setting it found, and each toggle must
		// reach the flag, the stored byte and the music at once.
		boolean sound = Utils.game_sound;
		row(device, 0);
		// Five frames let the toggle take effect before the three checks.
		device.frames(5);
		assertEquals(!sound, Utils.game_sound);
		assertEquals("saved at once", Utils.game_sound ? 1 : 0, record()[2]);
		assertEquals("the stage's music", Utils.game_sound, MenuTest.playing() != 0);
		row(device, 0);
		device.frames(5);
		assertEquals(sound, Utils.game_sound);
		assertEquals(sound ? 1 : 0, record()[2]);
		assertEquals(sound, MenuTest.playing() != 0);
		Vibrator vibrator = (Vibrator) device.midlet.getSystemService(Context.VIBRATOR_SERVICE);
		// Two toggles leave vibration as it was, and whichever toggle turns it on must make the
		// device buzz.
		for (int i = 0; i < 2; i++)
		{
			boolean vibration = Utils.game_vibration;
			row(device, 1);
			device.frames(2);
			assertEquals(!vibration, Utils.game_vibration);
			assertEquals(Utils.game_vibration ? 1 : 0, record()[5]);
		}
		// The shadow keeps the last vibration's length, so this holds whichever of the two toggles
		// switched vibration on.
		assertEquals("vibration on buzzes", 1000, shadowOf(vibrator).getMilliseconds());
		// Back from Options returns to the pause menu, not to play.
		device.key(KeyEvent.KEYCODE_BACK);
		menu(device, PAUSED);

		row(device, 2);
		menu(device, HELP);
		row(device, 0);
		menu(device, BASIC);
		assertEquals(Utils.lang_get(91), Utils.text_scrollable);
		// The scroll position is read before ten frames and must have grown after them.
		int y = Utils.text_scrollable_posy;
		device.frames(10);
		assertTrue("the text scrolls", Utils.text_scrollable_posy > y);
		device.save("pause/9-basic");
		device.key(KeyEvent.KEYCODE_BACK);
		menu(device, HELP);
		row(device, 1);
		menu(device, MOVES);
		assertEquals(Utils.lang_get(92), Utils.text_scrollable);
		device.key(KeyEvent.KEYCODE_BACK);
		menu(device, HELP);
		device.key(KeyEvent.KEYCODE_BACK);
		menu(device, PAUSED);

		// Exit asks first: row 0 of its screen returns to the pause menu, and row 1 leaves for the
		// main menu.
		row(device, 3);
		menu(device, EXIT);
		row(device, 0);
		menu(device, PAUSED);
		row(device, 3);
		menu(device, EXIT);
		row(device, 1);
		device.waitFor("the main menu", () -> MainCanvas.current_state == MainCanvas.STATE_MENU);
		device.frames(10);
		// Leaving mid-level saves the game: bit 0 of byte 0 marks the slot used, and the level is
		// the little-endian int at byte 84 (72 + 8 + 4).
		byte[] record = record();
		assertEquals("slot 1 is saved", 1, record[0] & 1);
		assertEquals("at level 0", 0, java.nio.ByteBuffer.wrap(record, 72 + 8 + 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
		// After leaving, the name dialog is the latest alert dialog shown.
		assertNotNull("then the name for the scores", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void androidPausingPlayOpensThePauseMenuAndItResumesThere()
	{
		// Android's pause and resume come through the activity controller. A pause must silence
		// the music and set canvas.paused, and the resume lands in the pause menu rather than in
		// play.
		device = PlayTest.toLevel0("onpause");
		assertTrue("the stage's music", MenuTest.playing() != 0);
		// The pause comes while the stage's music plays.
		device.controller.pause();
		device.frames(3);
		assertTrue(MainMIDlet.canvas.paused);
		assertEquals("silent", 0, MenuTest.playing());
		device.controller.resume();
		menu(device, PAUSED);
		assertTrue("the music again", MenuTest.playing() != 0);
		device.save("onpause/8-menu");
		row(device, 0);
		device.waitFor("play", PlayTest::playing);
		assertFalse(MainMIDlet.canvas.paused);
	}

	/** A pause by Android on the transformation's screen: after it, the form comes and play goes on. */
	@Test
	public void androidPausingTheTransformationLetsItEndInPlay()
	{
		device = PlayTest.toLevel0("onpause-form");
		FormsTest.still(device);
		FormsTest.tapLeftSoft(device);
		device.waitFor("the transformation", () -> Game.state_current >= 1003 && Game.state_current < 1700);
		device.controller.pause();
		device.frames(3);
		device.controller.resume();
		// Runs frame by frame until play. A pause menu shown after the resume is continued by row
		// 0, and the loop fails after 300 frames or if the state enters 350 to 356.
		for (int i = 0; !PlayTest.playing(); i++)
		{
			assertTrue("play again, not " + Game.state_current, i < 300 && (Game.state_current < 350 || Game.state_current > 356));
			if (Game.state_current == PAUSED)
			{
				row(device, 0);
			}
			device.frames(1);
		}
		// The transformation must have completed despite the interruption.
		assertEquals(Entity.TRANSFORMATION_SWAMPFIRE, Entity.player_transform);
	}

	/**
	 * Options, Text speed once (1.5 s); in level 0 the first dialog comes, a pause over it returns
	 * to it, and a written page stays the text speed's time; then the sign shows for five seconds.
	 */
	@Test
	public void aDialogPageStaysTheTextSpeedsTimeAndTheSignFiveSeconds()
	{
		// Options, then Speed once, raises the dialog time from 1000 to 1500 ms, the value the
		// page timing below is measured against.
		device = StartTest.toMainMenu("dialog");
		device.option(MenuTest.OPTIONS);
		device.option(MenuTest.SPEED);
		assertEquals(1500, Game.DIALOG_TIME);
		MenuTest.back(device);
		PlayTest.newGame(device, "dialog");
		// Walks right until the state enters the dialog range 16 to 22, failing after 2000 frames
		// or if play ends.
		for (int i = 0; Game.state_current < 16 || Game.state_current > 22; i++)
		{
			assertTrue("no dialog", i < 2000 && Game.Playing);
			PlayTest.hold(device, PlayTest.RIGHT);
			device.frames(1);
		}
		// -1 lets go of the held key before Back.
		PlayTest.hold(device, -1);
		device.key(KeyEvent.KEYCODE_BACK);
		menu(device, PAUSED);
		row(device, 0);
		device.waitFor("the dialog again", () -> Game.state_current >= 16 && Game.state_current <= 22);

		device.waitFor("a page", () -> Game.state_current == 19);
		device.frames(2);
		// Waits until string_page_update(false) reports the page fully written, or until the page
		// has gone.
		device.waitFor("the page written", () -> Utils.string_page_update(false) || Game.state_current != 19);
		assertEquals(19, Game.state_current);
		device.save("dialog/7-page");
		// Timing starts once the page is written, and fire must not turn it early.
		long written = System.currentTimeMillis();
		device.key(PlayTest.FIRE);
		assertEquals("fire does not skip it", 19, Game.state_current);
		device.waitFor("the page to turn", () -> Game.state_current != 19 || !Utils.string_page_update(false));
		long shown = System.currentTimeMillis() - written;
		// The page must stay for 1500 ms, from 40 ms short to 400 ms over, which leaves slack for
		// frame timing.
		assertTrue("shown " + shown + " ms", shown >= 1500 - 40 && shown < 1500 + 400);

		// The left soft key late in the dialog's last second (its frame sliding out): the
		// transformation started then is not cut off when the dialog ends.
		device.waitFor("the dialog's end", () -> Game.state_current == 21);
		long end = System.currentTimeMillis();
		// Waits 650 ms after state 21 begins, so the tap falls late in the dialog's last second.
		device.waitFor("its last half second", () -> System.currentTimeMillis() - end > 650);
		FormsTest.tapLeftSoft(device);
		device.waitFor("the dialog gone", () -> Game.state_current != 21);
		// Waits for a state of 1000 or more, or for the player's action to leave 46; only the
		// first counts as transformed.
		device.waitFor("the transformation", () -> Game.state_current >= 1000 || PlayTest.action(Entity.player) != 46);
		assertTrue("transformed", Game.state_current >= 1000);
		device.waitFor("play", PlayTest::playing);

		// Walks right until the sign's draw time is set, with the same 2000-frame limit.
		for (int i = 0; Game.sign_w_draw_time_trans <= 0; i++)
		{
			assertTrue("no sign", i < 2000 && Game.Playing);
			PlayTest.hold(device, PlayTest.RIGHT);
			device.frames(1);
		}
		PlayTest.hold(device, -1);
		long sign = System.currentTimeMillis();
		device.frames(5);
		device.save("dialog/8-sign");
		assertTrue(Game.sign_w_arrow >= 24 && Game.sign_w_arrow <= 29);
		device.waitFor("the sign to go", () -> Game.sign_w_draw_time_trans <= 0);
		sign = System.currentTimeMillis() - sign;
		// The sign must last 5000 ms, from 100 ms short to 1500 ms over.
		assertTrue("shown " + sign + " ms", sign >= 5000 - 100 && sign < 5000 + 1500);
	}
}
