/*
 * Caches a record of game, icon and url read from a JSON object on a server, keeping the values in
 * the "AzaGMG" SharedPreferences and the icon image on external storage. The constructor first
 * checks that the saved icon file exists and decodes, and that LastUpdate is recent enough. If
 * both hold, it calls the listener at once; otherwise it starts downLoadAsync. The task fetches
 * and parses the JSON, downloads the icon if needed and commits everything together, then calls
 * the listener. The static started flag is shared by all instances and blocks overlapping loads
 * until one ends; onClick and getUrl read the stored url.
 */
package com.dalvoria.azagmglib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AzaGmg {

	/**
	 * 1000*60*60*24*5 = 432,000,000 ms, which is five days; the product is computed in int
	 * arithmetic, stays below the int maximum, and is then widened to long.
	 */
	long GMG_REFRESH_DELAY = 1000*60*60*24*5;

	/** The server, unless the system property gmg.url names another. */
	String GMG_JSON = System.getProperty("gmg.url", "https://cdn.gmg.example/gmg_cdn/");

	public static abstract class GmgListener
	{
		/**
		 * Called either synchronously from the constructor when the cache is fresh, or from
		 * onPostExecute after a download attempt.
		 */
		public abstract void onLoadListener();
	}

	GmgListener listener = null;

	Activity act;

	/**
	 * Static: while a load runs, further constructors keep their act and return at once, leaving
	 * that instance's listener unset.
	 */
	static boolean started = false;

	/**
	 * gmg is appended to GMG_JSON to form the request URL.
	 */
	public AzaGmg(Activity act, String gmg, GmgListener listener)
	{
		this.act = act;

		if(started) return;
		started = true;

		this.listener = listener;

		SharedPreferences pref = this.act.getSharedPreferences("AzaGMG", Activity.MODE_PRIVATE);

		String saved_icon = pref.getString("Saved_Icon", null);

		if(saved_icon != null)
		{
			try
			{
				// The icon is saved as a full URL, and its last path segment names the local file,
				// e.g. ".../img/icon.png" gives "icon.png".
				String temp[] = saved_icon.split("/");

				String package_path = act.getClass().getPackage().getName();
				// doInBackground builds this same directory path, so the two must stay in step.
				String file_path = Environment.getExternalStorageDirectory() + "/android/data/" + package_path + "/";

				File aux_file = new File(file_path + temp[temp.length-1]);

				if(!aux_file.exists()) saved_icon = null;

				Bitmap bitmap = BitmapFactory.decodeFile(file_path + temp[temp.length-1]);

				// A file that is missing or does not decode as a bitmap clears saved_icon, which
				// forces the download path.
				if(bitmap == null) saved_icon = null;

			} catch(Throwable ex) {ex.printStackTrace(); saved_icon = null;}
		}

		// When LastUpdate was never stored, -1 makes the elapsed time exceed the delay, so the
		// cache counts as stale.
		long last_update = pref.getLong("LastUpdate", -1);

		// cached icon is usable and the refresh delay has not elapsed yet
		if(saved_icon != null && (System.currentTimeMillis() - last_update <= GMG_REFRESH_DELAY))
		{
			if(this.listener != null) this.listener.onLoadListener();
			// Cleared here so that a later constructor can run the check again.
			started = false;
			return;
		}

		// gmg arrives as params[0].
		new downLoadAsync().execute(gmg);
	}

	public class downLoadAsync extends AsyncTask<String, Void, Boolean>
	{
		protected Boolean doInBackground(String... params)
		{
			try
			{
				OkHttpClient client = new OkHttpClient();

				Request request = new Request.Builder().url(GMG_JSON + params[0]).build();

				Response response = client.newCall(request).execute();

				String json = response.body().string();

				InputStream ios = new ByteArrayInputStream(json.getBytes(Charset.forName("UTF-8")));

				JsonReader reader;
				reader = new JsonReader(new InputStreamReader(ios, "UTF-8"));

				// A top-level object is expected, and only the game, icon and url fields are kept.
				reader.beginObject();

				String temp_game = null;
				String temp_icon = null;
				String temp_url = null;

				while(reader.hasNext())
				{
					String name = reader.nextName();
					if(name.equals("game")) temp_game = reader.nextString();
					else if(name.equals("icon")) temp_icon = reader.nextString();
					else if(name.equals("url")) temp_url = reader.nextString();
					else reader.skipValue();
				}

				SharedPreferences pref = act.getSharedPreferences("AzaGMG", Activity.MODE_PRIVATE);
				// Every put is staged and written only at commit, so any return or exception
				// before that point discards all of them, Saved_Icon included.
				SharedPreferences.Editor editor = pref.edit();

				if(temp_game != null) editor.putString("Saved_GMG", temp_game);

				if(temp_icon != null)
				{
					String temp[] = temp_icon.split("/");

					editor.putString("Saved_Icon", temp_icon);

					String file_name = temp[temp.length-1];

					String package_path = act.getClass().getPackage().getName();
					String file_path = Environment.getExternalStorageDirectory() + "/android/data/" + package_path + "/";

					File aux_file = new File(file_path + file_name);

					// An icon file that is already present is reused without a second request.
					if(!aux_file.exists())
					{
						client = new OkHttpClient();
						request = new Request.Builder().url(temp_icon).build();
						response = client.newCall(request).execute();
						// An error page is no icon: nothing is saved, so the next start fetches again.
						if(!response.isSuccessful())
						{
							response.close();
							throw new IOException("Icon: HTTP " + response.code());
						}
						InputStream is = response.body().byteStream();

						try
						{
							File dir = new File(file_path);
							if(!dir.exists())
							{
								dir.mkdir();
							}

							File file = new File(file_path + file_name);
							OutputStream bos = new FileOutputStream(file);

							// A failed transfer leaves no part of the file and commits nothing, so
							// the next start fetches it again.
							try
							{
								try
								{
									// Copies in 4096-byte chunks until read returns -1 at end of
									// stream.
									byte[] buff = new byte[4096];

									int len;

									while((len = is.read(buff)) != -1)
									{
										bos.write(buff, 0, len);
									}

									bos.flush();
								}
								finally
								{
									// Closing here, before the catch deletes the file, releases
									// the output handle first.
									bos.close();
								}
							} catch(Exception ex) {ex.printStackTrace(); file.delete(); return false;}
						}
						finally
						{
							is.close();
						}

					}

				}

				if(temp_url != null) editor.putString("Saved_Url", temp_url);
				reader.close();

				// LastUpdate is stamped only on the full success path, and this starts the refresh
				// window that the constructor checks.
				editor.putLong("LastUpdate", System.currentTimeMillis());

				editor.commit();

			} catch(IOException e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		protected void onPostExecute(Boolean res)
		{
			// Runs on the UI thread and calls the listener whether the result is true or false.
			if(listener != null) listener.onLoadListener();
			started = false;
		}
	}

	public void onClick()
	{
		// Reads Saved_Url fresh each time and does nothing until a fetch has stored one.
		SharedPreferences pref = this.act.getSharedPreferences("AzaGMG", Activity.MODE_PRIVATE);
		String saved_url = pref.getString("Saved_Url", null);
		if(saved_url != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(saved_url));
			act.startActivity(intent);
		}
	}

	public String getUrl()
	{
		SharedPreferences pref = this.act.getSharedPreferences("AzaGMG", Activity.MODE_PRIVATE);
		// Returns null until a fetch has stored a url.
		return pref.getString("Saved_Url", null);
	}

}
