/*
 * Runs the title and menu screens: a press-any-key screen, a framed option list, scrolling credits
 * and help text, the high score table and a name entry. Each option is a seven-int record that
 * add_menu stores in a Hashtable keyed by the option's localized label. The records link to a
 * parent, a child and a next and previous option, and joMenu lists which option ids are drawn
 * together, with joCurrentmenu choosing the list on screen. key_pressed walks these records: a
 * child id of zero or more leads to another record, and a negative child is a command handled in a
 * switch. paint_and_process runs every frame and calls draw_frame, which grows or shrinks the
 * frame toward the height that set_state chose and turns taps into key presses. Because the table
 * is keyed by translated text, a language change rebuilds it through add_menues.
 */
package com.talritia.b10vilgax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Hashtable;

public class Menu
{
    /**
     * Fixed-point shift for text_scrollable_posy: set_state stores the scroll offset shifted left
     * by 10 bits and draw_frame shifts it back before drawing.
     */
    public static final int PRECISION = 10;
	//Button index
	public static final int stp_CURR_OPTION = 0;
	/**
	 * The stp_ values index the records built by add_menu; stp_CURR_OPTION is the option's own id
	 * and stp_BACK the parent that the right soft key returns to.
	 */
	public static final int stp_AVAILABLE = 1;
	public static final int stp_CHILD = 2;
	public static final int stp_BACK = 3;
	public static final int stp_NEXT = 4;
	public static final int stp_PREVIOUS = 5;
	
	/**
	 * draw_frame adds frame_time >> 5 to the frame height on each frame of a transition, and
	 * frame_time keeps growing, so the resize speeds up: with 32 ms frames the height moves by 1,
	 * then 2, then 3 pixels.
	 */
	public static final int FRAME_CHANGE_PRECISION = 5;
	
	public static final int FRAME_TIME_TO_CHANGE_OPTION = 200;
	public static final int FRAME_TIME_TO_OPEN_STATE = 1000;
	public static final int FRAME_TIME_TO_OPEN_CURRENT = 250;
	
	public static final int COLOR_MENU_BACK = 0;
	public static final int COLOR_MENU_DARK1 = 12362086;
	public static final int COLOR_MENU_DARK2 = 9334847;
	public static final int MAINMENU_COLOR = 8107272;
	
	/**
	 * Int flags kept in the stp_AVAILABLE slot of a record; key_pressed treats any nonzero value
	 * there as selectable.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	
	/**
	 * Values of this.state, which are separate from the canvas states passed to canvas.set_state.
	 */
	public static final int STATE_BEGIN 			= 0;
	public static final int STATE_MAIN_MENU			= 1;	
	public static final int STATE_SHOW_INFO_CREDITS= 2;
	public static final int STATE_SHOW_INFO_HELP= 5;
	public static final int STATE_SHOW_INSERT_HIGHSCORES 			= 6;
	public static final int STATE_SHOW_HIGHSCORES 			= 8;
	public static final int STATE_SELECTING_LAST_OPTION 			= 9;
	public static final int STATE_SHOW_GMG_CONNECT = 12;
	/**
	 * Commands are negative so they can share the child slot with option ids, which are zero or
	 * more; key_pressed runs the switch only when the child is negative. cmd_VBRTN_OFF through
	 * cmd_SOUND_ON must stay the four numbers -8 to -5, because key_pressed tests them as one
	 * range.
	 */
	private static final int cmd_EXIT = -9;
	private static final int cmd_SHOW_HELP = -10;
	private static final int cmd_SHOW_CRED = -11;
	private static final int cmd_SHOW_HIGHSC = -12;
	private static final int cmd_VBRTN_OFF = -8;
	private static final int cmd_GMG_CONNECT = -18;
	private static final int cmd_VBRTN_ON = -7;	
	private static final int cmd_SOUND_OFF = -6;
	private static final int cmd_SOUND_ON = -5;
	private static final int cmd_SPEED_TEXT = -19;
	private static final int cmd_START_NEW = -2;
	private static final int cmd_LOAD = -13;
	private static final int cmd_SENDTOMARKET = -20;
	private static final int cmd_BOSS_FIGHT = -15;
    private static final int cmd_NONE = -1;
	
	public Image bg_image;
	public Image bg_title;
	private int titlex = 14;
	private int titley = 637;
	/**
	 * Record of the highlighted option. It is changed only through set_current, so it always comes
	 * out of the table.
	 */
	private int[] menu_current;
	
	/**
	 * Static index into joMenu that selects the list being drawn and tapped; SearchJoMenu sets it
	 * from an option id.
	 */
	public static int joCurrentmenu=0;
	
	private int[] temp_menu = null;
	
	private int game_difficulty = 0;
	
	public int state;
	/**
	 * While this is true, key_pressed ignores every key and draw_frame only animates the frame and
	 * skips the options.
	 */
	public boolean state_transition;
	public int frame_time = 0;
	/**
	 * set_state uses FRAME_TIME_TO_OPEN_CURRENT when the state stays the same and
	 * FRAME_TIME_TO_OPEN_STATE when it changes.
	 */
	public int frame_time_to_open = FRAME_TIME_TO_OPEN_CURRENT;
	
	private boolean option_correct_transition = false;
	
	//Menu
	private static final int opt_ABOUT =0;
	/**
	 * Option ids are also string ids: lang_get(id) gives both the text that is drawn and the table
	 * key. Every option therefore needs its own label, since a record with the same text replaces
	 * the one stored before it.
	 */
	private static final int opt_HELP= 88; 
	private static final int opt_OPTIONS = 118;
	
	//Modo de juego
	
	private static final int opt_NEW_GAME=111;
	private static final int opt_LOAD_GAME=104;	
	private static final int opt_BOSS_FIGHT = 3;
	private static final int opt_HIGHSCORES=94;	
	private static final int opt_EXIT_NO=112;
	private static final int opt_ADVENTURE=122;
	
	
	//Dificultad
	private static final int opt_NG_EASY = 42;
	private static final int opt_NG_NORMAL = 43;
	private static final int opt_NG_HARD = 44;
	private static final int opt_BOSS_SWAMPFIRE = 4;
	private static final int opt_BOSS_HUMUNGUS = 5;
	private static final int opt_ECHO_ECHO = 6;
	private static final int opt_BOSS_VILGAX = 7;	
	//Jefes Boss Fight
	
	private static final int opt_BF_EASY = 45;
	private static final int opt_BF_NORMAL = 46;
	private static final int opt_BF_HARD = 47;
	/**
	 * opt_BUY is never passed to lang_get. add_menu, get_menu and draw_option all read its label
	 * from the Android string resource instead.
	 */
	private static final int opt_BUY = 1500000;
	private static final int opt_WORLD_SEWER = 153;
	private static final int opt_WORLD_CITY = 154;
	private static final int opt_WORLD_FOREST = 155;
	private static final int opt_WORLD_SELECT = 156;
	private static final int opt_WORLD_INDUSTRY = 157;
	private static final int opt_SOUND = 132;
	private static final int opt_SOUND_OFF = 133;
	private static final int opt_SOUND_ON = 134;
	private static final int opt_VIBRATION = 149;
	private static final int opt_VBRTN_OFF = 150;
	private static final int opt_VBRTN_ON = 151;
	private static final int opt_EXIT_YES=158;		
	private static final int opt_LENGUAGE = 102;
	private static final int opt_LNG_IDIOM1 = 96;
	private static final int opt_LNG_IDIOM2 = 97;
	private static final int opt_LNG_IDIOM3 = 98;
	private static final int opt_LNG_IDIOM4 = 99;
	private static final int opt_LNG_IDIOM5 = 100;
	private static final int opt_LNG_IDIOM6 = 101;
	private static final int opt_DELGAME_NO = 164;
	private static final int opt_DELGAME_YES = 165;
	private static final int opt_GMG_MENU = 83;	
	private static final int opt_SPEED_TEXT = 138;	
	/**
	 * Slot ids are a base plus the slot index for used slots and base minus 3 plus the index for
	 * empty ones. NEW uses 51..53 or 48..50, LOAD 57..59 or 54..56, BOSS 63..65 or 60..62 and
	 * WORLD 69..71 or 66..68, so 48 to 71 (opt_SLOT0_NEW-3 to opt_SLOT2_WORLD) is tested as "is a
	 * slot row".
	 */
	private static final int opt_SLOT0_LOAD = 57;
	private static final int opt_SLOT0_NEW = 51;
	private static final int opt_SLOT0_BOSS = 63;
	private static final int opt_SLOT0_WORLD = 69;	
	private static final int opt_SLOT1_LOAD = 58;
	private static final int opt_SLOT1_NEW = 52;
	private static final int opt_SLOT1_BOSS = 64;
	private static final int opt_SLOT1_WORLD = 70;	
	private static final int opt_SLOT2_LOAD = 59;
	private static final int opt_SLOT2_NEW = 53;
	private static final int opt_SLOT2_BOSS = 65;
	private static final int opt_SLOT2_WORLD = 71;
	
	/**
	 * Vertical offset for the frame, chosen by screen class and scaled in the constructor by
	 * Screen_height/320; for example 24 on a 480-pixel screen becomes 24*480/320 = 36 pixels.
	 */
	private static final int START_POS_Y = MainMIDlet.ANDROID_HUGE ? 72 :  MainMIDlet.ANDROID_HIGH  || MainMIDlet.ANDROID_MID_HIGH ? 48 : 24;
	
	/**
	 * Option id of each slot row for each list, chosen by whether the slot is used; add_menues
	 * fills these arrays before building the slot records.
	 */
	private static int is_SLOT_LO[]=new int[Utils.GAME_SLOTS_CANT];
	private static int is_SLOT_NG[]=new int[Utils.GAME_SLOTS_CANT];
	private static int is_SLOT_BF[]=new int[Utils.GAME_SLOTS_CANT];
	private static int is_SLOT_WS[]=new int[Utils.GAME_SLOTS_CANT];
    
    /**
     * Packed summary of each used slot, built by update_slots: bits 0-1 hold the difficulty, bits
     * 2-7 the level (capped at 14) and bits 8-13 the lives. draw_option unpacks these fields.
     */
    private static int SLOT_info[]=new int[Utils.GAME_SLOTS_CANT];
	private static String SLOT_info_name[]=new String[Utils.GAME_SLOTS_CANT]; 
	/**
	 * Sixteen option lists, indexed 0 to 15 by add_menues; the order inside a list is the order on
	 * screen and the order of touch indices.
	 */
	public static int[][] joMenu=new int[16][];
	
	private String CREDITS_STRING;
	
	private MainCanvas canvas;
	
	/**
	 * Maps a localized label to its record. It is replaced and rebuilt when the language changes,
	 * and set to null by unload_menu.
	 */
	private Hashtable menues;
	/**
	 * True when high scores, credits or help were opened from the menu. The back key then returns
	 * to the main menu rather than to the begin screen, and the high score screen takes a
	 * different key.
	 */
	public static boolean come_from_menu=false;
	
	/**
	 * paintShare reads share on every non-premium frame, so it has to be loaded before the first
	 * paint.
	 */
	static Image share;
	static Image moreapps;
	
	private int particle_id_top, particle_id_bottom, particle_id_left, particle_id_right, particle_back_title;

	/**
	 * Width of the frame: the screen width minus Screen_width_eigth plus 25. FRAME_POSX centres
	 * this width on the screen.
	 */
	public static final int FRAME_WIDTH = MainMIDlet.Screen_width - MainMIDlet.Screen_width_eigth + 25;
	public static final int FRAME_POSX = MainMIDlet.Screen_width_half - ( FRAME_WIDTH >> 1 );
	private static final int PASY_BUBBLES_COUNT_HORIZONTAL = 20;
	private static final int PASY_BUBBLES_GEN_RATE = 100;
	private static final int PASY_BUBBLES_MIN_DURATION = 750;
	private static final int PASY_BUBBLES_MAX_DURATION = 2000;
	private static final int PASY_BUBBLES_SPEED_A = 500;
	private static final int PASY_BUBBLES_MIN_SPEED_B = 500;
	private static final int PASY_BUBBLES_MAX_SPEED_B = 750;
	/**
	 * Parameter arrays passed to Utils.particle_generate in the constructor; Utils defines what
	 * each position means. The top and bottom arrays set 20 particles across, the left and right
	 * arrays 64.
	 */
	public static final int PASY_BUBBLES_TOP [] = { 0, PASY_BUBBLES_COUNT_HORIZONTAL, PASY_BUBBLES_GEN_RATE, 0, Utils.PASY_INFINITE, 2, 3, 0, 0, 0, 0, -PASY_BUBBLES_SPEED_A, -PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_SPEED_A, -PASY_BUBBLES_MIN_SPEED_B, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_MAX_DURATION, 0, 0, 0, 0, 0 }; 
	public static final int PASY_BUBBLES_BOTTOM [] = { 0, PASY_BUBBLES_COUNT_HORIZONTAL, PASY_BUBBLES_GEN_RATE, 0, Utils.PASY_INFINITE, 2, 3, 0, 0, 0, 0,-PASY_BUBBLES_SPEED_A, PASY_BUBBLES_MIN_SPEED_B, PASY_BUBBLES_SPEED_A, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_MAX_DURATION, 0, 0, 0, 0, 0 }; 
	public static final int PASY_BUBBLES_LEFT [] = { 0, 64, PASY_BUBBLES_GEN_RATE, 0, Utils.PASY_INFINITE, 2, 3, 0, 0, 0, 0,-PASY_BUBBLES_MAX_SPEED_B,-PASY_BUBBLES_MIN_SPEED_B, -PASY_BUBBLES_SPEED_A, PASY_BUBBLES_SPEED_A, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_MAX_DURATION, 0, 0, 0, 0, 0 }; 
	public static final int PASY_BUBBLES_RIGHT [] = { 0, 64, PASY_BUBBLES_GEN_RATE, 0, Utils.PASY_INFINITE, 2, 3, 0, 0, 0, 0, PASY_BUBBLES_SPEED_A,-PASY_BUBBLES_MIN_SPEED_B, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_SPEED_A, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_MAX_DURATION, 0, 0, 0, 0, 0 }; 
	public static final int PASY_BACK_TITLE_BUBBLES [] = { 0, 64, PASY_BUBBLES_GEN_RATE, 0, Utils.PASY_INFINITE, 1, 2, 0, 0, 0, 0, PASY_BUBBLES_SPEED_A,-PASY_BUBBLES_MIN_SPEED_B, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_SPEED_A, PASY_BUBBLES_MAX_SPEED_B, PASY_BUBBLES_MAX_DURATION, 0, 0, 0, 0, 0 }; 
	/**
	 * Current, animated frame height. draw_frame moves it toward frame_next_height and centres
	 * frame_posy on it.
	 */
	public static int frame_height = 0;
	public static int frame_posy = 0;
	public static int frame_title_height = 0;
	public static int frame_options_height = 0;
	/**
	 * Target heights for the text and table states: the screen height minus Screen_height_quarter.
	 */
	public static final int FRAME_HEIGHT_OPTIONS =  MainMIDlet.Screen_height - MainMIDlet.Screen_height_quarter;
	public static final int FRAME_HEIGHT_SHOWINFO = MainMIDlet.Screen_height - MainMIDlet.Screen_height_quarter;
	public static final int FRAME_HEIGHT_HIGHSCORES = MainMIDlet.Screen_height - MainMIDlet.Screen_height_quarter;
	public static final int FRAME_HEIGHT_ADDHS = MainMIDlet.Screen_height_quarter;
	/**
	 * Inset of slot rows and buttons from the frame edge, chosen by screen class; FRAME_SLOT_POS_X
	 * and FRAME_SLOT_WIDTH trim this inset from both sides.
	 */
	public static final int FRAME_SLOT_OFFSET = MainMIDlet.ANDROID_HUGE ? 75 : !MainMIDlet.ANDROID_HIGH && !MainMIDlet.ANDROID_MID_HIGH ? 25: 50;
	public static final int FRAME_SLOT_POS_X = FRAME_POSX + FRAME_SLOT_OFFSET;
	public static final int FRAME_SLOT_WIDTH = FRAME_WIDTH - ( FRAME_SLOT_OFFSET << 1 );
	
	/**
	 * Start and target heights of a resize. set_state records them, and draw_frame compares them
	 * to decide whether to grow or shrink.
	 */
	public static int frame_previous_height = 0;
	public static int frame_next_height = 0;
	public static int frame_selected_options_posy = 0;
	public static int frame_selected_options_text = 0;
	/**
	 * Colour of the selection. color_fade pulses its green byte (bits 8-15), and the fade before a
	 * game lowers its red byte (bits 16-23) from 0xFF0000.
	 */
	public static int selection_color = 0xFF00;
	/**
	 * Direction of the green pulse: true counts up, false counts down.
	 */
	public static boolean marking_rect = true;
	
	public Menu( MainCanvas a_canvas )
	{
		canvas = a_canvas;
		// The table has to exist before add_menues fills it, and set_current below needs the
		// filled table.
		menues = new Hashtable();
		add_menues();
		state_transition=false;
		set_current(opt_ADVENTURE);
		joCurrentmenu = 0;
		bg_image = Utils.load_image(Utils.PNG_BACK,0);
		// The title image name gets a suffix for languages 0 to 5; any other game_lang leaves just
		// PNG_TITLE.
		String FileTitle = Utils.PNG_TITLE;
		if(Utils.game_lang==0)
		{
			FileTitle += "en.png";
		}
		else if(Utils.game_lang==1)
		{
			FileTitle += "es.png";
		}
		else if(Utils.game_lang==2)
		{
			FileTitle += "de.png";
		}
		else if(Utils.game_lang==3)
		{
			FileTitle += "fr.png";
		}
		else if(Utils.game_lang==4)
		{ 
			FileTitle += "it.png";
		}
		else if(Utils.game_lang==5)
		{ 
			FileTitle += "pt.png";
		}

		// Title art is scaled by 800 divided by the background height, and its offsets are divided
		// by that ratio. For example, with a 400-pixel background the ratio is 2.0, so (14, 637)
		// becomes (7, 318).
		bg_title = Image.createImage(FileTitle,(float)800 / (float)bg_image.getHeight());
		
		titlex=(int) (titlex/((float)800/(float)bg_image.getHeight()));
		titley=(int) (titley/((float)800/(float)bg_image.getHeight()));
		
		// Both font heights are measured once here: big for the title row and small for option
		// rows. The font is left at small.
		Utils.set_font_size( Utils.FONT_SIZE_BIG );
		frame_title_height = Utils.FONT_HEIGHT;
		Utils.set_font_size( Utils.FONT_SIZE_SMALL );
		frame_options_height = Utils.FONT_HEIGHT;
		// The frame starts as a title-only box; the first set_state(STATE_MAIN_MENU) sets the real
		// target height.
		frame_height = MainCanvas.menu_corner_height_double + frame_title_height;
		// The frame is centred, then pushed down by START_POS_Y scaled to the screen. draw_frame
		// recentres it without this offset once a transition runs.
		frame_posy = MainMIDlet.Screen_height_half - ( frame_height >> 1 ) + ((START_POS_Y * MainMIDlet.Screen_height) / 320);
		
		// Emitters are created off screen at -99,-99; draw_particles moves them onto the frame
		// edges on every frame.
		particle_id_top = Utils.particle_generate( -99, -99, PASY_BUBBLES_TOP, MainCanvas.sprite_menu );
		particle_id_bottom = Utils.particle_generate( -99, -99, PASY_BUBBLES_BOTTOM, MainCanvas.sprite_menu );
		particle_id_left = Utils.particle_generate( -99, -99, PASY_BUBBLES_LEFT, MainCanvas.sprite_menu );
		particle_id_right = Utils.particle_generate( -99, -99, PASY_BUBBLES_RIGHT, MainCanvas.sprite_menu );
		
		// The name field is created only if none exists; it is set to null after a name is stored
		// and created again in paint_and_process.
		if ( Utils.insert_textfield == null )
			Utils.insert_textfield = new TextField( "" );
	}

	public final void add_menues()
	{
		// The next links run up the joMenu[0] list: ADVENTURE, BUY, ABOUT, HELP, HIGHSCORES,
		// OPTIONS and back to ADVENTURE. Premium builds drop BUY by linking ABOUT to ADVENTURE.
		// Every top-level parent is opt_EXIT_NO, so going back from the top opens the exit
		// confirmation.
		if(!MainMIDlet.PREMIUM)
		{
		add_menu( opt_HELP,TRUE,cmd_SHOW_HELP,opt_EXIT_NO,opt_HIGHSCORES,opt_ABOUT);
		add_menu( opt_ABOUT, TRUE,cmd_SHOW_CRED, opt_EXIT_NO,opt_HELP,opt_BUY );	
		add_menu( opt_BUY, TRUE,cmd_SENDTOMARKET, opt_EXIT_NO,opt_ABOUT,opt_ADVENTURE);	
		
		add_menu( opt_ADVENTURE, TRUE,opt_NEW_GAME, opt_EXIT_NO,opt_BUY,opt_OPTIONS);
		add_menu( opt_OPTIONS, TRUE,opt_SOUND, opt_EXIT_NO,opt_ADVENTURE,opt_HIGHSCORES);
		add_menu( opt_HIGHSCORES, TRUE,cmd_SHOW_HIGHSC, opt_EXIT_NO,opt_OPTIONS,opt_HELP);	
		}else
		{
			add_menu( opt_HELP,TRUE,cmd_SHOW_HELP,opt_EXIT_NO,opt_HIGHSCORES,opt_ABOUT);
			add_menu( opt_ABOUT, TRUE,cmd_SHOW_CRED, opt_EXIT_NO,opt_HELP,opt_ADVENTURE );		
			add_menu( opt_ADVENTURE, TRUE,opt_NEW_GAME, opt_EXIT_NO,opt_ABOUT,opt_OPTIONS);
			add_menu( opt_OPTIONS, TRUE,opt_SOUND, opt_EXIT_NO,opt_ADVENTURE,opt_HIGHSCORES);
			add_menu( opt_HIGHSCORES, TRUE,cmd_SHOW_HIGHSC, opt_EXIT_NO,opt_OPTIONS,opt_HELP);	
		}
		
		// Empty slots use the ids three below the ones of used slots
		for(int i=0;i<Utils.GAME_SLOTS_CANT;i++)
		{
			// Example: if slot 1 holds a save its new-game row is 51+1 = 52; if it is empty the
			// row is 48+1 = 49.
			is_SLOT_NG[i]=(Utils.game_slot[i] ? opt_SLOT0_NEW : opt_SLOT0_NEW-3)+i;
			is_SLOT_LO[i]=(Utils.game_slot[i] ? opt_SLOT0_LOAD : opt_SLOT0_LOAD-3)+i;
			is_SLOT_BF[i]=(Utils.game_slot[i] ? opt_SLOT0_BOSS : opt_SLOT0_BOSS-3)+i;
			is_SLOT_WS[i]=(Utils.game_slot[i] ? opt_SLOT0_WORLD : opt_SLOT0_WORLD-3)+i;
		}
		
		// joMenu[0] must hold the same options as the ring above, in the order they are drawn top
		// to bottom.
		if(!MainMIDlet.PREMIUM)
		{
		joMenu[0] = new int[6];
		joMenu[0][0]=opt_ADVENTURE;
		joMenu[0][1]=opt_OPTIONS;
		joMenu[0][2]=opt_HIGHSCORES;
		joMenu[0][3]=opt_HELP;
		joMenu[0][4]=opt_ABOUT;
		joMenu[0][5]=opt_BUY;
		}else
		{
		joMenu[0] = new int[5];
		joMenu[0][0]=opt_ADVENTURE;
		joMenu[0][1]=opt_OPTIONS;
		joMenu[0][2]=opt_HIGHSCORES;
		joMenu[0][3]=opt_HELP;
		joMenu[0][4]=opt_ABOUT;
		}
		
		
		// SLOT_info has to be filled before any slot row is drawn.
		update_slots();
		 // available_SLOT becomes the first empty slot, or 0 if every slot is used; free_SLOT
		 // becomes TRUE once any slot holds a save. For example, used, empty, empty gives TRUE and
		 // 1, and no saves gives FALSE and 0.
		 int available_SLOT=-1;
		 int free_SLOT=FALSE;
		 for(int i=0;i<Utils.GAME_SLOTS_CANT;i++)
		 {
		 if(Utils.game_slot[i]) free_SLOT=TRUE;
		 else if(available_SLOT==-1) available_SLOT=i;
		 }
		 if(available_SLOT==-1) available_SLOT=0;
		
		// The four mode entries take free_SLOT as their available flag. With no saves, NEW_GAME is
		// unavailable, so key_pressed passes over it from ADVENTURE and lands on the difficulty
		// list. LOAD, BOSS and WORLD open their slot lists on the slot 1 row.
		add_menu( opt_NEW_GAME, free_SLOT, opt_NG_NORMAL, opt_ADVENTURE, opt_LOAD_GAME,opt_WORLD_SELECT );
		add_menu( opt_LOAD_GAME, free_SLOT,is_SLOT_LO[1], opt_ADVENTURE, opt_BOSS_FIGHT,opt_NEW_GAME);
		add_menu( opt_BOSS_FIGHT, free_SLOT,is_SLOT_BF[1], opt_ADVENTURE, opt_WORLD_SELECT,opt_LOAD_GAME);
		add_menu( opt_WORLD_SELECT, free_SLOT,is_SLOT_WS[1], opt_ADVENTURE, opt_NEW_GAME,opt_BOSS_FIGHT);	
		joMenu[1] = new int[4];
		joMenu[1][0]=opt_NEW_GAME;
		joMenu[1][1]=opt_LOAD_GAME;
		joMenu[1][2]=opt_BOSS_FIGHT;
		joMenu[1][3]=opt_WORLD_SELECT;
		
 // Each boss and world entry opens the boss difficulty list on normal; is_option_enabled decides
 // which of them can be picked.
 add_menu( opt_BOSS_SWAMPFIRE, TRUE, opt_BF_NORMAL, opt_BOSS_FIGHT, opt_BOSS_HUMUNGUS,opt_BOSS_VILGAX);
 add_menu( opt_BOSS_HUMUNGUS, TRUE,opt_BF_NORMAL, opt_BOSS_FIGHT, opt_ECHO_ECHO,opt_BOSS_SWAMPFIRE);
 add_menu( opt_ECHO_ECHO, TRUE,opt_BF_NORMAL , opt_BOSS_FIGHT, opt_BOSS_VILGAX,opt_BOSS_HUMUNGUS);
 add_menu( opt_BOSS_VILGAX, TRUE,opt_BF_NORMAL , opt_BOSS_FIGHT, opt_BOSS_SWAMPFIRE,opt_ECHO_ECHO);

joMenu[2] = new int[4];
joMenu[2][0]=opt_BOSS_SWAMPFIRE;
joMenu[2][1]=opt_BOSS_HUMUNGUS;
joMenu[2][2]=opt_ECHO_ECHO;
joMenu[2][3]=opt_BOSS_VILGAX;

 add_menu( opt_WORLD_FOREST, TRUE, opt_BF_NORMAL, opt_WORLD_SELECT, opt_WORLD_CITY, opt_WORLD_INDUSTRY);
 add_menu( opt_WORLD_CITY, TRUE, opt_BF_NORMAL, opt_WORLD_SELECT, opt_WORLD_SEWER, opt_WORLD_FOREST);
 add_menu( opt_WORLD_SEWER, TRUE, opt_BF_NORMAL, opt_WORLD_SELECT, opt_WORLD_INDUSTRY, opt_WORLD_CITY);
 add_menu( opt_WORLD_INDUSTRY, TRUE, opt_BF_NORMAL, opt_WORLD_SELECT, opt_WORLD_FOREST, opt_WORLD_SEWER);
 joMenu[3] = new int[4];
 joMenu[3][0]=opt_WORLD_FOREST;
 joMenu[3][1]=opt_WORLD_CITY;
 joMenu[3][2]=opt_WORLD_SEWER;
 joMenu[3][3]=opt_WORLD_INDUSTRY;

		//Diff levels
		add_menu( opt_NG_EASY, TRUE, free_SLOT == TRUE ? is_SLOT_NG[available_SLOT] : cmd_START_NEW, opt_NEW_GAME,opt_NG_HARD ,opt_NG_NORMAL);
		// Difficulty choices lead to the new-game slot list at the first empty slot when any save
		// exists. With no saves they start the game straight away through cmd_START_NEW.
		add_menu( opt_NG_NORMAL, TRUE, free_SLOT == TRUE ? is_SLOT_NG[available_SLOT] : cmd_START_NEW, opt_NEW_GAME,opt_NG_EASY ,opt_NG_HARD);
		add_menu( opt_NG_HARD, TRUE,free_SLOT == TRUE ? is_SLOT_NG[available_SLOT] : cmd_START_NEW, opt_NEW_GAME	, opt_NG_NORMAL,opt_NG_EASY);
		joMenu[4] = new int[3];
		joMenu[4][0]=opt_NG_EASY;
		joMenu[4][1]=opt_NG_NORMAL;
		joMenu[4][2]=opt_NG_HARD;
		
		 // A used load slot loads its save. An empty one gets cmd_NONE, which matches no case in
		 // key_pressed, so selecting it does nothing.
		 add_menu( is_SLOT_LO[0], free_SLOT, Utils.game_slot[0] ? cmd_LOAD : cmd_NONE,opt_ADVENTURE,is_SLOT_LO[2] , is_SLOT_LO[1] );
	     add_menu( is_SLOT_LO[1], free_SLOT, Utils.game_slot[1] ? cmd_LOAD : cmd_NONE,opt_ADVENTURE,is_SLOT_LO[0] ,  is_SLOT_LO[2]);
		 add_menu( is_SLOT_LO[2], free_SLOT, Utils.game_slot[2] ? cmd_LOAD : cmd_NONE,opt_ADVENTURE,is_SLOT_LO[1] ,  is_SLOT_LO[0]);	
		
		joMenu[5] = new int[3];
		joMenu[5][0]=is_SLOT_LO[0];
		joMenu[5][1]=is_SLOT_LO[1];
		joMenu[5][2]=is_SLOT_LO[2];
		
		// A used new-game slot asks for the delete confirmation first; an empty one starts a new
		// game at once.
		add_menu( is_SLOT_NG[0], free_SLOT, Utils.game_slot[0] ? opt_DELGAME_NO : cmd_START_NEW,opt_ADVENTURE,is_SLOT_NG[2],is_SLOT_NG[1] );
		add_menu( is_SLOT_NG[1], free_SLOT, Utils.game_slot[1] ? opt_DELGAME_NO :cmd_START_NEW,opt_ADVENTURE,is_SLOT_NG[0],is_SLOT_NG[2]);
	    add_menu( is_SLOT_NG[2], free_SLOT, Utils.game_slot[2] ? opt_DELGAME_NO : cmd_START_NEW,opt_ADVENTURE,is_SLOT_NG[1],is_SLOT_NG[0] );
	    
		joMenu[6] = new int[3];
		joMenu[6][0]=is_SLOT_NG[0];
		joMenu[6][1]=is_SLOT_NG[1];
		joMenu[6][2]=is_SLOT_NG[2];
		
		// A used slot opens the boss list, and the world slots below open the world list. Empty
		// slots get cmd_NONE and do nothing.
		add_menu( is_SLOT_BF[0], free_SLOT, Utils.game_slot[0] ? opt_BOSS_SWAMPFIRE : cmd_NONE,opt_ADVENTURE,is_SLOT_BF[2],is_SLOT_BF[1] );
	    add_menu( is_SLOT_BF[1], free_SLOT, Utils.game_slot[1] ? opt_BOSS_SWAMPFIRE : cmd_NONE,opt_ADVENTURE,is_SLOT_BF[0],is_SLOT_BF[2]);
		add_menu( is_SLOT_BF[2], free_SLOT, Utils.game_slot[2] ? opt_BOSS_SWAMPFIRE : cmd_NONE,opt_ADVENTURE,is_SLOT_BF[1],is_SLOT_BF[0] );
		joMenu[7] = new int[3];
		joMenu[7][0]=is_SLOT_BF[0];
		joMenu[7][1]=is_SLOT_BF[1];
		joMenu[7][2]=is_SLOT_BF[2];
		
		add_menu( is_SLOT_WS[0], free_SLOT, Utils.game_slot[0] ? opt_WORLD_FOREST : cmd_NONE,opt_ADVENTURE,is_SLOT_WS[2],is_SLOT_WS[1] );
	    add_menu( is_SLOT_WS[1], free_SLOT, Utils.game_slot[1] ? opt_WORLD_FOREST : cmd_NONE,opt_ADVENTURE,is_SLOT_WS[0],is_SLOT_WS[2]);
		add_menu( is_SLOT_WS[2], free_SLOT, Utils.game_slot[2] ? opt_WORLD_FOREST : cmd_NONE,opt_ADVENTURE,is_SLOT_WS[1],is_SLOT_WS[0] );
		joMenu[8] = new int[3];
		joMenu[8][0]=is_SLOT_WS[0];
		joMenu[8][1]=is_SLOT_WS[1];
		joMenu[8][2]=is_SLOT_WS[2];
		
		//Delete game yes/no
		add_menu( opt_DELGAME_NO, TRUE, is_SLOT_NG[available_SLOT],opt_NG_NORMAL,opt_DELGAME_YES,opt_DELGAME_YES );
		// Confirming reaches cmd_START_NEW with DELGAME_YES as the current id. That id is outside
		// the slot range tested there, so the slot stays the one option_selected set on the way
		// in. For example, picking used slot 1 (id 52) sets game_slot_current to 1.
		add_menu( opt_DELGAME_YES, TRUE, cmd_START_NEW,opt_NG_NORMAL,opt_DELGAME_NO,opt_DELGAME_NO);
		joMenu[9] = new int[2];
		joMenu[9][0]=opt_DELGAME_NO;
		joMenu[9][1]=opt_DELGAME_YES;
		
		//Boss Fight Level
		add_menu( opt_BF_EASY, TRUE, cmd_BOSS_FIGHT, opt_ADVENTURE,opt_BF_HARD ,opt_BF_NORMAL);
		// Boss difficulties run cmd_BOSS_FIGHT, which turns the id into 0, 1 or 2 by subtracting
		// opt_BF_EASY.
		add_menu( opt_BF_NORMAL, TRUE, cmd_BOSS_FIGHT, opt_ADVENTURE,opt_BF_EASY ,opt_BF_HARD);
		add_menu( opt_BF_HARD, TRUE,cmd_BOSS_FIGHT, opt_ADVENTURE	, opt_BF_NORMAL,opt_BF_EASY);
		joMenu[10] = new int[3];
		joMenu[10][0]=opt_BF_EASY;
		joMenu[10][1]=opt_BF_NORMAL;
		joMenu[10][2]=opt_BF_HARD;
		
		// The language entry is unavailable when only one language exists, so key_pressed will not
		// open it.
		add_menu(opt_SOUND, TRUE, opt_SOUND_ON, opt_OPTIONS,opt_SPEED_TEXT,opt_VIBRATION);
		add_menu(opt_VIBRATION, TRUE, opt_VBRTN_ON, opt_OPTIONS,opt_SOUND,opt_LENGUAGE);
		add_menu(opt_LENGUAGE, (Utils.LANG_COUNT > 1) ? TRUE : FALSE, opt_LNG_IDIOM1, opt_OPTIONS,opt_VIBRATION,opt_SPEED_TEXT);
		add_menu(opt_SPEED_TEXT, TRUE, cmd_SPEED_TEXT, opt_OPTIONS,opt_LENGUAGE,opt_SOUND);		
		joMenu[11] = new int[4];
		joMenu[11][0]=opt_SOUND;
		joMenu[11][1]=opt_VIBRATION;
		joMenu[11][2]=opt_LENGUAGE;
		joMenu[11][3]=opt_SPEED_TEXT;
		
		// Two-item lists link each entry to the other in both directions, so next and previous
		// both toggle.
		add_menu( opt_SOUND_ON, TRUE, cmd_SOUND_ON, opt_SOUND,opt_SOUND_OFF ,opt_SOUND_OFF);
		add_menu( opt_SOUND_OFF, TRUE, cmd_SOUND_OFF, opt_SOUND,opt_SOUND_ON ,opt_SOUND_ON);
		joMenu[12] = new int[2];
		joMenu[12][0]=opt_SOUND_ON;
		joMenu[12][1]=opt_SOUND_OFF;
		
		add_menu(opt_VBRTN_ON, TRUE, cmd_VBRTN_ON, opt_VIBRATION,opt_VBRTN_OFF,opt_VBRTN_OFF);
		add_menu(opt_VBRTN_OFF, TRUE, cmd_VBRTN_OFF, opt_VIBRATION,opt_VBRTN_ON,opt_VBRTN_ON);
		joMenu[13] = new int[2];
		joMenu[13][0]=opt_VBRTN_ON;
		joMenu[13][1]=opt_VBRTN_OFF;
		joMenu[14] = new int[Utils.LANG_COUNT];
		for (int i = 0; i < Utils.LANG_COUNT; i++) {
			// Language entries form a ring through modulo arithmetic. For example, with 6
			// languages the entry for i = 5 has next 96+0 and previous 96+4. Their child returns
			// to the language option, which option_selected has just rebuilt in the new language.
			add_menu(i+opt_LNG_IDIOM1, TRUE, opt_LENGUAGE, opt_LENGUAGE,opt_LNG_IDIOM1+((i+1)%Utils.LANG_COUNT),opt_LNG_IDIOM1+((i+Utils.LANG_COUNT-1)%Utils.LANG_COUNT));
			joMenu[14][i] = i+opt_LNG_IDIOM1;
		}
			// Declining exit returns to ADVENTURE at the top level; accepting runs cmd_EXIT.
			add_menu(opt_EXIT_NO, TRUE, opt_ADVENTURE, opt_ADVENTURE,opt_EXIT_YES,opt_EXIT_YES);
			add_menu(opt_EXIT_YES, TRUE, cmd_EXIT, opt_ADVENTURE,opt_EXIT_NO,opt_EXIT_NO);	
		joMenu[15] = new int[2];
		joMenu[15][0]=opt_EXIT_NO;
		joMenu[15][1]=opt_EXIT_YES;
	}	

	/**
	 * For each used slot, reads the save into a scratch array and packs difficulty, level and
	 * lives into SLOT_info; the name goes into SLOT_info_name. Empty slots get 0.
	 */
	private static final void update_slots()
	{
		int temp_data[]=new int[Utils.CURRENT_DATA_CANT];
		for(int i=0;i<Utils.GAME_SLOTS_CANT;i++)
		{
			if(Utils.game_slot[i])
			{
				String name;
				 name=Utils.recordset_saveGameRead(temp_data,i);
				SLOT_info[i]=(byte)temp_data[0];
				// The level is capped at 14 so it fits the 6-bit field. For example, difficulty 1,
				// level 20 and lives 3 give 1 | 14<<2 | 3<<8 = 825. draw_option then reads level
				// 14 (map label 15), lives 3 and difficulty 1.
				SLOT_info[i]|=((temp_data[1]<=14? temp_data[1] : 14) & 0xFFFFFFFF)<<2;
				SLOT_info[i]|=temp_data[2]<<8;
				SLOT_info[i]|=temp_data[4]<<14;			

				SLOT_info_name[i]=name;
			}else SLOT_info[i]=0;
		}
	}

public final void add_menu( int option, int available, int child_option, int parent_option, int next_option, int previous_option )
	{
		// Record layout, read through the stp_ indexes: [0] option id, [1] available flag, [2]
		// child (an option id if zero or more, a cmd_ value if negative), [3] parent used by back,
		// [4] the next link read as stp_NEXT, [5] the previous link read as stp_PREVIOUS.
		int[] menu_new = new int[7];

		menu_new[0] = option;
		menu_new[1] = available;
		menu_new[2] = child_option;
		menu_new[3] = parent_option;
		menu_new[4] = next_option;
		menu_new[5] = previous_option;
		
		// The key is the label text, and get_menu builds the same key. opt_BUY uses the resource
		// string because it has no lang_get entry.
		if(option == opt_BUY)
			menues.put(MainMIDlet.midlet.getResources().getString(R.string.removeads),menu_new);
		else
		menues.put(Utils.lang_get(option),menu_new);

	}
	
	public final void Get_credits_string()
	{
		CREDITS_STRING="Ben 10\n"+Utils.lang_get(Utils.str_ABOUT_NAME)+"\nVersion "+Utils.game_version+"\n"+Utils.lang_get(Utils.str_COPYRIGHTS)+"\n\n"+
				"Developed by\nExample Studio\n"+"contact@studio.example\nwww.studio.example\n\n\n\n"+

				"PRODUCER & DESIGNER\n" +
				"Alan Reed\n\n" +
				"PROGRAMMING\n" +
				"Sam Porter\n\n" +
				"ENGINE PROGRAMMER\n" +
				"Leo Marsh\n" +
				"Tomas Vega\n" +
				"Dario Costa\n" +
				"Felix Braun\n\n" +
				"ART DIRECTOR\n" +
				"Paolo Greco\n\n" +
				"LOGO ARTWORK\n" +
				"Erik Holm\n\n" +
				"PORTING\n" +
				"Alan Reed\n" +
				"Sam Porter\n\n" +
				"COMPOSER\n" +
				"Luca Ferri\n\n" +
				"TEXT DIALOG\n" +
				"Nico Serra\n\n" +
				"PRODUCT MANAGER\n" +
				"Ingrid Sand\n\n" +
				"QA ANALYST\n" +
				"Oskar Nilsen\n\n" +

				"PARTNER STUDIO\n\n" +
				"DIGITAL MEDIA DIRECTOR\n" +
				"Diego Moreno\n\n" +
				"BUSINESS DEVELOPMENT DIRECTOR\n" +
				"Ryan Cole\n\n" +
				"CREATIVE LEADER\n" +
				"Clara Mendez\n\n" +
				"MOBILE & GAMES PRODUCT MANAGER\n" +
				"Victor Lang\n\n";
	}
	
	/**
	 * Stores a ready-made record under the lang_get label of its id; unlike the other add_menu
	 * overload it has no opt_BUY case.
	 */
	public final void add_menu( int[] menu_new )
	{
		menues.put(Utils.lang_get(menu_new[0]),menu_new);
	}
	public final void set_state ( int a_state )
	{
		// The resize starts from the height the frame has now, so a state change during a
		// transition continues from where the frame is.
		frame_previous_height = frame_height;
		switch ( a_state )
		{
			// The begin screen never animates; clearing the key buffer keeps an earlier key from
			// carrying over.
			case STATE_BEGIN:
				state_transition = false;
				MainCanvas.KEY_BUFFER = 0;
			break;
			
			case STATE_MAIN_MENU:
				int[] current_menu;
				
				current_menu = get_menu( menu_current[0] );
				
				// Slot options are taller than plain options
				if ( current_menu [0] >= opt_SLOT0_NEW-3 && current_menu [0] <= opt_SLOT2_WORLD )
				{
					// Example: 20 gives 50, room for the two text rows of a slot.
					frame_options_height = ( Utils.FONT_HEIGHT * 5 )>>1;
				}
				else
				{
					// Plain options are one font height tall.
					frame_options_height = Utils.FONT_HEIGHT;
				}
								
				// The target height is two title heights plus one small font plus, for each
				// option, its height and half a small font of spacing. For example, a title of 30,
				// a small font of 20 and four plain options of 20 give 60 + 20 + 80 + 40 = 200.
				frame_next_height = ( frame_title_height << 1 ) + Utils.FONT_HEIGHT_SMALL + joMenu[joCurrentmenu].length * frame_options_height + joMenu[joCurrentmenu].length * (Utils.FONT_HEIGHT_SMALL/2) ;
				
			break;
			case STATE_SHOW_INFO_CREDITS:
				Utils.text_scrollable_paused = false;
				Get_credits_string();
				Utils.text_scrollable = CREDITS_STRING;
				// The scroll offset starts negative (the title and corner heights minus the frame
				// height), stored in fixed point with PRECISION bits.
				Utils.text_scrollable_posy = ( ( frame_title_height + MainCanvas.menu_corner_height_double ) - FRAME_HEIGHT_SHOWINFO ) << PRECISION;
				Utils.play_paused_icon = MainCanvas.ICON_PAUSE;
				frame_next_height = FRAME_HEIGHT_SHOWINFO;
				// Opening credits or help directly clears the flag that would otherwise send the
				// high score screen to credits on exit.
				Utils.SHOW_ABOUT_ON_EXIT = false;
			break;
			case STATE_SHOW_INFO_HELP:
				Utils.text_scrollable_paused = false;				
				Utils.text_scrollable = Utils.lang_get(Utils.str_HELP_TXT_MAIN) + " " + Utils.lang_get(Utils.str_HELP_TXT_INGAME_BASIC)+" "+Utils.lang_get(Utils.str_HELP_TXT_INGAME_COMBAT);
				Utils.text_scrollable_posy = ( ( frame_title_height + MainCanvas.menu_corner_height_double ) - FRAME_HEIGHT_SHOWINFO ) << PRECISION ;
				Utils.play_paused_icon = MainCanvas.ICON_PAUSE;
				frame_next_height = FRAME_HEIGHT_SHOWINFO;
				Utils.SHOW_ABOUT_ON_EXIT = false;
			break;
			case STATE_SHOW_HIGHSCORES:				
			{
				Utils.text_scrollable_posy = ( ( frame_title_height + MainCanvas.menu_corner_height_double ) - FRAME_HEIGHT_SHOWINFO ) << PRECISION ;
				frame_next_height = FRAME_HEIGHT_HIGHSCORES;
				// Scores are checked and saved only when the screen is reached after a game, not
				// when it is opened from the menu.
				if(!come_from_menu)
				{
					Utils.highscoreCheckAndStore(Utils.player_name,Utils.game_score);
					Utils.recordset_dataGameWrite(true);
				}
			}
			break;
		}
		frame_time = 0;
		// Both frame_time_to_open cases are tested against the old state, which is why state is
		// assigned last.
		if ( state == a_state )
			frame_time_to_open = FRAME_TIME_TO_OPEN_CURRENT;
		else
			frame_time_to_open = FRAME_TIME_TO_OPEN_STATE;
		// A transition starts only when the height really changes; otherwise keys keep working
		// without a pause.
		if(a_state != STATE_BEGIN && frame_previous_height != frame_next_height)
			state_transition = true;
		
		state = a_state;
	}
	/**
	 * Stops sounds and drops the background, table and scroll text. get_menu needs the table, so
	 * this object must not be drawn or sent keys afterward.
	 */
	public final void unload_menu()
	{
		Utils.snd_stop_all();
		bg_image =  null;
		menues = null;
		Utils.text_scrollable =  null;
		System.gc();
	}

	/**
	 * Maps game_lang 1 to 5 to fixed ids; 0 and any other value give 0.
	 */
	public final int getTitleId()
	{
		switch ( Utils.game_lang )
		{
			case 1:
				return 3;
			case 2:
				return 7;
			case 3:
				return 5;
			case 4:
				return 6;
			case 5:
				return 4;
		}
		return 0;
	}

	/**
	 * Scans every list for the option id. The last match sets joCurrentmenu and the touch index,
	 * and if nothing matches both keep their old values.
	 */
	public void SearchJoMenu(final int children)
	{
		for ( int j = 0; j <joMenu.length;j++)
		{
			for(int k = 0; k <joMenu[j].length;k++)
			{
				if(joMenu[j][k] == children)
				{
					joCurrentmenu = j;
					MainCanvas.Touch_selected = k;
				}
			}
		}
	}

	public void insertHighScore()
	{
		// The dialog is built on the UI thread through the app's handler. Clicking OK then updates
		// the menu state from that thread.
		MainMIDlet.
		handler.post(new Runnable()
		{
			public void run()
			{
				try {
					final View row = MainMIDlet.midlet.getLayoutInflater().inflate(R.layout.edittext, null);
					TextView txtView=(TextView)row.findViewById(R.id.textView1);
					txtView.setText(Utils.lang_get(Utils.str_ENTERNAME));
					final Button btnOk = (Button)row.findViewById(R.id.button1);
					btnOk.setText(Utils.lang_get(Utils.str_OK));
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MainMIDlet.midlet);
					builder.setView(row);
					// The dialog cannot be dismissed without a name, since OK returns early while
					// the field is empty.
					builder.setCancelable(false);


					final Dialog aboutDialog = builder.show();
					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							EditText name = (EditText) row.findViewById(R.id.editText1);
							if (name.getText().toString().equals(""))
								return;
							// The name goes through insert_textfield and is read back, so the same
							// path sets player_name as key entry does; the field is then set to
							// null and paint_and_process creates a new one.
							Utils.insert_textfield.setText(name.getText().toString());
							Utils.player_name = Utils.insert_textfield.getText();
							Utils.insert_textfield = null;
							Utils.save_game();
							update_slots();
							set_state(STATE_SHOW_HIGHSCORES);
							// After saving, the high score list is shown and the menu is reset to
							// the top-level list.
							joCurrentmenu=0;
							aboutDialog.cancel();
						}
					});
				}catch (Throwable e)
				{
					// Any failure while building the dialog is only printed, so no name is entered
					// in that case.
					e.printStackTrace();
				}

			}
		});

	}

	public final void key_pressed( final int key_pressed, final int raw_key_code )
	{	
		// Keys are dropped during a frame resize, so input can never act on a list that is still
		// animating.
		if ( !state_transition )
		switch ( state )
		{
			case STATE_BEGIN:
				set_state ( STATE_MAIN_MENU );
				// Leaving the begin screen opens the menu, and non-premium builds also show an
				// interstitial.
				if(!MainMIDlet.PREMIUM)
					MainMIDlet.midlet.displayInterstitial();
			break;
			
			case STATE_MAIN_MENU:
				if ( key_pressed == MainCanvas.KEY_FIRE || key_pressed == MainCanvas.KEY_CMD_LEFT )
				{
					int[] option_menu = menu_current;
					// Unavailable records ignore selection entirely.
					if ( option_menu[stp_AVAILABLE]!=0 )
					{
						boolean goto_child = true;
						
						// The loop runs once, except when it lands on an unavailable child and
						// continues from that child.
						while ( goto_child )
						{
							if ( option_menu [stp_CHILD] >= 0 )
							{
								// Locked boss and world entries do nothing when picked.
								if ( is_option_enabled( option_menu[0] ) )
								{
									// Side effects belong to the option being left, such as a
									// boss's stage or a slot index, and they run before
									// descending.
									option_selected( option_menu[0] );
									// With no saves, ADVENTURE's child NEW_GAME is unavailable.
									// The loop therefore repeats from NEW_GAME and settles on
									// NG_NORMAL.
									option_menu = get_menu( option_menu [stp_CHILD] );
									// unavailable children are skipped by descending into their own child
									if(option_menu[1] != TRUE)
										continue;
									set_current(option_menu[0]);
									SearchJoMenu(menu_current[0]);
									// Calling set_state with the same state recomputes the target
									// height for the new list and animates only if it differs.
									set_state(state);
									// Clearing the touch index stops draw_frame from selecting the
									// tapped row again on the next frame.
									MainCanvas.Touch_selected = -1;
								}
							}
							else
							{
								switch ( option_menu[stp_CHILD] )
								{
									case cmd_SENDTOMARKET:
									{
									    // Opens the store page for this package through an
									    // ACTION_VIEW intent.
									    Intent intent = new Intent(Intent.ACTION_VIEW);
									    intent.setData(Uri.parse("market://details?id=com.talritia.b10vilgax"));
									    MainMIDlet.midlet.startActivity(intent);
									}
									break;
									case cmd_SPEED_TEXT:
										// The dialog time cycles in 500 ms steps from 500 to 5000;
										// for example, 5000 + 500 = 5500 wraps to 500.
										Game.DIALOG_TIME+=500;
										if(Game.DIALOG_TIME>5000)
											Game.DIALOG_TIME=500;
									break;
									case cmd_GMG_CONNECT:
										set_state( STATE_SHOW_GMG_CONNECT );
									break;
								    case cmd_BOSS_FIGHT:
								    	set_state( STATE_SELECTING_LAST_OPTION );
								    	// The difficulty comes from the boss-level id; for
								    	// example, opt_BF_NORMAL gives 46 - 45 = 1.
								    	// SELECTING_LAST_OPTION fades the selection out and then
								    	// starts the game.
								    	game_difficulty=option_menu[ stp_CURR_OPTION ]-opt_BF_EASY;
								    	Utils.game_current_data[0]=game_difficulty;
								    break;
									case cmd_LOAD:
										set_state( STATE_SELECTING_LAST_OPTION );
										Utils.game_mode = Utils.GAME_MODE_HISTORY;
										// Only used load slots have cmd_LOAD, so the result is 0
										// to 2; for example, id 58 gives slot 1.
										Utils.game_slot_current=option_menu[ stp_CURR_OPTION ]-opt_SLOT0_LOAD;
										Utils.player_name  = Utils.recordset_saveGameRead( Utils.game_current_data, Utils.game_slot_current);
									break;
									case cmd_SHOW_HIGHSC:
										// come_from_menu makes the back key return here rather
										// than to the begin screen.
										come_from_menu = true;
										set_state ( STATE_SHOW_HIGHSCORES );
									break;
									case cmd_SHOW_CRED:
										MainCanvas.key_check_and_clear(MainCanvas.KEY_CMD_LEFT);
										come_from_menu = true;
										set_state ( STATE_SHOW_INFO_CREDITS );
									break;
									case cmd_SHOW_HELP:
										come_from_menu = true;
										MainCanvas.key_check_and_clear(MainCanvas.KEY_CMD_LEFT);
										set_state ( STATE_SHOW_INFO_HELP );
									break;
									case cmd_EXIT:
										// Leaves the game through the canvas.
										canvas.exit_game();
									break;
									case cmd_VBRTN_OFF:
										// Each sound and vibration switch is written to storage at
										// once, and turning vibration on gives a 1000 ms buzz as
										// feedback.
										Utils.game_vibration= false;
										Utils.recordset_dataGameWrite(true);
									break;
									case cmd_VBRTN_ON:
										Utils.game_vibration= true;
										Utils.recordset_dataGameWrite(true);
										MainCanvas.vibrate(1000);
									break;
									case cmd_SOUND_OFF:
										Utils.game_sound= false;
										Utils.recordset_dataGameWrite(true);
										Utils.snd_stop_all();
									break;
									case cmd_SOUND_ON:
										Utils.game_sound= true;
										Utils.recordset_dataGameWrite(true);
										Utils.snd_play(Utils.SND_MENU,true);
									break;
									case  cmd_START_NEW:
										// Starts a new story game once the red fade in
										// paint_and_process reaches zero.
										set_state( STATE_SELECTING_LAST_OPTION );
										Utils.game_mode = Utils.GAME_MODE_HISTORY;
										selection_color = 0xFF0000;
										// With no saves at all, slot 0 is claimed.
										if(!Utils.game_slot[0] && !Utils.game_slot[1] && !Utils.game_slot[2] )
										{
											Utils.game_slot[0] = true;
											Utils.game_slot_current = 0;
										}
										// Empty new-game rows map to their slot: id 49 gives 49 -
										// 48 = 1. Used rows lead to the delete confirmation
										// instead, so their ids never reach this line.
										if(option_menu[ stp_CURR_OPTION ] >= opt_SLOT0_NEW-3 && option_menu[ stp_CURR_OPTION ] <= opt_SLOT2_NEW )
										{
											Utils.game_slot_current=option_menu[ stp_CURR_OPTION ]-(opt_SLOT0_NEW-3);
											Utils.game_slot[Utils.game_slot_current]=true;
										}
										
										Utils.clear_current_data();
										// With no saves, the difficulty row itself starts the game
										// and gives the difficulty here; otherwise option_selected
										// already set it while the difficulty row was passed.
										if(option_menu[ stp_CURR_OPTION ]>=opt_NG_EASY && option_menu[stp_CURR_OPTION ]<=opt_NG_HARD)
											game_difficulty=option_menu[ stp_CURR_OPTION ]-opt_NG_EASY;
										Utils.game_current_data[0]=game_difficulty;
										// Entry 1 is the value that option_selected sets for
										// bosses and worlds and that is_option_enabled compares; a
										// new game resets it to -1.
										Utils.game_current_data[1]=-1;
									break;
								}
							
								// sound and vibration switches go back one level
								if ( option_menu[ stp_CHILD ] >= cmd_VBRTN_OFF && option_menu[ stp_CHILD ] <= cmd_SOUND_ON )
								{
									// After a sound or vibration switch the menu goes back to the
									// parent option and finds its list again.
									set_current(option_menu[ stp_BACK ]);
									SearchJoMenu(menu_current[0]);
									set_state(state);
									MainCanvas.Touch_selected = -1;
								}
							}
							goto_child = false;
						}
					}
				}
				else if ( key_pressed == MainCanvas.KEY_CMD_RIGHT )
				{
					// A negative parent means there is nowhere to go back to, so the key is
					// ignored.
					if ( menu_current [stp_BACK] >= 0 )
					{
						int[] prev_menu = get_menu( menu_current [stp_BACK] );

						// Unavailable parents are skipped. For example, NG_NORMAL's parent
						// NEW_GAME is unavailable with no saves, so back goes to ADVENTURE.
						while ( prev_menu[stp_AVAILABLE] == 0)
							prev_menu = get_menu( prev_menu[stp_BACK] );

						set_current(prev_menu[0]);
						SearchJoMenu(menu_current[0]);
						set_state ( state );
						
						MainCanvas.Touch_selected = -1;
					}
				}
				
				break;
				
			case STATE_SHOW_INFO_CREDITS:
			case STATE_SHOW_INFO_HELP:	
				// Back leaves credits or help: to the begin screen when not opened from the menu,
				// otherwise to the main menu.
				if ( key_pressed == MainCanvas.KEY_CMD_RIGHT )
				{
					if ( !come_from_menu )
					   set_state ( STATE_BEGIN );
				    else
				    {
				        come_from_menu = false;
				        set_state( STATE_MAIN_MENU );
				    }
				}
			break;
            
            case STATE_SHOW_HIGHSCORES:
            	// The accepted key depends on the way in: KEY_CMD_RIGHT when opened from the menu,
            	// KEY_CMD_LEFT after a game.
            	if (key_pressed == (come_from_menu ? MainCanvas.KEY_CMD_RIGHT : MainCanvas.KEY_CMD_LEFT)) {
            		// After a game the exit pauses the scroll text, goes to credits if
            		// SHOW_ABOUT_ON_EXIT is set or else to the begin screen, and clears the left
            		// soft key.
            		if (!come_from_menu) {
						Utils.text_scrollable_paused = true;
						set_state(Utils.SHOW_ABOUT_ON_EXIT ? STATE_SHOW_INFO_CREDITS : STATE_BEGIN);
						Utils.SHOW_ABOUT_ON_EXIT = false;
            			MainCanvas.key_check_and_clear(MainCanvas.KEY_CMD_LEFT);
            		} else {
            			come_from_menu = false;
            			set_state(STATE_MAIN_MENU);
            		}
            	}
    			break;
    			
	    	case STATE_SHOW_INSERT_HIGHSCORES:
	    	   	// Characters are fed to the field only while it holds at most 8 characters (length
	    	   	// - 1 < 8).
	    	   	if ( Utils.insert_textfield.getText().length()-1 < 8 )
	         		Utils.insert_textfield.keyPressed(raw_key_code,key_pressed); 
	    		
	        	// Left or the extra codes erase the last character; right or raw code 13 moves to
	        	// the next character.
	        	if( key_pressed == MainCanvas.KEY_LT || key_pressed == 17 || raw_key_code == 11 )
	        		Utils.insert_textfield.eraseLastChar();
	        	else if ( key_pressed == MainCanvas.KEY_RT || raw_key_code == 13 ) 
	         		Utils.insert_textfield.goToNextChar();
	        	else if(key_pressed == MainCanvas.KEY_CMD_LEFT && Utils.insert_textfield.getText().length() > 0 && state == STATE_SHOW_INSERT_HIGHSCORES)
	        	{
	        		// The left soft key with a non-empty name stores it, saves and shows the
	        		// table.
	        		Utils.player_name = Utils.insert_textfield.getText();
	        		Utils.insert_textfield = null;
	        		Utils.save_game();
	        		update_slots();
	        		set_state ( STATE_SHOW_HIGHSCORES );
	        	}
	         	
	         	// Any text longer than 8 characters is cut back to 8; the field is skipped once it
	         	// has been set to null above.
	         	if ( Utils.insert_textfield != null && (Utils.insert_textfield.getText().length()-1 > 7) )
	         		Utils.insert_textfield.setText(Utils.insert_textfield.getText().substring(0, 8));
			break;
		}
	}
    /**
     * Side effects of passing through an option on the way to its child: mode, boss or world
     * stage, difficulty, slot, save loading or language.
     */
    private void option_selected( int menuselected )
	{
		switch( menuselected )
			{
				case opt_BOSS_FIGHT:
					Utils.game_mode=Utils.GAME_MODE_BOSS_FIGHT;
				break;
				case opt_BOSS_SWAMPFIRE:
					Utils.game_current_data[1]=5;
				break;
				case opt_BOSS_HUMUNGUS:
					Utils.game_current_data[1]=9;
				break;
				case opt_ECHO_ECHO:
					Utils.game_current_data[1]=7;
				break;
				case opt_BOSS_VILGAX:
					Utils.game_current_data[1]=13;
				break;
				
                case opt_NG_EASY:
                case opt_NG_NORMAL:
                // For example, opt_NG_HARD gives 44 - 42 = 2.
                case opt_NG_HARD: game_difficulty=menuselected-opt_NG_EASY;break;
                
				case opt_SLOT0_NEW:
				case opt_SLOT1_NEW:
				case opt_SLOT2_NEW:
					// For example, used slot 1's new-game id 52 gives slot 1; that slot is kept
					// through the delete confirmation.
					Utils.game_slot_current=(menuselected-opt_SLOT0_NEW);
				break;
				case opt_SLOT0_BOSS:
				case opt_SLOT1_BOSS:
				case opt_SLOT2_BOSS:
				// Loads the chosen slot's save into the current data, which fills the entry that
				// is_option_enabled uses to lock bosses and worlds.
				Utils.player_name  = Utils.recordset_saveGameRead( Utils.game_current_data, (menuselected-opt_SLOT0_BOSS));
				break;
				case opt_SLOT0_WORLD:
				case opt_SLOT1_WORLD:
				case opt_SLOT2_WORLD:
				Utils.player_name  = Utils.recordset_saveGameRead( Utils.game_current_data, (menuselected-opt_SLOT0_WORLD));
				break;
				
				case opt_LNG_IDIOM1:
				case opt_LNG_IDIOM2:
				case opt_LNG_IDIOM3:
				case opt_LNG_IDIOM4:
				case opt_LNG_IDIOM5:
				case opt_LNG_IDIOM6:
					// Switching language persists the choice and rebuilds the table, because its
					// keys are translated labels that would no longer match.
					Utils.lang_init((byte)(menuselected-opt_LNG_IDIOM1));
					Utils.recordset_dataGameWrite(true);
					menues = new Hashtable();
					add_menues();
					// The title art is in the language too, at the constructor's scale.
					bg_title = Image.createImage(Utils.PNG_TITLE + new String[] { "en", "es", "de", "fr", "it", "pt" }[Utils.game_lang] + ".png", (float)800 / (float)bg_image.getHeight());
				break;
				
				case opt_WORLD_SEWER:
					Utils.game_current_data[1]=8;
				break;
				case opt_WORLD_CITY:
					Utils.game_current_data[1]=4;
				break;
				case opt_WORLD_FOREST:
					Utils.game_current_data[1]=0;
				break;
				case opt_WORLD_SELECT:
					// Choosing the world-select mode sets the game mode before the slot list
					// opens.
					Utils.game_mode = Utils.GAME_MODE_WORLD_SELECTED;
				break;
				case opt_WORLD_INDUSTRY:
					Utils.game_current_data[1]=11;
				break;
			}
	}
	/**
	 * Returns the id drawn as the frame title. Confirmations have their own titles, top-level
	 * entries show the main title, deeper entries show their parent's label, and unknown states
	 * give -2.
	 */
	public int get_menu_title() {
		switch (state) {
			case STATE_SELECTING_LAST_OPTION:
			case STATE_MAIN_MENU:
				if (menu_current[0] == opt_DELGAME_NO || menu_current[0] == opt_DELGAME_YES) {
					return Utils.str_DELGAME;
				} else if (menu_current[0] == opt_EXIT_NO || menu_current[0] == opt_EXIT_YES) {
					return Utils.str_EXIT;
				} else
					if (menu_current[3] == opt_EXIT_NO || menu_current[3] == opt_EXIT_YES) {
					return Utils.str_MAIN;
				}
				// A negative parent falls back to the fixed id 20.
				return (menu_current[3] >= 0 ) ? get_menu(menu_current[3])[0] : 20;
			case STATE_SHOW_INFO_CREDITS:
					return Utils.str_CREDITS;
			case STATE_SHOW_INFO_HELP:
					return opt_HELP;
			case STATE_SHOW_INSERT_HIGHSCORES:
			case STATE_SHOW_HIGHSCORES:
				// Both high score states show the high score title when the score qualifies.
				if(Utils.highscoreCheck(Utils.player_name,Utils.game_score))
					return opt_HIGHSCORES;
				return (state == STATE_SHOW_INSERT_HIGHSCORES) ? Utils.str_ENTERNAME : opt_HIGHSCORES;
			case STATE_SHOW_GMG_CONNECT:
				return opt_GMG_MENU;
		}
		return -2;
	}
	public final void draw_frame ( Graphics g, final int delta_time )
	{
		// Touch areas are rebuilt on every frame, so only rows drawn this frame can be tapped.
		MainCanvas.touchButtons.removeAllElements();
		
		Utils.draw_common_frame ( FRAME_POSX, frame_posy, FRAME_WIDTH, frame_height, delta_time, MainCanvas.sprite_menu,0 , MAINMENU_COLOR, -1 );

		Utils.set_font_size( Utils.FONT_SIZE_BIG );
		// The title row is drawn with the big font at the top of the frame.
		Utils.string_draw( get_menu_title(), FRAME_POSX + ( FRAME_WIDTH >> 1 ), frame_posy + MainCanvas.menu_corner_height, 1 );
		
		// The contents are drawn only once the frame has reached its target height.
		if ( !state_transition )
		{
			Utils.set_font_size( Utils.FONT_SIZE_SMALL );
			switch ( state )
			{
				case STATE_SHOW_INFO_CREDITS:
				case STATE_SHOW_INFO_HELP:
				{
					final int x_begin = FRAME_POSX + MainCanvas.menu_corner_width;
					final int y_begin = frame_posy + MainCanvas.menu_corner_height + frame_title_height;
					final int width_to_draw = FRAME_WIDTH - MainCanvas.menu_corner_width_double;
					final int height_to_draw = frame_height - MainCanvas.menu_corner_height_double - frame_title_height;
					// Moves the scroll and clips drawing to the frame's inner area; string_draw
					// returns true at the end of the text, which returns to the main menu.
					Utils.advance_text( delta_time );
					g.setClip( x_begin, y_begin, width_to_draw, height_to_draw );
					if( Utils.string_draw( Utils.text_scrollable, x_begin, y_begin, width_to_draw, height_to_draw, Utils.text_scrollable_posy >> PRECISION, 5 ) )
					{
						come_from_menu = false;
						set_state( STATE_MAIN_MENU );
					}
				}
				return;

				case STATE_SHOW_INSERT_HIGHSCORES:
				{
					// The name is centred in the slot area under the title.
					Utils.string_draw( Utils.insert_textfield.getText() , FRAME_SLOT_POS_X + ( FRAME_SLOT_WIDTH >> 1 ), frame_posy + MainCanvas.menu_corner_height + frame_title_height, 1 );
					Utils.set_font_size( Utils.FONT_SIZE_SMALL );

					Utils.clip_all();
					MainCanvas.graphics.setColor(0x00FF00);
					if(Utils.insert_textfield.state == 1)
						Utils.string_len(Utils.insert_textfield.getText());
					else
						Utils.string_len(Utils.insert_textfield.getText().substring(0,Utils.insert_textfield.getText().length()-1));
				}
				return;

				case STATE_SHOW_HIGHSCORES:
					// Rows are drawn from the last score entry to the first, one font height
					// apart.
					for ( int i=0; i<Utils.highscores_score.length; i++ )
					{
						Utils.string_draw( Utils.highscores_names[ Utils.highscores_score.length - i -1 ], FRAME_SLOT_POS_X, frame_posy + MainCanvas.menu_corner_height + frame_title_height + ( Utils.FONT_HEIGHT * i ), 0 );
						Utils.string_draw( "" + Utils.highscores_score[ Utils.highscores_score.length - i -1 ], FRAME_SLOT_POS_X + FRAME_SLOT_WIDTH, frame_posy + MainCanvas.menu_corner_height + frame_title_height + ( Utils.FONT_HEIGHT * i ), 2 );
					}
				return;

				case STATE_MAIN_MENU:
				case STATE_SELECTING_LAST_OPTION:
					g.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
					for ( int i = 0; i < joMenu[joCurrentmenu].length ; i++ )
					{
						frame_selected_options_text = joMenu[joCurrentmenu][i];
						
						// The touch height is 1.5 small font heights, doubled for two-line slot
						// rows; for example, a small font of 20 gives 30, or 60 for a slot.
						int h = Utils.FONT_HEIGHT_SMALL + Utils.FONT_HEIGHT_SMALL / 2;
						boolean is_slot = frame_selected_options_text >= opt_SLOT0_NEW-3 && frame_selected_options_text <= opt_SLOT2_WORLD;
						if( is_slot )
							h *= 2;
						
						// The row position uses the same formula as draw_selection_box. For
						// example, corner 10, small font 20, option height 20 and i = 2 give
						// frame_posy + 10 + 20 + 10 + 40 + 20 = frame_posy + 100.
						int option_y = frame_posy + ( MainCanvas.menu_corner_height + Utils.FONT_HEIGHT_SMALL ) +  Utils.FONT_HEIGHT_SMALL / 2 + ( frame_options_height * i ) + ( Utils.FONT_HEIGHT_SMALL / 2 )*i;
						DrawButton(g, option_y, is_slot );

						draw_option( joMenu[joCurrentmenu][i], MainMIDlet.Screen_width_half, option_y, 5);
						
						// Each row gets a touch area the full screen width, tagged with its list
						// index.
						MainCanvas.addTouchButton(0, option_y - Utils.FONT_HEIGHT_SMALL / 4, MainMIDlet.Screen_width - 1, h, 0, i, i);
					}
					
					// The selection pulses only while browsing, not during the fade before a game.
					if ( state == STATE_MAIN_MENU )
						color_fade(delta_time );
					
					Utils.set_font_color( 0 );

					update_menues();
					// A tap makes the tapped row current, then passes key code 12 to
					// canvas.keyPressed.
					if(MainCanvas.Touch_selected!=-1)
					{
						set_current(joMenu[joCurrentmenu][MainCanvas.Touch_selected]);
						canvas.keyPressed(12);
						MainCanvas.Touch_selected = -1;
					}
				return;
			}
			return;
		}
		
		// frame_time drives the step size, and each direction is clamped so the frame stops
		// exactly on the target.
		frame_time += delta_time;
		if ( frame_previous_height < frame_next_height )
		{
			frame_height += frame_time >> FRAME_CHANGE_PRECISION;
			if ( frame_height > frame_next_height )
				frame_height = frame_next_height; 
		}
		else
		if ( frame_previous_height  > frame_next_height )
		{
			frame_height -= frame_time >> FRAME_CHANGE_PRECISION;
			if ( frame_height < frame_next_height )
				frame_height = frame_next_height;
		}
		// The frame is recentred without the START_POS_Y offset.
		frame_posy = MainMIDlet.Screen_height_half - ( frame_height >> 1 );
		if ( frame_height == frame_next_height )
		{
			state_transition = false;
		}
	}
	

	/**
	 * Moves the green byte of selection_color by half the frame time, turning around at the ends.
	 * For example, 255 + 10 becomes 255, flips direction, and counts down from there.
	 */
	public static int color_fade(int delta_time)
	{
		// The green byte is moved down so the arithmetic works on 0..255; this also drops the
		// lower byte.
		selection_color>>=8;
		if(marking_rect) selection_color += delta_time>>1;
		else selection_color -= delta_time>>1;
		
		// Reaching 0 or 256 flips the direction and clamps the value to 1 or 255.
		if(selection_color<=0)
		{
			marking_rect = !marking_rect;
			selection_color = 1;
		}
		if(selection_color>=256)
		{
			marking_rect = !marking_rect;
			selection_color = 255;
		}
		selection_color<<=8;
		return selection_color;
	}

	private void draw_selection_box( final int menu_current_index )
	{
		// The box's row matches the option rows drawn in draw_frame.
		frame_selected_options_posy = frame_posy + ( MainCanvas.menu_corner_height + Utils.FONT_HEIGHT_SMALL )+ Utils.FONT_HEIGHT_SMALL / 2 + ( frame_options_height * menu_current_index ) + ( Utils.FONT_HEIGHT_SMALL / 2 )* menu_current_index;
		frame_selected_options_text = joMenu[joCurrentmenu][menu_current_index];

		String text = Utils.lang_get( frame_selected_options_text );
		// The speed option's label includes the dialog time, as draw_option writes it.
		if(frame_selected_options_text == opt_SPEED_TEXT)
			text += " " + ((int)(Game.DIALOG_TIME/1000)) + "," + ((int)(Game.DIALOG_TIME - (Game.DIALOG_TIME/1000)*1000)/100) + " " + Utils.lang_get(Utils.str_SECONDS);
			
		int w;
		
		// Dibuja el cuadrado de seleccion
		if(frame_selected_options_text >= opt_SLOT0_NEW-3 && frame_selected_options_text <= opt_SLOT2_WORLD )
			w = FRAME_SLOT_WIDTH + (FRAME_SLOT_OFFSET>>2) + 2;
		else{
			// Plain options get the text width plus one font width on each side; for example, text
			// 100 wide with a font width of 8 gives (50 + 8) * 2 = 116.
			w = ( Utils.string_len( text ) >> 1 ) + Utils.FONT_WIDTH;
			w = w << 1;
		}
		
		Utils.clip_all();
		MainCanvas.graphics.setColor(selection_color);
		MainCanvas.graphics.drawRect(MainMIDlet.Screen_width_half - (w >> 1), frame_selected_options_posy, w, frame_options_height);
	}
	
	/**
	 * Draws a row background: a left cap, center tiles repeated across, and a right cap. big picks
	 * the taller slot images.
	 */
	public static void DrawButton(Graphics g,int y, boolean big)
	{
		int x = FRAME_POSX + FRAME_SLOT_OFFSET  - (Utils.FONT_WIDTH>>1);
		int w = FRAME_WIDTH - FRAME_SLOT_OFFSET + (Utils.FONT_WIDTH>>1);
		
		g.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
		
		Image	imgpreSide = !big ? MainMIDlet.midlet.bside_pre : MainMIDlet.midlet.bside;
		Image	imgpreCenter = !big ? 	MainMIDlet.midlet.bcenter_pre : MainMIDlet.midlet.bcenter;
		
		// The row is centred vertically on the small-size cap height, whichever images are drawn.
		int py = y + (Utils.FONT_HEIGHT_SMALL >> 1) - (MainMIDlet.midlet.bside_pre.getHeight() >> 1);
		
		g.drawImage(imgpreSide,x , py, 0);
				
		 // The clip stops the center tiles where the right cap begins.
		 g.setClip(FRAME_POSX, 0, w - imgpreSide.getWidth(), MainMIDlet.Screen_height);
		 for(int i = x + imgpreCenter.getWidth(); i < x + w - imgpreSide.getWidth();i+= imgpreCenter.getWidth())
			 g.drawImage(imgpreCenter,i,py,0);
		 
		 g.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
		 
		 // right cap is the left one mirrored
		 g.drawRegion(imgpreSide,0,0,imgpreSide.getWidth(),imgpreSide.getHeight(),2, FRAME_POSX + w - imgpreSide.getWidth(), py, 0);
	}
	
	/**
	 * Draws one row: slot rows show the save's name, level, lives and difficulty, or an empty
	 * label; other rows show their text and are dithered when locked.
	 */
	private static final void draw_option (  int menu_option_to_draw, final int option_x, final int option_y, final int anchor )
	{
		String temp = "";
		// The buy row takes its text from the string resource, which replaces the lang_get text
		// below.
		if(menu_option_to_draw == opt_BUY)
			temp = MainMIDlet.midlet.getResources().getString(R.string.removeads);
		// Used slots of any list are drawn as the world slot; empty slots as the first empty world slot
		if(menu_option_to_draw >= opt_SLOT0_NEW && menu_option_to_draw <= opt_SLOT2_NEW)
			menu_option_to_draw+=18;
		else if(menu_option_to_draw >= opt_SLOT0_LOAD && menu_option_to_draw <= opt_SLOT2_LOAD )
			menu_option_to_draw+=12;
		else if(menu_option_to_draw >= opt_SLOT0_BOSS && menu_option_to_draw <= opt_SLOT2_BOSS )
			menu_option_to_draw+=6;
		else if(menu_option_to_draw >= opt_SLOT0_NEW-3 && menu_option_to_draw <= opt_SLOT2_NEW-3
				|| menu_option_to_draw >= opt_SLOT0_LOAD-3 && menu_option_to_draw <= opt_SLOT2_LOAD-3
				|| menu_option_to_draw >= opt_SLOT0_BOSS-3 && menu_option_to_draw <= opt_SLOT2_BOSS-3)
			menu_option_to_draw = opt_SLOT0_WORLD-3;
		
		// From here, 66 to 71 are slot rows: 69 to 71 are used slots and 66 to 68 are empty ones.
		if(menu_option_to_draw >= opt_SLOT0_WORLD-3 && menu_option_to_draw <= opt_SLOT2_WORLD )
		{
				if( menu_option_to_draw >= opt_SLOT0_WORLD && menu_option_to_draw <= opt_SLOT2_WORLD )
					{
						// For example, drawing id 70 reads slot 70 - 69 = 1.
						int slot = menu_option_to_draw-opt_SLOT0_WORLD;
						Utils.string_draw(SLOT_info_name[slot],FRAME_SLOT_POS_X,option_y+(Utils.FONT_HEIGHT>>2),4);
						// The packed level is given to get_the_map_name plus one.
						Utils.string_draw(get_the_map_name(((SLOT_info[slot] >> 2) & 0x3F)+1),FRAME_SLOT_POS_X+FRAME_SLOT_WIDTH,option_y+(Utils.FONT_HEIGHT>>2),6);
						Utils.string_draw(Utils.lang_get(Utils.str_LIVES)+((SLOT_info[slot]>>8) & 0x3F),FRAME_SLOT_POS_X,option_y+Utils.FONT_HEIGHT+(Utils.FONT_HEIGHT>>2),4);
						int temp_lvl = opt_NG_HARD;
						// The low two bits select the label: 0 easy, 1 normal, anything else hard.
						if((SLOT_info[slot] & 3) ==  0)
							temp_lvl = opt_NG_EASY;
						else if((SLOT_info[slot]& 3) == 1)
							temp_lvl = opt_NG_NORMAL;
						Utils.string_draw(Utils.lang_get(Utils.str_DIF)+" "+Utils.lang_get(temp_lvl),FRAME_SLOT_POS_X+FRAME_SLOT_WIDTH,option_y+Utils.FONT_HEIGHT+(Utils.FONT_HEIGHT>>2),6);
					}else//SLOT VACIO
						Utils.string_draw(Utils.lang_get(Utils.str_EMPTY),option_x,option_y+(Utils.FONT_HEIGHT>>1),5);
		}
		else
		{
			String option_string = Utils.lang_get(menu_option_to_draw);
			String string_to_draw = (temp.equals("")) ? option_string : temp;
			
			// The dialog time is shown as seconds and tenths; for example, 2500 shows "2,5".
			if(menu_option_to_draw == opt_SPEED_TEXT)
			{
				string_to_draw += " " + ((int)(Game.DIALOG_TIME/1000)) + "," + ((int)(Game.DIALOG_TIME - (Game.DIALOG_TIME/1000)*1000)/100) + " " + Utils.lang_get(Utils.str_SECONDS);
			}
			Utils.string_draw( string_to_draw, option_x, option_y, anchor );
			// Locked boss and world rows get a dithered box as wide as the text plus one font
			// width on each side.
			if(!is_option_enabled(menu_option_to_draw))
			{
			    MainCanvas.graphics.setColor(0x00000000);
			    int w = (Utils.string_len( string_to_draw ) >> 1);
        		w = ( w + Utils.FONT_WIDTH );
        		w = w << 1;
        		Utils.draw_dithering(option_x - (w>>1),option_y,w,Utils.FONT_HEIGHT);
			}
		}
	}

	/**
	 * Turns a level number into a label: 1 to 14 give stage or boss labels with their own
	 * counters, 15 gives the minigame label, and anything else an empty string.
	 */
	public static String get_the_map_name(int level_player)
	{
		switch(level_player)
		{
		case 1: 
			return Utils.lang_get(Utils.str_STAGE)+" 1";
		case 2:
			return Utils.lang_get(Utils.str_BOSS)+" 1";
		case 3:
			return Utils.lang_get(Utils.str_STAGE)+" 2";
		case 4:
			return Utils.lang_get(Utils.str_STAGE)+" 3";
		case 5:
			return Utils.lang_get(Utils.str_STAGE)+" 4";
		case 6:
			return Utils.lang_get(Utils.str_BOSS)+" 2";
		case 7:
			return Utils.lang_get(Utils.str_STAGE)+" 5";
		case 8:
			return Utils.lang_get(Utils.str_BOSS)+" 3";
		case 9:
			return Utils.lang_get(Utils.str_STAGE)+" 6";
		case 10:
			return Utils.lang_get(Utils.str_BOSS)+" 4";
		case 11:
			return Utils.lang_get(Utils.str_STAGE)+" 7";
		case 12:
			return Utils.lang_get(Utils.str_STAGE)+" 8";
		case 13:
			return Utils.lang_get(Utils.str_STAGE)+" 9";
		case 14: 
			return Utils.lang_get(Utils.str_BOSS)+" 5";
		case 15: 
			return Utils.lang_get(Utils.str_MINIGAME);
		}
		return "";
	}
	/**
	 * Locks boss and world entries until the current data's entry 1 passes a threshold: over 5,
	 * over 9, over 7, or at least 13. For example, a value of 8 enables SWAMPFIRE, FOREST,
	 * ECHO_ECHO and CITY and locks the rest. Every other option is enabled.
	 */
	private static boolean is_option_enabled(int option)
	{
		if((option == opt_BOSS_SWAMPFIRE || option == opt_WORLD_FOREST) && Utils.game_current_data[1] <= 5)
			return false;
		if((option == opt_BOSS_HUMUNGUS || option == opt_WORLD_SEWER) && Utils.game_current_data[1] <= 9)
			return false;
		if((option == opt_ECHO_ECHO || option == opt_WORLD_CITY) && Utils.game_current_data[1] <= 7)
			return false;
		if((option == opt_BOSS_VILGAX || option == opt_WORLD_INDUSTRY) && Utils.game_current_data[1] < 13)
		    return false;
		return true;
	}

	/**
	 * Returns false and keeps the old current record when the id has no record.
	 */
	private final boolean set_current( final int option_current )
	{
		int[] new_menu = get_menu(option_current);
		
		if ( new_menu != null )
		{
			menu_current = new_menu;
			update_menues();
			return true;
		}
		return false;
	}
	/**
	 * Follows next links from the current option until it comes back to it or reaches -1. Every
	 * ring that add_menues builds closes on itself, which is what ends the loop.
	 */
	private final void update_menues()
	{
		int option_pos = menu_current[stp_NEXT];
		get_menu( option_pos );

		while ( (option_pos != menu_current[0]) && (option_pos != -1) )
			option_pos = get_menu( option_pos )[stp_NEXT];
	}

	/**
	 * Looks a record up by the same label key that add_menu used, and returns null for an unknown
	 * label.
	 */
	private final int[] get_menu ( final int option_index )
	{
	if(option_index == opt_BUY)
		return (int[]) menues.get ( MainMIDlet.midlet.getResources().getString(R.string.removeads));
	else	
		return (int[]) menues.get ( Utils.lang_get ( option_index ) );
	}
	
	/**
	 * Called every frame: draws the background, particles, title and frame, then the soft-key
	 * icons for the state, and runs the fade that starts a game.
	 */
	public final void paint_and_process( Graphics g, final int delta_time )
	{
		Utils.clip_all(); 
		// The background is drawn for every STATE_ value this class defines.
		if ( state == STATE_BEGIN || state == STATE_MAIN_MENU || state ==STATE_SELECTING_LAST_OPTION|| state == STATE_SHOW_INFO_CREDITS 
				|| state == STATE_SHOW_INFO_HELP || state == STATE_SHOW_HIGHSCORES || state == STATE_SHOW_INSERT_HIGHSCORES || state == STATE_SHOW_GMG_CONNECT )
		{
			g.drawImage( bg_image, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half, 3 );
			
			// Particles are not drawn on the begin screen.
			if ( state != STATE_BEGIN )
				draw_particles( delta_time );
			
			// The title is placed against the background's left edge plus its scaled offset.
			g.drawImage(bg_title,MainMIDlet.Screen_width_half-(bg_image.getWidth()>>1)+titlex,titley,0);

			if ( state == STATE_BEGIN )
			{
				// In the begin state the whole screen is one touch area sending KEY_FIRE, and any key
				// there opens the menu.
				MainCanvas.addTouchButton( 0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, MainCanvas.KEY_FIRE, 0,0);
		
				Utils.set_font_size( Utils.FONT_SIZE_SMALL );

				Utils.string_draw( Utils.str_PRESS_KEY_TO_CONTINUE, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height - Utils.FONT_HEIGHT, 1 );
			}
			else
				draw_frame( g, delta_time );
		}

		switch ( state )
		{
			case STATE_MAIN_MENU:
				MainCanvas.draw_commands( g, MainCanvas.ICON_OK, MainCanvas.ICON_BACK );
			break;
			case STATE_SHOW_INFO_CREDITS:
			case STATE_SHOW_INFO_HELP:	
				MainCanvas.draw_commands( g, Utils.text_scrollable_paused ? MainCanvas.ICON_PLAY : MainCanvas.ICON_PAUSE, MainCanvas.ICON_BACK );
			break;
			case STATE_SHOW_INSERT_HIGHSCORES:
			    // The name entry clears player_name and recreates the text field if
			    // insertHighScore or key entry has set it to null.
			    Utils.player_name = "";
			    MainCanvas.draw_commands( g, MainCanvas.ICON_OK, -1 );

		    	if ( Utils.insert_textfield == null )
		    		Utils.insert_textfield = new TextField( "");

		    	Utils.insert_textfield.updateState( System.currentTimeMillis() );
			break;
			case STATE_SHOW_HIGHSCORES:
				// Icons match the key that key_pressed accepts: OK on the left after a game, back
				// on the right when opened from the menu.
				MainCanvas.draw_commands( g, come_from_menu ? -1 : MainCanvas.ICON_OK, !come_from_menu ? -1 : MainCanvas.ICON_BACK );
			break;
			case STATE_SELECTING_LAST_OPTION:
				{
					// fade the selection out before the game starts
					selection_color>>=16;
					// The red byte drops by a quarter of the frame time, or by at least 1. For
					// example, from 0xFF0000 with 40 ms frames it falls by 10 per frame, reaching
					// zero in about 26 frames.
					int d = delta_time>>2;
					if(d==0) selection_color--;
					else selection_color-=d;
					selection_color<<=16;
					
					// A tap during the fade only changes the highlighted row.
					if(MainCanvas.Touch_selected!=-1)
					{
						set_current(joMenu[joCurrentmenu][MainCanvas.Touch_selected]);
					}
					
					// Once the fade is done the canvas switches to the game, and the menu's touch
					// areas are removed.
					if ( selection_color <= 0 )
					{
						selection_color = 0;
						canvas.set_state(MainCanvas.STATE_INGAME);
						MainCanvas.touchButtons.removeAllElements();
					}
				}
			break;
			case STATE_SHOW_GMG_CONNECT:
				MainCanvas.draw_commands( g, MainCanvas.ICON_OK, MainCanvas.ICON_BACK );
			break;
		}
		// Key clears requested elsewhere are carried out here, once per frame.
		if ( MainCanvas.call_key_clear )
		{
			MainCanvas.call_key_clear = false;
			MainCanvas.key_clear( MainCanvas.keys_to_clear );
		}	
		// Non-premium builds add the more-apps and share buttons, each with its own negative touch
		// code.
		if(!MainMIDlet.PREMIUM)
		{
			paintMoreApp(g);
			paintShare(g);
		}
	}


	private void paintShare(Graphics g)
	{
		g.setClip(0,0,MainMIDlet.Screen_width,MainMIDlet.Screen_height);	
		
		// The share button's touch area covers its image at the top-left corner.
		MainCanvas.addTouchButton(0, 0, share.getWidth(), share.getHeight(), -56,-56,-56);
		
		g.drawImage(share,0,0,0);
	}
	
	private void paintMoreApp(Graphics g)
	{
		g.setClip(0,0,MainMIDlet.Screen_width,MainMIDlet.Screen_height);
		
		if(MainMIDlet.gmgIcon != null)
		{
			MainCanvas.addTouchButton(MainMIDlet.Screen_width-10-MainMIDlet.gmgIcon.getWidth(), 10, MainMIDlet.gmgIcon.getWidth(), MainMIDlet.gmgIcon.getHeight(), -55,-55,-55);
			g.drawImage(MainMIDlet.gmgIcon,MainMIDlet.Screen_width-10,10,8);	
		}
	}
	
	/**
	 * Moves the emitters onto the frame edges on every frame, because the frame moves and resizes
	 * during transitions. It then steps and paints every particle.
	 */
	private void draw_particles( final int delta_time ) 
	{
		int part_width = MainCanvas.sprite_menu.width[ 0 ];
		int part_height = MainCanvas.sprite_menu.height[ 0 ];
		// Top and bottom emitters span the frame width with zero height; the left and right ones
		// span its height.
		Utils.particle_set_pos( particle_id_top, FRAME_POSX, frame_posy + part_height );
		Utils.particle_set_box( particle_id_top, 0, 0, FRAME_WIDTH, 0 );
	
		Utils.particle_set_pos( particle_id_bottom, FRAME_POSX, frame_posy + frame_height );
		Utils.particle_set_box( particle_id_bottom, 0, 0, FRAME_WIDTH, 0 );

		Utils.particle_set_pos( particle_id_left, FRAME_POSX, frame_posy );
		Utils.particle_set_box( particle_id_left, 0, 0, 0, frame_height );

		Utils.particle_set_pos( particle_id_right, FRAME_POSX + FRAME_WIDTH - ( part_width ), frame_posy );
		Utils.particle_set_box( particle_id_right, 0, 0, 0, frame_height + ( part_height ) );
		
		Utils.particle_set_pos( particle_back_title, -99, -99);
		Utils.particle_system_process( delta_time, 0, 0 );

		Utils.particle_system_paint( 0, 0);
	}

	public final void print_level(int i)
	{
	}

	public final void print_menu(int[] m_c)
	{
	}
}
