/*
 * Lets game code open Android's share chooser with one static call from any thread, by posting the
 * Intent to MainMIDlet.handler.
 */
package com.talritia.b10vilgax;

import android.content.Intent;

/**
 * Android services that the MIDP code reaches by name.
 */
public class UtilsAndroid
{
	/**
	 * Opens the system share chooser with a plain text message. Called from the game thread, so the
	 * activity is started on the UI thread.
	 */
	public static void ShareGeneric(final String text, final String subject)
	{
		MainMIDlet.handler.post(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				// The chooser uses the subject as its title.
				MainMIDlet.midlet.startActivity(Intent.createChooser(intent, subject));
			}
		});
	}
}
