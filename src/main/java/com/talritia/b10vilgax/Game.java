package com.talritia.b10vilgax;

import javax.microedition.lcdui.Image;

public final class Game {

    public static final int STATE_PLAYING = 0;

    public static final int STATE_LOADING = 256;

    private static final int KEY_TIME_TAKE = 800;

    public static final int PRECISION = 10;
    public static int MAP_WIDTH_PIXEL;
    public static int MAP_HEIGHT_PIXEL;

    /**
     * Sign codes are negative, unlike the SIGN_ARROW_* and SIGN_FIRST_* values (24 to 31).
     */
    public static final int SIGN_SPECIAL = -3;
    public static final int SIGN_LASER_UP = -1;
    public static final int SIGN_LASER_DOWN = -2;
    public static int sign_w_trans_icon;
    public static int sign_w_arrow;
    public static int sign_w_button_height;
    public static int sign_w_trap_index;
    public static final int SIGN_W_COLOR = 0;
    private static int sign_width;
    private static int sign_height;
    public static final int TRAP_W_COLOR_2 = 0;
    private static final int TRAPS_WARNING_FIRST_FRAME = 31;
    public static int combo_number_pos_x;
    public static final int LEVEL_LASER_SPECIAL = 0;
    public static final String PNG_HERO = "HERO";
    public static final String PNG_GUI = "GUI0";
    public static final String PNG_ECHOECHO = "ECHO";
    public static final String PNG_HUMUNGUSAURUS = "HUMU";
    public static final String PNG_SWAMPFIRE = "SWAM";
    public static final String PNG_EFFECTS = "ESFX";
    public static final String PNG_TRAPS = "TRAP";
    public static final String PNG_KNIGHT = "KNGT";
    public static final String PNG_VILGAX = "VILG";
    public static final String PNG_DRONE = "DRON";
    public static final String PNG_BARREL = "BARR";
    public static final String PNG_KEVIN = "KEVI";
    public static final String PNG_SLUG = "ANDR";
    public static final String PNG_ALIEN = "ALIE";
    public static final String PNG_DRONE_4_LEGGED = "ROBO";
    public static final String PNG_GROUND = "GND";
    public static final String PNG_FACE = "FACE";
    public static final String PARTIC_FILEPATH = "/partic.dat";

    /**
     * These are int flags: 0 is false and 1 is true.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;

    /**
     * All state in this class is static, so there is one game per loaded class.
     */
    public static Game game;

    public static int health_to_draw;
    public static int corrodium_to_draw;
    public static int current_time_mills;
    public static int delta_time;
    public static int sector_limit_right;
    public static int stage_music;
    public static String stage_name;
    public static int area_current;
    public static int[][] areas_value;
    /**
     * This is a byte, so a count past 127 wraps to negative values.
     */
    private static byte areas_count;
    /**
     * As shorts, each position must stay within -32768 to 32767.
     */
    private static short[] area_x;
    private static boolean area_doser_activated;
    public static int map_current;
    public static int map_last;
    /**
     * Each map cell is a byte, so cell values range from -128 to 127.
     */
    public static byte[][] map;
    public static int map_width;
    public static int map_height;
    public static boolean key_fire_pressed;
    public static int key_fire_stamp;
    public static AnimatedSprite sprite_effects;
    public static int anim_combo_index;
    public static int anim_combo_time;
    public static int anim_combo_frame;
    public static int anim_transform_time;
    public static int anim_transform_frame;
    private static AnimatedSprite sprite_ground;
    private static AnimatedSprite sprite_gui;
    private static AnimatedSprite sprite_minigame_sphere;
    public static int[] PASY_BUBBLES_X;
    public static int[] PASY_EXPLOTING_BUBBLES;
    public static int[] PASY_EXPLOTING_BUBBLES_LITE;
    public static int[] PASY_AREA_BLAST;
    public static int[][] PASY_HIT;
    public static int[][] PASY_FINISHER_RIGHT;
    public static int[][] PASY_FINISHER_LEFT;
    public static int[][] PASY_FINISHER_ERUPTION;
    public static int[] PASY_HEAT_KILL_LEFT;
    public static int[] PASY_HEAT_KILL_RIGHT;
    public static Entity camera_target;
    public static int camera_x;
    public static int camera_dx;
    public static int camera_eta;
    public static int camera_time;
    public static int camera_from_x;
    public static boolean camera_on_the_run;
    public static boolean mini_fire;
    public static final int AREA_TRIGGER_DIALOG = 3;
    public static final int AREA_TRIGGER_SIGN = 5;
    public static final int AREA_UNIT_TRIGGER = 1;
    public static final int AREA_EXIT = 2;
    public static final int AREA_TAG_TYPE = 0;
    /**
     * Slot 1 is shared by WHERE_TO_GO_NEXT, DIALOG_TO_SHOW, TRIGGER_UNITS_ID and ANIMATION. What
     * it holds depends on the type kept in slot 0.
     */
    public static final int AREA_TAG_WHERE_TO_GO_NEXT = 1;
    public static final int AREA_TAG_DIALOG_TO_SHOW = 1;
    public static final int AREA_TAG_DIALOG_COMBO_ACTIVATION = 2;
    public static final int AREA_TAG_TRIGGER_UNITS_ID = 1;
    public static final int AREA_TAG_TRIGGER_UNITS_INI_X = 2;
    public static final int AREA_TAG_TRIGGER_UNITS_END_X = 3;
    public static final int AREA_TAG_TRIGGER_DIALOG_TO_SHOW = 4;
    public static final int AREA_TAG_TRIGGER_ANIMATION = 5;
    public static final int AREA_TAG_ANIMATION = 1;
    public static final int AREA_TAG_SPECIAL_UNLOCKED = 0;
    public static final int AREA_TAG_SPECIAL_TRANFORM = 1;
    public static int area_attk_priority;
    public static final int LEVEL_FORWARD_PUNH = 0;
    public static final int TIME_SHOWING_SPECIAL_UNLOCKED = 5000;
    public static final int LEVEL_KEVIN_INVERTED = 3;
    /**
     * Default screen size is 240 by 320, taller than it is wide.
     */
    public static final int WIDTH_DEFAULT = 240;
    public static final int HEIGHT_DEFAULT = 320;
    public static final int DIALOG_FADE_TIME = 1000;
    public static final int DIALOG_COLOR_BACKGROUND_FRAME = 0;
    public static final int DIALOG_COLOR_BORDER_LINE = 0x87C240;
    public static final int DIALOG_COLOR_INNER_BORDER = 0x000000;
    /**
     * Only the alpha byte 0x1F is set, so the colour is black at low opacity.
     */
    private static final int DIALOG_FRAME_COLOR_ALPHA = 0x1F000000;
    private static final int DIALOG_BORDER_FILL_COLOR_ALPHA = 0x1F000000;
    /**
     * The top byte 0x1F (31 of 255) is the alpha. The rest is DIALOG_COLOR_BORDER_LINE (0x87C240),
     * so change both together.
     */
    private static final int DIALOG_BORDER_LINE_COLOR_ALPHA = 0x1F87C240;
    private static final int DIALOG_ALPHA_VAL = 0x1F000000;
    public static final int DIALOG_FRAME_POSX = 0;
    private static final boolean DEBUG_DIALOG = false;
    public static final boolean DEBUG_RUNNING_STATE = false;
    /**
     * Unlike the other dialog timings, this is a non-final long, so its value can change at run
     * time.
     */
    public static long DIALOG_TIME = 1000;
    public static final int DIALOG_MARGIN = 1;
    public static final int DIALOG_MAX_BLOCKS = 16;
    private static Entity[] area_entities_stack;
    private static int game_next_load_index;
    private static int[] game_next_load;
    private static AnimatedSprite sprite_face;
    public static final int TILE_SIZE_HIGHRES = 64;
    public static final int TILE_SIZE_MIDRES = 46;
    public static final int TILE_SIZE_LOWRES = 32;
    private static final int NEW_GUI_CORRECTION = 0;
    private static final int PORTING_OFFSET = 0;
    private static int[] start_x_pos;
    private static int[] start_y_pos;
    public static final int GUI_ITEMS_ANIMS = 7;
    public static final int GUI_BARS_FRAME = 4;
    public static final int GUI_GUI_ANIM = 1;
    private static byte[][] packaged_bytes;
    public static final int GUI_BONUS_ANIM = 26;
    private static MainCanvas canvas;
    private static short load_stack_index;
    private static final int LOAD_MANAGER_STACK_SIZE = 24;
    private static int minigame_anim_time;
    private static int minigame_anim_frame;
    private static int minigame_selected_wheel;
    public static int minigame_time_to_play;
    public static int minigame_time_alert;
    private static final String PNG_MINI = "MIN2";
    private static final String PNG_WHEEL = "MRN";
    // state
    public static int state_current;

    // draw switches
    private static final boolean DRAW_BOSS_BARS = true;
    private static final boolean DRAW_CEILING = true;
    private static final boolean DRAW_ENTITIES = true;
    private static final boolean DRAW_FLOOR = true;
    private static final boolean DRAW_GUI = true;
    private static final boolean DRAW_HORIZON_TILING = true;
    private static final boolean DRAW_ITEMS = true;
    private static final boolean DRAW_PARTICLES = true;
    private static final boolean DRAW_RAIN = true;
    private static final boolean DRAW_SIGN_WARNING = true;
    private static final boolean DRAW_TREES = true;

    // menues
    private static final int INGAME_MENU_OPTION_CONTINUE = 0;
    /**
     * Option numbers repeat: CONTINUE and SOUND are both 0, VIBRATION and OPTIONS are both 1. Each
     * value has a meaning only inside its own menu list.
     */
    private static final int INGAME_MENU_OPTION_SOUND = 0;
    private static final int INGAME_MENU_OPTION_VIBRATION = 1;
    private static final int INGAME_MENU_OPTION_OPTIONS = 1;
    private static final int INGAME_MENU_OPTION_HELP = 2;
    private static final int INGAME_MENU_HELP_BASIC = 0;
    private static final int INGAME_MENU_HELP_COMBAT_MOVES = 1;
    private static final int INGAME_MENU_OPTION_EXIT = 3;
    private static final int INGAME_MENU_OPTION_EXIT_NO = 0;
    private static final int INGAME_MENU_OPTION_EXIT_YES = 1;
    private static final int INGAME_MENU_OPTION_CHEATS = 7;
    private static final int INGAME_MENU_CHEATS_INVIN = 0;
    private static final int INGAME_MENU_CHEATS_HEALTH = 1;
    private static final int INGAME_MENU_CHEATS_OMNITRIX = 2;
    private static final int INGAME_MENU_CHEATS_TRANS = 3;
    private static final int INGAME_MENU_CHEATS_SKIP_LVL = 4;
    //
    private static final int INGAME_MENU_OPTIONS_MAX_CANT = 4;
    public static int HEALTH_BAR_SIZE;
    public static int ELIXIR_BAR_SIZE;
    // --- states ---
    public static final int STATE_FADE_ON_INGAMEMENU = 34;
    public static final int STATE_FADE = 32;
    public static final int STATE_FADE_OFF_INGAMEMENU = 39;
    public static final int STATE_FADE_OFF_MINIMAP = 40;
    public static final int STATE_FADE_OFF_YOULOSE = 42;
    public static final int STATE_FADE_END = 43;
    /**
     * The loading steps run from 256 to 267 without a gap, and START equals STATE_LOADING.
     */
    public static final int STATE_LOADING_START = 256;
    public static final int STATE_LOADING_PRIMITIVES = 257;
    public static final int STATE_LOADING_MAP = 258;
    public static final int STATE_LOADING_RESET_ENTITIES = 259;
    public static final int STATE_LOADING_PACKAGER_REQUEST = 260;
    public static final int STATE_LOADING_IMG_GUI = 261;
    public static final int STATE_LOADING_IMG_GROUND = 262;
    public static final int STATE_LOADING_SOUNDS = 263;
    public static final int STATE_LOADING_TRANSFORMS = 264;
    public static final int STATE_LOADING_FACES = 265;
    public static final int STATE_LOADING_PARTICLES = 266;
    public static final int STATE_LOADING_IMG_ENTITIES = 267;
    /**
     * In-game menu states occupy 64 to 72, apart from the fade states (32 to 43) and the dialog
     * states (16 to 22).
     */
    public static final int STATE_INGAMEMENU = 64;
    public static final int STATE_INGAMEMENU_MAIN = 65;
    public static final int STATE_INGAMEMENU_OPTIONS = 66;
    public static final int STATE_INGAMEMENU_CHEAT = 67;
    public static final int STATE_INGAMEMENU_HELP = 68;
    public static final int STATE_INGAMEMENU_EXIT = 69;
    public static final int STATE_INGAMEMENU_HELP_BASIC = 70;
    public static final int STATE_INGAMEMENU_HELP_COMBAT_MOVES = 71;
    public static final int STATE_INGAMEMENU_END = 72;
    public static final int STATE_CHEAT_EXPLANATION = 73;
    public static final int STATE_FACEBOOK_SHARE = 74;
    public static final int STATE_BRIEFING = 300;
    public static final int STATE_BRIEFING_START = 300;
    public static final int STATE_BRIEFING_LOAD = 301;
    public static final int STATE_BRIEFING_RUN = 305;
    public static final int STATE_BRIEFING_END = 306;
    /**
     * BRIEFING_END and BRIEFING_UNLOAD share 306, just as BRIEFING and BRIEFING_START share 300. A
     * switch may list only one name from each pair.
     */
    public static final int STATE_BRIEFING_UNLOAD = 306;
    public static final int STATE_BRIEFING_DELAY = 1000;
    public static final int STATE_MINIGAME = 350;
    public static final int STATE_MINIGAME_START = 350;
    public static final int STATE_MINIGAME_LOAD = 351;
    public static final int STATE_MINIGAME_RUN = 353;
    public static final int STATE_MINIGAME_RESET = 354;
    public static final int STATE_MINIGAME_WIN = 355;
    public static final int STATE_MINIGAME_END = 356;
    /**
     * START equals STATE_MINIGAME (350), and UNLOAD equals END (356), so the same one-per-pair
     * rule applies in a switch.
     */
    public static final int STATE_MINIGAME_UNLOAD = 356;
    public static final int STATE_BARRELL_MINIGAME_WIN = 370;
    public static final int STATE_BARRELL_MINIGAME_LOST = 371;
    public static final int STATE_UNLOADING_LEVEL = 400;
    public static final int STATE_GAME_OVER = 19000;
    //---------------
    public static final int DOUBLE_DAMAGE_MAX_TIME = 10000;
    public static final int INVINCIBLE_MAX_TIME = 5000;
    public static final int GUI_GOGOGO_TIME_MAX = 4000;
    //
    public static final int TILE_SIZE_DROID_HIGH = 192;
    public static final int TILE_SIZE_DROID_HUGE = 288;
    public static final int TILE_SIZE_DROID_MIDHIGH = 128;
    public static final int DIALOG_CHARACTER_TIME = 500;
    /**
     * Dialog states run from 16 to 22 in the order of a talk: fade on, put character, talking,
     * take off, fade off, end.
     */
    public static final int STATE_DIALOG = 16;
    public static final int STATE_DIALOG_FADE_ON = 17;
    public static final int STATE_DIALOG_PUT_CHARACTER = 18;
    public static final int STATE_DIALOG_TALKING = 19;
    public static final int STATE_DIALOG_TAKE_OFF_CHARACTER = 20;
    public static final int STATE_DIALOG_FADE_OFF = 21;
    public static final int STATE_DIALOG_END = 22;
    public static final int STATE_CONTINUE = 0x1388; // 5000
    public static final int STATE_CONTINUE_START = 0x1388; // 5000
    /**
     * The triangle span (5000 to 5800) and the flash span (5200 to 5900) overlap, and START shares
     * 5000 with STATE_CONTINUE. These act as points on one running value, not as separate states
     * in one switch.
     */
    public static final int STATE_CONTINUE_SHOW_TRIANGLES_START = 0x1388; // 5000
    public static final int STATE_CONTINUE_SHOW_TRIANGLES_END = 0x16A8; // 5800
    public static final int STATE_CONTINUE_SHOW_FLASH_START = 0x1450; // 5200
    public static final int STATE_CONTINUE_SHOW_FLASH_END = 0x170C; // 5900
    public static final int STATE_CONTINUE_YES = 15000;
    public static final int STATE_CONTINUE_NO = 16000;
    /**
     * END and SHOWING_REBORN_END are both 18000. STATE_CONTINUE_YES and STATE_CONTINUE_NO (15000,
     * 16000) lie below the reborn span, which starts at 17000.
     */
    public static final int STATE_CONTINUE_END = 0x4650; // 18000
    public static final int STATE_CONTINUE_SHOWING_REBORN_START = 0x4268; // 17000
    public static final int STATE_CONTINUE_SHOWING_REBORN_END = 0x4650; // 18000
    public static final int STATE_TRANSFORMATION = 0x3E8; // 1000
    public static final int STATE_TRANSFORMATION_SWITCH_IMAGE = 1001;
    public static final int STATE_TRANSFORMATION_LOAD_NEW_IMAGE = 1002;
    public static final int STATE_TRANSFORMATION_SHOW = 1003;
    /**
     * SHOW and SHOW_TRIANGLES_START are both 1003. The triangle (1003 to 1700), flash (1300 to
     * 2000) and banner (1100 to 2950) spans overlap, and SHOW_END, BANNER_END and END are all
     * 2950.
     */
    public static final int STATE_TRANSFORMATION_SHOW_TRIANGLES_START = 1003;
    public static final int STATE_TRANSFORMATION_SHOW_TRIANGLES_END = 1700;
    public static final int STATE_TRANSFORMATION_SHOW_FLASH_START = 1300;
    public static final int STATE_TRANSFORMATION_SHOW_FLASH_END = 2000;
    public static final int STATE_TRANSFORMATION_SHOW_END = 2950;
    public static final int STATE_TRANSFORMATION_BANNER_ENTER = 1100;
    public static final int STATE_TRANSFORMATION_BANNER_END = 2950;
    public static final int STATE_TRANSFORMATION_BACK_BANNER_END = 1500;
    public static final int STATE_TRANSFORMATION_END = 2950;
    public static final int STATE_TRANSFORMATION_BACK_SHOW = 20003;
    /**
     * These spans lie at 20003 to 20500, above STATE_GAME_OVER (19000). Triangle end, flash end
     * and show end are all 20500.
     */
    public static final int STATE_TRANSFORMATION_BACK_SHOW_TRIANGLES_START = 20003;
    public static final int STATE_TRANSFORMATION_BACK_SHOW_TRIANGLES_END = 20500;
    public static final int STATE_TRANSFORMATION_BACK_SHOW_FLASH_START = 20300;
    public static final int STATE_TRANSFORMATION_BACK_SHOW_FLASH_END = 20500;
    public static final int STATE_TRANSFORMATION_BACK_SHOW_END = 20500;
    //------------

    public static final int GUI_TRANSFORM_ANIM = 15;

    private static final int THE_WOODS_PALETTE_1 = 0;
    private static final int THE_WOODS_PALETTE_2 = 1;
    private static final int THE_CITY_PALETTE_1 = 2;
    private static final int THE_CITY_PALETTE_2 = 3;
    private static final int THE_CASTLE_PALETTE_1 = 4;
    private static final int THE_CASTLE_PALETTE_2 = 5;
    private static final int THE_SHIP_PALETTE_1 = 6;
    private static final int THE_SHIP_PALETTE_2 = 7;
    private static final int MINIONS_QUANTITY = 4;
    private static final int BULLETS_QUANTITY = 16;
    private static final int ROUND_BEN = 0;
    private static final int ROUND_FLY = 1;
    private static final int ROUND_HUM = 2;
    private static final int ROUND_ECHO = 3;
    private static final int ROUND_MONKEY = 4;
    private static final int ROUND_SWAMP = 5;
    private static final int ROUND_CORONA = 6;
    private static final int ROUND_CORONA_RED = 7;
    private static final int MINIGAME_FRAME_TUBE = 7;
    private static final int MINIGAME_FRAME_BORDER = 11;
    private static final int COLOR_MINIGAME_BACK = 0x000000;
    private static final int COLOR_MINIGAME_LIGHT_SEL = 0x8FDB2A;
    private static final int COLOR_MINIGAME_LIGHT2_SEL = 0xDB8F2A;
    private static final int COLOR_MINIGAME_LIGHT2_SEL_SHINE = 0xFFE5C3;
    private static final int COLOR_MINIGAME_LIGHT_SEL_SHINE = 0xE5FFC3;
    /**
     * 15 * 1000 = 15000, in the same units as MINIGAME_ALERT_TIME (2000).
     */
    private static final int MINIGAME_MAX_TIME_TO_PLAY = 15 * 1000;
    private static final int COLOR_MINIGAME_LIGHT_NOSEL = 0xDF0606;
    private static final int MINIGAME_ALERT_TIME = 2000;
    private static final int MINIGAME_LIGHT_RADIUS_POS = 102;
    /**
     * This is a half size, so one light spans 38 across.
     */
    private static final int MINIGAME_LIGHT_SIZE_HALF = 19;
    private static int[] round_time;
    private static int[] mini_x;
    private static int[] mini_y;
    public static int items_current_time;
    private static int thunder_lamp;
    private static int thunder_flash;
    private static int thunder_delay;
    //------------------------------------------
    private static final int BEN_BIG = 10;
    private static final int BEN_BIG_GREEN = 11;

    private static int[] offset_x;
    private static int[] offset_y;
    private static final int MINIGAME_MAX_WHEELS = 3;
    private static int[] drop_x;
    private static int[] drop_y;
    private static int[] drop_sx;
    private static int[] drop_sy;
    private static int[] drop_dist_left;
    private static int[] drop_time;
    private static final int DROP_COUNT = 50;
    private static Image dialog_frame;
    private static Image briefing_image;
    private static final int EMITTER = 9;
    private static final int WALL = 8;
    private static int number[];
    public static final int LEVEL_LOCK_ROCK = 0;
    public static final int LEVEL_LOCK_WHIRLDWIND = 0;
    public static final int LEVEL_LOCK_SHOWER = 0;
    public static final int LEVEL_LOCK_HADOKEN = 0;
    public static final int LEVEL_LOCK_ROLL_CANNON = 0;
    public static final int LEVEL_LOCK_SPIN = 0;
    public static final int LEVEL_LOCK_VOLCANO = 0;
    public static final int LEVEL_LOCK_METEOR = 0;
    static Image touchFire;
    static Image touchFireP;
    public static final short MOREAPPS = -55;
    public static final short SHARE = -56;
    public static String FB_link_1;
    public static String FB_link_2;
    public static String FB_link_3;
    public static String FB_link_4;
    public static String FB_link_5;
    public static int Boss_num;
    /**
     * The three radii step down by 24 each: 73, 49, 25.
     */
    public static final int RADIUS_CIRCLES_DEFAULT_1 = 73;
    public static final int RADIUS_CIRCLES_DEFAULT_2 = 49;
    public static final int RADIUS_CIRCLES_DEFAULT_3 = 25;
    public static final int DARK_FRAME_COLOR = 0x3F;
    public static final int GUI_TRANSFORM_BEN = 59;
    public static final int GUI_TRANSFORM_SWAMPFIRE = 36;
    public static final int GUI_TRANSFORM_ECHO = 37;
    public static final int GUI_TRANSFORM_HUMUNGUS = 38;
    public static final int GUI_GOGOGO_ANIM = 19;
    public static final int GUI_OFFSET_THING_FRAME = 5;
    private static final int FADE_PRECISION = 5;
    public static final int GUI_BOSS_BARS = 14;
    public static final int GUI_COMBO_ANIM = 3;
    private static final int DRAWABLE_STACK_SIZE = 32;
    public static final int SIGN_ARROW_UP = 24;
    public static final int SIGN_ARROW_DOWN = 26;
    public static final int SIGN_ARROW_RIGHT = 25;
    public static final int SIGN_ARROW_LEFT = 27;
    /**
     * 25 | 4 sets bit 2 of 0b11001, giving 29 (0b11101). That is not one of the four single arrow
     * frames (24 to 27).
     */
    public static final int SIGN_ARROW_LR = SIGN_ARROW_RIGHT | 4;
    public static final int SIGN_FIRST_ACTION = 28;
    /**
     * Same value as TRAPS_WARNING_FIRST_FRAME (31).
     */
    public static final int SIGN_FIRST_FRAME = 31;
    private static final int NUM_BRIEFING_DIALOGS = 5;
    private static Entity[] ents_on_screen;
    private static int[] randframe;
    private static int[] corona;
}
