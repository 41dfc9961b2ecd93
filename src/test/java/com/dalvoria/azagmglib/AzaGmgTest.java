/*
 * Runs AzaGmg against a MockWebServer under Robolectric, pointing the library at the server
 * through the "gmg.url" system property. The dispatcher answers "/other.png" with whatever icon
 * the test chose and every other path with a JSON naming a game, an icon on the same server and a
 * url. The tests then check the "AzaGMG" shared preferences and the icon file on external storage,
 * the place MainMIDlet.loadGmgIcon reads from. icon, extra and gate are volatile because the
 * server's thread reads them.
 */
package com.dalvoria.azagmglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The cross-promotion fetch: its JSON, the icon it keeps, and the saved url it opens. */
@RunWith(RobolectricTestRunner.class)
public class AzaGmgTest
{
	MockWebServer server = new MockWebServer();
	/** What the server answers for the icon next. */
	volatile MockResponse icon;
	/** Keys the JSON carries before game, icon and url. */
	volatile String extra = "";
	/** Holds the JSON's answer back while it is closed. */
	volatile CountDownLatch gate = new CountDownLatch(0);
	Activity act;
	File file;
	String old;

	@Before
	public void serve() throws Exception
	{
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException
			{
				// Any path but the icon's is answered as the JSON request.
				if (request.getPath().equals("/other.png"))
				{
					return icon;
				}
				// The latch starts open with a count of 0, so await returns at once; a test that
				// sets a count of 1 holds the JSON back until it counts down, for at most 10
				// seconds.
				gate.await(10, TimeUnit.SECONDS);
				// Built per request, so extra's keys come first and the icon url points back at
				// this server.
				return new MockResponse().setBody("{" + extra + "\"game\": \"Other\", \"icon\": \"" + server.url("/other.png")
						+ "\", \"url\": \"https://store.example/other\"}");
			}
		});
		server.start();
		// setProperty returns the previous value, which close puts back.
		old = System.setProperty("gmg.url", server.url("/").toString());
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// A device's shared storage has this folder; AzaGmg makes only its own below it.
		new File(Environment.getExternalStorageDirectory(), "android/data").mkdirs();
		// Built the way loadGmgIcon builds it, from the activity class's package and the icon
		// url's last part.
		file = new File(Environment.getExternalStorageDirectory(), "android/data/" + Activity.class.getPackage().getName() + "/other.png");
	}

	@After
	public void close() throws Exception
	{
		System.setProperty("gmg.url", old);
		server.shutdown();
	}

	static MockResponse png()
	{
		// A real 16 by 16 red PNG, so the kept file must decode as an image.
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Buffer png = new Buffer();
		red.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
		return new MockResponse().setBody(png);
	}

	SharedPreferences prefs()
	{
		return act.getSharedPreferences("AzaGMG", Activity.MODE_PRIVATE);
	}

	/** Starts a load as the app does; the flag is set when its listener is called. */
	boolean[] start()
	{
		// A one-element array, because the anonymous listener can only capture a final local but
		// may still change its contents.
		boolean[] loaded = new boolean[1];
		new AzaGmg(act, "b10vilgax", new AzaGmg.GmgListener()
		{
			public void onLoadListener()
			{
				loaded[0] = true;
			}
		});
		return loaded;
	}

	/** A load, waited for to its end. */
	void load()
	{
		waitFor(start());
	}

	static void waitFor(boolean[] done)
	{
		// Ten seconds at most; each pass idles the main looper so a listener posted there can run,
		// then sleeps 20 ms while the server thread works.
		long end = System.currentTimeMillis() + 10000;
		while (!done[0])
		{
			assertTrue("the load ended", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void keysBesideGameIconAndUrlAreSkipped()
	{
		// The extra keys include a number and an array holding an object, so the parser must skip
		// nested values as well as plain ones.
		extra = "\"id\": 7, \"tags\": [\"a\", {\"b\": 1}], ";
		icon = png();
		load();
		assertEquals("https://store.example/other", prefs().getString("Saved_Url", null));
		assertEquals("Other", prefs().getString("Saved_GMG", null));
		assertNotNull("the icon is kept", BitmapFactory.decodeFile(file.getPath()));
	}

	@Test
	public void anIconRefusedOrCutOffLeavesNothingAndTheNextStartFetchesIt()
	{
		icon = new MockResponse().setResponseCode(404).setBody("not found");
		load();
		assertFalse("an error page is no icon", file.exists());
		// With "LastUpdate" absent the load does not count as done, which is why the next start
		// fetches again.
		assertFalse("nothing is committed", prefs().contains("LastUpdate"));

		// The server drops the connection partway through the body.
		icon = png().setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
		load();
		assertFalse("no part of a cut transfer stays", file.exists());
		assertFalse("nothing is committed", prefs().contains("LastUpdate"));

		// The third load, with the same preferences, must succeed and commit.
		icon = png();
		load();
		assertNotNull("the next start fetches it", BitmapFactory.decodeFile(file.getPath()));
		assertTrue(prefs().contains("LastUpdate"));
	}

	@Test
	public void anInstanceMadeWhileALoadRunsOpensTheSavedUrl()
	{
		prefs().edit().putString("Saved_Url", "https://store.example/saved").commit();
		icon = png();
		// A closed gate keeps the first load waiting on its JSON while the second instance is
		// made.
		gate = new CountDownLatch(1);
		boolean[] loaded = start();
		// A null listener; this instance is only asked for its url and clicked.
		AzaGmg second = new AzaGmg(act, "b10vilgax", null);
		assertEquals("https://store.example/saved", second.getUrl());
		second.onClick();
		// The click starts an activity whose data is the saved url, which Robolectric records.
		assertEquals("https://store.example/saved", shadowOf(act).getNextStartedActivity().getDataString());
		// The gate is opened and the load waited for, so it ends before close shuts the server.
		gate.countDown();
		waitFor(loaded);
	}
}
