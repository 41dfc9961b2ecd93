/*
 * Checks menu work that must outlive one launch: the sound, vibration and language choices read
 * back after a restart, the rating dialog on a later launch, and the more-apps icon fetched from a
 * MockWebServer. relaunch closes the Device and builds a new one through StartTest.toMainMenu, so
 * only what the game saved carries over. Each read-back test first resets the in-memory field, so
 * a passing assertion can only come from the saved record. MenuTest.listen runs before every test
 * so playing() sees only this test's media players.
 */
package com.talritia.b10vilgax;

import static com.talritia.b10vilgax.MenuTest.LANGUAGE;
import static com.talritia.b10vilgax.MenuTest.OPTIONS;
import static com.talritia.b10vilgax.MenuTest.SOUND;
import static com.talritia.b10vilgax.MenuTest.SOUND_OFF;
import static com.talritia.b10vilgax.MenuTest.SOUND_ON;
import static com.talritia.b10vilgax.MenuTest.VIBRATION;
import static com.talritia.b10vilgax.MenuTest.VIBRATION_OFF;
import static com.talritia.b10vilgax.MenuTest.VIBRATION_ON;
import static com.talritia.b10vilgax.MenuTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The menu's jobs that reach past one launch: saved choices, the rating prompt, more apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class)
public class MenuLaunchTest
{
	Device device;

	@Before
	public void sounds()
	{
		// Clears the player list kept from earlier tests and records every MediaPlayer made from
		// now on.
		MenuTest.listen();
	}

	@After
	public void close()
	{
		if (device != null)
		{
			device.close();
		}
	}

	/** Ends this launch and starts the app again, as a new process that has only what was saved. */
	void relaunch(String frames)
	{
		// The field is nulled before the new launch so that, if toMainMenu throws, close does not
		// shut the old Device a second time.
		device.close();
		device = null;
		device = StartTest.toMainMenu(frames);
	}

	@Test
	public void soundStopsAndPlaysTheMusicAndOffIsReadBackAtTheNextLaunch()
	{
		device = StartTest.toMainMenu("menu/sound");
		assertEquals(R.raw.menu, playing());
		device.option(OPTIONS);
		device.option(SOUND);
		device.option(SOUND_OFF);
		assertEquals(0, playing());
		// Every player made so far, the menu music included, must be in the END state after sound
		// is turned off.
		for (ShadowMediaPlayer player : MenuTest.players)
		{
			assertEquals("a stopped player is released", ShadowMediaPlayer.State.END, player.getState());
		}
		device.option(SOUND);
		device.option(SOUND_ON);
		assertEquals(R.raw.menu, playing());
		device.option(SOUND);
		device.option(SOUND_OFF);
		// Forgotten, as by a new process: only the saved record can bring the choice back.
		Utils.game_sound = true;
		relaunch("menu/sound-next");
		assertFalse(Utils.game_sound);
		assertEquals(0, playing());
	}

	@Test
	public void vibrationOnVibratesAndOffIsReadBackAtTheNextLaunch()
	{
		device = StartTest.toMainMenu("menu/vibration");
		device.option(OPTIONS);
		device.option(VIBRATION);
		device.option(VIBRATION_ON);
		// The shadow keeps the length of the last vibration, 1000 ms when vibration is switched
		// on.
		Vibrator vibrator = (Vibrator) device.midlet.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		device.option(VIBRATION);
		device.option(VIBRATION_OFF);
		// Forgotten, as by a new process: only the saved record can bring the choice back.
		Utils.game_vibration = true;
		relaunch("menu/vibration-next");
		assertFalse(Utils.game_vibration);
	}

	@Test
	public void eachLanguageChangesTheMenusTextsAndTitleAndTheLastIsReadBack()
	{
		device = StartTest.toMainMenu("menu/language");
		device.option(OPTIONS);
		Set<String> plays = new HashSet<String>();
		// The language rows use texts 96 to 101; choosing row 96 + i sets game_lang to i, and text
		// 122 must differ in all six, so the set ends with 6 entries.
		for (int i = 0; i < 6; i++)
		{
			device.option(LANGUAGE);
			device.option(96 + i);
			assertEquals(i, Utils.game_lang);
			plays.add(Utils.lang_get(122));
		}
		assertEquals(6, plays.size());
		device.frames(30);
		device.save("menu/language/pt");
		// The title art is reloaded at the scale the menu uses, 800 over the background's height,
		// so the bitmaps match pixel for pixel.
		Image title = Image.createImage("title_pt.png", 800f / MainCanvas.menu.bg_image.getHeight());
		assertTrue("the title art is Portuguese", title.bitmap.sameAs(MainCanvas.menu.bg_title.bitmap));
		String play = Utils.lang_get(122);
		// Forgotten, as by a new process: only the saved record can bring the choice back.
		Utils.game_lang = 0;
		relaunch("menu/language-next");
		// The last row picked was index 5, and its text 122 must come back unchanged.
		assertEquals(5, Utils.game_lang);
		assertEquals(play, Utils.lang_get(122));
	}

	@Test
	public void aLaterLaunchAsksForARatingWhoseOkOpensTheStorePage()
	{
		device = StartTest.toMainMenu("menu/rate");
		// The first launch shows no dialog; only the relaunch asks for a rating.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		relaunch("menu/rate-next");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(device.midlet.getString(R.string.rate), shadowOf(dialog).getTitle().toString());
		// The positive button is clicked and one frame runs so the game can start the view intent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.frames(1);
		Intent intent = shadowOf(device.midlet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.talritia.b10vilgax", intent.getDataString());
	}

	@Test
	public void moreAppsShowsTheFetchedIconWhoseTapOpensTheSavedUrl() throws Exception
	{
		// A 40 by 40 red PNG is the icon body; the server returns JSON for /b10vilgax and this PNG
		// for every other path.
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Buffer png = new Buffer();
		red.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				if (request.getPath().equals("/b10vilgax"))
				{
					return new MockResponse().setBody("{\"game\": \"Other\", \"icon\": \"" + server.url("/other.png")
							+ "\", \"url\": \"https://store.example/other\"}");
				}
				// Reading an okio Buffer consumes it, so each response gets a clone holding the
				// full image.
				return new MockResponse().setBody(png.clone());
			}
		});
		server.start();
		// The gmg.url property points the fetch at the mock server; the previous value is put back
		// in finally.
		String old = System.setProperty("gmg.url", server.url("/").toString());
		try
		{
			// A device's shared storage has this folder; AzaGmg makes only its own below it.
			new File(Environment.getExternalStorageDirectory(), "android/data").mkdirs();
			device = StartTest.toMainMenu("menu/moreapps");
			device.waitFor("the icon", () -> MainMIDlet.gmgIcon != null);
			device.frames(5);
			device.save("menu/moreapps/icon");
			// The icon is drawn near the top-right corner: the pixel 30 in from the right edge and
			// 30 down must be red, and a tap there opens the URL from the JSON.
			int x = MainMIDlet.Screen_width - 30;
			assertEquals(Color.RED, device.screen().getPixel(x, 30));
			device.tap(x, 30);
			Intent intent = shadowOf(device.midlet).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("https://store.example/other", intent.getDataString());
		}
		finally
		{
			System.setProperty("gmg.url", old);
			server.shutdown();
		}
	}
}
