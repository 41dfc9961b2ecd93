package com.talritia.b10vilgax;

public final class Game {

  /**
   * Scales a 64-pixel base tile by density: 4.5x, 3x, 2x or 1x. These screen-derived statics are
   * read once, when the class is initialised.
   */
  public static final int TILE_SIZE = MainMIDlet.ANDROID_HUGE ? 288 : (MainMIDlet.ANDROID_HIGH ? 192 : (MainMIDlet.ANDROID_MID_HIGH ? 128 : 64));

  public static Game game;

  private static MainCanvas canvas;

  // Game flow.
  public int global_state_previous = 0;
  public int dialog_helper_state = 0;
  public long Dialog_delay = -1;
  public int OldScore = 0;
  private long briefing_time_delay = 0;
  public static int[][] areas_value;

  public static byte map[][];
  // World identifier to be loaded.
  public static int world_id;
  public static int world_floor_color;

  // Pixels step to move a sector.
  public static int camera_eta;

  // Tile length in pixels.
  public static final int TILE_SIZE_DOUBLE = TILE_SIZE << 1;
  public static final int TILE_SIZE_TRIPLE = TILE_SIZE_DOUBLE + TILE_SIZE;
  public static final int TILE_SIZE_QUAD = TILE_SIZE << 2;
  public static final int TILE_SIZE_HALF = TILE_SIZE >> 1;
  public static final int TILE_SIZE_QUARTER = TILE_SIZE >> 2;
  public static final int TILE_SIZE_HALF_AND_QUAR = TILE_SIZE_HALF + TILE_SIZE_QUARTER;
  public static final int TILE_SIZE_EIGHTH = TILE_SIZE >> 3;
  /**
   * Seven eighths of a tile, e.g. 32 + 16 + 8 = 56 at 64 pixels.
   */
  public static final int TILE_SIZE_HALF_AND_QUAR_AND_EIGHT = TILE_SIZE_HALF + TILE_SIZE_QUARTER + TILE_SIZE_EIGHTH;

  /**
   * Two tiles plus a density-scaled margin above the bottom edge, e.g. 320 - 128 - 40 = 152 on a
   * 320-pixel-high base screen.
   */
  public static int SCREEN_WORLD_START = MainMIDlet.Screen_height - TILE_SIZE_DOUBLE - (MainMIDlet.ANDROID_HUGE ? 180 : (MainMIDlet.ANDROID_HIGH ? 120 : (MainMIDlet.ANDROID_MID_HIGH ? 80 : 40)));

  public static int ARROWS_POS_Y = MainMIDlet.Screen_height - TILE_SIZE;

  public static AnimatedSprite sprite_effects;
  private static AnimatedSprite sprite_gui;
  private static AnimatedSprite sprite_ground;
  private static AnimatedSprite sprite_face;

  /**
   * Matches ENTITY_PNG index for index (21 entries). Repeated names such as DRON, ANDR and KNGT
   * get the values 0, 1, 2, ... in turn.
   */
  private final byte ENTITY_PALETTE[] = { 0, 0, 1, 2, 0, 0, 1, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static AnimatedSprite[] sprite_entities;

  // Entity lists.
  private static Entity[] ents_on_screen;

  // Stack for entities that could be drawn later.
  private static Entity[] area_entities_stack;

  private static short[] area_x;

  private static final int[] Barrell_level = { 4, 6, 12 };
  private static final int[] Briefing_level = { 0, 1, 2, 3, 4, 5, 14 };
  public static boolean Need_to_set_Facebook_state = false;
  public static int Briefring_dialog = 0;

  // Loading data
  private static final String[] ENTITY_PNG = { "HERO", "DRON", "DRON", "DRON", "ROBO", "ANDR", "ANDR", "ANDR", "ANDR", "KNGT", "KNGT", "KNGT", "KNGT", "SWAM", "ECHO", "HUMU", "VILG", "ALIE", "", "TRAP", "KEVI" };

  // Powerups
  public static boolean Double_Damage = false;
  public static long Double_Damage_time = 0;
  public static boolean Invincible = false;
  public static long Invincible_time = 0;

  public static final int DARK_FRAME_WIDTH = MainMIDlet.Screen_width;
  public static final int DARK_FRAME_HEIGHT = MainMIDlet.Screen_height_eighth;
  public static final int DARK_FRAME_SIZE = DARK_FRAME_WIDTH * DARK_FRAME_HEIGHT;
  private Image dark_frame = null;

  private boolean dialog_face_aligned_right;

  /**
   * ENTITY_PNG has 21 entries, so this is 288 and STATE_LOADING_END is 289. Adding or removing an
   * entry shifts both state numbers.
   */
  public static final int STATE_LOADING_SET_VARS = ENTITY_PNG.length + 267;
  public static final int STATE_LOADING_END = STATE_LOADING_SET_VARS + 1;

  private static int Max_object = 0;
  private static int Answer_to_win = 0;
  private static int old_level = 0;
  
  private static int Minigame_Type = 1;
  
  public static int Barrell_Count;
  private static int barrel_status;
  private static int thisframe;
  private static int mini_game_bar;
  private static boolean First_time = true;

  public static boolean Playing = false;

  static {
    // One sprite slot per ENTITY_PNG entry, including the empty name.
    sprite_entities = new AnimatedSprite[ENTITY_PNG.length];
  }

  // Menu fade animation.
  private int fade_counter = 0;
  private int fade_menu_height_previous = 0;
  private int fade_menu_height_actual = 0;
  private int fade_menu_height_next = 0;

  private static final int CIRCLE_OFFSET = MainMIDlet.ANDROID_HUGE ? 15 : (MainMIDlet.ANDROID_HIGH || MainMIDlet.ANDROID_MID_HIGH ? 10 : 5);

  private int common_menu_posy_to_draw = 0;
  private int common_selected_option = 0;

  // In-game menu.
  private int ingame_menu_option_cant = 0;
  private int ingame_menu_height_max = 0;
  private int ingame_menu_options[] = new int[4];

  // Elements for general cycle and compatibility with the old menu system.
  private static final int COMMON_MENU_WIDTH = MainMIDlet.Screen_width;
  private static final int COMMON_MENU_POSX = MainMIDlet.Screen_width_half - (COMMON_MENU_WIDTH >> 1);

  private static boolean speed_key = false;

  // Dialog-related elements.
  private static int dialog_timer = 0;
  private static int dialog_step = 0;
  private static int dialog_face_actual_width = 0;
  private static final int bubble_points[][] = { { MainMIDlet.Screen_width * 2 / 8, MainMIDlet.Screen_height * 1 / 16, MainMIDlet.Screen_width * 2 / 8, 3 },
      { MainMIDlet.Screen_width * 6 / 8, MainMIDlet.Screen_height * 1 / 8, MainMIDlet.Screen_width * 4 / 8, 1 }, { MainMIDlet.Screen_width * 3 / 8, MainMIDlet.Screen_height * 2 / 8, MainMIDlet.Screen_width * 2 / 8, 3 },
      { MainMIDlet.Screen_width * 7 / 8, MainMIDlet.Screen_height * 3 / 8, MainMIDlet.Screen_width * 3 / 8, 2 }, { MainMIDlet.Screen_width * 1 / 8, MainMIDlet.Screen_height * 4 / 8, MainMIDlet.Screen_width * 3 / 8, 2 },
      { MainMIDlet.Screen_width * 4 / 8, MainMIDlet.Screen_height * 5 / 8, MainMIDlet.Screen_width * 3 / 8, 2 },
      { MainMIDlet.Screen_width * 7 / 8, MainMIDlet.Screen_height * 6 / 8, MainMIDlet.Screen_width * 5 / 8, 1 },
      { MainMIDlet.Screen_width * 1 / 8, MainMIDlet.Screen_height * 7 / 8, MainMIDlet.Screen_width * 4 / 8, 1 },
      { MainMIDlet.Screen_width * 5 / 8, MainMIDlet.Screen_height * 7 / 8, MainMIDlet.Screen_width * 3 / 8, 2 } };
  public static boolean draw_something_one_time = false;
  public static int sign_w_draw_time = 0, sign_w_draw_time_trans = 0;
  public static int sign_w_draw_anim_time = 0;

  // State and loading progress bar.
  private static int loading_current_step = 0;
  private static int loading_max_steps = 0;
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
  private static Image dialog_frame;
  public static final int DIALOG_FRAME_POSY = MainMIDlet.Screen_height - DIALOG_FRAME_HEIGHT;
  /**
   * Always equals DIALOG_FRAME_HEIGHT, e.g. 40 at base density.
   */
  public static final int DIALOG_STEP_MAX = MainMIDlet.Screen_height - DIALOG_FRAME_POSY;
  public static int items_current_frame = 0;

  public static int sector_limit_left = 0;
  public static boolean inverted = false;
  public static int world_shadow = 0;

  /**
   * Dialog queue of at most 16 entries, face and text by the same index.
   */
  private static int[] dialog_buffer_face = new int[16];
  private static String[] dialog_buffer_str = new String[16];
  private static int dialog_cant = 0;
  private static int dialog_counter = 0;

  public int viewport_tile_x, viewport_tile_y, viewport_dx, viewport_dy;

  private static String[] load_stack_filenames = new String[24];
  /**
   * Parallel to load_stack_filenames; both hold 24 entries.
   */
  private static byte[] load_stack_params = new byte[24];
  private static int game_next_load_index;
  private static int game_next_load[];

  private int ents_on_view_trace;

  // Drop effect data.
  private static int[] drop_x;
  private static int[] drop_y;
  private static int[] drop_sx;
  private static int[] drop_sy;
  private static int[] drop_dist_left;
  private static int[] drop_time;

  static Image[] transformation_image;

  static Image touchJoy;
  static Image touchImage;
  static Image touchFire;
  static Image touchFireP;

  /**
   * Default constructor.
   */
  private Game() {
    MainCanvas.KEY_BUFFER = 0;
    camera_eta = 1;

    particleSystemArrayInitialize();

    Utils.set_font_size(Utils.FONT_SIZE_BIG);
    ingame_menu_height_max = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
    // N options plus something more for somme offsets.
    ingame_menu_height_max += (Utils.FONT_HEIGHT << 2) + (Utils.FONT_HEIGHT << 2) + (Utils.FONT_HEIGHT >> 1);

    fade_menu_height_actual = fade_menu_height_next = fade_menu_height_previous = MainCanvas.menu_corner_height_double;

    drawable_entity_stack_initialize();

    MainCanvas.menu_frame_dt_acum = MainCanvas.menu_frame_current = 0;
    // A negative value queues a single load at index 0 and goes through state 300; otherwise state
    // 256 is used.
    if (Utils.game_current_data[1] < 0) {
      game_next_load = new int[1];
      game_next_load_index = 0;
      game_next_load[0] = 0;
      set_state(300);
    } else {
      set_state(256);
    }
  }

  public static final Game initialize(MainCanvas canvas) {
    // The constructor runs before Game.canvas is assigned below.
    game = new Game();
    Game.canvas = canvas;

    Entity.initialize();

    // Load touch control graphics.
    try {
      // Used when none of the three density flags is set.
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

  public void TouchPaint(Graphics g) {

    MainCanvas.graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);

    if (MainCanvas.TouchisDown) {
      // Both images are centred on their touch points using half their width and height.
      g.drawImage(touchImage, (int) (MainCanvas.StatingPointCircleX - (touchImage.getWidth() >> 1)), (int) (MainCanvas.StatingPointCircleY - (touchImage.getHeight() >> 1)), 0);

      g.drawImage(touchJoy, (int) (MainCanvas.CurrentPointCircleX - (touchJoy.getWidth() >> 1)), (int) (MainCanvas.CurrentPointCircleY - (touchJoy.getHeight() >> 1)), 0);
    }

    // While fire is held and paintcount is zero, the pressed image is drawn. A positive paintcount
    // draws the normal image for that many paints, then clears FireisDown.
    if (MainCanvas.FireisDown && MainCanvas.paintcount == 0) {
      g.drawImage(touchFireP, (int) (MainCanvas.StatingPointFireX - (touchFire.getWidth() >> 1)), (int) (MainCanvas.StatingPointFireY - (touchFire.getHeight() >> 1)), 0);
    } else if (MainCanvas.FireisDown && MainCanvas.paintcount > 0) {
      g.drawImage(touchFire, (int) (MainCanvas.StatingPointFireX - (touchFire.getWidth() >> 1)), (int) (MainCanvas.StatingPointFireY - (touchFire.getHeight() >> 1)), 0);
      MainCanvas.paintcount--;
      if (MainCanvas.paintcount == 0)
        MainCanvas.FireisDown = false;
    }

  }

  private final void start_new_game() {

    // Update player's temporal name when start playing with a non previous loaded data.
    if (Utils.player_name == null) {
      Utils.save_game();
    }

  }

  /**
   * Requires Game.game to be non-null. Entities are destroyed before their arrays are cleared and
   * nulled.
   */
  public static final void unload_level() {

    if (Entity.entities != null) {
      // The loop runs to entities.length, so only that many slots of bullets, minions, traps and
      // boxes are destroyed. Bullets, minions and traps must be non-null whenever entities is;
      // boxes may be null.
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
    // The sprite_entities array is sized once in the static block, so only its slots are cleared
    // and the array itself is kept.
    Utils.clear_references_safely(sprite_entities);
    Entity.items_current_size = 0;

    Utils.clear_references_safely(area_entities_stack);
    area_entities_stack = null;
    Utils.clear_references_safely(areas_value);
    areas_value = null;
    area_x = null;
    Utils.clear_references_safely(ents_on_screen);
    ents_on_screen = null;

    packager_loader_finalize();

    Utils.clear_references_safely(map);
    map = null;

    Utils.snd_stop_all();
    draw_combo_gui = false;
    game.drawable_entity_stack_flush();
    sign_w_draw_time = -1;
    sign_w_draw_time_trans = -1;
    sprite_ground = null;
    Playing = false;
  }

  /**
   * Order matters here. Lives are stored before unload_level, and unload_level runs while
   * Game.game is still set, because it calls game.drawable_entity_stack_flush().
   */
  public static final void destroy() {
    // Read before unload_level and the player destroy below.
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

    // From here on, unload_level can no longer be called.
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
      // Any name other than the three defaults selects menu state 8; a default name goes to the
      // high-score entry. Both apply only in game mode 0.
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

}
