/*
 * Runs the game's screen. A loop in run measures the frame time, drains the pointer events queued
 * in the pointer* slots, advances the game, requests a repaint and sleeps so each pass takes about
 * 16 ms. Pointer events become the same raw key codes that hardware keys use, and keyPressed and
 * keyReleased map those codes to KEY_* bits in the shared KEY_BUFFER, then forward them to the
 * menu or the game according to current_state. paint draws only after run has set paint_it,
 * picking the loading text, the game, the menu or a logo or first-launch screen; set_state
 * switches between these and builds the menu or game as needed. Fixed-point sine, atan and
 * distance helpers turn a drag on the left side of the screen into one of eight joystick
 * directions, while a press on the right side acts as fire.
 */
package com.talritia.b10vilgax;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Display;

import java.util.Locale;
import java.util.Vector;

/**
 * The touch button lists, the key buffer, the current state and the timing values are static, so
 * every instance shares them and the static helpers reach them without a reference.
 */
public class MainCanvas {

    public static final boolean SOME_TEST = false;

    /**
     * Holds the Graphics in use only while paint runs, because paint sets it back to null on exit,
     * so each onDraw call wraps its canvas in a new Graphics.
     */
    public static Graphics graphics;
    public Game game;

    private Graphics offGfx;
    private Image offImg;
    private Canvas canvas;
    /**
     * Setting finished ends the while loop in run after its current pass.
     */
    public boolean finished, draw_please_wait_blank;
    public static MainMIDlet midlet;
    public boolean draw_please_wait;
    private static final int SINE_COUNT = 45;

    // Touch variables
    public static final int TOUCH_MENU = 0;
    /**
     * Tappable areas built by the current screen; keyPressed empties the list, so a screen that
     * adds buttons only when the list is empty rebuilds them on the next paint.
     */
    public static Vector touchButtons = new Vector();
    /**
     * Corner command areas; paint empties this list at the start of every frame and draw_commands
     * adds the ones that frame draws, so the areas always match what is on screen.
     */
    public static Vector touchSoftButtons = new Vector();
    /**
     * Button type of the last tapped touch button, or -1 when none; pointerPressed sets it and the
     * first-launch screens read it, then reset it.
     */
    public static int Touch_selected = -1;
    public static int touchState = -1;
    public static int touch_key;
    public static boolean touch_on;
    public static int touch_y;

    /**
     * Milliseconds between the last two logic passes in run; the game step caps it at 70.
     */
    public static int delta_time = 1;
    public static int frames;
    public boolean paused;
    public static AnimatedSprite sprite_menu = null;
    public static AnimatedSprite sprite_load = null;
    private Image bg_image;
    public static int menu_frame_dt_acum = 0;
    public static int menu_frame_current = 0;
    public static int menu_corner_width = 0;
    public static int menu_corner_height = 0;
    public static int menu_corner_width_double = 0;
    public static int menu_corner_height_double = 0;

    /**
     * Icon cell size follows the density flags: the huge layout gets 80 by 72, the high and
     * mid-high layouts 60 by 54, and any other 40 by 36, so on a high layout BOTTOM_BAR_HEIGHT is
     * 58.
     */
    public static final int ICON_WIDTH = MainMIDlet.ANDROID_HUGE?80:((MainMIDlet.ANDROID_HIGH||MainMIDlet.ANDROID_MID_HIGH)?60:40);
    public static final int ICON_HEIGHT = MainMIDlet.ANDROID_HUGE?72:((MainMIDlet.ANDROID_HIGH||MainMIDlet.ANDROID_MID_HIGH)?54:36);
    public static final int BOTTOM_BAR_HEIGHT        = (ICON_HEIGHT + 4);

    static public int trueScreenWidth = 0;
    static public int trueScreenHeight = 0;

    private long delay;
    public static int cursor_pos          = 0;
    public static boolean call_key_clear  = false;

    public static final int ARROW_ANIMATION_NORMAL = 0;
    public static final int ARROW_ANIMATION_MIRRORED = 1;

    public static String debug = "";
    public static long pointer_time     = 0;
    public void set_left_cmd(String new_cmd) {}
    public void set_right_cmd(String new_cmd) {}

     static int clickposx = -100;
     static int clickposy = -100;
     static boolean menuisdown = false;
     static int DragStartposy= -100;
     static int DragOldy    = -100;

     static int paintcount=0;

    static int StatingPointCircleX = -300;
    static int StatingPointCircleY = -300;

    static int CurrentPointCircleX = -300;
    static int CurrentPointCircleY = -300;

    static int StatingPointFireX = -300;
    static int StatingPointFireY = -300;

    static boolean TouchisDown = false;
    static boolean FireisDown = false;


    // Key bits
    public static final int KEY_MASK        = 0xFFFFFFFF;    
/**
 * Each key owns one bit: the directions and fire use bits 11 to 15, the two command keys bits 16
 * and 17, and the digit keys bits 18 to 27, so keys held together can be ORed into one int.
 */
public static final int KEY_CMD_LEFT    = (1 << 16);
public static final int KEY_CMD_RIGHT   = (1 << 17);
public static final int KEY_NUM0        = (1 << 18);
public static final int KEY_NUM1        = (1 << 19);
public static final int KEY_NUM2        = (1 << 20);
public static final int KEY_NUM3        = (1 << 21);
public static final int KEY_NUM4        = (1 << 22);
public static final int KEY_NUM5        = (1 << 23);
public static final int KEY_NUM6        = (1 << 24);
public static final int KEY_NUM7        = (1 << 25);
public static final int KEY_NUM8        = (1 << 26);
public static final int KEY_NUM9        = (1 << 27);
public static final int KEY_LT          = (1 << 14);
public static final int KEY_RT          = (1 << 13);
public static final int KEY_UP          = (1 << 11);
public static final int KEY_DN          = (1 << 12);
public static final int KEY_FIRE        = (1 << 15);
/**
 * Last ASCII letter code pressed (A to Z or a to z); keyReleased sets it back to 0.
 */
public static int key_raw = 0;


public static int  key_cheat = 0;
/**
 * Bits of the keys pressed. A command key replaces the whole value, while any other key is ORed
 * in; keyReleased never clears bits here, and only key_clear, key_check_and_clear or a direct
 * reset does.
 */
public static int    KEY_BUFFER      = 0;

    public static boolean screenTouched;

    // Time control
    public static int BBKey;
    public static long BBtime = 0;
    long startTime;
    int time;

    private int actionKey = 0;
    private int bbAction = 0;
    private int bbRepeat = 0;
    private boolean n95quit = false;

    /**
     * Time of the last logic pass; showNotify and set_state reset it, so the first delta_time
     * after a resume or a state change leaves out the time spent away.
     */
    private long last_logic_call;
    
    /**
     * Handshake between run and paint: run sets it before asking for a repaint, paint draws
     * content only while it is true, and both paint and run clear it afterwards.
     */
    private boolean paint_it;

    /**
     * KEY_* bits collected by keyReleased from every release, for code that reads call_key_clear
     * to clear them later.
     */
    public static int keys_to_clear = 0;

    /**
     * Main states take separate bits; STATE_OTHERS marks the logo and first-launch substates
     * below, which all keep bit 64 set, so (state & STATE_OTHERS) != 0 picks out any of them.
     */
    public final static int STATE_INGAME              = 16;
    public final static int STATE_MENU                = 32;
    public final static int STATE_OTHERS              = 64;
    public final static int STATE_TRANSITION          = 128;

    public final static int SUBSTATE_GFLOGO           = 64;
    public final static int SUBSTATE_TURNERLOGO       = 65;
    public final static int SUBSTATE_FIRST_LOAD_LANG  = 66;
    public final static int SUBSTATE_FIRST_LOAD_SND  = 67;


    public static int current_state;
    public static Menu menu;

    /**
     * Angles in radians as fixed point with PRECISION fraction bits: PI is about 3.1416 times
     * 1024, and PI_Q, PI_34 and PI_DOUBLE are its quarter, three quarters and double.
     */
    public static final int PI = 3217;
    public static final int PI_Q = 804;
    public static final int PI_DOUBLE = 6434;
    public static final int PI_34 = 2412;

    public static final int PI_DEGREES = 180;
    public static final int PI_DEGREES_DOUBLE = 360;
    public static final int PI_DEGREES_HALF = 90;


    /**
     * Number of fraction bits that atan uses when it scales its ratio.
     */
    public static int PRECISION  = 10;



  /**
   * Adds a hit area for the current screen; trimToSize keeps the Vector's backing array no larger
   * than its contents.
   */
  public static void addTouchButton(int x, int y, int width, int height , int touchAction , int touchButtonType , int TouchButton_Show_Type){
    touchButtons.addElement(new TouchButtons(x, y, width, height, touchAction, touchButtonType,TouchButton_Show_Type));

    touchButtons.trimToSize();
    }

  public static void addTouchSoftButton(int x, int y, int width, int height , int touchAction , int touchButtonType , int TouchButton_Show_Type){
        touchSoftButtons.addElement(new TouchButtons(x, y, width, height, touchAction, touchButtonType,TouchButton_Show_Type));
        touchSoftButtons.trimToSize();
    }

    /**
     * Waits until the display reports its size, reads app properties, starts Utils and loads the
     * shared icon sheet, then picks the first screen. On a first launch it also chooses a language
     * from the system locale, turns sound on and saves the settings.
     */
    public MainCanvas(MainMIDlet midlet2)
    {
        MainCanvas.midlet = midlet2;
        
        // Polls every 500 ms until both the width and the height are nonzero, because later layout
        // reads them; an interrupt only logs and the loop tries again.
        while(true){
            if ((trueScreenHeight==0)||(trueScreenWidth==0))
            {
                try {
                    Thread.sleep(500);
                        Display display = MainMIDlet.midlet.getWindowManager().getDefaultDisplay();
                            trueScreenWidth=display.getWidth();
                            trueScreenHeight=display.getHeight();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                break;
            }
        }

        try
        {
            // When the version property is missing, Utils.game_version keeps its earlier value; an
            // exception here sets LANG_DEFAULT to -1.
            final String game_version = midlet.getAppProperty("MIDlet-Version");
            if (game_version != null)
            {
                Utils.game_version = game_version;
            }
            
            midlet.getAppProperty("default-lang");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utils.LANG_DEFAULT  = -1;
        }

        Utils.initialize(this);

        // icons is static, so the sheet loads once per process even if the canvas is built again.
        if (icons == null)
        {
            icons = Utils.load_image(PNG_ICON, 0);
        }

        if (Utils.game_first_launch)
        {
            cursor_pos = 0;
            // With several languages, the locale's language code picks the index: it gives 4, es
            // 1, de 2, pt 5, fr 3, and any other code 0; then game_lang and lang_init both get
            // that index.
            if (Utils.LANG_COUNT > 1)
            {
                final String langcode = Locale.getDefault().getLanguage();

                if(langcode.equals("it")){
                    Utils.game_lang = 4;
                    Utils.lang_init((byte)4);
                }else if(langcode.equals("es")){
                Utils.game_lang = 1;
                Utils.lang_init((byte)1);
                }else if (langcode.equals("de")){
                    Utils.game_lang = 2;
                Utils.lang_init((byte)2);
                }else if (langcode.equals("pt")){
                Utils.game_lang = 5;
                Utils.lang_init((byte)5);
                }else if (langcode.equals("fr")){
                    Utils.game_lang = 3;
                    Utils.lang_init((byte)3);
                }else{
                Utils.game_lang = 0;
                Utils.lang_init((byte)0);

                }

                // Both branches mark the first launch done, turn sound on, go to the first logo
                // screen and write the settings record at once, so a later start takes the else
                // branch below.
                Utils.game_first_launch = false;
                force_paint_loading(true);
                paint_loading(graphics);
                Utils.game_sound = true;
                set_state(SUBSTATE_TURNERLOGO);
                Utils.recordset_dataGameWrite(true);
            }
            else
            {
                Utils.game_first_launch = false;
                force_paint_loading(true);
                paint_loading(graphics);
                Utils.game_sound = true;
                set_state(SUBSTATE_TURNERLOGO);
                Utils.recordset_dataGameWrite(true);
            }
        }
        else
        {
            set_state(SUBSTATE_TURNERLOGO);
        }

        // sizeChanged has an empty body here, so this call has no effect in this class.
        sizeChanged(getWidth(), getHeight());
    }

    /**
     * Stops the run loop and saves the record set; it does not exit the process, unlike exit_game.
     */
    public final void destroy()
    {
        finished=true;
        Utils.recordset_update(false);
    }

   
    protected void sizeChanged(int width, int height)  {}

    public int getWidth(){
        return MainMIDlet.Screen_width;
    }

    public int getHeight(){
        return MainMIDlet.Screen_height;
    }

    /**
     * Gives the view's canvas to a Graphics wrapper and paints with it; paint sets graphics back
     * to null afterwards, so a new wrapper is made on each call.
     */
    protected void onDraw(Canvas canvas)
    {
        this.canvas = canvas;
        if (graphics == null)
        {
            graphics = new Graphics(this.canvas);
        }
        else
        {
            graphics.setCanvas(this.canvas);
        }
        paint(graphics);
    }

    /**
     * Saves first, then frees sounds and writes the records before System.exit ends the process,
     * so nothing after this call runs.
     */
    public final void exit_game()
    {
        MainMIDlet.save();
        Utils.snd_unload_all();
        Utils.recordset_update(false);
        Utils.canvas = null;
        finished = true;
        System.exit(0);
    }

    /**
     * On return to the foreground it clears held keys, resets the logic clock so delta_time does
     * not include the time away, and restarts the music that matches the current state.
     */
    protected void showNotify()
    {
        paused = false;
        Game.draw_something_one_time = true;
        KEY_BUFFER = 0;
        if(!paused)
        {
            last_logic_call = System.currentTimeMillis();
            if (current_state == STATE_MENU)
            {
                Utils.snd_play(Utils.SND_MENU, true);
            }
            else if (current_state == STATE_INGAME && Game.stage_music != 0)
            {
                Utils.snd_play(Game.stage_music, true);
            }
            // Clearing paint_it lets the next run pass schedule a fresh frame instead of waiting
            // for a paint that may never come.
            paint_it = false;
            System.gc();
        }

        if (current_state == STATE_INGAME)
        {
            // Releases the game's held keys so that no key pressed before the pause stays down.
            Game.key_free();
        }


    }

    /**
     * Clears held keys on going to the background and stops the game if it is not already paused.
     */
    protected void hideNotify()
    {
        Game.draw_something_one_time = true;
        if(!paused)
        {
            KEY_BUFFER = 0;
            stop();
        }

        KEY_BUFFER = 0;
        if (current_state == STATE_INGAME)
        {
            Game.key_free();
        }
    }

    /**
     * paused is set before hideNotify is called, so the nested hideNotify skips its call back to
     * stop and the two methods do not loop.
     */
    public void stop()
    {
        paused=true;
        if (game!=null)
        {
            game.stop();
        }
        
        Utils.snd_stop_all();
        hideNotify();
    }

    /**
     * Main loop, which repeats until finished. Each pass handles at most one queued press, drag or
     * release, plus the left and right half events, steps the game and then sleeps to fill about
     * 16 ms; an exception ends the loop.
     */
    public final void run()
    {
        try
        {
            while(!finished)
            {
                long currentTime = System.currentTimeMillis();

                if(!paint_it)
                {
                    // Time since the previous pass, for example 33 when passes are 33 ms apart;
                    // the game step caps it at 70.
                    delta_time = (int) (currentTime - last_logic_call);
                    last_logic_call = currentTime;

                    Utils.snd_process();

                    // paint_it is set before the repaint request, because paint ignores a frame
                    // unless the flag is already true.
                    paint_it = true;
                    GameThread.requestRepaint(this);

                    boolean isCallPointerReleased = false;


                    // Pointer management
                    if (pointerPressed[0] != -150)
                    {
                        pointerPressed(pointerPressed[0], pointerPressed[1]);
                        pointerPressed[0] = -150;
                    }
                    else
                      if (pointerDragged[0] != -150)
                        {
                            // A drag slot is cleared only when pointerDragged returns true; on a
                            // direction change it returns false, so the same drag runs again on
                            // the next pass and presses the new direction.
                            if (pointerDragged(pointerDragged[0], pointerDragged[1]))
                            {
                                pointerDragged[0] = -150;
                            }
                        }
                        else
                          if (pointerReleased[0] != -150)
                            {
                                pointerReleased(pointerReleased[0], pointerReleased[1]);
                                pointerReleased[0] = -150;
                            }

                    // A left-side press that lands on a soft key or a touch button acts as a
                    // normal tap and is released at the end of this pass; anywhere else it anchors
                    // the joystick.
                    if (pointerPressedLeft[0] != -150)
                    {
                        if (isInSoft(pointerPressedLeft[0],pointerPressedLeft[1])) {
                            pointerPressed(pointerPressedLeft[0], pointerPressedLeft[1]);
                            isCallPointerReleased=true;
                        } else if (!isInTouch(pointerPressedLeft[0],pointerPressedLeft[1])) {
                            LeftPointerPressed(pointerPressedLeft[0], pointerPressedLeft[1]);
                        } else {
                            pointerPressed(pointerPressedLeft[0], pointerPressedLeft[1]);
                            isCallPointerReleased=true;
                        }
                        pointerPressedLeft[0] = -150;
                    }
                    // Right-side presses follow the same routing, except that a press outside
                    // every button becomes fire through RightPointerPressed.
                    if (pointerPressedRight[0] != -150)
                    {
                        if (isInSoft(pointerPressedRight[0],pointerPressedRight[1])){
                            pointerPressed(pointerPressedRight[0], pointerPressedRight[1]);
                            isCallPointerReleased=true;
                        }else
                        if (!isInTouch(pointerPressedRight[0],pointerPressedRight[1])) {
                            RightPointerPressed(pointerPressedRight[0], pointerPressedRight[1]);
                        } else {
                            pointerPressed(pointerPressedRight[0], pointerPressedRight[1]);
                            isCallPointerReleased=true;
                        }
                        pointerPressedRight[0] = -150;
                    }

                    if (pointerReleasedLeft[0] != -150)
                    {

                        LeftPointerReleased(pointerReleasedLeft[0], pointerReleasedLeft[1]);
                        pointerReleasedLeft[0] = -150;
                    }
                    if (pointerReleasedRight[0] != -150)
                    {
                        RightPointerReleased(pointerReleasedRight[0], pointerReleasedRight[1]);
                        pointerReleasedRight[0] = -150;
                    }


                      
                    // Periodic call management
                    if(!paused)
                      {                

                        // Only the game is advanced here; the menu advances inside paint, which
                        // passes delta_time to paint_and_process.
                        switch (current_state)
                        {
                            case STATE_INGAME:
                                // A long stall such as 200 ms advances the game by only 70 ms, so
                                // objects do not jump far after a pause in the loop.
                                if (delta_time > 70)
                                {
                                    delta_time = 70;
                                }
                                game.process(delta_time);

                                break;
                        }                    
                      }
                    
                        // Releases the keys that a button press could have set, within the same
                        // pass; a held joystick keeps its direction.
                        if(isCallPointerReleased)
                            pointerReleased(0, 0);
                        
                        
                      }
                   

                    GameThread.yield();
                    paint_it=false;

                // Pads each pass to 16 ms: a pass that took 5 ms sleeps 11. startTime starts at 0,
                // so on the first pass elapsed is huge and no sleep happens.
                long elapsed = System.currentTimeMillis() - startTime;
                if(elapsed < 16)
                {
                    try
                    {
                        Thread.sleep(16 - elapsed);
                    } catch (InterruptedException e) {
                       e.printStackTrace();
                     }
                }

                startTime = System.currentTimeMillis();
                }
            }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }





   /**
    * Draws a plus sign centred on (x, y); the lines run to x + 2s and y + 2s, and the square clip
    * from (x - s, y - s) with side 2s trims each arm to length s.
    */
   final void drawCross(Graphics g, int x, int y, int s)
   {
	   int x0 = x - s;
	   int y0 = y - s;
	   int s2=s<<1;
        g.setClip(x0, y0, s2, s2);
        g.drawLine(x0, y, x+s2, y);
        g.drawLine(x, y0, x, y+s2);

   }

    /**
     * Releases fire, the four plain directions and both command keys; while the joystick is held,
     * its directions stay down until LeftPointerReleased runs.
     */
    public void pointerReleased(int x, int y)
    {
        screenTouched = false;
        keyReleased(12);
        // A held joystick keeps its direction; it lets it go when its own finger lifts.
        if (!TouchisDown)
        {
            keyReleased(9);
            keyReleased(11);
            keyReleased(13);
            keyReleased(15);
        }
        keyReleased(-6);
        keyReleased(-7);
    }

    //touches
    public boolean isInSoft(int pointerx, int pointery) {
        if ((touchSoftButtons != null)&&(touchSoftButtons.size() > 0)) {
        for (int i=0; i < touchSoftButtons.size(); i++) {
            if (isInsideRect(((TouchButtons)touchSoftButtons.elementAt(i)).getTouchButtonRect(), pointerx, pointery)) 
                return true;
      }
    }
    return false;
    }

    /**
     * Same test as isInSoft, made against the current screen's touch buttons.
     */
    public boolean isInTouch(int pointerx, int pointery) {
        if ((touchButtons != null)&&(touchButtons.size() > 0)) {
        for (int i=0; i < touchButtons.size(); i++) {
            if (isInsideRect(((TouchButtons)touchButtons.elementAt(i)).getTouchButtonRect(), pointerx, pointery)) 
                return true;
      }
    }
    return false;
    }

    /**
     * Turns a tap into key presses: soft keys are checked first, then the screen's buttons, and
     * the first area hit wins. While Game.state_current is from 350 to 354, the raw point goes to
     * the minigame instead.
     */
    public void pointerPressed(int x, int y)
    {
    	screenTouched=true;
        
        // This check comes before the button tests, so during these states no soft key or touch
        // button reacts.
        if (Game.state_current >= 350 && Game.state_current < 355)
        {
            Game.Minigame_touch(x, y);
            return;
        }

        if ((touchSoftButtons != null)&&(touchSoftButtons.size() > 0))
        {
            for (int i=0; i < touchSoftButtons.size(); i++)
            {              
                if (isInsideRect(((TouchButtons)touchSoftButtons.elementAt(i)).getTouchButtonRect(), x, y))
                {
                    // A command area presses -6 or -7; clearing the selection and the button list
                    // makes the next screen start with no stale buttons.
                    if(((TouchButtons)touchSoftButtons.elementAt(i)).getTouchButtonsAction() == KEY_CMD_LEFT){
                        keyPressed(-6);
                        MainCanvas.Touch_selected = -1;
                        touchButtons.removeAllElements();
                        return;
                    }
                    else
                    if(((TouchButtons)touchSoftButtons.elementAt(i)).getTouchButtonsAction() == KEY_CMD_RIGHT){
                        keyPressed(-7);
                        MainCanvas.Touch_selected = -1;
                        touchButtons.removeAllElements();
                        return;
                    }
                
                
                }
            }
        } 
        
        
        if ((touchButtons != null)&&(touchButtons.size() > 0))
        {
            for (int i=0; i < touchButtons.size(); i++)
            {
                if (isInsideRect(((TouchButtons)touchButtons.elementAt(i)).getTouchButtonRect(), x, y))
                {
                    // An action-0 button confirms with fire only when it is already the selected
                    // type, so on a screen that does not read Touch_selected, the first tap
                    // selects and a second tap on the same button confirms.
                    if((((TouchButtons)touchButtons.elementAt(i)).getTouchButtonsAction() == 0 )&&(MainCanvas.Touch_selected == ((TouchButtons)touchButtons.elementAt(i)).getTouchButtonType())){
                        keyPressed(12);
                        MainCanvas.Touch_selected = -1;
                        touchButtons.removeAllElements();                            
                        return;
                    }else if(((TouchButtons)touchButtons.elementAt(i)).getTouchButtonsAction() == -55)
                    {
                        MainMIDlet.midlet.azaGmg.onClick();
                        return;
                    }
                    else if(((TouchButtons)touchButtons.elementAt(i)).getTouchButtonsAction() == -56 )
                    {
                        UtilsAndroid.ShareGeneric(MainMIDlet.midlet.getResources().getString(R.string.share),"Ben 10 Vengeance of Vilgax");
                        return;
                    }
                    else
                    if(((TouchButtons)touchButtons.elementAt(i)).getTouchButtonsAction() == KEY_FIRE){
                        keyPressed(12);
                        MainCanvas.Touch_selected = -1;
                        touchButtons.removeAllElements();                            
                        return;
                    }                      
                    else
                    if(((TouchButtons)touchButtons.elementAt(i)).getTouchButtonsAction() == KEY_NUM0){
                        keyPressed(7);
                        MainCanvas.Touch_selected = -1;
                        touchButtons.removeAllElements();                            
                        return;
                    }
                    // A hit with any other action only records the button type; the first-launch
                    // screens read it on the next paint and confirm at once.
                    MainCanvas.Touch_selected = ((TouchButtons)touchButtons.elementAt(i)).getTouchButtonType();
                    return;
                }
            }
        }
    }

    /**
     * Anchors the joystick where the finger went down; drags measure from this point, and the knob
     * starts there.
     */
    public void LeftPointerPressed(int x, int y){
        TouchisDown=true;
        StatingPointCircleX=x;
        StatingPointCircleY=y;
        CurrentPointCircleX=x;
        CurrentPointCircleY=y;
    }
    /**
     * Presses fire at once and records where; fire stays down until RightPointerReleased.
     */
    public void RightPointerPressed(int x, int y){
        FireisDown=true;
        keyPressed(12);
        StatingPointFireX=x;
        StatingPointFireY=y;
    }
    /**
     * Releases all eight direction codes, and releasing a diagonal also releases its horizontal
     * key, so nothing stays held whatever direction was active; it then marks no direction as
     * held.
     */
    public void LeftPointerReleased(int x, int y){
        if (TouchisDown){
            keyReleased(8);
            keyReleased(10);
            keyReleased(14);
            keyReleased(16);

            keyReleased(13);
            keyReleased(9);
            keyReleased(11);
            keyReleased(15);
            OldLeftDirection = -1;
            OldLeftPlusDirection = -1;
        }

        TouchisDown=false;
    }
    /**
     * Records the lift point and, if fire was held, releases it and sets paintcount to 5.
     */
    public void RightPointerReleased(int x, int y){
        clickposx = x;
        clickposy = y;             
        if (FireisDown){
            keyReleased(12);
            paintcount = 5;
        }

    }
    /**
     * Pending pointer events as {x, y}. They are filled outside this class and drained by run, and
     * -150 in the first cell marks the slot empty.
     */
    public int[] pointerPressed = new int[2];
    public int[] pointerDragged = new int[2];
    public int[] pointerReleased = new int[2];
    public int[] pointerPressedLeft = {-150, -150};
    public int[] pointerReleasedLeft = {-150, -150};
    public int[] pointerPressedRight = {-150, -150};
    public int[] pointerReleasedRight = {-150, -150};
    int oldpos=0;


    /**
     * Knob travel limit in pixels, computed on the first drag: half the pad image width minus half
     * the knob width, for example 100 - 30 = 70 for a 200-pixel pad and a 60-pixel knob.
     */
    int radius      =-1;    
    /**
     * Turns a joystick drag into one held direction key. It returns false only while it is
     * switching directions, after it has released the old key, so that run calls it again and the
     * new key is pressed on the next pass.
     */
    public boolean pointerDragged(int x, int y){
        if (TouchisDown) {            
            if (radius==-1)
            {
                radius = (Game.touchImage.getWidth()>>1) - (Game.touchJoy.getWidth()>>1);
            }

            CurrentPointCircleX=x;
            CurrentPointCircleY=y;

            // Subtracting both y values from the screen height gives TmpY = start y minus current
            // y, so an upward drag is positive, as atan expects.
            int a= MainMIDlet.Screen_height-y;
            int b= MainMIDlet.Screen_height-StatingPointCircleY;


            int TmpX = (x - StatingPointCircleX);
            int TmpY = (a-b);

            int atan=atan(TmpX,TmpY);

            // Converts atan's result, radians times 1024, into whole degrees by using 314 for pi
            // times 100. For example 1608 gives 1608 * 180 / 314 = 921, times 100 is 92100, and
            // shifting right by 10 gives 89.
            int angle=((atan * PI_DEGREES) / 314 * 100) >>10;

            int dist  =   approx_distance(TmpX, TmpY);

            // clamp the joystick knob to the circle
            if (dist>radius){
                fixedpos =  intersect(TmpX,TmpY,radius,angle);
                CurrentPointCircleX = (fixedpos[0]>>10)+StatingPointCircleX;
                CurrentPointCircleY = StatingPointCircleY-(fixedpos[1]>>10);
            }

            // Eight sectors about 45 degrees wide, centred on 0, 45, 90 and so on. Right is 13,
            // up-right 10, up 9, up-left 8, left 11, down-left 14, down 15 and down-right 16. A
            // drag from (100, 300) to (100, 250) gives atan 1608, angle 89, so code 9.
            if ((angle>=0 && angle<23)||(angle>336)){
                // A sector change releases the old key and returns, so the old and new directions
                // are never held at once.
                if(OldLeftDirection!= 13 && OldLeftDirection != -1 ){
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }else{
                    if(OldLeftDirection!= 13)
                        keyPressed(13);
                    OldLeftDirection= 13;
                }
            }


            if (angle>=23 && angle<68){
                if (OldLeftDirection != 10 && OldLeftDirection != -1)
                {
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }
                else
                {
                    if(OldLeftDirection!= 10)
                        keyPressed(10);
                    OldLeftDirection= 10;
                }
            }
            else
            if (angle>=68 && angle<113){
                if (OldLeftDirection != 9 && OldLeftDirection != -1)
                {
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }
                else
                {
                    if(OldLeftDirection!= 9)
                        keyPressed(9);
                    OldLeftDirection= 9;
                }
            }
            else
            if (angle>=113 && angle<158){
                if (OldLeftDirection != 8 && OldLeftDirection != -1)
                {
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }
                else
                {
                    if(OldLeftDirection!= 8)
                        keyPressed(8);
                    OldLeftDirection= 8;
                }
            }
            else
            if (angle>=158 && angle<203){
                if (OldLeftDirection != 11 && OldLeftDirection != -1)
                {
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }
                else
                {
                    if(OldLeftDirection!= 11)
                        keyPressed(11);
                    OldLeftDirection= 11;
                }
            }
            else
            if (angle>=203 && angle<248){
                if (OldLeftDirection != 14 && OldLeftDirection != -1)
                {
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }
                else
                {
                    if(OldLeftDirection!= 14)
                        keyPressed(14);
                    OldLeftDirection= 14;
                }
            }
            else
            if (angle>=248 && angle<293){
                if (OldLeftDirection != 15 && OldLeftDirection != -1)
                {
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }
                else
                {
                    if(OldLeftDirection!= 15)
                        keyPressed(15);
                    OldLeftDirection= 15;
                }
            }
            else
            if (angle>=293 && angle<337){
                if (OldLeftDirection != 16 && OldLeftDirection != -1)
                {
                    keyReleased(OldLeftDirection);
                    OldLeftDirection = -1;
                    return false;
                }
                else
                {
                    if(OldLeftDirection!= 16)
                        keyPressed(16);
                    OldLeftDirection= 16;
                }
            }
        }
        return true;
    }   


    /**
     * Raw code of the held joystick direction; LeftPointerReleased and each direction change set
     * it to -1.
     */
    int OldLeftDirection;
    int OldLeftPlusDirection;


   /**
    * p is {x, y, width, height}, and both edges count, so a width of 10 accepts 11 columns.
    */
   public static boolean isInsideRect(int[] p, int X, int Y){
        if (X >= p[0] && X <= p[0] + p[2] && Y >= p[1] && Y <= p[1] + p[3]) {
            return true;
        }
        return false;
    }

    /**
     * Shared result buffer: each intersect call overwrites it and returns this same array.
     */
    int[] fixedpos       = new int[2];
    /**
     * Returns the point at this angle in degrees on a circle of this radius, scaled by 1024 as the
     * sine table is; for example at 90 degrees with radius 70 it gives {0, 71680}, which is y 70
     * after the shift.
     */
    public int[] intersect(int x, int y, int radius, int angle) { // point on the circle of the given radius at the given angle

        fixedpos[0] = cos(angle) * radius;
        fixedpos[1] = sin(angle) * radius;

        return fixedpos;
    }

    /**
     * Sine from 0 to 90 degrees in 2-degree steps, scaled so that 1024 stands for 1; sin and cos
     * fold every other angle onto it.
     */
    private static final int[] SINE =
   {
        0, 36, 71, 107, 143, 178, 213, 248, 282, 316, 350, 384, 416, 449,
        481, 512, 543, 573, 602, 630, 658, 685, 711, 737, 761, 784, 807,
        828, 849, 868, 887, 904, 920, 935, 949, 962, 974, 984, 994,
        1002, 1008, 1014, 1018, 1022, 1023, 1024
   };

      /**
       * Takes an angle in degrees and returns its sine times 1024. It reduces the angle into 0 to
       * 359, picks the table entry for its offset within the quarter, and mirrors or negates by
       * quarter. For example sin(120): offset 30, index 15, second quarter, so SINE[30] = 887,
       * about 0.866.
       */
      public static final int sin(int x)
   {
        // Negative input is wrapped upward, so sin(-30) uses 330: offset 60, index 30, last
        // quarter, giving -SINE[15] = -512.
        int angle = x < 0 ?  PI_DEGREES_DOUBLE - (-x % PI_DEGREES_DOUBLE) : x % PI_DEGREES_DOUBLE;

        int index = (angle % PI_DEGREES_HALF) >> 1;

        if (angle < PI_DEGREES_HALF)
        {
            return SINE[index];
        }
        else if (angle < PI_DEGREES)
        {
            return SINE[(PI_DEGREES_HALF >> 1) - index];
        }
        else if (angle < PI_DEGREES + PI_DEGREES_HALF)
        {
            return -SINE[index];
        }
        else
        {
            return -SINE[(PI_DEGREES_HALF >> 1) - index];
        }
   }

      /**
        * Cos function that uses sin.
        *
        * @param x
        *            Angle in degrees to calculate its cos
        * @return Returns cos.
      */
      public static final int cos(int x)
      {
         // Shifting by 90 degrees reuses the sine table: cos(60) is sin(150), which gives SINE[15]
         // = 512, that is 0.5.
         return sin(x + PI_DEGREES_HALF);
      }
    
    /**
     * Takes the x and y of a vector and returns its angle as radians times 1024, from 0 up to
     * PI_DOUBLE, counterclockwise from positive x with y up; the zero vector gives 0.
     */
    public static final int atan(int x, int y)
    {
        int abs_y = (y < 0) ? -y : y;

        if (x == 0 && y == 0)
        {
            return 0;
        }

        // Linear estimate between octant anchors: for x >= 0 it starts at PI_Q and moves by (x -
        // |y|) / (x + |y|) quarters. For example atan(1, 1) gives 804 and atan(0, 1) gives 804 +
        // 804 = 1608.
        int r = x >= 0 ? PI_Q - ((((x - abs_y) << PRECISION) / (x + abs_y) * PI_Q) >> PRECISION) : PI_34 - ((((x + abs_y) << PRECISION) / (abs_y - x) * PI_Q) >> PRECISION);
            // Negative y mirrors the result below the x axis: atan(1, -1) gives 2 * 3217 - 804 =
            // 5630, about 7 pi / 4.
            return y < 0 ? PI - r + PI : r;
    }

      /**
       * Integer square root by long-hand digit pairs, rounding down; zero or negative input gives
       * 0. For 1000 the pairs are 10 then 00: the first digit is 3 with remainder 1, then 100
       * against (60 + y) * y gives digit 1, so the result is 31.
       */
      public int sqrt(int source)
     {
            final int temp[]= new int[10];
            int iTemp=0;

            // split into base-100 digit pairs
            while (source > 0) {
                // An int has at most 10 decimal digits, so at most 5 pairs, which fit in temp.
                temp[iTemp++] = (source % 100);
                source /= 100;
            }
            int remainder = 0;
            int answer = 0;
            for (int i=iTemp-1;i>=0;i--)
            {
                remainder = remainder*100+temp[i];
                int p = 0, y = 0;
                for (int x=1;x<10;x++) {
                    int c=(20*answer+x)*x;
                    if (c > remainder) {
                        break;
                    }
                    p = c;
                    y=x;
                }
                answer = answer*10+y;
                remainder -= p;
            }
            return answer;

         }


    /**
     *
     *
     * @param x1 Delta x1
     * @param y1 Delta y1
     * @return Returns approximation of the sqrt(x*x,y*y) instead of calc the sqrt and reduce the precision.
     */
    public int approx_distance(int x1, int y1){

        if (x1<0)
        {
            x1=-x1;
        }

        if (y1<0)
        {
            y1=-y1;
        }

        if (x1<y1)
        {
            int t=y1;
            y1=x1;
            x1=t;
        }

        // Estimates the length as 1007 times the longer side plus 441 times the shorter, corrected
        // when the sides are close, then rounded and divided by 1024. For (3, 4): 4028 + 1323 -
        // 160 = 5191, plus 512 is 5703, shifted down to 5.
        int z=(x1*1007)+(y1*441);

        if (x1>>4<y1)
            z-=(x1*40);

        z+=512;
        return z>>10;

    }

    /**
     * Clears any button selection, then, unless paused, maps the raw code to a KEY_* bit, adjusts
     * the first-launch cursor, updates KEY_BUFFER and passes the key to the menu or game.
     */
    protected void keyPressed(int rawKeyCode) {
        Touch_selected = -1;
        touchButtons.removeAllElements();
        if (paused)
        {
            // While paused, any nonzero code resumes through showNotify and the key itself is not
            // delivered; paint's full-screen fire button sends code 12 this way.
            if (rawKeyCode == -7 || rawKeyCode == 12 || rawKeyCode != 0)
            {
                KEY_BUFFER=0;
                paused=false;
                showNotify();
                Game.draw_something_one_time = true;

            }
        }
        else
        {
            int keyCode;

            // Letter codes are kept in key_raw before mapping, so code that reads key_raw can see
            // which letter was typed.
            if((rawKeyCode>=65&&rawKeyCode<=90)||(rawKeyCode>=97&&rawKeyCode<=122))key_raw = rawKeyCode;
            switch(rawKeyCode) {
                // Raw codes: -6 and -7 are the command keys, -11 also maps to the right command,
                // 12 is fire, 13, 11, 9 and 15 are right, left, up and down, and 7 is digit zero.
                case -6: keyCode = KEY_CMD_LEFT; break;
                case KEY_CMD_LEFT: keyCode = KEY_CMD_LEFT; break;
                case -7: keyCode = KEY_CMD_RIGHT; break;
                case KEY_CMD_RIGHT: keyCode = KEY_CMD_RIGHT; break;
                case -11: keyCode = KEY_CMD_RIGHT; break;
                case 12: keyCode = KEY_FIRE; break;
                case 13: keyCode = KEY_RT; break;
                case 11: keyCode = KEY_LT; break;
                case 9: keyCode = KEY_UP; break;
                case 15: keyCode = KEY_DN; break;
                // A diagonal sets its vertical bit here and presses its horizontal key through a
                // nested call; for example 10 gives KEY_UP plus, from the call, KEY_RT.
                case 10: keyCode = KEY_UP; keyPressed(13); break;
                case 16: keyCode = KEY_DN; keyPressed(13) ; break;
                case 8: keyCode = KEY_UP ; keyPressed(11); break;
                case 14: keyCode = KEY_DN; keyPressed(11); break;
                case 7: keyCode = KEY_NUM0; break;
                default: keyCode = getKeyAction(rawKeyCode);

            }

            // On the first-launch screens, up and down move the cursor and the left command acts
            // as fire.
            if (current_state == SUBSTATE_FIRST_LOAD_SND || current_state == SUBSTATE_FIRST_LOAD_LANG)
            {
                if(keyCode == KEY_UP)
                {
                    cursor_pos--;
                }
                else
                if(keyCode == KEY_DN)
                {
                    cursor_pos++;
                }
                else
                if (keyCode == KEY_CMD_LEFT)
                {
                    keyCode = KEY_FIRE;
                }

                // The sound screen has two rows, so & 1 keeps the cursor at 0 or 1: -1 becomes 1
                // and 2 becomes 0. The language list wraps by adding and then taking the
                // remainder, so with 6 languages -1 becomes 5.
                if (current_state == SUBSTATE_FIRST_LOAD_SND)
                {
                    cursor_pos &= 1;
                }
                else
                {
                    cursor_pos += Utils.LANG_COUNT;
                    cursor_pos %= Utils.LANG_COUNT;
                }
            }

            // A command key replaces the buffer, so only the command bit is set afterwards; other
            // keys add to what is already held.
            if ((keyCode == KEY_CMD_LEFT) || (keyCode == KEY_CMD_RIGHT))
            {
                KEY_BUFFER = keyCode;
            } else {
                KEY_BUFFER |= keyCode;
             }

            if (current_state == STATE_MENU)
            {
                menu.key_pressed(keyCode,rawKeyCode);
            }
            else
            if (current_state == STATE_INGAME)
            {
                Game.key_pressed(keyCode,rawKeyCode);
            }
        }
    }

    /**
     * Maps the raw code to its KEY_* bit in the same way keyPressed does, tells the game and adds
     * the bit to keys_to_clear; nothing happens while paused.
     */
    protected void keyReleased(int rawKeyCode)
    {
        if (paused)
        {
            return;
        }

        key_raw = 0;
        int keyCode;
        switch(rawKeyCode) {
            case 12: keyCode = KEY_FIRE; break;
            case 13: keyCode = KEY_RT; break;
            case 7: keyCode = KEY_NUM0; break;
            case 11: keyCode = KEY_LT; break;
            case 9: keyCode = KEY_UP; break;
            case 15: keyCode = KEY_DN; break;
            // A diagonal also releases its horizontal key through a nested call, matching the
            // press in keyPressed.
            case 10: keyCode = KEY_UP; keyReleased(13); break;
            case 16: keyCode = KEY_DN; keyReleased(13) ; break;
            case 8: keyCode = KEY_UP ; keyReleased(11); break;
            case 14: keyCode = KEY_DN; keyReleased(11); break;

            // Codes without a case, -6 and -7 among them, go through getKeyAction, which returns
            // 0, so they carry no key bit.
            default: keyCode = getKeyAction(rawKeyCode);

        }

        Game.key_release(keyCode);
        keys_to_clear |= keyCode;
        if(!call_key_clear)
        {
            call_key_clear = true;
        }
    }

    private final String key_toString(int key)
    {
        return null;
    }

    public static final void flash(int vibrationTime)
    {
    }

    /**
     * Does nothing when vibration is turned off in the settings; an exception from the midlet is
     * printed and ignored.
     */
    public static final void vibrate(int time)
    {
        if(!Utils.game_vibration)
            return;
        try
        {
            midlet.vibrate(time);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always returns 0, so raw codes that neither key switch maps set no bit.
     */
    int getKeyAction(int keyCode)
    {
        return 0;
    }

    /**
     * Icon ids index a two-column grid in the icon sheet: the low bit picks the column and the
     * rest picks the row.
     */
    public static final int ICON_PLAY      = 0;
    public static final int ICON_FAST      = 1;
    public static final int ICON_CANCEL    = 2;
    public static final int ICON_PAUSE     = 3;
    public static final int ICON_BACK      = 4;
    public static final int ICON_OK        = 5;
    public static final int ICON_MAP       = 6;
    public static final int ICON_MENU      = 7;

    public static Image icons;
    public static final String PNG_ICON         = "CMND";
    public static final String PNG_LOAD         = "LOAD";
    public static final String PNG_MENU_FRAME   = "MENU";

    /**
     * Clips to one cell and shifts the whole sheet so the chosen cell lands at (x, y). ICON_OK is
     * 5, so column 1 and row 2: the sheet is drawn one icon width left and two icon heights up.
     */
    public static final void draw_icon(Graphics g, int id, int x, int y)
    {
        g.setClip(x, y, ICON_WIDTH, ICON_HEIGHT);
        g.drawImage(icons, x - ICON_WIDTH * (id & 1), y - ICON_HEIGHT * (id >> 1), 0);
    }

    /**
     * Draws the left and right command icons in the bottom corners and registers their touch
     * areas; a negative id leaves that side blank and without a hit area.
     */
    public static final void draw_commands(Graphics g, int cmd_l, int cmd_r)
    {
        if (cmd_l >= 0)
        {
            draw_icon(g, cmd_l, 2, MainMIDlet.Screen_height - ICON_HEIGHT - 2);
            // The touch area is 8 pixels wider and taller than the icon and starts 2 pixels above
            // and left of it, so the corner is easier to hit. It is added once per call.
            addTouchSoftButton(0, MainMIDlet.Screen_height - ICON_HEIGHT - 4,  ICON_WIDTH + 8 , ICON_HEIGHT + 8, KEY_CMD_LEFT, KEY_CMD_LEFT, KEY_CMD_LEFT);
        }

        if (cmd_r >= 0)
        {
            draw_icon(g, cmd_r, MainMIDlet.Screen_width - ICON_WIDTH - 2, MainMIDlet.Screen_height - ICON_HEIGHT - 2);
            addTouchSoftButton(MainMIDlet.Screen_width - ICON_WIDTH - 4, MainMIDlet.Screen_height - ICON_HEIGHT - 4,  ICON_WIDTH + 8 , ICON_HEIGHT + 8, KEY_CMD_RIGHT, KEY_CMD_RIGHT, KEY_CMD_RIGHT);
        }
    }
    // Touch layer
    public static void touchpaint(Graphics g){
        int i = 0;

        // Clips to the whole screen so that each button paints fully, whatever clip the screen
        // left; screen buttons paint first and command areas on top.
        g.setClip(0,0,MainMIDlet.Screen_width ,MainMIDlet.Screen_height );
        for ( i = 0; i < touchButtons.size() ; i++) {
                TouchButtons btn = (TouchButtons)touchButtons.elementAt(i);
                btn.paint(g);
        }

        for ( i = 0; i < touchSoftButtons.size() ; i++) {
                TouchButtons btnSoft = (TouchButtons)touchSoftButtons.elementAt(i);
                btnSoft.paint(g);
        }

    }

    /**
     * True when any bit of key is set in KEY_BUFFER.
     */
    public final static boolean key_is_pressed(int key)
    {
        return (KEY_BUFFER & key) != 0;
    }

    public static final void key_clear(int key)
    {
        KEY_BUFFER &= ~key;
    }

    /**
     * Reads and clears in one step, so one press is acted on once, even if the caller checks again
     * later.
     */
    public static final boolean key_check_and_clear(int key)
    {
        final boolean ret = (KEY_BUFFER & key) != 0;
        KEY_BUFFER &= ~key;
        return ret;
    }

    public final void force_paint_loading(boolean force)
    {
    }
    
    public static final void paint_loading(Graphics g)
    {
    }

    /**
     * Paints one frame. Command areas are rebuilt each frame, a paused frame shows black with a
     * full-screen tap-to-resume button, and otherwise the current state is drawn only when run has
     * set paint_it.
     */
    public final synchronized void paint(Graphics g)
    {
            MainCanvas.graphics = g;
            // The soft keys' touch areas are those that this frame draws.
            touchSoftButtons.removeAllElements();

        try
        {
            // The full-screen button carries KEY_FIRE, so a tap reaches keyPressed(12) and
            // resumes; emptying the buffer keeps keys held before the pause from acting.
            if(paused){
        touchButtons.removeAllElements();
        MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, KEY_FIRE, 0, 0);
        key_clear(KEY_MASK);
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        Utils.paint_with(0);
      return;
        }

        Utils.paint_with(0);


        if(paint_it)
        {
            if(current_state == STATE_TRANSITION)
            {
                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                Utils.string_draw(Utils.lang_get(Utils.str_LOADING), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), 1);
                Utils.set_font_size(Utils.FONT_SIZE_DEFAULT);
                // The loading text stays for more than 1000 ms after set_state(STATE_TRANSITION)
                // set delay, and then the game is built.
                if(System.currentTimeMillis() - delay > 1000)
                {
                    set_state(STATE_INGAME);
                }
            }
            else
            if (current_state == STATE_INGAME)
            {
                game.paint(g);
        }
            else
            if (current_state == STATE_MENU)
            {
                    menu.paint_and_process(g, delta_time);
                
            }
            else
            if ((current_state & STATE_OTHERS) != 0)
            {
                paint_others(g);
            }            

            paint_it = false;
        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

      MainCanvas.graphics = null;
    }

    /**
     * Switches screens. Entering the game drops the menu, and entering the menu drops the game;
     * the transition state starts its timer, and logo states set their flags. In every case it
     * resets the logic clock and paint_it, so the first frame waits for a fresh run pass.
     */
    public final void set_state(int _state)
    {
        if (current_state != SUBSTATE_GFLOGO && current_state != SUBSTATE_TURNERLOGO && current_state != STATE_TRANSITION)
        {
            force_paint_loading(false);
        }       
            
        // The menu is unloaded before Game.initialize runs, which frees its resources before the
        // game loads its own.
        if(_state == STATE_INGAME)
        {
            if(menu != null)
            {
                menu.unload_menu();
                menu = null;
            }
            System.gc();
            game = Game.initialize(this);
        }
        else
        if(_state == STATE_MENU)
        {
            game = null;
            System.gc();
            if(menu == null)
            {
                menu = new Menu(this);
            }
            menu.set_state(0);
            // Menu music restarts only when it is not already playing, so going back to the menu
            // does not restart the track.
            if (!Utils.snd_is_playing(Utils.SND_MENU))
            {
                Utils.snd_stop_all();
                Utils.snd_play(Utils.SND_MENU, true);
            }
            Utils.recordset_dataGameWrite(true);
        }
        else
        if(_state == STATE_TRANSITION)
        {
            delay = System.currentTimeMillis();
        }
        else
        if((_state & STATE_OTHERS) != 0)
        {
            if(_state == SUBSTATE_TURNERLOGO)
            {
                draw_please_wait = false;
            }
            else
            if(_state == SUBSTATE_GFLOGO)
            {
                draw_please_wait = false;
                
                Utils.snd_play(Utils.SND_LOGO, false);
            }
            else
               if(_state != SUBSTATE_FIRST_LOAD_SND && _state != SUBSTATE_FIRST_LOAD_LANG)
               {
                if (menu == null)
                {
                    menu = new Menu(this);                
                }

               }
        }

        // current_state changes last, so anything above still sees the previous state.
        last_logic_call = System.currentTimeMillis();
        current_state = _state;
        paint_it = false;
    }



    /**
     * Draws the logo and first-launch screens. The logos load their data over several frames, one
     * step per frame, and move on after 4 seconds; the first-launch screens show touchable choices
     * and act once fire is pressed.
     */
    public final void paint_others(Graphics g)
    {
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        // First frame: load the image, start the 4-second timer and draw it. Second frame: load
        // the loading sprite and the big font. Later frames only redraw.
        if(current_state == SUBSTATE_TURNERLOGO)
        {
            if (bg_image == null)
            {
                bg_image = Utils.load_image(Utils.PNG_TURNER, 0);
                delay=System.currentTimeMillis();

                Utils.paint_with(0xffffff);
                g.drawImage(bg_image, MainMIDlet.Screen_width_half - (bg_image.getWidth()>>1), MainMIDlet.Screen_height_half - (bg_image.getHeight()>>1), 0);
            }
            else
            if(sprite_load == null)
            {
                sprite_load = new AnimatedSprite(PNG_LOAD);
                Utils.load_font(Utils.FONT_SIZE_BIG);
            }
            else
            {
                Utils.paint_with(0xffffff);
                g.drawImage(bg_image, MainMIDlet.Screen_width_half - (bg_image.getWidth()>>1), MainMIDlet.Screen_height_half - (bg_image.getHeight()>>1), 0);
            }

            // The image is dropped before the state changes, so the next logo's null check loads
            // its own image.
            if(System.currentTimeMillis() - delay > 4000)
            {
                bg_image = null;
                set_state(SUBSTATE_GFLOGO);
            }
            return;
        }

        // Same multi-frame loading: the logo comes first, then the score and combo fonts and the
        // menu frame sprite. Each step runs only when the one before it has finished.
        if(current_state == SUBSTATE_GFLOGO)
        {
            Utils.paint_with(0);
            if (bg_image == null)
            {
                delay=System.currentTimeMillis();
                bg_image = Utils.load_image(Utils.PNG_LOGO, 0);
            }
            else
            if(sprite_menu == null)
            {
                Utils.load_font(Utils.FONT_SIZE_SCORE);
                Utils.load_font(Utils.FONT_SIZE_COMBO);
                sprite_menu = new AnimatedSprite(PNG_MENU_FRAME);
                // The first frame of the menu sprite gives the corner size, and the doubled values
                // are kept as well, so other code does not have to shift again.
                menu_corner_width = sprite_menu.width[0];
                menu_corner_height = sprite_menu.height[0];
                menu_corner_width_double = (menu_corner_width << 1);
                menu_corner_height_double = (menu_corner_height << 1);
            }
            g.drawImage(bg_image, MainMIDlet.Screen_width_half - (bg_image.getWidth()>>1), MainMIDlet.Screen_height_half - (bg_image.getHeight()>>1), 0);

            if(System.currentTimeMillis() - delay > 4000)
            {
                bg_image = null;
                set_state(STATE_MENU);

                // AlertDialog has to be built on the UI thread, so it is posted through the
                // handler. OK opens the app's store page through an ACTION_VIEW intent, and No
                // only closes the dialog.
                if (MainMIDlet.RATE_IT && !MainMIDlet.PREMIUM)
                {
                    MainMIDlet.handler.post(new Runnable() {
                    @Override
                        public void run() {                                                                
                            final AlertDialog.Builder builder = new AlertDialog.Builder(MainMIDlet.midlet);
                            builder.setTitle(R.string.rate);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.talritia.b10vilgax"));

                                    MainMIDlet.midlet.startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    });
                }
                // RATE_IT is set after the check, so the dialog appears only if the flag was
                // already set when this logo finished.
                MainMIDlet.RATE_IT = true;                
            }
            return;
        }

        if (current_state == SUBSTATE_FIRST_LOAD_LANG)
        {
            if (!key_is_pressed(KEY_FIRE) && !key_is_pressed(KEY_CMD_LEFT))
            {
                // Buttons are added only when the list is empty, which avoids duplicates from
                // frame to frame; keyPressed empties the list, so they come back after each key.
                boolean bnt = touchButtons.size()==0;
                if (bnt)
                    MainCanvas.touchState = MainCanvas.current_state;

                // A tap stored the row index as Touch_selected; it becomes the cursor and fire is
                // pressed at once, so one tap both chooses and confirms.
                if (MainCanvas.Touch_selected != -1)
                {
                    cursor_pos = MainCanvas.Touch_selected;
                    keyPressed(12);
                    MainCanvas.Touch_selected = -1;
                    return;
                }

                Utils.paint_with(0);                

                for (int c = 0; c < Utils.LANG_COUNT; ++c)
                {
                    // The rows are centred as a block and spaced two font heights apart. With a
                    // screen 480 high, a font 20 high and 5 languages, the first row is at 240 -
                    // 110 / 2 = 185, then 225, 265 and so on.
                    DrawButton(g, MainMIDlet.Screen_height_half - ((Utils.LANG_COUNT * (Utils.FONT_HEIGHT_SMALL + 2)) >> 1) + c*Utils.FONT_HEIGHT_SMALL*2, false);
                    Utils.string_draw(Utils.lang_get(Utils.str_LANG1+c), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - ((Utils.LANG_COUNT * (Utils.FONT_HEIGHT_SMALL + 2)) >> 1) + c*Utils.FONT_HEIGHT_SMALL*2, 1);
                    if(bnt)
                        addTouchButton(0,MainMIDlet.Screen_height_half - ((Utils.LANG_COUNT * (Utils.FONT_HEIGHT_SMALL + 2)) >> 1) + c*Utils.FONT_HEIGHT_SMALL*2 - Utils.FONT_HEIGHT_SMALL / 2,MainMIDlet.Screen_width - 1  , Utils.FONT_HEIGHT_SMALL *2, 0, c,MainCanvas.cursor_pos);
                }
                
                draw_commands(g, ICON_OK, -1);
            }
            else if (key_is_pressed(KEY_FIRE))
            {
                Utils.game_lang = (byte)cursor_pos;
                Utils.lang_init((byte)cursor_pos);

                cursor_pos = 0;    
                KEY_BUFFER = 0;
            }            
        }
        else if (current_state == SUBSTATE_FIRST_LOAD_SND)
        {
            if (Utils.game_first_launch)
            {
                if (!key_is_pressed(KEY_FIRE) && !key_is_pressed(KEY_CMD_LEFT))
                {
                    boolean bnt = touchButtons.size()==0;
                    if (bnt)
                        MainCanvas.touchState = MainCanvas.current_state;

                    if (MainCanvas.Touch_selected != -1)
                    {
                        cursor_pos = MainCanvas.Touch_selected;
                        keyPressed(12);
                        MainCanvas.Touch_selected = -1;
                        return;
                    }

                    Utils.paint_with(0);
                    DrawButton(g, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT_SMALL + 2), false);
                    Utils.string_draw(Utils.lang_get(Utils.str_SOUND_ON), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT_SMALL + 2), 1);
                    DrawButton(g, MainMIDlet.Screen_height_half + (Utils.FONT_HEIGHT_SMALL + 2), false);
                    Utils.string_draw(Utils.lang_get(Utils.str_SOUND_OFF), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half + (Utils.FONT_HEIGHT_SMALL + 2), 1);
                    if(bnt)
                    {
                        addTouchButton(0,MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT_SMALL + 2) - Utils.FONT_HEIGHT_SMALL / 2,MainMIDlet.Screen_width - 1  , Utils.FONT_HEIGHT_SMALL *2, 0, 0,MainCanvas.cursor_pos);
                        addTouchButton(0,MainMIDlet.Screen_height_half + (Utils.FONT_HEIGHT_SMALL + 2) - Utils.FONT_HEIGHT_SMALL / 2,MainMIDlet.Screen_width - 1  , Utils.FONT_HEIGHT_SMALL *2, 0, 1,MainCanvas.cursor_pos);
                    }
                    draw_commands(g, ICON_OK, -1);
                }
                else
                {
                    Utils.game_first_launch = false;                
                    // Cursor 0 is sound on and 1 is sound off; either way the first launch ends,
                    // the first logo follows and the choice is saved.
                    if (cursor_pos == 0)
                    {
                        force_paint_loading(true);
                        paint_loading(g);
                        Utils.game_sound = true;
                        set_state(SUBSTATE_TURNERLOGO);
                    }
                    else
                    {
                        Utils.game_sound = false;
                        set_state(SUBSTATE_TURNERLOGO);
                    }
                    
                    Utils.recordset_dataGameWrite(true);
                }
            }
            return;
        }
  Utils.set_font_size(Utils.FONT_SIZE_SMALL);
 }

    /**
     * Draws a full-width button bar behind a text row at y: a left cap, a repeated middle tile and
     * a mirrored cap on the right. big picks the larger image set.
     */
    public static void DrawButton(Graphics g, int y, boolean big)
    {
        int x = (Utils.FONT_WIDTH >> 1);
        int _x2 = MainMIDlet.Screen_width - (Utils.FONT_WIDTH >> 1);
        g.setClip(0, 0, MainMIDlet.Screen_width,MainMIDlet.Screen_height);        

        Image bimg = MainMIDlet.midlet.bside_pre;
        Image bimg3 = MainMIDlet.midlet.bcenter_pre;
        if(big)
        {
            bimg = MainMIDlet.midlet.bside;
            bimg3 = MainMIDlet.midlet.bcenter;
        }
        // Centres the bar on the middle of the small font's line, using the height of the small
        // side image.
        int y0 = y + (Utils.FONT_HEIGHT_SMALL >> 1) - (MainMIDlet.midlet.bside_pre.getHeight() >> 1);
        g.drawImage(bimg, x, y0, 0);
        
        
        // Clipping stops the middle tiles before the right cap, so a tile that overshoots is cut
        // off and does not cover the cap.
        g.setClip(0, 0, _x2 - bimg.getWidth(),MainMIDlet.Screen_height);
        for (int x0=x+bimg3.getWidth(); x0 < x + _x2 - bimg.getWidth(); x0 += bimg3.getWidth())
        {
            g.drawImage(bimg3, x0, y0, 0);
        }
        g.setClip(0, 0, MainMIDlet.Screen_width,MainMIDlet.Screen_height);
        // right side is the left piece mirrored
        g.drawRegion(bimg, 0, 0, bimg.getWidth(), bimg.getHeight(), 2, _x2 - bimg.getWidth(), y0, 0);

    }

    /**
     * Draws an upward chevron: two lines from the tip at (x, y - step / 4) down to (x plus or
     * minus dpos / 2, y + step / 2). A shadow copy one pixel down and right is drawn first, so the
     * line colour sits on top.
     */
    public static void draw_up_arrow(Graphics g, int x, int y, int dpos, int step, int color_line, int color_shadow)
    {
        y -= Utils.FONT_HEIGHT / 2;
        g.setColor(color_shadow);
        int i = step / 4;
        int j = dpos / 2;
        int k = step / 2;
        g.drawLine(x + 1, y + 1 - i, (x + 1) + j, (y + 1) + k);
        g.drawLine(x + 1, y + 1 - i, (x + 1) - j, (y + 1) + k);
        g.setColor(color_line);
        g.drawLine(x, y - i, x + j, y + k);
        g.drawLine(x, y - i, x - j, y + k);
    }

    /**
     * Downward chevron with its tip at (x, y + dpos / 4) and its arms up to (x plus or minus dx /
     * 2, y - dpos / 2), drawn shadow first as in draw_up_arrow.
     */
    public static void draw_down_arrow(Graphics g, int x, int y, int dx, int dpos, int color_line, int color_shadow)
    {
        y -= Utils.FONT_HEIGHT / 2;
        g.setColor(color_shadow);
        int j = dx / 2;
        int k = dpos / 2;
        int l = dpos / 4;
        g.drawLine((x + 1) + j, (y + 1) - k, x + 1, (y + 1) + l);
        g.drawLine((x + 1) - j, (y + 1) - k, x + 1, (y + 1) + l);
        g.setColor(color_line);
        g.drawLine(x + j, y - k, x, y + l);
        g.drawLine(x - j, y - k, x, y + l);
    }
}
