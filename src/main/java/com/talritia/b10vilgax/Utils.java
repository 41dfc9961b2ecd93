/*
 * Holds the game's shared static state and helpers: save data, localized strings, bitmap-font
 * text, a pool of particle emitters, gradients and frames, queued sounds, resource and PNG palette
 * loading, and byte conversions. initialize must run first: it allocates the slot, progress and
 * cheat arrays, reads or creates the saved record, then loads the small font, the language strings
 * and the particle slots. Saved values pass through the 168-byte record_data buffer, which
 * recordset_update copies to or from storage. Text is wrapped once into scroll_s lines and drawn a
 * page, or a letter, at a time. snd_play only queues a sound; snd_process starts it.
 */
package com.talritia.b10vilgax;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * All fields and methods are static, so every caller shares one copy of the state; an instance
 * created with the public constructor holds nothing of its own.
 */
public final class Utils
{
	/**
	 * Has an empty body, so calls have no effect.
	 */
	public static final void debug_println( final String s )
	{
	}

	/**
	 * Also has an empty body, so calls have no effect.
	 */
	public static final void debug_clearScr()
	{
	}

	public static final String[] debug_string_list         = null;
	public static int            debug_string_list_cant;

	/** History, Versus mode, Minigame, etc */
	public static int            game_mode;

	public static int            game_boss_selected;

	public static int            FACEBOOK_OPTION;

	public static boolean        game_invencibility;

	public static boolean        CHEATING_ENABLED;

	/**
	 * Takes the value of CHEATING_ENABLED once, at class initialization, when that field is still
	 * false; later changes to CHEATING_ENABLED are not reflected here.
	 */
	public static boolean        game_corrodium_unlimited  = Utils.CHEATING_ENABLED;

	public static boolean        game_continue             = false;

	public static boolean        game_won                  = false;

	/**
	 * Replaced in recorset_initialize: true when the record had to be created, otherwise the
	 * stored record byte 3.
	 */
	public static boolean        game_first_launch         = true;

	public static boolean        game_sound;

	public static boolean        game_vibration;

	/**
	 * Written as the language on a reset; lang_init turns this out-of-range -1 into language 0.
	 */
	public static byte           LANG_DEFAULT              = -1;

	/**
	 * Counter kept in record byte 8; each read stores that byte plus one here, and each write
	 * stores this value back as a byte.
	 */
	public static int            Playable                  = 0;

	/**
	 * Index of the loaded language, saved in record byte 1.
	 */
	public static byte           game_lang;

	public static String         game_version;

	/**
	 * Read from record byte 7.
	 */
	public static int            game_code_available;

	/**
	 * Slot from 0 to 2 used by save_game and create_dummy_profile.
	 */
	public static int            game_slot_current;

	public static String         gmg_url;

	public static MainCanvas     canvas;

	/**
	 * Created on first use by create_dummy_profile and reused after that.
	 */
	public static TextField      insert_textfield;

	public static String         STR_ERROR                 = "";

	public static boolean        sys_font                  = false;

	/**
	 * Opened and closed again inside each recordset_update call.
	 */
	private static RecordStore   record_file;

	/**
	 * The 168-byte image of the saved record; recordset_update copies it to or from storage.
	 */
	public static byte[]         record_data;

	private static final String  RECORDSET_FILE            = "gamerec";

	/**
	 * Level indices run from 0 to 13; GAME_LEVEL_BARRELL_MINIGAME uses 14, the value of this
	 * count.
	 */
	public static final int      GAME_MAX_LEVELS           = 14;
	public static final int      GAME_LEVEL_1              = 0;
	public static final int      GAME_LEVEL_2              = 1;
	public static final int      GAME_LEVEL_3              = 2;
	public static final int      GAME_LEVEL_4              = 3;
	public static final int      GAME_LEVEL_5              = 4;
	/**
	 * Has the same value as GAME_LEVEL_6.
	 */
	public static final int      GAME_LEVEL_SWAMPFIRE      = 5;
	public static final int      GAME_LEVEL_6              = 5;
	public static final int      GAME_LEVEL_7              = 6;
	public static final int      GAME_LEVEL_ECHOECHO       = 7;
	public static final int      GAME_LEVEL_HUMUNGUS       = 9;
	public static final int      GAME_LEVEL_VILGAX         = 13;
	public static final int      GAME_LEVEL_BARRELL_MINIGAME = 14;
	public static final int      GAME_FIRST_START          = -1;

	public static String         PNG_LOGO                  = "gf.png";

	public static String         PNG_TURNER                = "cn.png";

	/**
	 * One flag per slot, packed as bits 0x01, 0x02 and 0x04 of record byte 0.
	 */
	public static boolean[]      game_slot;

	/**
	 * Progress values indexed by CURRENT_DATA_*, written into the current slot by save_game.
	 */
	public static int[]          game_current_data;

	public static final int      SLOT_1                    = 0;

	public static final int      SLOT_2                    = 1;

	public static final int      SLOT_3                    = 2;

	public static final int      GAME_SLOTS_CANT           = 3;

	/**
	 * Number of highscore entries saved: entries 1 to 5 of the six-entry arrays.
	 */
	public static final int      HIGHSCORES_COUNT          = 5;

	public static String         player_name;

	/**
	 * Icon id set by advance_text.
	 */
	public static int            play_paused_icon;

	/**
	 * Triggers game history mode.
	 */
	public static final int      GAME_MODE_HISTORY         = 0;

	/**
	 * Triggers boss fight selection mode.
	 */
	public static final int      GAME_MODE_BOSS_FIGHT      = 1;

	/**
	 * Triggers world select mode.
	 */
	public static final int      GAME_MODE_WORLD_SELECTED  = 2;

	/**
	 * Indices into game_current_data and, in this order, the ints of a save slot; a slot has room
	 * for 8 name bytes plus 6 ints, so adding indices would need a larger slot.
	 */
	public static final int      CURRENT_DATA_DIFFICULTY   = 0;

	public static final int      CURRENT_DATA_LEVEL_CURRENT = 1;

	public static final int      CURRENT_DATA_LIVES        = 2;

	public static final int      CURRENT_DATA_UNLOCKED_TRANSF = 3;

	public static final int      CURRENT_DATA_SCORE_NORMAL = 4;

	public static final int      CURRENT_DATA_MINIGAME_LEVEL = 5;

	public static final int      CURRENT_DATA_CANT         = 6;

	public static int            game_score;

	/**
	 * Highscores names.
	 */
	public static String[]       highscores_names;

	/**
	 * Highscores score points.
	 */
	public static int[]          highscores_score;

	// -------------------------------------------------------------------------
	// Screen Orientation Constants
	// -------------------------------------------------------------------------

	/**
	 * Default portrait orientation.
	 */
	public static final int      ORIENTATION_PORTRAIT      = 0;

	/**
	 * Clockwise orientation.
	 */
	public static final int      ORIENTATION_CLOCKWISE     = 1;

	/**
	 * Anti-clockwise orientation.
	 */
	public static final int      ORIENTATION_COUNTERCLOCKWISE = 2;

	/** Current game GUI orientation. */
	public static int            cur_orientation;

	// -------------------------------------------------------------------------
	// Resources
	// -------------------------------------------------------------------------

	/** Title background image name. */
	public static String         PNG_BACK                  = "title.png";

	public static String         PNG_TITLE                 = "title_";

	/** Font image name prefix. */
	private static final String  PNG_FONT                  = "FON";

	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------

	public static final int      DELAY_DEFAULT             = 4000;

	public static final int      DELTA_SHIFTER             = 6;

	public static final int      LOAD_BACK_COLOR           = 0;

	public static final int      SCORE_SCORE_COUNT         = 4;

	/**
	 * Name bytes per saved highscore.
	 */
	public static final int      SCORE_CHARS_COUNT         = 8;

	/**
	 * Bytes per saved highscore: 8 name bytes and a 4-byte score.
	 */
	public static final int      SCORE_TOTAL_LINE_COUNT    = 12;

	/**
	 * Number of emitter slots; particle_generate takes over an active one when none is free.
	 */
	public static final int      PASY_MAX                  = 0x20;

	/**
	 * Bits combined in paint_info for the string_draw methods.
	 */
	public static final int      FONT_ALIGN_LEFT           = 0;

	public static final int      FONT_ALIGN_CENTER_X       = 0x01;

	public static final int      FONT_ALIGN_RIGHT          = 0x02;

	public static final int      FONT_ALIGN_USE_CURRENT_CLIPPING = 0x04;

	/**
	 * Zero, so top alignment is the default and this flag sets no bit.
	 */
	public static final int      FONT_ALIGN_TOP            = 0x00;

	public static final int      FONT_ALIGN_BOTTOM         = 0x08;

	/**
	 * Same bit as FONT_ALIGN_CENTER_Y; string_draw treats 0x10 as vertical centering.
	 */
	public static final int      FONT_SHADED               = 0x10;

	public static final int      FONT_VCENTER_ALIGN        = 0x20;

	public static final int      FONT_OVERRIDE_FLICKER     = 0x40;

	public static final int      FONT_ALIGN_CENTER_Y       = 0x10;

	public static final int      FONT_COLOR_COLOR0         = 0;

	public static final int      FONT_COLOR_COLOR1         = 1;

	public static final int      FONT_COLOR_COLOR2         = 2;

	public static final int      FONT_COLOR_COLOR3         = 3;

	/**
	 * Number of font sizes, FONT_SIZE_BIG to FONT_SIZE_COMBO.
	 */
	public static final int      FONT_COUNT                = 4;

	public static Font           font_small;

	/**
	 * Prefix of language file paths; lang_init appends the language index plus one and .dat.
	 */
	private static final String  LANG_BIN                  = "/l10";
	/**
	 * Strings of the current language, indexed by the str_* constants.
	 */
	private static String[]      LANG;
	public static String[]       langs;

	public static int            LANG_COUNT;

	/**
	 * Length of LANG after the last successful lang_init; lang_get returns null for indices at or
	 * above it.
	 */
	private static int           string_count;

	public static final int      NUM_LANG                  = 6;

	public static final String   MAPZ_BIN                  = "/MAPZ";

	/**
	 * Negative values kept apart from the string indices.
	 */
	public static final int      str_EOF                   = -1;
	public static final int      str_NULL_STRING           = -2;

	/**
	 * Indices into LANG, so they have to follow the order of the strings in the language files.
	 */
	public static final int      str_ABOUT                 = 0;

	public static final int      str_BACK                  = 1;

	public static final int      str_BOSS                  = 2;

	public static final int      str_BOSS_FIGHT            = 3;

	public static final int      str_BOSS01                = 4;

	public static final int      str_BOSS02                = 5;

	public static final int      str_BOSS03                = 6;

	public static final int      str_BOSS04                = 7;

	public static final int      str_BRIEFING_0            = 8;

	public static final int      str_BRIEFING_1            = 9;

	public static final int      str_BRIEFING_2            = 10;

	public static final int      str_BRIEFING_3            = 11;

	public static final int      str_BRIEFING_4            = 12;

	public static final int      str_BRIEFING_5            = 13;

	public static final int      str_BRIEFING_6            = 14;

	public static final int      str_COMPLETED             = 17;

	public static final int      str_CONGRATULATIONS       = 18;

	public static final int      str_CONTINUE              = 19;

	public static final int      str_CREDITS               = 20;

	public static final int      str_DELGAME               = 21;

	public static final int      str_DIALOGUE_00           = 22;

	public static final int      str_DIALOGUE_01           = 23;

	public static final int      str_DIALOGUE_02           = 24;

	public static final int      str_DIALOGUE_03           = 25;

	public static final int      str_DIALOGUE_04           = 26;

	public static final int      str_DIALOGUE_05           = 27;

	public static final int      str_DIALOGUE_06           = 28;

	public static final int      str_DIALOGUE_07           = 29;

	public static final int      str_DIALOGUE_08           = 30;

	public static final int      str_DIALOGUE_09           = 31;

	public static final int      str_DIALOGUE_10           = 32;

	public static final int      str_DIALOGUE_11           = 33;

	public static final int      str_DIALOGUE_12           = 34;

	public static final int      str_DIALOGUE_13           = 35;

	public static final int      str_DIALOGUE_14           = 36;

	public static final int      str_DIALOGUE_15           = 37;

	public static final int      str_DIALOGUE_16           = 38;

	public static final int      str_DIALOGUE_17           = 39;

	public static final int      str_DIALOGUE_18           = 40;

	public static final int      str_DIF                   = 41;

	public static final int      str_DIFA0_EASY_NG         = 42;

	public static final int      str_DIFA1_NORMAL_NG       = 43;

	public static final int      str_DIFA2_HARD_NG         = 44;

	public static final int      str_DIFB0_EASY_BF         = 45;

	public static final int      str_DIFB1_NORMAL_BF       = 46;

	public static final int      str_DIFB2_HARD_BF         = 47;

	public static final int      str_DIFC_EMPTY_NG_1       = 48;

	public static final int      str_DIFC_EMPTY_NG_2       = 49;

	public static final int      str_DIFC_EMPTY_NG_3       = 50;

	public static final int      str_DIFC_SLOT_NG_1        = 51;

	public static final int      str_DIFC_SLOT_NG_2        = 52;

	public static final int      str_DIFC_SLOT_NG_3        = 53;

	public static final int      str_DIFD_EMPTY_LO_1       = 54;

	public static final int      str_DIFD_EMPTY_LO_2       = 55;

	public static final int      str_DIFD_EMPTY_LO_3       = 56;

	public static final int      str_DIFD_SLOT_LO_1        = 57;

	public static final int      str_DIFD_SLOT_LO_2        = 58;

	public static final int      str_DIFD_SLOT_LO_3        = 59;

	public static final int      str_DIFE_EMPTY_BF_1       = 60;

	public static final int      str_DIFE_EMPTY_BF_2       = 61;

	public static final int      str_DIFE_EMPTY_BF_3       = 62;

	public static final int      str_DIFE_SLOT_BF_1        = 63;

	public static final int      str_DIFE_SLOT_BF_2        = 64;

	public static final int      str_DIFE_SLOT_BF_3        = 65;

	public static final int      str_DIFF_EMPTY_WS_1       = 66;

	public static final int      str_DIFF_EMPTY_WS_2       = 67;

	public static final int      str_DIFF_EMPTY_WS_3       = 68;

	public static final int      str_DIFF_SLOT_WS_1        = 69;

	public static final int      str_DIFF_SLOT_WS_2        = 70;

	public static final int      str_DIFF_SLOT_WS_3        = 71;

	public static final int      str_DIFFICULT             = 72;

	public static final int      str_EMPTY                 = 73;

	public static final int      str_ENTER                 = 74;

	public static final int      str_ENTER_YOUR_NAME       = 75;

	public static final int      str_EXIT                  = 76;

	public static final int      str_EXIT_CMD              = 77;

	public static final int      str_EXIT_TO_MAIN_MENU     = 78;

	public static final int      str_FACEBOOK_TITLE        = 15;
	public static final int      str_FACEBOOK_TEXT         = 16;
	public static final int      str_SECONDS               = 162;
	public static final int      str_ENTERNAME             = 163;
	public static final int      str_NO_OVER               = 164;
	public static final int      str_YES_OVER              = 165;
	public static final int      str_COPYRIGHTS            = 166;
	public static final int      str_ABOUT_NAME            = 167;
	public static final int      str_GAME_OVER             = 79;

	public static final int      str_GAME_SPEED            = 80;

	public static final int      str_GHOSTFREAK            = 81;

	public static final int      str_GMG_CONFIRM           = 82;

	public static final int      str_GMG_MENU              = 83;

	public static final int      str_GO_TO                 = 84;

	public static final int      str_HEALTH                = 85;

	public static final int      str_HEALTH_FULL           = 86;

	public static final int      str_HEALTH_RESTORED       = 87;

	public static final int      str_HELP                  = 88;

	public static final int      str_HELP_BASIC            = 89;

	public static final int      str_HELP_COMBAT_MOVES     = 90;

	public static final int      str_HELP_TXT_INGAME_BASIC = 91;

	public static final int      str_HELP_TXT_INGAME_COMBAT = 92;

	public static final int      str_HELP_TXT_MAIN         = 93;

	public static final int      str_HIGHSCORES            = 94;

	public static final int      str_KEVIN                 = 95;

	public static final int      str_LANG1                 = 96;

	public static final int      str_LANG2                 = 97;

	public static final int      str_LANG3                 = 98;

	public static final int      str_LANG4                 = 99;

	public static final int      str_LANG5                 = 100;

	public static final int      str_LANG6                 = 101;

	public static final int      str_LANGUAGE              = 102;

	public static final int      str_LIVES                 = 103;

	public static final int      str_LOADGAME              = 104;

	public static final int      str_LOADING               = 105;

	public static final int      str_LOSE                  = 106;

	public static final int      str_MAIN                  = 107;

	public static final int      str_MINIGAME              = 108;

	public static final int      str_MINIGAME_TIME         = 109;

	public static final int      str_NAME                  = 110;

	public static final int      str_NEWGAME               = 111;

	public static final int      str_NO                    = 112;

	public static final int      str_NONE_UNLOCKED         = 113;

	public static final int      str_NOSTAY                = 114;

	public static final int      str_OFF                   = 115;

	public static final int      str_OK                    = 116;

	public static final int      str_ON                    = 117;

	public static final int      str_OPTIONS               = 118;

	public static final int      str_ORIENTATION           = 119;

	public static final int      str_PAUSE                 = 120;

	public static final int      str_PAUSED                = 121;

	public static final int      str_PLAY                  = 122;

	public static final int      str_PLEASE_WAIT           = 123;

	public static final int      str_PRESS_5_TO_CONTINUE   = 124;

	public static final int      str_PRESS_KEY_TO_CONTINUE = 125;

	public static final int      str_RECORDS               = 126;

	public static final int      str_RESUME                = 127;

	public static final int      str_SAVEGAME_LOST         = 128;

	public static final int      str_SCORE                 = 129;

	public static final int      str_SELECT                = 130;

	public static final int      str_SELECT_LANGUAGE       = 131;

	public static final int      str_SOUND                 = 132;

	public static final int      str_SOUND_OFF             = 133;

	public static final int      str_SOUND_ON              = 134;

	public static final int      str_SPECIAL_ACTIVATED     = 135;

	public static final int      str_STAGE                 = 136;

	public static final int      str_TALK                  = 137;

	public static final int      str_TEXT_SPEED            = 138;

	public static final int      str_THE_END               = 139;

	public static final int      str_TOTAL                 = 140;

	public static final int      str_TRANSF0_BEN           = 141;

	public static final int      str_TRANSF1_HEATBLAST     = 142;

	public static final int      str_TRANSF2_CANNONBOLT    = 143;

	public static final int      str_TRANSF3_FOURARMS      = 144;

	public static final int      str_TRANSFORM_NOW         = 145;

	public static final int      str_TRANSFORM_UNLOCKED    = 146;

	public static final int      str_UNLOCK_LVL_IN_HISTORY_MODE = 147;

	public static final int      str_UNPAUSE               = 148;

	public static final int      str_VIBRATION             = 149;

	public static final int      str_VIBRATION_OFF         = 150;

	public static final int      str_VIBRATION_ON          = 151;

	public static final int      str_VILGAX                = 152;

	public static final int      str_WORLD_CITY            = 154;

	public static final int      str_WORLD_FOREST          = 155;

	public static final int      str_WORLD_INDUSTRY        = 157;

	public static final int      str_WORLD_SELECT          = 156;

	public static final int      str_WORLD_SEWER           = 153;

	public static final int      str_YES                   = 158;

	public static final int      str_YES_RESTART           = 159;

	public static final int      str_YESQUIT               = 160;

	public static final int      str_YOU_LOSE              = 161;

	public static boolean        SHOW_ABOUT_ON_EXIT;

	/**
	 * Defaults in ascending order, six entries: index 0 is the lowest and is never saved.
	 */
	public static final String[] HIGHSCORES_NAMES_DEFAULT  = { "Kevin", "HeatB", "4Arms", "Gramps", "Gwen", "Ben", };

	public static final int[]    HIGHSCORES_SCORE_DEFAULT  = { 500, 1000, 2000,
	                                                                   3000,
	                                                                   4000,
	                                                                   5000, };

	/** Cheat name for invencibility. */
	public static final int      CHEAT_INVISIBILITY        = 0;

	/** Cheat name for full health. */
	public static final int      CHEAT_HEALTH              = 1;

	/** Cheat name for Corrodium power. */
	public static final int      CHEAT_CORRODIUM           = 2;

	/** Cheat number for unlock all power-ups. */
	public static final int      CHEAT_TRANSFORM           = 3;

	/** Cheat name for level change. */
	public static final int      CHEAT_SKIP_LEVEL          = 4;

	/** Amount of cheats. */
	public static final int      CHEAT_COUNT               = 5;
	/**
	 * Cheat codes, indexed by the CHEAT_* constants.
	 */
	public static final String[] CHEAT                     =
	                                                               {
	        "invi52",
	        "live33",
	        "relo94",
	        "omni42",
	        "skip88",
	                                                               };

	/** Cheats currently activated, indexed by CHEAT_* constants. */
	public static boolean[]      cheats;
	public static final int      MAX_DIFFICULTY_LEVELS     = 2;

	// -------------------------------------------------------------------------
	// Sounds Constants
	// -------------------------------------------------------------------------

	/** Logo sound name. */
	public static final int      SND_LOGO                  = 0;

	/** Menu sound name. */
	public static final int      SND_MENU                  = 1;

	/** Ingame sound 01 name. */
	public static final int      SND_ING1                  = 2;

	/** Ingame sound 02 name. */
	public static final int      SND_ING2                  = 3;

	/** Ingame sound 03 name. */
	public static final int      SND_ING3                  = 4;

	/** Ingame sound 04 name. */
	public static final int      SND_ING4                  = 5;

	/** Win sound name. */
	public static final int      SND_WIN                   = 6;

	/** Transform sound name. */
	public static final int      SND_TRANSF                = 7;

	/** Loss sound name. */
	public static final int      SND_LOSE                  = 8;

	public static final int      SND_SINGLE                = 1;

	/** Start sound for game. */
	public static final int      START_SOUND               = SND_LOGO;

	/** Amount of sounds. */
	public final static int      NUM_SOUNDS                = 9;

	// -------------------------------------------------------------------------
	// Engine Constants
	// -------------------------------------------------------------------------

	/** Width of a reference letter of the current font. */
	public static int            FONT_WIDTH                = 9;

	/** Text line height. */
	public static int            FONT_HEIGHT               = 15;

	/**
	 * Small font height by screen density: 45 on huge screens, 30 on high and mid-high ones, 15
	 * otherwise.
	 */
	public static final int      FONT_HEIGHT_SMALL         = MainMIDlet.ANDROID_HUGE ? 45
	                                                               : ( MainMIDlet.ANDROID_HIGH || MainMIDlet.ANDROID_MID_HIGH ) ? 30
	                                                                       : 15;

	/**
	 * Font sizes index the per-size font tables; set_font_size clamps any larger value to 3.
	 */
	public static int            FONT_SIZE_BIG             = 0;

	public static int            FONT_SIZE_SMALL           = 1;

	public static int            FONT_SIZE_SCORE           = 2;

	public static int            FONT_SIZE_COMBO           = 3;

	public final static int      FONT_SIZE_DEFAULT         = FONT_SIZE_SMALL;

	/**
	 * Sprite each emitter paints its particles with.
	 */
	private static AnimatedSprite pasy_sprite[];

	/**
	 * Emitter origins in pixels; particles are drawn relative to them.
	 */
	public static int[]          pasy_x;

	public static int[]          pasy_y;

	/**
	 * Marks the slots in use; inactive slots are skipped by processing and painting.
	 */
	private static boolean       pasy_active[];

	/**
	 * Emitter attributes per slot, PASY_ATTR_COUNT values indexed by the emitter PASY_* indices.
	 */
	public static int            pasy_data[][];

	/**
	 * Particles per slot, each PASY_DATA_COUNT values indexed by PASY_X to PASY_GENERATED;
	 * positions and speeds are in 10-bit fixed point.
	 */
	public static int            pasy_particle[][][];

	/** Limits of the area where particles stay alive, in 10 bit fixed point. */
	private static int           PASY_BOX_MIN_X;
	private static int           PASY_BOX_MIN_Y;
	private static int           PASY_BOX_MAX_X;
	private static int           PASY_BOX_MAX_Y;

	/**
	 * Font images per size and color.
	 */
	private static Image         img_font[][];

	/**
	 * Glyph metrics per size, indexed by character code.
	 */
	private static byte          font_w[][];

	private static byte          font_h[][];

	private static short         font_x[][];

	private static short         font_y[][];

	/**
	 * Number of glyphs read for each size.
	 */
	private static int           font_count[];

	/** Sine table for a quarter turn in 4 degree steps, scaled to 1024. */
	private static final int     SINE[]                    = { 0, 73, 146, 218,
	                                                               288, 358,
	                                                               425, 491,
	                                                               554, 614,
	                                                               671, 724,
	                                                               774, 820,
	                                                               861, 899,
	                                                               931, 959,
	                                                               983, 1001,
	                                                               1014, 1021,
	                                                               1024, };

	/**
	 * Last index of SINE.
	 */
	private static final int     SINE_COUNT                = 22;

	/**
	 * Multiplier and increment of the linear congruential generator used by rand.
	 */
	private static final int     QUICK_A                   = 1664525;

	private static final int     QUICK_B                   = 1013904223;

	/**
	 * Generator state, seeded from the clock in initialize and advanced by each rand call over a
	 * non-empty range.
	 */
	private static long          quick_seed;

	private static int           fast_count;

	private static int           slow_count;

	private static int           slow_offset[];

	private static int           primitive_effect_direction;

	private static int           primitive_effect_x;

	private static int           primitive_effect_y;

	private static long          primitive_effect_time;

	private static int           primitive_effect_color;

	/**
	 * Whole contents of the resource package once loaded, also the source the image table is
	 * parsed from.
	 */
	private static byte          pack_data[];

	/**
	 * Image table of the package: names, sizes and offsets, filled by image_packer_initialize.
	 */
	private static int           imageAmount;

	private static String        imageName[];

	private static int           imageSize[];

	private static int           imageOffset[];

	private static int           last_id;

	private static String        last_string;

	/**
	 * Set to 2 by initialize on screens at most 128 pixels wide.
	 */
	public static int            multiline_fix;

	/**
	 * Number of wrapped lines currently held in scroll_s.
	 */
	private static int           scroll_lines;

	/**
	 * Page shown by string_draw, advanced by string_page_next.
	 */
	private static int           scroll_page;

	/**
	 * Line spacing in pixels; set_font_size resets it to FONT_HEIGHT.
	 */
	private static int           scroll_line_height;

	/**
	 * Box size from the last string_draw, used for paging and for the wrap cache.
	 */
	private static int           scroll_box_width;

	private static int           scroll_box_height;

	/** Line by line */
	private static String[]      scroll_s                  = new String[ 150 ];

	private static StringBuffer  line_buffer               = new StringBuffer();

	/**
	 * Buffer for the line being wrapped.
	 */
	private static StringBuffer  scroll_word               = new StringBuffer();

	/**
	 * Current delay between revealed letters in milliseconds, normally one of the two constants
	 * below.
	 */
	public static int            delay_btw_letters         = 60;

	public static final int      DELAY_BTW_LETTERS_FAST    = 20;

	public static final int      DELAY_BTW_LETTERS_SLOW    = 60;

	/**
	 * Time accumulated towards the next revealed letter.
	 */
	private static int           delay_btw_ltrs            = 0;

	/** Letters to draw into current text page. */
	private static int           letters_to_draw           = -1;

	/** Keeps track of letters left in page. */
	private static int           letters_left_to_draw      = -1;

	/**
	 * Extra pixels added after each letter.
	 */
	private static int           scroll_space_btw_letters;

	/**
	 * True only during a string_draw started by string_draw_partially.
	 */
	private static boolean       string_drawing_partially  = false;

	/** Font size [SIZE_BIG, SIZE_COMBO] */
	public static int            font_size                 = FONT_SIZE_SMALL;

	/** Font color. */
	public static int            font_color                = 0;

	private static boolean       uppercase                 = false;

	/**
	 * Shared result buffer of vector_scale and vector_ortogonal.
	 */
	private final static int     _normalized_vector[]      = new int[ 2 ];

	/**
	 * Indices into the values of one particle.
	 */
	public static int            PASY_X                    = 0;

	public static int            PASY_Y                    = 1;

	public static int            PASY_SPEED_X              = 2;

	public static int            PASY_SPEED_Y              = 3;

	public static int            PASY_LIFE                 = 4;

	/** Time into the particle's animation. */
	public static int            PASY_DELTA                = 5;

	/** sets if was already generated. */
	public static int            PASY_GENERATED            = 6;

	public static int            PASY_DATA_COUNT           = 7;

	/**
	 * Emitter attribute indices; they share values with the particle indices above, so PASY_FLAGS
	 * and PASY_X are both 0, each in its own kind of array.
	 */
	public static int PASY_FLAGS = 0;

	public static int PASY_FLAG_NONE = 0;

	/** Particles are destroyed when reach left of the box. */
	public static int PASY_FLAG_KILL_LEFT = 1;

	/** Particles are destroyed when reach right of the box. */
	public static int PASY_FLAG_KILL_RIGHT = 2;

	/** Particles are destroyed when reach top of the box. */
	public static int PASY_FLAG_KILL_TOP = 4;

	/** Particles are destroyed when reach bottom of the box. */
	public static int PASY_FLAG_KILL_BOTTOM = 8;

	/** Particle apply this forces and attributes to each particle. */
	public static int PASY_FLAG_FORCES = 16;

	/** Particles are generated only once. */
	public static int PASY_FLAG_NO_REGENERATE = 32;

	/**
	 * Start value for the smallest remaining duration when particle_generate looks for a slot.
	 */
	public static int PASY_INFINITE = 0x00FFFFFF;

	/** Any of the kill flags. */
	private static int PASY_FLAG_AUTO_KILL = PASY_FLAG_KILL_LEFT
	        | PASY_FLAG_KILL_RIGHT | PASY_FLAG_KILL_TOP | PASY_FLAG_KILL_BOTTOM;
	/**
	 * Number of particles in the emitter.
	 */
	public static int PASY_QUANTITY = 1;

	/**
	 * Milliseconds between spawns.
	 */
	public static int PASY_RATE = 2;

	/** Amount the rate decreases each step. */
	public static int PASY_RATE_DECRESE = 3;

	/**
	 * Remaining emission time in milliseconds; nothing is spawned once it reaches 0.
	 */
	public static int PASY_DURATION = 4;

	/**
	 * Animation played while a particle moves.
	 */
	public static int PASY_ANIM_ID = 5;

	/** Animation played when a particle dies. */
	public static int PASY_ANIM_DEAD = 6;

	/** Box to generate particles. */
	public static int PASY_FROM_X = 7;
	public static int PASY_FROM_Y = 8;
	public static int PASY_TO_X = 9;
	public static int PASY_TO_Y = 10;

	/**
	 * Random ranges for the initial speed, scaled at spawn by the elapsed time.
	 */
	public static int PASY_SPEED_MIN_X = 11;
	public static int PASY_SPEED_MIN_Y = 12;
	public static int PASY_SPEED_MAX_X = 13;
	public static int PASY_SPEED_MAX_Y = 14;

	/**
	 * Life range in milliseconds; particle_generate adds the death animation duration to both
	 * ends.
	 */
	public static int PASY_LIFE_MIN = 15;
	public static int PASY_LIFE_MAX = 16;

	/**
	 * Acceleration added to speeds, per 64 ms of elapsed time.
	 */
	public static int PASY_FORCE_X = 17;
	public static int PASY_FORCE_Y = 18;

	/**
	 * Speed multiplier applied every step, 1024 keeps the speed unchanged.
	 */
	public static int PASY_FRICTION = 19;

	/**
	 * Time accumulated towards the next generated particle.
	 */
	public static int PASY_RATE_TICK = 20;
	/**
	 * Duration of PASY_ANIM_DEAD, filled in by particle_generate; 0 without a death animation.
	 */
	public static int PASY_ANIM_DEAD_DURATION = 21;

	/**
	 * Number of emitter attributes; arrays given to particle_generate need at least this many
	 * values.
	 */
	public static int PASY_ATTR_COUNT = 22;
	/**
	 * Colors per font size; each size has one, so font_color always ends up 0.
	 */
	public static final int FONT_COLOR_COUNT[] =
	{ 1, 1, 1, 1, };

	/**
	 * Text last wrapped by string_calculate_hole_lines, compared by reference.
	 */
	private static String        last_string_for_draw;

	/**
	 * PNG chunk types as big-endian ints of their four letters.
	 */
	public static final int      IHDR                      = 0x49484452;
	public static final int      IDAT                      = 0x49444154;
	public static final int      IEND                      = 0x49454e44;
	public static final int      PLTE                      = 0x504c5445;
	public static final int      TRNS                      = 0x74524e53;

	/** Chunk name of the alternative palettes, one per color index. */
	public static final int      JAVO                      = 0x6A61766F;

	private static final int     PLAYABLE_TIME             = 50;

	/**
	 * Band thickness in pixels for the gradient methods.
	 */
	public static int            GRADIENT_STEP             = 4;

	public static long           iden_time                 = 0;

	/**
	 * Build switches; as static final constants, code guarded by a false one is dropped at compile
	 * time.
	 */
	public static final boolean  A630                      = false;
	public static final boolean  ALCATEL                   = false;
	public static final boolean  ANYKEY_RESUME             = true;
	public static final boolean  ARCADE_NAME               = true;
	public static final boolean  BADRES                    = false;
	public static final boolean  BB8100                    = false;
	public static final boolean  BB8300                    = false;
	public static final boolean  BB9500                    = false;
	public static final boolean  BBWRONG_RES               = false;
	public static final boolean  BENQ                      = false;
	private static final boolean BLOCKED_VERSION           = false;
	public static final boolean  BOTTOM_BAR                = false;
	public static final boolean  COMMAND_BAR               = false;
	public static final boolean  DEBUG                     = false;
	public static final boolean  DEBUG_ALL_TRANS           = false;
	public static final boolean  DEBUG_AREAS               = false;
	public static final boolean  DEBUG_CAMERA              = false;
	public static final boolean  DEBUG_CHEAT_ENABLED       = false;
	public static final boolean  DEBUG_COLLITIONS          = false;
	public static final boolean  DEBUG_ENEMY_HEALTH        = false;
	public static final boolean  DEBUG_EXCEPTIONS          = false;
	public static final boolean  DEBUG_FEDE                = false;
	public static final boolean  DEBUG_FPS                 = false;
	public static final boolean  DEBUG_FRAMEWORK           = false;
	public static final boolean  DEBUG_HERNAN              = false;
	public static final int      DEBUG_INIT_LEVEL          = -1;
	public static final boolean  DEBUG_INPUT_KEYS          = false;
	public static final boolean  DEBUG_Javo                = false;
	public static final boolean  DEBUG_LOADING             = false;
	public static final boolean  DEBUG_MAXI                = false;
	public static final boolean  DEBUG_MEMORY              = false;
	public static final boolean  DEBUG_MENU                = false;
	public static final boolean  DEBUG_MULTIPURPOSE        = false;
	public static final boolean  DEBUG_ON_SCREEN           = false;
	public static final boolean  DEBUG_RECORDSET           = false;
	public static final boolean  DEBUG_SAVE                = false;
	public static final boolean  DEBUG_SET_STATE           = false;
	public static final boolean  DEBUG_SOUND               = false;
	public static final boolean  DEBUG_STATE               = false;
	public static final boolean  DEBUG_STRING              = false;
	public static final boolean  DEBUG_SUPER_HIT           = false;
	public static final boolean  DEBUG_SUPER_SPEED         = false;
	public static final boolean  DEBUG_TESTING             = false;
	public static final boolean  DEBUG_UNLOADING           = false;
	public static final boolean  DEFAULT_FONT              = false;
	public static final boolean  DEMO                      = false;
	public static final boolean  DIAMOND                   = false;
	public static final boolean  DISABLE_FLASH             = false;
	public static final boolean  DISABLE_VIBRATION         = false;
	public static final boolean  DOWN_STRING               = false;
	public static final boolean  E61                       = false;
	public static final boolean  ERICSSON                  = false;
	public static final boolean  ERICSSON_Z600             = false;
	public static final boolean  EVENT_BUG                 = false;
	public static final boolean  EXTREME_SLOW_PHONE        = false;
	public static final boolean  FAST_SCROLL               = false;
	public static final boolean  FORCE_160                 = false;
	public static final boolean  FORCE_204                 = false;
	public static final boolean  FORCE_208                 = false;
	public static final boolean  FORCE_220                 = false;
	public static final boolean  FORCE_240                 = false;
	public static final boolean  FORCE_260                 = false;
	public static final boolean  FORCE_290                 = false;
	public static final boolean  FORCE_300                 = false;
	public static final boolean  FORCE_320                 = false;
	public static final boolean  FORCE_CENTER_F490         = false;
	public static final boolean  FORCE_DOUBLE_BUFFER       = false;
	public static final boolean  FORCE_PLEASE_WAIT         = false;
	public static final boolean  FORCE_REPAINT             = false;
	public static final boolean  FULL_TOUCHBAR             = false;
	public static final boolean  GMG_IPLAY                 = false;
	public static final boolean  HARD_STOP                 = false;
	public static final boolean  HIGHRES                   = true;
	public static final boolean  HTC                       = false;
	public static final boolean  HUGERES                   = false;
	public static final boolean  I730                      = false;
	public static final boolean  IDEN                      = false;
	public static final boolean  JSRMIDI                   = true;
	public static final boolean  KU990                     = false;
	public static final boolean  LATAM                     = false;
	public static final boolean  LA_EDITION                = false;
	public static final boolean  LESS_MINIGAME_SPHERE      = false;
	public static final boolean  LESS_SLOW_PHONE           = false;
	public static final boolean  LESS_SOUNDS               = false;
	public static final boolean  LG                        = false;
	public static final boolean  LG_ISO                    = false;
	public static final boolean  LIMIT_DOSER               = false;
	public static final boolean  LOWEND                    = false;
	public static final boolean  LOWER_LESS                = false;
	public static final boolean  LOWER_MORE                = false;
	public static final boolean  LOWER_VOL                 = false;
	public static final boolean  LOWRES                    = false;
	public static final boolean  M600                      = false;
	public static final boolean  MIDEND                    = false;
	public static final boolean  MIDP1                     = false;
	public static final boolean  MIDP2                     = true;
	public static final boolean  MIDRES                    = false;
	public static final boolean  MMFSOUND                  = false;
	public static final boolean  MOTOROLA                  = false;
	public static final boolean  N3650                     = false;
	public static final boolean  N5800                     = false;
	public static final boolean  N80                       = false;
	public static final boolean  N95                       = false;
	public static final boolean  NEC                       = false;
	public static final boolean  NOKIA                     = false;
	public static final boolean  NOKIA_PRO                 = false;
	public static final boolean  NOKIA_SUBTITLE            = false;
	public static final boolean  NOK_S40_COLOR             = false;
	public static final boolean  NO_4LEGS                  = false;
	public static final boolean  NO_BARRELL                = false;
	public static final boolean  NO_BIG_FONT               = false;
	public static final boolean  NO_BOX                    = false;
	public static final boolean  NO_DARK_FRAME             = false;
	public static final boolean  NO_FAST_SOUNDS            = false;
	public static final boolean  NO_GAME_CODE              = false;
	public static final boolean  NO_INGAME_SOUNDS          = false;
	public static final boolean  NO_ITEMS                  = false;
	public static final boolean  NO_KEVIN                  = false;
	public static final boolean  NO_KEYPAD                 = false;
	public static final boolean  NO_LANDSCAPE              = false;
	public static final boolean  NO_MINIGAMES              = false;
	public static final boolean  NO_PACKAGE                = true;
	public static final boolean  NO_RAIN                   = false;
	public static final boolean  NO_SERIAL_CALL            = true;
	public static final boolean  NO_SUBTITLE               = false;
	public static final boolean  NO_SYSTEM_GC              = false;
	public static final boolean  NO_TRANSF_IMAGE           = false;
	public static final boolean  PANASONIC                 = false;
	public static final boolean  PARTICLES_DISABLED        = false;
	public static final boolean  PARTICLES_DISABLED_MENU   = false;
	public static final boolean  PAUSE_BLACK_SCREEN        = true;
	public static final boolean  PRADA                     = false;
	public static final boolean  RELOAD_RESUME             = false;
	public static final boolean  RESVERYLOW                = false;
	public static final boolean  RINGTONE                  = false;
	public static final boolean  S60_MIDP2                 = false;
	public static final boolean  SAGEM                     = false;
	public static final boolean  SAMSUNG                   = false;
	public static final boolean  SATIO                     = false;
	public static final boolean  SHARP                     = false;
	public static final boolean  SIEMENS                   = false;
	public static final boolean  SIMPLE_PORTAL             = false;
	public static final boolean  SINGLE_FONT               = false;
	public static final boolean  SLOW_DIALOG               = false;
	public static final boolean  SLOW_ONLY_HELP            = false;
	public static final boolean  SLOW_PHONE                = false;
	public static final boolean  SLOW_SCROLL               = false;
	public static final boolean  SOUND_SINGLE              = false;
	public static final boolean  SUPPORTS_ALPHA_BLEND      = false;
	public static final boolean  TOUCHBAR                  = false;
	public static final boolean  VERY_SLOW_PHONE           = false;
	public static final boolean  VODAFONE                  = false;
	public static final boolean  WIDERES                   = false;
	public static final boolean  WIDESCREEN                = false;
	public static final boolean  WRONGHIRES                = false;
	public static final boolean  WRONGRES                  = false;
	public static final boolean  XPERIA                    = false;
	public static final boolean  Z600_OPTIMIZE             = false;

	/** Scratch buffer for castByteToInteger. */
	private static byte[] cast_buffer = new byte[ 4 ];

	// Music Stuff

	private static long 		lastStarted = -1;
	/**
	 * Pending sound request for snd_process, -1 when there is none.
	 */
	private static int 			next_sound = -1;
	private static boolean	next_loop = false;
	private static boolean	next_stop = false;
	/**
	 * Sound last started, -1 after a stop or a new load.
	 */
	public static int	lastSound = -1;

	/**
	 * The single sound player, created by snd_load.
	 */
	private static SoundAPI         soundsBank;

	/**
	 * Has nothing to set up, since all state is static.
	 */
	public Utils( )
	{
	}

	// -------------------------------------------------------------------------
	// Initialization
	// -------------------------------------------------------------------------

	public static final void initialize( MainCanvas c )
	{
		// Highscores start as the default arrays themselves, not copies, so storing a score also
		// changes HIGHSCORES_NAMES_DEFAULT and HIGHSCORES_SCORE_DEFAULT; each holds six ascending
		// entries, index 0 the lowest.
		highscores_names = HIGHSCORES_NAMES_DEFAULT;
		highscores_score = HIGHSCORES_SCORE_DEFAULT;
		game_slot = new boolean[ GAME_SLOTS_CANT ];
		game_current_data = new int[ CURRENT_DATA_CANT ];
		cheats = new boolean[ CHEAT_COUNT ];
		// -1 marks that no minigame level is set; clear_current_data puts the same marker back
		// after replacing the array.
		game_current_data[ CURRENT_DATA_MINIGAME_LEVEL ] = -1;

		canvas = c;

		// Screens at most 128 pixels wide get the value 2; wider ones keep the default 0.
		if( MainMIDlet.Screen_width <= 128 )
		{
			multiline_fix = 2;
		}

		// The record is read before lang_init, so game_lang holds the saved language, or
		// LANG_DEFAULT on a first launch, when the strings are loaded.
		recorset_initialize();

		// Loading the small font sets FONT_WIDTH and FONT_HEIGHT from its letter 'A'; the last
		// line of this method copies that height into scroll_line_height.
		load_font( Utils.FONT_SIZE_SMALL );

		AnimatedSprite.imgz_init();

		lang_init( game_lang );

		// The particle box limits come from MainMIDlet.Screen_width, Screen_height and
		// Game.TILE_SIZE as they stand at this call.
		particle_system_initialize();

		quick_seed = System.currentTimeMillis();

		// rand(0, 1) always returns 0; the call only steps quick_seed once past the raw clock
		// value.
		rand( 0, 1 );

		scroll_line_height = FONT_HEIGHT;
	}

	// -------------------------------------------------------------------------
	// Geometry Handlers
	// -------------------------------------------------------------------------

	/** Sine of an angle in degrees, scaled to 1024. */
	public static final int sin( int a )
	{
		// Folds the angle into one turn; each quadrant then reads the quarter table forwards or
		// backwards and sets the sign.
		int i = a % 360;
		// Table index inside the quadrant: % binds tighter than >>, so this is (i % 90) / 4, from
		// 0 to 22. For 100 degrees, 10 >> 2 gives 2.
		a = ( i % 90 >> 2 );

		if( i < 90 )
		{
			return SINE[ a ];
		}
		else if( i < 180 )
		{
			// Second quadrant reads the table backwards: 100 degrees gives SINE[22 - 2], 1014,
			// close to 1024 times sin 100.
			return SINE[ SINE_COUNT - a ];
		}
		else if( i < 270 )
		{
			// Third quadrant repeats the first with the sign flipped.
			return -SINE[ a ];
		}
		else
		{
			// Fourth quadrant repeats the second with the sign flipped.
			return -SINE[ SINE_COUNT - a ];
		}
	}

	/** Cosine of an angle in degrees, scaled to 1024. */
	public static final int cos( int a )
	{
		// A quarter-turn shift: cos(0) is sin(90), which reads SINE[22 - 0], 1024.
		return sin( a + 90 );
	}

	// -------------------------------------------------------------------------
	// Random Stuff
	// -------------------------------------------------------------------------

	/** Returns a pseudo random value in [min, max). */
	public static final int rand( int min, int max )
	{
		// From here max holds the width of the range; a width of 0 returns min without stepping
		// the seed.
		max = max - min;

		if( max == 0 )
		{
			return min;
		}

		// Steps the generator in 64-bit arithmetic, shifts the new seed left 16 bits, divides by
		// Integer.MAX_VALUE, takes the absolute value and reduces it modulo the width. For min 2
		// and max 5 the width is 3, so the result is 2 plus 0, 1 or 2.
		min += ( ( ( ( quick_seed = ( QUICK_A * quick_seed + QUICK_B ) ) << 16 ) / Integer.MAX_VALUE ) < 0 ? -( ( quick_seed << 16 ) / Integer.MAX_VALUE )
		        : ( ( quick_seed << 16 ) / Integer.MAX_VALUE ) )
		        % max;

		return min;
	}

	// -------------------------------------------------------------------------
	// Particle System Handlers
	// -------------------------------------------------------------------------

	/**
	 * Reset, clean up and pre-allocate memory. This function is provided to assure reserved memory
	 * for particles.
	 */
	public static final void particle_system_initialize()
	{
		// Every per-emitter array has PASY_MAX, 32, entries; an emitter's handle is its index in
		// all of them.
		pasy_active = new boolean[ PASY_MAX ];
		pasy_x = new int[ PASY_MAX ];
		pasy_y = new int[ PASY_MAX ];
		pasy_sprite = new AnimatedSprite[ PASY_MAX ];
		pasy_data = new int[ PASY_MAX ][];
		pasy_particle = new int[ PASY_MAX ][][];

		int i = PASY_MAX;

		while( --i >= 0 )
		{
			// Attribute rows are allocated once here and overwritten by particle_generate;
			// particle rows are allocated on each generate call instead.
			pasy_data[ i ] = new int[ PASY_ATTR_COUNT ];
		}

		// Define de limit of an oversize zone. Just in case where particles can
		// re-enter to viewport.
		PASY_BOX_MIN_X = ( -Game.TILE_SIZE ) << 10;
		PASY_BOX_MIN_Y = ( -Game.TILE_SIZE ) << 10;

		// The right and bottom limits sit one tile past the screen edge, in the same 10-bit fixed
		// point as particle positions: a screen W pixels wide gives (W + TILE_SIZE) * 1024.
		PASY_BOX_MAX_X = ( MainMIDlet.Screen_width + Game.TILE_SIZE ) << 10;
		PASY_BOX_MAX_Y = ( MainMIDlet.Screen_height + Game.TILE_SIZE ) << 10;
	}

	/**
	 * Release memory and nullify Particles.
	 */
	public static final void particle_system_finalize()
	{
		// Drops every reference so the memory can be reclaimed; afterwards the arrays are null, so
		// particle_system_initialize has to run again before any other particle method.
		clear_references_safely( pasy_sprite );

		pasy_sprite = null;
		pasy_active = null;

		clear_references_safely( pasy_data );

		pasy_data = null;

		int i = 0;

		// Each emitter's particle rows are cleared before the outer array, emptying every level of
		// the nested arrays.
		for( ; i < pasy_particle.length; i++ )
		{
			clear_references_safely( pasy_particle[ i ] );

			pasy_particle[ i ] = null;
		}

		clear_references_safely( pasy_particle );

		pasy_particle = null;

		pasy_data = null;
		pasy_x = null;
		pasy_y = null;
	}

	/**
	 * Register a new particle emitter and forces the system to follow emitter specifications.
	 * 
	 * @param emitter_x
	 *            x coordinate to place the new particles emitter.
	 * 
	 * @param emitter_y
	 *            y coordinate to place the new particles emitter.
	 * 
	 * @param emitter_data
	 *            with values defined in PASY_*
	 */
	public static final int particle_generate( int emitter_x, int emitter_y,
	        int emitter_data[], AnimatedSprite sprite )
	{
		// Scans from the highest slot down: the first inactive slot wins at once, otherwise the
		// active one with the smallest remaining PASY_DURATION is reused. The returned index is
		// the handle for particle_set_pos, particle_set_box, particle_kill and particle_terminate.
		int i = PASY_MAX;
		int lowest_index = -1;
		// An active slot is only taken over if its duration is below this start value.
		int lowest_time = PASY_INFINITE;

		// take a free slot, or the one closest to expire
		while( --i >= 0 )
		{
			if( !pasy_active[ i ] )
			{
				lowest_index = i;

				break;
			}

			if( pasy_data[ i ][ PASY_DURATION ] < lowest_time )
			{
				lowest_time = pasy_data[ i ][ PASY_DURATION ];
				lowest_index = i;
			}
		}

		i = lowest_index;

		// Taking over an active slot discards its particles, since the particle rows are replaced
		// below.
		pasy_active[ i ] = true;
		pasy_x[ i ] = emitter_x;
		pasy_y[ i ] = emitter_y;
		pasy_sprite[ i ] = sprite;

		// Copies all PASY_ATTR_COUNT attributes, so emitter_data needs at least 22 entries; the
		// caller's array itself is not kept.
		i = PASY_ATTR_COUNT;

		while( --i >= 0 )
		{
			pasy_data[ lowest_index ][ i ] = emitter_data[ i ];
		}

		// The spawn clock starts at zero, so the first particle appears once more than PASY_RATE
		// milliseconds have accumulated.
		pasy_data[ lowest_index ][ PASY_RATE_TICK ] = 0;

		// A negative PASY_ANIM_DEAD means no death animation and no time reserved for one;
		// otherwise the sprite's duration for that animation is reserved.
		if( emitter_data[ PASY_ANIM_DEAD ] < 0 )
		{
			pasy_data[ lowest_index ][ PASY_ANIM_DEAD_DURATION ] = 0;
		}
		else
		{
			pasy_data[ lowest_index ][ PASY_ANIM_DEAD_DURATION ] = sprite.anim_duration[ emitter_data[ PASY_ANIM_DEAD ] ];
		}

		// Extends the life range by the death animation so it plays within each lifetime. With
		// LIFE_MIN 500, LIFE_MAX 800 and a 200 ms death animation, lives become 700 to 1000 ms: a
		// particle moves until 200 ms remain, then plays the death animation.
		pasy_data[ lowest_index ][ PASY_LIFE_MIN ] += pasy_data[ lowest_index ][ PASY_ANIM_DEAD_DURATION ];
		pasy_data[ lowest_index ][ PASY_LIFE_MAX ] += pasy_data[ lowest_index ][ PASY_ANIM_DEAD_DURATION ];

		// The OR is non-zero when either force is non-zero, which switches on force integration in
		// particle_system_process.
		if( ( pasy_data[ lowest_index ][ PASY_FORCE_X ] | pasy_data[ lowest_index ][ PASY_FORCE_Y ] ) != 0 )
		{
			pasy_data[ lowest_index ][ PASY_FLAGS ] |= PASY_FLAG_FORCES;
		}

		// New particle rows start zeroed, so every particle begins with no life and is spawned by
		// particle_system_process as the rate allows.
		pasy_particle[ lowest_index ] = new int[ emitter_data[ PASY_QUANTITY ] ][];

		/* Create Particles into slot */
		for( i = ( emitter_data[ PASY_QUANTITY ] ); --i >= 0; )
		{
			pasy_particle[ lowest_index ][ i ] = new int[ PASY_DATA_COUNT ];
		}

		return lowest_index;
	}

	/**
	 * Starts the primitive effect at the given position. Types 0 and 1 follow the player direction,
	 * type 2 uses the opposite one. Returns -1 for an unknown type.
	 */
	public static final int primitive_particle_generate( int effect_x, int effect_y, int particle_type,
	        AnimatedSprite sprite )
	{
		// Type 2 stores the reverse of the player's direction, any non-zero direction becoming 0
		// and zero becoming 1, with the color 0xFF0000.
		if( particle_type != 0 && particle_type != 1 )
		{
			if( particle_type == 2 )
			{
				primitive_effect_direction = ( Entity.player.direction != '\0' ) ? 0 : 1;
				primitive_effect_x = effect_x;
				primitive_effect_y = effect_y;
				primitive_effect_time = Game.current_time_mills;
				primitive_effect_color = 0xFF0000;

				return 0;
			}

			return -1;
		}

		// Types 0 and 1 copy the player's direction as is; type 1 uses 0xFF0000 and type 0 uses
		// 0x94F57D.
		primitive_effect_direction = Entity.player.direction;
		primitive_effect_x = effect_x;
		primitive_effect_y = effect_y;
		// primitive_particle_system_paint measures its 300 ms window from this start time.
		primitive_effect_time = Game.current_time_mills;

		if( particle_type == 1 )
		{
			primitive_effect_color = 0xFF0000;
		}
		else
		{
			primitive_effect_color = 0x94F57D;
		}

		return 0;
	}

	/**
	 * Moves the emitter origin; particles are stored relative to it and painted after translating
	 * by it, so they all move along at once.
	 */
	public static final void particle_set_pos( int emitter_index, int x, int y )
	{
		pasy_x[ emitter_index ] = x;
		pasy_y[ emitter_index ] = y;
	}

	/**
	 * Sets the spawn box in pixels relative to the emitter origin; particle_system_process picks
	 * each new particle's position inside it and converts it to 10-bit fixed point, so only later
	 * spawns are affected.
	 */
	public static final void particle_set_box( int emitter_index, int box_left,
	        int box_top, int box_right, int box_bottom )
	{
		pasy_data[ emitter_index ][ PASY_FROM_X ] = box_left;
		pasy_data[ emitter_index ][ PASY_FROM_Y ] = box_top;
		pasy_data[ emitter_index ][ PASY_TO_X ] = box_right;
		pasy_data[ emitter_index ][ PASY_TO_Y ] = box_bottom;
	}

	/**
	 * Immediately kill Particles into emitter_index slot and erase from memory.
	 * 
	 * @param emitter_index
	 *            Index number of the Particles emitter.
	 */
	public static final void particle_kill( int emitter_index )
	{
		// Removes the emitter at once, without death animations; the slot is free for the next
		// particle_generate.
		pasy_active[ emitter_index ] = false;
		pasy_particle[ emitter_index ] = null;
	}

	/**
	 * Kills Particles emited by giving emitter_index.
	 * 
	 * @param emitter_index
	 *            Index number of the Particles emitter.
	 */
	public static final void particle_terminate( int emitter_index )
	{
		// Ends emission but lets living particles finish: with PASY_DURATION at 0 nothing new is
		// spawned, and particle_system_process frees the slot once no particle is alive.
		pasy_data[ emitter_index ][ PASY_DURATION ] = 0;
	}

	// -------------------------------------------------------------------------
	// Particle Process/Paint
	// -------------------------------------------------------------------------

	/**
	 * Moves all particles, kills the ones out of the box and regenerates dead ones.
	 */
	public static final void particle_system_process( int delta_time, int cam_x,
	        int cam_y )
	{
		// A particle's PASY_LIFE decides its state: above the death duration it moves, between
		// that and zero it plays the death animation, and at zero or below it waits to be spawned
		// again.
		int i = PASY_MAX;
		int j = 0;
		int fricc = 0;
		int forcex = 0;
		int forcey = 0;
		int flags = 0;
		int dead_duration = 0;
		boolean emitter_is_ontime = false;

		/* Process all Particles Emitters */
		while( --i >= 0 )
		{
			if( !pasy_active[ i ] )
			{
				continue;
			}

			// Each step the emitter's remaining time shrinks, the spawn clock grows by the elapsed
			// time and the spawn interval shrinks by PASY_RATE_DECRESE.
			pasy_data[ i ][ PASY_DURATION ] -= delta_time;
			dead_duration = pasy_data[ i ][ PASY_ANIM_DEAD_DURATION ];
			pasy_data[ i ][ PASY_RATE_TICK ] += delta_time;
			pasy_data[ i ][ PASY_RATE ] -= pasy_data[ i ][ PASY_RATE_DECRESE ];

			/* Apply force to all particles into Emitter */
			if( ( pasy_data[ i ][ PASY_FLAGS ] & PASY_FLAG_FORCES ) != 0 )
			{
				// Force is scaled per 64 ms of elapsed time: a FORCE_Y of 128 at delta 32 adds 128
				// * 32 >> 6 = 64 to each vertical speed, 64/1024 of a pixel per step.
				forcex = ( ( pasy_data[ i ][ PASY_FORCE_X ] * delta_time ) >> 6 );
				forcey = ( ( pasy_data[ i ][ PASY_FORCE_Y ] * delta_time ) >> 6 );
			}

			/* Apply Friction */
			if( pasy_data[ i ][ PASY_FRICTION ] != 0 )
			{
				// A friction of 0 means none; any other value is applied below as speed * value >>
				// 10.
				fricc = pasy_data[ i ][ PASY_FRICTION ];
			}

			flags = pasy_data[ i ][ PASY_FLAGS ];
			// Once the duration runs out nothing new is spawned, but living particles carry on.
			emitter_is_ontime = ( pasy_data[ i ][ PASY_DURATION ] > 0 );

			// j starts at the particle count and loses one for each particle that stays dead this
			// step, so it ends as the number still moving, dying or just spawned.
			j = pasy_data[ i ][ PASY_QUANTITY ];

			for( int k = ( pasy_data[ i ][ PASY_QUANTITY ] ); --k >= 0; )
			{
				/* Check if Particle is out of the world box limits */
				if( ( PASY_FLAG_AUTO_KILL & flags ) != 0 )
				{
					// An escaped particle gets zero life, which the subtraction below makes
					// negative, so it skips the death animation and becomes ready for spawning.
					if( ( PASY_FLAG_KILL_BOTTOM & flags ) != 0
					        && ( ( pasy_particle[ i ][ k ][ PASY_Y ] > PASY_BOX_MAX_Y ) ) )
					{
						pasy_particle[ i ][ k ][ PASY_LIFE ] = 0;
					}

					if( ( PASY_FLAG_KILL_TOP & flags ) != 0
					        && ( ( pasy_particle[ i ][ k ][ PASY_Y ] < PASY_BOX_MIN_Y ) ) )
					{
						pasy_particle[ i ][ k ][ PASY_LIFE ] = 0;
					}

					if( ( PASY_FLAG_KILL_LEFT & flags ) != 0
					        && ( ( pasy_particle[ i ][ k ][ PASY_X ] < PASY_BOX_MIN_X ) ) )
					{
						pasy_particle[ i ][ k ][ PASY_LIFE ] = 0;
					}

					if( ( PASY_FLAG_KILL_RIGHT & flags ) != 0
					        && ( ( pasy_particle[ i ][ k ][ PASY_X ] > PASY_BOX_MAX_X ) ) )
					{
						pasy_particle[ i ][ k ][ PASY_LIFE ] = 0;
					}
				}

				pasy_particle[ i ][ k ][ PASY_LIFE ] -= delta_time;

				/*
				 * Regular moving particle, apply forces, move pixels and friction.
				 */
				if( pasy_particle[ i ][ k ][ PASY_LIFE ] > dead_duration )
				{
					// PASY_DELTA is the time into the current animation, which
					// particle_system_paint uses to pick the frame.
					pasy_particle[ i ][ k ][ PASY_DELTA ] += delta_time;

					/* Apply force to each particle */
					if( ( pasy_data[ i ][ PASY_FLAGS ] & PASY_FLAG_FORCES ) != 0 )
					{
						pasy_particle[ i ][ k ][ PASY_SPEED_X ] += forcex;
						pasy_particle[ i ][ k ][ PASY_SPEED_Y ] += forcey;
					}

					/* Apply Friction */
					if( pasy_data[ i ][ PASY_FRICTION ] != 0 )
					{
						// With PASY_FRICTION 960 a speed of 2048 becomes 2048 * 960 >> 10 = 1920.
						pasy_particle[ i ][ k ][ PASY_SPEED_X ] = ( pasy_particle[ i ][ k ][ PASY_SPEED_X ]
						        * fricc ) >> 10;
						pasy_particle[ i ][ k ][ PASY_SPEED_Y ] = ( pasy_particle[ i ][ k ][ PASY_SPEED_Y ]
						        * fricc ) >> 10;
					}

					/* Move particles */
					pasy_particle[ i ][ k ][ PASY_X ] += pasy_particle[ i ][ k ][ PASY_SPEED_X ];
					pasy_particle[ i ][ k ][ PASY_Y ] += pasy_particle[ i ][ k ][ PASY_SPEED_Y ];

					// Camera offsets are added unscaled to the 10-bit fixed-point position, so an
					// offset of 1024 moves a particle one pixel.
					if( cam_x != 0 )
					{
						pasy_particle[ i ][ k ][ PASY_X ] += cam_x;
					}

					if( cam_y != 0 )
					{
						pasy_particle[ i ][ k ][ PASY_Y ] += cam_y;
					}
				}
				/*
				 * Particle is playing its dead animation.
				 */
				else if( pasy_particle[ i ][ k ][ PASY_LIFE ] > 0 )
				{
					// On the first step inside the death window, when life plus this step's time
					// was still at least the death duration, PASY_DELTA restarts so the death
					// animation begins at its first frame.
					if( ( pasy_particle[ i ][ k ][ PASY_LIFE ] + delta_time ) >= dead_duration )
					{
						pasy_particle[ i ][ k ][ PASY_DELTA ] = 0;
					}

					pasy_particle[ i ][ k ][ PASY_DELTA ] += delta_time;
				}
				/*
				 * Particle was dead, so... re-use their memory for another particle.
				 */
				else
				{
					// A dead particle is spawned again only when the spawn clock has passed the
					// interval and the emitter is still on time. Each spawn takes one interval off
					// the clock, so a clock of 250 with an interval of 100 spawns two particles
					// this step and keeps 50.
					if( ( ( pasy_data[ i ][ PASY_RATE_TICK ] ) > pasy_data[ i ][ PASY_RATE ] )
					        && ( emitter_is_ontime ) )
					{
						if( pasy_particle[ i ][ k ][ PASY_GENERATED ] == 0 )
						{
							// With NO_REGENERATE the particle is marked, so the next time it is
							// dead it counts as finished instead of spawning again.
							if( ( PASY_FLAG_NO_REGENERATE & flags ) != 0 )
							{
								pasy_particle[ i ][ k ][ PASY_GENERATED ] = 1;
							}

							pasy_data[ i ][ PASY_RATE_TICK ] -= pasy_data[ i ][ PASY_RATE ];

							// Spawn position is a random pixel inside the box, shifted into 10-bit
							// fixed point.
							pasy_particle[ i ][ k ][ PASY_X ] = rand(
							        pasy_data[ i ][ PASY_FROM_X ],
							        pasy_data[ i ][ PASY_TO_X ] ) << 10;
							pasy_particle[ i ][ k ][ PASY_Y ] = rand(
							        pasy_data[ i ][ PASY_FROM_Y ],
							        pasy_data[ i ][ PASY_TO_Y ] ) << 10;

							// Initial speed scales with this step's time: a random 100 at delta 32
							// gives (100 * 32 >> 6) * 2 = 100.
							pasy_particle[ i ][ k ][ PASY_SPEED_X ] = ( ( rand(
							        pasy_data[ i ][ PASY_SPEED_MIN_X ],
							        pasy_data[ i ][ PASY_SPEED_MAX_X ] ) * delta_time ) >> 6 ) * 2;
							pasy_particle[ i ][ k ][ PASY_SPEED_Y ] = ( ( rand(
							        pasy_data[ i ][ PASY_SPEED_MIN_Y ],
							        pasy_data[ i ][ PASY_SPEED_MAX_Y ] ) * delta_time ) >> 6 ) * 2;

							// Applies one step of movement right at spawn.
							pasy_particle[ i ][ k ][ PASY_X ] += pasy_particle[ i ][ k ][ PASY_SPEED_X ];
							pasy_particle[ i ][ k ][ PASY_Y ] += pasy_particle[ i ][ k ][ PASY_SPEED_Y ];

							// Life is drawn from the range particle_generate extended, so it
							// includes the death animation time.
							pasy_particle[ i ][ k ][ PASY_LIFE ] = rand(
							        pasy_data[ i ][ PASY_LIFE_MIN ],
							        pasy_data[ i ][ PASY_LIFE_MAX ] );
							pasy_particle[ i ][ k ][ PASY_DELTA ] = 0;
						}
						/*
						 * If Particle is already generated, no more particles are considered.
						 */
						else
						{
							j--;
						}
					}
					else
					{
						j--;
					}
				}
			}

			/* Emitter expired and none of its particles is alive anymore */
			if( !emitter_is_ontime && ( j == 0 ) )
			{
				// The slot is only marked inactive; its arrays stay allocated until
				// particle_generate reuses it.
				pasy_active[ i ] = false;
			}
		}
	}

	/**
	 * 
	 * @param cam_x
	 * @param cam_y
	 */
	public static final void particle_system_paint( int cam_x, int cam_y )
	{
		// Painting works through translations: first by minus the camera, then by each emitter
		// origin, so particle coordinates are relative to their emitter.
		int i = PASY_MAX;
		int j;

		MainCanvas.graphics.translate( -cam_x, -cam_y );

		while( --i >= 0 )
		{
			if( !pasy_active[ i ] )
			{
				continue;
			}

			final AnimatedSprite sprite = pasy_sprite[ i ];
			final int dead_duration = pasy_data[ i ][ PASY_ANIM_DEAD_DURATION ];

			// Draw particles
			MainCanvas.graphics.translate( pasy_x[ i ], pasy_y[ i ] );

			j = pasy_data[ i ][ PASY_QUANTITY ];

			while( --j >= 0 )
			{
				if( pasy_particle[ i ][ j ][ PASY_LIFE ] > 0 )
				{
					// A particle whose life is at or below the death duration is drawn with the
					// death animation; PASY_DELTA gives the time into whichever animation applies.
					int anim = ( pasy_particle[ i ][ j ][ PASY_LIFE ] > dead_duration ) ? pasy_data[ i ][ PASY_ANIM_ID ]
					        : pasy_data[ i ][ PASY_ANIM_DEAD ];

					// Positions are 10-bit fixed point; >> 10 turns 5120 into pixel 5.
					sprite.paint( MainCanvas.graphics,
					        ( pasy_particle[ i ][ j ][ PASY_X ] >> 10 ),
					        ( pasy_particle[ i ][ j ][ PASY_Y ] >> 10 ), anim,
					        sprite.anim_process( anim, pasy_particle[ i ][ j ][ PASY_DELTA ] ) );
				}
			}

			// Undoes the emitter translation before the next emitter.
			MainCanvas.graphics.translate( -pasy_x[ i ], -pasy_y[ i ] );
		}

		// Translating by minus the current translation returns the origin to zero, whatever
		// offsets were applied before.
		MainCanvas.graphics.translate(
		        -MainCanvas.graphics.getTranslateX(),
		        -MainCanvas.graphics.getTranslateY() );
	}

	public static final void primitive_particle_system_paint(int cam_x,
	        int cam_y)
	{
		final long niter;
		// Returns at once when more than 300 ms have passed since primitive_particle_generate
		// stored primitive_effect_time.
		if(Game.current_time_mills > primitive_effect_time + 300)
			return;

		// Counts the 50 ms steps elapsed since the effect started, 0 to 6 inside the window.
		niter = (Game.current_time_mills - primitive_effect_time) / 50;

		// Makes the color stored by primitive_particle_generate the current drawing color.
		MainCanvas.graphics.setColor(primitive_effect_color);

		int direction = primitive_effect_direction;
	}
	
	/**
	 * Reads a UTF-16LE text resource, one string per line.
	 */
	public static final String[] resourceReadLang( String s )
	{
		// Reads the resource twice: the first pass only counts strings so the array can be sized,
		// the second fills it. Each character is a little-endian 16-bit unit from
		// resourceReadUnicode.
		try
		{
			StringBuffer res = new StringBuffer(  );
			DataInputStream dis = new DataInputStream( MainMIDlet.midlet.getResourceAsStream( s ) );

			// skip the byte order mark
			resourceReadUnicode( dis );

			int prev = 0;
			int c;

			int nbStrings = 0;
			// At the top of each round cur holds the previous character; prev ends holding the
			// last character before the end of the stream.
			for( int cur = 0; cur != -1; cur = c )
			{
				c = resourceReadUnicode( dis );

				// each line break ends a string
				if( ( c == '\n' ) || ( c == '\r' ) )
				{
					// A carriage return reads one more unit, the line feed expected after it, so a
					// CR LF pair counts as one break.
					if( c == '\r' )
						c = resourceReadUnicode( dis );
					nbStrings++;
				}
				prev = cur;
			}
	
			// A last line with no trailing break still counts as a string.
			if( ( prev != '\n' ) && ( prev != '\r' ) )
				nbStrings++;
			dis.close();
	
			// Opens the resource again for the second pass and skips its byte order mark once
			// more.
			dis = new DataInputStream( MainMIDlet.midlet.getResourceAsStream( s ) );

			// skip the byte order mark
			resourceReadUnicode( dis );
	
			String[] strs = new String[ nbStrings ];
	
			for( int i = 0 ; i < nbStrings; i++ )
			{
				res = new StringBuffer(  );
				// A line break left over from the previous line is skipped before the string is
				// read.
				c = resourceReadUnicode( dis );
				// dos2unix
				if( ( c == '\n' ) || ( c == '\r' ) )
					c = resourceReadUnicode( dis );
				for( ; ( c != -1 ) && ( c != '\n' ) && ( c != '\r' ); c = resourceReadUnicode(
				        dis ) )
				{
					// For the units a, backslash, n, b the string becomes a, line break, b: the
					// unit after the backslash is read and dropped.
					if( c == '\\' )
					{
						// an escaped character becomes a line break
						resourceReadUnicode( dis );
						c = '\n';
					}
					res.append( (char) c );
				}
				strs[ i ] = res.toString();
			}
			dis.close();
			return strs;
		}
		catch( Exception ex )
		{
			// On failure returns an array whose every entry is the exception text, 5 entries for
			// the path /lang.txt and 57 for any other, so callers indexing it get text instead of
			// null.
			ex.printStackTrace();

			int j = 57;
			if(s == "/lang.txt")
				j = 5;
			String[] res = new String[ j ];

			for( int k = 0 ; k < j; k++ )
			{
				res[k] = "ex "+ex;
			}
			return res;
		}
	}

	/**
	 * Reads a little endian 16 bit character, -1 at end of stream.
	 */
	public static final int resourceReadUnicode( DataInputStream dis )
	{
		int low;
		int high;

		try
		{
			// Low byte first: bytes 0x41 then 0x00 give 0x0041. End of stream at either byte
			// returns -1, so a lone trailing byte is dropped.
			low = dis.read();

			if( low < 0 )
				return -1;
			high = dis.read();
		}
		catch( Throwable t )
		{
			// A read error also ends the text, as -1.
			t.printStackTrace();
			return -1;
		}

		if( high < 0 )
			return -1;

		return ( ( high & 255 ) << 8 ) | ( low & 255 );
	}

	// -------------------------------------------------------------------------
	// Load/Save Stuff
	// -------------------------------------------------------------------------

	public static void loadText(String filename)
    {
        // Delegates with encoding 0.
        loadText(filename, 0);
    }

	/**
	 * Loads the strings of a language file: a short count followed by UTF strings.
	 */
    public static void loadText(String filename, int encoding)
    {
        InputStream iStream = null;
        DataInputStream dIStream = null;
        int i;
        try
        {
            // LANG is cleared first, so a failed load leaves it null instead of holding the
            // previous language.
            LANG = null;

            iStream = MainMIDlet.midlet.getResourceAsStream(filename);
            if(iStream == null){
                // A missing resource becomes an IOException so it takes the same path as a read
                // error.
                throw new IOException() ;
            }

            dIStream = new DataInputStream(iStream);

            //read the string count
            short numStrings = dIStream.readShort();

            //create the array to store the strings
            LANG = new String[numStrings];

            //read in each string
            for(i = 0; i < numStrings; i++) 
            {
                    // readShort has read a big-endian 16-bit count; each readUTF reads a 2-byte
                    // length followed by modified UTF-8 data.
                    LANG[i] = dIStream.readUTF();
            }
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            // Closes both streams in separate attempts, so a failure closing one still lets the
            // other be closed.
            for(i = 0; i < 2; i++)
            {
                try
                {
                    if(i == 0)
                    {
                        if(iStream != null)
                        {
                            iStream.close();
                            iStream = null;
                        }
                    }
                    else if(i == 1)
                    {
                        if(dIStream != null)
                        {
                            dIStream.close();
                            dIStream = null;
                        }
                    }

                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Loads the strings and the localized menu images of the given language.
	 */
	public static final void lang_init( byte agame_lang )
	{
		// Sets LANG_COUNT, which bounds the requested index.
		get_langs();

		try
		{
			// Indices outside 0 to LANG_COUNT - 1, such as the -1 of LANG_DEFAULT, fall back to 0.
			if(agame_lang < 0 || agame_lang >= LANG_COUNT)
				agame_lang = 0;
			
			// The file name is /l10 followed by the index plus one: index 0 loads /l101.dat and
			// index 5 loads /l106.dat.
			loadText(LANG_BIN + (agame_lang+1) + ".dat");

			// If loadText failed, LANG is null here; the resulting exception is caught below and
			// game_lang stays unchanged.
			string_count = LANG.length;

			for( int j = 0; j < string_count; j++ )
			{
				// Question marks become apostrophes, and the two-character text backslash n
				// becomes a real line break.
				LANG[ j ] = replace( LANG[ j ], "?", "'" );
				LANG[ j ] = replace( LANG[ j ], "\\n", "\n" );
				LANG[ j ] = replace( LANG[ j ], "\\?", "\n" );
			}

			// game_lang changes only after the strings have loaded.
			game_lang = agame_lang;

			try
			{

				Bitmap moreBmp;

				Bitmap inviteBmp;

				// Picks the localized images of the two menu buttons for indices 1 to 5; any other
				// index, 0 included, takes the _en drawables.
				if( game_lang == 1 )
				{
					moreBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.more_es ) ).getBitmap();
					inviteBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.invite_es ) ).getBitmap();
				}
				else if( game_lang == 2 )
				{
					moreBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.more_de ) ).getBitmap();
					inviteBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.invite_de ) ).getBitmap();
				}
				else if( game_lang == 3 )
				{
					moreBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.more_fr ) ).getBitmap();
					inviteBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.invite_fr ) ).getBitmap();
				}
				else if( game_lang == 4 )
				{
					moreBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.more_it ) ).getBitmap();
					inviteBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.invite_it ) ).getBitmap();
				}
				else if( game_lang == 5 )
				{
					moreBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.more_pt ) ).getBitmap();
					inviteBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.invite_pt ) ).getBitmap();
				}
				else
				{
					moreBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.more_en ) ).getBitmap();
					inviteBmp = ( (BitmapDrawable) MainMIDlet.midlet.getResources().getDrawable(
					        R.drawable.invite_en ) ).getBitmap();
				}

				// Image failures are caught here on their own, so the strings loaded above stay in
				// use.
				Menu.moreapps = new com.talritia.b10vilgax.Image( moreBmp );
				Menu.share = new com.talritia.b10vilgax.Image( inviteBmp );
			}
			catch( Throwable ex2 )
			{
				ex2.printStackTrace();
			}
		}
		catch( Throwable ex )
		{
			ex.printStackTrace();
		}
	}

	/** Replaces target by replace in source String. */
	public static String replace( String source, final String target,
	        final String replace )
	{
		// Returns the same object when target does not occur; target must not be empty.
		if( source.indexOf( target, 0 ) < 0 )
		{
			// didn't find it in the String
			return source;
		}

		int endOfLastMatch = 0;
		int match = 0;
		String output = new String();

		// Appends each slice before a match followed by replace, then continues after the match:
		// replace("a?b?", "?", "'") gives a'b'.
		while( ( match = source.indexOf( target, endOfLastMatch ) ) >= 0 )
		{
			// next slice
			output = output.concat( source.substring( endOfLastMatch, match ) ).concat( replace );
			endOfLastMatch = match + target.length();
		}

		// Appends whatever follows the last match.
		output = output.concat( source.substring( endOfLastMatch ) );

		return output;
	}

	/**
	 * The language count is fixed at NUM_LANG, 6.
	 */
	public static final void get_langs()
	{
		LANG_COUNT = NUM_LANG;
	}

	/** Return a language string, null if the index is past the loaded strings. */
	public static final String lang_get( int what_text )
	{
		// Indexes LANG directly; string_count is 0 until a language loads, so every lookup returns
		// null before that.
		return ( what_text < string_count ) ? LANG[ what_text ] : null;
	}

	/**
	 * Decodes each byte as one ISO-8859-1 character; if decoding fails the fixed text err 2 is
	 * returned.
	 */
	static String createIsoString(byte[] what)
    {
        try
        {
            return new String(what, "ISO8859_1"); 
        }
        catch(Throwable t)
        {
            return "err 2";
        }
    }
	
	// -------------------------------------------------------------------------
	// Render functions
	// -------------------------------------------------------------------------

	/**
	 * Loads the font images and the letter metrics of the given font size.
	 * 
	 * @param fontSize
	 *            FONT_SIZE_*
	 */
	public static final void load_font( int fontSize )
	{
		// The per-size tables are allocated on the first call; later calls replace only the
		// entries of the requested size.
		if( font_count == null )
		{
			font_count = new int[ FONT_COUNT ];
			font_x = new short[ FONT_COUNT ][];
			font_y = new short[ FONT_COUNT ][];
			font_w = new byte[ FONT_COUNT ][];
			font_h = new byte[ FONT_COUNT ][];
			img_font = new Image[ FONT_COUNT ][];
		}

		// cancel any other loaded font
		img_font[ fontSize ] = new Image[ FONT_COLOR_COUNT[ fontSize ] ];

		int i = 0;

		// One image per color; color i is loaded with palette i - 1 in pallettize, so color 0
		// keeps the image's own palette. For the small size the image name is FON1.
		for( ; i < FONT_COLOR_COUNT[ fontSize ]; i++ )
		{
			img_font[ fontSize ][ i ] = load_image( PNG_FONT + fontSize, i );
		}

		InputStream fontInfo = null;

		try
		{
			// Metrics come from the density folder that matches the screen, e.g. mid/FON1.fnt for
			// the small font on a mid screen.
			String alt = "mid/";
			
			if(MainMIDlet.ANDROID_HUGE)
				alt = "huge/";
			else if(MainMIDlet.ANDROID_HIGH)
				alt = "high/";
			else if(MainMIDlet.ANDROID_MID_HIGH)
				alt = "mid-high/";
			
            fontInfo = MainMIDlet.midlet.getResourceAsStream(alt + PNG_FONT + fontSize + ".fnt");
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}

		DataInputStream fontInfoX = new DataInputStream( fontInfo );
		try
		{
			// Format: one unsigned count byte, then five unsigned bytes per glyph: character code,
			// x and y in the font image, width and height.
			font_count[ fontSize ] = fontInfoX.readUnsignedByte();
			int c;
			// Tables have 255 entries indexed by character code, so only codes 0 to 254 can have
			// metrics.
			font_x[ fontSize ] = new short[ 255 ];
			font_y[ fontSize ] = new short[ 255 ];
			font_w[ fontSize ] = new byte[ 255 ];
			font_h[ fontSize ] = new byte[ 255 ];
			
			// metrics are stored for the mid resolution
			int j = 1;
			
			// Scale factor for the metrics: 1 on mid, 2 on mid-high and high, 3 on huge; a stored
			// width of 6 becomes 18 on huge.
			if(MainMIDlet.ANDROID_HUGE)
				j = 3;
			else if(MainMIDlet.ANDROID_MID_HIGH || MainMIDlet.ANDROID_HIGH)
				j = 2;

			for( i = 0; i < font_count[ fontSize ]; i++ )
			{
				c = fontInfoX.readUnsignedByte();
				font_x[ fontSize ][ c ] = (short) ( fontInfoX.readUnsignedByte() * j );
				font_y[ fontSize ][ c ] = (short) ( fontInfoX.readUnsignedByte() * j );
				font_w[ fontSize ][ c ] = (byte) ( fontInfoX.readUnsignedByte() * j );
				font_h[ fontSize ][ c ] = (byte) ( fontInfoX.readUnsignedByte() * j );
			}

			// The reference size is taken from 'A'.
			FONT_WIDTH = font_w[ fontSize ][ 'A' ];
			FONT_HEIGHT = font_h[ fontSize ][ 'A' ];
			fontInfoX.close();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		// Always switches back to FONT_SIZE_DEFAULT, whichever size was loaded, so that size's
		// tables must be loaded too.
		set_font_size( FONT_SIZE_DEFAULT );
	}

	/** Sets the current font size and updates the reference letter size. */
	public static void set_font_size( int font_Size_ )
	{
		// Sizes above the last one, 3, are clamped to it.
		if( font_Size_ >= FONT_COUNT )
		{
			font_Size_ = ( FONT_COUNT - 1 );
		}

		font_size = font_Size_;

		// Score and combo sizes, 2 and 3, are measured by the digit '0'; the other sizes by 'A'.
		if( font_size >= FONT_SIZE_SCORE )
		{
			FONT_WIDTH = font_w[ font_size ][ '0' ];
			FONT_HEIGHT = font_h[ font_size ][ '0' ];
		}
		else
		{
			FONT_WIDTH = font_w[ font_size ][ 'A' ];
			FONT_HEIGHT = font_h[ font_size ][ 'A' ];
		}

		// Overrides any height set with string_set_line_height, so that call has to follow this
		// one.
		scroll_line_height = FONT_HEIGHT;
	}

	/** Sets the current font color, limited to the colors of the current size. */
	public static void set_font_color( int font_Color_ )
	{
		// Every size has one color in FONT_COLOR_COUNT, so any request, such as 2, becomes color
		// 0.
		font_color = ( font_Color_ >= FONT_COLOR_COUNT[ font_size ] ) ? FONT_COLOR_COUNT[ font_size ] - 1
		        : font_Color_;
	}

	/** Returns the width of a string in the current font. */
	public static final int string_len( final String s )
	{
		// Sums the glyph widths of the current size; the extra letter spacing used while drawing
		// is not included.
		int toReturn = 0;
		final byte[] font_w_ =  Utils.font_w[ font_size ];

		for( int i = s.length(); --i >= 0;)
			toReturn += font_w_[ s.charAt( i )];

		return toReturn;
	}

	// Encapsulate this because very repetitive condition.
	public static final void paint_with( final int rgb_color )
	{
		// The clip is reset to the full screen first, so an earlier clip cannot limit the fill,
		// and it stays that way afterwards.
		MainCanvas.graphics.setColor( rgb_color );
		MainCanvas.graphics.setClip( 0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height );
		MainCanvas.graphics.fillRect( 0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height );
	}

	/**
	 * Fills an ellipse with a gradient from color_2 at its rim to color_1 at its center by drawing
	 * shrinking concentric ellipses; square_side is a minimum size added to both axes.
	 */
	public static final void draw_gradient_circle( Graphics g, int clip_x, int clip_y, int clip_width, int clip_height, int square_side, int color_1, int color_2 )
	{
		// Channels are split into 8-bit values; the deltas are color_1 minus color_2, so
		// subtracting the full delta gives color_2.
		final int r1 = ( color_1 >> 16 );
		final int g1 = ( ( ( color_1 >> 8 ) & 0xFF ) );
		final int b1 = ( ( color_1 ) & 0xFF );
		final int dr = r1 - ( color_2 >> 16 );
		final int dg = g1 - ( ( ( color_2 >> 8 ) & 0xFF ) );
		final int db = b1 - ( ( color_2 ) & 0xFF );

		if( square_side < 0 )
		{
			square_side = 0;
		}

		// The longer side of the clip becomes the long axis; the gradient runs over its length
		// minus square_side.
		final int horizontal_end = ( clip_width >= clip_height ) ? clip_width : clip_height;
		final int vertical_end = ( clip_width >= clip_height ) ? clip_height : clip_width;
		final int steps = horizontal_end - square_side;

		// When square_side covers the whole long axis there is no gradient: one solid ellipse in
		// color_1 is drawn, centered on clip_x, clip_y, with twice the clip sizes as axes.
		if( square_side >= horizontal_end )
		{
			g.setColor( color_1 );

			if( horizontal_end == clip_width )
			{
				g.fillArc( clip_x - horizontal_end, clip_y - vertical_end, horizontal_end << 1, vertical_end << 1, 0, 360 );
			}
			else
			{
				g.fillArc( clip_x - vertical_end, clip_y - horizontal_end, vertical_end << 1, horizontal_end << 1, 0, 360 );
			}
		}
		else
		{
			int vectical_begin = vertical_end - square_side;

			// Steps from the largest ellipse to the smallest, so each inner one paints over the
			// outer. For a 200 by 100 clip, square_side 0 and step 4, the first ellipse is 200 by
			// 100 in color_2, the next 196 by 98, down to a point in color_1, 51 ellipses in all.
			for( int i = steps; i >= 0; i -= GRADIENT_STEP )
			{
				g.setColor( ( ( r1 - ( dr * i / steps ) ) & 0xFF ) << 16 | ( ( ( g1 - ( dg * i / steps ) ) & 0xFF ) << 8 ) | ( ( b1 - ( db * i / steps ) ) & 0xFF ) );

				// Wide clips lay the long axis horizontally, tall ones vertically; both are
				// centered on the middle of the clip.
				if( horizontal_end == clip_width )
				{
					g.fillArc( clip_x + ( clip_width >> 1 ) - ( ( i + square_side ) >> 1 ), clip_y + ( clip_height >> 1 ) - ( ( vectical_begin + square_side ) >> 1 ), i + square_side, vectical_begin + square_side, 0, 360 );
				}
				else
				{
					g.fillArc( clip_x + ( clip_width >> 1 ) - ( ( vectical_begin + square_side ) >> 1 ), clip_y + ( clip_height >> 1 ) - ( ( i + square_side ) >> 1 ), vectical_begin + square_side, i + square_side, 0, 360 );
				}

				// the short axis shrinks proportionally to the long one
				vectical_begin -= ( GRADIENT_STEP * vertical_end ) / horizontal_end;
			}
		}
	}

	/**
	 * Uses the shared GRADIENT_STEP as band thickness.
	 */
	public static final void draw_gradient_fill( boolean hor_vert, int region_x, int region_y, final int clip_width, final int clip_height, final int color_1, final int color_2 )
	{
		draw_gradient_fill(hor_vert,region_x,region_y,clip_width,clip_height,color_1,color_2,GRADIENT_STEP);
	}

	/**
	 * Fills a region with a linear gradient from color_1 to color_2 in bands gradient_step pixels
	 * thick, stacked downwards when hor_vert is true and rightwards otherwise.
	 */
	public static final void draw_gradient_fill( boolean hor_vert, int region_x, int region_y, final int clip_width, final int clip_height, final int color_1, final int color_2,final int gradient_step )
	{
		final int r1 = ( color_1 >> 16 );
		final int g1 = ( ( ( color_1 >> 8 ) & 0xFF ) );
		final int b1 = ( ( color_1 ) & 0xFF );
		final int dr = r1 - ( color_2 >> 16 );
		final int dg = g1 - ( ( ( color_2 >> 8 ) & 0xFF ) );
		final int db = b1 - ( ( color_2 ) & 0xFF );
		// max is the extent plus one; for a height of 99 and step 4 the bands start at 0, 4, ...,
		// 100, band i using color_1 minus i/max of the difference.
		final int max = 1 + ( hor_vert ? clip_height : clip_width );

		if( max > 0 )
		{
			int i;
			for( i = 0; i <= max; i += gradient_step )
			{
				MainCanvas.graphics.setColor( ( ( r1 - ( dr * i / max ) ) & 0xFF ) << 16 | ( ( ( g1 - ( dg * i / max ) ) & 0xFF ) << 8 ) | ( ( b1 - ( db * i / max ) ) & 0xFF ) );

				if( hor_vert )
				{
					MainCanvas.graphics.fillRect( region_x, region_y + i, clip_width, gradient_step );
				}
				else
				{
					MainCanvas.graphics.fillRect( region_x + i, region_y, gradient_step, clip_height );
				}
			}

			// The loop only ends once i is past max, so this extra band at max always follows, in
			// the color of the last band.
			if( i > max )
			{
				if( hor_vert )
				{
					MainCanvas.graphics.fillRect( region_x, region_y + max, clip_width, gradient_step );
				}
				else
				{
					MainCanvas.graphics.fillRect( region_x + max, region_y, gradient_step, clip_height );
				}
			}
		}
	}

	/**
	 * Resets the clip to the whole screen.
	 */
	public static final void clip_all()
	{
		MainCanvas.graphics.setClip( 0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height );
	}

	/**
	 * Draws a framed box: a solid or gradient background, edges tiled from sprite frames and four
	 * corner pieces. In the menu state edges and corners are animated; elsewhere they come from
	 * consecutive frames starting at frame_index.
	 */
	public static final void draw_common_frame( final int pos_x, final int pos_y, final int clip_width, final int clip_height, final int delta_time, AnimatedSprite asprite, int frame_index, final int color_1, final int color_2 )
	{
		clip_all();

		// A negative color_2 means a solid color_1 background, inset by one corner size on every
		// side.
		if( color_2 < 0 )
		{
			MainCanvas.graphics.setColor( color_1 );
			MainCanvas.graphics.fillRect( pos_x + asprite.width[ frame_index ], pos_y + asprite.height[ frame_index ], clip_width - ( asprite.width[ frame_index ] << 1 ), clip_height - ( asprite.height[ frame_index ] << 1 ) );
		}
		else
		{
			// Otherwise two gradients fill the box inset by half a corner: color_1 to color_2 over
			// the top half, then back to color_1 over the bottom half. The minus binds tighter
			// than >>, so the half height is (clip_height - corner height) >> 1.
			draw_gradient_fill( true, pos_x + ( asprite.width[ frame_index ] >> 1 ), pos_y + ( asprite.height[ frame_index ] >> 1 ), ( clip_width - asprite.width[ frame_index ] + 1 ), ( clip_height - asprite.height[ frame_index ] >> 1 ), color_1, color_2, 1 );
			draw_gradient_fill( true, pos_x + ( asprite.width[ frame_index ] >> 1 ), pos_y + ( asprite.height[ frame_index ] >> 1 ) + ( clip_height - asprite.height[ frame_index ] >> 1 ), ( clip_width - asprite.width[ frame_index ] + 1 ), ( clip_height - asprite.height[ frame_index ] >> 1 ), color_2, color_1, 1
			);
		}

		// animated frame for state 32
		if( MainCanvas.current_state == MainCanvas.STATE_MENU )
		{
			// Advances the shared menu frame counter once per frame interval, the duration of
			// animation 4 divided by its frame count; leftover time is dropped when the
			// accumulator resets.
			MainCanvas.menu_frame_dt_acum += delta_time;

			if( MainCanvas.menu_frame_dt_acum > ( asprite.anim_duration[ 4 ] / asprite.frame_count[ 4 ] ) )
			{
				MainCanvas.menu_frame_dt_acum = 0;
				MainCanvas.menu_frame_current++;

				if( MainCanvas.menu_frame_current >= asprite.frame_count[ 4 ] )
				{
					MainCanvas.menu_frame_current = 0;
				}
			}

			// Edges use animations 8 to 11 and corners 4 to 7 at the shared frame, all measured
			// with the width and height of frame 0.
			draw_texture_fill( pos_x + asprite.width[ 0 ], pos_y, clip_width - ( asprite.width[ 0 ] << 1 ), asprite.height[ 0 ], asprite, 8, MainCanvas.menu_frame_current );
			draw_texture_fill( pos_x + asprite.width[ 0 ], pos_y + clip_height - asprite.height[ 0 ], clip_width - ( asprite.width[ 0 ] << 1 ), asprite.height[ 0 ], asprite, 9, MainCanvas.menu_frame_current );
			draw_texture_fill( pos_x, pos_y + asprite.height[ 0 ], asprite.width[ 0 ], clip_height - ( asprite.height[ 0 ] << 1 ), asprite, 10, MainCanvas.menu_frame_current );
			draw_texture_fill( pos_x + clip_width - asprite.width[ 0 ], pos_y + asprite.height[ 0 ], asprite.width[ 0 ], clip_height - ( asprite.height[ 0 ] << 1 ), asprite, 11, MainCanvas.menu_frame_current );
			asprite.paint( MainCanvas.graphics, pos_x, pos_y, 4, MainCanvas.menu_frame_current );
			asprite.paint( MainCanvas.graphics, pos_x + clip_width - asprite.width[ 0 ], pos_y, 5, MainCanvas.menu_frame_current );
			asprite.paint( MainCanvas.graphics, pos_x, pos_y + clip_height - asprite.height[ 0 ], 6, MainCanvas.menu_frame_current );
			asprite.paint( MainCanvas.graphics, pos_x + clip_width - asprite.width[ 0 ], pos_y + clip_height - asprite.height[ 0 ], 7, MainCanvas.menu_frame_current );
		}
		else
		{
			// Static layout: frames frame_index + 4 to + 7 for the top, bottom, left and right
			// edges, and frame_index to + 3 for the top-left, top-right, bottom-left and
			// bottom-right corners.
			draw_texture_fill( pos_x + asprite.width[ frame_index ], pos_y, clip_width - ( asprite.width[ frame_index ] << 1 ), asprite.height[ frame_index ], asprite, frame_index + 4 );
			draw_texture_fill( pos_x + asprite.width[ frame_index ], pos_y + clip_height - asprite.height[ frame_index ], clip_width - ( asprite.width[ frame_index ] << 1 ), asprite.height[ frame_index ], asprite, frame_index + 5 );
			draw_texture_fill( pos_x, pos_y + asprite.height[ frame_index ], asprite.width[ frame_index ], clip_height - ( asprite.height[ frame_index ] << 1 ), asprite, frame_index + 6 );
			draw_texture_fill( pos_x + clip_width - asprite.width[ frame_index ], pos_y + asprite.height[ frame_index ], asprite.width[ frame_index ], clip_height - ( asprite.height[ frame_index ] << 1 ), asprite, frame_index + 7 );
			asprite.draw_frame( MainCanvas.graphics, pos_x, pos_y, frame_index );
			asprite.draw_frame( MainCanvas.graphics, pos_x + clip_width - asprite.width[ frame_index ], pos_y, frame_index + 1 );
			asprite.draw_frame( MainCanvas.graphics, pos_x, pos_y + clip_height - asprite.height[ frame_index ], frame_index + 2 );
			asprite.draw_frame( MainCanvas.graphics, pos_x + clip_width - asprite.width[ frame_index ], pos_y + clip_height - asprite.height[ frame_index ], frame_index + 3 );
		}
	}

	/**
	 * Tiles one frame over a rectangle, clipped to it so the last row or column is cut at the
	 * edge. Rows are filled first when the area is at least as wide as tall, columns otherwise;
	 * the clip stays set to the area afterwards.
	 */
	public static final void draw_texture_fill(final int pos_x, final int pos_y, final int clip_width, final int clip_height, final AnimatedSprite asprite, final int frame_index)
	{
		int screen_x = pos_x;
		int screen_y = pos_y;
		final int width = pos_x + clip_width;
		final int height = pos_y + clip_height;
		final int asprite_width = asprite.width[ frame_index ];
		final int asprite_height = asprite.height[ frame_index ];

		MainCanvas.graphics.setClip( screen_x, screen_y, clip_width, clip_height );

		if( clip_width >= clip_height )
		{
			while( screen_y < height )
			{
				while( screen_x < width )
				{
					// draw_frame_no_clip leaves the clipping to the rectangle set above.
					asprite.draw_frame_no_clip( MainCanvas.graphics, screen_x, screen_y, frame_index );

					screen_x += asprite_width;
				}

				screen_x = pos_x;
				screen_y += asprite_height;
			}
		}
		else
		{
			while( screen_x < width )
			{
				while( screen_y < height )
				{
					asprite.draw_frame_no_clip( MainCanvas.graphics, screen_x, screen_y, frame_index );

					screen_y += asprite_height;
				}

				screen_y = pos_y;
				screen_x += asprite_width;
			}
		}
	}

	/**
	 * Same tiling, but paints animation frame_index at frame inner_frame_index, taking the tile
	 * size from the width and height tables at inner_frame_index.
	 */
	public static final void draw_texture_fill(final int pos_x, final int pos_y, final int clip_width, final int clip_height, final AnimatedSprite asprite, final int frame_index, final int inner_frame_index)
	{
		int screen_x = pos_x;
		int screen_y = pos_y;
		final int width = pos_x + clip_width;
		final int height = pos_y + clip_height;
		final int asprite_width = asprite.width[ inner_frame_index ];
		final int asprite_height = asprite.height[ inner_frame_index ];


		MainCanvas.graphics.setClip( screen_x, screen_y, clip_width, clip_height );

		if( clip_width >= clip_height )
		{
			while( screen_y < height )
			{
				while( screen_x < width )
				{
					asprite.paint( MainCanvas.graphics, screen_x, screen_y, frame_index, inner_frame_index );

					screen_x += asprite_width;
				}

				screen_x = pos_x;
				screen_y += asprite_height;
			}
		}
		else
		{
			while( screen_x < width )
			{
				while( screen_y < height )
				{
					asprite.paint( MainCanvas.graphics, screen_x, screen_y, frame_index, inner_frame_index );

					screen_y += asprite_height;
				}

				screen_y = pos_y;
				screen_x += asprite_width;
			}
		}
	}

	/**
	 * Draws diagonal lines every two pixels over the given region.
	 * 
	 * @param region_x
	 * @param region_y
	 * @param clip_width
	 * @param clip_height
	 */
	public static final void draw_dithering( int region_x, int region_y, final int clip_width, final int clip_height )
	{
		// Intersects the current clip with the region, then draws parallel diagonal lines two
		// pixels apart.
		MainCanvas.graphics.clipRect( region_x, region_y, clip_width, clip_height );

		if( clip_height > clip_width )
		{
			// Start points run as far as the short side past the region's end, so diagonals that
			// begin outside still cover the far corner; each line spans the short side.
			for( int j = ( region_x + clip_width - 1 ), k = ( clip_width - 1 ), h = ( region_y + clip_height + clip_width ); region_y < h; region_y += 2 )
			{
				MainCanvas.graphics.drawLine( region_x, region_y, j, region_y - k );
			}
		}
		else
		{
			for( int j = ( region_y + clip_height - 1 ), k = ( clip_height - 1 ), h = ( region_x + clip_width + clip_height ); region_x < h; region_x += 2 )
			{
				MainCanvas.graphics.drawLine( region_x, region_y, region_x - k, j );
			}
		}

		// The clip is reset to the whole screen, not to the one in place before the call.
		clip_all();
	}

	/**
	 * set_font_size overwrites this value, so call this after changing the font size.
	 */
	public static void string_set_line_height( int line_height_ )
	{
		scroll_line_height = line_height_;
	}

	/**
	 * Extra pixels added after each drawn letter and counted by string_calculate_hole_lines when
	 * wrapping; string_len ignores them.
	 */
	public static void string_set_space_btw_letter_x( int space_x )
	{
		scroll_space_btw_letters = space_x;
	}

	// -------------------------------------------------------------------------
	// High level handlers
	// -------------------------------------------------------------------------

	/** Returns total amount of letters in a current page. */
	public static final int string_letters_in_page()
	{
		int total_line_in_page = scroll_box_height / scroll_line_height;
		int i = ( total_line_in_page * scroll_page );
		int page_end_line = i + total_line_in_page;

		if( page_end_line > scroll_lines )
		{
			page_end_line = scroll_lines;
		}

		int toReturn = 0;

		while( i < page_end_line )
		{
			toReturn += scroll_s[ i ].length();
			i++;
		}

		return toReturn;
	}

	/** Updates string index page. */
	public static final boolean string_page_update( boolean forced )
	{
		// While the page is still being revealed it returns false, and a forced call reveals it
		// all at once. Once revealed, a forced call moves to the next page and returns that
		// result; an unforced call returns true.
		if( letters_to_draw < ( string_letters_in_page() - 1 ) )
		{
			if( forced )
			{
				letters_to_draw = string_letters_in_page() - 1;
			}

			return false;
		}

		if( forced )
		{
			return string_page_next();
		}

		return true;
	}

	/** Goes to the next page of the current text, returns true when there are no more pages. */
	public static final boolean string_page_next()
	{
		int total_line_in_page = scroll_box_height / scroll_line_height;

		// With 14 lines and 6 per page: page 0 moves to 1 since 6 < 14, page 1 to 2 since 12 < 14,
		// and page 2 clears the text since 18 is not below 14.
		if( scroll_lines > total_line_in_page
		        && total_line_in_page * ( scroll_page + 1 ) < scroll_lines )
		{
			++scroll_page;

			// Restarts the letter reveal only when one is under way.
			if( letters_to_draw >= 0 )
			{
				string_clear_partially();
			}

			return false;
		}

		// After the last page all wrapped text is dropped, so the next string_draw wraps again.
		string_clear_all();

		return true;
	}

	/** Clear all from string. */
	private static final void string_clear_all()
	{
		// Forgetting last_string_for_draw below forces string_calculate_hole_lines to rewrap on
		// its next call.
		for( int i = 0; i < scroll_s.length; i++ )
		{
			scroll_s[ i ] = null;
		}

		line_buffer.delete( 0, line_buffer.length() );
		scroll_word.delete( 0, scroll_word.length() );

		scroll_lines = 0;
		scroll_page = 0;

		last_string_for_draw = null;

		string_clear_partially();
	}

	/** While no string page change, just reset string time offset. */
	private static final void string_clear_partially()
	{
		delay_btw_ltrs = 0;

		// 0 restarts the reveal while a partial draw runs; -1 means draw every letter.
		// string_drawing_partially is false outside string_draw, so calls from string_page_next
		// give -1, which the next string_draw_partially turns back into 0.
		if( string_drawing_partially )
		{
			letters_to_draw = 0;
		}
		else
		{
			letters_to_draw = -1;
		}

		letters_left_to_draw = -1;
	}

	/** returns if current string page has finished to draw partially. */
	public static final boolean string_is_partially_finished()
	{
		final int total_letter_to_draw_in_page = string_letters_in_page();

		// letters_to_draw counts from 0 at the page start, so the page is done when it reaches the
		// page's letter count minus one.
		if( letters_to_draw >= ( total_letter_to_draw_in_page - 1 ) )
		{
			return true;
		}

		return false;
	}

	/**
	 * Draws a text letter by letter, one more letter each delay_btw_letters milliseconds.
	 */
	public static final boolean string_draw_partially( String string_for_draw_, int x, int y, int region_width, int region_height, int tween_x, int paint_info )
	{
		// The flag makes the next string_draw stop at letters_to_draw; string_draw clears it
		// again.
		string_drawing_partially = true;
		delay_btw_ltrs += MainCanvas.delta_time;

		if( letters_to_draw < 0 )
		{
			letters_to_draw = 0;
		}

		// At most one letter per call: the timer restarts at zero and any excess is dropped. With
		// a 60 ms delay and 25 ms frames a letter appears every third frame.
		if( delay_btw_ltrs > delay_btw_letters )
		{
			if( !string_is_partially_finished() )
			{
				letters_to_draw++;
			}

			delay_btw_ltrs = 0;
		}

		return string_draw( string_for_draw_, x, y, region_width, region_height, tween_x, paint_info );
	}

	/**
	 * Draws without a scroll offset.
	 */
	public static final boolean string_draw( String string_for_draw_, int x, int y, int region_width, int region_height, int paint_info )
	{
		return string_draw( string_for_draw_, x, y, region_width, region_height, 0, paint_info );
	}

	/**
	 * Draws a text wrapped into a region.
	 * 
	 * @param string_for_draw_
	 * @param x
	 * @param y
	 * @param region_width
	 *            Text size related to text zone
	 * @param region_height
	 *            Text size related to text zone
	 * @param tween_x
	 *            Vertical scroll offset of the text in pixels.
	 * @param paint_info
	 * @return true if all lines have scrolled out of the region
	 */
	public static final boolean string_draw( String string_for_draw_, int x, int y, int region_width, int region_height, int tween_x, int paint_info )
	{
		if( string_for_draw_ == null )
		{
			return false;
		}

		// Wraps the text into scroll_s, reusing the lines when the same string object and width
		// were used last.
		string_calculate_hole_lines( string_for_draw_, region_width, region_height );

		scroll_box_height = region_height;
		scroll_box_width = region_width;

		// Lines that fit in the box: a 90 pixel box with 15 pixel lines fits 6.
		final int line_required_to_draw = scroll_box_height / scroll_line_height;
		int first_line_to_draw = 0;

		int last_line_to_draw;

		// Past the first page the offset is set to whole pages: page 2 of 6-line pages with 15
		// pixel lines starts 180 pixels down.
		if( scroll_page > 0 )
		{
			tween_x = line_required_to_draw * scroll_line_height * scroll_page;
		}

		first_line_to_draw = ( tween_x >= 0 ) ? tween_x / scroll_line_height : 0;
		// While scrolling, two more lines are drawn for the ones partly visible at the edges.
		last_line_to_draw = first_line_to_draw + line_required_to_draw
		        + ( ( tween_x != 0 ) ? 2 : 0 );

		if( last_line_to_draw > scroll_lines )
		{
			last_line_to_draw = scroll_lines;
		}

		if( paint_info > 0 )
		{
			// Horizontal alignment moves x to the middle or right edge of the box; each line is
			// then aligned on that point by the single-line string_draw.
			if( ( paint_info & FONT_ALIGN_CENTER_X ) != 0 )
			{
				region_width >>= 1;
				x += region_width;
			}
			else if( ( paint_info & FONT_ALIGN_RIGHT ) != 0 )
			{
				x += region_width;
			}

			// vertically center the lines inside the box
			if( ( paint_info & FONT_ALIGN_CENTER_Y ) != 0 )
			{
				int actual_line_to_draw = last_line_to_draw - first_line_to_draw;

				// If fewer lines than fit are drawn, they move down by half the free space: with 6
				// lines fitting in 90 pixels and 2 drawn, (90 - 2 * 90 / 6) >> 1 = 30.
				if( actual_line_to_draw != line_required_to_draw )
				{
					y += ( ( ( ( ( scroll_box_height - ( actual_line_to_draw * scroll_box_height )
					        / line_required_to_draw ) ) >> 1 ) ) );
				}

				// The flag is removed before the lines are drawn, since the single-line
				// string_draw would otherwise raise each line by half the font height.
				paint_info &= ( ~FONT_ALIGN_CENTER_Y );
			}

			if( ( paint_info & FONT_ALIGN_USE_CURRENT_CLIPPING ) != 0 )
			{
				// Limiting the drawing zone
				MainCanvas.graphics.setClip( 0, y, MainMIDlet.Screen_width, scroll_box_height );
			}
		}

		if( string_drawing_partially )
		{
			// Whole lines are drawn while the letter budget covers them; the first longer line is
			// drawn up to the budget and ends the loop. For lines of 10 and 8 letters and
			// letters_to_draw 13, the first line is drawn whole, leaving 3, and the second shows
			// its letters 0 to 3.
			letters_left_to_draw = letters_to_draw;

			for( int j = first_line_to_draw; j < last_line_to_draw; j++ )
			{
				if( scroll_s[ j ].length() > letters_left_to_draw )
				{
					string_draw( scroll_s[ j ], x, y + ( j * scroll_line_height ) - tween_x, paint_info );
					break;
				}

				string_draw( scroll_s[ j ], x, ( j * scroll_line_height ) + y - tween_x, paint_info );
				letters_left_to_draw -= scroll_s[ j ].length();
			}
		}
		else
		{
			for( int j = first_line_to_draw; j < last_line_to_draw; j++ )
			{
				string_draw( scroll_s[ j ], x, ( j * scroll_line_height ) + y - tween_x, paint_info );
			}
		}

		// True once the whole text height is above the offset: 14 lines of 15 pixels return true
		// from an offset of 211.
		final boolean retval = ( scroll_line_height * scroll_lines < tween_x );

		// The partial flag lasts for one call only.
		string_drawing_partially = false;

		return retval;
	}

	/**
	 * Splits a text into lines that fit the given width.
	 * 
	 * @param string_format
	 * @param region_width
	 *            Width of a line in pixels
	 * @param region_height
	 * @return amount of lines created
	 */
	public static final int string_calculate_hole_lines( String string_format, int region_width, int region_height )
	{
		// The cache compares the string by reference, not by content, and also needs the same
		// width.
		if( last_string_for_draw == string_format && region_width == scroll_box_width )
		{
			return scroll_lines;
		}

		string_clear_all();

		int j = 0;
		int line_width = 0;

		scroll_lines = 0;

		while( j < string_format.length() )
		{
			final char cur_letter = string_format.charAt( j );

			// Adds the letter width plus spacing; the buffer collects the whole current line, not
			// a single word.
			line_width += font_w[ font_size ][ cur_letter ] + scroll_space_btw_letters;

			if( ( line_width <= region_width ) && ( cur_letter != '\n' ) )
			{
				// collected another letter to be added to the current word
				j++;

				scroll_word.append( cur_letter );

				continue;
			}

			// On overflow inside a word, letters are taken back up to the previous space so the
			// line breaks there. For HELLO WORLD overflowing at the second L, the line becomes
			// HELLO and the next one starts at WORLD.
			if( cur_letter != ' ' && cur_letter != '\n' )
			{
				// word continues to next line...
				while( string_format.charAt( j ) != ' ' && j > 0 )
				{
					scroll_word.deleteCharAt( scroll_word.length() - 1 );

					j--;
				}
			}

			// create a new string line
			j++;
			// The increment above skips the space or line break that ended the line; scroll_s
			// holds at most 150 lines.
			scroll_s[ scroll_lines ] = scroll_word.toString();

			scroll_lines++;

			scroll_word.delete( 0, scroll_word.length() );
			line_width = 0;
		}

		// The remaining letters form the last line, empty when the text ended in a line break.
		scroll_s[ scroll_lines ] = scroll_word.toString();
		scroll_lines++;
		scroll_word.delete( 0, scroll_word.length() );

		last_string_for_draw = string_format;

		return scroll_lines;
	}

	/**
	 * Draw a string and returns where to draw next string.
	 */
	public static final int string_draw( final int string_id, final int x, final int y, final int paint_info )
	{
		// Looks the text up with lang_get and draws it as a single line.
		return string_draw( lang_get( string_id ), x, y, paint_info );
	}

	/** Draws a single line and returns the x position after it. */
	public static final int string_draw( final String the_text, int x, int y, final int paint_info )
	{
		// An empty text draws nothing and returns -1 instead of a position.
		if( the_text.length() == 0 )
		{
			return -1;
		}

		int cur_letter_width;
		// All glyphs of a size and color share one image; each is drawn by clipping to its
		// rectangle and offsetting the image by the glyph's x and y.
		final Image the_img = img_font[ font_size ][ font_color ];
		final int string_draw_until = the_text.length();
		int string_drawN_from_start = 0;

		// Setuping text alignment
		boolean draw_left_to_right = true;
		boolean puke_it_without_clipping = true;

		if( paint_info > 0 )
		{
			puke_it_without_clipping = ( ( paint_info & FONT_ALIGN_USE_CURRENT_CLIPPING ) == 0 );

			if( ( paint_info & FONT_ALIGN_CENTER_X ) != 0 )
			{
				// Centered text starts half its string_len to the left.
				x -= ( string_len( the_text ) >> 1 );
			}
			else if( ( paint_info & FONT_ALIGN_RIGHT ) != 0 )
			{
				// right aligned text is drawn from its last letter backwards
				string_drawN_from_start = string_draw_until - 1;
				x -= font_w[ font_size ][ the_text.charAt( string_drawN_from_start ) ];
				draw_left_to_right = false;
			}

			// Bottom alignment raises y by the font height, vertical centering by half of it.
			if( ( paint_info & FONT_ALIGN_BOTTOM ) != 0 )
			{
				y -= FONT_HEIGHT;
			}
			else if( ( paint_info & FONT_ALIGN_CENTER_Y ) != 0 )
			{
				y -= ( FONT_HEIGHT >> 1 );
			}
		}

		// Without a partial draw every letter is drawn; with one, only letter indices up to
		// letters_left_to_draw, as set by the multi-line string_draw.
		while( !string_drawing_partially || letters_to_draw < 0
		        || string_drawN_from_start <= letters_left_to_draw )
		{
			final char cur_letter = the_text.charAt( string_drawN_from_start );

			cur_letter_width = font_w[ font_size ][ cur_letter ];

			// The default mode replaces the clip with the letter's rectangle and leaves it there.
			if( puke_it_without_clipping )
			{
				MainCanvas.graphics.setClip( x, y, cur_letter_width, font_h[ font_size ][ cur_letter ] );
				MainCanvas.graphics.drawImage( the_img, x - font_x[ font_size ][ cur_letter ], y - font_y[ font_size ][ cur_letter ], 0 );
			}
			else
			{
				// keep the current clipping and restore it afterwards
				int clip_x = MainCanvas.graphics.getClipX();
				int clip_y = MainCanvas.graphics.getClipY();
				int clip_width = MainCanvas.graphics.getClipWidth();
				int clip_height = MainCanvas.graphics.getClipHeight();

				MainCanvas.graphics.clipRect( x, y, cur_letter_width, font_h[ font_size ][ cur_letter ] );
				MainCanvas.graphics.drawImage( the_img, x - font_x[ font_size ][ cur_letter ], y - font_y[ font_size ][ cur_letter ], 0 );
				MainCanvas.graphics.setClip( clip_x, clip_y, clip_width, clip_height );
			}

			if( draw_left_to_right )
			{
				x += cur_letter_width;

				// Returns the x right after the last letter, before any spacing, where a following
				// string can start.
				if( ++string_drawN_from_start >= string_draw_until )
				{
					// returns where to draw next string
					return x;
				}
			}
			else
			{
				if( --string_drawN_from_start < 0 )
				{
					// Right-to-left drawing returns the left edge of the first letter.
					return x;
				}

				x -= font_w[ font_size ][ the_text.charAt( string_drawN_from_start ) ];
			}

			x += scroll_space_btw_letters;
		}

		return x;
	}

	// -------------------------------------------------------------------------
	// Text Scrollable Utils
	// -------------------------------------------------------------------------

	public static int  text_scrollable_posy;

	public static String text_scrollable;

	public static boolean text_scrollable_paused;

	/**
	 * Scrolls the text, faster while KEY_DN or KEY_FIRE is held; KEY_CMD_LEFT toggles pause.
	 */
	public static final void advance_text( int delta_time_ )
	{
		// no need to drive into movement when is paused
		if( !text_scrollable_paused )
		{
			// Held keys scroll faster: a 32 ms step adds the larger of 10 and (32 << 10) / 12 =
			// 2730, against 2048 otherwise.
			if( MainCanvas.key_is_pressed( MainCanvas.KEY_DN )
			        || MainCanvas.key_is_pressed( MainCanvas.KEY_FIRE ) )
			{
				text_scrollable_posy += Math.max( ( ( delta_time_ << 10 ) / 12 ), 10 );
			}
			else
			{
				text_scrollable_posy += ( ( delta_time_ << 10 ) / 16 );
			}
		}

		// key_check_and_clear consumes the press, so one press toggles the pause once.
		if( MainCanvas.key_check_and_clear( MainCanvas.KEY_CMD_LEFT ) )
		{
			text_scrollable_paused = !text_scrollable_paused;
		}

		// The icon offers the other action: play while paused, pause while running.
		play_paused_icon = text_scrollable_paused ? MainCanvas.ICON_PLAY : MainCanvas.ICON_PAUSE;
	}

	// --------------------------------
	// Operations in RecordSets
	// --------------------------------

	public static void recorset_initialize()
	{
		// recordset_update(true) returns true only when it had to create the record, which marks a
		// first launch; otherwise the stored values are decoded into the fields.
		game_first_launch = recordset_update( true );

		if( !game_first_launch )
		{
			recordset_dataGameRead( false );
		}
	}

	/**
	 * Creates the record if it doesn't exist, otherwise reads it or overwrites it. Returns true if
	 * the record was created.
	 */
	public static boolean recordset_update( boolean replace_old )
	{
		boolean cleared = false;

		try
		{
			// Opens the store, creating it if missing, and closes it again before returning.
			record_file = RecordStore.openRecordStore( RECORDSET_FILE, true );

			if( record_file.getNumRecords() <= 0 )
			{
				// didn't found entry...
				record_data = new byte[ 168 ];
				// A new record is 168 bytes: header 0 to 11, five 12-byte highscores from 12 to 71
				// and three 32-byte slots from 72 to 167. Defaults are set and serialized into it
				// before it is stored.
				recordset_dataGameReset();
				recordset_dataGameWrite( false );
				record_file.addRecord( record_data, 0, 168 );

				cleared = true;
			}
			else
			{
				// replace_old true loads the stored record into record_data; false writes
				// record_data over it.
				if( replace_old )
				{
					record_data = record_file.getRecord( 0 );
				}
				else
				{
					record_file.setRecord( 0, record_data, 0, 168 );
				}
			}

			record_file.closeRecordStore();
		}
		catch( Throwable ex )
		{
			// Errors are only printed; cleared stays false and record_data keeps whatever it held.
			ex.printStackTrace();
		}

		System.gc();

		return cleared;
	}

	/** Resets the options and highscores to their defaults. */
	public static final void recordset_dataGameReset()
	{
		// LANG_DEFAULT is -1, which lang_init maps to language 0.
		game_lang = LANG_DEFAULT;
		game_sound = true;
		game_vibration = true;
		highscores_names = HIGHSCORES_NAMES_DEFAULT;
		highscores_score = HIGHSCORES_SCORE_DEFAULT;
	}

	/** Read entire game save variables. */
	public static final void recordset_dataGameRead( boolean refresh )
	{
		if( refresh )
		{
			// refresh first reloads record_data from storage.
			recordset_update( true );
		}

		// Byte 0 holds one bit per slot: 0x05 means slots 1 and 3 hold saves.
		game_slot[ SLOT_1 ] = ( ( record_data[ 0 ] & 0x01 ) != 0 );
		game_slot[ SLOT_2 ] = ( ( record_data[ 0 ] & 0x02 ) != 0 );
		game_slot[ SLOT_3 ] = ( ( record_data[ 0 ] & 0x04 ) != 0 );
		game_lang = record_data[ 1 ];
		game_sound = ( record_data[ 2 ] != 0 );
		game_first_launch = ( record_data[ 3 ] != 0 );
		game_won = ( record_data[ 4 ] != 0 );
		game_vibration = ( record_data[ 5 ] != 0 );
		// Byte 8 is one below the running value: a stored 3 reads as 4 and the next write stores
		// 4, so the count grows by one per read and write.
		Playable = record_data[8];
		Playable += 1;
		// Byte 6 holds one bit per cheat, in CHEAT_* order from 0x01 to 0x10.
		cheats[ CHEAT_INVISIBILITY ] = ( ( record_data[ 6 ] & 0x01 ) != 0 );
		cheats[ CHEAT_HEALTH ] = ( ( record_data[ 6 ] & 0x02 ) != 0 );
		cheats[ CHEAT_CORRODIUM ] = ( ( record_data[ 6 ] & 0x04 ) != 0 );
		cheats[ CHEAT_TRANSFORM ] = ( ( record_data[ 6 ] & 0x08 ) != 0 );
		cheats[ CHEAT_SKIP_LEVEL ] = ( ( record_data[ 6 ] & 0x10 ) != 0 );
		game_code_available = record_data[ 7 ];

		// highscores start at byte 12, 12 bytes each: the five best, entries 1 to 5
		for( int i = 1, byte_index = 12; i <= HIGHSCORES_COUNT; i++ )
		{
			// Entry 3, for example, has its name at bytes 36 to 43 and its little-endian score at
			// 44 to 47.
			highscores_names[ i ] = convert_bytea_to_string( record_data, byte_index, SCORE_CHARS_COUNT );
			highscores_score[ i ] = convert_bytea_to_integer( record_data, byte_index + SCORE_CHARS_COUNT );

			byte_index += SCORE_TOTAL_LINE_COUNT;
		}
	}

	/** Write entire game save variables. */
	public static final void recordset_dataGameWrite( boolean refresh )
	{
		// Adding distinct bit values gives the same byte as OR-ing them.
		record_data[ 0 ] = (byte) ( ( ( game_slot[ SLOT_1 ] == true ) ? 0x01
		        : 0x00 ) + ( ( game_slot[ SLOT_2 ] == true ) ? 0x02 : 0x00 ) + ( ( game_slot[ SLOT_3 ] == true ) ? 0x04 : 0x00 ) );
		record_data[ 1 ] = game_lang;
		record_data[ 2 ] = (byte) ( ( game_sound == true ) ? 1 : 0 );
		record_data[ 3 ] = (byte) ( ( game_first_launch == true ) ? 1 : 0 );
		record_data[ 4 ] = (byte) ( ( game_won == true ) ? 1 : 0 );
		record_data[ 5 ] = (byte) ( ( game_vibration == true ) ? 1 : 0 );
		record_data[ 6 ] = (byte) ( ( ( cheats[ CHEAT_INVISIBILITY ] == true ) ? 0x01
		        : 0x00 )
		        + ( ( cheats[ CHEAT_HEALTH ] == true ) ? 0x02 : 0x00 )
		        + ( ( cheats[ CHEAT_CORRODIUM ] == true ) ? 0x04 : 0x00 )
		        + ( ( cheats[ CHEAT_TRANSFORM ] == true ) ? 0x08 : 0x00 )
		        + ( ( cheats[ CHEAT_SKIP_LEVEL ] == true ) ? 0x10 : 0x00 ) );
		record_data[ 8 ] = (byte) Playable;
		// game_code_available is written as four little-endian bytes, bytes 7 to 10.
		castIntegerToByteArray( record_data, 7, game_code_available );

		// Entries 1 to 5 go to the positions recordset_dataGameRead reads them from; entry 0 is
		// not saved.
		for( int i = 1, byte_index = 12; i <= HIGHSCORES_COUNT; i++ )
		{
			// Names are cut to 8 single bytes, so only characters below 0x100 keep their value.
			castStringToByteArray( record_data, byte_index, highscores_names[ i ], SCORE_CHARS_COUNT );
			castIntegerToByteArray( record_data, byte_index + SCORE_CHARS_COUNT,
			        highscores_score[ i ] );

			byte_index += SCORE_TOTAL_LINE_COUNT;
		}

		if( refresh )
		{
			// refresh writes the whole buffer to storage.
			recordset_update( false );
		}
	}

	/**
	 * Reads the save slot data and returns its name. Slots are 32 bytes each starting at byte 72.
	 */
	public static final String recordset_saveGameRead( int[] data, int cur_index )
	{
		// Slot layout: 8 name bytes, then CURRENT_DATA_CANT little-endian ints, 8 + 6 * 4 = 32
		// bytes. Slot 2 starts at 136 with its values at 144 to 167; data needs at least 6
		// entries.
		final int incr = ( cur_index * 32 ) + 72;

		// a name can have max 8 chars
		String save_name = convert_bytea_to_string( record_data, incr, 8 );

		for( int i = 0, byte_index = incr + 8; i < CURRENT_DATA_CANT; i++ )
		{
			// Values are read in CURRENT_DATA_* order, so those indices also fix the slot layout.
			data[ i ] = convert_bytea_to_integer( record_data, byte_index );
			byte_index += 4;
		}

		return save_name;
	}

	/**
	 * Write and save data to selected slot with given datas.
	 */
	public static final String recordset_saveGameWrite( int cur_index,
	        String save_name, int[] data, boolean refresh )
	{
		// Mirrors recordset_saveGameRead; longer names are cut to 8 bytes and shorter ones
		// zero-padded.
		final int incr = ( cur_index * 32 ) + 72;

		// a name can have max 8 chars
		castStringToByteArray( record_data, incr, save_name, 8 );

		for( int i = 0, byte_index = incr + 8; i < CURRENT_DATA_CANT; i++ )
		{
			castIntegerToByteArray( record_data, byte_index, data[ i ] );
			byte_index += 4;
		}

		if( refresh )
		{
			// Only refresh persists; otherwise the change stays in record_data until the next
			// write.
			recordset_update( false );
		}

		return save_name;
	}

	/** Writes an integer as 4 little endian bytes. */
	public static void castIntegerToByteArray( byte byte_array_out[],
	        int in_index, int integer_in )
	{
		// 0x01020304 is stored as 04 03 02 01.
		byte_array_out[ in_index + 0 ] = (byte) ( integer_in & 0xFF );
		byte_array_out[ in_index + 1 ] = (byte) ( ( integer_in >> 8 ) & 0xFF );
		byte_array_out[ in_index + 2 ] = (byte) ( ( integer_in >> 16 ) & 0xFF );
		byte_array_out[ in_index + 3 ] = (byte) ( ( integer_in >> 24 ) & 0xFF );
	}

	/**
	 * Writes a string as single bytes, padded with zeros up to max_chars_in_string.
	 */
	public static void castStringToByteArray( byte byte_array_out[],
	        int in_index, String string_in, int max_chars_in_string )
	{
		// A limit of 0 or less writes exactly the string's length, with no padding.
		max_chars_in_string = ( max_chars_in_string <= 0 ) ? string_in.length()
		        : max_chars_in_string;

		for( int i = 0; i < max_chars_in_string; i++ )
		{
			if( i < string_in.length() )
			{
				// reading string character
				byte_array_out[ i + in_index ] = (byte) string_in.charAt( i );
			}
			else
			{
				// Padding zeros end the name for convert_bytea_to_string: ABC in 8 bytes becomes
				// 41 42 43 and five zeros.
				byte_array_out[ i + in_index ] = 0;
			}
		}
	}

	/**
	 * Stores the score into the ascending highscore table if it beats the lowest one.
	 */
	public static final boolean highscoreCheckAndStore( String name_, int target_score )
	{
		// The table is ascending with index 0 the lowest, so beating index 0 is enough to enter
		// it.
		if( highscores_score[ 0 ] >= target_score )
		{
			// score is lowest than the lowest
			return false;
		}

		int j = 0;

		// Shifts entries down while the score beats the next one, dropping the old lowest. With
		// {500, 1000, 2000, 3000, 4000, 5000} and 2500, two entries move down and 2500 lands at
		// index 2, giving {1000, 2000, 2500, 3000, 4000, 5000}; a score above 5000 ends at index
		// 5.
		while( j <= ( HIGHSCORES_COUNT - 1 ) )
		{
			if( target_score > highscores_score[ j + 1 ] )
			{
				highscores_names[ j ] = highscores_names[ j + 1 ];
				highscores_score[ j ] = highscores_score[ j + 1 ];
				j++;

				continue;
			}

			break;
		}

		highscores_names[ j ] = name_;
		highscores_score[ j ] = target_score;
		// Storing a score also resets game_score to 0.
		game_score = 0;

		return true;
	}

	/**
	 * Check if score beats the lowest highscore.
	 */
	public static final boolean highscoreCheck( String name_, int target_score )
	{
		// Same test as highscoreCheckAndStore without changing the table.
		if( highscores_score[ 0 ] >= target_score )
		{
			// score is lowest than the lowest
			return false;
		}

		return true;
	}

	/** Reads a count followed by that many little endian integers. */
	public static int[] readIntArrayFromStream( InputStream stream_ )
	{
		int data_buffer[] = null;

		try
		{
			// Stream layout: a 4-byte little-endian count, then that many little-endian ints; 02
			// 00 00 00 05 00 00 00 0A 00 00 00 gives {5, 10}.
			byte[] int_size = new byte[ 4 ];
			stream_.read( int_size );
			final int size = convert_bytea_to_integer( int_size, 0 );
			final byte[] level_data = new byte[ size * 4 ];
			data_buffer = new int[ size ];

			stream_.read( level_data );

			for( int i = 0; i < size; i++ )
			{
				data_buffer[ i ] = convert_bytea_to_integer( level_data, i * 4 );
			}
		}
		catch( IOException ioexp )
		{
			// On an IOException the result is null if it struck before the array was allocated,
			// otherwise the array with unread entries still 0.
			ioexp.printStackTrace();
		}

		return data_buffer;
	}

	/** Reads a count followed by that many integer arrays. */
	public static int[][] readDoubleIntArray( InputStream stream_ )
	{
		int data_buffer[][] = null;

		try
		{
			byte[] int_size = new byte[ 4 ];
			stream_.read( int_size );
			// Reads an outer count, then each inner array with its own count through
			// readIntArrayFromStream.
			int size = convert_bytea_to_integer( int_size, 0 );
			final byte[] level_data = new byte[ size * 4 ];
			data_buffer = new int[ size ][];

			for( int i = 0; i < size; i++ )
			{
				data_buffer[ i ] = readIntArrayFromStream( stream_ );
			}
		}
		catch( IOException ioexp )
		{
			ioexp.printStackTrace();
		}

		return data_buffer;
	}

	public static final void create_dummy_profile()
	{
		// Names the profile after the slot: slot 0 gives Player 1.
		player_name = "Player " + ( Utils.game_slot_current + 1 );

		// The text field is created once and reused, only its text replaced.
		if( insert_textfield == null )
		{
			insert_textfield = new TextField( player_name );
		}
		else
		{
			insert_textfield.setText( player_name );
		}

		// A new profile starts in history mode at level 0 with 3 lives.
		game_current_data[ Utils.CURRENT_DATA_LIVES ] = 3;
		game_mode = Utils.GAME_MODE_HISTORY;
		game_current_data[ Utils.CURRENT_DATA_LEVEL_CURRENT ] = 0;
	}

	public static final void clear_current_data()
	{
		// The array is then replaced by a new zeroed one; code still holding the old array keeps
		// its values apart from the zeroed score.
		game_score = 0;
		game_current_data[ CURRENT_DATA_SCORE_NORMAL ] = 0;
		game_current_data = new int[ CURRENT_DATA_CANT ];
		game_current_data[ CURRENT_DATA_MINIGAME_LEVEL ] = -1;
		// With no name, save_game creates the default profile before saving.
		player_name = null;
	}

	/** Saves the current game into its slot, only in history mode. */
	public static final void save_game()
	{
		// Only history mode saves.
		if( game_mode != Utils.GAME_MODE_HISTORY )
		{
			return;
		}

		if( Utils.player_name == null )
		{
			create_dummy_profile();
		}

		// Header and slot go into record_data first; only the slot write persists, storing the
		// whole buffer at once.
		recordset_dataGameWrite( false );
		recordset_saveGameWrite( game_slot_current, Utils.player_name,
		        game_current_data, true );
	}

	// ------------------------------------

	/**
	 * Queues a sound to be played by snd_process.
	 */
	public static void snd_play( int sound, boolean loop )
	{
		// With sound off the request is dropped instead of queued.
		if( !game_sound )
		{
			return;
		}

		// Only one request is held; a later call before snd_process replaces it.
		next_sound = sound;
		next_loop = loop;
	}

	/**
	 * Loads and plays a sound. The logo sound is not interrupted during its first 5 seconds.
	 */
	public static boolean snd_play_ex( int sound, boolean loop )
	{
		// A playing logo sound is protected for 5000 ms from its start; requests in that time
		// fail, and snd_process retries them.
		if( lastSound == SND_LOGO && System.currentTimeMillis() - lastStarted < 5000 )
		{
			return false;
		}
		// Loading replaces the previous sound and clears lastSound before the checks below.
		snd_load( sound, 0, 0 );
		
		lastStarted = System.currentTimeMillis();

		// Fails for an index outside 0 to NUM_SOUNDS - 1, with sound off or without a player.
		if( sound < 0 || sound >= NUM_SOUNDS || !game_sound || soundsBank == null )
		{
			return false;
		}

		// Passes -1 and -1 as the play range; lastSound records what was started.
		soundsBank.play( -1, -1, loop );
		
		lastSound = sound;
		
		return true;
	}

	/**
	 * Stops at once, unlike the next_stop request that snd_process handles.
	 */
	public static void snd_stop_all()
	{
		lastSound = -1;
		
		if( soundsBank != null )
			soundsBank.stop();
	}

	/**
	 * Handles a pending stop before a pending start.
	 */
	public static void snd_process()
	{
		if(next_stop)
		{
			next_stop = false;
			if( soundsBank != null )
				soundsBank.stop();
		}
		
		if(next_sound >= 0)
		{
			// The request stays queued until a start succeeds, so it is retried on every call.
			if(snd_play_ex(next_sound, next_loop))
				next_sound = -1;
		}
	}

	/**
	 * Returns 1 without loading when sound is off, 0 after loading. One player is kept and reused,
	 * its previous sound unloaded first.
	 */
	public static int snd_load( int sound, int offset, int duration )
	{
		if( !game_sound )
		{
			return 1;
		}

		lastSound = -1;

		if( soundsBank == null )
		{
			soundsBank = new SoundAPI();
		}
		else
		{
			soundsBank.unload();
		}

		// snd_resource_id maps the index to a raw resource, or -1 for sounds without one.
		soundsBank.load( offset, duration, snd_resource_id( sound ) );
		
		return 0;
	}

	/**
	 * Unload any sounds if any... use for freeing memory.
	 */
	public static int snd_unload_all()
	{
		// Stops, unloads and drops the player; the next snd_load creates a new one.
		if( soundsBank != null )
		{
			if( soundsBank != null )
				soundsBank.stop();
			soundsBank.unload();
			soundsBank = null;
		}
		
		return 0;
	}

	/**
	 * Compares with the sound last started without asking the player; snd_stop_all and snd_load
	 * clear lastSound.
	 */
	public static boolean snd_is_playing( int sound )
	{
		return lastSound == sound;
	}

	// -------------------------------------------------------------------------
	// Packed files Stuff
	// -------------------------------------------------------------------------

	/**
	 * Reads the image table of the resource package.
	 */
	public static void image_packer_initialize()
	{
		int i;
		int j;
		DataInputStream streamP;

		try
		{
			
			// Two sources for the same table: while pack_data is null the whole file is loaded and
			// the table parsed from memory; otherwise the table is read again straight from the
			// resource.
			if( pack_data == null )
			{
				open_pack_data( "/res.dat" );

				// The first byte is the entry count; entries follow at 12 bytes each from byte 1.
				// Entry 2 has its name at bytes 25 to 28, its size at 29 to 32 and its offset at
				// 33 to 36, both big-endian.
				imageAmount = pack_data[ 0 ];
				imageName = new String[imageAmount];
				imageOffset = new int[imageAmount];
				imageSize = new int[imageAmount];

				// each entry: 4 byte name, 4 byte size, 4 byte offset
				for( i = 0; i < imageAmount; i++ )
				{
					final int pos = ( i * 12 );

					imageName[ i ] = new String( pack_data, pos + 1, 4 );
					imageSize[ i ] = castByteToInteger( pack_data, pos + 5 );
					imageOffset[ i ] = castByteToInteger( pack_data, pos + 9 );
				}
			}
			else
			{
				// Same layout read through DataInputStream, whose readInt is big-endian like
				// castByteToInteger.
				streamP = new DataInputStream( MainMIDlet.midlet.getResourceAsStream( "/res.dat" ) );
				imageAmount = streamP.read();

				imageName = new String[imageAmount];
				imageOffset = new int[imageAmount];
				imageSize = new int[imageAmount];

				byte[] pName = new byte[4];

				for( j = 0; j < imageAmount; j++ )
				{
					streamP.readFully( pName );

					// new String(byte[]) decodes with the platform's default charset.
					imageName[ j ] = new String( pName );

					imageSize[ j ] = streamP.readInt();
					imageOffset[ j ] = streamP.readInt();
				}

				streamP.close();
			}
		}
		catch( IOException io )
		{
			io.printStackTrace();
		}
	}

	/**
	 * Returns the data of a packaged image, null if it isn't in the package.
	 */
	private static final byte[] load_packaged_image_data( String nam ) throws IOException
	{
		int i = 0;

		// Linear search by name; imageName must already be filled by image_packer_initialize.
		while( !nam.equals( imageName[ i ] ) )
		{
			i++;

			if( i >= imageAmount )
			{
				return null;
			}
		}

		if( pack_data == null )
		{
			open_pack_data( "/res.dat" );
		}

		ByteArrayInputStream s = new ByteArrayInputStream( pack_data );
		byte[] buffer = new byte[imageSize[i]];
		// Offsets count from the start of the package, so the stream skips to the offset and reads
		// size bytes.
		s.skip( imageOffset[i] );

		s.read( buffer, 0, imageSize[i] );

		s.close();
		return buffer;
	}

	/**
	 * Reads an image resource for the current resolution; the title, logo and turner images are
	 * read by their own name.
	 */
	public final static byte[] load_no_packaged_image_data( String nam )
	        throws IOException
	{
		// Density folder for the screen: huge, high, mid-high or mid.
		String s = "mid";
		
		if(MainMIDlet.ANDROID_HUGE)
			s = "huge";
		else if(MainMIDlet.ANDROID_HIGH)
			s = "high";
		else if(MainMIDlet.ANDROID_MID_HIGH)
			s = "mid-high";

		InputStream p_stream = null;

		try
		{
			// The title, turner and logo names already end in .png and are read by that name
			// alone; other names become folder/name.png, e.g. mid/FON1.png.
			p_stream = ( ( nam.equals( PNG_BACK ) ) || ( nam.equals( PNG_TURNER ) ) || ( nam.equals( PNG_LOGO ) ) ) ? MainMIDlet.midlet
			        .getResourceAsStream( nam )
			        : MainMIDlet.midlet
			                .getResourceAsStream( s+"/" + nam + ".png" );
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}

		byte[] buf = new byte[2024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try
		{
			int n = 0;
			// Copies the stream into memory 2024 bytes at a time until read returns no data.
			while((n = p_stream.read(buf))>0)
			   bos.write(buf, 0, n);
			p_stream.close();
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}

		return bos.toByteArray();
	}

	/** Reads a whole resource into pack_data. */
	private static void open_pack_data( String nam ) throws IOException
	{
		InputStream p_stream = MainMIDlet.midlet.getResourceAsStream( nam );

		// Without mark support the stream is read byte by byte into a growing buffer; with it,
		// available() is taken as the full size and read in one call.
		if( !p_stream.markSupported() )
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int res = p_stream.read();

			while( res >= 0 )
			{
				buffer.write( res );
				res = p_stream.read();
			}

			pack_data = buffer.toByteArray();
		}
		else
		{
			pack_data = new byte[ p_stream.available() ];
			p_stream.read( pack_data );
		}

		p_stream.close();
	}

	/**
	 * Reads each named image through load_no_packaged_image_data; null names leave null entries,
	 * and an IOException makes the whole result null.
	 */
	public final static byte[][] load_packaged_image_data( String[] nams )
	{
		try
		{
			byte[][] tempData = new byte[nams.length][];
			
			for( int i = 0; i < nams.length; i++ )
			{	
				if(nams[i] != null)
					tempData[i] = load_no_packaged_image_data(nams[i]);
			}
			
			return tempData;
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads an image with the given palette; the title, logo, turner and briefing images are
	 * loaded scaled to the screen instead.
	 */
	public final static com.talritia.b10vilgax.Image load_image( final String img_name, final int color_id )
	{
		// Full-screen images skip palettes and are created as squares the size of the shorter
		// screen side: 480 by 480 on an 800 by 480 screen, while the turner image is halved to 240
		// by 240.
		if( img_name.equals(PNG_BACK)|| img_name.equals(PNG_TURNER)|| img_name.equals(PNG_LOGO)|| img_name.equals("brief.png"))
		{
			return com.talritia.b10vilgax.Image.createImage( img_name, ( Math.min( ( ( img_name.equals(PNG_TURNER) ) ? ( MainMIDlet.Screen_width >> 1 ) : MainMIDlet.Screen_width ), ( ( img_name.equals(PNG_TURNER) ) ? ( MainMIDlet.Screen_height >> 1 ) : MainMIDlet.Screen_height ) ) ), ( Math.min( ( img_name.equals(PNG_TURNER) ) ? ( MainMIDlet.Screen_width >> 1 ) : MainMIDlet.Screen_width, ( img_name.equals(PNG_TURNER) ) ? ( MainMIDlet.Screen_height >> 1 ) : MainMIDlet.Screen_height ) ), true );
		}

		com.talritia.b10vilgax.Image created_image = null;

		try
		{
			byte[] pack_data = load_no_packaged_image_data( img_name );
			
			if(pack_data != null)
			{
				// Color ids start at 0 for the image's own palette: color_id 0 passes -1 and keeps
				// PLTE, color_id 1 selects the first alternative palette.
				byte[] palletized = pallettize(pack_data, color_id-1);
				created_image = com.talritia.b10vilgax.Image.createImage( palletized, 0, palletized.length );
			}
			
			return created_image;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Rebuilds a PNG keeping only the needed chunks. With a palette index, the matching alternative
	 * palette chunk replaces the original PLTE.
	 */
	public static byte[] pallettize(byte[] data, final int target_plte_index)
    {
        // Copies the 8-byte PNG signature, then walks chunks made of length, type, data and CRC,
        // 12 bytes plus the data, keeping only the chunks listed below.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bytes);
        int stat_position = 8;

        try
        {
            // header
            dos.write(data, 0, stat_position);
            int chunkSize;
            int chunkName;
            // Chunks are written in file order; IHDR, IDAT, tRNS and IEND are kept, other types
            // dropped, and the walk stops after IEND.
            do
            {
                // Chunk lengths and types are read big-endian, matching the chunk type constants.
                chunkSize = castByteToInteger(data, stat_position);
                stat_position += 4;

                // get chunk id
                chunkName = castByteToInteger(data, stat_position);
                // The alternative palette for index n has the chunk type JAVO + n; it is renamed
                // in place to PLTE and copied whole, so the input array is changed.
                if (chunkName == Utils.JAVO + target_plte_index && target_plte_index >= 0)
                {
                    // replace JAVO with PLTE
                    data[stat_position] = 'P';
                    data[stat_position + 1] = 'L';
                    data[stat_position + 2] = 'T';
                    data[stat_position + 3] = 'E';

                    // copy data into memory
                    dos.write(data, stat_position - 4, chunkSize + 12);
                }
                else if (chunkName == Utils.PLTE)
                {
                        // With no alternative palette requested, the original PLTE is copied as it
                        // stands.
                        if (target_plte_index >= 0)
                        {
                            // rename the original palette, it is left out
                            data[stat_position] = 't';
                            data[stat_position + 1] = 'R';
                            data[stat_position + 2] = 'S';
                            data[stat_position + 3] = 'H';
                        }
                        else
                        {
                            // copy data into memory
                            dos.write(data, stat_position - 4, chunkSize + 12);
                        }
                    }
                else if (chunkName == Utils.IHDR || chunkName == Utils.IDAT
                        || chunkName == Utils.TRNS || chunkName == Utils.IEND)
                {
                    // copy data into memory
                    dos.write(data, stat_position - 4, chunkSize + 12);
                }

                // go out of this chunk and into the next
                stat_position += (4 + chunkSize + 4);
            }
            while (chunkName != Utils.IEND);
        }
        catch (Exception e)
        {
        	// If the walk runs past the data, the chunks copied so far are returned.
        	e.printStackTrace();
        }

        return bytes.toByteArray();
    }

	// -------------------------------------------------------------------------
	// Data Convertions
	// -------------------------------------------------------------------------

	/** Reads a big endian integer from the first 4 bytes. */
	public static int castByteToInteger( byte array[] )
	{
		// Big-endian: bytes 00 00 01 02 give 258.
		int returning = 0;

		for( int i = 0; i < 4; i++ )
		{
			returning |= ( ( ( array[ i ] & 0xFF ) << ( ( 3 - i ) * 8 ) ) );
		}

		return returning;
	}

	/** Reads a big endian integer at the given index. */
	public static int castByteToInteger( byte array[], int index )
	{
		// Goes through the shared cast_buffer, so calls must not overlap across threads.
		System.arraycopy(array, index, cast_buffer, 0, 4);
		return castByteToInteger(cast_buffer);
	}

	/**
	 * Returns the value as 4 little endian bytes.
	 */
	public static byte[] convert_int_to_byte( final int value )
	{
		// Returns a new array on each call, in the same byte order as castIntegerToByteArray.
		final byte[] toreturn = new byte[ 4 ];

		toreturn[ 0 ] = (byte) ( value & 0xFF );
		toreturn[ 1 ] = (byte) ( ( value >> 8 ) & 0xFF );
		toreturn[ 2 ] = (byte) ( ( value >> 16 ) & 0xFF );
		toreturn[ 3 ] = (byte) ( ( value >> 24 ) & 0xFF );

		return toreturn;
	}

	/**
	 * Fixed length str_count: each character's low byte, zeros once the text ends, extra
	 * characters cut.
	 */
	public static byte[] convert_string_to_digited_byte( String text, int str_count )
	{
		final byte[] toreturn = new byte[ str_count ];

		for( int i = 0; i < str_count; i++ )
		{
			// reading string character
			toreturn[ i ] = ( i < text.length() ) ? (byte) text
			        .charAt( i ) : 0;
		}

		return toreturn;
	}

	/**
	 * Reads from index 0.
	 */
	public static int convert_bytea_to_integer( byte[] dataize )
	{
		return convert_bytea_to_integer( dataize, 0 );
	}

	/** Reads a little endian integer at the given index. */
	public static int convert_bytea_to_integer( byte[] dataize, int start_index )
	{
		// Little-endian: E8 03 00 00 gives 1000.
		int value = 0;

		for( int i = 0; i < 4 && i < dataize.length; i++ )
		{
			value |= ( ( ( dataize[ i + start_index ] & 0xFF ) << ( i * 8 ) ) );
		}

		return value;
	}

	/** Reads up to end single byte characters, stopping at a zero byte. */
	public static String convert_bytea_to_string( byte[] dataize, int start, int end )
	{
		// Reads at most end bytes from start, stopping early at a zero byte or the array's end;
		// each byte maps to the character of the same value, 0 to 255.
		String toreturn = new String();

		for( int i = start; i < end + start && i < dataize.length && dataize[ i ] != 0; i++ )
		{
			toreturn += ( (char) ( dataize[ i ] & 0xFF ) );
		}

		return toreturn;
	}

	// -------------------------------------------------------------------------
	// Miscelaneous
	// -------------------------------------------------------------------------

	/**
	 * Integer square root by Newton iterations.
	 */
	public static final int sqrt( final int k )
	{
		// Newton's method from x = k, at most 20 rounds, stopping when an estimate repeats. k = 10
		// runs 10, 5, 3, 3 and returns 3; k = 0 returns 0 without dividing.
		int x = k;
		int last = 0;
		int count = 0;

		while( last != x && count < 20 )
		{
			final int y = k / x;
			last = x;
			x = ( y + x ) >> 1;
			count++;
		}

		// k = 8 alternates between 3 and 2 until the round limit and stops on 3; 9 exceeds 8, so 2
		// is returned.
		if( (long) x * x > k )
		{
			// the iteration stopped on the higher of two alternating estimates
			x--;
		}

		return x;
	}

	/**
	 * Scales the vector to the given length, in 10 bit fixed point.
	 */
	public static final int[] vector_scale( final int nx, final int ny, final int factor )
	{
		// Each component is multiplied by (factor << 10) / length: (3, 4) with factor 10 has
		// length 5 and multiplier 2048, giving (6144, 8192), that is (6, 8) in 10-bit fixed point.
		// A zero vector gives (0, 0).
		int s = sqrt( nx * nx + ny * ny );
		int fs_sq = 0;

		if( s != 0 )
		{
			fs_sq = ( factor << 10 ) / s;
			_normalized_vector[ 0 ] = ( ( fs_sq * nx ) );
			_normalized_vector[ 1 ] = ( ( fs_sq * ny ) );
		}
		else
		{
			_normalized_vector[ 0 ] = 0;
			_normalized_vector[ 1 ] = 0;
		}

		// Returns the shared _normalized_vector, so the next vector call overwrites it; copy the
		// values to keep them.
		return _normalized_vector;
	}

	/**
	 * Returns a vector orthogonal to (nx, ny).
	 * 
	 * @param nx
	 * @param ny
	 * @param clockwise
	 * @return
	 */
	public static final int[] vector_ortogonal( final int nx, final int ny, final boolean clockwise )
	{
		// The result's y is 1024 or -1024 and x is chosen so the dot product is zero; it is not
		// normalized. (2, 1) clockwise gives (-512, 1024), and 2 * -512 + 1 * 1024 = 0.
		int unit = ( nx >= 0 ) ? 1024 : -1024;

		if( !clockwise )
		{
			unit = -unit;
		}

		if( nx != 0 )
		{
			_normalized_vector[ 0 ] = ( -ny * unit ) / nx;
			_normalized_vector[ 1 ] = unit;
		}
		else
		{
			// With nx 0 the result is horizontal, its sign taken from ny and the direction; (0, 0)
			// gives (0, 0).
			_normalized_vector[ 0 ] = ( ny > 0 ) ? ( -unit )
			        : ( ( ny < 0 ) ? ( unit ) : 0 );
			_normalized_vector[ 1 ] = 0;
		}

		return _normalized_vector;
	}

	/**
	 * Nulls every entry in place and ignores a null array; nested arrays such as int[][] pass as
	 * Object[] too.
	 */
	public static final void clear_references_safely( Object[] obj )
	{
		if( obj != null )
		{
			int i = obj.length;

			while( --i >= 0 )
			{
				obj[ i ] = null;
			}
		}
	}

	/**
	 * Returns the raw resource of a sound, -1 if it has none.
	 */
	public static final int snd_resource_id( int sound )
	{
		// Indices without a case here, SND_ING3, SND_TRANSF and any other, return -1.
		switch( sound )
		{
			case SND_LOGO:
				return R.raw.logo;
			
			case SND_MENU:
				return R.raw.menu;
			
			case SND_ING1:
				return R.raw.ing1;
			
			case SND_ING2:
				return R.raw.ing2;
			
			case SND_ING4:
				return R.raw.ing4;
			
			case SND_WIN:
				return R.raw.winl;
			
			case SND_LOSE:
				return R.raw.lose;
			
			default:
				return -1;
		}
	}
}
