/*
 * Hosts the game on an Android SurfaceView and runs MainMIDlet.canvas.run() on its own thread,
 * which starts the first time the surface is created. It is registered as the view's surface
 * callback and its key and touch listener. It passes true screen sizes, key codes and touch points
 * into fields and methods of MainMIDlet.canvas and MainCanvas. While a game is being played,
 * touches are split into a left and a right half of the screen. requestRepaint reaches the view
 * through a static field, so recreateView must have run before any repaint.
 */
package com.talritia.b10vilgax;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public  class GameThread extends Thread implements SurfaceHolder.Callback, View.OnKeyListener, View.OnTouchListener {
	
	/** ---------------------------------------------------------
	 * This thread runs the game loop and forwards surface, key and
	 * touch events to the canvas
	 */
	public static boolean LANGUAGE_SELECTION = true;
	
  	public  Canvas canvas;
  
	/**
	 * Static so that the static requestRepaint can lock this view's surface. Each call to
	 * recreateView replaces it for every caller.
	 */
	private static  SurfaceView surfaceView;
	private MainMIDlet mainActivity;

	public GameThread(MainMIDlet mainMidlet){
		recreateView(mainMidlet);  
	}
	
	/**
	 * Focusable in touch mode so that key events still reach the key listener after the screen is
	 * touched. Once the view is set as content, surfaceCreated follows when its surface exists.
	 */
	void recreateView(MainMIDlet mainMidlet) {
		mainActivity					= mainMidlet;
 		surfaceView 					= new SurfaceView(mainMidlet);   
  		surfaceView.getHolder().addCallback(this);
  		surfaceView.setFocusable(true);
  		surfaceView.setFocusableInTouchMode(true);
  		surfaceView.setOnKeyListener(this); 
  		surfaceView.setOnTouchListener(this); 
  		mainMidlet.setContentView(surfaceView);
	}
	
    /**
     * surfaceCreated fires again whenever the surface is rebuilt. Thread.start throws
     * IllegalThreadStateException if it is called a second time, so this flag keeps it to one
     * call.
     */
    private boolean threadStarted=false;  

   	@Override
    public void run() { 
   		runGameLoop();
	}
   
	   @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int trueScreenWidth, int trueScreenHeight) {
		   // Only the sizes are kept. The pixel format is ignored.
		   MainCanvas.trueScreenWidth = trueScreenWidth;
		   MainCanvas.trueScreenHeight = trueScreenHeight;
	   }

		@Override
		public void surfaceCreated(SurfaceHolder holder) {	
	    	if(!this.threadStarted) {
	    		this.threadStarted=true;
	    		this.start();
	    	}
		}

		

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		/**
		 * Blocks this thread for as long as the canvas loop runs.
		 */
		public void runGameLoop(){
 			MainMIDlet.canvas.run();
		}
		
		
 		
	    
 
		  
	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {

	    	// && binds tighter than ||, so this reads DOWN || (UP && not BACK). A back press
	    	// enters the branch, while a back release skips it and returns false.
	    	if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK) { 
	    		  
	    		if(keyCode == KeyEvent.KEYCODE_BACK){ // Android back button is sent as key code -7
		            	MainMIDlet.canvas.keyPressed(-7);
		            return true;
	    		}
	    		
	    		else
	    		if(event.getAction() == KeyEvent.ACTION_DOWN) { 
 		            // The raw Android key code is passed on unchanged.
 		            MainMIDlet.canvas.keyPressed(event.getKeyCode());
	    		} 
	    		
	    		else {
		 			MainMIDlet.canvas.keyReleased(event.getKeyCode());
			    }  
	    		
		    }
	    	        
	        // Only a back press is consumed. Every other key returns false, so other handlers
	        // still see it.
	        return false;
		}
 		   
	    /**
	     * Pointer ids of the finger holding each half, or -1 when no finger is there.
	     */
	    int pointerleft = -1, pointerright = -1;
	       
	    @Override
	    public boolean onTouch(View v, MotionEvent e) {
	    	
	        int xPos 		= Math.round(e.getX());
	        int yPos 		= Math.round(e.getY());
	    	
			// For POINTER_DOWN and POINTER_UP this gives the finger that changed. For MOVE it
			// gives 0, which is why the left finger is looked up.
			int	index = e.getActionIndex(); 
			// Fingers are kept by pointer id, which stays with a finger while others lift; a move
			// is read at the left finger's own place.
			if (e.getActionMasked() == MotionEvent.ACTION_MOVE && pointerleft >= 0 && e.findPointerIndex(pointerleft) >= 0)
				index = e.findPointerIndex(pointerleft);
			int id = e.getPointerId(index);
			
	        xPos 		= Math.round(e.getX(index));
	        yPos 		= Math.round(e.getY(index)); 
	    	
	    	switch (e.getActionMasked() & MotionEvent.ACTION_MASK) {
			    case MotionEvent.ACTION_DOWN:
			    
					// Gameplay test, shared by every case below. The screen splits at
					// Screen_width>>1, so at a width of 800, x 399 goes left and x 400 goes right.
					if(MainCanvas.current_state==16 && (Game.state_current==0 || (Game.state_current>=16 && Game.state_current<=22)) && Game.Playing){
						if(xPos< (MainMIDlet.Screen_width>>1)){		//LEFT
			    			MainMIDlet.canvas.pointerPressedLeft[0] = xPos;
			    			MainMIDlet.canvas.pointerPressedLeft[1] = yPos;
			    			
					    	// The id is remembered so the matching release can be routed back
					    	// to this side.
					    	pointerleft=id;

						}
		    			else
						if(xPos>=(MainMIDlet.Screen_width>>1)){	//RIGHT
					    	pointerright=id;
			    			MainMIDlet.canvas.pointerPressedRight[0] = xPos;
			    			MainMIDlet.canvas.pointerPressedRight[1] = yPos;
						}
			    	}
			    	else{
			    		MainMIDlet.canvas.pointerPressed[0] = xPos;
			    		MainMIDlet.canvas.pointerPressed[1] = yPos;
			    	}

					break;
					
			    case MotionEvent.ACTION_UP:
					if(MainCanvas.current_state==16 && (Game.state_current==0 || (Game.state_current>=16 && Game.state_current<=22)) && Game.Playing){
						// A release is matched to the left id first, then to the right id. A
						// finger matching neither writes its point to both release arrays.
						if(pointerleft==id){
			    			MainMIDlet.canvas.pointerReleasedLeft[0] = xPos;
			    			MainMIDlet.canvas.pointerReleasedLeft[1] = yPos;
			    			pointerleft=-1;			    			
						}
		    			else
						if(pointerright==id){
		    				MainMIDlet.canvas.pointerReleasedRight[0] = xPos;
		    				MainMIDlet.canvas.pointerReleasedRight[1] = yPos;
		    				pointerright=-1;
						}
						else{
							MainMIDlet.canvas.pointerReleasedLeft[0] = xPos;
			    			MainMIDlet.canvas.pointerReleasedLeft[1] = yPos;
							MainMIDlet.canvas.pointerReleasedRight[0] = xPos;
		    				MainMIDlet.canvas.pointerReleasedRight[1] = yPos;

						}
			    	}
			    	else{
			    		// Outside gameplay, every finger shares the single press and release
			    		// arrays.
			    		MainMIDlet.canvas.pointerReleased[0] = xPos;
			    		MainMIDlet.canvas.pointerReleased[1] = yPos;
			    	}
			    
					break;
				   
			    // A second or later finger follows the same split as the first.
			    case MotionEvent.ACTION_POINTER_DOWN:		   
					if(MainCanvas.current_state==16 && (Game.state_current==0 || (Game.state_current>=16 && Game.state_current<=22)) && Game.Playing){
						if(xPos< (MainMIDlet.Screen_width>>1)){		//LEFT
					    	pointerleft=id;
							MainMIDlet.canvas.pointerPressedLeft[0] = xPos;
			    			MainMIDlet.canvas.pointerPressedLeft[1] = yPos;

						}
		    			else
						if(xPos>=(MainMIDlet.Screen_width>>1)){	//RIGHT
					    	pointerright=id;
							MainMIDlet.canvas.pointerPressedRight[0] = xPos;
			    			MainMIDlet.canvas.pointerPressedRight[1] = yPos;
						}
					}
			    	else{
			    		MainMIDlet.canvas.pointerPressed[0] = xPos;
			    		MainMIDlet.canvas.pointerPressed[1] = yPos;
			    	}
					break;
				   
			    case MotionEvent.ACTION_POINTER_UP:

					if(MainCanvas.current_state==16 && (Game.state_current==0 || (Game.state_current>=16 && Game.state_current<=22)) && Game.Playing){
						if(pointerleft==id){
			    			MainMIDlet.canvas.pointerReleasedLeft[0] = xPos;
			    			MainMIDlet.canvas.pointerReleasedLeft[1] = yPos;
			    			pointerleft=-1;			    			
						}
		    			else
						if(pointerright==id){
		    				MainMIDlet.canvas.pointerReleasedRight[0] = xPos;
		    				MainMIDlet.canvas.pointerReleasedRight[1] = yPos;
		    				pointerright=-1;
						}
						else{
							MainMIDlet.canvas.pointerReleasedLeft[0] = xPos;
			    			MainMIDlet.canvas.pointerReleasedLeft[1] = yPos;
							MainMIDlet.canvas.pointerReleasedRight[0] = xPos;
		    				MainMIDlet.canvas.pointerReleasedRight[1] = yPos;

						}
			    	}
			    	else{
			    		MainMIDlet.canvas.pointerReleased[0] = xPos;
			    		MainMIDlet.canvas.pointerReleased[1] = yPos;
			    	}
					break;
			    case MotionEvent.ACTION_MOVE:
						// only drags of the left-side pointer are forwarded while playing
						if(MainCanvas.current_state==16 && (Game.state_current==0 || (Game.state_current>=16 && Game.state_current<=22)) && Game.Playing
								&& xPos< (MainMIDlet.Screen_width>>1) && pointerleft==id){
			    			MainMIDlet.canvas.pointerDragged[0] = xPos;
			    			MainMIDlet.canvas.pointerDragged[1] = yPos;
			    		}
		            
					break;
				}
	    	
		    // Returning true consumes every touch. Android sends the rest of a gesture only after
		    // its DOWN has been consumed.
		    return true;
	    }
	
	    
	    /**
	     * lockCanvas returns null while the surface is unavailable. The loop retries every 250 ms,
	     * so the caller blocks until a canvas is obtained, and an interrupt is printed and the
	     * wait goes on.
	     */
	    static void requestRepaint(MainCanvas mainCanvas) {
	        Canvas canvas = null;
	        try {
	            while(canvas==null){
	                canvas = surfaceView.getHolder().lockCanvas();
	                if(canvas==null) {
	                    try {
	                        Thread.sleep(250);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	            mainCanvas.onDraw(canvas);

	        } finally {
	            // Runs even if onDraw throws, so the locked canvas is always posted back to the
	            // surface.
	            if (canvas != null) {
	                surfaceView.getHolder().unlockCanvasAndPost(canvas);
	            }
	        }  
	    }
}
