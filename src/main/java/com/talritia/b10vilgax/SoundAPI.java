package com.talritia.b10vilgax;

import android.media.MediaPlayer;

public class SoundAPI {

	private MediaPlayer player;
	boolean paused = false;
	

	 /**
	  * Any current player is stopped and released first, so only one MediaPlayer is held at a time.
	  */
	 public void load(int offset, int duration, int sound)
	 {
		 try{
		   stop();
		   player = MediaPlayer.create(MainMIDlet.midlet,sound);
		  }
		 catch(Throwable ex) {ex.printStackTrace();}
	 }
	 
	 public void unload()
	 {
		 stop();
		 if(player != null)
			{
			 player = null;
			}
	 }
	 
	 public void play(int e, int b, boolean loop)
	 {
		 
		 if(player == null)
			{
				return;
			}
		 
		 try{
		 // Looping is only ever switched on here, never off.
		 if(loop)
		 player.setLooping(true);
		 player.start();
		 }
		  catch(Throwable ex) {ex.printStackTrace();}
	 }
	 
	 public boolean is_playing()
	 {
		 if(player != null)
		 return player.isPlaying() ;
		 
		 return false;
	 }
	 
	 public void stop()
	 {
		 if(player != null)
		 {
			 try{
				 player.stop();
				 // Stopping also releases and discards the player, so play() does nothing until
				 // load() is called again.
				 player.release();
				 player = null;
				}
				 catch(Throwable ex) {ex.printStackTrace();}
		}
	 }
	 
}
