/*
 * Sets the app up at launch: onCreate fills the static screen sizes and density flags first, then
 * loads the button images from the density folder, and only then makes the GameThread and
 * MainCanvas, which read those statics. The statics midlet, canvas and handler are how other
 * classes reach the Activity, its canvas and the UI thread. The lifecycle callbacks pass pause,
 * resume and destroy on to the canvas, and a pause also stores RATE_IT. The cross-promotion load
 * starts last; its listener fills gmgIcon.
 */
package com.talritia.b10vilgax;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;

import com.dalvoria.azagmglib.AzaGmg;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Activity that Android starts, in the place of the MIDlet: it sets the screen fields and the
 * density class that the game's classes read when they load, makes the surface thread and the
 * canvas, and hands the Activity's life to the canvas.
 */
public class MainMIDlet extends Activity
{
	/**
	 * Set at the start of onCreate and null before it, so RecordStore and the asset loads of Image
	 * fail if used earlier.
	 */
	public static MainMIDlet midlet;
	public static MainCanvas canvas;
	/**
	 * Bound to the main looper so the game thread can post UI work, as UtilsAndroid does.
	 */
	public static Handler handler;

	public static int Screen_width, Screen_height;
	public static int Screen_width_half, Screen_height_half;
	public static int Screen_width_quarter, Screen_height_quarter;
	public static int Screen_width_eigth, Screen_height_eighth;

	/** Density classes of a 240 by 320 base scaled by 2, 3 and 4.5; none is the base. */
	public static boolean ANDROID_MID_HIGH, ANDROID_HIGH, ANDROID_HUGE;

	/** There is no billing in this build, so the game is never paid for. */
	public static boolean PREMIUM = false;

	/** Asks for a rating after the logos; kept across launches by save(). */
	public static boolean RATE_IT = false;

	/** The cross-promotion icon that AzaGmg saved, or null. */
	public static Image gmgIcon;

	public Image bside, bcenter, bside_pre, bcenter_pre;

	public AzaGmg azaGmg;

	private static final String PREFS = "MainMIDlet";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		midlet = this;
		handler = new Handler(Looper.getMainLooper());
		RATE_IT = getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("RATE_IT", false);

		Display display = getWindowManager().getDefaultDisplay();
		Screen_width = display.getWidth();
		Screen_height = display.getHeight();
		// Shifts divide with rounding down: a width of 480 gives 240, 120 and 60.
		Screen_width_half = Screen_width >> 1;
		Screen_height_half = Screen_height >> 1;
		Screen_width_quarter = Screen_width >> 2;
		Screen_height_quarter = Screen_height >> 2;
		Screen_width_eigth = Screen_width >> 3;
		Screen_height_eighth = Screen_height >> 3;

		// The shorter side picks the class, whatever the orientation: 720 by 1280 gives 720, so
		// HIGH; 1080 or more is HUGE, 480 to 719 is MID_HIGH, and below 480 none is set and the
		// "mid/" folder is used.
		int side = Math.min(Screen_width, Screen_height);
		ANDROID_HUGE = side >= 1080;
		ANDROID_HIGH = !ANDROID_HUGE && side >= 720;
		ANDROID_MID_HIGH = !ANDROID_HUGE && !ANDROID_HIGH && side >= 480;

		String folder = ANDROID_HUGE ? "huge/" : ANDROID_HIGH ? "high/" : ANDROID_MID_HIGH ? "mid-high/" : "mid/";
		bside = Image.createImage(folder + "bside.png");
		bcenter = Image.createImage(folder + "bcenter.png");
		bside_pre = Image.createImage(folder + "bside_pre.png");
		bcenter_pre = Image.createImage(folder + "bcenter_pre.png");

		// The thread is not kept here; Device finds it among the surface holder's callbacks.
		new GameThread(this);
		canvas = new MainCanvas(this);

		if (!PREMIUM)
		{
			azaGmg = new AzaGmg(this, "b10vilgax", new AzaGmg.GmgListener()
			{
				public void onLoadListener()
				{
					loadGmgIcon();
				}
			});
		}
	}

	/** Makes gmgIcon from the icon file that AzaGmg saved, named after its url's last part. */
	private void loadGmgIcon()
	{
		// "Saved_Icon" in AzaGmg's own preference file holds the icon's url, and nothing is loaded
		// while it is absent.
		String icon = getSharedPreferences("AzaGMG", MODE_PRIVATE).getString("Saved_Icon", null);
		if (icon != null)
		{
			// Only the url's last part names the file: an icon url ending in "/other.png" is read
			// from android/data/<package>/other.png on external storage.
			String[] parts = icon.split("/");
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/android/data/"
					+ getClass().getPackage().getName() + "/" + parts[parts.length - 1]);
			if (bitmap != null)
			{
				gmgIcon = new Image(bitmap);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving comes before hideNotify, so RATE_IT is on disk even if the process is ended while
		// paused.
		save();
		canvas.hideNotify();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		canvas.showNotify();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		canvas.destroy();
	}

	/** Keeps the Android side settings; the game's own record is saved by Utils. */
	public static void save()
	{
		// commit writes at once rather than in the background.
		midlet.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("RATE_IT", RATE_IT).commit();
	}

	/** Opens an asset; a leading "/" of a MIDlet resource name is dropped. */
	public InputStream getResourceAsStream(String name) throws IOException
	{
		// "/mid/a.png" and "mid/a.png" open the same asset.
		return getAssets().open(name.startsWith("/") ? name.substring(1) : name);
	}

	/** Only the version is known, from the app's version name. */
	public String getAppProperty(String key)
	{
		// Every other key gives null, as does a failed lookup of the version.
		if (key.equals("MIDlet-Version"))
		{
			try
			{
				return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	public void vibrate(int ms)
	{
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(ms);
	}

	/** Where an ad network would show a full-screen ad. This build has none, so it shows none. */
	public void displayInterstitial()
	{
	}
}
