/*
 * Runs one play session as a state machine kept in the static field state_current. process
 * advances the current phase each frame and paint draws it; both dispatch on ranges of the STATE_
 * constants: play and dialog, fades, pause menu, loading, briefing, minigame, unloading,
 * transformation, continue and game over. set_state does the entry work for a state before it
 * stores the new value. Loading takes one step per frame: it reads the map resource, fetches
 * packaged images and binds sprites to entities, and unload_level and destroy release them again.
 * Nearly all data is static and shared with Entity, MainCanvas and Utils, so initialize must
 * create the single instance before any per-frame call.
 */
package com.talritia.b10vilgax;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Game {

    /**
     * A state_current of 0 is normal play. process and paint handle it together with the dialog
     * range 16–22, so a dialog is stepped and drawn over a level that keeps running.
     */
    public static final int STATE_PLAYING = 0;

    /**
     * Same value as STATE_LOADING_START. Entering 256 through set_state saves the game, and
     * process_loading then walks state_current up one value per frame until STATE_LOADING_END.
     */
    public static final int STATE_LOADING = 256;

    private static final int KEY_TIME_TAKE = 800;

    /**
     * Shift used for fixed-point values in this class. Positions, bar sizes and the combo x are
     * stored shifted left by 10 bits and read back with >> 10, as get_tile_pos does before it
     * divides by TILE_SIZE.
     */
    public static final int PRECISION = 10;
    /**
     * Map width in pixels, set by load_map as map_width * TILE_SIZE. It is the default right
     * camera bound, and on inverted levels load_map mirrors unit-area bounds around it.
     */
    public static int MAP_WIDTH_PIXEL;
    public static int MAP_HEIGHT_PIXEL;

    /**
     * Negative sign codes. draw_sign_warning treats any sign_w_trap_index of -3 or below as a sign
     * centred on screen, not one placed over an entity.
     */
    public static final int SIGN_SPECIAL = -3;
    public static final int SIGN_LASER_UP = -1;
    public static final int SIGN_LASER_DOWN = -2;
    /**
     * GUI frame drawn inside the warning sign. process_areas sets it to 36 plus an offset.
     * draw_sign_warning compares sign_w_trans_icon - 35 with Entity.player_transform, and treats
     * 59 as form 0, to tell whether the player already has the form shown.
     */
    public static int sign_w_trans_icon;
    /**
     * Animation of sprite_entities[19] drawn beside the sign. Values 24 to 27 come from the area
     * value modulo 4, 28 marks the transform request, and 29 replaces 27 when the icon is 36.
     */
    public static int sign_w_arrow;
    public static int sign_w_button_height;
    /**
     * Either -3, for a screen-centred sign, or an index into Entity.entities whose pixel x places
     * the sign.
     */
    public static int sign_w_trap_index;
    public static final int SIGN_W_COLOR = 0;
    /**
     * Sign frame size in pixels, computed by sign_warning_init from GUI frame 36 and trap frame
     * 31. It must be set before draw_sign_warning runs.
     */
    private static int sign_width;
    private static int sign_height;
    public static final int TRAP_W_COLOR_2 = 0;
    private static final int TRAPS_WARNING_FIRST_FRAME = 31;
    /**
     * Fixed-point x (shifted by 10) of the combo hit count. init_combo_gui starts it at the right
     * screen edge, and process_playing slides it left once combo animation 3 has ended.
     */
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
    /**
     * Path of the particle data; particleSystemArrayInitialize opens the same literal path.
     */
    public static final String PARTIC_FILEPATH = "/partic.dat";

    public static final int FALSE = 0;
    public static final int TRUE = 1;

    /**
     * The single instance, set by initialize and cleared by destroy. key_pressed checks it for
     * null. set_state skips its pre-load save while it is null, and it is still null while the
     * constructor runs.
     */
    public static Game game;

    /**
     * Bar length in pixels, shared by two bars. process_playing computes the player's value each
     * frame and draw_gui reads it. draw_boss_bar then overwrites it with the boss bar length in
     * the same paint.
     */
    public static int health_to_draw;
    public static int corrodium_to_draw;
    /**
     * Running sum of the elapsed times passed to process. Fire presses are stamped with it, and
     * dialog face animations run on it.
     */
    public static int current_time_mills;
    /**
     * Milliseconds in the current frame. It is stored first in process, so every handler and draw
     * routine in the frame sees the same value.
     */
    public static int delta_time;
    /**
     * Right camera bound in pixels. process_areas narrows it for a unit area, area_unit_end
     * reopens it to MAP_WIDTH_PIXEL, and update_viewport keeps the screen's right edge at or
     * before it.
     */
    public static int sector_limit_right;
    public static int stage_music;
    public static String stage_name;
    /**
     * Index of the next area the player must reach. It counts up on normal levels and down on
     * inverted ones. areas_restart sets -1, and load_map then sets 0 or areas_count - 1.
     */
    public static int area_current;
    /**
     * Per-area data. Entry 0 is the area type; the other entries are map bytes minus one, cast to
     * signed bytes. For unit areas (type 1), entries 2 and 3 are pixel bounds, already mirrored on
     * inverted levels.
     */
    public static int[][] areas_value;
    /**
     * Number of areas read by load_map. process_areas stops checking once area_current moves past
     * the last one.
     */
    private static byte areas_count;
    /**
     * Tile column at which each area triggers. process_areas compares it with the player's tile
     * column.
     */
    private static short[] area_x;
    /**
     * Map id loaded last by load_map; the value before it moves to map_last. paint and draw_gui
     * compare it with the barrel level id and with 14.
     */
    public static int map_current;
    public static int map_last;
    /**
     * Tile map indexed [column][row]. For each visible column, draw_world draws row 1, then the
     * wall row, then row 0. On inverted levels the columns are stored mirrored.
     */
    public static byte[][] map;
    public static int map_width;
    public static int map_height;
    public static boolean key_fire_pressed;
    /**
     * Value of current_time_mills at the last fire press during play. It is reset to 0 when the
     * game pauses.
     */
    public static int key_fire_stamp;
    public static AnimatedSprite sprite_effects;
    /**
     * Combo banner state: the GUI animation index, the time spent in it and the frame that time
     * gives. init_combo_gui sets it and process_playing advances it.
     */
    public static int anim_combo_index;
    public static int anim_combo_time;
    public static int anim_combo_frame;
    /**
     * Time and frame of the transform icon animation. Pressing KEY_NUM0 restarts the time at 1,
     * and process_playing advances it from there.
     */
    public static int anim_transform_time;
    public static int anim_transform_frame;
    private static AnimatedSprite sprite_ground;
    private static AnimatedSprite sprite_gui;
    private static AnimatedSprite sprite_minigame_sphere;
    /**
     * Particle tables read from the particle file by particleSystemArrayInitialize, in the order
     * that method reads them.
     */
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
    /**
     * Entity the camera follows while camera_on_the_run is false. camera_goto clears it and
     * camera_set_target sets it.
     */
    public static Entity camera_target;
    /**
     * Left edge of the view in world pixels. Every world draw subtracts it from entity x.
     */
    public static int camera_x;
    /**
     * In a scripted move, the full distance from camera_from_x. In follow mode, update_viewport
     * reuses it for the camera x it wants.
     */
    public static int camera_dx;
    /**
     * Length in milliseconds of a scripted camera move. The constructor sets 1 and camera_goto
     * overwrites it.
     */
    public static int camera_eta;
    public static int camera_time;
    public static int camera_from_x;
    /**
     * True during a scripted move started by camera_goto, false while the camera follows a target.
     */
    public static boolean camera_on_the_run;
    /**
     * Set when fire or KEY_NUM5 is pressed during the minigame run (state 353). Any key release
     * clears it. State 355 accepts it as confirmation.
     */
    public static boolean mini_fire;
    /**
     * Area types stored in areas_value[i][0]. process_areas acts on types 1, 2, 3 and 5. The
     * AREA_TAG_ constants name entry positions inside an area's array.
     */
    public static final int AREA_TRIGGER_DIALOG = 3;
    public static final int AREA_TRIGGER_SIGN = 5;
    public static final int AREA_UNIT_TRIGGER = 1;
    public static final int AREA_EXIT = 2;
    public static final int AREA_TAG_TYPE = 0;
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
    /**
     * Attack priority of the current unit area. area_stack_ADD raises it to the highest priority
     * added, area_advance_attk lowers it as units fall, and area_clear_unit_stack resets it to 0.
     */
    public static int area_attk_priority;
    public static final int LEVEL_FORWARD_PUNH = 0;
    public static final int TIME_SHOWING_SPECIAL_UNLOCKED = 5000;
    public static final int LEVEL_KEVIN_INVERTED = 3;
    public static final int WIDTH_DEFAULT = 240;
    public static final int HEIGHT_DEFAULT = 320;
    public static final int DIALOG_FADE_TIME = 1000;
    public static final int DIALOG_COLOR_BACKGROUND_FRAME = 0;
    public static final int DIALOG_COLOR_BORDER_LINE = 0x87C240;
    public static final int DIALOG_COLOR_INNER_BORDER = 0x000000;
    private static final int DIALOG_FRAME_COLOR_ALPHA = 0x1F000000;
    private static final int DIALOG_BORDER_FILL_COLOR_ALPHA = 0x1F000000;
    private static final int DIALOG_BORDER_LINE_COLOR_ALPHA = 0x1F87C240;
    private static final int DIALOG_ALPHA_VAL = 0x1F000000;
    public static final int DIALOG_FRAME_POSX = 0;
    private static final boolean DEBUG_DIALOG = false;
    public static final boolean DEBUG_RUNNING_STATE = false;
    /**
     * Milliseconds a fully shown dialog page stays up during play before process_dialog turns it.
     * It is not final.
     */
    public static long DIALOG_TIME = 1000;
    public static final int DIALOG_MARGIN = 1;
    /**
     * Capacity of the dialog block buffers. dialog_parse writes one entry per text block, so one
     * dialog holds at most this many blocks.
     */
    public static final int DIALOG_MAX_BLOCKS = 16;
    /**
     * Up to six units of the active unit area, kept in descending attack priority by
     * area_stack_ADD. areas_restart creates it once, and later loads reuse it.
     */
    private static Entity[] area_entities_stack;
    private static int game_next_load_index;
    /**
     * Entries read from an exit area of the map; game_next_load_index selects the entry in use.
     * set_state and process_briefing compare the selected entry with 4.
     */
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
    /**
     * Raw image data from Utils.load_packaged_image_data, in the same order as
     * load_stack_filenames, so index i belongs to request i.
     */
    private static byte[][] packaged_bytes;
    public static final int GUI_BONUS_ANIM = 26;
    private static MainCanvas canvas;
    /**
     * Number of queued image requests; packager_loader_init resets it to 0.
     */
    private static short load_stack_index;
    /**
     * Maximum number of image requests in one load.
     */
    private static final int LOAD_MANAGER_STACK_SIZE = 24;
    private static int minigame_anim_time;
    private static int minigame_anim_frame;
    private static int minigame_selected_wheel;
    /**
     * Remaining barrel level time in milliseconds. process counts it down and clamps it at 0, and
     * paint shows it in whole seconds.
     */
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
    /**
     * Player bar length in fixed point (shifted by 10), set in loading state 261 from the GUI
     * sprite.
     */
    public static int HEALTH_BAR_SIZE;
    /**
     * Length in whole pixels of the corrodium and power-up bars. Loading state 261 sets it to
     * HEALTH_BAR_SIZE less 8/23 of that value.
     */
    public static int ELIXIR_BAR_SIZE;
    // --- states ---
    public static final int STATE_FADE_ON_INGAMEMENU = 34;
    /**
     * Fade states. set_state does fade setup for values from 33 to 42. process_fade_menu grows the
     * menu in 34, and shrinks it in 39, 40 and 42 before returning to the saved state.
     */
    public static final int STATE_FADE = 32;
    public static final int STATE_FADE_OFF_INGAMEMENU = 39;
    public static final int STATE_FADE_OFF_MINIMAP = 40;
    public static final int STATE_FADE_OFF_YOULOSE = 42;
    public static final int STATE_FADE_END = 43;
    /**
     * Loading chain. process_loading does one step per frame and adds 1 to state_current. States
     * 257 to 266 load areas, map, entities and images, each state from 267 binds one entity sheet,
     * and then STATE_LOADING_SET_VARS and STATE_LOADING_END finish.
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
     * Pause menu states 64 to 72, handled by process_ingame_menu. set_state fills the option list
     * for 65, 66, 68 and 69.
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
    /**
     * Briefing states: 300 sets up, 301 loads one resource per frame, 305 shows the image and the
     * dialog, and 306 or above leaves the briefing.
     */
    public static final int STATE_BRIEFING = 300;
    public static final int STATE_BRIEFING_START = 300;
    public static final int STATE_BRIEFING_LOAD = 301;
    public static final int STATE_BRIEFING_RUN = 305;
    public static final int STATE_BRIEFING_END = 306;
    public static final int STATE_BRIEFING_UNLOAD = 306;
    /**
     * draw_briefing uses this as a delay in milliseconds before the briefing dialog, not as a
     * state.
     */
    public static final int STATE_BRIEFING_DELAY = 1000;
    /**
     * Sphere minigame states, handled by process_minigame and drawn by draw_minigame.
     */
    public static final int STATE_MINIGAME = 350;
    public static final int STATE_MINIGAME_START = 350;
    public static final int STATE_MINIGAME_LOAD = 351;
    public static final int STATE_MINIGAME_RUN = 353;
    public static final int STATE_MINIGAME_RESET = 354;
    public static final int STATE_MINIGAME_WIN = 355;
    public static final int STATE_MINIGAME_END = 356;
    public static final int STATE_MINIGAME_UNLOAD = 356;
    /**
     * Barrel level results held in barrel_status: 370 is a win, 371 a loss. While either is set,
     * process_playing only waits for fire.
     */
    public static final int STATE_BARRELL_MINIGAME_WIN = 370;
    public static final int STATE_BARRELL_MINIGAME_LOST = 371;
    public static final int STATE_UNLOADING_LEVEL = 400;
    /**
     * Game over screen. Fire, the left command or a touch calls destroy.
     */
    public static final int STATE_GAME_OVER = 19000;
    //---------------
    public static final int DOUBLE_DAMAGE_MAX_TIME = 10000;
    /**
     * Power-up durations in milliseconds, measured with System.currentTimeMillis, so time spent in
     * the pause menu counts toward them.
     */
    public static final int INVINCIBLE_MAX_TIME = 5000;
    public static final int GUI_GOGOGO_TIME_MAX = 4000;
    //
    public static final int TILE_SIZE_DROID_HIGH = 192;
    public static final int TILE_SIZE_DROID_HUGE = 288;
    public static final int TILE_SIZE_DROID_MIDHIGH = 128;
    public static final int DIALOG_CHARACTER_TIME = 500;
    public static final int STATE_DIALOG = 16;
    public static final int STATE_DIALOG_FADE_ON = 17;
    public static final int STATE_DIALOG_PUT_CHARACTER = 18;
    public static final int STATE_DIALOG_TALKING = 19;
    public static final int STATE_DIALOG_TAKE_OFF_CHARACTER = 20;
    public static final int STATE_DIALOG_FADE_OFF = 21;
    public static final int STATE_DIALOG_END = 22;
    /**
     * Continue screen. The state value doubles as a millisecond clock. draw_continue_state runs it
     * from 5000 to 5800, parks it at 15000 (Yes) or 16000 (No) for input, then runs it from 17000
     * to 18000, when process_continue decides.
     */
    public static final int STATE_CONTINUE = 0x1388; // 5000
    public static final int STATE_CONTINUE_START = 0x1388; // 5000
    public static final int STATE_CONTINUE_SHOW_TRIANGLES_START = 0x1388; // 5000
    public static final int STATE_CONTINUE_SHOW_TRIANGLES_END = 0x16A8; // 5800
    public static final int STATE_CONTINUE_SHOW_FLASH_START = 0x1450; // 5200
    public static final int STATE_CONTINUE_SHOW_FLASH_END = 0x170C; // 5900
    public static final int STATE_CONTINUE_YES = 15000;
    public static final int STATE_CONTINUE_NO = 16000;
    public static final int STATE_CONTINUE_END = 0x4650; // 18000
    public static final int STATE_CONTINUE_SHOWING_REBORN_START = 0x4268; // 17000
    public static final int STATE_CONTINUE_SHOWING_REBORN_END = 0x4650; // 18000
    /**
     * Transformation timeline. draw_transform_state adds the frame time, at most 30, to
     * state_current, so the triangle, flash and banner bounds below are milliseconds counted from
     * 1000.
     */
    public static final int STATE_TRANSFORMATION = 0x3E8; // 1000
    public static final int STATE_TRANSFORMATION_SWITCH_IMAGE = 1001;
    public static final int STATE_TRANSFORMATION_LOAD_NEW_IMAGE = 1002;
    public static final int STATE_TRANSFORMATION_SHOW = 1003;
    public static final int STATE_TRANSFORMATION_SHOW_TRIANGLES_START = 1003;
    public static final int STATE_TRANSFORMATION_SHOW_TRIANGLES_END = 1700;
    public static final int STATE_TRANSFORMATION_SHOW_FLASH_START = 1300;
    public static final int STATE_TRANSFORMATION_SHOW_FLASH_END = 2000;
    public static final int STATE_TRANSFORMATION_SHOW_END = 2950;
    public static final int STATE_TRANSFORMATION_BANNER_ENTER = 1100;
    public static final int STATE_TRANSFORMATION_BANNER_END = 2950;
    public static final int STATE_TRANSFORMATION_BACK_BANNER_END = 1500;
    public static final int STATE_TRANSFORMATION_END = 2950;
    /**
     * Transform-back timeline from 20003 to 20500, advanced by draw_transform_back_state. process
     * has no branch for these values, so paint drives them.
     */
    public static final int STATE_TRANSFORMATION_BACK_SHOW = 20003;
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
    /**
     * Pool sizes. load_map appends this many bullet and minion entities after the map's own
     * entities.
     */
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
     * Fifteen seconds: the start value of minigame_time_to_play for both minigames.
     */
    private static final int MINIGAME_MAX_TIME_TO_PLAY = 15 * 1000;
    private static final int COLOR_MINIGAME_LIGHT_NOSEL = 0xDF0606;
    private static final int MINIGAME_ALERT_TIME = 2000;
    private static final int MINIGAME_LIGHT_RADIUS_POS = 102;
    private static final int MINIGAME_LIGHT_SIZE_HALF = 19;
    /**
     * Countdown per sphere in milliseconds. When it reaches 0, draw_minigame_back replaces the
     * sphere through new_image.
     */
    private static int[] round_time;
    /**
     * Target screen position of each sphere, where its fly-in stops.
     */
    private static int[] mini_x;
    private static int[] mini_y;
    public static int items_current_time;
    private static int thunder_lamp;
    private static int thunder_flash;
    private static int thunder_delay;
    //------------------------------------------
    private static final int BEN_BIG = 10;
    private static final int BEN_BIG_GREEN = 11;

    /**
     * Current displacement of each sphere from its off-screen start; the sphere is drawn at start
     * plus offset.
     */
    private static int[] offset_x;
    private static int[] offset_y;
    private static final int MINIGAME_MAX_WHEELS = 3;
    /**
     * Rain drop state: position, speed per frame, distance left before the splash, and splash time
     * (-1 while falling). A null drop_x switches rain and thunder off.
     */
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
    /**
     * Digit shown on each sphere. All spheres carry different digits, which lets one key press
     * pick a single sphere.
     */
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
    /**
     * Capacity of ents_on_screen, the per-frame draw list.
     */
    private static final int DRAWABLE_STACK_SIZE = 32;
    public static final int SIGN_ARROW_UP = 24;
    public static final int SIGN_ARROW_DOWN = 26;
    public static final int SIGN_ARROW_RIGHT = 25;
    public static final int SIGN_ARROW_LEFT = 27;
    /**
     * SIGN_ARROW_RIGHT | 4 is 29, the arrow that process_areas puts in place of 27 when the icon
     * is 36.
     */
    public static final int SIGN_ARROW_LR = SIGN_ARROW_RIGHT | 4;
    public static final int SIGN_FIRST_ACTION = 28;
    public static final int SIGN_FIRST_FRAME = 31;
    private static final int NUM_BRIEFING_DIALOGS = 5;
    /**
     * Per-frame draw list of visible living entities. drawable_entity_stack_ADD keeps it in
     * ascending posy, so entities with a larger posy are painted later and appear in front.
     */
    private static Entity[] ents_on_screen;
    /**
     * Sprite frame shown by each sphere. A hit counts as correct only when it equals thisframe.
     */
    private static int[] randframe;
    /**
     * Mark per sphere: 0 untouched, 1 correct hit, 2 wrong hit. Only spheres marked 0 react to
     * input.
     */
    private static int[] corona;

  /**
   * Tile size in pixels, fixed at class load by the first true density flag: 288, 192 or 128, or
   * 64 when none is set. Every TILE_SIZE_* value below derives from it.
   */
  public static final int TILE_SIZE = MainMIDlet.ANDROID_HUGE ? TILE_SIZE_DROID_HUGE : (MainMIDlet.ANDROID_HIGH ? TILE_SIZE_DROID_HIGH : (MainMIDlet.ANDROID_MID_HIGH ? TILE_SIZE_DROID_MIDHIGH : 64));

  // Game flow.
  public int global_state_previous = 0;
  /**
   * Dialog state saved when the pause menu opens over a dialog. While it is in 16–22, paint keeps
   * drawing the dialog under the menu.
   */
  public int dialog_helper_state = 0;
  /**
   * -1 while no page is waiting. Otherwise, the time at which the current completed page began its
   * DIALOG_TIME wait.
   */
  public long Dialog_delay = -1;
  /**
   * Score seen on the previous frame, used to detect crossing a multiple of 5000.
   */
  public int OldScore = 0;
  /**
   * 0 means the briefing wait has not started, a positive value is its start time, and -1 means
   * the briefing dialog has already opened.
   */
  private long briefing_time_delay = 0;
  // World identifier to be loaded.
  public static int world_id;
  /**
   * Floor colour chosen by load_map from the world id.
   */
  public static int world_floor_color;

  // Tile length in pixels.
  public static final int TILE_SIZE_DOUBLE = TILE_SIZE << 1;
  public static final int TILE_SIZE_TRIPLE = TILE_SIZE_DOUBLE + TILE_SIZE;
  public static final int TILE_SIZE_QUAD = TILE_SIZE << 2;
  public static final int TILE_SIZE_HALF = TILE_SIZE >> 1;
  public static final int TILE_SIZE_QUARTER = TILE_SIZE >> 2;
  public static final int TILE_SIZE_HALF_AND_QUAR = TILE_SIZE_HALF + TILE_SIZE_QUARTER;
  public static final int TILE_SIZE_EIGHTH = TILE_SIZE >> 3;
  /**
   * With a 64-pixel tile this is 32 + 16 + 8 = 56.
   */
  public static final int TILE_SIZE_HALF_AND_QUAR_AND_EIGHT = TILE_SIZE_HALF + TILE_SIZE_QUARTER + TILE_SIZE_EIGHTH;

  /**
   * Screen y where the world starts. On a 320-pixel-high screen with no density flag and a
   * 64-pixel tile it is 320 - 128 - 40 = 152.
   */
  public static int SCREEN_WORLD_START = MainMIDlet.Screen_height - TILE_SIZE_DOUBLE - (MainMIDlet.ANDROID_HUGE ? 180 : (MainMIDlet.ANDROID_HIGH ? 120 : (MainMIDlet.ANDROID_MID_HIGH ? 80 : 40)));

  public static int ARROWS_POS_Y = MainMIDlet.Screen_height - TILE_SIZE;

  /**
   * Palette per entity type, read alongside ENTITY_PNG. 0 keeps the packed image as it is; n > 0
   * makes packager_loader_get recolour it with palette n - 1. The four "KNGT" types 9 to 12, for
   * example, use palettes 0 to 3.
   */
  private final byte ENTITY_PALETTE[] = { 0, 0, 1, 2, 0, 0, 1, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static AnimatedSprite[] sprite_entities;

  /**
   * Levels after which process_unloading starts the barrel level through go_to_minigame_level.
   * After any other level with a next-load list, it starts the sphere minigame.
   */
  private static final int[] Barrell_level = { 4, 6, 12 };
  /**
   * Levels after which a briefing plays. Briefring_dialog holds the index of the last one shown,
   * and the last entry is used when level 13 is left.
   */
  private static final int[] Briefing_level = { 0, 1, 2, 3, 4, 5, 14 };
  /**
   * When set, the end of a briefing moves to state 74 instead of continuing the level flow.
   */
  public static boolean Need_to_set_Facebook_state = false;
  /**
   * Index added to str_BRIEFING_0 to pick the briefing text. It also records which Briefing_level
   * entry was shown last.
   */
  public static int Briefring_dialog = 0;

  // Loading data
  private static final String[] ENTITY_PNG = { "HERO", "DRON", "DRON", "DRON", "ROBO", "ANDR", "ANDR", "ANDR", "ANDR", "KNGT", "KNGT", "KNGT", "KNGT", "SWAM", "ECHO", "HUMU", "VILG", "ALIE", "", "TRAP", "KEVI" };

  // Powerups
  public static boolean Double_Damage = false;
  /**
   * Start time of double damage from System.currentTimeMillis; 0 means inactive. process_playing
   * clears both fields once DOUBLE_DAMAGE_MAX_TIME has passed.
   */
  public static long Double_Damage_time = 0;
  public static boolean Invincible = false;
  /**
   * Start time of invincibility, handled like double damage but with INVINCIBLE_MAX_TIME.
   */
  public static long Invincible_time = 0;

  /**
   * Dark frame size: the full screen width by one eighth of the screen height.
   */
  public static final int DARK_FRAME_WIDTH = MainMIDlet.Screen_width;
  public static final int DARK_FRAME_HEIGHT = MainMIDlet.Screen_height_eighth;
  public static final int DARK_FRAME_SIZE = DARK_FRAME_WIDTH * DARK_FRAME_HEIGHT;
  private Image dark_frame = null;

  /**
   * True when the current block's face index is above 1, which draws the face from the right edge.
   * dialog_parse maps the letter A to 0 and B to 2, so every face from B on is right-aligned.
   */
  private boolean dialog_face_aligned_right;

  /**
   * ENTITY_PNG has 21 entries, so this is 288 and STATE_LOADING_END is 289, and loading reports 33
   * steps.
   */
  public static final int STATE_LOADING_SET_VARS = ENTITY_PNG.length + 267;
  public static final int STATE_LOADING_END = STATE_LOADING_SET_VARS + 1;

  /**
   * Number of spheres, chosen in state 351 from game_current_data[3]: 3 when it is 0, 4 when it is
   * 1, and 5 otherwise.
   */
  private static int Max_object = 0;
  /**
   * Hits needed. The run is won once mini_game_bar reaches Answer_to_win + 1.
   */
  private static int Answer_to_win = 0;
  /**
   * Level saved before the barrel level id replaces game_current_data[1]. When the barrel level
   * ends, the level after it is loaded.
   */
  private static int old_level = 0;
  
  /**
   * Where the end of a level leads: 1 to the barrel level, 0 to the sphere minigame.
   * process_unloading sets it.
   */
  private static int Minigame_Type = 1;
  
  /**
   * Reset to 0 when a level loads. During the barrel level, process sets the win whenever it is 0.
   */
  public static int Barrell_Count;
  /**
   * Net correct hits in the sphere minigame, never below 0. It also sets how far the gauge is
   * filled.
   */
  private static int mini_game_bar;
  /**
   * True until draw_minigame_back builds the sphere arrays. State 356 sets it again for the next
   * minigame.
   */
  private static boolean First_time = true;

  /**
   * True from the end of loading until unload_level or destroy. It gates world processing, world
   * drawing and the timing of dialogs during play.
   */
  public static boolean Playing = false;

  static {
    // sprite_entities gets one slot per ENTITY_PNG entry, indexed by entity type.
    sprite_entities = new AnimatedSprite[ENTITY_PNG.length];
  }

  // Menu fade animation.
  private int fade_counter = 0;
  /**
   * Menu frame height now, at the start of the fade and at its target. process_fade_menu moves the
   * current height toward the target.
   */
  private int fade_menu_height_previous = 0;
  private int fade_menu_height_actual = 0;
  private int fade_menu_height_next = 0;

  private static final int CIRCLE_OFFSET = MainMIDlet.ANDROID_HUGE ? 15 : (MainMIDlet.ANDROID_HIGH || MainMIDlet.ANDROID_MID_HIGH ? 10 : 5);

  /**
   * Screen y of the first menu text line, recomputed from the current menu height.
   */
  private int common_menu_posy_to_draw = 0;
  private int common_selected_option = 0;

  // In-game menu.
  private int ingame_menu_option_cant = 0;
  /**
   * Height of the main pause menu, computed in the constructor from the font heights.
   */
  private int ingame_menu_height_max = 0;
  /**
   * String ids of the options shown; ingame_menu_option_cant says how many are valid.
   */
  private int ingame_menu_options[] = new int[INGAME_MENU_OPTIONS_MAX_CANT];

  // Elements for general cycle and compatibility with the old menu system.
  private static final int COMMON_MENU_WIDTH = MainMIDlet.Screen_width;
  /**
   * Left edge of the centred menu.
   */
  private static final int COMMON_MENU_POSX = MainMIDlet.Screen_width_half - (COMMON_MENU_WIDTH >> 1);

  /**
   * While true, process_ingame_menu advances the help text a second time each frame.
   */
  private static boolean speed_key = false;

  // Dialog-related elements.
  private static int dialog_timer = 0;
  /**
   * Dialog animation progress: the frame slide in states 17 and 21, the face slide in 18 and 20.
   */
  private static int dialog_step = 0;
  /**
   * Width of the current face frame, which is how far the face slides.
   */
  private static int dialog_face_actual_width = 0;
  /**
   * Each row is x, y, base radius and multiplier of one circle. draw_closing_circles scales base *
   * multiplier by step / total_steps. On a 240 by 320 screen the first row is at 60, 20 and grows
   * to a radius of 60 * 3 = 180.
   */
  private static final int bubble_points[][] = { { MainMIDlet.Screen_width * 2 / 8, MainMIDlet.Screen_height * 1 / 16, MainMIDlet.Screen_width * 2 / 8, 3 },
      { MainMIDlet.Screen_width * 6 / 8, MainMIDlet.Screen_height * 1 / 8, MainMIDlet.Screen_width * 4 / 8, 1 }, { MainMIDlet.Screen_width * 3 / 8, MainMIDlet.Screen_height * 2 / 8, MainMIDlet.Screen_width * 2 / 8, 3 },
      { MainMIDlet.Screen_width * 7 / 8, MainMIDlet.Screen_height * 3 / 8, MainMIDlet.Screen_width * 3 / 8, 2 }, { MainMIDlet.Screen_width * 1 / 8, MainMIDlet.Screen_height * 4 / 8, MainMIDlet.Screen_width * 3 / 8, 2 },
      { MainMIDlet.Screen_width * 4 / 8, MainMIDlet.Screen_height * 5 / 8, MainMIDlet.Screen_width * 3 / 8, 2 },
      { MainMIDlet.Screen_width * 7 / 8, MainMIDlet.Screen_height * 6 / 8, MainMIDlet.Screen_width * 5 / 8, 1 },
      { MainMIDlet.Screen_width * 1 / 8, MainMIDlet.Screen_height * 7 / 8, MainMIDlet.Screen_width * 4 / 8, 1 },
      { MainMIDlet.Screen_width * 5 / 8, MainMIDlet.Screen_height * 7 / 8, MainMIDlet.Screen_width * 3 / 8, 2 } };
  /**
   * Asks some screens to paint their full background on the next draw. It is set on entering
   * loading, briefing, the minigame, the menus and the continue screen.
   */
  public static boolean draw_something_one_time = false;
  /**
   * Sign countdowns in milliseconds. draw_world shows the sign while either is positive, and -1
   * hides it.
   */
  public static int sign_w_draw_time = 0, sign_w_draw_time_trans = 0;
  public static int sign_w_draw_anim_time = 0;

  // State and loading progress bar.
  private static int loading_current_step = 0;
  /**
   * Loading bar progress. draw_loading divides loading_current_step by loading_max_steps, so
   * loading_max_steps must be set before the first draw.
   */
  private static int loading_max_steps = 0;
  /**
   * Whether the combo banner is drawn. init_combo_gui sets it, and process_playing clears it after
   * animation 20 has run GUI_GOGOGO_TIME_MAX ms.
   */
  public static boolean draw_combo_gui = false;

  // Different scales for different screen sizes.
  public static final int GUI_BAR_SIZE = MainMIDlet.ANDROID_HUGE ? 33 : (MainMIDlet.ANDROID_HIGH ? 22 : (MainMIDlet.ANDROID_MID_HIGH ? 16 : 8));
  public static final int GUI_OFFSET_ENERGY = MainMIDlet.ANDROID_HUGE ? 21 : (MainMIDlet.ANDROID_HIGH ? 14 : (MainMIDlet.ANDROID_MID_HIGH ? 10 : 5));
  public static final int GUI_OFFSET_CORRODIUM = MainMIDlet.ANDROID_HUGE ? 93 : (MainMIDlet.ANDROID_HIGH ? 62 : (MainMIDlet.ANDROID_MID_HIGH ? 42 : 21));
  public static final int GUI_OFFSET_STATUS = MainMIDlet.ANDROID_HUGE ? 57 : (MainMIDlet.ANDROID_HIGH ? 38 : (MainMIDlet.ANDROID_MID_HIGH ? 26 : 13));
  public static final int GUI_OFFSET_BOSS_ENERGY = MainMIDlet.ANDROID_HUGE ? 279 : (MainMIDlet.ANDROID_HIGH ? 186 : (MainMIDlet.ANDROID_MID_HIGH ? 126 : 63));
  public static final int GUI_BOSS_BAR_WIDTH = MainMIDlet.ANDROID_HUGE ? 480 : (MainMIDlet.ANDROID_HIGH ? 320 : (MainMIDlet.ANDROID_MID_HIGH ? 216 : 108));
  private static final int DIALOG_OFFSET = MainMIDlet.ANDROID_HUGE ? 180 : (MainMIDlet.ANDROID_HIGH ? 120 : (MainMIDlet.ANDROID_MID_HIGH ? 80 : 40));
  public static final int DIALOG_FRAME_HEIGHT = MainMIDlet.ANDROID_HUGE ? 180 : (MainMIDlet.ANDROID_HIGH ? 120 : (MainMIDlet.ANDROID_MID_HIGH ? 80 : 40));
  public static final int DIALOG_FRAME_TEXT_WIDTH = MainMIDlet.Screen_width - 2;
  public static final int DIALOG_FRAME_TEXT_HEIGHT = DIALOG_FRAME_HEIGHT - 2;
  /**
   * Top of the dialog frame: the bottom DIALOG_FRAME_HEIGHT pixels of the screen.
   */
  public static final int DIALOG_FRAME_POSY = MainMIDlet.Screen_height - DIALOG_FRAME_HEIGHT;
  /**
   * Equals DIALOG_FRAME_HEIGHT; the fade-in grows dialog_step up to it.
   */
  public static final int DIALOG_STEP_MAX = MainMIDlet.Screen_height - DIALOG_FRAME_POSY;
  /**
   * GUI frame shared by all item pickups, so they blink together.
   */
  public static int items_current_frame = 0;

  /**
   * Left camera bound in pixels. Unit areas set it, and on inverted levels area_unit_end resets it
   * to 0.
   */
  public static int sector_limit_left = 0;
  /**
   * True on level 3. The map and areas are then read mirrored, area_current counts down, and the
   * camera eases leftward.
   */
  public static boolean inverted = false;
  /**
   * Shadow colour of the current world, set by set_world_shadows.
   */
  public static int world_shadow = 0;

  /**
   * Parsed dialog: face index and text per block. dialog_cant is the number of blocks and
   * dialog_counter the block on screen.
   */
  private static int[] dialog_buffer_face = new int[DIALOG_MAX_BLOCKS];
  private static String[] dialog_buffer_str = new String[DIALOG_MAX_BLOCKS];
  private static int dialog_cant = 0;
  private static int dialog_counter = 0;

  /**
   * Camera position split into the first visible tile column and the pixel offset inside it, for
   * draw_world.
   */
  public int viewport_tile_x, viewport_tile_y, viewport_dx, viewport_dy;

  /**
   * Queued image requests: a name and a palette per slot.
   */
  private static String[] load_stack_filenames = new String[LOAD_MANAGER_STACK_SIZE];
  private static byte[] load_stack_params = new byte[LOAD_MANAGER_STACK_SIZE];

  /**
   * Number of entities in ents_on_screen for this frame.
   */
  private int ents_on_view_trace;

  /**
   * Transformation banner images, one per unlocked form. They are loaded in loading state 264 and
   * indexed by player_next_transform.
   */
  static Image[] transformation_image;

  static Image touchJoy;
  static Image touchImage;

  /**
   * Default constructor.
   */
  private Game() {
    // Drops keys pressed before the session began.
    MainCanvas.KEY_BUFFER = 0;
    camera_eta = 1;

    particleSystemArrayInitialize();

    // Main pause menu height: one big-font title line plus the menu corners, then eight and a half
    // small-font lines. A small font 10 pixels high adds 40 + 40 + 5 = 85.
    Utils.set_font_size(Utils.FONT_SIZE_BIG);
    ingame_menu_height_max = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
    // N options plus something more for somme offsets.
    ingame_menu_height_max += (Utils.FONT_HEIGHT << 2) + (Utils.FONT_HEIGHT << 2) + (Utils.FONT_HEIGHT >> 1);

    // All three fade heights start at the bare frame, so the first fade grows from it.
    fade_menu_height_actual = fade_menu_height_next = fade_menu_height_previous = MainCanvas.menu_corner_height_double;

    drawable_entity_stack_initialize();

    MainCanvas.menu_frame_dt_acum = MainCanvas.menu_frame_current = 0;
    // A negative saved level means a new game. A one-entry next-load list holding 0 is made and
    // the briefing starts; otherwise loading starts. Game.game is still null here, so
    // set_state(256) skips its save.
    if (Utils.game_current_data[1] < 0) {
      game_next_load = new int[1];
      game_next_load_index = 0;
      game_next_load[0] = 0;
      set_state(300);
    } else {
      set_state(256);
    }
  }

  /**
   * Creates the singleton and stores the canvas. It must run before any other instance method,
   * since the static fields it fills are read everywhere.
   */
  public static final Game initialize(MainCanvas canvas) {
    game = new Game();
    Game.canvas = canvas;

    Entity.initialize();

    // Load touch control graphics.
    try {
      // Touch control images come from a density folder: the first true flag picks huge, high or
      // mid-high, and the default is mid. A load failure is printed, and initialize still returns
      // the instance.
      String dpi_folder = "mid/";
      if (MainMIDlet.ANDROID_HUGE) {
        dpi_folder = "huge/";
      } else if (MainMIDlet.ANDROID_HIGH) {
        dpi_folder = "high/";
      } else if (MainMIDlet.ANDROID_MID_HIGH) {
        dpi_folder = "mid-high/";
      }

      touchJoy = Image.createImage(dpi_folder + "touchJoy.png");
      touchImage = Image.createImage(dpi_folder + "touchImage.png");
      touchFire = Image.createImage(dpi_folder + "touchFire.png");
      touchFireP = Image.createImage(dpi_folder + "touchFire_p.png");

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return game;
  }

  /**
   * Draws the virtual joystick while a touch is held: the base at the touch start point and the
   * knob at the current point. The fire button shows the pressed image while paintcount is 0.
   * Otherwise it shows the normal image, counts paintcount down and releases FireisDown when it
   * reaches 0.
   */
  public void TouchPaint(Graphics g) {

    MainCanvas.graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);

    if (MainCanvas.TouchisDown) {
      g.drawImage(touchImage, MainCanvas.StatingPointCircleX - (touchImage.getWidth() >> 1), MainCanvas.StatingPointCircleY - (touchImage.getHeight() >> 1), 0);

      g.drawImage(touchJoy, MainCanvas.CurrentPointCircleX - (touchJoy.getWidth() >> 1), MainCanvas.CurrentPointCircleY - (touchJoy.getHeight() >> 1), 0);
    }

    if (MainCanvas.FireisDown && MainCanvas.paintcount == 0) {
      g.drawImage(touchFireP, MainCanvas.StatingPointFireX - (touchFire.getWidth() >> 1), MainCanvas.StatingPointFireY - (touchFire.getHeight() >> 1), 0);
    } else if (MainCanvas.FireisDown && MainCanvas.paintcount > 0) {
      g.drawImage(touchFire, MainCanvas.StatingPointFireX - (touchFire.getWidth() >> 1), MainCanvas.StatingPointFireY - (touchFire.getHeight() >> 1), 0);
      MainCanvas.paintcount--;
      if (MainCanvas.paintcount == 0)
        MainCanvas.FireisDown = false;
    }

  }

  /**
   * Saves only when player_name is null, that is, when nothing has been saved before.
   */
  private final void start_new_game() {

    // Update player's temporal name when start playing with a non previous loaded data.
    if (Utils.player_name == null) {
      Utils.save_game();
    }

  }

  /**
   * Frees everything a loaded level owns so the next load starts clean. One loop over the length
   * of Entity.entities destroys the entries of every pool; the length checks keep the index inside
   * the smaller arrays.
   */
  public static final void unload_level() {

    if (Entity.entities != null) {
      for (int i = 0; i < Entity.entities.length; i++) {
        if (Entity.entities[i] != null)
          Entity.entities[i].destroy();
        if (Entity.bullets.length > i && Entity.bullets[i] != null)
          Entity.bullets[i].destroy();
        if (Entity.minions.length > i && Entity.minions[i] != null)
          Entity.minions[i].destroy();
        if (Entity.traps.length > i && Entity.traps[i] != null)
          Entity.traps[i].destroy();
        if (Entity.boxes != null && Entity.boxes.length > i && Entity.boxes[i] != null)
          Entity.boxes[i].destroy();
      }
    }

    if (Entity.boss != null) {
      Entity.boss.destroy();
      Entity.boss = null;
    }

    // The pool arrays are set to null after clearing, since load_map builds new ones.
    // sprite_entities is cleared but kept, because its size is fixed in the static initializer.
    Utils.clear_references_safely(Entity.entities);
    Entity.entities = null;
    Utils.clear_references_safely(Entity.bullets);
    Entity.bullets = null;
    Utils.clear_references_safely(Entity.minions);
    Entity.minions = null;
    Utils.clear_references_safely(Entity.traps);
    Entity.traps = null;
    Utils.clear_references_safely(Entity.boxes);
    Entity.boxes = null;
    Utils.clear_references_safely(sprite_entities);
    Entity.items_current_size = 0;

    Utils.clear_references_safely(area_entities_stack);
    area_entities_stack = null;
    Utils.clear_references_safely(areas_value);
    areas_value = null;
    area_x = null;
    Utils.clear_references_safely(ents_on_screen);
    ents_on_screen = null;

    // Releases packaged image data left from the last load.
    packager_loader_finalize();

    Utils.clear_references_safely(map);
    map = null;

    // Sound stops, and the combo banner, draw list and warning signs are reset, so nothing from
    // the old level is drawn on the next screen.
    Utils.snd_stop_all();
    draw_combo_gui = false;
    game.drawable_entity_stack_flush();
    sign_w_draw_time = -1;
    sign_w_draw_time_trans = -1;
    sprite_ground = null;
    Playing = false;
  }

  /**
   * Ends the session. The lives go into game_current_data[2] first, because unload_level and the
   * player release follow. The canvas is set to its state 32. In game_mode 0, a player name that
   * is one of the three defaults records a high score; any other name moves the menu to its state
   * 8.
   */
  public static final void destroy() {
    Utils.game_current_data[2] = Entity.player_lives;
    unload_level();

    Entity.HEALTH = null;
    Entity.DAMAGE = null;

    if (Entity.player != null) {
      Entity.player.destroy();
      Entity.player = null;
    }
    Utils.clear_references_safely(sprite_entities);
    sprite_effects = null;
    sprite_gui = null;
    sprite_ground = null;
    sprite_face = null;

    // From here Game.game is null, so key_pressed ignores play keys.
    Game.game = null;

    dialog_frame = null;
    drop_x = null;
    drop_y = null;
    drop_sx = null;
    drop_sy = null;

    drop_dist_left = null;
    drop_time = null;

    Utils.clear_references_safely(transformation_image);

    transformation_image = null;

    canvas.set_state(32);
    Utils.insert_textfield = new TextField("");
    if (Utils.game_mode == 0) {
      if (!Utils.player_name.equals("Player 1") && !Utils.player_name.equals("Player 2") && !Utils.player_name.equals("Player 3")) {
        MainCanvas.menu.set_state(8);
        Menu.joCurrentmenu = 0;
      } else {
        MainCanvas.menu.insertHighScore();

      }
    }
    Playing = false;
    Briefring_dialog = 0;
  }
    
    
    /**
     * Reads the particle tables in the fixed order of the data file, and the reads must keep that
     * order. An IOException is printed and the tables stay as they were.
     */
    private void particleSystemArrayInitialize() {
        try {
            InputStream r = MainMIDlet.midlet.getResourceAsStream("/partic.dat");
            PASY_FINISHER_RIGHT = Utils.readDoubleIntArray(r);
            PASY_FINISHER_LEFT = Utils.readDoubleIntArray(r);
            PASY_FINISHER_ERUPTION = Utils.readDoubleIntArray(r);
            PASY_EXPLOTING_BUBBLES_LITE = Utils.readIntArrayFromStream(r);
            PASY_BUBBLES_X = Utils.readIntArrayFromStream(r);
            PASY_EXPLOTING_BUBBLES = Utils.readIntArrayFromStream(r);
            PASY_HIT = Utils.readDoubleIntArray(r);
            PASY_HEAT_KILL_RIGHT = Utils.readIntArrayFromStream(r);
            PASY_HEAT_KILL_LEFT = Utils.readIntArrayFromStream(r);
            PASY_AREA_BLAST = Utils.readIntArrayFromStream(r);
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    
    
    
    
    public final void stop()
    {
        // Pauses from play, or from a dialog while Playing: the states the pause menu returns to.
        if (state_current == 0) 
        { 
            set_state(34);
        } 
        else if (Playing && state_current >= 16 && state_current <= 22) 
        {
            set_state(34);
        }
    }
    
    /**
     * Does the entry work for a new state, then stores it. The branches test the new value s,
     * while the music and key-buffer checks test the old state_current, which stays in place until
     * the last line.
     */
    public final void set_state(int s)
    {
        		// Entering play. Music restarts only when the old state is outside the pause menu
        		// (64–72), the transformation (1000–2950) and a dialog (16–22). Ending a dialog or
        		// a transformation keeps the music; returning from loading or from the closing
        		// fade 39 restarts stage_music.
        		if (s == 0)
        		{
        			dialog_helper_state = 0;
        			if (Game.state_current < 64
        					|| Game.state_current > 72)
        			{
        				if (Game.state_current < 1000
        						|| Game.state_current > 2950)
        				{
        					if (Game.state_current < 16
        							|| Game.state_current > 22)
        					{
        						Utils.snd_stop_all();
        						Utils.snd_play(stage_music, true);
        					}
        				}
        			}
        
        			// The loading sprite is dropped, the camera follows the player again and the
        			// viewport is updated at once.
        			MainCanvas.sprite_load = null;
        			// The end of a dialog, which plays on under it, leaves the player's move as it is.
        			if (Game.state_current < 16 || Game.state_current > 22)
        				Entity.player.set_action_animation(1);
        			this.camera_set_target(Entity.player);
        			this.update_viewport();
        		}
        
        		else if (s > 32
        				&& s < 43)
        		{
        			// Fade entry. The counter restarts and the current height becomes the start
        			// height. 34 records the state to return to and copies it into
        			// dialog_helper_state, so a paused dialog keeps drawing. 42 refills the
        			// player's health to HEALTH[0].
        			this.fade_counter = 0;
        
        			switch (s)
        			{
        				case 34:
        					this.fade_menu_height_next = this.ingame_menu_height_max;
        					this.global_state_previous = Game.state_current;
        					this.dialog_helper_state = this.global_state_previous;
        					break;
        				default:
        					break;
        				case 42:
        					Entity.player.health = Entity.HEALTH[0];
        					break;
        			}
        			this.fade_menu_height_previous = fade_menu_height_actual;
        		}
        
        		else if (s > 64
        				&& s < 72)
        		{
        			// Menu entry fills the option string ids and their count. The labels in the
        			// options menu follow the current sound and vibration flags, and the selection
        			// returns to the first option.
        			switch (s)
        			{
        				case 65:
        					ingame_menu_option_cant = 4;
        					ingame_menu_options[0] = 19;
        					ingame_menu_options[1] = 118;
        					ingame_menu_options[2] = 88;
        					ingame_menu_options[3] = 78;
        					break;
        				case 66:
        				{
        					ingame_menu_option_cant = 2;
        					ingame_menu_options[0] = Utils.game_sound ? 134
        							: 133;
        					ingame_menu_options[1] = Utils.game_vibration ? 151
        							: 150;
        				}
        				break;
        				case 68:
        					ingame_menu_options[0] = 89;
        					ingame_menu_options[1] = 90;
        					ingame_menu_option_cant = 2;
        					break;
        				case 69:
        					ingame_menu_option_cant = 2;
        					ingame_menu_options[0] = 112;
        					ingame_menu_options[1] = 158;
        					break;
        				default:
        					break;
        			}
        			draw_something_one_time = true;
        			common_selected_option = 0;
        		}
        
        		else if (s == 5000)
        		{
        			// The continue screen starts with a full background redraw.
        			draw_something_one_time = true;
        		}
        
        		else if (s > 16
        				&& s < 22)
        		{
        			// Dialog entry. 17 records the state to return to, 19 loads the current
        			// block's text into the scrolling text, and the others reset dialog_step. All
        			// of them restart dialog_timer.
        			switch (s)
        			{
        				case 17:
        					this.global_state_previous = Game.state_current;
        					dialog_step = 0;
        					break;
        				case 19:
        					Utils.text_scrollable = dialog_buffer_str[dialog_counter];
        					Utils.play_paused_icon = MainCanvas.ICON_PAUSE;
        					break;
        				default:
        					dialog_step = 0;
        					break;
        			}
        			dialog_timer = 0;
        		}
        
        		else if (s == 256)
        		{
        			// Saves before loading. On the barrel level the save stores the level after
        			// old_level together with the lives, then the barrel id is put back so that
        			// loading still builds the barrel map.
        			if (game != null)
        			{
        
        				if (Utils.game_current_data[1] == Utils.GAME_LEVEL_BARRELL_MINIGAME)
        				{
        					Utils.game_current_data[1] = old_level;
        					Utils.game_current_data[1]++;
        					Utils.game_current_data[2] = Entity.player_lives;
        					Utils.save_game();
        					Utils.game_current_data[1] = Utils.GAME_LEVEL_BARRELL_MINIGAME;
        				}
        
        				else
        				{
        					Utils.save_game();
        				}
        
        			}
        
        			// Loading shows the generic loading title until load_map sets the map name.
        			draw_something_one_time = true;
        			stage_name = Utils.lang_get(Utils.str_LOADING);
        		}
        
        		else if (s == 350)
        		{
        			// Minigame start stops sound and creates the loading sprite.
        			Utils.snd_stop_all();
        			MainCanvas.sprite_load = new AnimatedSprite("LOAD");
        		}
        
        		else if (s == 353)
        		{
        			Utils.snd_play(Utils.SND_MENU, true);
        		}
        
        		else if (s == 300)
        		{
        			// Briefing. When the selected next-load entry is 4, sound stops here, and
        			// state 305 then plays the win sound once.
        			if (game_next_load != null && game_next_load[game_next_load_index] == 4)
        				Utils.snd_stop_all();
        			MainCanvas.sprite_load = new AnimatedSprite("LOAD");
        		}
        
        		else if (s == 305)
        		{
        			if (game_next_load != null && game_next_load[game_next_load_index] == 4)
        				Utils.snd_play(Utils.SND_WIN, false);
        		}
        
        		else if (s == 1000)
        		{
        			// Transformation start records the state that state 2950 returns to.
        			this.global_state_previous = Game.state_current;
        		}
        
        		// Buffered keys are cleared on every change except one that leaves play or a
        		// dialog, so a key pressed there reaches the next state.
        		if (state_current != 0
        				&& (state_current < 16 || state_current > 22))
        		{
        			MainCanvas.KEY_BUFFER = 0;
        		}
        		Game.state_current = s;
        
            
    }

/**
 * Per-frame update: stores the frame time, runs the handler for the current state range, then
 * applies any deferred key clear. The timed transformation, transform-back and continue phases are
 * advanced by draw routines that paint calls, since the handlers here act only on specific values.
 */
public final void process( int elapsedTime)
{
    Game.delta_time = elapsedTime;
    Game.current_time_mills += elapsedTime;

    // Play and dialog share this branch. The world keeps updating while dialog text shows, and the
    // dialog is stepped after it.
    if (Game.state_current == 0 || (Game.state_current >= 16 && Game.state_current <= 22))
    {
        if (Playing)
        {
            this.process_playing();
        }

        if (Game.state_current >= 16 && Game.state_current <= 22)
        {
            this.process_dialog();
        }

        // Barrel level. barrel_status becomes 370 whenever Barrell_Count is 0, and 371 once the
        // time has run out. Either value stops play input in process_playing. The clock is clamped
        // at 0, so the seconds shown never go negative.
        if (map_current == Utils.GAME_LEVEL_BARRELL_MINIGAME)
        {
            if (Barrell_Count == 0){
            	barrel_status = 370;
            }
            else if (minigame_time_to_play <= 0){
                barrel_status = 371;
            }
            else
            {
                minigame_time_to_play -= Game.delta_time;
            }

            if (minigame_time_to_play < 0)
            {
                minigame_time_to_play = 0;
            }
        }
    }
    else if (Game.state_current >= 32 && Game.state_current <= 43)
    {
        this.process_fade_menu();
    }
    else if (Game.state_current >= 64 && Game.state_current <= 72)
    {
        this.process_ingame_menu();
    }
    else if (Game.state_current == 19000)
    {
        this.process_gameover_screen();
    }
    else if (Game.state_current >= 1000 && Game.state_current <= 2950)
    {
        this.process_transformation();
    }
    else if (Game.state_current >= 5000 && Game.state_current <= 18000)
    {
        this.process_continue();
    }
    else if (Game.state_current >= 256 && Game.state_current <= STATE_LOADING_END)
    {
        this.process_loading();
    }
    else if (Game.state_current == 400)
    {
        this.process_unloading();
    }
    else if (Game.state_current >= 350 && Game.state_current <= 356)
    {
        this.process_minigame();
    }
    else if (Game.state_current >= 300 && Game.state_current <= 306)
    {
        this.process_briefing();
    }

        // Key clears requested during the frame are applied only after the handlers ran, so the
        // handlers still saw the keys.
        if (MainCanvas.call_key_clear)
        {
            MainCanvas.call_key_clear = false;
            MainCanvas.key_clear(MainCanvas.keys_to_clear);
            MainCanvas.keys_to_clear = 0;
        }
    }
/**
 * One play frame: extra lives, power-up expiry, input, combo and transform animations, area
 * triggers, entity update, draw list and GUI bar values. Once the barrel level has a result, only
 * the fire key is handled.
 */
public final void process_playing()
{
		if (this.OldScore != 0)
		{
			// One extra life each time the score crosses a multiple of 5000. OldScore 4800 gives a
			// threshold of 5000, so a score of 5100 this frame adds a life. Crossing several
			// multiples in one frame still adds one. Skipped while OldScore is 0.
			if (this.OldScore < 5000 * (this.OldScore / 5000 + 1)
					&& Utils.game_score >= 5000 * (this.OldScore / 5000 + 1))
			{
				Entity.player_lives++;
			}
		}
		this.OldScore = Utils.game_score;

		// Power-ups expire on wall-clock time.
		if (Double_Damage_time != 0)
		{
			if (System.currentTimeMillis() - Double_Damage_time >= DOUBLE_DAMAGE_MAX_TIME)
			{
				Double_Damage = false;
				Double_Damage_time = 0;
			}
		}

		if (Invincible_time != 0)
		{
			if (System.currentTimeMillis() - Invincible_time >= INVINCIBLE_MAX_TIME)
			{
				Invincible = false;
				Invincible_time = 0;
			}
		}

		// Camera x before this frame's update. The particle call gets the difference, shifted into
		// fixed point.
		int oldCamX = camera_x;
		if (Game.barrel_status != 370 && Game.barrel_status != 371)
		{
			// The left command adds the attack-hold combo key and drops the held-fire flag.
			if (MainCanvas.key_check_and_clear(MainCanvas.KEY_CMD_LEFT))
			{
				key_fire_pressed = false;
				Entity.combo_add_key(Entity.COMBO_KEY_ATTACK_HOLD);
			}
			else if (MainCanvas.key_check_and_clear(MainCanvas.KEY_NUM0))
			{
				if (Entity.player_transform == 0) // si soy humano
				{
					// In base form, KEY_NUM0 cycles the form to transform into, wrapping at
					// game_current_data[3]; with 3 unlocked it goes 0, 1, 2, 0. The icon animation
					// restarts at time 1 so the advance below picks it up.
					Game.anim_transform_time = 1;
					Entity.player_next_transform++;
					if (Entity.player_next_transform >= Utils.game_current_data[3])
						Entity.player_next_transform = 0;
				}
			}

			else if (MainCanvas.key_check_and_clear(MainCanvas.KEY_CMD_RIGHT))
			{
				// Pausing releases the touch controls and the fire timing, so nothing stays held
				// when play resumes. displayInterstitial is called unless PREMIUM is set.
				MainCanvas.FireisDown = false;
				canvas.LeftPointerReleased(0, 0);
				canvas.RightPointerReleased(0, 0);
				MainCanvas.paintcount = 0;
				key_fire_stamp = 0;
				
				 if(!MainMIDlet.PREMIUM)
					 MainMIDlet.midlet.displayInterstitial();
				 
				this.set_state(34);// pause
			}

			// The transform icon runs while anim_transform_time is positive and below the duration
			// of GUI animation player_next_transform + 14. Its frame comes from animation
			// player_next_transform + 15.
			if (Game.anim_transform_time > 0
					&& !animation_ended(Game.anim_transform_time, sprite_gui,
							Entity.player_next_transform + 15 - 1))
			{
				Game.anim_transform_time += MainCanvas.delta_time;
				anim_transform_frame = sprite_gui.anim_process(Entity.player_next_transform + 15, Game.anim_transform_time);
			}

			if (draw_combo_gui)
			{
				// Banner 19 plays once and is then replaced by 20, which stays for
				// GUI_GOGOGO_TIME_MAX ms before the banner hides. Any other index stays until
				// init_combo_gui replaces it.
				anim_combo_time += MainCanvas.delta_time;

				anim_combo_frame = sprite_gui.anim_process(Game.anim_combo_index, anim_combo_time);

				if (anim_combo_index == 19)
				{
					if (animation_ended(anim_combo_time, sprite_gui, 19))
					{
						anim_combo_index = 20;
						anim_combo_time = 0;
					}
				}
				else if (anim_combo_index == 20)
				{
					if (anim_combo_time >= GUI_GOGOGO_TIME_MAX)
					{
						draw_combo_gui = false;
					}
				}
			}

			// Sign countdowns stop once negative, which keeps -1 meaning hidden.
			if (sign_w_draw_time >= 0)
				sign_w_draw_time -= Game.delta_time;

			if (sign_w_draw_time_trans >= 0)
				sign_w_draw_time_trans -= Game.delta_time;

			Utils.particle_system_process(delta_time,
					(oldCamX - Game.camera_x) << 10, 0);

			// Areas are checked first. When the player reaches an exit, process_areas switches to
			// unloading and returns true, and the entity update and draw list are skipped.
			if (!process_areas())
			{
				// now we process all the entities
				Entity.process_all_entities();
				update_viewport();

				// we elaborate the drawing stack
				drawable_entity_stack_flush();

				// The draw list is rebuilt each frame from visible living entities and sorted by
				// posy as they are added.
				for (int e = 0; e < Entity.entities.length; e++)
				{
					if (Entity.entities[e].visible)
					{
						if (Entity.entities[e].alive)
							drawable_entity_stack_ADD(Entity.entities[e]);
					}
				}
			}

			// The combo number stops at a fixed-point x taken from a GUI sprite offset, shifted
			// left by half a font width from the screen centre.
			int combo_scaled_limit_x =
					(MainMIDlet.Screen_width_half - sprite_gui.ox[3][6][6] + ((-(Utils.FONT_WIDTH >> 1))))
							<< 10;
			if (animation_ended(anim_combo_time, sprite_gui, 3))
			{
				// delta_time << 9 is half a pixel per millisecond in fixed point: a 16 ms frame
				// moves 8192, which is 8 pixels.
				combo_number_pos_x -= delta_time << 9;
				if (combo_number_pos_x <= combo_scaled_limit_x)
					combo_number_pos_x = combo_scaled_limit_x;
			}

			// The fixed-point bar is divided by the maximum health before the multiply. A 46-pixel
			// bar (47104) with HEALTH[0] 100 gives 471 per point, and health 50 gives 23550 >> 10
			// = 22 pixels.
			Game.health_to_draw = Game.HEALTH_BAR_SIZE
					/ Entity.HEALTH[0] * Entity.player.health >> 10;
			
		    // Levels 3 to 5 show an empty corrodium bar.
		    if (Utils.game_current_data[1] >= 3 && Utils.game_current_data[1] <= 5){
		    	corrodium_to_draw = 0;	
			}
			else{
				// Corrodium is a fixed-point value out of 80. With a 30-pixel bar and corrodium
				// 40960: 30 * 40960 / 80 = 15360, and >> 10 gives 15 pixels.
				Game.corrodium_to_draw = Game.ELIXIR_BAR_SIZE * Entity.corrodium / 80 >> 10;
			}

			items_current_time += MainCanvas.delta_time;
			Game.items_current_frame = sprite_gui.anim_process(7, items_current_time);
		}
		// barrel minigame over: wait for the key, then return to the saved level and move on
		else if (MainCanvas.key_check_and_clear(MainCanvas.KEY_FIRE))
		{
			// A pending level in game_current_data[5] takes precedence over old_level and is
			// consumed. go_to_next_level then loads the level after old_level.
			if (Utils.game_current_data != null && Utils.game_current_data[5] != -1)
			{
				old_level = Utils.game_current_data[5];
				Utils.game_current_data[5] = -1;
			}
			Utils.game_current_data[1] = old_level;
			game_next_load = null;
			unload_level();
			go_to_next_level();
			Game.barrel_status = 0;
		}
    
}
/**
 * Checks whether the player stands on the next area's tile column, and if so runs that area. At
 * most one area triggers per frame. Returns true only for an exit, which has switched to
 * unloading.
 */
public final boolean process_areas()
{
		// Inverted levels run from the last area down to index 0; normal levels run from 0 up to
		// areas_count - 1.
		if (inverted)
		{
			if (area_current < 0)
				return false;
		}
		else
		if (area_current >= areas_count)
			return false;

		// The match is exact: the area fires when the player's tile column equals area_x. posx
		// 1310720 is pixel 1280, which is tile 20 with 64-pixel tiles.
		if (get_tile_pos(Entity.player.posx) != area_x[area_current])
			return false;

		// index of the area just reached, before moving to the next one
		int area_index = area_current;

		// The index moves before the area runs, so area_unit_end and the next check look at the
		// following area.
		if (inverted)
			area_current--;
		else
			area_current++;

		switch (areas_value[area_index][0])
		{

			case 2:
			{
				this.set_state(400);
				return true;
			}
			case 1:
			{
				// A unit area may carry a dialog in entry 4, shown with string id entry + 22.
				if (areas_value[area_index].length > 4)
				{
					this.display_dialog(Utils.lang_get(areas_value[area_index][4] + 22));
				}
				
				// On inverted levels the bounds are swapped, because load_map mirrored them. A
				// sector narrower than the screen is widened: left 640 and right 800 on a
				// 240-pixel screen give right 880.
				if (inverted)
				{
					sector_limit_right = areas_value[area_index][2];
					sector_limit_left = areas_value[area_index][3];
				}
				else
				{
					sector_limit_left = areas_value[area_index][2];
					sector_limit_right = areas_value[area_index][3];
				}

				if ((sector_limit_right - sector_limit_left) < MainMIDlet.Screen_width)
					sector_limit_right = sector_limit_left + MainMIDlet.Screen_width;
				
				// This area's units are those tagged with entry 1 whose difficulty tag does not
				// exceed the current difficulty. A priority of 100 or more marks a reserve unit
				// and turns negative, so 103 becomes -3. Reserve units stay inactive until
				// area_check_doser wakes them; the others are activated now.
				area_clear_unit_stack();
				for (int e = 0; e < Entity.entities.length; e++)
				{
					Entity aux = Entity.entities[e];
					if (aux != null && aux.tags != null)
					{
					if (aux.tags[Entity.TAG_AREA_OF] == areas_value[area_index][1]
							&& aux.tags[Entity.TAG_DIFFICULTY] <= Utils.game_current_data[0])
					{
						if (!area_stack_ADD(aux))
							System.out.println("MAS DE 6 UNIDADES");
						if (aux.tags[Entity.TAG_ATTK_PRIORITY] >= 100)
						{
							aux.tags[Entity.TAG_ATTK_PRIORITY] = (byte) -(aux.tags[Entity.TAG_ATTK_PRIORITY] - 100);
						}
						if (aux.tags[Entity.TAG_ATTK_PRIORITY] >= 0)
							aux.set_entity_alive();
					}
					}
				}
				// The stack is sorted, so its first slot holds the highest priority. The area
				// needs at least one matching unit here.
				area_attk_priority = area_entities_stack[0].tags[Entity.TAG_ATTK_PRIORITY];

				break;
			}
			case 3:
			{
				// Dialog areas show string id entry 1 + 22.
				this.display_dialog(Utils.lang_get(areas_value[area_index][1] + 22));
				break;

			}
			case 5:
			{
				// Sign area. A negative value picks the icon from the unlocked count: 2 unlocked
				// and -1 give 36 + 1 + 0 = 37, with arrow 28. A positive value v gives icon 36 + v
				// / 4 and arrow 24 + v % 4, so 6 gives 37 and 26.
				this.sign_warning_init();
				if (areas_value[area_index][1] < 0)
				{
					sign_w_trans_icon = 36
							+ Utils.game_current_data[3] - 1 + (-areas_value[area_index][1] - 1);
					sign_w_arrow = 28;
				}
				else
				{
					sign_w_trans_icon = 36
							+ (areas_value[area_index][1] / 4);
					sign_w_arrow = 24
							+ (areas_value[area_index][1] % 4);

					if (sign_w_trans_icon == 36 && sign_w_arrow == 27 )
						sign_w_arrow = 29;
				}

				// The sign is centred (-3) and shown through the transform timer for 5000 ms; the
				// plain timer is off.
				sign_w_draw_anim_time = 0;
				sign_w_trap_index = -3;
				sign_w_draw_time = -1;
				sign_w_draw_time_trans = 5000;

				break;
			}

		}

		// Non-exit areas return false, so entities still update this frame.
		return false;

	}

  /**
   * Sphere frame that counts as correct, set in state 351.
   */
  private static int thisframe = 0;

  /**
   * Sphere minigame phases: setup, step-by-step loading, the run, the lose and win screens, and a
   * cleanup that moves on to the next level.
   */
  private final void process_minigame()
  {
    if (state_current == 350)
    {
      // Eight loading steps; the bar shows progress while the sprite loads.
      draw_something_one_time = true;
      loading_current_step = 0;
      loading_max_steps = 8;
      stage_name = Utils.lang_get(Utils.str_MINIGAME);
      set_state(351);
    }
    else if (state_current == 351)
    {
      // One step per frame. Step 0 loads the sphere sprite, step 7 resets the timers and step 8
      // starts the run; the other steps only move the bar.
      if (loading_current_step == 0)
        sprite_minigame_sphere = new AnimatedSprite("MIN2");
      else if (loading_current_step == 7)
        minigame_reset_variables();
      else if (loading_current_step == 8)
        set_state(353);
      // difficulty level picks sphere count, hits to win and target frame
      Max_object = 5;
      Answer_to_win = 9;
      thisframe = 2;
      if (Utils.game_current_data[3] == 0)
      {
        Max_object = 3;
        Answer_to_win = 5;
        thisframe = 5;
      }
      else if (Utils.game_current_data[3] == 1)
      {
        Max_object = 4;
        Answer_to_win = 8;
        thisframe = 3;
      }
      loading_current_step++;
    }
    else if (state_current == 353)
    {
      if (MainCanvas.key_check_and_clear(MainCanvas.KEY_CMD_RIGHT))
      {
        key_fire_stamp = 0;
        set_state(34);
      }
      // Sphere timers run only after draw_minigame_back has built them.
      if (!First_time)
        for (int i = 0; i < round_time.length; i++)
          round_time[i] -= delta_time;
      // Win once the net hits reach Answer_to_win + 1: with 5 needed, the bar must reach 6.
      if (mini_game_bar >= Answer_to_win + 1)
        set_state(355);
      if (MainCanvas.key_check_and_clear(MainCanvas.KEY_CMD_RIGHT))
      {
        key_fire_stamp = 0;
        set_state(34);
      }
      // minigame_selected_wheel reaching 3 also wins; minigame_reset_variables sets it to 0.
      if (minigame_selected_wheel == 3)
      {
        minigame_anim_time = 0;
        set_state(355);
      }
    }
    else if (state_current == 354)
    {
      // After a loss, fire resets the timers and restarts the run.
      if (MainCanvas.key_check_and_clear(MainCanvas.KEY_FIRE))
      {
        minigame_reset_variables();
        set_state(353);
      }
    }
    else if (state_current == 355)
    {
      // The blinking text of the win screen runs on this time. Confirming unlocks one more form,
      // up to 3.
      minigame_anim_time += delta_time;
      if ((MainCanvas.key_check_and_clear(MainCanvas.KEY_FIRE)) || (mini_fire))
      {
        if (Utils.game_current_data[3] < 3)
          Utils.game_current_data[3]++;
        set_state(356);
      }
    }
    else if (state_current == 356)
    {
      // Cleanup frees the sprite, rearms the first-draw setup and clears the bar before the next
      // level loads.
      sprite_minigame_sphere = null;
      First_time = true;
      mini_game_bar = 0;
      System.gc();
      go_to_next_level();
    }
  }

  /**
   * Maps a digit key to the sphere showing that digit. Digits are distinct, so at most one sphere
   * matches. A correct frame marks it 1 and adds a hit; a wrong one marks it 2 and removes a hit,
   * never going below 0. A marked sphere ignores further input until new_image replaces it.
   */
  public static final void Minigame_key_pressed(int key)
  {
    // keys 7..16 are the digits 0..9
    if ((key >= 7) && (key <= 16))
    {
      int digit = key - 7;
      for (int i = 0; i < Max_object; i++)
        if ((number[i] == digit) && (corona[i] == 0))
        {
          if (randframe[i] == thisframe)
          {
            corona[i] = 1;
            mini_game_bar++;
          }
          else
          {
            corona[i] = 2;
            mini_game_bar--;
            if (mini_game_bar < 0)
              mini_game_bar = 0;
          }
        }
    }
  }

  public static void Minigame_touch(int x, int y)
  {
    // Touch version. The hit box spans width[5] and height[5] on each side of the sphere's current
    // centre, so it is twice the frame size.
    for (int i = 0; i < Max_object; i++)
      if ((x >= start_x_pos[i] + offset_x[i] - sprite_minigame_sphere.width[5]) && (x <= start_x_pos[i] + offset_x[i] + sprite_minigame_sphere.width[5]) && (y >= start_y_pos[i] + offset_y[i] - sprite_minigame_sphere.height[5]) && (y <= start_y_pos[i] + offset_y[i] + sprite_minigame_sphere.height[5]) && (corona[i] == 0))
        if (randframe[i] == thisframe)
        {
          corona[i] = 1;
          mini_game_bar++;
        }
        else
        {
          corona[i] = 2;
          mini_game_bar--;
          if (mini_game_bar < 0)
            mini_game_bar = 0;
        }
  }

  /**
   * Restores the 15-second clock and clears the animation, wheel and alert values.
   */
  private void minigame_reset_variables()
  {
    minigame_time_to_play = MINIGAME_MAX_TIME_TO_PLAY;
    minigame_anim_frame = 0;
    minigame_anim_time = 0;
    minigame_selected_wheel = 0;
    minigame_time_alert = 0;
  }

  /**
   * State 351 shows the loading bar. States 353 to 355 draw the board, and 354 and 355 add a
   * result box and a full-screen fire button.
   */
  private final void draw_minigame()
  {
    if (state_current == 351)
      draw_loading();
    if ((state_current == 353) || (state_current == 354) || (state_current == 355))
    {
      draw_minigame_back();
      if (state_current == 355)
      {
        Utils.set_font_size(Utils.FONT_SIZE_BIG);
        Utils.draw_common_frame(MainMIDlet.Screen_width_eigth, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT << 1), MainMIDlet.Screen_width_half + MainMIDlet.Screen_width_quarter, (Utils.FONT_HEIGHT << 2), 0, MainCanvas.sprite_menu, 0, 0, -1);
        Utils.string_draw(Utils.lang_get(Utils.str_CONGRATULATIONS), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), 9);
        // The unlock text blinks: it shows while the low ten bits of the time exceed 512, about
        // half of every 1024 ms.
        if ((minigame_anim_time & 0x3FF) > 512)
          Utils.string_draw(Utils.lang_get(Utils.str_TRANSFORM_UNLOCKED), 0, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), MainMIDlet.Screen_width, Utils.FONT_HEIGHT << 1, 1);
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        // The whole-screen button sends KEY_FIRE, the same key that state 355 and state 354 wait for.
        MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, MainCanvas.KEY_FIRE, 0, 0);
        Utils.string_draw(Utils.lang_get(Utils.str_PRESS_KEY_TO_CONTINUE), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1), 9);
      }
      if (state_current == 354)
      {
        Utils.draw_common_frame(MainMIDlet.Screen_width_eigth, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT << 1), MainMIDlet.Screen_width_half + MainMIDlet.Screen_width_quarter, Utils.FONT_HEIGHT << 2, 0, MainCanvas.sprite_menu, 0, 0, -1);
        Utils.string_draw(Utils.lang_get(Utils.str_YOU_LOSE), 0, MainMIDlet.Screen_height_half - Utils.FONT_HEIGHT, MainMIDlet.Screen_width, Utils.FONT_HEIGHT << 1, 17);
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, MainCanvas.KEY_FIRE, 0, 0);
        Utils.string_draw(Utils.lang_get(Utils.str_PRESS_KEY_TO_CONTINUE), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1), 9);
      }
      if (state_current == 353)
        MainCanvas.draw_commands(MainCanvas.graphics, -1, MainCanvas.ICON_MENU);
    }
  }

  /**
   * Moves and draws the spheres and the gauge. The first call builds the board; round_time has
   * five slots, the largest Max_object.
   */
  private void draw_minigame_back()
  {
    if (First_time)
    {
      round_time = new int[5];
      // Each sphere lives Utils.rand(2, 5) seconds before new_image replaces it.
      for (int i = 0; i < Max_object; i++)
        round_time[i] = Utils.rand(2, 5) * 1000;
      minigame_init();
    }
    for (int i = 0; i < Max_object; i++)
    {
      if (round_time[i] <= 0)
      {
        new_image(i);
        round_time[i] = Utils.rand(2, 5) * 1000;
      }
      // spheres fly in from off screen, clamped at their target position
      offset_x[i] = offset_x[i] + (mini_x[i] - start_x_pos[i]) / 20;
      // Each frame the offset grows by one twentieth of the travel and is clamped at the full
      // travel. A start of -200 and a target of 100 give a travel of 300 and steps of 15, so the
      // sphere arrives in about 20 frames.
      if ((mini_x[i] - start_x_pos[i]) / 20 < 0)
      {
        if (offset_x[i] < mini_x[i] - start_x_pos[i])
          offset_x[i] = mini_x[i] - start_x_pos[i];
      }
      else if (offset_x[i] > mini_x[i] - start_x_pos[i])
        offset_x[i] = mini_x[i] - start_x_pos[i];
      offset_y[i] = offset_y[i] + (mini_y[i] - start_y_pos[i]) / 20;
      if ((mini_y[i] - start_y_pos[i]) / 20 < 0)
      {
        if (offset_y[i] < mini_y[i] - start_y_pos[i])
          offset_y[i] = mini_y[i] - start_y_pos[i];
      }
      else if (offset_y[i] > mini_y[i] - start_y_pos[i])
        offset_y[i] = mini_y[i] - start_y_pos[i];
    }
    Graphics graphics = MainCanvas.graphics;
    Utils.paint_with(0);
    graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
    // Ground strip: frame 19 is tiled along the bottom, spaced by its height and placed up from
    // the bottom edge by its width.
    for (int i = 0; i < MainMIDlet.Screen_width / sprite_minigame_sphere.height[19] + 1; i++)
      sprite_minigame_sphere.paint(graphics, i * sprite_minigame_sphere.height[19], MainMIDlet.Screen_height - sprite_minigame_sphere.width[19], 8, 0);
    // The target preview uses frame thisframe * 2 + 11; the gauge uses thisframe * 2 + 10.
    sprite_minigame_sphere.paint(graphics, MainMIDlet.Screen_width / 2, MainMIDlet.Screen_height, thisframe * 2 + 11, 0);
    // progress gauge is filled by clipping its upper part
    int gauge_height = sprite_minigame_sphere.height[20] - sprite_minigame_sphere.height[20] / 3;
    // The clip top rises one step per hit. A gauge frame 120 high leaves 80, 8 hits needed make
    // steps of 10, and a bar of 3 starts the clip 40 + 30 = 70 pixels above the bottom.
    int step_height = gauge_height / Answer_to_win;
    if (mini_game_bar < Answer_to_win + 1)
      graphics.setClip(0, MainMIDlet.Screen_height - sprite_minigame_sphere.height[20] / 3 - step_height * mini_game_bar, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
    // Clip-on-paint is switched off so the sprite keeps the gauge clip, then switched back on.
    sprite_minigame_sphere.set_clip_on_paint(false);
    sprite_minigame_sphere.paint(graphics, MainMIDlet.Screen_width / 2, MainMIDlet.Screen_height, thisframe * 2 + 10, 0);
    sprite_minigame_sphere.set_clip_on_paint(true);
    graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
    Utils.set_font_size(Utils.FONT_SIZE_COMBO);
    for (int i = 0; i < Max_object; i++)
    {
      sprite_minigame_sphere.paint(graphics, start_x_pos[i] + offset_x[i], offset_y[i] + start_y_pos[i], randframe[i], 0);
      if (corona[i] == 1)
        sprite_minigame_sphere.paint(graphics, offset_x[i] + start_x_pos[i], offset_y[i] + start_y_pos[i], 6, 0);
      else if (corona[i] == 2)
        sprite_minigame_sphere.paint(graphics, offset_x[i] + start_x_pos[i], offset_y[i] + start_y_pos[i], 7, 0);
      // Each sphere gets its mark and then its digit, drawn over it in the combo font.
      Utils.string_draw(Integer.toString(number[i]), start_x_pos[i] + offset_x[i] - (Utils.FONT_WIDTH >> 1), start_y_pos[i] + offset_y[i] + (Utils.FONT_HEIGHT >> 1), 0);
    }
  }

  /**
   * Builds the board: a random frame and a distinct digit for each sphere, an off-screen start,
   * and a free on-screen target.
   */
  private void minigame_init()
  {
    int count = Max_object;
    corona = new int[count];
    start_x_pos = new int[count];
    start_y_pos = new int[count];
    offset_x = new int[count];
    offset_y = new int[count];
    number = new int[count];
    mini_x = new int[count];
    mini_y = new int[count];
    randframe = new int[count];
    int[] taken_x = new int[count + 1];
    int[] taken_y = new int[count + 1];
    for (int i = 0; i < Max_object; i++)
    {
      number[i] = -1;
      // When game_current_data[3] is 0 or 1, an extra roll can force the target frame, so correct
      // spheres appear more often.
      randframe[i] = Utils.rand(0, 6);
      if (Utils.game_current_data[3] == 0)
      {
        if (Utils.rand(0, 3) == 2)
          randframe[i] = thisframe;
      }
      else if ((Utils.game_current_data[3] == 1) && (Utils.rand(0, 5) == 2))
        randframe[i] = thisframe;
      corona[i] = 0;
    }
    // every sphere gets a distinct digit
    for (int i = 0; i < Max_object; i++)
    {
      boolean unique = false;
      int candidate = -1;
      // number starts at -1, so empty slots never block a candidate. The draw repeats until the
      // digit is unused.
      while (!unique)
      {
        candidate = Utils.rand(0, 10);
        unique = true;
        for (int j = 0; j < Max_object; j++)
          if (number[j] == candidate)
            unique = false;
      }
      number[i] = candidate;
    }
    // Slot 0 of taken is the gauge and slot i + 1 belongs to sphere i; -1 marks a free slot.
    for (int i = 0; i <= Max_object; i++)
    {
      taken_x[i] = -1;
      taken_y[i] = -1;
    }
    // slot 0 keeps the gauge area at the bottom centre free
    taken_x[0] = MainMIDlet.Screen_width / 2;
    taken_y[0] = MainMIDlet.Screen_height;
    int target_x = 0;
    int target_y = 0;
    int next;
    for (int i = 0; i < Max_object; i = next)
    {
      // Start point: each coordinate is drawn within one screen span, then either negated, which
      // puts it left of or above the screen, or pushed past the right or bottom edge.
      start_x_pos[i] = Utils.rand(sprite_minigame_sphere.width[5], MainMIDlet.Screen_width + sprite_minigame_sphere.width[5]);
      start_y_pos[i] = Utils.rand(sprite_minigame_sphere.height[5], MainMIDlet.Screen_height + sprite_minigame_sphere.height[5]);
      if (Utils.rand(0, 2) == 0)
        start_x_pos[i] *= -1;
      else
        start_x_pos[i] += MainMIDlet.Screen_width;
      if (Utils.rand(0, 2) == 0)
        start_y_pos[i] *= -1;
      else
        start_y_pos[i] += MainMIDlet.Screen_height;
      boolean free = false;
      // A target is drawn again until it is clear of every taken slot. Near the gauge it needs the
      // gauge size plus one sphere; near a sphere, more than twice the sphere frame. Overlap
      // counts only when both axes are close.
      while (!free)
      {
        target_x = Utils.rand(sprite_minigame_sphere.width[5], MainMIDlet.Screen_width - sprite_minigame_sphere.width[5]);
        target_y = Utils.rand(sprite_minigame_sphere.height[5], MainMIDlet.Screen_height - sprite_minigame_sphere.height[5] - sprite_minigame_sphere.width[19]);
        free = true;
        for (int j = 0; j <= Max_object; j++)
          if ((taken_x[j] != -1) && (taken_y[j] != -1))
          {
            int dx = target_x - taken_x[j];
            if (dx < 0)
              dx *= -1;
            int dy = target_y - taken_y[j];
            if (dy < 0)
              dy *= -1;
            if (j == 0
                ? (dx <= sprite_minigame_sphere.width[20] + sprite_minigame_sphere.width[5]) && (dy <= sprite_minigame_sphere.height[20] + sprite_minigame_sphere.height[5])
                : (dx <= sprite_minigame_sphere.width[5] * 2) && (dy <= sprite_minigame_sphere.height[5] * 2))
              free = false;
          }
      }
      next = i + 1;
      taken_x[next] = target_x;
      taken_y[next] = target_y;
      mini_x[i] = target_x;
      mini_y[i] = target_y;
      offset_x[i] = mini_x[i] - start_x_pos[i];
      offset_y[i] = mini_y[i] - start_y_pos[i];
      // The offset starts at one twentieth of the travel, the same size as each later step.
      offset_x[i] /= 20;
      offset_y[i] /= 20;
    }
    First_time = false;
  }

  /**
   * Replaces one sphere whose time has run out, in the same way as minigame_init: a new frame and
   * digit, a new start, and a target clear of the gauge and of the other spheres' targets.
   */
  private void new_image(int index)
  {
    randframe[index] = Utils.rand(0, 6);
    if (Utils.game_current_data[3] == 0)
    {
      if (Utils.rand(0, 3) == 2)
        randframe[index] = thisframe;
    }
    else if ((Utils.game_current_data[3] == 1) && (Utils.rand(0, 5) == 2))
      randframe[index] = thisframe;
    // Its digit is cleared first, so the uniqueness check ignores the old value.
    number[index] = -1;
    corona[index] = 0;
    boolean unique = false;
    int candidate = -1;
    while (!unique)
    {
      candidate = Utils.rand(0, 10);
      unique = true;
      for (int j = 0; j < Max_object; j++)
        if (number[j] == candidate)
          unique = false;
    }
    number[index] = candidate;
    int count = Max_object;
    int[] taken_x = new int[count + 1];
    int[] taken_y = new int[count + 1];
    // The taken list is rebuilt from the other spheres' targets, skipping slot index + 1.
    for (int j = 0; j <= Max_object; j++)
      if ((j != index + 1) && (j != 0))
      {
        taken_x[j] = mini_x[j - 1];
        taken_y[j] = mini_y[j - 1];
      }
    taken_x[0] = MainMIDlet.Screen_width / 2;
    taken_y[0] = MainMIDlet.Screen_height;
    // The sphere's own slot counts for nothing until its new target is chosen.
    taken_x[index + 1] = taken_y[index + 1] = -1;
    start_x_pos[index] = Utils.rand(sprite_minigame_sphere.width[5], MainMIDlet.Screen_width + sprite_minigame_sphere.width[5]);
    start_y_pos[index] = Utils.rand(sprite_minigame_sphere.height[5], MainMIDlet.Screen_height + sprite_minigame_sphere.height[5]);
    if (Utils.rand(0, 2) == 0)
      start_x_pos[index] *= -1;
    else
      start_x_pos[index] += MainMIDlet.Screen_width;
    if (Utils.rand(0, 2) == 0)
      start_y_pos[index] *= -1;
    else
      start_y_pos[index] += MainMIDlet.Screen_height;
    boolean free = false;
    int target_x = 0;
    int target_y = 0;
    while (!free)
    {
      target_x = Utils.rand(sprite_minigame_sphere.width[5], MainMIDlet.Screen_width - sprite_minigame_sphere.width[5]);
      target_y = Utils.rand(sprite_minigame_sphere.height[5], MainMIDlet.Screen_height - sprite_minigame_sphere.height[5] - sprite_minigame_sphere.width[19]);
      free = true;
      for (int j = 0; j <= Max_object; j++)
        if ((taken_x[j] != -1) && (taken_y[j] != -1))
        {
          int dx = target_x - taken_x[j];
          if (dx < 0)
            dx *= -1;
          int dy = target_y - taken_y[j];
          if (dy < 0)
            dy *= -1;
          if (j == 0
              ? (dx <= sprite_minigame_sphere.width[20] + sprite_minigame_sphere.width[5]) && (dy <= sprite_minigame_sphere.height[20] + sprite_minigame_sphere.height[5])
              : (dx <= sprite_minigame_sphere.width[5] * 2) && (dy <= sprite_minigame_sphere.height[5] * 2))
            free = false;
        }
    }
    int slot = index + 1;
    taken_x[slot] = target_x;
    taken_y[slot] = target_y;
    mini_x[index] = target_x;
    mini_y[index] = target_y;
    offset_x[index] = mini_x[index] - start_x_pos[index];
    offset_y[index] = mini_y[index] - start_y_pos[index];
    offset_x[index] /= 20;
    offset_y[index] /= 20;
  }

    /**
     * Set once reserve units have been woken for the current unit area; area_clear_unit_stack
     * resets it.
     */
    private static boolean area_doser_activated = false;

    private final void process_briefing()
    {
        switch (state_current) {
            case 300:
                // Five loading steps, with no stage name.
                draw_something_one_time = true;
                Game.stage_name = null;
                loading_current_step = 0;
                loading_max_steps = 5;
                set_state(301);
                break;

            case 301:
                // Each step loads its resource only if it is missing; a resource already present
                // just moves the bar. Step 3 also starts the delay timer, and step 4 moves to 305.
                if (briefing_image == null && loading_current_step == 0) {
                    briefing_image = Utils.load_image("brief.png",0);
                } else if (sprite_face == null && loading_current_step == 1) {
                    sprite_face = new AnimatedSprite("FACE");
                } else if (dark_frame == null && loading_current_step == 2) {
                    load_dark_frame_for_dialog();
                } else if (dialog_frame == null && loading_current_step == 3) {
                    load_dialog_frame();
                    briefing_time_delay = System.currentTimeMillis();
                } else if (loading_current_step == 4) {
                    set_state(305);
                }

                loading_current_step++;
                break;

            default:
                // Leaving the briefing frees the image, and a pending share request goes to state
                // 74. With a next-load list, leaving level 13 sets SHOW_ABOUT_ON_EXIT and ends the
                // session, an entry other than 4 goes to unloading, and 4 saves, unloads and ends
                // the session. Without a list, level 13 ends the same way and other levels go to
                // unloading.
                if (state_current >= 306)
                {
                    briefing_image = null;

                    if (Need_to_set_Facebook_state)
                    {
                        Need_to_set_Facebook_state = false;
                        set_state (74);
                    }else if(game_next_load!=null){
                        MainCanvas.FireisDown = false;
                        canvas.LeftPointerReleased(0, 0);
                        canvas.RightPointerReleased(0, 0);
                        MainCanvas.paintcount = 0;

                        if (Utils.game_current_data[1] + 1 == 14) {
                            Utils.SHOW_ABOUT_ON_EXIT = true;
                            destroy();
                        }else if (game_next_load[game_next_load_index] != 4)
                            set_state(400);
                        else
                        {
                            Utils.save_game();
                            process_unloading ();
                            destroy();
                        }
                    }else if (Utils.game_current_data[1] + 1 == 14) {
                        Utils.SHOW_ABOUT_ON_EXIT = true;
                        destroy();
                    } else {
                        set_state(400);
                    }

                    // A new game (level -1) drops the list made by the constructor.
                    if (Utils.game_current_data[1] == -1)
                        game_next_load = null;
                }
                break;
        }
    }

    /**
     * Shows the loading bar until state 305, then the briefing image. The dialog opens
     * STATE_BRIEFING_DELAY ms after the first image frame.
     */
    private final void draw_briefing()
    {
        if (state_current >= 300 && state_current < 305)
        {
            briefing_time_delay = 0;
            draw_loading();
        }else
        {
            if(briefing_time_delay==0)
                briefing_time_delay=System.currentTimeMillis();
            else if(briefing_time_delay>0&&System.currentTimeMillis()>briefing_time_delay+STATE_BRIEFING_DELAY)
            {
                display_dialog(Utils.lang_get(Utils.str_BRIEFING_0+Briefring_dialog));
                // Setting -1 stops the dialog from opening again.
                briefing_time_delay=-1;
            }

            Utils.paint_with(0);
            MainCanvas.graphics.drawImage(briefing_image, MainMIDlet.Screen_width_half - (briefing_image.getWidth() >> 1), MainMIDlet.Screen_height_half - (briefing_image.getHeight() >> 1), 0);
        }
    }

    /**
     * Inserts a unit while keeping the stack in descending attack priority. A unit goes before the
     * first one whose priority is less than or equal to its own, so among equal priorities the
     * newest comes first: [5, 3] plus 4 gives [5, 4, 3]. Returns false only when all six slots
     * hold higher priorities.
     */
    public static final boolean area_stack_ADD(Entity entity) {
        // The area priority rises to the highest unit added.
        if (area_attk_priority < entity.tags [Entity.TAG_ATTK_PRIORITY]) {
            area_attk_priority = entity.tags [Entity.TAG_ATTK_PRIORITY];
        }
        for (int i = 0; i < area_entities_stack.length; i++) {
            if (area_entities_stack[i] == null) {
                area_entities_stack[i] = entity;
                return true;
            } else if (area_entities_stack[i].tags [Entity.TAG_ATTK_PRIORITY] <= entity.tags [Entity.TAG_ATTK_PRIORITY]) {
                Entity tmp = area_entities_stack[i];
                area_entities_stack[i] = entity;

                // Later units move down one slot, which overwrites the last slot, so on a full
                // stack its unit is lost.
                for (int j = area_entities_stack.length - 1; j > i + 1; j--) {
                    area_entities_stack[j] = area_entities_stack[j-1];
                }
                // The displaced entity is dropped when it was in the last slot
                if (i + 1 < area_entities_stack.length)
                    area_entities_stack[i+1] = tmp;
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the unit stack and resets the area priority and the reserve flag for the next area.
     */
    private static final void area_clear_unit_stack() {
        Utils.clear_references_safely(area_entities_stack);
        area_attk_priority = 0;
        area_doser_activated = false;
    }

    /**
     * Drops dead units and finds the first living unit whose priority is at most the area
     * priority; it lowers the area priority to that unit's and returns false. Returns true when no
     * such unit remains. With [5, 3] at priority 5 the 5 answers; once it dies, the 3 lowers the
     * priority to 3.
     */
    public static final boolean area_advance_attk() {
        for (int i = 0; i < area_entities_stack.length; i++) {
            if (area_entities_stack[i] == null || !area_entities_stack[i].alive) {
                area_entities_stack[i] = null;
                continue;
            }

            if (area_entities_stack[i].tags [Entity.TAG_ATTK_PRIORITY] <= area_attk_priority) {
                area_attk_priority = area_entities_stack[i].tags [Entity.TAG_ATTK_PRIORITY];
                return false;
            }
        }
        return true;
    }

    /**
     * Runs once per area. When no living unit with a priority of 0 or more remains, every reserve
     * unit (negative priority) is activated.
     */
    public static final void area_check_doser() {
        if (area_doser_activated)
            return;

        boolean no_enemies = true;
        for (int i = 0; i < area_entities_stack.length; i++) {
            if (area_entities_stack[i] != null && area_entities_stack[i].alive) {
                if (area_entities_stack[i].tags [Entity.TAG_ATTK_PRIORITY] >= 0) {
                    no_enemies = false;
                }
            }
        }

        if (no_enemies) {
            for (int i = 0; i < area_entities_stack.length; i++) {
                if (area_entities_stack[i] != null && area_entities_stack[i].tags [Entity.TAG_ATTK_PRIORITY] < 0) {
                    area_entities_stack[i].set_entity_alive();
                }
            }
            area_doser_activated = true;
        }
    }

    /**
     * Closes a unit area. The camera bound on the side of travel opens to the map edge, the stack
     * clears, and combo banner 19 shows unless the next area is an exit or the level is 13. On
     * level 0, when the next area is the last one, every trap of type 36 advances its behaviour.
     */
    public static final void area_unit_end ()
    {
        if(inverted)
        {
            sector_limit_left=0;
        }
        else
        {
            sector_limit_right = Game.MAP_WIDTH_PIXEL;
        }

        area_clear_unit_stack ();

        if(areas_value[area_current][0]!=2&&Utils.game_current_data[1]!=13)
            init_combo_gui(19);

        if (area_current == areas_count - 1 && Utils.game_current_data[1] == 0) {
            for (int i = 0; i < Entity.traps.length; i++) {
                if (Entity.traps[i].type == 36)
                    Entity.traps[i].behavior_advance();
            }
        }
    }

    public static final void area_show_values_DEBUG ()
    {
        for (int i = 0; i < area_entities_stack.length; i++) {
            if (area_entities_stack[i] != null)
            {
                System.out.println ("area_entities_stack[i].tags[Entity.TAG_ATTK_PRIORITY]: " + area_entities_stack[i].tags [Entity.TAG_ATTK_PRIORITY]);
            }
        }
    }

    /**
     * Leaves a finished level. It releases the touch controls, calls displayInterstitial unless
     * PREMIUM, unloads, then chooses the next step: end of session, a briefing, the next level, or
     * a minigame.
     */
    private final void process_unloading(){
        MainCanvas.FireisDown = false;
        canvas.LeftPointerReleased(0, 0);
        canvas.RightPointerReleased(0, 0);
        MainCanvas.paintcount = 0;

        if(!MainMIDlet.PREMIUM){
            MainMIDlet.midlet.displayInterstitial();
        }

        unload_level();

        // Outside game_mode 0, finishing level 5, 7, 9 or 13 ends the session.
        if(Utils.game_mode!=0&&(Utils.game_current_data[1]==5||Utils.game_current_data[1]==9||Utils.game_current_data[1]==7||Utils.game_current_data[1]==13))
        {
            destroy();
        }
        else
        {

            // Leaving level 13 always shows the last briefing entry.
            if(Utils.game_current_data[1]+1==14)
            {
                Briefring_dialog=Briefing_level.length-1;
                set_state(300);
                return;
            }else{
                boolean finish=false;
                // A briefing plays once per Briefing_level entry. After level 1 with
                // Briefring_dialog 0, entry 1 matches and the briefing runs; its end comes back
                // here through state 400, where 1 < 1 fails, so the level flow goes on.
                for(int check=0;check<Briefing_level.length;check++)
                {
                    if(Utils.game_current_data[1]==Briefing_level[check]&&Briefring_dialog<check)
                    {   
                        Briefring_dialog=check;

                        set_state(300);
                        finish=true;
                    }
                }

                if(!finish){
                    // Without a next-load list the next level loads directly. With one, levels in
                    // Barrell_level lead to the barrel level and all other levels to the sphere
                    // minigame.
                    if(game_next_load==null){
                        go_to_next_level();
                    }else{
                        boolean minigame_play = false;
                        for(int check=0;check<Barrell_level.length;check++)
                        {
                            if(Utils.game_current_data[1]==Barrell_level[check])
                            {
                                Minigame_Type=1;
                                minigame_play = true;
                            }
                        }

                        if(minigame_play==false) Minigame_Type=0;

                        if(Minigame_Type==0)
                            set_state(350);
                        else
                            go_to_minigame_level();
                    }
                }
            }

            // Area data is freed at the end of the level-flow branch; the path that plays the last
            // briefing returns before this.
            Utils.clear_references_safely (areas_value);
            areas_value = null;
        }
    }

    /**
     * Keeps the finished level in old_level, switches to the barrel level id and starts loading,
     * which saves. The score and lives are stored after that save.
     */
    private void go_to_minigame_level(){
        minigame_time_to_play = MINIGAME_MAX_TIME_TO_PLAY;
        old_level=Utils.game_current_data[1];
        Utils.game_current_data[1]=Utils.GAME_LEVEL_BARRELL_MINIGAME;
        if(Entity.player!=null) Entity.player.direction = Entity.DIR_RIGHT;
        set_state(256);
        Utils.game_current_data[4]=Utils.game_score;
        Utils.game_current_data[2]=Entity.player_lives;
    }

    /**
     * Advances the level, sets the mirrored flag for level 3 and the player's facing, starts
     * loading (which saves), then stores score and lives and saves again. Lives are stored only
     * from level 1 on, not when a new game moves from -1 to 0.
     */
    private void go_to_next_level(){
        Utils.game_current_data[1]++;
        if(Utils.game_current_data[1]==3)
            inverted=true;
        else
            inverted=false;
        if(inverted)
        {
            if(Entity.player!=null) Entity.player.direction = Entity.DIR_LEFT;
        }
        else{
            if(Entity.player!=null) Entity.player.direction = Entity.DIR_RIGHT;
        }
        set_state(256);
        Utils.game_current_data[4]=Utils.game_score;
        if(Utils.game_current_data[1]!=0)
            Utils.game_current_data[2]=Entity.player_lives;
        Utils.save_game();
    }

    public final void process_loading()
    {
        AnimatedSprite sprite_barr=null;
        // Levels above 13 load map 13; the barrel level keeps its own id.
        int level_temp=Utils.game_current_data[1]>13?13:Utils.game_current_data[1];
        if(Utils.game_current_data[1]==Utils.GAME_LEVEL_BARRELL_MINIGAME)level_temp=Utils.GAME_LEVEL_BARRELL_MINIGAME;
        switch (state_current)
        {
            case 256:{
                loading_current_step = 0;
                // 33 steps, from 256 to STATE_LOADING_END.
                loading_max_steps = STATE_LOADING_END - 256;
                packager_loader_init ();
            } break;

            case 257:{
                areas_restart ();
            } break;

            case 258:
            {
                // Map step. Level 3 is mirrored, barrel results and power-ups are cleared, then
                // the behaviours and the map load. Levels below 3 set game_current_data[3] to 3
                // and levels 3 to 5 set it to 0. The camera bounds open to the whole map.
                if(Utils.game_current_data[1]==3)
                    inverted=true;
                else
                    inverted=false;

                Barrell_Count=0;
                barrel_status=0;
                Double_Damage_time=0;
                Invincible_time=0;
                Invincible=false;
                Double_Damage=false;

                Entity.behavior_load_all ();

                if(level_temp==Utils.GAME_LEVEL_BARRELL_MINIGAME)
                    minigame_time_to_play = MINIGAME_MAX_TIME_TO_PLAY;

                load_map (level_temp);

                if(level_temp<3)
                    Utils.game_current_data[3]=3;
                else if(Utils.game_current_data[1] >= 3 && Utils.game_current_data[1] <= 5){
                    Utils.game_current_data[3]=0;
                }

                sector_limit_left = 0;
                sector_limit_right = MAP_WIDTH_PIXEL;
                if(inverted)
                {
                    if(Entity.player!=null) Entity.player.direction = Entity.DIR_LEFT;
                }
                else{
                    if(Entity.player!=null) Entity.player.direction = Entity.DIR_RIGHT;
                }
            } break;

            case 259:{
                Entity.reset_level (level_temp);
            } break;

            case 260:{
                sprite_ground = null;
                // One ground sheet per pair of worlds: world 5 requests "GND3" with palette 1.
                packager_loader_request ("GND" + ((world_id / 2) + 1), world_id & 1);// Ground

                if (sprite_gui == null)
                    packager_loader_request ("GUI0", 0);

                if (sprite_effects == null)
                    packager_loader_request ("ESFX", 0);	// FX

                if (sprite_face == null)
                    packager_loader_request ("FACE", 0);

                for (int i = 0; i < Entity.entities.length; i++)
                {
                    byte type = Entity.entities[i].type;

                    // Types 35, 37 and 38 get their sprites at STATE_LOADING_SET_VARS, and trap
                    // types share the "TRAP" sheet. Types that are a nonzero multiple of 4, or 16,
                    // also queue the type returned by Entity.get_summon_minion_type.
                    if(type == 35 || type == 37 || type == 38)continue;

                    if (type >= 19 && type <= 23 || type == 18 ||type==36)
                    {
                        packager_loader_request ("TRAP", 0);	// Traps
                    }
                    else
                    {
                        if (sprite_entities[type] == null)
                            packager_loader_request (ENTITY_PNG[type], ENTITY_PALETTE[type]);

                        if(type>0&&((type&3)==0||type==16))
                        {
                            byte minion=Entity.get_summon_minion_type(type);
                            packager_loader_request (ENTITY_PNG[minion], ENTITY_PALETTE[minion]);
                        }
                    }
                }

                // All queued images are fetched in one call.
                packager_loader_upload ();
            } break;

            case 261: {
                if (sprite_gui == null)
                    sprite_gui = packager_loader_get ("GUI0", 0);

                // With width[4] - width[5] + 1 = 46, HEALTH_BAR_SIZE is 47104. (47104 << 3) / 23
                // is 16384, so the elixir bar is (47104 - 16384) >> 10 = 30 pixels.
                HEALTH_BAR_SIZE=(sprite_gui.width[4]-sprite_gui.width[5]+1)<<10;

                ELIXIR_BAR_SIZE=((HEALTH_BAR_SIZE)-((HEALTH_BAR_SIZE<<3)/(16+7)))>>10;
            }
            break;

            case 262:{
                if (sprite_ground == null)
                    sprite_ground = packager_loader_get ("GND" + ((world_id / 2) + 1), world_id & 1);
            } break;

            // Empty step; it keeps the later state numbers in line.
            case 263:{
            } break;

            case 264:{
                // The array is made only when forms are unlocked; with none, the loop does not
                // run.
                if (transformation_image == null && Utils.game_current_data[3]>0)
                    transformation_image = new Image[3];

                for (int i = 0; i < Utils.game_current_data[3]; i++)
                {
                    if (transformation_image[i] == null)
                        transformation_image[i] = Utils.load_image ("LOG" + i, 0);
                }
            } break;

            case 265:{
                if (sprite_face == null)
                    sprite_face = packager_loader_get ("FACE", 0);
            } break;

            case 266:{
                if (sprite_effects == null)
                    sprite_effects = packager_loader_get ("ESFX", 0);

                // Particles left from the last level are killed.
                for (int i = 0; i < Utils.PASY_MAX; i++)
                {
                    Utils.particle_kill (i);
                }
            } break;

            default:{
                // One entity type per frame from 267. The type's sheet is decoded from the
                // packaged bytes if its slot is empty.
                if (state_current >= 267 && state_current < 267 + ENTITY_PNG.length)
                {
                    int entity_current = state_current - 267;

                    //Warning and health bar sprites are loaded later
                    if(entity_current == 35 || entity_current == 37 || entity_current == 38 || entity_current==36) break;

                    if (sprite_entities[entity_current] == null)
                    {
                        sprite_entities[entity_current] = packager_loader_get (ENTITY_PNG[entity_current], ENTITY_PALETTE[entity_current]);
                    }
                } else if(state_current == STATE_LOADING_SET_VARS)
                {
                    // Rain and thunder run on levels 0 to 3. Elsewhere drop_x is null, which
                    // switches both off in draw_world.
                    if(level_temp==0||level_temp==1||level_temp==2||level_temp==3)
                        init_rain();
                    else
                        drop_x = null;

                    sprite_barr=null;
                    AnimatedSprite sprite_barr2=null;

                    // Sprite binding. Type 35 uses the GUI sheet; types 37 and 38 each share one
                    // "BARR" sprite, with palette 0 or 1; trap types use slot 19; every other type
                    // uses its own slot.
                    for (int i = Entity.entities.length; --i >= 0; )
                    {
                        if(Entity.entities[i].type == 35)
                        {
                            Entity.entities[i].sprite=sprite_gui;
                            continue;
                        }
                        else if(Entity.entities[i].type == 37)
                        {
                            if(sprite_barr==null)
                                sprite_barr=new AnimatedSprite("BARR",0);
                            Entity.entities[i].sprite=sprite_barr;
                            continue;
                        }else if(Entity.entities[i].type == 38)
                        {
                            if(sprite_barr2==null)
                                sprite_barr2=new AnimatedSprite("BARR",1);
                            Entity.entities[i].sprite=sprite_barr2;
                            continue;
                        }

                        Entity.entities[i].sprite = sprite_entities[(Entity.entities[i].type >= 19 && Entity.entities[i].type <= 23 || Entity.entities[i].type==36) ? 19 : Entity.entities[i].type];

                        Entity.entities[i].set_shadow_size();
                    }

                    Utils.set_font_size (Utils.FONT_SIZE_BIG);
                    Utils.set_font_size (Utils.FONT_SIZE_SMALL);
                } else if (state_current == STATE_LOADING_END) {
                    // Finishing: a fresh draw list, packaged bytes freed, the new-game save on
                    // level 0, the play state (music, camera on the player) and Playing on.
                    drawable_entity_stack_initialize ();

                    packager_loader_finalize ();

                    if (level_temp == 0)
                        start_new_game ();

                    set_state (0);
                    
                    Playing = true;

                    // On mirrored levels the camera is placed directly, centred on its target.
                    if (inverted)
                        camera_x = camera_target.posx_pixel - MainMIDlet.Screen_width_half;
                    // Returns before the shared increment, so the state stays 0.
                    return;
                }
            }
        }
        // Every other step advances the state and the bar by one, so loading does one step per
        // frame.
        state_current++;

        loading_current_step++;
    }

    /**
     * Must run after the GUI and trap sheets have loaded.
     */
    public void sign_warning_init() {
        sign_width = sprite_gui.width[36] + sprite_entities[19].width[31];
        sign_height = sprite_gui.height[36] + (sprite_entities[19].width[31] << 1);
    }

        /**
         * Fills an ARGB buffer as wide as the screen and DIALOG_FRAME_HEIGHT tall with translucent
         * black. Rows 1 and height - 2 get a translucent line in the border colour, except in the
         * edge columns.
         */
        private void load_dialog_frame () {
            int P[] = new int [MainMIDlet.Screen_width * DIALOG_FRAME_HEIGHT];

            for (int y = 0; y < DIALOG_FRAME_HEIGHT; y++) {
                for (int x = 0; x < MainMIDlet.Screen_width; x++) {
                    int color = DIALOG_FRAME_COLOR_ALPHA;

                    // Light line just inside the top and bottom border
                    if (x > 0 && x < MainMIDlet.Screen_width - 1 && (y == 1 || y == DIALOG_FRAME_HEIGHT - 2)) {
                        color = DIALOG_BORDER_LINE_COLOR_ALPHA;
                    }

                    P [y * MainMIDlet.Screen_width + x] = color;
                }
            }

            P = null;
        }

        /**
         * Fills a DARK_FRAME_SIZE ARGB buffer with translucent black.
         */
        private void load_dark_frame_for_dialog ()
        {
            int P[] = new int [DARK_FRAME_SIZE];

            for (int i = 0; i < DARK_FRAME_SIZE; i++)
                P [i] = 0x3F000000;

            P = null;
        }

    public final void process_fade_menu() {
        // fade_counter grows by ten times the frame time, and the height moves by fade_counter >>
        // 5, so the fade speeds up. With 20 ms frames the counter is 200, 400, 600 and the steps
        // are 6, 12, 18 pixels.
        fade_counter += delta_time * 10;

        switch (state_current) {
            case 34:
                // Once the height reaches its target, the text position is set and the main menu
                // opens. Until then the height moves toward the target and is clamped so it never
                // passes it.
                if (fade_menu_height_actual == fade_menu_height_next) {
                    if (Game.state_current == 34) {
                        fade_menu_height_actual = ingame_menu_height_max;
                    }

                    Utils.set_font_size(Utils.FONT_SIZE_BIG);
                    common_menu_posy_to_draw = MainMIDlet.Screen_height_half - (fade_menu_height_actual >> 1) + MainCanvas.menu_corner_height + Utils.FONT_HEIGHT;

                    if (Game.state_current == 34) {
                        set_state(65);
                    }

                    break;
                } else if (fade_menu_height_previous < fade_menu_height_next) {
                    fade_menu_height_actual += fade_counter >> FADE_PRECISION;
                    if (fade_menu_height_actual > fade_menu_height_next) {
                        fade_menu_height_actual = fade_menu_height_next;
                    }
                } else if (fade_menu_height_previous > fade_menu_height_next) {
                    fade_menu_height_actual -= fade_counter >> FADE_PRECISION;
                    if (fade_menu_height_actual < fade_menu_height_next) {
                        fade_menu_height_actual = fade_menu_height_next;
                    }
                }
                break;
            case 39:
            case 40:
            case 42:
                // Closing shrinks the menu to the bare frame, then returns to play, to the paused
                // dialog (clearing the helper state), or else to the minigame run.
                if (fade_menu_height_actual == MainCanvas.menu_corner_height_double) {

                    if (global_state_previous == 0){
                        set_state(0);
                    } else if (global_state_previous >= 16 && global_state_previous <=22) {
                        dialog_helper_state = 0;
                        set_state(global_state_previous);
                    } else {
                        set_state(353);
                    }
                    break;
                } else {
                    fade_menu_height_actual -= fade_counter >> FADE_PRECISION;
                    if (fade_menu_height_actual < MainCanvas.menu_corner_height_double) {
                        fade_menu_height_actual = MainCanvas.menu_corner_height_double;
                    }
                }

                break;
        }
    }

    public final void process_ingame_menu() {
        if (state_current == 70 || state_current == 71) {
            Utils.advance_text(MainCanvas.delta_time);
        }


        // Keys are handled only while one is buffered. Up and down wrap: with four options, up
        // from the first selects the fourth.
        if (MainCanvas.KEY_BUFFER != 0) {
            int next_state = Game.state_current;

            if (MainCanvas.key_is_pressed(MainCanvas.KEY_UP)) {
                common_selected_option--;
                if (common_selected_option < 0) {
                    common_selected_option = ingame_menu_option_cant - 1;
                }
            } else if (MainCanvas.key_is_pressed(MainCanvas.KEY_DN)) {
                common_selected_option++;
                if (common_selected_option >= ingame_menu_option_cant) {
                    common_selected_option = 0;
                }
            } else if (MainCanvas.key_is_pressed(MainCanvas.KEY_CMD_LEFT) || MainCanvas.key_is_pressed(MainCanvas.KEY_FIRE)) {
                switch (Game.state_current) {
                    case 65:
                        switch (common_selected_option) {
                            // Main menu. 0 resumes through the closing fade 39; 1, 2 and 3 open
                            // options, help and the exit prompt with the menu resized; 7 opens
                            // cheats.
                            case 0:
                                next_state = 39;
                                break;

                            case 1:
                                next_state = 66;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                // One big-font line and the corners, then four and a half
                                // small-font lines.
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 2) + (Utils.FONT_HEIGHT >> 1) + (Utils.FONT_HEIGHT * 2);
                                break;
                            case 2:

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 2) + (Utils.FONT_HEIGHT >> 1) + (Utils.FONT_HEIGHT * 2);

                                next_state = 68;
                                break;

                            case 3:
                                next_state = 69;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 2) + (Utils.FONT_HEIGHT >> 1) + (Utils.FONT_HEIGHT * 2);

                                break;

                            case 7:

                                next_state = 67;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT >> 1);

                                break;
                        }
                        break;

                    case 66:
                        switch (common_selected_option) {
                            case 0:
                                // The sound and vibration toggles are saved at once and relabel
                                // their option. Turning vibration on vibrates for 1000 ms.
                                Utils.game_sound = !Utils.game_sound;
                                Utils.recordset_dataGameWrite(true);
                                ingame_menu_options[0] = Utils.game_sound ? 134 : 133;
                                if (Utils.game_sound) {
                                    Utils.snd_play(stage_music, true);
                                } else {
                                    Utils.snd_stop_all();
                                }

                                break;

                            case 1:
                                if (Utils.game_vibration) {
                                    Utils.game_vibration = false;
                                    Utils.recordset_dataGameWrite(true);
                                    ingame_menu_options[1] = 150;
                                } else {
                                    Utils.game_vibration = true;
                                    Utils.recordset_dataGameWrite(true);
                                    ingame_menu_options[1] = 151;
                                    MainCanvas.vibrate(1000);
                                }


                                break;
                            default:
                                break;
                        }
                        break;

                    case 68:
                        Utils.text_scrollable_paused = false;
                        switch (common_selected_option) {
                            case 0:

                                // The help text's starting scroll position comes from the current
                                // menu height, in fixed point (shifted by 10), and the menu grows
                                // to eight and a half small-font lines.
                                Utils.text_scrollable = Utils.lang_get(Utils.str_HELP_TXT_INGAME_BASIC);
                                Utils.text_scrollable_posy = (-fade_menu_height_actual) + (Utils.FONT_HEIGHT << 1);
                                Utils.text_scrollable_posy = Utils.text_scrollable_posy << 10;
                                Utils.play_paused_icon = MainCanvas.ICON_PAUSE;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT >> 1);

                                next_state = 70;
                                break;

                            case 1:
                                Utils.text_scrollable = Utils.lang_get(Utils.str_HELP_TXT_INGAME_COMBAT);
                                Utils.text_scrollable_posy = (-fade_menu_height_actual) + (Utils.FONT_HEIGHT << 1);
                                Utils.text_scrollable_posy = Utils.text_scrollable_posy << 10;
                                Utils.play_paused_icon = MainCanvas.ICON_PAUSE;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT >> 1);

                                next_state = 71;
                                break;
                        }
                        break;

                    case 69:
                        switch (common_selected_option) {
                            case 0:
                                next_state = 65;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT >> 1);

                                break;

                            case 1:
                                // Quitting from the barrel level saves the level after old_level.
                                if (Utils.game_current_data[1] == Utils.GAME_LEVEL_BARRELL_MINIGAME) {
                                    Utils.game_current_data[1] = old_level;
                                    Utils.game_current_data[1]++;
                                }

                                Utils.save_game();

                                // Keys are cleared before destroy, so nothing carries over to the
                                // main menu.
                                MainCanvas.KEY_BUFFER = 0;

                                destroy();
                                Menu.come_from_menu = false;
                                break;
                        }
                        break;

                    case 70:
                    case 71:
                        // While this is set, advance_text runs a second time each frame, so the
                        // text advances twice as fast, until fire is let go or the text is left.
                        speed_key = true;
                        break;
                }
            } else if (MainCanvas.key_is_pressed(MainCanvas.KEY_CMD_RIGHT)) {
                switch (Game.state_current) {
                    case 65:
                        next_state = 39;
                        break;

                    case 66:
                    case 67:
                    case 68:
                    case 69:
                        Utils.set_font_size(Utils.FONT_SIZE_BIG);
                        fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                        fade_menu_height_actual += (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT >> 1);

                        next_state = 65;
                        break;

                    case 70:
                    case 71:
                        // If a dialog was paused, the shared scrolling text is set back to its
                        // block and the dialog is stepped once.
                        if (dialog_helper_state >= 16 && dialog_helper_state <= 22) {
                            Utils.text_scrollable = dialog_buffer_str[dialog_counter];
                            process_dialog();
                        }
                        // The next text starts at its own speed.
                        speed_key = false;
                        next_state = 68;
                        break;
                }
            }

            // set_state runs only when the state changes, so the selection survives moves within
            // one menu.
            if (Game.state_current != next_state) {
                set_state(next_state);
            }

            // In the two help text states the key buffer is kept.
            if (Game.state_current != 70 && state_current != 71) {
                MainCanvas.KEY_BUFFER = 0;
            }

            Utils.set_font_size(Utils.FONT_SIZE_BIG);
            // The text position is recomputed from the current menu height after every handled
            // key.
            common_menu_posy_to_draw = MainMIDlet.Screen_height_half - (fade_menu_height_actual >> 1) + MainCanvas.menu_corner_height + Utils.FONT_HEIGHT;
        }

        if (speed_key) {
            Utils.advance_text(MainCanvas.delta_time);
        }
    }

    public final void process_gameover_screen() {
        // Fire, the left command or a touch ends the session.
        if (MainCanvas.key_is_pressed(MainCanvas.KEY_FIRE) ||
                MainCanvas.key_is_pressed(MainCanvas.KEY_CMD_LEFT)) {
            destroy();
        } else if (MainCanvas.screenTouched) {
            destroy();
        }
    }

    public final void process_transformation() {
        switch (Game.state_current) {
            // Start releases the touch controls and jumps to 1003; the timed show then runs from
            // paint.
            case 1000:
                MainCanvas.FireisDown = false;
                Game.canvas.LeftPointerReleased(0, 0);
                Game.canvas.RightPointerReleased(0, 0);
                MainCanvas.paintcount = 0;
                set_state(1003);
                System.gc();
                break;
            case 1001:
                // Bullets drawn with the old player sheet lose it and die. The sheet is released
                // before the new one loads, so both are never held together.
                for (int i = 0; i < Entity.bullets.length; i++) {
                    if (Entity.bullets[i].sprite == Entity.player.sprite) {
                        Entity.bullets[i].sprite = null;
                        Entity.bullets[i].alive = false;
                    }
                }

                Entity.player.sprite = null;
                sprite_entities[0] = null;
                Entity.entities[0].sprite = null;
                System.gc();

                set_state(1002);
                break;
            case 1002:

                Game.change_player_sprite();

                // A new form goes to the end state 2950; a return to base plays the transform-back
                // show first.
                if (Entity.player_transform != 0) {
                    set_state(2950);
                } else {
                    set_state(20003);
                }

                System.gc();
                break;

            case 2950:
                // Returns to play or to the saved dialog. A player with no health is put into
                // animation 56.
                if (global_state_previous == 0){
                    set_state(0);
                } else if (global_state_previous >= 16 && global_state_previous <=22) {
                    set_state(global_state_previous);
                    Entity.player.set_action_animation(1);
                }
                System.gc();
                if (Entity.player.health <= 0) {
                    Entity.player.set_action_animation(56);
                }
                System.gc();
                break;

        }
    }

    /**
     * Loads the sheet of the current form into slot 0 and gives it to the player. The base form
     * uses "KEVI" on level 3 and "HERO" elsewhere.
     */
    public static void change_player_sprite() {

        String sprite_name = null;
        switch (Entity.player_transform) {
            case 0:
                if (Utils.game_current_data[1] == 3) {
                    sprite_name = "KEVI";
                } else {
                    sprite_name = "HERO";
                }

                break;
            case 1:
                sprite_name = "SWAM";
                break;
            case 2:
                sprite_name = "ECHO";
                break;
            case 3:
                sprite_name = "HUMU";
                break;
        }

        Game.sprite_entities[0] = new AnimatedSprite(sprite_name);
        Entity.player.sprite = Game.sprite_entities[0];
    }

    public final void process_continue() {
        // The player's time advances so its animation plays on this screen.
        Entity.player.time += delta_time;

        if (Game.state_current == 15000 || Game.state_current == 16000) {
            // Up or down swaps Yes (15000) and No (16000). Fire plays animation 9 for Yes or 7 for
            // No and starts the closing phase at 17000.
            if (MainCanvas.key_check_and_clear(MainCanvas.KEY_UP) ||
                    MainCanvas.key_check_and_clear(MainCanvas.KEY_DN)) {
                if (Game.state_current == 16000) {
                    Game.state_current = 15000;
                } else {
                    Game.state_current = 16000;
                }

            }

            if (MainCanvas.key_check_and_clear(MainCanvas.KEY_FIRE)) {
                Entity.player.animation_set(Game.state_current == 15000 ? 9 : 7);
                Game.state_current = 17000;
            }
        } else if (Game.state_current >= 18000) {
            // At 18000, animation 9 (Yes) restarts the level; otherwise the game is over.
            if (Entity.player.animation == 9) {
                restart_level();
            } else {
                Game.state_current = 19000;
            }
        }
    }

    /**
     * Resets barrel and power-up state and sets the lives to 3 in both places. Loading starts
     * before the unload, so set_state(256) saves with the reset lives first.
     */
    public final void restart_level() {
        Game.Barrell_Count = 0;
        Game.barrel_status = 0;
        Game.Double_Damage_time = 0;
        Game.Invincible_time = 0;
        Game.Invincible = false;
        Game.Double_Damage = false;
        Entity.player_lives = Utils.game_current_data[2] = 3;
        set_state(256);
        unload_level();
    }

    public final void process_dialog() {
        Game.dialog_timer += delta_time;

        switch (Game.state_current) {
            case 17:
                Dialog_delay = -1;
                // The frame slides in over DIALOG_FADE_TIME: with DIALOG_STEP_MAX 40, 500 ms gives
                // 20. Then the face slides in if the block has one; otherwise the text starts.
                dialog_step = Game.DIALOG_STEP_MAX * Game.dialog_timer / DIALOG_FADE_TIME;
                if (Game.dialog_timer > DIALOG_FADE_TIME) {
                    dialog_step = Game.DIALOG_STEP_MAX;
                    set_state(dialog_buffer_face[Game.dialog_counter] >= 0 ? 18 : 19);
                }
                break;

            case 18:
            case 20:
                // The face slides in (18) or out (20) over DIALOG_CHARACTER_TIME.
                dialog_step = dialog_face_actual_width * Game.dialog_timer / DIALOG_CHARACTER_TIME;

                if (Game.dialog_timer > DIALOG_CHARACTER_TIME) {
                    dialog_step = dialog_face_actual_width;
                    if (Game.state_current == 18) {
                        set_state(19);
                    } else if (Game.state_current == 20) {
                        Game.dialog_counter++;
                        if (Game.dialog_counter < Game.dialog_cant) {
                            if (dialog_buffer_face[Game.dialog_counter] >= 0) {
                                // The face width comes from frame face / 2 + 1: face 4 (letter C)
                                // uses width[3].
                                dialog_face_actual_width = sprite_face.width[(dialog_buffer_face[Game.dialog_counter] / 2) + 1];
                            }

                            dialog_face_aligned_right = dialog_buffer_face[Game.dialog_counter] > 1;
                            set_state(Game.state_current != 20 ? 17 : 18);
                        } else {
                            set_state(21);
                        }
                    }
                }
                break;
            case 19:
                // During play, pages turn by themselves. Once a page is fully shown it stays
                // DIALOG_TIME ms and the next page is requested. When none remains the face slides
                // out, or the frame fades if there are no blocks.
                if (Playing) {
                    if (Utils.string_page_update(false)) {
                        if (Dialog_delay == -1) {
                            Dialog_delay = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - Dialog_delay > DIALOG_TIME) {
                            if (Utils.string_page_update(true)) {
                                set_state(dialog_cant > 0 ? 20 : 21);
                            }
                            Dialog_delay = -1;
                        }
                    }
                }
                else if (MainCanvas.key_is_pressed(MainCanvas.KEY_CMD_LEFT) ||
                        MainCanvas.key_is_pressed(MainCanvas.KEY_FIRE)) {
                    // Outside play, fire or the left command turns the page and the right command
                    // skips to the fade-out.
                    if (Utils.string_page_update(true)) {
                        set_state(dialog_cant > 0 ? 20 : 21);
                    }
                    MainCanvas.KEY_BUFFER = 0;
                } else {
                    if (MainCanvas.key_is_pressed(MainCanvas.KEY_CMD_RIGHT)) {
                        set_state(21);
                        MainCanvas.KEY_BUFFER = 0;
                    } else {
                        if (MainCanvas.key_is_pressed(MainCanvas.KEY_DN)) {
                            // Holding KEY_DN lowers the letter delay to 20. On release, the
                            // next frame restores 60.
                            Utils.delay_btw_letters = 20;
                        } else if (Utils.delay_btw_letters == 20) {
                            Utils.delay_btw_letters = 60;
                        }
                    }
                }
                break;
            case 21:
                // Fade-out. The block count is cleared. After DIALOG_FADE_TIME the briefing moves
                // to 306; during play, level 13 or above with no boss (other than 14) goes to
                // unloading, and play resumes otherwise.
                dialog_step = Game.DIALOG_FRAME_POSY * Game.dialog_timer / DIALOG_FADE_TIME;
                Game.dialog_cant = 0;
                if (Game.dialog_timer > DIALOG_FADE_TIME) {
                    dialog_step = Game.DIALOG_FRAME_POSY;
                    if (!Playing) {
                        set_state(306);
                    } else {
                        if (Utils.game_current_data[1] >= 13 && Entity.boss == null && Utils.game_current_data[1] != 14) {
                            game.set_state(400);
                        } else {
                            set_state(0);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 0 during the barrel level, 370 after a win and 371 after a loss. It is reset on load and
     * once the result is confirmed with fire.
     */
    private static int barrel_status = 0;

    public final void paint(Graphics g) {
        MainCanvas.touchButtons.removeAllElements();
        // Touch area across the top of the screen
        MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, (MainMIDlet.ANDROID_HUGE ? 355 : (MainMIDlet.ANDROID_HIGH ? 236
                : (MainMIDlet.ANDROID_MID_HIGH ? 158 : 79))), MainCanvas.KEY_NUM0, 0, 0);


        if (state_current == 0 || (state_current >= 16 && state_current <= 22)) {
            if (Playing) {
                draw_world();
                Utils.particle_system_paint(camera_x, 0);
                // Texto con el estado del barril
                if (barrel_status == 370) {
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    Utils.draw_common_frame(MainMIDlet.Screen_width_eigth, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT << 1),
                            MainMIDlet.Screen_width_half + MainMIDlet.Screen_width_quarter,
                            Utils.FONT_HEIGHT << 2,
                            0, MainCanvas.sprite_menu, 0, 0, -1);
                    Utils.string_draw(Utils.lang_get(Utils.str_CONGRATULATIONS), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), 9);
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, MainCanvas.KEY_FIRE, 0, 0);
                    Utils.string_draw(Utils.lang_get(Utils.str_PRESS_KEY_TO_CONTINUE), MainMIDlet.Screen_width_half, (MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1)), 9);
                } else if (barrel_status == 371) {
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    Utils.draw_common_frame(MainMIDlet.Screen_width_eigth, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT << 1),
                            MainMIDlet.Screen_width_half + MainMIDlet.Screen_width_quarter,
                            Utils.FONT_HEIGHT << 2,
                            0, MainCanvas.sprite_menu, 0, 0, -1);
                    Utils.string_draw(Utils.lang_get(Utils.str_YOU_LOSE), 0, MainMIDlet.Screen_height_half - Utils.FONT_HEIGHT, MainMIDlet.Screen_width, Utils.FONT_HEIGHT << 1, 17);
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, MainCanvas.KEY_FIRE, 0, 0);
                    Utils.string_draw(Utils.lang_get(Utils.str_PRESS_KEY_TO_CONTINUE), MainMIDlet.Screen_width_half, (MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1)), 9);
                }
                MainCanvas.draw_commands(MainCanvas.graphics, MainCanvas.ICON_MAP, MainCanvas.ICON_MENU);
            }
            if (state_current >= 16 && state_current <= 22) {
                if (draw_something_one_time && !Playing) {
                    draw_briefing();
                }
                draw_dialog();
            }
        } else {
            if (state_current >= 32 && state_current <= 43) {
                draw_ingame_back();
                if (state_current == 34) {
                    draw_dark_back();
                }
                draw_common_menu();
                if (dialog_helper_state >= 16 && dialog_helper_state <= 22) {
                    draw_dialog();
                }
            } else if (state_current >= 64 && state_current <= 72) {
                if (draw_something_one_time) {
                    draw_ingame_back();
                    draw_dark_back();
                    if (state_current < 64 || state_current > 72) {
                        draw_common_menu();
                    }
                }
                if (state_current >= 64 && state_current <= 72) {
                    draw_common_menu();
                    if (state_current != 70 && state_current != 71) {
                        draw_ingame_menu();
                        if (dialog_helper_state >= 16 && dialog_helper_state <= 22) {
                            draw_dialog();
                        }
                        MainCanvas.draw_commands(MainCanvas.graphics, MainCanvas.ICON_OK, MainCanvas.ICON_BACK);
                    } else {
                        if (Utils.text_scrollable_paused) {
                            draw_ingame_back();
                            draw_dark_back();
                            draw_common_menu();
                        }
                        int text_height = fade_menu_height_actual - (Utils.FONT_HEIGHT << 1);
                        Utils.set_font_size(Utils.FONT_SIZE_BIG);
                        g.setClip(COMMON_MENU_POSX + MainCanvas.menu_corner_width, common_menu_posy_to_draw,
                                COMMON_MENU_WIDTH - MainCanvas.menu_corner_width_double, text_height);
                        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                        if (Utils.string_draw(Utils.text_scrollable,
                                COMMON_MENU_POSX + MainCanvas.menu_corner_width, common_menu_posy_to_draw,
                                COMMON_MENU_WIDTH - MainCanvas.menu_corner_width_double, text_height,
                                Utils.text_scrollable_posy >> 10, 5)) {
                            set_state(68);
                        }
                        if (dialog_helper_state >= 16 && dialog_helper_state <= 22) {
                            draw_dialog();
                        }
                        MainCanvas.draw_commands(MainCanvas.graphics, Utils.play_paused_icon, MainCanvas.ICON_BACK);
                    }
                }
            } else if (state_current >= 1003 && state_current < 2950) {
                draw_transform_state();
            } else if (state_current >= 5000 && state_current <= 18000) {
                draw_continue_state();
            } else if (state_current >= 20003 && state_current < 20500) {
                Entity.player.set_action_animation(1);
                draw_world();
                Utils.particle_system_paint(camera_x, 0);
                draw_transform_back_state();
            } else if (state_current >= 256 && state_current <= STATE_LOADING_END) {
                draw_loading();
            } else if (state_current >= 350 && state_current <= 356) {
                draw_minigame();
            } else if (state_current >= 300 && state_current <= 306) {
                draw_briefing();
            } else if (state_current == 74) {
                draw_facebook_explanation();
            } else if (state_current == 19000) {
                draw_gameover_screen();
            } else if (state_current == 400) {
                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                Utils.string_draw(Utils.str_PLEASE_WAIT, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half, 9);
            }
        }
        if (map_current == Utils.GAME_LEVEL_BARRELL_MINIGAME && Playing) {
            Utils.set_font_size(Utils.FONT_SIZE_BIG);
            Utils.string_draw(Utils.lang_get(Utils.str_MINIGAME_TIME) + String.valueOf(minigame_time_to_play / 1000), MainMIDlet.Screen_width_half, Utils.FONT_HEIGHT >> 2, 1);
        }
        TouchPaint(g);
    }

    private void draw_ingame_back() {
        if (Playing) {
            draw_world();
        } else if (global_state_previous >= 350 && global_state_previous <= 356) {
            draw_minigame_back();
        } else {
            draw_briefing();
        }
    }

    private final void draw_transform_state() {
        state_current += delta_time < 33 ? delta_time : 30;

        int color = 0x8fda2a;

        if (Entity.player_transform != 0) {
            color = 0;
        }

        draw_flash_triangles(2950, 1300, 2000, 1003, 1700, color);

        if (state_current > 1700) {
            Utils.paint_with(color);
            Utils.set_font_size(Utils.FONT_SIZE_BIG);
            Utils.set_font_color(0);
            Utils.string_draw(Utils.lang_get(Entity.player_transform + 141), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_quarter + transformation_image[Entity.player_next_transform].getHeight() + Utils.FONT_HEIGHT - 25, 1);
        }

        if (state_current > 1100) {
            Utils.clip_all();

            if ((Entity.player_transform != 0 && state_current < 2950) || (Entity.player_transform == 0 && state_current < 1500)) {
                int i = state_current - 1100;

                if (i == 0) {
                    i++;
                }

                if (Entity.player_transform != 0) {
                    MainCanvas.graphics.drawImage(transformation_image[Entity.player_next_transform], MainMIDlet.Screen_width_half - (transformation_image[Entity.player_next_transform].getWidth() >> 1), MainMIDlet.Screen_height_half - MainMIDlet.Screen_height_quarter - (5900 / i), 0);
                }
            } else {
                if (Entity.player_transform != 0) {
                    MainCanvas.graphics.drawImage(transformation_image[Entity.player_next_transform], MainMIDlet.Screen_width_half - (transformation_image[Entity.player_next_transform].getWidth() >> 1), MainMIDlet.Screen_height_half - MainMIDlet.Screen_height_quarter - 2, 0);
                }
                set_state(1001);
            }
        }
    }

    private final void draw_continue_state() {
        if (state_current < 5800 || state_current >= 17000) {
            state_current += delta_time;
        } else if (state_current >= 5800 && state_current < 15000) {
            state_current = 15000;
        }

        draw_flash_triangles(18000, 5200, 5900, 5000, 5800, 0);

        if (state_current > 5800) {
            Utils.paint_with(0);
            Utils.set_font_size(Utils.FONT_SIZE_BIG);
            Utils.set_font_color(0);
            int y = MainMIDlet.Screen_height_eighth + Utils.FONT_HEIGHT;

            Utils.string_draw(Utils.lang_get(Utils.str_CONTINUE) + "?", MainMIDlet.Screen_width_half, y, 1);

            if (state_current < 17000) {
                y += (Utils.FONT_HEIGHT + (Utils.FONT_HEIGHT << 1));

                Utils.string_draw((state_current == 15000 ? "- " + Utils.lang_get(Utils.str_YES) + " -" : Utils.lang_get(Utils.str_YES)), MainMIDlet.Screen_width_half, y, 1);
                y += Utils.FONT_HEIGHT;
                Utils.string_draw((state_current == 16000 ? "- " + Utils.lang_get(Utils.str_NO) + " -" : Utils.lang_get(Utils.str_NO)), MainMIDlet.Screen_width_half, y, 1);

                Entity.player.set_action_animation(47);
            }

            Entity.player.paint(MainCanvas.graphics, camera_x, 0 - (MainMIDlet.Screen_height - TILE_SIZE_DOUBLE));
        }
    }

    private final void draw_transform_back_state() {
        state_current += delta_time < 33 ? delta_time : 30;
        if (state_current < 20500) {
            draw_flash_triangles(20500, 20300, 20500, 20003, 20500, 0x8fda2a);
        } else {
            set_state(2950);
        }
    }

    private final void draw_flash_triangles(int show_end, int flash_start, int flash_end, int triangles_start, int triangles_end, int color) {
        if (state_current > show_end) {
            state_current = show_end;
        }

        Utils.clip_all();
        MainCanvas.graphics.setColor(color);

        if (state_current > flash_start && state_current < flash_end) {
            if ((state_current & 256) < 128) {
                MainCanvas.graphics.setColor(color);
                MainCanvas.flash(50);
            }
        }


        if (state_current <= triangles_end) {
            // The transform-back animation opens the circles instead of closing them
            if (state_current >= 20003 && state_current <= 20500) {
                draw_closing_circles(triangles_end - state_current, triangles_end - triangles_start);
            } else {
                draw_closing_circles(state_current - triangles_start, triangles_end - triangles_start);
            }
        }
    }

    private final void draw_closing_circles(int step, int total_steps) {
        int r;

        for (int i = 0; i < bubble_points.length; i++) {
            r = bubble_points[i][2] * step * bubble_points[i][3] / total_steps;

            MainCanvas.graphics.fillArc(bubble_points[i][0] - r, bubble_points[i][1] - r, r << 1, r << 1, 0, 360);
        }
    }

    private static final void init_rain() {
        thunder_lamp = 0;
        drop_x = new int[DROP_COUNT];
        drop_y = new int[DROP_COUNT];
        drop_sx = new int[DROP_COUNT];
        drop_sy = new int[DROP_COUNT];
        drop_dist_left = new int[DROP_COUNT];
        drop_time = new int[DROP_COUNT];

        for (int i = 0; i < DROP_COUNT; i++) {
            init_drop(i);
        }
        thunder_delay = Utils.rand(0, 5000) + 5000;
    }

    private static final void init_drop(int index) {
        drop_x[index] = camera_x + Utils.rand(-MainMIDlet.Screen_width, MainMIDlet.Screen_width) + TILE_SIZE;
        drop_y[index] = -Utils.rand(0, TILE_SIZE_DOUBLE);
        drop_sx[index] = ((Utils.rand(0, 3) + 3) * TILE_SIZE) / 64;
        drop_sy[index] = ((Utils.rand(0, 10) + 6) * TILE_SIZE) / 64;
        drop_dist_left[index] = MainMIDlet.Screen_height;
        drop_time[index] = -1;
    }

    private static final void draw_rain() {
        MainCanvas.graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
        MainCanvas.graphics.setColor(0x85d1ed);
        int anim = 0;

        for (int i = 0; i < DROP_COUNT; i++) {
            // A negative time means the drop is still falling; otherwise it plays its splash
            if (drop_time[i] < 0) {

                drop_x[i] -= (drop_sx[i] >> 1);
                drop_y[i] += drop_sy[i];
                drop_dist_left[i] -= drop_sy[i];

                MainCanvas.graphics.drawLine(drop_x[i] - drop_sx[i] - camera_x, drop_y[i], drop_x[i] - camera_x, drop_y[i] - drop_sy[i]);

                if (drop_dist_left[i] <= 0) {
                    drop_time[i] = 0;
                }
            } else {
                anim = i % 3;

                drop_time[i] += MainCanvas.delta_time;

                sprite_ground.paint(MainCanvas.graphics, drop_x[i] - camera_x, drop_y[i], anim, sprite_ground.anim_process(anim, drop_time[i]));

                if (Game.animation_ended(drop_time[i], sprite_ground, anim)) {
                    init_drop(i);
                }
            }
        }
    }

    private void draw_thunder() {
        thunder_delay -= MainCanvas.delta_time;
        if (thunder_delay < 0) {
            MainCanvas.vibrate(500);
            thunder_lamp = 300;
            thunder_delay = Utils.rand(0, 7500) + 7500;
            thunder_flash = 1;
        }

        if (thunder_lamp > 0) {
            if (!(thunder_lamp >= 100 && thunder_lamp <= 200)) {
                if (thunder_lamp > 200 && thunder_flash == 1) {
                    MainCanvas.flash(100);
                    thunder_flash = 2;
                }
                if (thunder_lamp < 100 && thunder_flash == 2) {
                    MainCanvas.flash(100);
                    thunder_flash = 0;
                }

                MainCanvas.graphics.setColor(0xffffff);
                MainCanvas.graphics.fillRect(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
            }

            thunder_lamp -= MainCanvas.delta_time;
        }
    }

	private final void draw_sign_warning() {
		int _raise_y;
		int _x = 0, _y;

		_raise_y = -(sign_height >> 1);

		_y = MainMIDlet.Screen_height_quarter - (MainMIDlet.Screen_height_eighth >> 2);

		_y+= (Game.sign_w_trap_index <= -3) ? -_raise_y : 0;

		if(Game.sign_w_trap_index <= -3 || (Game.sign_w_trap_index > -3 && Game.sign_w_trans_icon >= 0 && (Entity.player_transform != sign_w_trans_icon - 36 + 1 && !(sign_w_trans_icon == 59 && Entity.player_transform == 0)))){
			if(Game.sign_w_trap_index <= -3) {
				_x = MainMIDlet.Screen_width_half;

				Utils.set_font_size(Utils.FONT_SIZE_BIG);
				if(Game.sign_w_arrow == 28) {
					Utils.string_draw(Utils.lang_get(Utils.str_TRANSFORM_NOW), _x, _y - Utils.FONT_HEIGHT, 1);
				}
				else {
					Utils.string_draw(Utils.lang_get(Utils.str_SPECIAL_ACTIVATED), _x, _y - Utils.FONT_HEIGHT, 1);
				}

				_x -= Game.sign_width / 2;
			}
			else {
				_x = (Entity.entities[sign_w_trap_index].posx_pixel - Game.camera_x) - Game.TILE_SIZE_QUARTER;
			}

			Utils.draw_common_frame(_x - (Game.sign_width>>1), _y, Game.sign_width, Game.sign_height, delta_time, sprite_entities[19], 31, 0, 0);

			sprite_gui.draw_frame(MainCanvas.graphics, _x, _y + (Game.sign_height>>1), Game.sign_w_trans_icon);
		}

		if(Game.sign_w_trap_index <= -3
				|| (Game.sign_w_trap_index > -3
					&& ((Entity.player_transform == sign_w_trans_icon - 36 + 1)
							|| (sign_w_trans_icon == 59 && Entity.player_transform == 0)
							|| Game.sign_w_trans_icon < 0))) {
			Game.sign_w_draw_anim_time+=Game.delta_time;
			sprite_entities[19].paint(MainCanvas.graphics,
					(Game.sign_w_trap_index <= -3) ? _x + Game.sign_width : Entity.player.posx_pixel - Game.camera_x,
					(Game.sign_w_trap_index <= -3) ? _y + -_raise_y : (Entity.player.posy_pixel - Game.sign_w_button_height) + Game.SCREEN_WORLD_START,
					Game.sign_w_arrow, sprite_entities[19]
							.anim_process(Game.sign_w_arrow, Game.sign_w_draw_anim_time));
		}

	}

	public final void draw_world() {
		int _x;
		int _i, _i2;
		Entity _shockwave = null;

		// Black area above the world
		if(Game.SCREEN_WORLD_START > 0) {
				MainCanvas.graphics.setClip(0, 0, MainMIDlet.Screen_width, Game.SCREEN_WORLD_START);
				MainCanvas.graphics.setColor(0x000000);
				MainCanvas.graphics.fillRect(0, 0, MainMIDlet.Screen_width,  Game.SCREEN_WORLD_START);
		}

		if(Game.world_id <= 1) {
			MainCanvas.graphics.setColor(0x392929);
			MainCanvas.graphics.setClip(0, Game.SCREEN_WORLD_START-350,  MainMIDlet.Screen_width, MainMIDlet.Screen_height + (Game.SCREEN_WORLD_START-350));
			MainCanvas.graphics.fillRect(0, Game.SCREEN_WORLD_START-350,  MainMIDlet.Screen_width, MainMIDlet.Screen_height + (Game.SCREEN_WORLD_START-350));
		}

		for(_x = -(Game.camera_x>>1)%Game.TILE_SIZE; _x < MainMIDlet.Screen_width;  _x+=Game.TILE_SIZE) {
			sprite_ground.draw_frame(MainCanvas.graphics, _x, Game.SCREEN_WORLD_START, 2); // Ground BG
		}

		// Ground tiles
		for(_i = -this.viewport_dx, _i2 = this.viewport_tile_x; _i < MainMIDlet.Screen_width + Game.TILE_SIZE && _i2 != Game.map.length;
				_i+=Game.TILE_SIZE, _i2++) {

			sprite_ground.draw_frame(MainCanvas.graphics, _i, Game.SCREEN_WORLD_START, Game.map[_i2][1]); // Ground row 1

			if(Game.SCREEN_WORLD_START < (Game.TILE_SIZE_DOUBLE + Game.DIALOG_OFFSET)) {
				sprite_ground.draw_frame(MainCanvas.graphics, _i, Game.SCREEN_WORLD_START-(Game.TILE_SIZE_DOUBLE + Game.DIALOG_OFFSET), 3);// Ground row wall
			} else {
				sprite_ground.draw_frame(MainCanvas.graphics, _i, 0, 3);// Ground row wall
			}
			sprite_ground.draw_frame(MainCanvas.graphics, _i, Game.SCREEN_WORLD_START, Game.map[_i2][0]); // Ground row 0
		}

		if(drop_x != null) {
			draw_rain();
		}

		// Entities on screen; a shockwave is drawn once more on top
		for(_i = 0; _i < this.ents_on_view_trace; _i++) {
			if(ents_on_screen[_i].type == 20) {
				_shockwave = ents_on_screen[_i];
			}

			ents_on_screen[_i].paint(MainCanvas.graphics, Game.camera_x, -Game.SCREEN_WORLD_START);
		}

		if(_shockwave != null && _shockwave.sprite != null) {
			// After this draw the flag is set to the opposite of direction == DIR_LEFT, not to the
			// value it had before.
			_shockwave.sprite.anim_mirrored[20] = _shockwave.direction == Entity.DIR_LEFT;
			_shockwave.sprite.paint(MainCanvas.graphics, _shockwave.posx_pixel -  Game.camera_x, _shockwave.posy_pixel + Game.SCREEN_WORLD_START, 20,
					_shockwave.sprite.anim_process(20, _shockwave.time));

			_shockwave.sprite.anim_mirrored[20] = _shockwave.direction != Entity.DIR_LEFT;
		}

		draw_gui();

		// Hazard sign for player
		if(Game.sign_w_draw_time > 0 || Game.sign_w_draw_time_trans > 0) {
			draw_sign_warning();
		}

		// Boss health
		draw_boss_bar();


		this.draw_items();

		if(drop_x != null) {
			draw_thunder();
		}
	}

	public static final void draw_thick_circle(Graphics g, int _x, int _y, int _size,
			int _thickness) {
		int _hl;
		int _init, _dx, _dy;

		_hl = _thickness >> 1;
		_init = -_hl;

		for(; _init < _hl; _init++){
			_dx = _size + _init;
			_dy = _size + _init;

			_dx>>=1;
			_dy>>=1;

			g.drawArc(_x - _dx, _y - _dy, _size + _init, _size + _init, 0, 360);
		}
	}

	private final void draw_items() {
		int _i;

		for(_i = 0; _i < Entity.items_current_size; _i++) {
			if(Entity.items[_i][7] != 6) {
				sprite_gui.paint(MainCanvas.graphics, (Entity.items[_i][1]>>10) - Game.camera_x, Game.SCREEN_WORLD_START + (Entity.items[_i][2]>>10), Entity.items[_i][0] + 7
				, Game.items_current_frame);
			}
			else {
				// Shrinking ring, colored by item kind
				if(Entity.items[_i][0] == 1 || Entity.items[_i][0] == 0) {
					MainCanvas.graphics.setColor(0xC0F935);
				}
				else if(Entity.items[_i][0] == 2 || Entity.items[_i][0] == 3) {
					MainCanvas.graphics.setColor(0xDE7AFF);
				}
				else if(Entity.items[_i][0] == 4) {
					MainCanvas.graphics.setColor(0xA4402F7);
				}
				else if(Entity.items[_i][0] == 5) {
					MainCanvas.graphics.setColor(0xFF6208);
				}
				else if(Entity.items[_i][0] == 6) {
					MainCanvas.graphics.setColor(0xF6FF91);
				}

				Game.draw_thick_circle(MainCanvas.graphics,
						(Entity.items[_i][1]>>10) - Game.camera_x, (Entity.items[_i][2]>>10) + Game.SCREEN_WORLD_START, 40-(Entity.items[_i][8]*40)/300, (Entity.items[_i][8]*15)/300);
			}
		}

	}

	// Dithered dark overlay over the whole screen
	private final void draw_dark_back(){
		MainCanvas.graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
		MainCanvas.graphics.setColor(0x000000);
		Utils.draw_dithering(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
	}

	public final void draw_loading() {
		int _percent, _h, _x, _y;
		int _p;

		if(MainCanvas.sprite_load == null) {
			Utils.set_font_size(Utils.FONT_SIZE_SMALL);
			Utils.string_draw(Utils.str_PLEASE_WAIT, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half, 9);

			MainCanvas.sprite_load = new AnimatedSprite("LOAD");

			return;
		}


		if(Game.draw_something_one_time) {
			// Game loading background
			Utils.clip_all();
			MainCanvas.graphics.setColor(0x000000);
			MainCanvas.graphics.fillRect(0, 0, MainMIDlet.Screen_width,MainMIDlet.Screen_height);

			if(Game.stage_name != null) {
				Utils.set_font_size(Utils.FONT_SIZE_BIG);

				_y = MainMIDlet.Screen_height_quarter - (((Utils.FONT_HEIGHT + (Utils.FONT_HEIGHT>>1))>>1)) - 5;

				MainCanvas.graphics.setColor(0x000000);
				MainCanvas.graphics.fillRect(0, _y, MainMIDlet.Screen_width, Utils.FONT_HEIGHT + (Utils.FONT_HEIGHT>>1));

				MainCanvas.graphics.setColor(0x87C240);
				MainCanvas.graphics.drawRect(0, _y + 2, MainMIDlet.Screen_width, 1);

				MainCanvas.graphics.drawRect(0, _y - 4 + (Utils.FONT_HEIGHT + (Utils.FONT_HEIGHT>>1)), MainMIDlet.Screen_width, 1);

				Utils.string_draw(Game.stage_name, MainMIDlet.Screen_width_half, _y + ((Utils.FONT_HEIGHT + (Utils.FONT_HEIGHT>>1))>>1)
						- (Utils.FONT_HEIGHT>>1), 1);
			}

			Utils.set_font_size(Utils.FONT_SIZE_SMALL);
			Utils.string_draw(Utils.str_PLEASE_WAIT, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half + MainMIDlet.Screen_height_quarter
					- ((MainMIDlet.Screen_height >= 160) ? -5 : 5), 9);
		}

		_x = MainMIDlet.Screen_width_half - (MainCanvas.sprite_load.width[1]>>1);

		_y = (MainMIDlet.Screen_height_half - (MainCanvas.sprite_load.height[1]>>1)) - (MainCanvas.sprite_load.height[1]>>2);

		_h = MainCanvas.sprite_load.height[1] + (MainCanvas.sprite_load.height[1]>>2);

		// loading_max_steps must not be zero. For step 3 of 12 with _h 80, _p is 20 and _percent
		// becomes 25, drawn as "25%".
		_p = (Game.loading_current_step * _h)/Game.loading_max_steps;

		_percent = (Game.loading_current_step * 100)/Game.loading_max_steps;

		Utils.clip_all();

		MainCanvas.graphics.setColor(0xDF0606);
		MainCanvas.graphics.fillRect(_x, _y, MainCanvas.sprite_load.width[1], MainCanvas.sprite_load.height[1] + (MainCanvas.sprite_load.height[1]>>2) + 5);

		Utils.draw_gradient_fill(true, _x,
				_y + (_h-_p), MainCanvas.sprite_load.width[1], _p, 0xBDFF00, 0x6BC045);

		MainCanvas.sprite_load.paint(MainCanvas.graphics, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half, 0, 0);

		Utils.clip_all();
		Utils.set_font_size(Utils.FONT_SIZE_COMBO);
		Utils.string_draw(_percent + "%", MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT>>1), 1);

	}

	private final void draw_common_menu() {
		int _x = Game.COMMON_MENU_POSX;
		int _y = MainMIDlet.Screen_height_half - (this.fade_menu_height_actual>>1);
		int _w = Game.COMMON_MENU_WIDTH;
		int _h = this.fade_menu_height_actual;

		// Menu background of game modes
		Utils.draw_common_frame(_x, _y, _w, _h, Game.delta_time, MainCanvas.sprite_menu, 0, 0, -1);

		int _str_id = -2;

		// Menu title for current in-game state
		_y = _y + MainCanvas.menu_corner_height;

		if(Game.state_current >= 64 && Game.state_current <= 72) {

			switch(Game.state_current) {
			case 65:
				_str_id = 107;
			break;
			case 66:
				_str_id = 118;
			break;
			case 68:
				_str_id = 88;
			break;
			case 69:
				_str_id = 76;
			break;
			case 70:
				_str_id = 89;
			break;
			case 71:
				_str_id = 90;
			break;
			}

			if(_str_id != -2) {
				Utils.set_font_size(Utils.FONT_SIZE_BIG);
				Utils.string_draw(_str_id, MainMIDlet.Screen_width_half, _y, 1);
			}
		}

	}

	public static final void init_combo_gui(int _index) {
		Game.combo_number_pos_x = MainMIDlet.Screen_width<<10;
		Game.anim_combo_time = 0;

		Game.anim_combo_frame = 0;
		Game.anim_combo_index = _index;
		draw_combo_gui = true;
	}

    public final void draw_gui() {

        int _x, j;

        if (Double_Damage_time == 0 && Invincible_time == 0) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0], sprite_gui.oy[0][0][0], 4);
        }else
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0], sprite_gui.oy[0][0][0], 51);
        Utils.clip_all(); 
        for (j = 0; j <= health_to_draw; j++) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + j, sprite_gui.oy[0][0][0] + GUI_OFFSET_ENERGY + 1, 46);
        }
        if (Entity.player.health == Entity.HEALTH[0]) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + health_to_draw + 1, sprite_gui.oy[0][0][0] + GUI_OFFSET_ENERGY + 1, 47);
        }        
        
        for (j = 0; j <= corrodium_to_draw; j++) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + j, sprite_gui.oy[0][0][0] + GUI_OFFSET_CORRODIUM, 44);
        }
        
        if (Entity.corrodium == 81920) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + corrodium_to_draw  + 1, sprite_gui.oy[0][0][0] + GUI_OFFSET_CORRODIUM, 45);
        }
        
        // remaining elixir time: invincibility lasts 5 s, double damage 10 s
        if ((Invincible_time != 0) || (Double_Damage_time != 0)) {
            if (Invincible_time != 0 && Invincible_time > Double_Damage_time) {                
                j = (int) ((INVINCIBLE_MAX_TIME * ELIXIR_BAR_SIZE) - ((System.currentTimeMillis() - Invincible_time) * ELIXIR_BAR_SIZE)) / INVINCIBLE_MAX_TIME;
                _x = 53;
            } else {
                j = (int) ((DOUBLE_DAMAGE_MAX_TIME * ELIXIR_BAR_SIZE) - ((System.currentTimeMillis() - Double_Damage_time) * ELIXIR_BAR_SIZE)) / DOUBLE_DAMAGE_MAX_TIME;
                _x = 55;
            }
            for (int i = 0; i <= j; i++) {
                sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + i, sprite_gui.oy[0][0][0] + GUI_OFFSET_CORRODIUM + GUI_OFFSET_STATUS, _x);
            }
            if (j == ELIXIR_BAR_SIZE) {
                sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + ELIXIR_BAR_SIZE + 1, sprite_gui.oy[0][0][0] + GUI_OFFSET_CORRODIUM + GUI_OFFSET_STATUS, _x - 1);
            }
        }
        
        sprite_gui.paint(MainCanvas.graphics, 0, 0, 1, 0); 
        
        Utils.set_font_size(Utils.FONT_SIZE_SCORE);
        int score_offset = 4;
        if (MainMIDlet.ANDROID_HUGE) {
            score_offset = 15;
        } else if (!MainMIDlet.ANDROID_HIGH) {
            score_offset = MainMIDlet.ANDROID_MID_HIGH ? 8 : 0;
        }
        Utils.string_draw(Integer.toString(Utils.game_score), sprite_gui.ox[0][0][0], sprite_gui.oy[0][0][0] + 1 + sprite_gui.height[2] / 13 * 10 - score_offset, 2); // score

        //draw lives 
        if (map_current != 14) {
            Utils.set_font_size(Utils.FONT_SIZE_SMALL);
            Utils.string_draw("x" + Integer.toString(Entity.player_lives), sprite_gui.ox[1][0][0], sprite_gui.oy[1][0][0] - 20, 1); // lives
        }

        // draw combo hit counter
        if (Utils.game_current_data[1] != 14) {
            if (draw_combo_gui && sign_w_draw_time <= 0 && sign_w_draw_time_trans <= 0) {
                Utils.set_font_size(Utils.FONT_SIZE_COMBO);
                if (Game.anim_combo_index == 19 || Game.anim_combo_index == 20) {
                    if (inverted) {
                        sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width / 5 * 2, 20, Game.anim_combo_index, Game.anim_combo_frame); 
                    } else {
                        sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width == 208 ? MainMIDlet.Screen_width - 16 :  MainMIDlet.Screen_width, 0, Game.anim_combo_index, Game.anim_combo_frame);   
                    }
                } else {
                    sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width == 208 ? MainMIDlet.Screen_width -16 :  MainMIDlet.Screen_width, 0, Game.anim_combo_index, Game.anim_combo_frame);   
                }

                if (Game.anim_combo_index == 3) {

                    if (animation_ended( anim_combo_time, sprite_gui, 3)) {
                        Utils.string_draw(Integer.toString(Entity.player_hit_counter), (combo_number_pos_x >> 10), sprite_gui.oy[3][6][6] - (Utils.FONT_HEIGHT >> 2) + 2, 0);
                    }
                }
            }
        }

        // When game_current_data[1] is 14, animation 26 is drawn at the top center in place of the
        // combo counter.
        if (Utils.game_current_data[1] == Utils.GAME_LEVEL_BARRELL_MINIGAME) {
            sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width/2, 20, 26, 0);
        }

        // transformation indicator
        if (Utils.game_current_data[3] > 0 && Entity.player_transform == 0) {       
            sprite_gui.paint(MainCanvas.graphics, 0, 0, 16 + Entity.player_next_transform, anim_transform_frame);
        } else {
            sprite_gui.paint(MainCanvas.graphics, 0, 0, 15, anim_transform_frame);
        }
    }

    /**
     * Draws the boss life bar
     */
    public final void draw_boss_bar() {
        if (Entity.boss != null) {
            Utils.clip_all();
            health_to_draw = (GUI_BOSS_BAR_WIDTH * Entity.boss.health) / Entity.HEALTH[Entity.boss.type];
            Utils.draw_gradient_fill(false, MainMIDlet.Screen_width_half - (GUI_BOSS_BAR_WIDTH >> 1), MainMIDlet.Screen_height - GUI_OFFSET_BOSS_ENERGY, health_to_draw, GUI_BAR_SIZE, 0xff4030, 0xffff80);
            sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height - DIALOG_OFFSET, 14, 0);
        }
    }

    private void draw_facebook_explanation() {
        MainCanvas.graphics.setColor(0);

        MainCanvas.graphics.fillRect(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);


        int posy = (MainMIDlet.Screen_height_half - (ingame_menu_height_max >> 1));
        Utils.draw_common_frame(COMMON_MENU_POSX, posy, COMMON_MENU_WIDTH, ingame_menu_height_max, delta_time, MainCanvas.sprite_menu, 0, 0, -1);

        Utils.set_font_size(Utils.FONT_SIZE_BIG);
        posy += (Utils.FONT_HEIGHT / 2);

        Utils.string_draw(Utils.lang_get(Utils.str_FACEBOOK_TITLE), MainMIDlet.Screen_width_half, posy, Graphics.HCENTER);
        posy += Utils.FONT_HEIGHT + 10 * MainMIDlet.Screen_height / HEIGHT_DEFAULT;

        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        Utils.set_font_color(1);
        Utils.string_draw(Utils.lang_get(Utils.str_FACEBOOK_TEXT), 3, posy, MainMIDlet.Screen_width - (MainMIDlet.Screen_width_eigth >> 1), MainMIDlet.Screen_height_half, 1);
        MainCanvas.draw_commands(MainCanvas.graphics, MainCanvas.ICON_OK, MainCanvas.ICON_CANCEL);
    }

    public static void DrawButton(Graphics g, int y, boolean middle) {
        int x = COMMON_MENU_POSX + (Utils.FONT_WIDTH >> 1);
        int width = COMMON_MENU_WIDTH - (Utils.FONT_WIDTH >> 1);
        int endX = x + width;

        Image spriteToDrawTop, spriteToDrawCenter;
        g.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
        if (!middle) {
            spriteToDrawTop = MainMIDlet.midlet.bside_pre;
        } else {
            spriteToDrawTop = MainMIDlet.midlet.bside;
        }
        if (!middle) {
            spriteToDrawCenter = MainMIDlet.midlet.bcenter_pre;
        } else {

            spriteToDrawCenter = MainMIDlet.midlet.bcenter;
        }


        y += (Utils.FONT_HEIGHT_SMALL >> 1) - (MainMIDlet.midlet.bside_pre.getHeight() >> 1);
        g.drawImage(spriteToDrawTop, x, y, 0);

        g.setClip(COMMON_MENU_POSX, 0, width - (spriteToDrawTop.getWidth()), MainMIDlet.Screen_height);

        int w = spriteToDrawCenter.getWidth();
        x += w;

        while (x < endX - (spriteToDrawTop.getWidth())) {
            g.drawImage(spriteToDrawCenter, x, y, 0);
            x += w;
        }

        g.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
        // right side: left side image mirrored horizontally
        g.drawRegion(spriteToDrawTop, 0, 0, spriteToDrawTop.getWidth(), spriteToDrawTop.getHeight(), 2, COMMON_MENU_POSX + width - (spriteToDrawTop.getWidth()), y, 0);

    }

    public final void draw_gameover_screen() {
        MainCanvas.graphics.setColor(0);
        MainCanvas.graphics.fillRect(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
        Utils.set_font_size(Utils.FONT_SIZE_BIG);
        Utils.set_font_color(0);
        Utils.string_draw(Utils.str_GAME_OVER, MainMIDlet.Screen_width_half    , MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), Graphics.HCENTER);
    }

    public final void draw_dialog() {
        int posy = DIALOG_FRAME_POSY;
        
        Utils.clip_all();
        int t_state_helper = state_current;
        // helper states 16..22 override the current state
        if(dialog_helper_state>=16&&dialog_helper_state<=22)t_state_helper=dialog_helper_state;
        switch (t_state_helper) {
            case 18:
            case 19: // cutscene
            case 20: // end
                if (!Playing){ // menu bar
                    posy -= DIALOG_FRAME_HEIGHT + MainCanvas.ICON_HEIGHT;

                }
                
                // backgroud
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.fillRect(0, posy, MainMIDlet.Screen_width, !Playing?DIALOG_FRAME_HEIGHT*2+MainCanvas.ICON_HEIGHT:DIALOG_FRAME_HEIGHT);
                if(t_state_helper==19&&!Playing)MainCanvas.draw_commands(MainCanvas.graphics, MainCanvas.ICON_FAST, MainCanvas.ICON_CANCEL);
                else if(t_state_helper==19&&Playing&&t_state_helper==state_current){
                    MainCanvas.draw_commands(MainCanvas.graphics, MainCanvas.ICON_MAP, MainCanvas.ICON_MENU);
                }
                
                Utils.clip_all();
                // line
                MainCanvas.graphics.setColor(DIALOG_COLOR_BORDER_LINE);
                MainCanvas.graphics.drawLine(0, posy + 1, MainMIDlet.Screen_width, posy + 1);
                MainCanvas.graphics.drawLine(0, MainMIDlet.Screen_height - 2, MainMIDlet.Screen_width, MainMIDlet.Screen_height - 2);

                // face
                int tempx = 0;
                if (t_state_helper == 20) {
                    tempx = -dialog_step;
                } else {
                    tempx = dialog_step - dialog_face_actual_width;
                }
                tempx = dialog_face_aligned_right ? MainMIDlet.Screen_width - tempx : tempx;

                if (dialog_buffer_face[dialog_counter] >= 0) {
                    sprite_face.paint(MainCanvas.graphics, tempx, MainMIDlet.Screen_height - MainCanvas.ICON_HEIGHT, dialog_buffer_face[dialog_counter] + (Utils.string_is_partially_finished() ? 1 : 0), sprite_face.anim_process(dialog_buffer_face[dialog_counter] + (Utils.string_is_partially_finished() ? 1 : 0), current_time_mills));
                }

                if (t_state_helper == 19) { // draw all elements
                    Utils.clip_all();
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    if (state_current != 70 && state_current != 71) {
                        Utils.string_draw_partially(Utils.text_scrollable, 1 + (((!dialog_face_aligned_right && dialog_buffer_face[dialog_counter] >= 0) ? dialog_face_actual_width : Playing ? MainCanvas.ICON_WIDTH : 0)), !Playing ? posy + 1 : posy + 1, DIALOG_FRAME_TEXT_WIDTH - ((dialog_buffer_face[dialog_counter] >= 0) ? +MainCanvas.ICON_WIDTH + dialog_face_actual_width : Playing ? (MainCanvas.ICON_WIDTH << 1) : 0), !Playing?DIALOG_FRAME_TEXT_HEIGHT*2:DIALOG_FRAME_TEXT_HEIGHT, 0, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void draw_ingame_menu() {
                     
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        int base_posy = common_menu_posy_to_draw + (Utils.FONT_HEIGHT >> 2);
        if(MainCanvas.Touch_selected!=-1){
            common_selected_option=MainCanvas.Touch_selected;
            canvas.keyPressed(12);
            MainCanvas.Touch_selected=-1;
        }
        int i = ingame_menu_option_cant;

        while (--i >= 0) {
            Utils.set_font_color((common_selected_option == i) ? 0 : 1);           
            DrawButton(MainCanvas.graphics, base_posy + (Utils.FONT_HEIGHT) * i + (Utils.FONT_HEIGHT >> 1) * i, false);
            Utils.string_draw(ingame_menu_options[i], MainMIDlet.Screen_width_half, base_posy + (Utils.FONT_HEIGHT) * i + (Utils.FONT_HEIGHT >> 1) * i, 1);
            MainCanvas.addTouchButton(0,base_posy + (Utils.FONT_HEIGHT) * i + (Utils.FONT_HEIGHT >> 1) * i-(Utils.FONT_HEIGHT>>2),MainMIDlet.Screen_width-1,Utils.FONT_HEIGHT+(Utils.FONT_HEIGHT>>1),0,i,i);
            if ((state_current == 67) && (Utils.cheats[i] == false)) { //draw grey bitmap shade
                int l_len = Utils.string_len(Utils.lang_get(ingame_menu_options[i]));
                Utils.clip_all();
                Utils.draw_dithering(MainMIDlet.Screen_width_half - (l_len >> 1), base_posy + (Utils.FONT_HEIGHT) * i + (Utils.FONT_HEIGHT >> 1) * i, l_len, Utils.FONT_HEIGHT);
            }
        }
      
          if(Utils.font_color!=0){
            Utils.set_font_color(0);
          }
    }

    private static final void areas_restart() {

        areas_count = 0;
        Utils.clear_references_safely(areas_value);
        areas_value = null;
        if (area_entities_stack != null) {
            Utils.clear_references_safely(area_entities_stack);
        } else {
            area_entities_stack = new Entity[6];
        }
        area_attk_priority = 0;
        area_current = -1;
    }

    private static final int get_tile_pos(int p) {
        return (p >> 10) / TILE_SIZE;
    }

    static final boolean animation_ended(int anim_time, AnimatedSprite s, int anim_index) {
        return anim_time >= s.anim_duration[anim_index];
    }

    private final void drawable_entity_stack_ADD(Entity ent) {
        if (ents_on_view_trace > 0 && ent.posy < ents_on_screen[ents_on_view_trace - 1].posy) { 
            // insertion sort by posy
            int j = ents_on_view_trace - 1;
            while ((j >= 0) && (ent.posy < ents_on_screen[j].posy)) {
                Entity temp = ents_on_screen[j];
                ents_on_screen[j] = ent;
                ents_on_screen[j + 1] = temp;
                j--;
            }
        } else {
                ents_on_screen[ents_on_view_trace] = ent;
        }
        ents_on_view_trace++;
    }

    private final void drawable_entity_stack_flush() {
        ents_on_view_trace = 0;
    }

    private final void drawable_entity_stack_initialize() {
        ents_on_screen = new Entity[DRAWABLE_STACK_SIZE];
    }


    public final void load_map(int _id)
    {
        try
		{
            MainCanvas.FireisDown = false;
            canvas.LeftPointerReleased(0, 0);
            canvas.RightPointerReleased(0, 0);
            MainCanvas.paintcount = 0;

            InputStream is = MainMIDlet.midlet.getResourceAsStream("/MAPZ");
            
            DataInputStream dfile;

            dfile = new DataInputStream(is);
            int i;

            map_last = map_current;
            map_current = _id;
            
            dfile.skipBytes(map_current * 4); // salta los integer que no nos sirven;
            dfile.skipBytes(dfile.readInt()); // salta los integer de los mapas anteriores

            // Read map header
            int[] map_header = new int[dfile.readUnsignedByte()];

            for (i = 0; i < map_header.length; i++)
                map_header[i] = dfile.readUnsignedByte();

            stage_name = Menu.get_the_map_name(map_current+1);

            world_id = map_header[1];
            stage_music = map_header[2] + 2;

            world_floor_color = (world_id < 1) ? 0x593734 :
                                (world_id < 2) ? 0x343D5F :
                                (world_id < 4) ? 0x93908B :
                                (world_id < 6) ? 0x598591 :
                                0x725252;

            set_world_shadows();


            draw_something_one_time = true;

            map_width = dfile.readUnsignedByte();
            map_height = dfile.readUnsignedByte();

            MAP_WIDTH_PIXEL = map_width * TILE_SIZE;


            map = new byte[map_width][map_height];

            if (inverted == false)
            {
                // Now read the map
                for (int f = 0; f < map_height; f++)
                    for (int c = 0; c < map_width; c++)
                        map[c][f] = dfile.readByte();

                areas_count = (byte)dfile.readUnsignedByte();

                area_x = new short[areas_count];
                areas_value = new int[areas_count][];

                for (i = 0; i < areas_count; i++)
                {
                    int[] gamearea = new int[dfile.readUnsignedByte() + 1];
                    byte area_type = (byte) dfile.readUnsignedByte();

                    area_x[i] = (short)dfile.readUnsignedByte();
                    
                    areas_value[i] = new int[gamearea.length];
                    areas_value[i][0] = area_type;

                    area_current = 0;

                    for (int entry = 1; entry < gamearea.length; entry++)
                    {
                        areas_value[i][entry] = (byte) (dfile.readUnsignedByte() - 1);

                        if (area_type == 1 && (entry == 2 || entry == 3))
                               areas_value[i][entry] *= TILE_SIZE;
                    }

                    /* Key "Load" for map next */
                    game_next_load_index = 0;

                    if (areas_value[i][0] == 2 && areas_value[i].length > 1)
                    {
                        game_next_load = new int[areas_value[i].length-1];
                        
                        for (game_next_load_index = 0; game_next_load_index < areas_value[i].length-1; game_next_load_index++)
                            game_next_load[game_next_load_index] = areas_value[i][game_next_load_index+1];
                        
                        game_next_load_index = 0;
                    }
                    else
                        game_next_load = null;
                }
            }
            else
            {
                // Now read the map
                for (int f = 0; f < map_height; f++)
                    for (int c = map_width - 1; c >= 0; c--)
                        map[c][f] = dfile.readByte();

                areas_count = (byte) dfile.readUnsignedByte();

                area_x = new short[areas_count];
                areas_value = new int[areas_count][];


            for (i = areas_count - 1; i >= 0; i--)
            {
                int[] gamearea;

                gamearea = new int[dfile.readUnsignedByte() + 1];

                byte area_type = (byte) dfile.readUnsignedByte();

                area_x[i] = (short)dfile.readUnsignedByte();

                areas_value[i] = new int[gamearea.length];

                areas_value[i][0] = area_type;

                area_current = areas_count - 1;

                for (int entry = 1; entry < gamearea.length ; entry++)
                {
                    areas_value[i][entry] = (byte) (dfile.readUnsignedByte() - 1);
                    if (area_type == 1 && (entry == 2 || entry == 3))
                        areas_value[i][entry]*= TILE_SIZE;
                }

                    /* Key "Load" for map next */
                    game_next_load_index = 0;

                if (areas_value[i][0] == 2 && areas_value[i].length > 1) {
                    game_next_load = new int[areas_value[i].length-1];
                    for (game_next_load_index = 0; game_next_load_index < areas_value[i].length-1; game_next_load_index++)
                        game_next_load[game_next_load_index] = areas_value[i][game_next_load_index+1];

                    game_next_load_index = 0;
                    }
                else
                    game_next_load = null;

                area_x[i] = (short) ((map_width) - area_x[i]);

                        if (areas_value[i][0] == 1)
                        {
                                areas_value[i][2] = MAP_WIDTH_PIXEL - (areas_value[i][2]);
                                areas_value[i][3] = MAP_WIDTH_PIXEL - (areas_value[i][3]);
                        }
                }
            }

        dfile.readUnsignedByte();  // Ignorada

        // Start reading map entities

        int entities_count = dfile.readUnsignedByte() + 1;

            // map entities, then 16 bullets, then 4 minions
            Entity.entities = new Entity[entities_count + BULLETS_QUANTITY + MINIONS_QUANTITY];

            if (Entity.player == null)
                Entity.entities[0] = Entity.create_player();
            else
                Entity.entities[0] = Entity.player;

        int my_traps = 0, my_boxes = 0;

            for (i = 1; i < entities_count; i++)
        {
                Entity.entities[i] = new Entity(dfile, i);

                if ((Entity.entities[i].type >= 19 && Entity.entities[i].type <= 23) || Entity.entities[i].type == 36)
                my_traps++;

            if (Entity.entities[i].type == 35) my_boxes++;
        }


            Entity.traps = new Entity[my_traps];
            Entity.boxes = new Entity[my_boxes];
            
        int j = 0, b = 0;
            
        for (i = 1; i < entities_count; i++)
        {
                if ((Entity.entities[i].type >= 19 && Entity.entities[i].type <= 23) || Entity.entities[i].type == 36)
                {
                    Entity.traps[j] = Entity.entities[i];
                j++;
            }
            if (Entity.entities[i].type == 35) 
            {
                Entity.boxes[b] = Entity.entities[i];
                b++;
            }
        }

        Entity.bullets = new Entity[BULLETS_QUANTITY];
            
            for (i = 0; i < BULLETS_QUANTITY; i++)
        {
                Entity.entities[entities_count+i] = new Entity();
                Entity.entities[entities_count+i].type = 18;
                Entity.entities[entities_count+i].behavior = Entity.BEHAVIOR_BULLET[0];
                Entity.bullets[i] = Entity.entities[entities_count+i];
                Entity.bullets[i].visible = false;
                Entity.bullets[i].alive = false;
                Entity.bullets[i].animation =0;
                Entity.bullets[i].behavior_restart();
            }

        Entity.minions = new Entity[MINIONS_QUANTITY];
            
            for (i = 0; i < MINIONS_QUANTITY; i++)
        {
                Entity.entities[entities_count+BULLETS_QUANTITY+i] = new Entity();
                Entity.minions[i] = Entity.entities[entities_count+BULLETS_QUANTITY+i];
                Entity.minions[i].alive = false;
                Entity.minions[i].visible = false;
                Entity.minions[i].type = 3;
            }
            dfile.close();
        }
		catch (Exception e)
		{
            e.printStackTrace();
		}
	}


    private static final void set_world_shadows()
    {
        switch (world_id)
        {
            case 0: world_shadow = 0x32201E; break;
            case 1: world_shadow = 0x1F2640; break;
            case 2: world_shadow = 0x38322E; break;
            case 3: world_shadow = 0x42393A; break;
            case 4: world_shadow = 0x24333A; break;
            case 5: world_shadow = 0x1A293F; break;
            case 6: world_shadow = 0x2D1919; break;
            case 7: world_shadow = 0x371A20; break;
        }
    }
    
    public final void display_dialog(String value)
    {
        set_state(21);

        dialog_cant = 0;

        if (dialog_cant == 0)
            dialog_parse(value);

        if (dialog_buffer_face[dialog_counter] >= 0)
            dialog_face_actual_width = sprite_face.width[dialog_buffer_face[dialog_counter] / 2 + 1];

        dialog_face_aligned_right = (dialog_buffer_face[dialog_counter] > 1);

        set_state((state_current == 20) ? 18 : 17);
    }


    private final void dialog_parse(String scripting)
    {
        for (int e = 0; e < DIALOG_MAX_BLOCKS; e++)
            dialog_buffer_face[e] = -1;

        Utils.clear_references_safely(dialog_buffer_str);

        dialog_cant = 0;
        dialog_counter = 0;

        StringBuffer dialog_buffer = new StringBuffer(30);
        
        for (int i = 0; i < scripting.length(); i++)
        {
            char c = scripting.charAt(i);

            if (c == '<')
            {
                if (dialog_buffer.length() != 0)
                {
                    dialog_buffer_str[dialog_cant] = dialog_buffer.toString();
                    dialog_cant++;
                    dialog_buffer.delete(0, dialog_buffer.length());
                }

                c = scripting.charAt(++i);

                if (c != 'Z')
                    dialog_buffer_face[dialog_cant] = (c - 65) * 2;
                else
                    dialog_buffer_face[dialog_cant] = -1;

                continue;
            }

            if (c == '\\') 
            {
                c = scripting.charAt(i+1);
                
                if (c == 'n') 
                {
                    dialog_buffer_str[dialog_cant] = dialog_buffer.toString();
                    dialog_cant++;
                    dialog_buffer.delete(0, dialog_buffer.length());
                    
                    dialog_buffer_face[dialog_cant] = dialog_buffer_face[dialog_cant - 1];
                    
                    i++;
                }

                continue;
            }

            dialog_buffer.append(c);
        }
        
        dialog_buffer_str[dialog_cant] = dialog_buffer.toString();
        dialog_cant++;
    }


    public static final void camera_goto(int x, int y, int eta)
    {
        camera_target = null;
        camera_on_the_run = true;
                camera_from_x = camera_x;
                camera_dx = x - camera_from_x - MainMIDlet.Screen_width_half;
                camera_eta = eta;

        camera_time = 0;
    }


    public final void camera_set_position(int x, int y)
    {
        camera_goto(x, 0, 0);
    }


    public final void camera_set_target(Entity target)
    {
        camera_target = target;
        camera_on_the_run = false;
    }


    public final void packager_loader_init()
    {
        for (int file = 0; file < load_stack_filenames.length; file++)
            load_stack_filenames[file] = null;

        load_stack_index = 0;
    }


    public static final void packager_loader_finalize()
    {
        if (packaged_bytes != null)
        {
            for (int file = 0; file < packaged_bytes.length; file++)
                Utils.clear_references_safely(packaged_bytes);
        }

        packaged_bytes = null;
        Utils.clear_references_safely(load_stack_filenames);
    }


    public final void packager_loader_request(String filename, int colour_value)
    {
        for (int file = 0; file < load_stack_index; file++)
        {
            if (load_stack_filenames[file] == filename)
                if (load_stack_params[file] == colour_value)
                    return;
        }

        load_stack_filenames[load_stack_index] = filename;
        load_stack_params[load_stack_index] = (byte) colour_value;
        load_stack_index++;
    }


    public final void packager_loader_upload()
    {
        packaged_bytes = Utils.load_packaged_image_data(load_stack_filenames);

        for (int file = 0; file < load_stack_index; file++)
        {
            for (int recheck = file; recheck < load_stack_index; recheck++)
            {
                if ((load_stack_filenames[file].equals(load_stack_filenames[recheck])))
                    packaged_bytes[recheck] = packaged_bytes[file];
            }
        }
    }


    public final AnimatedSprite packager_loader_get(String filename, int colour_value)
    {
        for (int file = 0; file < load_stack_index; file++)
        {
            if (load_stack_filenames[file].equals(filename))
            {
                if (load_stack_params[file] != (byte) colour_value)
                    continue;

                Image image = null;

                if (load_stack_params[file] > 0)
                {
                    byte[]
                            data = Utils.pallettize(packaged_bytes[file], load_stack_params[file] - 1);

                    image = Image.createImage(data, 0, data.length);
                }

                AnimatedSprite packaged = new AnimatedSprite(filename, image);

                /** Ya no se necesitan... hay q liberarlos */
                image = null;
                System.gc();

                return packaged;
            }
        }

        return null;
    }


    public final void update_viewport()
    {
        /* Update the screen point of view in animation type control */
        if (camera_on_the_run)
        {
            if (camera_time >= camera_eta)
                camera_x = camera_from_x + camera_dx;
            else 
                camera_x = camera_from_x + camera_dx * camera_time / camera_eta;
        }
        else
        {
            /* Update the screen point of view according to its objectives */
            camera_dx = camera_target.posx_pixel - MainMIDlet.Screen_width_half;

            if (inverted)
            {
                if (camera_dx < camera_x)
                    camera_x -= ((camera_x - camera_dx) >> 2);
                else
                    camera_x = camera_dx;
            }
            else
            {
                if (camera_dx > camera_x)
                    camera_x += ((camera_dx - camera_x) >> 2);
                else
                    camera_x = camera_dx;
            }
        }

        // checking left and right limits

        if (camera_x < sector_limit_left)
            camera_x = sector_limit_left;
        else if ((camera_x + MainMIDlet.Screen_width) > sector_limit_right)
            camera_x = sector_limit_right - MainMIDlet.Screen_width;

        camera_time += delta_time;

        viewport_tile_x = camera_x / TILE_SIZE;
        viewport_dx     = camera_x % TILE_SIZE;
    }


    public static final void key_free()
    {
        Entity.combo_reset();
    }




    public static final void key_pressed(int key, int keyCode)
    {
        if (game != null)
        {
            if ((state_current == 0 || (state_current >= 16 && state_current <= 22)) && Playing == true)
            {
                int combo_key;
                
                switch (key)
                {
                    case MainCanvas.KEY_UP: case MainCanvas.KEY_NUM2:
                        combo_key = Entity.COMBO_KEY_UP;
                    break;

                    case MainCanvas.KEY_DN: case MainCanvas.KEY_NUM8:
                        combo_key = Entity.COMBO_KEY_DOWN;
                    break;

                    case MainCanvas.KEY_RT: case MainCanvas.KEY_NUM6:
                        // Left and right give forward or backward depending on which way the player faces.
                        combo_key = (Entity.player.direction != Entity.DIR_RIGHT) ? Entity.COMBO_KEY_BACKWARD : Entity.COMBO_KEY_FORWARD;
                    break;

                    case MainCanvas.KEY_LT: case MainCanvas.KEY_NUM4:
                        combo_key = (Entity.player.direction == Entity.DIR_LEFT) ? Entity.COMBO_KEY_FORWARD : Entity.COMBO_KEY_BACKWARD;
                    break;

                    case MainCanvas.KEY_FIRE: case MainCanvas.KEY_NUM5:
                        combo_key = Entity.COMBO_KEY_ATTACK;
                        if (game != null && 
                           (state_current == 0 || (state_current >= 16 && state_current <= 22)) && Playing == true) {
                           key_fire_pressed = true;
                           key_fire_stamp = current_time_mills;
                           }
                    break;

                    default:
                        combo_key = 0;
                }


                Entity.combo_add_key(combo_key);
            }
        }

        if (state_current == 353)
        {
            if ((key == MainCanvas.KEY_NUM5) || (key == MainCanvas.KEY_FIRE))
                mini_fire=true;
            
                Minigame_key_pressed(keyCode);
        }
    }


    public static final void key_release(int key)
    {
        if (key == MainCanvas.KEY_FIRE || key == MainCanvas.KEY_NUM5)
        {
        key_fire_pressed = false;
        speed_key = false;
        }

        // mini_fire is cleared on any release, but only the fire codes clear key_fire_pressed.
        mini_fire = false;
    }}
