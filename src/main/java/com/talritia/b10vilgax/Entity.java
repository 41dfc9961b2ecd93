/*
 * Runs every actor in the game world: the player, enemies, bosses, traps, boxes, barrels, bullets
 * and pickups. All of them share one class, with static pools and per-instance state keyed by
 * integer action codes. Each frame, process_all_entities drives the player through
 * process_player_actions and every other living entity through process_behavior, then applies
 * world and trap collision and moves positions, which are kept both in pixels and in fixed point
 * with 10 fraction bits. Scripts loaded by behavior_load_all are stepped by behavior_advance, and
 * set_action_animation both stores the next action and picks its animation. Damage flows through
 * hit_unit and do_damage using the HEALTH and DAMAGE tables from initialize, so initialize and
 * behavior_load_all must run before any entity is built from a stream.
 */
package com.talritia.b10vilgax;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Script command constants used below without qualification, such as ACTION_CMD_JUMP_TO,
 * ACTION_MARKER_MAINLOOP and BEHAVIOR_SYSTEM_CONSTANT_FIRST, are inherited through Behaviors.
 */
public class Entity implements Behaviors {

    /**
     * The single player instance, replaced by create_player; nearly every enemy routine reads its
     * position and action directly.
     */
    public static Entity player;
    /**
     * Every pooled entity walked by process_all_entities each frame, in array order; slots are
     * reused by toggling alive rather than by removal.
     */
    public static Entity[] entities;
    /**
     * Number of living enemy-range entities counted in the previous frame; action 43 compares it
     * with ALIVES_COUNT_LIMIT before summoning.
     */
    private static int alives_count = 0;
    private static final int ALIVES_COUNT_LIMIT = 6;
    /**
     * Scanned by set_action_animation when the player starts a hit, to decide whether a
     * box-breaking animation should play instead.
     */
    public static Entity[] boxes;
    /**
     * Fixed pool that summon_entities fills by reviving the first dead slot.
     */
    public static Entity[] minions;
    /**
     * Fixed pool for projectiles; shoot_to takes the first slot whose alive flag is false, and
     * does nothing when all are in use.
     */
    public static Entity[] bullets;
    /**
     * Checked by collision, by set_valid_start_pos and by the rolling test; only entries with
     * alive set take part.
     */
    public static Entity[] traps;
    /**
     * Speed in fixed-point units per millisecond: with a TILE_SIZE of 64 this is 80, so over a 30
     * ms frame a velocity of SPEED_PLAYER moves 2400 units, about 2.3 pixels.
     */
    public static final int SPEED_PLAYER = Game.TILE_SIZE * 80 / 64;
    /**
     * Integer arithmetic truncates: 80 * 2 / 3 gives 53.
     */
    public static final int SPEED_ENEMY = SPEED_PLAYER * 2 / 3;
    /**
     * Horizontal pixel distance in front of a shooter at which its bullets appear.
     */
    private static final int OFFSET_SHOOT = Game.TILE_SIZE_HALF + 5;
    public static Entity boss = null;
    public static final int TRANSFORMATION_NORMAL = 0;
    public static final int TRANSFORMATION_SWAMPFIRE = 1;
    public static final int TRANSFORMATION_ECHOECHO = 2;
    public static final int TRANSFORMATION_HUMUNGUSAURUS = 3;
    /**
     * These heights lift the warning sign button and the finisher arrows above the player;
     * draw_finisher_arrows uses the FOURARMS height for TRANSFORMATION_HUMUNGUSAURUS, HEATBLAST
     * for TRANSFORMATION_SWAMPFIRE and CANNONBOLT for TRANSFORMATION_ECHOECHO.
     */
    public static final int TRANSFORMATION_HEIGHT_CANNONBOLT = 65;
    /**
     * Picked once when the class loads, from the largest screen class flag that is set: 315, 210,
     * 170 or else 85 pixels.
     */
    public static final int TRANSFORMATION_HEIGHT_NORMAL = (MainMIDlet.ANDROID_HUGE ? 315 : (MainMIDlet.ANDROID_HIGH ? 210 : (MainMIDlet.ANDROID_MID_HIGH ? 170 : 85)));
    public static final int TRANSFORMATION_HEIGHT_FOURARMS = (MainMIDlet.ANDROID_HUGE ? 465 : (MainMIDlet.ANDROID_HIGH ? 310 : (MainMIDlet.ANDROID_MID_HIGH ? 210 : 105)));
    public static final int TRANSFORMATION_HEIGHT_HEATBLAST = (MainMIDlet.ANDROID_HUGE ? 375 : (MainMIDlet.ANDROID_HIGH ? 250 : (MainMIDlet.ANDROID_MID_HIGH ? 200 : 100)));
    public static final int ITEMS_MAX_CANT = 16;
    public static final int ITEMS_ATTRIBUTES_CANT = 9;
    /**
     * Pickup table: one row per live item and one column per ITEMS_ATTRIBUTES_* index; rows 0 to
     * items_current_size - 1 are in use and stay contiguous.
     */
    public static int[][] items = new int[ITEMS_MAX_CANT][ITEMS_ATTRIBUTES_CANT];
    public static int items_current_size = 0;
    /**
     * Upper bound used by create_item; enemy drops draw from twice this value, so they can produce
     * no items at all.
     */
    public static int MAX_ITEMS_PER_DIE = 6;
    /**
     * Target height of the portal ellipse in action 61; being static, the value written for
     * TYPE_BOSS_VILGAX in set_action_animation also applies to every later portal.
     */
    private static int RAY_H = Game.TILE_SIZE_QUARTER;
    private static final int FINISHER_DURATION = 500;
    /**
     * Window in milliseconds, during the finisher stance, within which a second left or right
     * press counts as a strike.
     */
    private static int FINISHER_TIME_TO_REHIT = FINISHER_DURATION;
    /**
     * Counts down in process_player_actions while the player is in action 68; a key press only
     * strikes while it is still positive.
     */
    private static int finisher_time_to_rehit;
    /**
     * Counts first-punch hits on bosses; when it is already above 1 the next such hit resets it
     * and interrupts the boss script, so every third hit interrupts.
     */
    public static int player_hits_to_interrupt = 0;
    /**
     * Hits landed by the player in the current combo; cleared when time_to_hit_combo runs out, and
     * reaching SECOND_HIT opens the combo display.
     */
    public static int player_hit_counter = 0;
    /**
     * Refilled to TIME_TO_HIT_IN_COMBO on each landed hit and drained every frame by
     * process_player_actions.
     */
    public static int time_to_hit_combo = 0;
    public static int TIME_TO_HIT_IN_COMBO = 2000;
    /**
     * Makes the death vibration fire once per death; cleared when the player stands back up.
     */
    private static int vibration_flag = 0;
    /**
     * Ensures a life is taken at most once per death sequence, whichever branch of the sequence
     * reaches the deduction first.
     */
    private static boolean life_taken = false;

    /**
     * One script per entity type, indexed by type; scripts are int arrays that mix action codes
     * with script commands.
     */
    static int[][] BEHAVIOR;
    private static final String BEHAVIORS_FILE = "/behav.dat";
    /**
     * The named scripts below are shared arrays, so code tells them apart by reference comparison,
     * as in behavior == BEHAVIOR_COMMON.
     */
    static int[] BEHAVIOR_BARRELL;
    static int[] BEHAVIOR_BOX;
    static int[][] BEHAVIOR_BULLET;
    static int[] BEHAVIOR_COMMON;
    static int[] BEHAVIOR_DYING;
    static int[] BEHAVIOR_PORTAL;
    static int[] BEHAVIOR_SOME_TRAP;
    static int[] BEHAVIOR_SWAMP_ANGRY;

    /**
     * Starting health per type, indexed by type; HEALTH[0] is also the player's maximum in the
     * untransformed form, used by pickups and respawn.
     */
    public static short[] HEALTH;
    /**
     * Damage amounts: three per type starting at type * 3, three per transformation from
     * DAMAGE_TRANSFORMS_OFFSET, then single entries for the named attacks below.
     */
    public static short[] DAMAGE;
    /**
     * Offsets inside a three-entry block; do_damage adds action - 12 to reach the second or third
     * hit.
     */
    public static final int DAMAGE_HIT1 = 0;
    public static final int DAMAGE_HIT2 = 1;
    public static final int DAMAGE_HIT3 = 2;
    public static final int DAMAGE_BULLETS_OFFSET = 7;
    public static final int DAMAGE_BULLET = 19;
    /**
     * Bullet damage sits at type - TYPE_BULLETS_START + 63; for TYPE_BULLETS_SPIT (28) that is
     * index 67.
     */
    public static final int DAMAGE_ENTITIES_OFFSET = 63;
    /**
     * A transformed player's block starts at (player_transform - 1) * 3 + 54; for
     * TRANSFORMATION_ECHOECHO (2) the third hit reads index 3 + 54 + 2 = 59.
     */
    public static final int DAMAGE_TRANSFORMS_OFFSET = 54;
    public static final int DAMAGE_ALL_OFFSET = 70;
    public static final int DAMAGE_BEN_THROW = 70;
    public static final int DAMAGE_BEN_AIR_PUNCH = 71;
    public static final int DAMAGE_BEN_RAM = 72;
    public static final int DAMAGE_DRONE_RAM = 73;
    public static final int DAMAGE_MUTANT_RAM = 74;
    public static final int DAMAGE_KNIGHT_AIR = 75;
    public static final int DAMAGE_KNIGHT_RAM = 76;
    public static final int DAMAGE_BOSS_FOURARMS_MELEE_4 = 77;
    public static final int DAMAGE_BOSS_FOURARMS_RAM = 78;
    public static final int DAMAGE_BOSS_MUTATED_VOLCANO = 79;
    public static final int DAMAGE_BOSS_GHOST_MATERIALIZE = 80;
    public static final int DAMAGE_BOSS_VILGAX_RAM = 81;
    public static final int DAMAGE_ALIEN = 82;
    public static final int DAMAGE_FOURARMS_MELEE_4 = 83;
    public static final int DAMAGE_FOURARMS_FW_PUNCH = 84;
    public static final int DAMAGE_HEATBLAST_EXPLOTING = 85;
    public static final int DAMAGE_HEATBLAST_VOLCANO = 86;
    public static final int DAMAGE_HEATBLAST_METEOR = 87;
    public static final int DAMAGE_HEATBLAST_OTRO = 88;
    public static final int DAMAGE_CANNONBOLT_ROLL = 89;
    public static final int DAMAGE_CANNONBOLT_SHOWER = 90;
    public static final int DAMAGE_CANNONBOLT_SPIN = 91;
    public static final int DAMAGE_CANNONBOLT_LEAP_OF_FAITH = 92;
    public static final int DAMAGE_WIRLWIND = 93;
    /**
     * Resource read by initialize: a short count followed by that many shorts for HEALTH, then the
     * same layout for DAMAGE.
     */
    private static final String DAMAGE_FILE = "/dam";
    /**
     * Durations in milliseconds: circling in action 41, ramming in actions 24 and 25, and the
     * waits in actions 11 and 10.
     */
    private static final int TIME_IN_WANDERING_AROUND = 7000;
    private static final int TIME_RAM = 1000;
    private static final int TIME_WHIRLWIND = 3000;
    private static final int WAIT_TIME = 1000;

    //enemies
    private static final int GHOST_ATTACK_TIME = 8;
    /**
     * Length of the random wandering in action 7 before the script moves on.
     */
    private static final int TIME_GHOSTFREAK_AT_RANDOM = 4000;

    /**
     * Type codes are ordered so that range checks select families: enemies 1 to 17, bosses 13 to
     * 16, traps 19 to 23, bullets 24 to 34.
     */
    public static final byte TYPE_NONE = -1;
    public static final byte TYPE_PLAYER = 0;
    public static final byte TYPE_ENEMIES_START = 1;
    public static final byte TYPE_DRONES_METAL = 1;
    public static final byte TYPE_DRONES_RED = 2;
    public static final byte TYPE_DRONES_DARK = 3;
    public static final byte TYPE_DRONES_4LEGS_SUM = 4;
    public static final byte TYPE_MUTANT_NORMAL = 5;
    public static final byte TYPE_MUTANT_SPITTER = 6;
    public static final byte TYPE_MUTANT_SP_SPECIAL = 7;
    public static final byte TYPE_MUTANT_LURCHER = 8;
    public static final byte TYPE_KNIGHTS_NORMAL = 9;
    public static final byte TYPE_KNIGHTS_BIG = 10;
    public static final byte TYPE_KNIGHTS_JUMPER = 11;
    public static final byte TYPE_KNIGHTS_KING = 12;
    /**
     * TYPE_BOSS_END equals TYPE_BOSS_VILGAX (16), so every comparison with TYPE_BOSS_END in this
     * class targets that one boss.
     */
    public static final byte TYPE_BOSS_START = 13;
    public static final byte TYPE_BOSS_SWAMPFIRE = 13;
    public static final byte TYPE_BOSS_ECHO = 14;
    public static final byte TYPE_BOSS_HUMUNGUS = 15;
    public static final byte TYPE_BOSS_VILGAX = 16;
    public static final byte TYPE_BOSS_END = 16;
    /**
     * TYPE_ENEMIES_END, TYPE_ALIEN and TYPE_SHADOW_DISPLAY share the value 17, so checks up to
     * TYPE_ENEMIES_END include that type; type <= TYPE_ENEMIES_END also admits TYPE_PLAYER (0).
     */
    public static final byte TYPE_ENEMIES_END = 17;
    public static final byte TYPE_ALIEN = 17;
    public static final byte TYPE_SHADOW_DISPLAY = 17;
    public static final byte TYPE_EMPTY = 18;

    /**
     * Trap animations are derived from type - TYPE_TRAP_START: idle at that number, dying at +5
     * and dead at +10.
     */
    public static final byte TYPE_TRAP_START = 19;
    public static final byte TYPE_TRAP_WALLS = 19;
    public static final byte TYPE_TRAP_UP_LASERS = 20;
    public static final byte TYPE_TRAP_VINES = 21;
    public static final byte TYPE_TRAP_SONIC = 22;
    public static final byte TYPE_TRAP_DOWN_LASERS = 23;
    public static final byte TYPE_TRAP_END = 23;
    //bullets
    public static final byte TYPE_BULLETS_START = 24;
    public static final byte TYPE_BULLETS_LAZER = 24;
    public static final byte TYPE_BULLETS_ROCK = 25;
    public static final byte TYPE_BULLETS_FIREBALL = 26;
    public static final byte TYPE_BULLETS_METEOR = 27;
    public static final byte TYPE_BULLETS_SPIT = 28;
    public static final byte TYPE_BULLETS_SPIT_FLY = 29;
    public static final byte TYPE_BULLETS_ICE_SHARD = 30;
    public static final byte TYPE_BULLETS_VILGAX = 31;
    /**
     * Holds 17, outside the bullet range and equal to TYPE_ALIEN; hit_unit compares the hitter's
     * type with it to pick the light hit particles.
     */
    public static final byte TYPE_BULLETS_HITTABLE = 17;
    public static final byte TYPE_BULLETS_END = 34;

    public static final byte TYPE_ACTOR_0 = 65;
    public static final byte TYPE_ACTOR_LAST = 77;
    /**
     * Boxes, the special laser and barrels lie above the trap range, which is why several checks
     * for type >= TYPE_TRAP_START must exclude them explicitly.
     */
    public static final byte TYPE_BARRELL = 37;
    public static final byte TYPE_EXPLOSIVE_BARRELL = 38;
    public static final byte TYPE_BOX = 35;
    public static final byte TYPE_LASER_SPECIAL = 36;
    public static final byte TYPE_EFFECT = 121;
    /**
     * Current form of the player; damage indexes, resistances, speeds and combos all branch on it.
     */
    public static int player_transform = TRANSFORMATION_NORMAL;
    /**
     * Index of the chosen form minus one; action 46 turns the player into player_next_transform +
     * 1.
     */
    public static int player_next_transform;

    /**
     * Loads HEALTH and DAMAGE once; any IOException is printed and swallowed, which can leave an
     * array allocated but only partly read.
     */
    public static void initialize() {
        // Guard makes later calls no-ops once both tables exist.
        if (HEALTH == null && DAMAGE == null) {
            InputStream input = null;
            try {
                input = MainMIDlet.midlet.getResourceAsStream(DAMAGE_FILE);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            DataInputStream stream = new DataInputStream(input);
            short size;
            try {
                // Each table is prefixed by its own count, so both reads must follow the file
                // order exactly.
                size = stream.readShort();
                HEALTH = new short[size];
                for (int i = 0; i < HEALTH.length; i++) {
                    HEALTH[i] = stream.readShort();
                }
                size = stream.readShort();
                DAMAGE = new short[size];
                for (int i = 0; i < DAMAGE.length; i++) {
                    DAMAGE[i] = stream.readShort();
                }
                stream.close();
            } catch (IOException ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Decremented by the death sequence in process_player_actions; reaching zero there ends the
     * game.
     */
    public static int player_lives = 0;
    /**
     * Remaining milliseconds of post-hit protection; paint blinks the player and hit_unit ignores
     * hits while it is positive.
     */
    public static int invulnerability_time = 0;
    public static final int INVULNERABILITY_TIME_VAL = 4000;
    //general animations
    public static final int ANIMATION_IDLE = 0;
    public static final int ANIMATION_WALK = 1;
    public static final int ANIMATION_HIT_1 = 2;
    public static final int ANIMATION_HIT_2 = 3;
    public static final int ANIMATION_HIT_3 = 4;
    public static final int ANIMATION_HIT_4 = 5;
    public static final int ANIMATION_HITTED_1 = 6;
    public static final int ANIMATION_DIE = 7;
    public static final int ANIMATION_UNTRANSFORM = 7;
    public static final int ANIMATION_FRAME_VILGAX_DEAD = 4;
    public static final int ANIMATION_STUNNED = 8;
    public static final int ANIMATION_FORWARD_PUNCH = 8;
    public static final int ANIMATION_SHOOT = 9;
    public static final int ANIMATION_JUMP_PUNCH = 9;
    public static final int ANIMATION_TRANSFORM = 9;
    public static final int ANIMATION_SUMMON = 10;
    public static final int ANIMATION_SPIN = 10;
    public static final int ANIMATION_WHIRLWIND_ATTACK = 10;
    public static final int ANIMATION_DRONE_LAZERBEAM = 10;
    public static final int ANIMATION_RUN = 11;
    public static final int ANIMATION_DRONE_BLASTERBEAM = 11;
    public static final int ANIMATION_RUN_PREP = 12;
    public static final int ANIMATION_WAVE = 12;
    public static final int ANIMATION_STUCKED_SWORD = 12;
    public static final int ANIMATION_STAND_UP = 13;
    public static final int ANIMATION_VIL_SHOOT = 13;
    public static final int ANIMATION_KEVIN_ICE_SHARD = 13;
    public static final int ANIMATION_HEATBLAS_METEOR = 14;
    public static final int ANIMATION_HEATBLAS_FINISHER = 16;
    public static final int ANIMATION_FALL_FROM_JUMP = 9;
    public static final int ANIMATION_DROP_METEOR = 10;
    /**
     * animation_set adds this for TYPE_KNIGHTS_BIG, so its walk (1) plays animation 21.
     */
    public static final int ANIMATION_KNIGHT_OFFSET = 10 + 10;
    public static final int ANIMATION_HEATBLAS_FIRE = 12;
    public static final int ANIMATION_TRAP_DYING = 5;
    public static final int ANIMATION_TRAP_DEAD = 10;
    public static final int ANIMATION_BARRELL_IDLE = 0;
    public static final int ANIMATION_BARRELL_HIT = 1;
    public static final int ANIMATION_BARRELL_BROKEN = 2;
    public static final int ANIMATION_BARRELL_EXPLOTION = 3;
    /**
     * animation_set adds this for TYPE_KNIGHTS_KING, so its walk (1) plays animation 38.
     */
    public static final int ANIMATION_KNIGHT_KING_OFFSET = 37;
    public static final int ANIMATION_DUMMY = 100;
    public static final int ANIMATION_BOX_EXPLOTION = 6;
    public static final int ANIMATION_BOX_IDLE = 5;
    public static final int ANIMATION_HITTED_2 = 14;
    public static final int ANIMATION_JUMP = 15;
    public static final int ANIMATION_KEVIN_PUNCH = 9;
    public static final int ANIMATION_KEVIN_PUNCH_2 = 10;
    public static final int ANIMATION_FADE_IN = 9;
    public static final int ANIMATION_FADE_OUT = 10;
    public static final int ANIMATION_SLUG_SPIT_HOR = 16;
    public static final int ANIMATION_SLUG_SPIT_UP = 17;
    public static final int ANIMATION_SLUG_SPIT_DOWN = 18;
    public static final int ANIMATION_SLUG_HIT_RANGE_FLY = 19;
    public static final int ANIMATION_SLUG_SPIT_END = 20;

    public static final int ANIMATION_FINISHER_ROCK = 10;
    public static final int ANIMATION_FINISHER_FORW = 11;
    public static final int ANIMATION_FINISHER_ARROW_LEFT = 11;
    public static final int ANIMATION_FINISHER_ARROW_RIGHT = 12;
    public static final int ANIMATION_LASER_SP_IDLE = 21;
    public static final int ANIMATION_LASER_SP_OPENNING = 22;
    public static final int ANIMATION_LASER_SP_OPEN = 23;
    public static final int ANIMATION_VOLCANO_BLAST = 11;
    public static final int ANIMATION_RAYS_DRAW_OVER = 20;

    //character vars
    public static final char DIR_RIGHT = 0;
    public static final char DIR_LEFT = 1;

    //collitions
    public static final int DONT_MOVE_ON_X = 1 << 0;
    public static final int DONT_MOVE_ON_Y = 1 << 1;
    public static final int COLLIDE_KNOCK_BACK = 1 << 2;
    /**
     * Value that process_player_actions compares with a check-only trap test to decide whether a
     * roll keeps going.
     */
    public static final int KEEP_ROLLING = -1;

    //player combo vars
    private static int combo_time = 0;
    /**
     * Number of keys currently in combo_buffer; combo_clear_queue leaves it at -1, which
     * combo_add_key treats as 0.
     */
    private static int combo_trace = 0;
    public static final int COMBO_KEY_FORWARD = 1;
    public static final int COMBO_KEY_BACKWARD = 2;
    public static final int COMBO_KEY_DOWN = 3;
    public static final int COMBO_KEY_UP = 4;
    public static final int COMBO_KEY_ATTACK = 5;
    public static final int COMBO_KEY_ATTACK_HOLD = 6;
    /**
     * Each added key reopens a 500 ms window, so two presses within half a second of each other
     * form a combo.
     */
    private static final int COMBO_TIME = 500;
    /**
     * Three-slot key history; combo_update only looks at slots 0 and 1.
     */
    private static int[] combo_buffer;
    private static final int COMBO_NO_COMBO = 0;
    private static final int COMBO_USE_COMBO = 1;
    public static int COMBO_HIT_TIME = 1000;

    public static final int DISTANCE_VOLCANO = Game.TILE_SIZE_HALF;
    public static final int DISTANCE_MELEE = Game.TILE_SIZE;
    public static final int DISTANCE_FAR = Game.TILE_SIZE << 1;
    /**
     * Addition binds before the shift, so this is (DISTANCE_FAR + DISTANCE_MELEE) / 2: 96 pixels
     * with a TILE_SIZE of 64.
     */
    public static final int DISTANCE_BOW = DISTANCE_FAR + DISTANCE_MELEE >> 1;
    public static final int DISTANCE_BULLET = Game.TILE_SIZE_EIGHTH;
    public static final int DISTANCE_BODY = Game.TILE_SIZE_QUARTER;
    private static final int TORSO_HEIGHT = Game.TILE_SIZE * 2 / 3;
    private static final int TORSO_HEATBLAST = Game.TILE_SIZE;
    /**
     * Ranges are squared distances compared without a square root; with a TILE_SIZE of 64,
     * RANGE_MELEE is 4096.
     */
    public static final int RANGE_MELEE = DISTANCE_MELEE * DISTANCE_MELEE;
    public static final int HEATBLAST_UPPERCUT_TIME = 300;
    private static final int HEATBLAST_HIT_DELAY = 500;
    /**
     * Three times the melee square, about 1.73 tiles in plain distance, about 110 pixels with a
     * TILE_SIZE of 64.
     */
    public static final int RANGE_HEATBLAST_HIT = RANGE_MELEE * 3;
    public static final int RANGE_HUMUNGUS_ROCK = RANGE_MELEE * 4;
    /**
     * With a TILE_SIZE of 64, DISTANCE_BULLET is 8, so RANGE_BULLET is 64.
     */
    public static final int RANGE_BULLET = DISTANCE_BULLET * DISTANCE_BULLET;
    public static final int RANGE_BODY = DISTANCE_BODY * DISTANCE_BODY;
    private static final int RANGE_FAR = DISTANCE_FAR * DISTANCE_FAR;
    private static final int RANGE_BOW = DISTANCE_BOW * DISTANCE_BOW;
    /**
     * Unlike the other RANGE_ values this is a plain pixel offset, not a square: 128 - 16 - 2 =
     * 110 with a TILE_SIZE of 64.
     */
    private static final int RANGE_SIMPLE_BOW = (Game.TILE_SIZE_DOUBLE - Game.TILE_SIZE_QUARTER) - (2);

    /**
     * Transformation energy in milliseconds: drained by 1 per ms while transformed and refilled by
     * 2 per ms in the normal form.
     */
    public static int corrodium = 0;
    /**
     * 1280 << 2 is 5120, the cost of one transformed special move.
     */
    public static final int CORRODIUM_SPECIAL_SUBTRACT_TIME = 1280 << 2;
    /**
     * 5120 << 4 is 81920, so a full bar lasts about 82 seconds transformed and refills from empty
     * in about 41 seconds.
     */
    public static final int CORRODIUM_TOTAL_TIME = CORRODIUM_SPECIAL_SUBTRACT_TIME << 4;
    /**
     * Indexes into the per-entity tags array read from the map stream.
     */
    public static final byte TAG_AREA_OF = 0;
    public static final byte TAG_ATTK_PRIORITY = 1;
    public static final byte TAG_DIFFICULTY = 2;
    public static final byte TAG_TELEPORTING = 3;
    /**
     * Spit and rock bullets stop moving after 540 ms of flight.
     */
    private static final int TIME_TO_STOP_SPIT = 540;
    /**
     * Extra time after the death animation before the player stands up again: 1500 ms.
     */
    private static final int TIME_TO_WAKE_UP = 2000 - 500;
    /**
     * How long action 47 lasts before the script continues.
     */
    private static final int STUNNED_DURATION = 4000;
    /**
     * Knockback lengths; knock_back_by picks between them by the player's form, even when it is an
     * enemy being pushed.
     */
    private static final int KNOCK_BACK_DURATION_TRANS = 300;
    private static final int KNOCK_BACK_DURATION_BEN = 500;
    /**
     * Blink time after the death animation before an entity in action 65 is removed.
     */
    private static final int TIME_TO_DEAD_BLINKING = 1100;
    private static final boolean DEBUG_BEHAVIOUR = false;
    private static final boolean DEBUG_PLAYER_ACTIONS = false;
    private static final boolean DEBUG_COMBO = false;
    private static final boolean DEBUG_ITEMS = false;
    private static final boolean DEBUG_RANGES = false;
    /**
     * Sentinel for programed_action meaning nothing is queued.
     */
    private static final byte NO_PROGRAMED_ACTION = -1;

    /**
     * Per-frame friction out of 1024, raised on screens narrower than 240 pixels: for a width of
     * 176, 44 + 240 * 44 / 64 gives 209; for 240 or wider it stays 44.
     */
    private static final int FRICTION_RISE_Y = 44 + ((240 - MainMIDlet.Screen_width != 0 && MainMIDlet.Screen_width < 240) ? (240 * 44) / (240 - MainMIDlet.Screen_width) : 0);
    private static final int FRICTION_RISE_X = 74 + ((240 - MainMIDlet.Screen_width != 0 && MainMIDlet.Screen_width < 240) ? (240 * 74) / (240 - MainMIDlet.Screen_width) : 0);
    private static final int FRICTION_SPREAD = 34 + ((240 - MainMIDlet.Screen_width != 0 && MainMIDlet.Screen_width < 240) ? (240 * 34) / (240 - MainMIDlet.Screen_width) : 0);

    /**
     * Pickup distance in the approximate squared-pixel units of process_items; 350 is about 18.7
     * pixels.
     */
    public final static int ITEM_RADIUS = 350;
    /**
     * Value of player_hit_counter at which is_hitted_by_player opens the combo display.
     */
    private static final int SECOND_HIT = 2;
    public static final int SPEED_ITEMS = 1;
    public static final int NONE = 0;
    //items
    public static final int ITEM_FIRST_FRAME = 28;
    /**
     * Item kinds; create_item relies on this order, taking 0 and 1 as the energy pair, 2 and 3 as
     * the health pair, and 4 to 6 as single specials.
     */
    public static final int ITEM_CORRODIUM_LIGHT = 0;
    public static final int ITEM_CORRODIUM_HEAVY = 1;
    public static final int ITEM_HEALTH_LIGHT = 2;
    public static final int ITEM_HEALTH_HEAVY = 3;
    public static final int ITEM_BONUS = 4;
    public static final int ITEM_DOUBLE_STRENGTH = 5;
    public static final int ITEM_INVINCIBLE = 6;
    /**
     * Column indexes into an items row; positions and speeds are fixed point with 10 fraction
     * bits, speeds per 32 ms.
     */
    public static final int ITEMS_ATTRIBUTES_TYPE = 0;
    public static final int ITEMS_ATTRIBUTES_POSX = 1;
    public static final int ITEMS_ATTRIBUTES_POSY = 2;
    public static final int ITEMS_ATTRIBUTES_SPEEDX = 3;
    public static final int ITEMS_ATTRIBUTES_SPEEDY = 4;
    public static final int ITEMS_ATTRIBUTES_ANGLE = 5;
    public static final int ITEMS_ATTRIBUTES_ROT_SPEED = 6;
    public static final int ITEMS_ATTRIBUTES_BEHAVIOUR = 7;
    public static final int ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER = 8;

    public boolean alive = true;
    public char direction;
    public byte type;
    /**
     * Health below this, while above zero, moves a hit non-player target into BEHAVIOR_DYING.
     */
    private final int STUNNED_HEALTH = 10;
    public boolean hostile;
    /**
     * Per-entity tag bytes from the map stream, indexed by the TAG_ constants; several methods
     * read them without a length check, so map entities are expected to carry them.
     */
    public byte[] tags;
    /**
     * Pixel coordinates kept in step with posx and posy by set_position and set_position_pixel; y
     * is depth on the ground, 0 to TILE_SIZE_DOUBLE.
     */
    public short posx_pixel;
    public short posy_pixel;
    /**
     * Fixed-point coordinates, 1024 units per pixel; movement and interpolation happen on these.
     */
    public int posx;
    public int posy;
    public boolean visible;
    public AnimatedSprite sprite;
    public short health;
    /**
     * Index into the sprite's animations, after any knight offset.
     */
    public char animation;
    /**
     * The script being stepped; its identity selects behaviours elsewhere, for example
     * BEHAVIOR_PORTAL changes how paint draws.
     */
    public int[] behavior;
    /**
     * Milliseconds since the current animation started; animation_set zeroes it only when the
     * animation changes.
     */
    public int time;
    /**
     * Milliseconds spent on the current action, read by check_repeated_action and zeroed by
     * set_action_animation.
     */
    private int time_in_same_action;
    /**
     * Action queued to replace the next script step, taken by behavior_set_a_programed_action.
     */
    private int programed_action = NO_PROGRAMED_ACTION;
    /**
     * Direction flag for the patrols and circling, flipped at each turn; in the finisher stance it
     * records whether right was pressed.
     */
    private boolean clockwise = true;
    /**
     * Meaning depends on the action: a velocity per millisecond for rams and knockback, a total
     * displacement for goto_in_time paths, or an accumulated heading for wandering.
     */
    private int destx, desty;
    private int dest_time;
    /**
     * Start point of a goto_in_time path; the portal actions reuse them as the ellipse width and
     * height in fixed point.
     */
    private int fromx, fromy;
    private int distance;
    /**
     * Displacement added to posx and posy by process_all_entities this frame; set_action_animation
     * clears both.
     */
    public int speedx;
    public int speedy;
    /**
     * Current action code; set_action_animation writes it last, and behavior_advance writes script
     * command values into it while scanning.
     */
    private int action;
    /**
     * Timestamp from Game.current_time_mills when a delayed fire hit was armed; zero means none is
     * pending.
     */
    private long heatblast_start_delay = 0;
    /**
     * Trap offset saved by is_hitted_by_player so the delayed hit in action 33 places its
     * particles the same way.
     */
    private int aux_rayy_quart = 0;
    /**
     * Position in behavior; stored as a byte, so script positions must stay within -128 to 127.
     */
    byte action_index;
    /**
     * Shadow width in pixels; portal actions also use it as the target portal width.
     */
    private int shadow_width;

    /**
     * Appends a pickup in launch state 0 with its pixel position converted to fixed point; when
     * all 16 rows are used the item is dropped.
     */
    public static void item_stack_add(int item_type, int x, int y) {
        if (items_current_size < ITEMS_MAX_CANT) {
            items[items_current_size][ITEMS_ATTRIBUTES_BEHAVIOUR] = 0;
            items[items_current_size][ITEMS_ATTRIBUTES_TYPE] = item_type;
            items[items_current_size][ITEMS_ATTRIBUTES_POSX] = x << 10;
            items[items_current_size][ITEMS_ATTRIBUTES_POSY] = y << 10;
            items_current_size++;
        }
    }

    public static void item_stack_remove(int index) {
        // Removal shifts later rows down by one so live rows stay contiguous; for example removing
        // row 0 of 3 copies rows 1 and 2 into 0 and 1 and leaves 2 rows. Out-of-range indexes are
        // ignored.
        if (index >= 0 && index < items_current_size) {
            items_current_size--;
            for (; index < items_current_size; index++) {
                for (int a = 0; a < items[index].length; a++) {
                    items[index][a] = items[index + 1][a];
                }
            }
        }
    }

    /**
     * Clears combo state and puts an existing player back at the level start in the normal form
     * with full health and energy; HEALTH must already be loaded.
     */
    public static final void reset_level(int level) {
        combo_time = 0;
        combo_trace = 0;
        combo_buffer = new int[3];
        if (player != null) {
            if (Game.inverted) {
                // On inverted maps the player starts one tile from the right edge instead of the
                // left.
                player.set_position_pixel(Game.MAP_WIDTH_PIXEL - Game.TILE_SIZE, (Game.TILE_SIZE));
            } else {
                player.set_position_pixel((Game.TILE_SIZE), (Game.TILE_SIZE));
            }
            // Only the animation changes here; the stored action is left as it was.
            player.animation_set(ANIMATION_DIE);
            player_transform = TRANSFORMATION_NORMAL;
            player.health = HEALTH[TRANSFORMATION_NORMAL];
            player_next_transform = TRANSFORMATION_NORMAL;
            Game.anim_transform_time = 0;
            Game.anim_transform_frame = 1;
            // Called after player_transform is reset, so it sees the normal form.
            Game.change_player_sprite();
        }

        corrodium = CORRODIUM_TOTAL_TIME;
    }

    /**
     * Lives and score come from the saved game data when present; otherwise 3 lives, and the
     * score stays.
     */
    public static final Entity create_player() {
        // Replaces the static player; any previous instance is simply no longer referenced here.
        player = new Entity();
        player.type = TYPE_PLAYER;
        player.set_position_pixel((Game.TILE_SIZE * 20 / 64), (Game.TILE_SIZE * 20 / 64));
        player.visible = true;
        if (Utils.game_current_data != null) {
            // The saved lives entry goes through a byte cast before being stored.
            player_lives = (byte) Utils.game_current_data[2];
            Utils.game_score = Utils.game_current_data[4];
        } else {
            player_lives = 3;
        }
        corrodium = CORRODIUM_TOTAL_TIME;
        return player;
    }

    /**
     * Breaks lockstep between enemies that share their type's own script: when another living
     * enemy of that script has been on the same action and this one has held it for at least a
     * second, this one steps its script back one entry and switches to action 10, the timed wait.
     */
    private final void check_repeated_action() {
        for (int i = 0; i < entities.length; i++) {
            if (entities[i].alive && entities[i] != this && entities[i].type >= TYPE_DRONES_METAL && entities[i].type <= TYPE_ENEMIES_END) {
                // Comparing array references means only enemies running their own type script, not
                // the shared common or dying ones, are checked.
                if (behavior == BEHAVIOR[type] && entities[i].behavior == behavior) {
                    if (entities[i].action == action) {
                        if (time_in_same_action >= 1000) {
                            time_in_same_action = 0;
                            action_index--;
                            time = 0;
                            set_action_animation(10);
                        }
                    }
                }
            }
        }
    }

    /**
     * One frame of simulation: runs logic, resolves collision, moves, advances time and recomputes
     * visibility for every live entity, then publishes the enemy count.
     */
    public static final void process_all_entities() {
        // The combo window shrinks once per frame here, before the player reads it.
        combo_time -= Game.delta_time;
        int total_alives = 0;
        for (int i = 0; i < entities.length; i++) {
            // Dead slots are hidden and skipped entirely, so their time does not advance.
            if (!entities[i].alive) {
                entities[i].visible = false;
                continue;
            }
            // Broken barrels are forced into action 20 each frame; animation_set does not restart
            // an animation already playing, so repeating this leaves the break animation running.
            if ((entities[i].type == TYPE_BARRELL || entities[i].type == TYPE_EXPLOSIVE_BARRELL)
                    && entities[i].health <= 0) {
                entities[i].set_action_animation(20);
            }
            // These three bosses do not stay in action 47: the frame after they enter it, they are
            // switched to action 56.
            if ((entities[i].type == TYPE_BOSS_SWAMPFIRE
                    || entities[i].type == TYPE_BOSS_HUMUNGUS || entities[i].type == TYPE_BOSS_ECHO)
                    && entities[i].action == 47) {
                entities[i].set_action_animation(56);
            }

            if (entities[i].type == TYPE_PLAYER) {
                entities[i].process_player_actions();
            } else {
                // Enemy-range types count toward alives_count and accumulate time_in_same_action
                // for the lockstep check.
                if (entities[i].type >= TYPE_DRONES_METAL && entities[i].type <= TYPE_ENEMIES_END) {
                    total_alives++;
                    entities[i].time_in_same_action += MainCanvas.delta_time;
                    entities[i].check_repeated_action();
                }
                entities[i].process_behavior();
            }
            // Traps and the special laser never move; they take the else branch, which only raises
            // the transformation warning.
            if ((entities[i].type < TYPE_TRAP_START || entities[i].type > TYPE_TRAP_END) && entities[i].type != TYPE_LASER_SPECIAL) {
                int flags;
                // Player and enemies are clamped: the player to the current sector limits, enemies
                // to between two tiles left of the map and its right edge.
                if (entities[i].type <= TYPE_ENEMIES_END) {
                    flags = entities[i].collition_world(entities[i].type == TYPE_PLAYER ? Game.sector_limit_left : -Game.TILE_SIZE_DOUBLE, entities[i].type == TYPE_PLAYER ? Game.sector_limit_right : Game.MAP_WIDTH_PIXEL);
                    Entity knock_back_trap = null;
                    // Flags from all live traps are ORed together; knock_back_trap keeps the first
                    // trap in array order at which the knockback bit is present.
                    for (int j = 0; j < traps.length; j++) {
                        if (traps[j].alive) {
                            flags |= collition_with_trap(entities[i], traps[j], false);
                        }
                        if ((flags & COLLIDE_KNOCK_BACK) == COLLIDE_KNOCK_BACK) {
                            if (knock_back_trap == null) {
                                knock_back_trap = traps[j];
                            }
                        }
                    }
                    // Only the player reacts to the knockback flag; enemies are just blocked by
                    // the DONT_MOVE bits.
                    if (entities[i].type == TYPE_PLAYER) {
                        if ((flags & COLLIDE_KNOCK_BACK) == COLLIDE_KNOCK_BACK && invulnerability_time <= 0) {
                            // Action 53 is the knockback itself, so a player already being pushed
                            // is not pushed again.
                            if (Entity.player.action != 53) {

                                // Sets the player to face the trap: the trap line is slanted, so
                                // its x is shifted by the player's depth. For example, facing
                                // right at depth 40 with the trap at x 500, the player keeps
                                // facing right only while at x 520 or less.
                                if (player.direction == DIR_RIGHT) {
                                    if (Entity.player.posx_pixel <= knock_back_trap.posx_pixel + (Entity.player.posy_pixel >> 1)) {
                                        player.direction = DIR_RIGHT;
                                    } else {
                                        player.direction = DIR_LEFT;
                                    }
                                } else {
                                    if (Entity.player.posx_pixel > knock_back_trap.posx_pixel + (Entity.player.posy_pixel >> 2)) {
                                        player.direction = DIR_LEFT;
                                    } else {
                                        player.direction = DIR_RIGHT;
                                    }

                                }
                                // The trap deals the hit; the particle offset follows the player's
                                // depth, lifted an extra eighth tile for the upward lasers.
                                knock_back_trap.hit_unit(Entity.player, (Entity.player.posy_pixel >> 2) + (knock_back_trap.type == TYPE_TRAP_UP_LASERS ? Game.TILE_SIZE_EIGHTH : 0), null);
                                // knock_back_by keeps the facing chosen above and pushes the
                                // opposite way.
                                Entity.player.knock_back_by(knock_back_trap);
                            }
                        }
                    }
                } else {

                    // For bullets and other types above 17, alive follows visible, so a bullet
                    // that left the view area last frame dies now; boxes, barrels, the special
                    // laser and landed meteors are kept.
                    if (entities[i].type != Entity.TYPE_BOX
                            && entities[i].type != Entity.TYPE_BARRELL
                            && entities[i].type != Entity.TYPE_EXPLOSIVE_BARRELL
                            && entities[i].type != Entity.TYPE_LASER_SPECIAL
                            && entities[i].type != TYPE_BULLETS_METEOR) {
                        entities[i].alive = entities[i].visible;
                    }
                    // These types get no clamping or blocking.
                    flags = 0;
                }
                // Action 45 positions the entity directly in process_behavior, so speed is not
                // added on top of it.
                if (entities[i].type == TYPE_PLAYER || entities[i].action != 45) {
                    if ((flags & DONT_MOVE_ON_X) == 0) {
                        entities[i].posx += entities[i].speedx;
                    }
                    if ((flags & DONT_MOVE_ON_Y) == 0) {
                        entities[i].posy += entities[i].speedy;
                    }
                    // A common-script enemy blocked horizontally reverses its patrol flag and
                    // picks a new action.
                    if (entities[i].type != TYPE_PLAYER && entities[i].behavior == BEHAVIOR_COMMON) {
                        if ((flags & DONT_MOVE_ON_X) != 0) {
                            entities[i].clockwise = !entities[i].clockwise;
                            entities[i].behavior_advance();
                        }
                    }
                }
                // Rederives the pixel coordinates from the updated fixed-point ones.
                entities[i].set_position(entities[i].posx, entities[i].posy);
            } else if (entities[i].type != TYPE_LASER_SPECIAL && Game.sign_w_draw_time_trans <= 0) {
                // warn the player about the transformation needed for a close trap
                if (entities[i].action == 1 && entities[i].posx_pixel - Entity.player.posx_pixel < Game.TILE_SIZE && entities[i].posx_pixel - Entity.player.posx_pixel > -(Game.TILE_SIZE >> 2)) {
                    if (entities[i].type == TYPE_TRAP_SONIC) {
                        Game.sign_w_trans_icon = Game.GUI_TRANSFORM_ECHO;
                        Game.sign_w_arrow = Game.SIGN_ARROW_DOWN;
                        Game.sign_w_button_height = TRANSFORMATION_HEIGHT_CANNONBOLT;
                    } else if (entities[i].type == TYPE_TRAP_VINES) {
                        Game.sign_w_trans_icon = Game.GUI_TRANSFORM_SWAMPFIRE;
                        Game.sign_w_arrow = Game.SIGN_FIRST_ACTION;
                        Game.sign_w_button_height = TRANSFORMATION_HEIGHT_HEATBLAST;
                    } else if (entities[i].type == TYPE_TRAP_WALLS) {
                        Game.sign_w_trans_icon = Game.GUI_TRANSFORM_HUMUNGUS;
                        Game.sign_w_arrow = Game.SIGN_ARROW_RIGHT;
                        Game.sign_w_button_height = TRANSFORMATION_HEIGHT_FOURARMS;
                    } else if (entities[i].type == TYPE_TRAP_UP_LASERS) {
                        Game.sign_w_trans_icon = Game.GUI_TRANSFORM_BEN;
                        Game.sign_w_arrow = Game.SIGN_ARROW_RIGHT;
                        Game.sign_w_button_height = TRANSFORMATION_HEIGHT_NORMAL;
                    } else {
                        Game.sign_w_trans_icon = Game.GUI_TRANSFORM_BEN;
                        Game.sign_w_arrow = Game.SIGN_ARROW_UP;
                        Game.sign_w_button_height = TRANSFORMATION_HEIGHT_NORMAL;
                    }
                    // The sign shows for 200 and remembers which entity slot raised it; the outer
                    // check on sign_w_draw_time_trans keeps it from being raised again meanwhile.
                    Game.game.sign_warning_init();
                    Game.sign_w_draw_time = 200;
                    Game.sign_w_trap_index = i;
                }
            }
            // Time advances after logic runs, so actions compare against the value from before
            // this frame.
            entities[i].time += Game.delta_time;
            // Tall traps stay visible within half a screen width beyond the camera, everything
            // else within a quarter; for a 240-pixel screen an ordinary entity is visible between
            // camera_x - 60 and camera_x + 300.
            if (entities[i].type == TYPE_TRAP_SONIC || entities[i].type == TYPE_TRAP_WALLS) {
                entities[i].visible = entities[i].posx_pixel + (MainMIDlet.Screen_width_half) > Game.camera_x && entities[i].posx_pixel - (MainMIDlet.Screen_width_half) < Game.camera_x + MainMIDlet.Screen_width;
            } else {
                entities[i].visible = (entities[i].posx_pixel + (MainMIDlet.Screen_width_quarter)) > Game.camera_x && entities[i].posx_pixel - (MainMIDlet.Screen_width_quarter) < Game.camera_x + MainMIDlet.Screen_width;
            }
        }
        // Published for the next frame's summon checks.
        alives_count = total_alives;
    }

    public Entity() {
    }

    /**
     * Reads one map entry: type byte, tag count, tags, x as an unsigned short and y as an unsigned
     * byte, both in 64-per-tile units. Which scripts and health the entry gets depends on its
     * final type; indice spreads start positions among common-script enemies.
     */
    public Entity(DataInputStream stream, int indice) throws IOException {
        // Direction is randomized first; fixed entities are reset to face right below.
        direction = (char) Utils.rand(0, 2);
        type = stream.readByte();
        if (type == 24) {
            type = TYPE_BOX;
        } else if (type == 25) {
            type = TYPE_LASER_SPECIAL;
        } else if (type == 26) {
            // In the barrel minigame the first three entries become explosive barrels when saved
            // slot 3 is zero; map 5 always uses explosive ones, and otherwise the kind is random.
            if (Game.map_current == Utils.GAME_LEVEL_BARRELL_MINIGAME && Utils.game_current_data[3] == 0
                    && Game.Barrell_Count < 3) {
                type = TYPE_EXPLOSIVE_BARRELL;
            } else if (Game.map_current == 5) {
                type = TYPE_EXPLOSIVE_BARRELL;
            } else {
                type = (byte) Utils.rand(TYPE_BARRELL, TYPE_EXPLOSIVE_BARRELL + 1);
            }
        }
        // Tag count; with zero, tags stays null.
        int tams = stream.readUnsignedByte();
        hostile = false;
        if (tams > 0) {
            tags = new byte[tams];
            for (int l = 0; l < tams; l++) {
                // Stored values are shifted down by one, so a file value of 0 becomes -1.
                tags[l] = (byte) (stream.readUnsignedByte() - 1);
            }
        }
        // Scaled from 64 units per tile to the current TILE_SIZE: with a TILE_SIZE of 32, a stored
        // x of 300 becomes 150 pixels.
        posx_pixel = (short) (stream.readUnsignedShort() * Game.TILE_SIZE / 64);
        // Depth is scaled the same way and then moved up two tiles: with a TILE_SIZE of 64, a
        // stored 200 becomes 72.
        posy_pixel = (short) ((stream.readUnsignedByte() * Game.TILE_SIZE / 64) - Game.TILE_SIZE_DOUBLE);

        // In the minigame, entries are placed at random when saved slot 3 is nonzero, and every
        // entry, not only barrels, raises Barrell_Count.
        if (Game.map_current == Utils.GAME_LEVEL_BARRELL_MINIGAME) {
            if (Utils.game_current_data[3] != 0) {
                posx_pixel = (short) Utils.rand(0, Game.MAP_WIDTH_PIXEL);
                posy_pixel = (short) Utils.rand(0, Game.TILE_SIZE_DOUBLE);
            }
            Game.Barrell_Count++;
        } else if (Game.inverted) {
            // Inverted maps mirror x across the map width.
            posx_pixel = (short) (Game.MAP_WIDTH_PIXEL - (posx_pixel));
        }
        // Traps and the special laser snap to the tile grid at depth 0: with a TILE_SIZE of 64, x
        // 150 becomes 128.
        if (type >= TYPE_TRAP_START && type != TYPE_BOX && type != TYPE_BARRELL && type != TYPE_EXPLOSIVE_BARRELL) {
            posx_pixel = (short) (posx_pixel / Game.TILE_SIZE * Game.TILE_SIZE);
            posy_pixel = 0;
        }
        posx = posx_pixel << 10;
        posy = posy_pixel << 10;
        // Fixed objects start alive, visible and hostile; everything else waits hidden until
        // set_entity_alive.
        if ((type >= TYPE_TRAP_START && type <= TYPE_TRAP_END) || type == TYPE_BOX
                || type == TYPE_BARRELL || type == TYPE_EXPLOSIVE_BARRELL || type == TYPE_LASER_SPECIAL) {
            hostile = true;
            visible = alive = true;
            direction = DIR_RIGHT;
        } else {
            visible = alive = false;
        }
        programed_action = NO_PROGRAMED_ACTION;
        // Types up to the last trap take HEALTH[type]; boxes and the laser get 40, barrels 15.
        if (type <= (TYPE_TRAP_END)) {
            health = HEALTH[type];
        } else if (type == TYPE_BOX || type == TYPE_LASER_SPECIAL) {
            health = 40;
        } else if (type == TYPE_EXPLOSIVE_BARRELL || type == TYPE_BARRELL) {
            health = 3 * 5;
        }
        if (this.type >= TYPE_TRAP_START && this.type <= TYPE_TRAP_END) {
            behavior = BEHAVIOR[type];
        } else {
            if (this.type >= TYPE_BOSS_START && this.type <= TYPE_BOSS_END) {
                behavior = BEHAVIOR[type];
            } else if (this.type == TYPE_BOX) {
                behavior = BEHAVIOR_BOX;
            } else if (this.type == TYPE_LASER_SPECIAL) {
                behavior = BEHAVIOR_SOME_TRAP;
            } else if (this.type == TYPE_BARRELL || this.type == TYPE_EXPLOSIVE_BARRELL) {
                behavior = BEHAVIOR_BARRELL;
            } else {
                behavior = BEHAVIOR_COMMON;
            }
        }
        // Picks the initial action; action_index is then overwritten, so the next advance
        // continues from 0 or from the spread position.
        behavior_restart();
        if (this.type >= TYPE_TRAP_START && this.type <= TYPE_TRAP_END
                || this.type == TYPE_BOX || this.type == TYPE_LASER_SPECIAL
                || this.type == TYPE_BARRELL || this.type == TYPE_EXPLOSIVE_BARRELL) {
            action_index = 0;
        } else {
            if (this.type >= TYPE_BOSS_START && this.type <= TYPE_BOSS_END) {
                hostile = true;
            }

            // Spreads enemies over the script by their stream index, using the length of
            // BEHAVIOR_COMMON even for bosses on their own scripts.
            action_index = (byte) (indice % BEHAVIOR_COMMON.length);

        }
    }

    /**
     * Activates a prepared entity; tags must be non-null here because its length is read.
     */
    public final void set_entity_alive() {


        alive = visible = true;
        // An entity that would appear inside the view is moved one tile beyond the screen edge on
        // its side of the player: with the camera at 1000, a 240-pixel screen and the entity left
        // of the player, it goes to x 936 at a TILE_SIZE of 64.
        if (Game.camera_x <= posx_pixel && Game.camera_x + MainMIDlet.Screen_width >= posx_pixel) {
            set_position_pixel((Game.camera_x + (posx_pixel <= player.posx_pixel ? -Game.TILE_SIZE : MainMIDlet.Screen_width + Game.TILE_SIZE)), posy_pixel);
        }
        // Then slides it clear of any trap.
        set_valid_start_pos();
        if (tags.length > TAG_TELEPORTING) {
            if (tags[TAG_TELEPORTING] == 1) {
                set_flashing_appearence();
            }
        }

        // Bosses, and the four-legged summoner when saved slot 1 is 1, become the tracked boss.
        if ((type >= TYPE_BOSS_START && type <= TYPE_BOSS_END) || (this.type == TYPE_DRONES_4LEGS_SUM && Utils.game_current_data[1] == 1)) {
            boss = this;
        }
    }

    /**
     * Derives the shadow width from the left and right bounds of frame 0 of animation 0: bounds
     * from -20 to 24 give 44 pixels, trimmed to three quarters, 33, for the first drone types and
     * TYPE_ALIEN.
     */
    public final void set_shadow_size() {
        if (sprite != null) {
            int[] t = sprite.get_bounds(0, 0);
            shadow_width = (-t[0] + t[2]);
        } else {
            shadow_width = Game.TILE_SIZE_HALF;
        }
        if (type >= TYPE_BULLETS_START && type <= TYPE_BULLETS_END) {
            shadow_width = Game.TILE_SIZE_HALF;
        } else if ((type >= TYPE_DRONES_METAL && type <= TYPE_DRONES_DARK) || type == TYPE_ALIEN) {
            shadow_width = (shadow_width >> 2) * 3;
        }
    }

    /**
     * Draws the shadow, then either the sprite or, for BEHAVIOR_PORTAL, the portal ellipse with
     * optional frozen or blinking frames. Any exception while drawing is printed and the frame
     * goes on.
     */
    public final void paint(Graphics graphics, int x_offset, int y_offset) {
        int posx_to_paint = posx_pixel - x_offset;
        int posy_to_paint = posy_pixel - y_offset;
        if (sprite == null) {
            return;
        }
        // blinking while invulnerable or dying
        if ((time & 0x7F) >= 64) {
            // Invulnerable players and entities in action 65 are hidden for 64 of every 128 ms;
            // TYPE_BOSS_END is exempt.
            if ((type == TYPE_PLAYER && invulnerability_time > 0) || (action == 65)) {
                if (type != TYPE_BOSS_END) {
                    return;
                }
            }
        }
        // TYPE_BOSS_END loses its shadow from action 55 on, except while standing up in action 66.
        if (!((type == TYPE_BOSS_END && action >= 55 && action != 66))) {
            if ((type <= TYPE_ENEMIES_END || type == TYPE_BULLETS_SPIT_FLY) && behavior != BEHAVIOR_PORTAL) {
                graphics.setColor(Game.world_shadow);
                Utils.clip_all();
                if (type <= TYPE_ENEMIES_END) {
                    graphics.fillArc(posx_to_paint - (shadow_width >> 1), posy_to_paint - (Game.TILE_SIZE_QUARTER >> 1), shadow_width, Game.TILE_SIZE_QUARTER, 0, 360);
                } else {
                    // A falling spit bullet draws its shadow at its landing depth, desty + fromy
                    // from goto_in_time, rather than under itself.
                    if (action == 58) {
                        graphics.fillArc(posx_to_paint - (shadow_width >> 1), Game.SCREEN_WORLD_START + (desty + fromy >> 10), shadow_width, Game.TILE_SIZE_QUARTER, 0, 360);
                    }
                }
            }
        }
        try {
            if (behavior != BEHAVIOR_PORTAL) {
                // The mirror flag lives on the shared sprite, so it is written just before each
                // draw and flipped afterwards.
                sprite.anim_mirrored[animation] = direction == DIR_LEFT;
                sprite.paint(graphics, posx_to_paint, posy_to_paint, animation, sprite.anim_process(animation, time));
                sprite.anim_mirrored[animation] = direction != DIR_LEFT;
            } else {
                Utils.clip_all();
                MainCanvas.graphics.setColor(0x2C0B31);
                // The portal is an ellipse fromx by fromy pixels centred on the entity, the >> 11
                // giving half of the >> 10 size: fromx of 20480 gives 20 pixels wide, offset 10 to
                // the left.
                MainCanvas.graphics.fillArc(posx_to_paint - (fromx >> 11), posy_to_paint - (fromy >> 11), fromx >> 10, fromy >> 10, 0, 360);
                sprite.anim_mirrored[animation] = direction == DIR_LEFT;
                // While its portal opens, TYPE_BOSS_END is drawn on its fixed death frame, shifted
                // by half its shadow width against its facing.
                if (type == TYPE_BOSS_END && action == 61) {
                    sprite.paint(graphics, posx_to_paint + (direction == DIR_RIGHT ? -(shadow_width >> 1) : (shadow_width >> 1)), posy_to_paint, animation, ANIMATION_FRAME_VILGAX_DEAD);
                }
                // Action 63, and 62 for TYPE_BOSS_END, blink with the same 64-of-128 ms pattern.
                if (action == 63 || (type == TYPE_BOSS_END && action == 62)) {
                    if ((time & 0x7F) >= 64) {
                        if (type != TYPE_BOSS_END) {
                            sprite.paint(graphics, posx_to_paint, posy_to_paint, animation, sprite.anim_process(animation, time));
                        } else {
                            sprite.paint(graphics, posx_to_paint + (direction == DIR_RIGHT ? -(shadow_width >> 1) : (shadow_width >> 1)), posy_to_paint, animation, ANIMATION_FRAME_VILGAX_DEAD);
                        }
                    }
                }

                sprite.anim_mirrored[animation] = direction != DIR_LEFT;
            }

            // Runs for each painted entity, so the arrow is drawn every time any entity paints
            // during the finisher stance.
            draw_finisher_arrows(graphics);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * While the player is in action 68, draws the left or right arrow above the player's head,
     * using the height for the current form and animation frames from the first trap type's
     * sprite.
     */
    private void draw_finisher_arrows(Graphics g) {
        if (Entity.player.action == 68) {
            int frame = player.direction == Entity.DIR_RIGHT ? Game.SIGN_ARROW_RIGHT : Game.SIGN_ARROW_LEFT;
            int height_offset = (Entity.player_transform == Entity.TRANSFORMATION_HUMUNGUSAURUS ? Entity.TRANSFORMATION_HEIGHT_FOURARMS : (Entity.player_transform == Entity.TRANSFORMATION_SWAMPFIRE ? Entity.TRANSFORMATION_HEIGHT_HEATBLAST : (Entity.player_transform == Entity.TRANSFORMATION_ECHOECHO ? TRANSFORMATION_HEIGHT_CANNONBOLT : Entity.TRANSFORMATION_HEIGHT_NORMAL)));
            (Game.sprite_entities[TYPE_TRAP_START]).paint(MainCanvas.graphics, (Entity.player.posx_pixel - Game.camera_x), Game.SCREEN_WORLD_START + (Entity.player.posy_pixel - height_offset), frame, (Game.sprite_entities[TYPE_TRAP_START]).anim_process(frame, Entity.player.time));
        }
    }

    /**
     * The knight offsets are applied before comparing, and time restarts only when the resulting
     * animation differs, so repeated calls do not restart an animation.
     */
    final void animation_set(int animacion) {
        if (type == TYPE_KNIGHTS_BIG) {
            animacion += ANIMATION_KNIGHT_OFFSET;
        } else if (type == TYPE_KNIGHTS_KING) {
            animacion += ANIMATION_KNIGHT_KING_OFFSET;
        }
        if (animacion != animation) {
            animation = (char) animacion;
            time = 0;
        }
    }

    final boolean animation_ended() {
        // Requires a sprite; compares elapsed time with the current animation's length.
        return time >= sprite.anim_duration[this.animation];
    }

    /**
     * Switches to the type's own script and starts it from its first entry.
     */
    private final void get_hostile() {
        hostile = true;
        behavior = BEHAVIOR[type];
        action_index = -1;
        behavior_restart();
    }

    /**
     * Modifiers are applied in a fixed order on integers, and each step truncates: first the base
     * value by action, then the projectile override, then transformation resistance on the player,
     * then the level 3 scaling, then the division by three, then double damage. For example, a base
     * of 30 on Echo Echo gives 30 * 6 / 10 = 18, and in level 3 it gives 18 * 7 / 10 = 12. Health
     * is not clamped and can go below zero.
     */
    private final void do_damage(Entity entity_to_hit, Entity pro) {
        // Actions not listed below keep the first generic hit value.
        int damage = DAMAGE[DAMAGE_HIT1];
        if (action == 58) {
            damage = DAMAGE[DAMAGE_HEATBLAST_EXPLOTING];
        } else {
            switch (action) {
                case 12:
                case 13:
                case 14: {
                    // Actions 12 to 14 pick entries 0 to 2 of a block: an enemy of type 9 in
                    // action 13 reads DAMAGE[28].
                    int offset = action - 12;
                    if (type == TYPE_PLAYER) {
                        if (player_transform == TRANSFORMATION_NORMAL) {
                            damage = DAMAGE[type * 3 + DAMAGE_HIT1 + offset];
                        } else {
                            damage = DAMAGE[(player_transform - 1) * 3 + DAMAGE_TRANSFORMS_OFFSET + offset];
                        }
                    } else {
                        damage = DAMAGE[type * 3 + DAMAGE_HIT1 + offset];
                    }
                }
                break;
                case 15:
                    if (type == TYPE_BOSS_HUMUNGUS) {
                        damage = DAMAGE[DAMAGE_BOSS_FOURARMS_MELEE_4];
                    } else {
                        damage = DAMAGE[DAMAGE_FOURARMS_MELEE_4];
                    }
                    break;
                case 18:
                    if (this.type != TYPE_PLAYER) {
                        damage = DAMAGE[DAMAGE_KNIGHT_AIR];
                    }
                    break;
                case 19:
                    if (this.type == TYPE_PLAYER && player_transform == TRANSFORMATION_HUMUNGUSAURUS) {
                        damage = DAMAGE[DAMAGE_FOURARMS_FW_PUNCH];
                    } else {
                        damage = DAMAGE[DAMAGE_CANNONBOLT_ROLL];
                    }
                    break;
                case 20:
                    if (this.type == TYPE_EXPLOSIVE_BARRELL) {
                        damage = 50;
                    } else {
                        damage = DAMAGE[DAMAGE_HEATBLAST_EXPLOTING];
                    }
                    break;
                case 21:
                    damage = DAMAGE[DAMAGE_WIRLWIND];
                    break;
                case 22:
                    if (Utils.game_current_data[1] == 3) {
                        damage = DAMAGE[DAMAGE_HEATBLAST_EXPLOTING];
                    } else {
                        damage = DAMAGE[DAMAGE_CANNONBOLT_SPIN];
                    }
                    break;
                case 23:
                    damage = DAMAGE[DAMAGE_HEATBLAST_VOLCANO];
                    break;
                case 24:
                case 25:
                    if ((this.type >= TYPE_DRONES_METAL && this.type <= TYPE_DRONES_4LEGS_SUM) || this.type == TYPE_ALIEN) {
                        damage = DAMAGE[DAMAGE_DRONE_RAM];
                    } else if (this.type >= TYPE_MUTANT_NORMAL && this.type <= TYPE_MUTANT_LURCHER) {
                        damage = DAMAGE[DAMAGE_MUTANT_RAM];
                    } else if (this.type >= TYPE_KNIGHTS_NORMAL && this.type <= TYPE_KNIGHTS_KING) {
                        damage = DAMAGE[DAMAGE_KNIGHT_RAM];
                    } else if (this.type == TYPE_BOSS_VILGAX) {
                        damage = DAMAGE[DAMAGE_BOSS_VILGAX_RAM];
                    } else if (this.type == TYPE_PLAYER && Utils.game_current_data[1] == 3) {
                        damage = DAMAGE[DAMAGE_CANNONBOLT_ROLL];
                    } else if (this.type == TYPE_BOSS_SWAMPFIRE
                            || (this.type == TYPE_PLAYER && player_transform == TRANSFORMATION_HUMUNGUSAURUS)) {
                        damage = DAMAGE[DAMAGE_BOSS_FOURARMS_RAM];
                    } else if (this.type == TYPE_PLAYER && player_transform == TRANSFORMATION_ECHOECHO) {
                        damage = DAMAGE[DAMAGE_CANNONBOLT_ROLL];
                    }
                    break;
                case 26:
                    // Bullets use their own type to index: TYPE_BULLETS_SPIT reads DAMAGE[67].
                    damage = DAMAGE[this.type - TYPE_BULLETS_START + DAMAGE_ENTITIES_OFFSET];
                    break;
                case 27:
                    damage = DAMAGE[DAMAGE_BOSS_GHOST_MATERIALIZE];
                    break;
                case 28:
                case 29:
                    damage = DAMAGE[DAMAGE_CANNONBOLT_SPIN];
                    break;
                case 30:
                    damage = DAMAGE[DAMAGE_BOSS_VILGAX_RAM];
                    break;
                case 31:
                    damage = DAMAGE[DAMAGE_BEN_THROW];
                    break;
                case 33:
                    if (entity_to_hit.action == 33) {
                        // action - 13 is 20 here; for TRANSFORMATION_SWAMPFIRE this reads index
                        // 74, and a target that is itself in action 33 takes a third of it.
                        damage = DAMAGE[(player_transform - 1) * 3 + DAMAGE_TRANSFORMS_OFFSET + action - 13] / 3;
                    } else {
                        damage = DAMAGE[(player_transform - 1) * 3 + DAMAGE_TRANSFORMS_OFFSET + action - 13];
                    }
                    break;
                case 34:
                    damage = DAMAGE[DAMAGE_FOURARMS_FW_PUNCH];
                    break;
                case 35:
                    damage = DAMAGE[25];
                    break;
                default:
                    break;
            }
        }
        // Player projectiles replace the action-based value by their own kind.
        if (pro != null) {
            switch (pro.type) {
                case TYPE_BULLETS_ROCK:
                    damage = DAMAGE[DAMAGE_HEATBLAST_VOLCANO];
                    break;
                case TYPE_BULLETS_FIREBALL:
                    damage = DAMAGE[DAMAGE_HEATBLAST_EXPLOTING];
                    break;
                case TYPE_BULLETS_METEOR:
                    damage = DAMAGE[DAMAGE_HEATBLAST_METEOR];
                    break;
            }
        }


        // Resistance depends on the player's current form whenever the player is the target.
        if (entity_to_hit.type == TYPE_PLAYER && Entity.player_transform != TRANSFORMATION_NORMAL) {
            if (player_transform == TRANSFORMATION_HUMUNGUSAURUS) {
                damage = (damage * 7) / 10;
            } else if (player_transform == TRANSFORMATION_SWAMPFIRE) {
                damage = (damage * 8) / 10;
            } else if (player_transform == TRANSFORMATION_ECHOECHO) {
                damage = (damage * 6) / 10;
            }
        }
        // Vilgax bullets also push the player back, except for an untransformed roll or in level
        // 3.
        if (this.type == TYPE_BULLETS_VILGAX && entity_to_hit.type == TYPE_PLAYER
                && (player_transform != TRANSFORMATION_NORMAL || player.action != 24)
                && Utils.game_current_data[1] != 3) {
            player.knock_back_by(this);
        }
        // Level 3 is game_current_data[1] == 3: the player takes 70% and deals 130%. For example,
        // 20 outgoing becomes 26, and with double damage it becomes 52.
        if (Utils.game_current_data[1] == 3) {
            if (entity_to_hit.type == TYPE_PLAYER) {
                damage = (damage * 7) / 10;
            }
            if (this.type == TYPE_PLAYER) {
                damage += (damage * 3) / 10;
            }
        }

        // Meteors and fireballs deal a third only when they hit the player; the SWAMPFIRE boss
        // deals a third to anything.
        if (this.type == TYPE_BOSS_SWAMPFIRE
                || ((this.type == TYPE_BULLETS_METEOR || this.type == TYPE_BULLETS_FIREBALL) && entity_to_hit.type == TYPE_PLAYER)) {
            damage = damage / 3;
        }
        if (this.type == TYPE_PLAYER && Game.Double_Damage) {
            damage = damage * 2;
        }
        // Health is a short, so the int result is narrowed on assignment.
        entity_to_hit.health -= damage;
    }

    /**
     * Applies a hit from this entity, then reacts: score, combo and particles for non-player
     * targets plus stun, interrupt and script changes, or vibration, particles and a hit or death
     * action for the player.
     */
    private final void hit_unit(Entity entity_to_hit, int x_offset_from_hitter_to_hitted, Entity pro) {
        // Targets in actions 53 to 67 are immune except in 59, and the player is immune while
        // Game.Invincible is set.
        if (((entity_to_hit.action >= 53
                && entity_to_hit.action <= 67)
                || (entity_to_hit.type == TYPE_PLAYER && Game.Invincible))
                && entity_to_hit.action != 59) {
            return;
        }
        if (entity_to_hit == player && (Utils.game_invencibility || invulnerability_time > 0)) {
            return;
        }

        do_damage(entity_to_hit, pro);
        // Traps use the player's depth for the particle height since they sit at depth 0.
        int object_height = ((type >= TYPE_TRAP_START && type <= TYPE_TRAP_END) || type == TYPE_LASER_SPECIAL) ? Entity.player.posy_pixel : posy_pixel;
        // Converts world depth to screen y, lifts it to torso height and by a screen-class amount.
        int particles_y = (object_height - TORSO_HEIGHT) + (MainMIDlet.Screen_height - Game.TILE_SIZE_DOUBLE) - (MainMIDlet.ANDROID_HUGE ? 240 : (MainMIDlet.ANDROID_HIGH ? 160 : (MainMIDlet.ANDROID_MID_HIGH ? 80 : 40)));
        if (entity_to_hit.type != TYPE_PLAYER) {

            // Every hit on a non-player scores 10, except on map 14.
            if (Game.map_current != 14) {
                Utils.game_score += 10;
            }
            player_hit_counter++;
            // The combo counter display restarts sliding in from the right edge, in fixed point.
            Game.combo_number_pos_x = MainMIDlet.Screen_width << 10;
            time_to_hit_combo = TIME_TO_HIT_IN_COMBO;

            if (player_transform == TRANSFORMATION_HUMUNGUSAURUS && entity_to_hit.type == TYPE_TRAP_WALLS) {
                Utils.particle_generate(entity_to_hit.posx_pixel + x_offset_from_hitter_to_hitted, particles_y, Game.PASY_HIT[1], Game.sprite_effects);
            }
            // Traps, and hits dealt by the special laser, take damage only, with no reaction.
            if ((entity_to_hit.type >= TYPE_TRAP_START && entity_to_hit.type <= TYPE_TRAP_END) || this.type == TYPE_LASER_SPECIAL) {
                return;
            } else if (entity_to_hit.type == TYPE_BOSS_END && entity_to_hit.action == 47) {
                return;
            }

            // A neutral target turns hostile when hit, unless the hitter is a barrel; boxes never
            // do.
            if (!entity_to_hit.hostile && entity_to_hit.type != TYPE_BOX) {
                if (!(type == TYPE_BARRELL || type == TYPE_EXPLOSIVE_BARRELL)) {
                    entity_to_hit.get_hostile();
                }
            }
            // Action 47 targets get finisher particles: a directional burst when the player is in
            // action 31, otherwise an eruption plus hit animation 6.
            if (entity_to_hit.action == 47) {
                if (player.action == 31) {
                    Utils.particle_generate(entity_to_hit.posx_pixel, particles_y, player.posx < entity_to_hit.posx ? Game.PASY_FINISHER_RIGHT[player_transform] : Game.PASY_FINISHER_LEFT[player_transform], Game.sprite_effects);
                } else {
                    Utils.particle_generate(entity_to_hit.posx_pixel, entity_to_hit.posy_pixel + (MainMIDlet.Screen_height - Game.TILE_SIZE_DOUBLE), Game.PASY_FINISHER_ERUPTION[player_transform], Game.sprite_effects);
                    entity_to_hit.animation_set(6);
                }
            } else {
                if (entity_to_hit.type >= TYPE_DRONES_METAL && entity_to_hit.type <= TYPE_DRONES_4LEGS_SUM
                        || (this.type == TYPE_BULLETS_HITTABLE)) {
                    Utils.particle_generate(entity_to_hit.posx_pixel + x_offset_from_hitter_to_hitted, particles_y, Game.PASY_HIT[0], Game.sprite_effects);
                } else {
                    Utils.particle_generate(entity_to_hit.posx_pixel + x_offset_from_hitter_to_hitted, particles_y, Game.PASY_HIT[1], Game.sprite_effects);
                }
                if (entity_to_hit.type == Entity.TYPE_BOX) {
                    return;
                }
                if ((entity_to_hit.type == Entity.TYPE_BARRELL || entity_to_hit.type == Entity.TYPE_EXPLOSIVE_BARRELL)) {
                    return;
                }
                // Action 52 is the hit reaction; its end is handled in process_behavior.
                entity_to_hit.set_action_animation(52);
                // bosses hit by the first punch get their script interrupted every third time,
                // unless the hit took them below zero: they fall from action 52
                if (entity_to_hit.type >= TYPE_BOSS_START && entity_to_hit.type <= TYPE_BOSS_END && action == 12
                        && entity_to_hit.health >= 0) {
                    if (player_hits_to_interrupt > 1) {
                        player_hits_to_interrupt = 0;
                        entity_to_hit.behaviour_on_interrupt(ACTION_INTERRUPT_ON_HIT_JUMP_TO);
                    } else {
                        player_hits_to_interrupt++;
                    }

                }
            }
            // At 20 percent health or less the SWAMPFIRE boss switches to BEHAVIOR_SWAMP_ANGRY;
            // each such hit restarts that script, for example every hit at 100 or below when its
            // HEALTH is 500.
            if ((entity_to_hit.type == TYPE_BOSS_SWAMPFIRE && entity_to_hit.health
                    <= (HEALTH[TYPE_BOSS_SWAMPFIRE] * 20 / 100)
                    && entity_to_hit.health > 0
                    && entity_to_hit.behavior != BEHAVIOR_DYING
                    && entity_to_hit.type != TYPE_BOSS_END)) {
                entity_to_hit.behavior = BEHAVIOR_SWAMP_ANGRY;
                entity_to_hit.action_index = -1;
                entity_to_hit.behavior_advance();
                return;
            } else if (entity_to_hit.health < STUNNED_HEALTH && entity_to_hit.health > 0
                    && ((entity_to_hit.behavior != BEHAVIOR_DYING) && entity_to_hit.type != TYPE_BOSS_END)) {
                entity_to_hit.behavior = BEHAVIOR_DYING;
                entity_to_hit.action_index = -1;
                entity_to_hit.behavior_advance();
            }
            return;
        }
        // From here the target is the player.
        MainCanvas.vibrate(2 * 250);
        if (type == TYPE_TRAP_UP_LASERS || type == TYPE_TRAP_DOWN_LASERS
                || type == TYPE_LASER_SPECIAL) {
            Utils.particle_generate(posx_pixel + x_offset_from_hitter_to_hitted, particles_y, Game.PASY_HIT[4], Game.sprite_effects);
        } else {
            Utils.particle_generate(entity_to_hit.posx_pixel, particles_y, Game.PASY_HIT[2], Game.sprite_effects);
        }

        // A killing blow makes a transformed player change form back (action 46) and an
        // untransformed one start dying (action 56).
        if (player.health <= 0) {
            if (player_transform != TRANSFORMATION_NORMAL) {
                player.set_action_animation(46);
            } else {
                player.set_action_animation(56);
            }
        } else {
            player.set_action_animation(52);
        }

    }

    /**
     * Pushes this entity away from pro for a fixed time at SPEED_PLAYER per millisecond, through
     * action 53.
     */
    private final void knock_back_by(Entity pro) {
        if (type == TYPE_PLAYER) {
            if (player.health <= 0) {
                return;
            }

        }
        if (type == TYPE_PLAYER) {
            // A player in actions 53 to 67, or invincible, is only pushed by traps and the special
            // laser.
            if (action >= 53 && action <= 67 || (type == TYPE_PLAYER && Game.Invincible)) {
                if (pro.type < TYPE_TRAP_START || pro.type > TYPE_TRAP_END) {
                    if (pro.type != TYPE_LASER_SPECIAL) {
                        return;
                    }
                }
            }
        }
        int push_dir;
        if ((pro.type >= TYPE_TRAP_START && pro.type <= TYPE_TRAP_END) || (pro.type == TYPE_LASER_SPECIAL)) {
            // Addition binds before the mask, so this is the opposite of the current facing: traps
            // push the entity backwards.
            push_dir = this.direction + 1 & 0x1;
        } else {
            push_dir = pro.direction;
        }
        // The entity ends up facing against the push: pushed right (push_dir 0) it faces left.
        this.direction = push_dir != DIR_RIGHT ? DIR_RIGHT : DIR_LEFT;
        // A velocity per millisecond applied by action 53: with SPEED_PLAYER at 80 and a 30 ms
        // frame, 2400 units or about 2.3 pixels per frame.
        this.destx = push_dir == DIR_RIGHT ? (SPEED_PLAYER) : -(SPEED_PLAYER);

        speedy = desty = 0;
        time = 0;
        dest_time = (player_transform != TRANSFORMATION_NORMAL ? KNOCK_BACK_DURATION_TRANS : KNOCK_BACK_DURATION_BEN);
        this.action = 53;

        // TYPE_BOSS_END uses its hit animation; enemies and the untransformed player use animation
        // 7, a transformed player the hit animation.
        if (type == TYPE_BOSS_END) {
            animation_set(ANIMATION_HITTED_1);
        } else {

            animation_set(this != player || player_transform == TRANSFORMATION_NORMAL ? ANIMATION_UNTRANSFORM : ANIMATION_HITTED_1);
        }
    }

    /**
     * Fires from the first free bullet slot, with coordinates in fixed point; the shooter's type
     * picks the bullet type and animation, and bullet_behavior picks its script row.
     */
    private final void shoot_to(int from_x, int from_y, int to_x, int to_y, int bullet_behavior, int projectile_type) {
        int count = 0;
        for (; count < bullets.length; count++) {
            if (!bullets[count].alive) {
                break;
            }
        }
        if (count < bullets.length) {
            // Bullets reuse the shooter's sprite, or the player sprite for the player's own shots.
            bullets[count].sprite = sprite;
            if (type == TYPE_PLAYER) {
                bullets[count].sprite = Game.sprite_entities[TYPE_PLAYER];
                bullets[count].animation = (char) (projectile_type == TYPE_BULLETS_METEOR ? 14 : 12);
                bullets[count].type = (byte) projectile_type;
            } else if (type == TYPE_DRONES_RED || type == TYPE_DRONES_DARK
                    || type == TYPE_DRONES_4LEGS_SUM) {
                bullets[count].type = TYPE_BULLETS_LAZER;
                bullets[count].animation = (char) (type == TYPE_DRONES_4LEGS_SUM ? 11 : 10);
            } else if (type == TYPE_MUTANT_SPITTER) {
                bullets[count].type = TYPE_BULLETS_LAZER;
                bullets[count].animation = 10;
            } else if (type == TYPE_MUTANT_SP_SPECIAL || type == TYPE_MUTANT_LURCHER) {
                bullets[count].type = TYPE_BULLETS_LAZER;
                bullets[count].animation = 10;
            } else if (type == TYPE_BOSS_SWAMPFIRE) {
                bullets[count].animation = (char) (projectile_type == TYPE_BULLETS_METEOR ? 14 : 12);
                bullets[count].type = projectile_type == TYPE_BULLETS_METEOR ? TYPE_BULLETS_METEOR : TYPE_BULLETS_FIREBALL;
            } else if (type == TYPE_BOSS_ECHO) {
                bullets[count].animation = 12;
                bullets[count].type = TYPE_BULLETS_FIREBALL;
            } else if (type == TYPE_BOSS_HUMUNGUS) {
                bullets[count].type = TYPE_BULLETS_ICE_SHARD;
                bullets[count].animation = 13;
            } else if (type == TYPE_BOSS_VILGAX) {
                bullets[count].type = TYPE_BULLETS_VILGAX;
                bullets[count].animation = 13;
            }
            bullets[count].behavior = BEHAVIOR_BULLET[bullet_behavior];

            if (bullet_behavior == BULLET_BEHAVIOR_JUMP_AND_FALL) {
                // Jump-and-fall bullets start raised by the top bound of the shooter's current
                // frame.
                bullets[count].set_position(from_x, (sprite.get_bounds(animation, sprite.anim_process(animation, time))[1] << 10) + from_y);
            } else {
                bullets[count].set_position(from_x, from_y);
            }
            bullets[count].visible = bullets[count].alive = true;
            bullets[count].time = 0;
            // Facing comes from x alone, so a vertical shot faces left.
            bullets[count].direction = ((from_x) < (to_x)) ? DIR_RIGHT : DIR_LEFT;
            bullets[count].action_index = -1;
            bullets[count].behavior_restart();
            if (bullet_behavior == BULLET_BEHAVIOR_NORMAL) {
                // The speed comes from the pixel vector between start and target, scaled to twice
                // SPEED_PLAYER; action 26 multiplies it by the frame time.
                int speed[] = Utils.vector_scale(((to_x)) - (from_x) >> 10, ((to_y)) - (from_y) >> 10, (SPEED_PLAYER * 2));
                bullets[count].destx = (speed[0] >> 10);
                bullets[count].desty = (speed[1] >> 10);
                if (projectile_type == TYPE_BULLETS_METEOR) {
                    // meteors fall from above the screen edge they are heading from
                    if (bullets[count].direction == DIR_LEFT) {
                        // Meteors then restart three tiles above the top, within a tile of the
                        // screen edge they come from.
                        bullets[count].set_position_pixel(Utils.rand(Game.camera_x + MainMIDlet.Screen_width - Game.TILE_SIZE, Game.camera_x + MainMIDlet.Screen_width), -Game.TILE_SIZE * 3);
                    } else {
                        bullets[count].set_position_pixel(Utils.rand(Game.camera_x, Game.camera_x + Game.TILE_SIZE), -Game.TILE_SIZE * 3);
                    }
                    // Landing time read by action 26.
                    bullets[count].dest_time = 1800;
                }
            } else {
                // Other bullet scripts travel a straight path to the target in one second.
                goto_in_time(to_x, to_y, 1000, bullets[count]);
            }
        }
    }

    /**
     * Returns the first live player projectile touching this entity, or null; portals, dying
     * entities and those with negative health cannot be hit.
     */
    public final Entity is_hitted_by_player_bullet() {
        if (behavior == BEHAVIOR_PORTAL) {
            return null;
        }

        if (action == 56 || action == 55 || action == 65 || health < 0) {
            return null;
        }
        for (int b = 0; b < bullets.length; b++) {
            if (!bullets[b].alive) {
                continue;
            }
            // Only fireballs, rocks and meteors that have landed (action 56) count.
            if (bullets[b].type == TYPE_BULLETS_FIREBALL || (bullets[b].type == TYPE_BULLETS_METEOR && bullets[b].action == 56)
                    || bullets[b].type == TYPE_BULLETS_ROCK) {
                int distx = bullets[b].posx_pixel - posx_pixel;
                int disty = bullets[b].posy_pixel - posy_pixel;
                // Depth is weighted four times in the square: with a TILE_SIZE of 64 a fireball
                // reaches about 22 pixels sideways (512), rocks and meteors a tile.
                if (((distx * distx) + ((disty * disty) << 2)) <= (bullets[b].type == TYPE_BULLETS_FIREBALL ? RANGE_BULLET << 3 : RANGE_MELEE)) {
                    return bullets[b];
                } else if (type == TYPE_TRAP_VINES
                        && ((distx * distx)) <= RANGE_BULLET) {
                    return bullets[b];

                }
            }
        }
        return null;
    }

    /**
     * Starts a straight path: the displacement is stored and time restarts, and the path actions
     * place the entity at from + dest * time / dest_time, so dest_time must be positive; 3 tiles
     * in 500 ms puts it halfway at 250 ms.
     */
    private static final void goto_in_time(int x, int y, int dest_time, Entity entity) {
        entity.fromx = entity.posx;
        entity.fromy = entity.posy;
        entity.destx = x - entity.fromx;
        entity.desty = y - entity.fromy;
        entity.dest_time = dest_time;
        entity.time = 0;
    }

    /**
     * Keeps both coordinate forms in step; pixel values are truncated to short.
     */
    public final void set_position_pixel(int x, int y) {
        posx_pixel = (short) x;
        posy_pixel = (short) y;
        posx = x << 10;
        posy = y << 10;
    }

    public final void set_position(int posx, int posy) {
        this.posx = posx;
        this.posy = posy;
        // The arithmetic shift floors, so -1 fixed-point unit becomes pixel -1.
        posx_pixel = (short) (posx >> 10);
        posy_pixel = (short) (posy >> 10);
    }

    /**
     * Runs the player each frame: death and respawn, energy, combo timers, pickups, then either
     * the special action in progress or input handling.
     */
    private final void process_player_actions() {
        // The player is frozen outside state 0 unless Game.Playing is set.
        if (Game.state_current != 0 && !Game.Playing) {
            return;
        }
        // An untransformed player at zero health runs the death sequence and nothing else; a
        // running knockback (53) is let finish first.
        if (player.health <= 0 && player_transform == TRANSFORMATION_NORMAL && action != 53) {
            if (animation_ended()) {
                if (vibration_flag == 0) {
                    MainCanvas.vibrate(500);
                    vibration_flag = 1;
                }
                if (action == 56) {
                    if (player_lives <= 0) {
                        player.set_position_pixel(Game.camera_x + MainMIDlet.Screen_width_half,
                                MainMIDlet.Screen_width_half - MainMIDlet.Screen_width_eigth);
                        Game.game.set_state(5000);
                    } else {
                        invulnerability_time = INVULNERABILITY_TIME_VAL;
                        // Stands up TIME_TO_WAKE_UP after the death animation ends: for an 800 ms
                        // animation, at 2300 ms.
                        if (time >= player.sprite.anim_duration[animation] + TIME_TO_WAKE_UP) {
                            player_lives--;
                            life_taken = true;
                            player.set_action_animation(66);
                        }
                    }
                } else if (action == 66) {
                    player.set_action_animation(1);
                    player.health = HEALTH[TRANSFORMATION_NORMAL];
                    corrodium = CORRODIUM_TOTAL_TIME;
                    invulnerability_time = INVULNERABILITY_TIME_VAL;
                    vibration_flag = 0;
                } else if (action == 1 && invulnerability_time > 0) {
                    if (!life_taken) {
                        life_taken = true;
                        player_lives--;
                    }
                    // Sets the action directly so the next frame takes the stand-up branch.
                    player.action = 66;
                }
            }
            return;
        }
        // Once alive again, the next death may take a life.
        life_taken = false;
        if (invulnerability_time > 0) {
            invulnerability_time -= MainCanvas.delta_time;
        }
        // corrodium recharges as Ben and drains while transformed
        if (player_transform == TRANSFORMATION_NORMAL) {
            if (corrodium < CORRODIUM_TOTAL_TIME) {
                corrodium += MainCanvas.delta_time << 1;
            } else {
                corrodium = CORRODIUM_TOTAL_TIME;
            }
        } else if (!Utils.game_corrodium_unlimited) {
            if (corrodium > 0) {
                corrodium -= MainCanvas.delta_time;
            } else {
                corrodium = 0;
            }
        }
        // When the hit window runs out, the combo hit count resets.
        if (time_to_hit_combo >= 0) {
            time_to_hit_combo -= MainCanvas.delta_time;
            if (time_to_hit_combo <= 0) {
                player_hit_counter = 0;
            }
        }
        if (Game.draw_combo_gui && Game.anim_combo_index == 3 && time_to_hit_combo <= 0) {
            Game.draw_combo_gui = false;
        }
        // Pickups are advanced only from here, so they freeze when the player is frozen.
        process_items();
        // Action 46 changes form when its animation ends, if saved slot 3 is positive: transformed
        // returns to normal, normal becomes player_next_transform + 1; a change hands over to game
        // state 1000, otherwise the player idles.
        if (action == 46) {
            if (animation_ended()) {
                int previous_transform = player_transform;
                if (Utils.game_current_data[3] > 0) {
                    if (player_transform != TRANSFORMATION_NORMAL) {
                        player_transform = TRANSFORMATION_NORMAL;
                    } else if (Utils.game_current_data[3] > 0) {
                        player_transform = player_next_transform + 1;
                    }
                }
                if (previous_transform != player_transform) {
                    Game.game.set_state(1000);
                } else {
                    player.set_action_animation(1);
                }
            }
        } else if (action == 33) {
            if (Game.current_time_mills >= heatblast_start_delay + HEATBLAST_HIT_DELAY) {
                heatblast_start_delay = 0;
                action = 1;
            }
        } else if (corrodium <= 0 && player_transform != TRANSFORMATION_NORMAL) {
            player.set_action_animation(46);
        } else if (action == 68) {
            if (finisher_time_to_rehit > 0) {
                finisher_time_to_rehit -= MainCanvas.delta_time;
            }
            // Pressing right or left again within FINISHER_TIME_TO_REHIT ms of the previous press
            // strikes (action 32); clockwise records whether it was right.
            if (MainCanvas.key_is_pressed(MainCanvas.KEY_RT | MainCanvas.KEY_LT)) {
                clockwise = MainCanvas.key_check_and_clear(MainCanvas.KEY_RT);
                if (finisher_time_to_rehit > 0) {
                    set_action_animation(32);
                }
                finisher_time_to_rehit = FINISHER_TIME_TO_REHIT;
            } else {
                if (MainCanvas.key_check_and_clear(MainCanvas.KEY_UP)) {
                    set_action_animation(3);
                    desty = speedy = -SPEED_PLAYER * Game.delta_time >> 10;
                } else if (MainCanvas.key_check_and_clear(MainCanvas.KEY_DN)) {
                    set_action_animation(3);
                    desty = speedy = SPEED_PLAYER * Game.delta_time >> 10;
                }
                direction = get_dir(destx);
            }
        } else if (action != 53 && action != 57 && action != 58) {
            // When an attack ends with attack buffered, hits chain 12 to 13 to 14;
            // TRANSFORMATION_SWAMPFIRE stops at 13, and TRANSFORMATION_HUMUNGUSAURUS goes from 14
            // to 15 with a vibration.
            if (action >= 12 && action <= 15) {
                if (animation_ended()) {
                    if (combo_buffer[0] == COMBO_KEY_ATTACK) {
                        if (action != 14 && (player_transform != TRANSFORMATION_SWAMPFIRE || action != 13)) {
                            set_action_animation(action == 12 ? 13 : 14);
                        } else if (player_transform == TRANSFORMATION_HUMUNGUSAURUS) {
                            MainCanvas.vibrate(900);
                            set_action_animation(15);
                        }
                    } else {
                        set_action_animation(1);
                    }
                    combo_clear_queue();
                }
                // Bounds of frame 3 of animation 3 give the fist position for the fire particles.
                int[] bounds = player.sprite.get_bounds(3, 3);
                // The fire punch arms on the one frame whose time lies between 250 and 250 plus
                // the frame time, for example 250 to 283 ms with 33 ms frames.
                if (player_transform == TRANSFORMATION_SWAMPFIRE && action == 13) {
                    if (time >= 250 && time <= Game.delta_time + 250) {
                        Utils.particle_generate(posx_pixel + (direction == DIR_RIGHT ? bounds[2] : bounds[0]),
                                posy_pixel - TORSO_HEATBLAST + (MainMIDlet.Screen_height - Game.TILE_SIZE_DOUBLE),
                                direction == DIR_RIGHT ? Game.PASY_HEAT_KILL_RIGHT : Game.PASY_HEAT_KILL_LEFT,
                                Game.sprite_effects);
                        heatblast_start_delay = Game.current_time_mills;
                        action = 33;
                    }
                }
            } else if (action != 24 && action != 49 && action != 69 && action != 59) {
                // Other non-moving actions return to idle when their animation ends; only idle, 0
                // and walk read input.
                if (action != 1 && action != 0 && action != 3) {
                    if (animation_ended()) {
                        set_action_animation(1);
                    }
                } else {
                    // A started combo consumes the frame.
                    if (combo_update() != COMBO_NO_COMBO) {
                        return;
                    }
                    if (MainCanvas.key_check_and_clear(MainCanvas.KEY_FIRE)) {
                        combo_clear_queue();
                        set_action_animation(12);
                    } else {
                        int move_y;
                        // Both axes go through vector_scale together, so diagonals use the same
                        // speed budget as straight moves.
                        if (MainCanvas.key_is_pressed(MainCanvas.KEY_UP)) {
                            move_y = -10;
                        } else if (MainCanvas.key_is_pressed(MainCanvas.KEY_DN)) {
                            move_y = 10;
                        } else {
                            move_y = 0;
                        }
                        int move_x;
                        if (MainCanvas.key_is_pressed(MainCanvas.KEY_RT)) {
                            move_x = 10;
                        } else if (MainCanvas.key_is_pressed(MainCanvas.KEY_LT)) {
                            move_x = -10;
                        } else {
                            move_x = 0;
                        }
                        // With no direction pressed the player idles, unless health is negative.
                        if (move_x == 0 && move_y == 0) {
                            if (player.health >= 0) {
                                set_action_animation(1);
                            }
                        } else {
                            set_action_animation(3);
                            // Scaled by the frame time so speed per millisecond stays the same
                            // across frame rates.
                            int[] speed = Utils.vector_scale(move_x, move_y, SPEED_PLAYER * Game.delta_time);
                            destx = speedx = speed[0] >> 10;
                            desty = speedy = speed[1] >> 10;
                            direction = get_dir(destx);
                        }
                    }
                }
            } else {
                // Action 49 leads into the roll (24) when its animation ends.
                if (action == 49) {
                    set_action_animation(49);
                    if (animation_ended()) {
                        set_action_animation(24);
                    }
                } else if (action == 69) {
                    // After its animation, action 69 fires one fireball from a tile ahead toward
                    // one screen width ahead at torso height; destx and desty are used as scratch
                    // here.
                    if (animation_ended()) {
                        destx = posx + ((direction == DIR_RIGHT ? Game.TILE_SIZE : -Game.TILE_SIZE) << 10);
                        desty = posy - TORSO_HEATBLAST + (MainMIDlet.Screen_height - Game.TILE_SIZE_DOUBLE);
                        shoot_to(destx, desty,
                                ((direction == DIR_RIGHT ? MainMIDlet.Screen_width : -MainMIDlet.Screen_width) << 10) + posx,
                                desty, 0, TYPE_BULLETS_FIREBALL);
                    }
                } else {
                    // Rolls and dashes move at destx per millisecond.
                    speedx = destx * Game.delta_time;
                }
                if (animation_ended()) {
                    boolean keep_rolling = false;
                    // A rolling TRANSFORMATION_ECHOECHO restarts its roll while a check-only trap
                    // test asks it to keep rolling.
                    if (action == 24 && player_transform == TRANSFORMATION_ECHOECHO) {
                        for (int t = 0; t < traps.length; t++) {
                            if (collition_with_trap(player, traps[t], true) == KEEP_ROLLING) {
                                keep_rolling = true;
                            }
                        }
                    }
                    if (keep_rolling) {
                        set_action_animation(24);
                        time = 0;
                    } else {
                        set_action_animation(1);
                    }
                }
            }
        } else if (action != 58) {
            if (action == 53) {
                speedx = destx * Game.delta_time;
            } else {
                // Action 57 follows the path set by goto_in_time, one tile ahead in 300 ms, as a
                // per-frame delta.
                int next_x = destx * time / dest_time + fromx;
                int next_y = desty * time / dest_time + fromy;
                speedx = next_x - posx;
                speedy = next_y - posy;
            }
            if (action == 57 && animation_ended()) {
                set_action_animation(58);
            }
            // At the end of the knockback or jump a transformed player idles and an untransformed
            // one stands up (66).
            if (time >= dest_time) {
                set_action_animation(player_transform != TRANSFORMATION_NORMAL ? 1 : 66);
            }
        } else {
            // Action 58 shakes and blasts the area while its animation is on frame 2.
            if (sprite.anim_process(animation, time) == 2) {
                MainCanvas.vibrate(700);
                Utils.particle_generate(posx_pixel,
                        posy_pixel + (MainMIDlet.Screen_height - Game.TILE_SIZE_DOUBLE),
                        Game.PASY_AREA_BLAST, Game.sprite_effects);
            }
            if (animation_ended()) {
                set_position_pixel(posx_pixel, posy_pixel);
                set_action_animation(1);
            }
        }
    }

    /**
     * Advances each pickup through its states: launch (0), rise (1), bob until the player is near
     * (2), scatter (3), spiral in (4), attraction and pickup (5), linger (6). Speeds are fixed
     * point per 32 ms.
     */
    private final void process_items() {
        int delta_time = Game.delta_time;
        for (int i = 0; i < items_current_size; i++) {
            int distx = posx - items[i][ITEMS_ATTRIBUTES_POSX];
            // Aims about 29 pixels above the player's feet (30000 units).
            int disty = posy - 30000 - items[i][ITEMS_ATTRIBUTES_POSY];
            switch (items[i][ITEMS_ATTRIBUTES_BEHAVIOUR]) {
                case 0:
                    // launched upwards
                    items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] = Utils.rand(500, 800);
                    // Launch speed of 4000 to 5000 units, about 4 pixels per 32 ms upward.
                    items[i][ITEMS_ATTRIBUTES_SPEEDY] = -Utils.rand(4000, 5000);
                    items[i][ITEMS_ATTRIBUTES_SPEEDX] = Utils.rand(0, 2000) - 1000;
                    items[i][ITEMS_ATTRIBUTES_BEHAVIOUR]++;
                    break;
                case 1:
                    // Each frame keeps (1024 - friction) / 1024 of the speed: with friction 44 an
                    // upward 4500 becomes 4306.
                    items[i][ITEMS_ATTRIBUTES_SPEEDY] = items[i][ITEMS_ATTRIBUTES_SPEEDY] * (1024 - FRICTION_RISE_Y) >> 10;
                    items[i][ITEMS_ATTRIBUTES_SPEEDX] = items[i][ITEMS_ATTRIBUTES_SPEEDX] * (1024 - FRICTION_RISE_X) >> 10;
                    // Rising ends when its timer expires or it slows below one pixel per 32 ms.
                    if (items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] <= 0 || items[i][ITEMS_ATTRIBUTES_SPEEDY] > -1024) {
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] = 500;
                        items[i][ITEMS_ATTRIBUTES_ANGLE] = 0;
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR]++;
                    }
                    break;
                case 2:
                    // floating until the player comes close
                    items[i][ITEMS_ATTRIBUTES_ANGLE] += 7 - (delta_time * 7 >> 5);
                    try {
                        items[i][ITEMS_ATTRIBUTES_SPEEDY] = Utils.cos(items[i][ITEMS_ATTRIBUTES_ANGLE]) >> 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Waits out its timer and for the player within the square of about 132 pixels
                    // (17500).
                    if (items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] <= 0 && distx * (distx >> 10) + disty * (disty >> 10) >> 10 <= 17500) {
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR]++;
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] = Utils.rand(500, 800);
                        items[i][ITEMS_ATTRIBUTES_SPEEDY] = Utils.rand(0, 10000) - 5000;
                        items[i][ITEMS_ATTRIBUTES_SPEEDX] = Utils.rand(0, 10000) - 5000;
                    }
                    break;
                case 3:
                    items[i][ITEMS_ATTRIBUTES_SPEEDY] = items[i][ITEMS_ATTRIBUTES_SPEEDY] * (1024 - FRICTION_SPREAD) >> 10;
                    items[i][ITEMS_ATTRIBUTES_SPEEDX] = items[i][ITEMS_ATTRIBUTES_SPEEDX] * (1024 - FRICTION_SPREAD) >> 10;
                    // Scatter ends after its timer or once both speeds are under 2 pixels per 32
                    // ms.
                    if (items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] <= 0
                            || (Math.abs(items[i][ITEMS_ATTRIBUTES_SPEEDY]) < 2048 && Math.abs(items[i][ITEMS_ATTRIBUTES_SPEEDX]) < 2048)) {
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] = Utils.rand(500, 800);
                        items[i][ITEMS_ATTRIBUTES_ANGLE] = 0;
                        items[i][ITEMS_ATTRIBUTES_ROT_SPEED] = Utils.rand(4, 8);
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR]++;
                    }
                    break;
                case 4: {
                    // spiralling towards the player
                    boolean even = i % 2 == 0;
                    // Even and odd rows turn opposite ways and weight the axes differently, so
                    // neighbours spiral apart.
                    if (even) {
                        items[i][ITEMS_ATTRIBUTES_ANGLE] += items[i][ITEMS_ATTRIBUTES_ROT_SPEED] - (items[i][ITEMS_ATTRIBUTES_ROT_SPEED] * delta_time >> 5);
                    } else {
                        items[i][ITEMS_ATTRIBUTES_ANGLE] -= items[i][ITEMS_ATTRIBUTES_ROT_SPEED] - (items[i][ITEMS_ATTRIBUTES_ROT_SPEED] * delta_time >> 5);
                    }
                    // Keeps the angle within 0 to 360.
                    if (items[i][ITEMS_ATTRIBUTES_ANGLE] < 0) {
                        items[i][ITEMS_ATTRIBUTES_ANGLE] += 360;
                    } else if (items[i][ITEMS_ATTRIBUTES_ANGLE] > 360) {
                        items[i][ITEMS_ATTRIBUTES_ANGLE] -= 360;
                    }
                    // Pulls the item toward the player by a 64th of the distance each frame.
                    items[i][ITEMS_ATTRIBUTES_SPEEDY] += disty >> 6;
                    items[i][ITEMS_ATTRIBUTES_SPEEDX] += distx >> 6;
                    if (even) {
                        items[i][ITEMS_ATTRIBUTES_SPEEDY] += Utils.sin(items[i][ITEMS_ATTRIBUTES_ANGLE]) >> 1;
                        items[i][ITEMS_ATTRIBUTES_SPEEDX] += Utils.cos(items[i][ITEMS_ATTRIBUTES_ANGLE]) >> 2;
                    } else {
                        items[i][ITEMS_ATTRIBUTES_SPEEDY] += Utils.sin(items[i][ITEMS_ATTRIBUTES_ANGLE]) >> 2;
                        items[i][ITEMS_ATTRIBUTES_SPEEDX] += Utils.cos(items[i][ITEMS_ATTRIBUTES_ANGLE]) >> 1;
                    }
                    items[i][ITEMS_ATTRIBUTES_SPEEDY] = items[i][ITEMS_ATTRIBUTES_SPEEDY] * (1024 - FRICTION_RISE_X) >> 10;
                    items[i][ITEMS_ATTRIBUTES_SPEEDX] = items[i][ITEMS_ATTRIBUTES_SPEEDX] * (1024 - FRICTION_RISE_X) >> 10;
                    if (items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] < 0) {
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR]++;
                    }
                    break;
                }
                case 5:
                    // attracted and picked up by the player
                    items[i][ITEMS_ATTRIBUTES_POSX] += distx / 10;
                    items[i][ITEMS_ATTRIBUTES_POSY] += disty / 10;
                    items[i][ITEMS_ATTRIBUTES_SPEEDY] = items[i][ITEMS_ATTRIBUTES_SPEEDY] * (1024 - FRICTION_RISE_X) >> 10;
                    items[i][ITEMS_ATTRIBUTES_SPEEDX] = items[i][ITEMS_ATTRIBUTES_SPEEDX] * (1024 - FRICTION_RISE_X) >> 10;
                    // Collected within about 18.7 pixels; the effect applies once and the item
                    // moves to the linger state.
                    if (distx * (distx >> 10) + disty * (disty >> 10) >> 10 <= ITEM_RADIUS) {
                        switch (items[i][ITEMS_ATTRIBUTES_TYPE]) {
                            case ITEM_CORRODIUM_HEAVY:
                                // The heavy amount is added before the clamp, so energy is clamped
                                // only after both additions.
                                corrodium += 1280;
                                // falls through, heavy gives twice the amount
                            case ITEM_CORRODIUM_LIGHT:
                                corrodium += 1280;
                                if (corrodium > CORRODIUM_TOTAL_TIME) {
                                    corrodium = CORRODIUM_TOTAL_TIME;
                                }
                                break;
                            case ITEM_HEALTH_HEAVY:
                                // Each step adds a 32nd of HEALTH[0]: with 320 that is 10 for
                                // light and 20 for heavy, clamped to the maximum.
                                player.health += HEALTH[0] >> 5;
                                // falls through, heavy gives twice the amount
                            case ITEM_HEALTH_LIGHT:
                                player.health = (short) (player.health + (HEALTH[0] >> 5));
                                if (player.health > HEALTH[0]) {
                                    player.health = HEALTH[0];
                                }
                                break;
                            case ITEM_BONUS:
                                Utils.game_score += 100;
                                break;
                            case ITEM_DOUBLE_STRENGTH:
                                // Timestamps in milliseconds that Game uses for these powerups.
                                Game.Double_Damage = true;
                                Game.Double_Damage_time = System.currentTimeMillis();
                                break;
                            case ITEM_INVINCIBLE:
                                Game.Invincible = true;
                                Game.Invincible_time = System.currentTimeMillis();
                                break;
                            default:
                                break;
                        }
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR]++;
                        // Lingers 300 ms before removal.
                        items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] = 300;
                    }
                    break;
                case 6:
                    if (items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] < 0) {
                        // Removal shifts the later rows down into this index.
                        item_stack_remove(i);
                    }
                    break;
                default:
                    break;
            }
            // Integration runs after the state step for every row, scaling speed by the frame time
            // over 32 ms.
            items[i][ITEMS_ATTRIBUTES_POSX] += items[i][ITEMS_ATTRIBUTES_SPEEDX] * delta_time >> 5;
            items[i][ITEMS_ATTRIBUTES_POSY] += items[i][ITEMS_ATTRIBUTES_SPEEDY] * delta_time >> 5;
            items[i][ITEMS_ATTRIBUTES_BEHAVIOUR_TIMER] -= Game.delta_time;
        }
    }

    /**
     * Zero keeps the current facing.
     */
    private final char get_dir(int dx) {
        return dx > 0 ? DIR_RIGHT : dx < 0 ? DIR_LEFT : direction;
    }

    /**
     * Tests the position after this frame's speed: x must lie strictly between the limits, depth
     * within 0 to TILE_SIZE_DOUBLE.
     */
    private final int collition_world(int limit_left, int limit_right) {
        int flags;
        if (posx + speedx >> 10 > limit_left && posx + speedx >> 10 < limit_right) {
            flags = 0;
        } else {
            flags = DONT_MOVE_ON_X;
        }
        return posy + speedy >> 10 < 0 || posy + speedy >> 10 > Game.TILE_SIZE_DOUBLE ? flags | DONT_MOVE_ON_Y : flags;
    }

    /**
     * Checks whether the entity's next x falls inside a trap's slanted band and returns what to
     * do; traps with no health never collide.
     */
    private static final int collition_with_trap(Entity entity, Entity trap, boolean check_only) {
        int offset;
        if (entity.type != TYPE_PLAYER) {
            offset = 0;
        } else {
            // The player's fixed-point depth divided by four shifts the band sideways, matching
            // the slanted trap line.
            offset = entity.posy >> 2;
        }
        int reach_left;
        int reach_right;
        // Each trap kind reaches differently: lasers and the sonic trap only to the left, walls
        // and vines both ways.
        if (trap.type == TYPE_TRAP_DOWN_LASERS || trap.type == TYPE_LASER_SPECIAL) {
            reach_left = Game.TILE_SIZE_HALF << 10;
            reach_right = 0;
        } else if (trap.type == TYPE_TRAP_WALLS || trap.type == TYPE_TRAP_VINES) {
            reach_left = Game.TILE_SIZE_QUARTER << 10;
            reach_right = Game.TILE_SIZE_HALF << 10;
        } else {
            if (trap.type != TYPE_TRAP_SONIC) {
                reach_left = 0;
            } else {
                reach_left = Game.TILE_SIZE_HALF << 10;
            }
            reach_right = 0;
        }
        if (trap.health > 0) {
            int next_x = entity.posx + entity.speedx;
            // The band spans from trap.posx + offset - reach_left to trap.posx + offset +
            // reach_right plus a tile for enemies or half a tile for the player; for walls at
            // offset 10 pixels with a TILE_SIZE of 64, from 6 left of the trap to 74 right of it.
            if (next_x >= trap.posx + offset - reach_left && next_x
                    <= trap.posx + offset + reach_right + ((entity.type != TYPE_PLAYER ? Game.TILE_SIZE : Game.TILE_SIZE_HALF) << 10)) {
                // The special laser knocks the player back only when open (action 1) and always
                // blocks others.
                if (trap.type == TYPE_LASER_SPECIAL) {
                    if (entity == player) {
                        if (trap.action == 1) {
                            return COLLIDE_KNOCK_BACK;
                        }
                        return 0;
                    }
                    return DONT_MOVE_ON_X;
                }
                switch (trap.type) {
                    case TYPE_TRAP_UP_LASERS:
                        if (entity == player) {
                            if (player.action == 24) {
                                // Rolling through upward lasers is allowed in the normal form and
                                // as TRANSFORMATION_ECHOECHO.
                                if (player_transform == TRANSFORMATION_NORMAL || player_transform == TRANSFORMATION_ECHOECHO) {
                                    return 0;
                                }
                            }
                            return COLLIDE_KNOCK_BACK;
                        }
                        return DONT_MOVE_ON_X;
                    case TYPE_TRAP_VINES:
                    case TYPE_TRAP_SONIC:
                        // These return the knockback flag even for enemies, which ignore it, so
                        // they are not blocked.
                        return COLLIDE_KNOCK_BACK;
                    case TYPE_TRAP_DOWN_LASERS:
                        if (entity == player) {
                            // The player passes downward lasers during action 59.
                            if (player.action == 59) {
                                return 0;
                            }
                            return COLLIDE_KNOCK_BACK;
                        }
                        return DONT_MOVE_ON_X;
                    default:
                        // Other traps block x, and also depth while moving up the screen.
                        if (entity.speedy < 0) {
                            return DONT_MOVE_ON_X | DONT_MOVE_ON_Y;
                        }
                        return DONT_MOVE_ON_X;
                }
            }
        }
        return 0;
    }

    /**
     * Starts an empty buffer; combo_trace and combo_time are left as they are.
     */
    public static final void combo_reset() {
        combo_buffer = new int[3];
    }

    /**
     * Reads the key buffer while the combo window is open. Exactly two equal keys start that
     * form's special, and a transformed special costs CORRODIUM_SPECIAL_SUBTRACT_TIME (5120, one
     * sixteenth of the bar). A single held attack starts transforming, except in level 3.
     * COMBO_USE_COMBO tells the caller an action was started.
     */
    private static final int combo_update() {
        int result = COMBO_USE_COMBO;
        // Only while the window is open.
        if (combo_time >= 0) {
            // A third key in the window makes the combo fail.
            if (combo_trace <= 2) {
                if (combo_trace > 1) {
                    int level = Utils.game_current_data[1];
                    int key = combo_buffer[0];
                    if (key == combo_buffer[1]) {
                        switch (player_transform) {
                            case TRANSFORMATION_SWAMPFIRE:
                                if (key == COMBO_KEY_UP && level >= 0) {
                                    player.set_action_animation(70);
                                } else if (key == COMBO_KEY_DOWN && level >= 0) {
                                    player.set_action_animation(23);
                                } else if (key == COMBO_KEY_FORWARD && level >= 0) {
                                    player.set_action_animation(69);
                                } else {
                                    result = COMBO_NO_COMBO;
                                }
                                break;
                            case TRANSFORMATION_ECHOECHO:
                                if (key == COMBO_KEY_UP && level >= 0) {
                                    player.set_action_animation(69);
                                } else if (key == COMBO_KEY_DOWN && level >= 0) {
                                    player.set_action_animation(22);
                                } else if (key == COMBO_KEY_FORWARD && level >= 0) {
                                    player.set_action_animation(19);
                                } else {
                                    result = COMBO_NO_COMBO;
                                }
                                break;
                            case TRANSFORMATION_HUMUNGUSAURUS:
                                if (key == COMBO_KEY_UP && level >= 0) {
                                    player.set_action_animation(34);
                                } else if (key == COMBO_KEY_DOWN && level >= 0) {
                                    player.set_action_animation(35);
                                } else if (key == COMBO_KEY_FORWARD && level >= 0) {
                                    player.set_action_animation(19);
                                } else {
                                    result = COMBO_NO_COMBO;
                                }
                                break;
                            default:
                                // Untransformed: up dashes (59) at twice SPEED_PLAYER in the
                                // facing direction, or uses action 22 in level 3; forward starts
                                // the roll lead-in (49), or rolls directly in level 3.
                                if (key == COMBO_KEY_UP) {
                                    if (Utils.game_current_data[1] != 3) {
                                        player.set_action_animation(59);
                                        player.destx = (player.direction == DIR_LEFT ? -SPEED_PLAYER : SPEED_PLAYER) << 1;
                                        player.speedy = 0;
                                        player.desty = 0;
                                    } else {
                                        player.set_action_animation(22);
                                    }
                                } else if (key == COMBO_KEY_FORWARD) {
                                    if (Utils.game_current_data[1] != 3) {
                                        player.set_action_animation(49);
                                    } else {
                                        player.set_action_animation(24);
                                    }
                                } else {
                                    result = COMBO_NO_COMBO;
                                }
                                break;
                        }
                    } else {
                        result = COMBO_NO_COMBO;
                    }
                    // Transformed specials cost energy unless unlimited energy is set.
                    if (player_transform != TRANSFORMATION_NORMAL && result != COMBO_NO_COMBO && !Utils.game_corrodium_unlimited) {
                        corrodium -= CORRODIUM_SPECIAL_SUBTRACT_TIME;
                    }
                } else if (combo_trace > 0 && combo_buffer[0] == COMBO_KEY_ATTACK_HOLD && Utils.game_current_data[1] != 3) {
                    player.set_action_animation(46);
                    player.speedx = 0;
                    player.speedy = 0;
                } else {
                    result = COMBO_NO_COMBO;
                }
            } else {
                result = COMBO_NO_COMBO;
            }
        } else {
            // An expired window empties the queue.
            combo_clear_queue();
            result = COMBO_NO_COMBO;
        }
        // A started combo clears the canvas key buffer and the combo state so its keys do not also
        // move the player.
        if (result != COMBO_NO_COMBO) {
            MainCanvas.KEY_BUFFER = 0;
            combo_trace = 0;
            combo_time = 0;
        }
        return result;
    }

    /**
     * Marks all three slots empty and leaves combo_trace at -1.
     */
    private static final void combo_clear_queue() {
        combo_trace = 3;
        while (--combo_trace >= 0) {
            combo_buffer[combo_trace] = -1;
        }
    }

    /**
     * Ignored when the buffer is full or the key is not positive; for example forward twice within
     * 500 ms leaves combo_trace at 2 for combo_update.
     */
    public static final void combo_add_key(int key) {
        if (combo_trace < combo_buffer.length && key > 0) {
            if (combo_trace < 0) {
                combo_trace = 0;
            }
            combo_buffer[combo_trace] = key;
            combo_time = COMBO_TIME;
            combo_trace++;
        }
    }

    /**
     * Revives at most one minion per call, capped at two living minions per living summoner, or
     * four when a boss summons: with one summoner and two minions alive nothing spawns.
     */
    private final void summon_entities(Entity summoner, byte minion_type) {
        int alive_minions = 0;
        for (int m = 0; m < minions.length; m++) {
            if (minions[m].alive) {
                alive_minions++;
            }
        }
        int summoners = 0;
        for (int e = 0; e < entities.length; e++) {
            if (entities[e].alive && (entities[e].type == TYPE_DRONES_4LEGS_SUM || entities[e].type == TYPE_KNIGHTS_KING)) {
                summoners++;
            }
        }
        if (summoner.type >= TYPE_BOSS_START && summoner.type <= TYPE_BOSS_END) {
            summoners = 2;
        }
        for (int m = 0; m < minions.length; m++) {
            if (alive_minions >= summoners << 1) {
                return;
            }
            if (!minions[m].alive) {
                minions[m].alive = true;
                minions[m].visible = true;
                minions[m].type = minion_type;
                // Minions appear 10 pixels beyond a random screen edge, at a random depth.
                minions[m].set_position_pixel(Game.camera_x + (Utils.rand(0, 2) == 0 ? MainMIDlet.Screen_width + 10 : -10),
                        Utils.rand(0, Game.TILE_SIZE_DOUBLE));
                minions[m].set_valid_start_pos();
                minions[m].sprite = Game.sprite_entities[minion_type];
                minions[m].direction = (char) Utils.rand(0, 2);
                minions[m].hostile = false;
                // summoner.tags must reach TAG_ATTK_PRIORITY; the minion's attack priority is
                // pushed back by the number of minions already alive plus one.
                minions[m].tags = new byte[summoner.tags.length];
                for (int t = 0; t < minions[m].tags.length; t++) {
                    minions[m].tags[t] = summoner.tags[t];
                }
                minions[m].tags[TAG_ATTK_PRIORITY] = (byte) (minions[m].tags[TAG_ATTK_PRIORITY] + alive_minions + 1);
                minions[m].health = HEALTH[minions[m].type];
                minions[m].behavior = BEHAVIOR_COMMON;
                minions[m].action_index = (byte) Utils.rand(0, BEHAVIOR_COMMON.length);
                minions[m].behavior_restart();
                // A minion the area stack refuses is killed again.
                if (!Game.area_stack_ADD(minions[m])) {
                    minions[m].alive = false;
                }
                return;
            }
        }
    }

    /**
     * Slides the entity a quarter tile at a time toward the player until no live trap reports any
     * flag.
     */
    public final void set_valid_start_pos() {
        int flags;
        do {
            flags = 0;
            for (int t = 0; t < traps.length; t++) {
                if (traps[t].alive) {
                    flags |= collition_with_trap(this, traps[t], false);
                }
            }
            // step towards the player until no trap blocks the spot
            if (flags != 0) {
                set_position_pixel(posx_pixel
                        + (player.posx - posx > 0 ? Game.TILE_SIZE_QUARTER : -Game.TILE_SIZE_QUARTER), posy_pixel);
            }
        } while (flags != 0);
    }

    /**
     * Sends every living minion into BEHAVIOR_DYING from its start and counts each toward the
     * area's progress.
     */
    private final void kill_all_minions() {
        for (int m = 0; m < minions.length; m++) {
            if (minions[m].alive) {
                minions[m].behavior = BEHAVIOR_DYING;
                minions[m].action_index = -1;
                minions[m].behavior_advance();
                if (Game.area_advance_attk()) {
                    Game.area_unit_end();
                }
            }
        }
    }

    /**
     * Hides the entity and runs the portal script from its start; paint draws the portal for
     * BEHAVIOR_PORTAL.
     */
    public final void set_flashing_appearence() {
        visible = false;
        behavior = BEHAVIOR_PORTAL;
        behavior_restart();
    }

    /**
     * During the finisher strike (player action 31) throws this entity three tiles in the player's
     * facing direction over FINISHER_DURATION, as action 45.
     */
    private final void set_finisher_things() {
        if (player.action == 31) {
            animation_set(7);
            action = 45;
            goto_in_time(posx
                    + (player.direction == DIR_RIGHT ? Game.TILE_SIZE_TRIPLE << 10 : -(Game.TILE_SIZE_TRIPLE << 10)), posy,
                    FINISHER_DURATION, this);
        }
    }

    /**
     * Runs a non-player entity each frame: derives distances to the player, reacts to the finisher
     * and to hits from the player or player bullets, then performs its current action.
     */
    private final void process_behavior() {
        int distx = player.posx_pixel - posx_pixel;
        int disty = player.posy_pixel - posy_pixel;
        if (type <= TYPE_ENEMIES_END) {
            int distx_sq = distx * distx;
            // Common-script enemies hidden or farther than the square root of 1024 * TILE_SIZE go
            // back to approaching (4): with a TILE_SIZE of 64, 300 pixels away (87 > 64) but not
            // 200 (39).
            if ((distx_sq >> 10 > Game.TILE_SIZE || !visible) && action != 4 && behavior == BEHAVIOR_COMMON) {
                set_action_animation(4);
            }
            // When the player rolls right next to an enemy on its type script, a wait (11) is
            // queued for its next script step.
            if (player.action == 24 && distx_sq < RANGE_BULLET && programed_action <= NO_PROGRAMED_ACTION && action != 11
                    && behavior == BEHAVIOR[type]) {
                programed_action = 11;
            }
        }
        int trap_offset;
        if (type >= TYPE_TRAP_START && type <= TYPE_TRAP_END || type == TYPE_LASER_SPECIAL) {
            // Traps measure only along x, shifted by a quarter of the player's depth plus 3 so the
            // slanted band matches collision; the sign flips when the player is less than a
            // quarter tile to the right.
            trap_offset = (disty >> 2) + 3;
            if (distx < Game.TILE_SIZE_QUARTER) {
                trap_offset = -trap_offset;
            }
            distx += trap_offset;
            disty = 0;
        } else {
            if (!hostile) {
                // A neutral common-script entity joins the fight when the area's attack priority
                // reaches its tag.
                if (tags != null && tags.length > TAG_ATTK_PRIORITY && Game.area_attk_priority == tags[TAG_ATTK_PRIORITY]
                        && behavior == BEHAVIOR_COMMON) {
                    get_hostile();
                }
            }
            trap_offset = 0;
        }
        int distx_sq = distx * distx;
        int disty_sq = disty * disty;
        int disty_iso = disty_sq << 2;
        // Distance with depth weighted four times in the square, matching
        // is_hitted_by_player_bullet.
        this.distance = distx_sq + disty_iso;
        // a stunned enemy in front of the player starts the finisher
        if (this.distance <= RANGE_MELEE && action == 47) {
            int player_action = player.action;
            // The finisher needs a still player facing the stunned enemy and not already
            // finishing; TYPE_BOSS_VILGAX is excluded.
            if (player_action != 68 && player_action != 32 && player_action != 31 && type != TYPE_BOSS_VILGAX
                    && player.speedx == 0 && player.speedy == 0) {
                if ((player.posx - posx < 0 && player.direction == DIR_RIGHT)
                        || (player.posx - posx > 0 && player.direction == DIR_LEFT)) {
                    // Left and right are cleared so the press that is held does not count as a
                    // strike.
                    MainCanvas.key_check_and_clear(MainCanvas.KEY_RT | MainCanvas.KEY_LT);
                    player.set_action_animation(68);
                    player.direction = get_dir(-distx);
                    player.speedx = 0;
                }
            }
        }
        if (action < 53 || action > 67 || !Game.Invincible) {
            int hit_range;
            // Wider reach for the long attacks: with a TILE_SIZE of 64 the normal reach is 5120
            // (about 72 pixels), long punches 12288 (about 110) and the rock attacks 16384 (128).
            if ((player_transform == TRANSFORMATION_SWAMPFIRE && player.action == 13 && this.distance > RANGE_MELEE)
                    || (player_transform == TRANSFORMATION_HUMUNGUSAURUS && player.action == 19 && this.distance > RANGE_MELEE)
                    || (player_transform == TRANSFORMATION_NORMAL && player.action == 19 && this.distance > RANGE_MELEE)) {
                hit_range = RANGE_HEATBLAST_HIT;
            } else if (player_transform == TRANSFORMATION_HUMUNGUSAURUS && player.action == 35 && this.distance > RANGE_MELEE
                    || player_transform == TRANSFORMATION_ECHOECHO && player.action == 19 && this.distance > RANGE_MELEE) {
                hit_range = RANGE_HUMUNGUS_ROCK;
            } else if (type != TYPE_BOSS_VILGAX || action != 30 || this.distance <= RANGE_MELEE) {
                hit_range = RANGE_MELEE + Game.TILE_SIZE_HALF * Game.TILE_SIZE_HALF;
            } else {
                hit_range = RANGE_HEATBLAST_HIT;
            }
            // Long SWAMPFIRE reach means the delayed fire punch.
            boolean type_is_fire = hit_range == RANGE_HEATBLAST_HIT && player_transform == TRANSFORMATION_SWAMPFIRE;
            // A landed player hit ends this entity's frame.
            if (action != 33 && is_hitted_by_player(distx, trap_offset, hit_range, type_is_fire)) {
                return;
            }
            if (type <= TYPE_ENEMIES_END || type == TYPE_TRAP_VINES && player_transform == TRANSFORMATION_SWAMPFIRE) {
                if (action != 47 && action != 53) {
                    // For the SWAMPFIRE boss the test runs on the player against its own fireballs
                    // and meteors, so they hurt the player.
                    if (type == TYPE_BOSS_SWAMPFIRE) {
                        Entity pro = player.is_hitted_by_player_bullet();
                        if (pro != null) {
                            hit_unit(player, -trap_offset, pro);
                            return;
                        }
                    } else {
                        Entity pro = is_hitted_by_player_bullet();
                        if (pro != null) {
                            player.hit_unit(this, -trap_offset, pro);
                            // Vines take bullet damage without being pushed.
                            if (type != TYPE_TRAP_VINES) {
                                knock_back_by(player);
                            }
                            return;
                        }
                    }
                }
            }
        }
        int current_action = action;
        switch (current_action) {
            case 1:
                // Idle traps show their idle animation and move on once broken.
                if (type >= TYPE_TRAP_START && type <= TYPE_TRAP_END) {
                    animation_set(type - TYPE_TRAP_START);
                    if (health <= 0) {
                        behavior_advance();
                    }
                }
                break;
            case 4: {
                // Approaches a point RANGE_SIMPLE_BOW pixels beside the player on the side it
                // faces from, and moves on when between DISTANCE_BOW and DISTANCE_FAR sideways and
                // within DISTANCE_BULLET in depth: 96 to 128 and under 8 pixels with a TILE_SIZE
                // of 64.
                int[] speed = Utils.vector_scale((direction != DIR_RIGHT ? RANGE_SIMPLE_BOW : -RANGE_SIMPLE_BOW) + distx, disty,
                        SPEED_ENEMY * Game.delta_time);
                speedx = speed[0] >> 10;
                speedy = speed[1] >> 10;
                if (distx_sq > RANGE_FAR) {
                    direction = get_dir(speedx);
                }
                if (distx_sq > RANGE_BOW && distx_sq < RANGE_FAR && disty_sq < RANGE_BULLET) {
                    direction = distx >= 0 ? DIR_RIGHT : DIR_LEFT;
                    behavior_advance();
                }
                break;
            }
            case 7: {
                // wander around randomly, bouncing off the screen borders
                int rand_x = Utils.rand(-Game.TILE_SIZE_QUARTER << 1, Game.TILE_SIZE_QUARTER << 1);
                int rand_y = Utils.rand(-Game.TILE_SIZE_QUARTER, Game.TILE_SIZE_QUARTER);
                // Random steps are mirrored at the camera edges and the depth limits; destx and
                // desty accumulate them as a heading.
                int step_x = posx_pixel + rand_x < Game.camera_x && rand_x < 0
                        || posx_pixel + rand_x > Game.camera_x + MainMIDlet.Screen_width && rand_x > 0 ? -rand_x : rand_x;
                int step_y = posy_pixel + rand_y < 1 && rand_y < 0
                        || posy_pixel + rand_y > Game.TILE_SIZE_DOUBLE - 1 && rand_y > 0 ? -rand_y : rand_y;
                destx += step_x;
                desty += step_y;
                // A zero component is nudged to 1.
                if (destx == 0) {
                    destx = destx + 1;
                }
                if (desty == 0) {
                    desty = desty + 1;
                }
                int[] speed = Utils.vector_scale(destx, desty, SPEED_ENEMY * Game.delta_time);
                speedx = speed[0] >> 10;
                speedy = speed[1] >> 10;
                if (time >= TIME_GHOSTFREAK_AT_RANDOM) {
                    behavior_advance();
                }
                break;
            }
            case 9: {
                // Backs away from the player at twice enemy speed until the weighted distance
                // reaches RANGE_BOW.
                int[] speed = Utils.vector_scale(-distx, 0, (SPEED_ENEMY << 1) * Game.delta_time);
                speedx = speed[0] >> 10;
                speedy = speed[1] >> 10;
                // time also grows in process_all_entities, so during this action it counts at
                // twice the real rate.
                time += Game.delta_time;
                direction = get_dir(speedx);
                animation_set(1);
                if (this.distance >= RANGE_BOW) {
                    behavior_advance();
                }
                break;
            }
            case 10:
            case 11:
                animation_set(0);
                // Time is added here too, so the 1000 ms WAIT_TIME passes after about 500 ms of
                // play and TIME_WHIRLWIND after about 1500.
                time += Game.delta_time;
                if (time > (action == 11 ? TIME_WHIRLWIND : WAIT_TIME)) {
                    time = 0;
                    direction = get_dir(player.posx - posx);
                    behavior_advance();
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 19:
            case 22:
            case 23:
            case 34:
            case 35: {
                // Depth counts sixteen times in the square here, so swings reach a quarter as far
                // in depth.
                int disty_hit = disty_sq << 4;
                int range;
                if (type == TYPE_BOSS_HUMUNGUS && current_action == 19) {
                    range = RANGE_HEATBLAST_HIT;
                } else if (action == 35 || type == TYPE_BOSS_ECHO && action == 19) {
                    range = RANGE_HUMUNGUS_ROCK;
                } else {
                    range = RANGE_MELEE;
                }
                // A melee swing lands only during the last 2% of its animation, with the player in
                // range and on the facing side; for example, a 500 ms swing hits from 490 ms on. A
                // player rolling as Ben is spared except in level 3.
                if (distx_sq <= range && disty_hit <= range && (direction == DIR_LEFT && player.posx <= posx
                        || direction == DIR_RIGHT && player.posx >= posx)
                        && time >= sprite.anim_duration[animation] - sprite.anim_duration[animation] / 50
                        && (player_transform != TRANSFORMATION_NORMAL || player.action != 24 || Utils.game_current_data[1] == 3)) {
                    hit_unit(player, -trap_offset, null);
                    // Actions 15 and 23 also push the player back.
                    if (action == 15 || action == 23) {
                        player.knock_back_by(this);
                    }
                }
                if (animation_ended()) {
                    behavior_advance();
                }
                break;
            }
            case 18:
            case 45:
            case 57:
            case 58:
            case 59:
            case 67: {
                int elapsed = time;
                // Places the entity directly on its path; process_all_entities also adds speed
                // unless the action is 45.
                posx = destx * elapsed / dest_time + fromx;
                posy = desty * elapsed / dest_time + fromy;
                if (elapsed >= dest_time) {
                    // A jump (18) hits if it lands in melee range after its animation; a falling
                    // spit (58) hits within 8 pixels sideways, with depth weighted as 8 times the
                    // bullet square.
                    boolean reached = (current_action == 18 && this.distance <= RANGE_MELEE && elapsed >= sprite.anim_duration[animation])
                            || (action == 58 && distx_sq < RANGE_BULLET && disty_iso < RANGE_BULLET * 8);
                    if (reached && (player_transform != TRANSFORMATION_NORMAL || player.action != 24) && Utils.game_current_data[1] != 3) {
                        hit_unit(player, -trap_offset, null);
                        player.knock_back_by(this);
                    }
                    behavior_advance();
                }
                break;
            }
            case 20:
                if (animation_ended()) {
                    // Each broken object in the minigame adds two seconds of play time.
                    if (Game.map_current == Utils.GAME_LEVEL_BARRELL_MINIGAME) {
                        Game.minigame_time_to_play += 2000;
                    }
                    alive = false;
                    visible = false;
                    if (type == TYPE_EXPLOSIVE_BARRELL) {
                        // the explosion hurts everything around it
                        for (int e = 0; e < entities.length; e++) {
                            if ((entities[e].type < TYPE_BULLETS_START || entities[e].type > TYPE_BULLETS_END)
                                    && entities[e].type != TYPE_TRAP_UP_LASERS && entities[e].type != TYPE_TRAP_DOWN_LASERS
                                    && entities[e].type != TYPE_TRAP_SONIC && entities[e].type != TYPE_BOX
                                    && entities[e].type != TYPE_PLAYER && entities[e] != this
                                    && entities[e].alive
                                    && entities[e].posx_pixel >= posx_pixel - Game.TILE_SIZE
                                    && entities[e].posx_pixel <= posx_pixel + Game.TILE_SIZE
                                    && entities[e].posy_pixel >= posy_pixel - Game.TILE_SIZE
                                    && entities[e].posy_pixel <= posy_pixel + Game.TILE_SIZE) {
                                hit_unit(entities[e], 0, null);
                            }
                        }
                    }
                    if (Game.map_current == Utils.GAME_LEVEL_BARRELL_MINIGAME) {
                        Game.Barrell_Count--;
                    }
                    // Breaking scores 50 for explosive barrels and 100 for plain ones.
                    if (type == TYPE_EXPLOSIVE_BARRELL) {
                        Utils.game_score += 50;
                    } else if (type == TYPE_BARRELL) {
                        Utils.game_score += 100;
                    }
                    if (type == TYPE_BOX) {
                        create_item(true);
                    }
                }
                break;
            case 21: {
                // Whirlwind: chases at SPEED_ENEMY per millisecond and strikes within three
                // quarters of the melee square, 3072 or about 55 pixels with a TILE_SIZE of 64,
                // for at most three seconds.
                int[] speed = Utils.vector_scale(distx, disty, SPEED_ENEMY);
                destx = speed[0] >> 10;
                desty = speed[1] >> 10;
                speedx = destx * Game.delta_time;
                speedy = desty * Game.delta_time;
                if (this.distance <= RANGE_MELEE - RANGE_MELEE / 4) {
                    if ((player_transform != TRANSFORMATION_NORMAL || player.action != 24) && Utils.game_current_data[1] != 3) {
                        hit_unit(player, 0, null);
                        player.knock_back_by(this);
                    }
                    behavior_advance();
                }
                if (time >= 3000) {
                    behavior_advance();
                }
                break;
            }
            case 24:
            case 25:
                // Rams run at the velocity set by set_action_animation and hit within twice
                // RANGE_BODY, 512 or about 22 pixels with a TILE_SIZE of 64.
                speedx = destx * Game.delta_time;
                speedy = desty * Game.delta_time;
                if (this.distance <= RANGE_BODY * 2 && (player_transform != TRANSFORMATION_NORMAL || player.action != 24)) {
                    hit_unit(player, 0, null);
                    player.knock_back_by(this);
                }
                if (time >= TIME_RAM) {
                    behavior_advance();
                }
                break;
            case 26:
                speedx = destx * Game.delta_time;
                speedy = desty * Game.delta_time;
                // A meteor lands at its dest_time: it stops, takes action 56 and plays its next
                // animation.
                if (type == TYPE_BULLETS_METEOR) {
                    if (time >= dest_time) {
                        MainCanvas.vibrate(300);
                        action = 56;
                        animation_set(animation + 1);
                        speedx = 0;
                        speedy = 0;
                    }
                    break;
                }
                // Touching bullets hurt and vanish unless the player is rolling; they pass through
                // a rolling player.
                if (distx_sq < RANGE_BULLET && disty_iso < RANGE_BULLET * 8) {
                    if (player.action != 24) {
                        hit_unit(player, -trap_offset, null);
                        alive = false;
                        visible = false;
                    }
                    break;
                }
                // Other bullet types keep flying until they leave the view area.
                if (type != TYPE_BULLETS_SPIT && type != TYPE_BULLETS_ROCK) {
                    break;
                }
                if (time > TIME_TO_STOP_SPIT) {
                    speedx = 0;
                    speedy = 0;
                }
                if (animation_ended()) {
                    alive = false;
                    visible = false;
                }
                break;
            case 27:
                // The materialize attack can hit the player during eight animation lengths while
                // the player is close and in front.
                if (distx_sq <= RANGE_MELEE && disty_sq << 4 <= RANGE_MELEE && time <= sprite.anim_duration[animation] * 8
                        && (direction == DIR_LEFT && player.posx <= posx
                        || direction == DIR_RIGHT && player.posx >= posx)) {
                    if (player.health > 0 && (player_transform != TRANSFORMATION_NORMAL || player.action != 24)
                            && Utils.game_current_data[1] != 3) {
                        hit_unit(player, -trap_offset, null);
                        if (player.health > 0) {
                            player.knock_back_by(this);
                        }
                    }
                }
                if (time >= sprite.anim_duration[animation] * 8) {
                    behavior_advance();
                }
                break;
            case 28:
                if (animation_ended()) {
                    // Shoots with bullet script 1 toward a point four tiles above the top, from
                    // OFFSET_SHOOT in front.
                    int shoot_x = ((direction == DIR_RIGHT ? OFFSET_SHOOT : -OFFSET_SHOOT) << 10) + posx;
                    shoot_to(shoot_x, posy, shoot_x, -Game.TILE_SIZE_QUAD << 10, 1, -1);
                    behavior_advance();
                }
                break;
            case 29:
            case 30:
                if (animation_ended()) {
                    // Shoots straight ahead toward eight times OFFSET_SHOOT.
                    int shoot_offset = (direction == DIR_RIGHT ? OFFSET_SHOOT : -OFFSET_SHOOT) << 10;
                    shoot_to(posx + shoot_offset, posy, posx + (shoot_offset << 3), posy, 0, -1);
                    behavior_advance();
                }
                break;
            case 33:
                // delayed hit of the heatblast fire punch
                if (heatblast_start_delay > 0 && Game.current_time_mills >= heatblast_start_delay + HEATBLAST_HIT_DELAY) {
                    heatblast_start_delay = 0;
                    player.hit_unit(this, -aux_rayy_quart, null);
                    // Boxes and barrels move on after the delayed fire hit; other targets keep
                    // action 33 until a reaction changes it.
                    if (type != TYPE_BOX && type != TYPE_BARRELL && type != TYPE_EXPLOSIVE_BARRELL) {
                        if (action == 47 && player.action == 31) {
                            set_finisher_things();
                        }
                        break;
                    }
                    behavior_advance();
                }
                break;
            case 40: {
                // Patrols in depth between 10 pixels and half the screen width minus half a tile,
                // turning and moving on at each end.
                int[] speed = Utils.vector_scale(0,
                        disty + (clockwise ? -MainMIDlet.Screen_width_half : MainMIDlet.Screen_width_half),
                        SPEED_ENEMY * Game.delta_time);
                speedx = speed[0] >> 10;
                speedy = speed[1] >> 10;
                animation_set(1);
                direction = get_dir(speedx);
                if (clockwise && posy_pixel <= 10
                        || !clockwise && posy_pixel >= MainMIDlet.Screen_width_half - Game.TILE_SIZE_HALF) {
                    clockwise ^= true;
                    behavior_advance();
                }
                break;
            }
            case 41: {
                // circle around the player
                int step = distx > 0 ? -5 : 5;
                if (!clockwise) {
                    step = -step;
                }
                if (distx != 0) {
                    // Moves at right angles to the line to the player, so it circles: straight
                    // beside the player (distx 100, disty 0) the heading is purely in depth.
                    int[] speed = Utils.vector_scale(-disty * step / distx, step, SPEED_ENEMY * Game.delta_time);
                    speedx = speed[0] >> 10;
                    speedy = speed[1] >> 10;
                }
                animation_set(1);
                // Bounces off the top by reversing its turning and depth speed.
                if (posy + speedy <= 0) {
                    clockwise ^= true;
                    speedy = -speedy;
                }
                direction = get_dir(speedx);
                if (time > TIME_IN_WANDERING_AROUND) {
                    time = 0;
                    behavior_advance();
                }
                break;
            }
            case 42: {
                // Patrols across the screen, turning at the camera edges.
                int[] speed = Utils.vector_scale(distx + (clockwise ? -MainMIDlet.Screen_width : MainMIDlet.Screen_width),
                        0, SPEED_ENEMY * Game.delta_time);
                speedx = speed[0] >> 10;
                speedy = speed[1] >> 10;
                animation_set(1);
                direction = get_dir(speedx);
                if (clockwise && posx_pixel - Game.camera_x <= 5
                        || !clockwise && posx_pixel - Game.camera_x >= MainMIDlet.Screen_width) {
                    clockwise ^= true;
                    behavior_advance();
                }
                break;
            }
            case 43:
                // With six or more enemies alive it skips the summon.
                if (alives_count >= ALIVES_COUNT_LIMIT) {
                    animation_set(0);
                    behavior_advance();
                    break;
                }
                direction = get_dir(distx);
                if (animation_ended()) {
                    summon_entities(this, get_summon_minion_type(type));
                    behavior_advance();
                }
                break;
            case 47:
                if (time > STUNNED_DURATION) {
                    behavior_advance();
                }
                break;
            case 48:
            case 49:
                if (animation_ended()) {
                    behavior_advance();
                }
                break;
            case 52:
            case 66:
                if (animation_ended()) {
                    // A negative health at the end of a hit reaction starts dying, from the start
                    // for TYPE_BOSS_VILGAX (which also kills the minions), otherwise from entry 0
                    // or 1; broken barrels start breaking instead, and exactly zero health carries
                    // on.
                    if (health < 0) {
                        if (type != TYPE_BARRELL && type != TYPE_EXPLOSIVE_BARRELL) {
                            behavior = BEHAVIOR_DYING;
                            if (type == TYPE_BOSS_VILGAX) {
                                action_index = -1;
                                kill_all_minions();
                            } else {
                                action_index = (byte) (action != 66 ? 0 : 1);
                            }
                            behavior_advance();
                            break;
                        }
                        set_action_animation(20);
                        break;
                    }
                    // Standing up inside the dying script with health left restarts the current
                    // script.
                    if (action == 66 && behavior == BEHAVIOR_DYING && health > 0) {
                        if (type != TYPE_BOSS_VILGAX) {
                            action_index = -1;
                            behavior_restart();
                        }
                        break;
                    }
                    // These two bosses jump to their interrupt target after standing up.
                    if (action == 66 && (type == TYPE_BOSS_HUMUNGUS || type == TYPE_BOSS_VILGAX)) {
                        player_hits_to_interrupt = 0;
                        behaviour_on_interrupt(ACTION_INTERRUPT_ON_HIT_JUMP_TO);
                        break;
                    }
                    behavior_advance();
                }
                break;
            case 53:
                speedx = destx * Game.delta_time;
                // After knockback a live entity stands up; otherwise it dies through
                // BEHAVIOR_DYING from entry 1.
                if (time >= dest_time) {
                    if (health > 0) {
                        set_action_animation(66);
                        break;
                    }
                    behavior = BEHAVIOR_DYING;
                    if (type == TYPE_BOSS_VILGAX) {
                        action_index = -1;
                        kill_all_minions();
                    } else {
                        action_index = 1;
                    }
                    behavior_advance();
                }
                break;
            case 55:
                if (animation_ended() && type <= TYPE_ENEMIES_END) {
                    behavior_advance();
                    // Time is pinned to the end of the animation, so its last frame keeps showing.
                    time = sprite.anim_duration[animation];
                }
                break;
            case 56:
                if (animation_ended()) {
                    if (type == TYPE_BOSS_SWAMPFIRE) {
                        Game.area_unit_end();
                    }
                    if (type == TYPE_BULLETS_METEOR) {
                        alive = false;
                        visible = false;
                        break;
                    }
                    behavior_advance();
                }
                break;
            case 61:
                // portal opening
                if (fromy < RAY_H << 10) {
                    // Grows the portal by 16 units per ms in height up to RAY_H pixels and 64 per
                    // ms in width up to the shadow width: a 40-pixel portal takes about 640 ms.
                    fromy += MainCanvas.delta_time << 4;
                }
                if (fromx < shadow_width << 10) {
                    fromx += MainCanvas.delta_time << 6;
                    break;
                }
                behavior_advance();
                break;
            case 62:
                if (time > 750) {
                    behavior_advance();
                }
                break;
            case 63:
                if (time > 750) {
                    if (type != TYPE_BOSS_VILGAX) {
                        behavior = BEHAVIOR_COMMON;
                    }
                    behavior_advance();
                }
                break;
            case 64:
                // portal closing
                if (fromy > 0) {
                    // Shrinks four times faster than it opened, then the entity is removed and
                    // counted toward the area.
                    fromy -= MainCanvas.delta_time << 6;
                }
                if (fromx > 0) {
                    fromx -= MainCanvas.delta_time << 8;
                    break;
                }
                alive = false;
                visible = false;
                if (Game.area_advance_attk()) {
                    Game.area_unit_end();
                }
                boss = null;
                // Bosses and the four-legged summoner set Boss_num to 4, and a Game flag is raised
                // when a Utils option equals 1.
                if (type >= TYPE_BOSS_START && type <= TYPE_BOSS_END || type == TYPE_DRONES_4LEGS_SUM) {
                    Game.Boss_num = 4;
                    if (Utils.FACEBOOK_OPTION == 1) {
                        Game.Need_to_set_Facebook_state = true;
                    }
                }
                break;
            case 65:
                // Once blinking is over, entities other than TYPE_BOSS_VILGAX are removed and may
                // drop items; that boss leaves through a portal instead.
                if (time - sprite.anim_duration[animation] > TIME_TO_DEAD_BLINKING) {
                    if (type != TYPE_BOSS_VILGAX) {
                        alive = false;
                        visible = false;
                        Game.area_check_doser();
                        if (Game.area_advance_attk()) {
                            Game.area_unit_end();
                        }
                        if (type >= TYPE_BOSS_START && type <= TYPE_BOSS_END || type == TYPE_DRONES_4LEGS_SUM) {
                            boss = null;
                            if (type == TYPE_DRONES_4LEGS_SUM) {
                                // Boss_num becomes 0 for the summoner and 4 for the bosses.
                                Game.Boss_num = 0;
                            } else {
                                Game.Boss_num = 4;
                            }
                            if (Utils.FACEBOOK_OPTION == 1) {
                                Game.Need_to_set_Facebook_state = true;
                            }
                        }
                        create_item(false);
                        break;
                    }
                    behavior = BEHAVIOR_PORTAL;
                    action_index = -1;
                    behavior_advance();
                    Game.Boss_num = 4;
                    if (Utils.FACEBOOK_OPTION == 1) {
                        Game.Need_to_set_Facebook_state = true;
                    }
                }
                break;
            case 70:
                if (animation_ended()) {
                    behavior_advance();
                }
                break;
            case 72:
                if (animation_ended()) {
                    alive = false;
                    visible = false;
                    speedy = 0;
                }
                break;
            default: {
                // Other actions chase the player: 3 until in melee reach and in front, 5 until
                // within RANGE_FAR, 6 until within half the bullet square or after four seconds of
                // time.
                int[] speed = Utils.vector_scale(distx, disty, SPEED_ENEMY * Game.delta_time);
                speedx = speed[0] >> 10;
                speedy = speed[1] >> 10;
                direction = get_dir(speedx);
                animation_set(1);
                int disty_hit = disty_sq << 4;
                boolean done = (action == 3 && distx_sq <= RANGE_MELEE && disty_hit <= RANGE_MELEE
                        && (direction == DIR_LEFT && player.posx <= posx || direction == DIR_RIGHT && player.posx >= posx))
                        || (action == 5 && this.distance < RANGE_FAR)
                        || (action == 6 && (this.distance < RANGE_BULLET >> 1 || time >= 4000));
                if (done) {
                    behavior_advance();
                }
                break;
            }
        }
    }

    /**
     * Spawns pickups where this entity died; boxes drop an energy or health set or one special
     * item, enemies an energy or health set, and bosses nothing.
     */
    private void create_item(boolean from_box) {
        if (type >= TYPE_BOSS_START && type <= TYPE_BOSS_END) {
            return;
        }
        int max_items = from_box ? MAX_ITEMS_PER_DIE : MAX_ITEMS_PER_DIE << 1;
        int item_base = 0;
        // The loop adds MAX_ITEMS_PER_DIE minus this count: a count of 3 gives three items,
        // alternating the pair by parity; enemies draw up to twelve, so some drop nothing.
        int count = Utils.rand(0, max_items);
        if (from_box) {
            // Kinds 0 to 3 give a set, energy for 0 and 1 and health for 2 and 3; higher values
            // give that single special item.
            int item_kind = Utils.rand(0, 7);
            if (item_kind <= 3) {
                if (item_kind >= 2) {
                    item_base = 2;
                }
                for (; count < MAX_ITEMS_PER_DIE; count++) {
                    item_stack_add((count & 1) + item_base, posx_pixel + Utils.rand(-20, 20), posy_pixel + Utils.rand(-18, 18));
                }
            } else {
                item_stack_add(item_kind, posx_pixel + Utils.rand(-20, 20), posy_pixel + Utils.rand(-18, 18));
            }
        } else {
            if (Utils.rand(0, 4) > 2) {
                item_base = 2;
            }
            for (; count < MAX_ITEMS_PER_DIE; count++) {
                item_stack_add((count & 1) + item_base, posx_pixel + Utils.rand(-20, 20), posy_pixel + Utils.rand(-18, 18));
            }
        }
    }

    /**
     * Decides whether the player's current attack lands on this entity and applies it, with
     * knockback or the finisher throw; a true return ends the entity's frame.
     */
    private final boolean is_hitted_by_player(int offset_from_player_to_me, int trap_offset, int distance_to_hit, boolean type_is_fire) {
        if (behavior == BEHAVIOR_PORTAL) {
            return false;
        }

        if (action == 56 || action == 55
                || action == 65 || health < 0) {
            return false;
        }
        // The player must be in an attack action (12 to 35) within reach; action 58 skips the
        // reach test.
        if ((this.distance > distance_to_hit || Entity.player.action < 12 || Entity.player.action > 35)
                && Entity.player.action != 58) {
            return false;
        }
        // Non-enemies are hit only by their matching form, or when they are idle boxes and
        // barrels.
        if (type > TYPE_ENEMIES_END
                && (type != TYPE_TRAP_VINES || player_transform != TRANSFORMATION_SWAMPFIRE)
                && (type != TYPE_TRAP_WALLS || player_transform != TRANSFORMATION_HUMUNGUSAURUS)
                && (type != TYPE_TRAP_SONIC || player_transform != TRANSFORMATION_ECHOECHO)) {
            if ((type != TYPE_BOX && type != TYPE_BARRELL && type != TYPE_EXPLOSIVE_BARRELL) || action != 1) {
                return false;
            }
        }
        if (Entity.player.action == 31 && type == TYPE_BOSS_VILGAX) {
            return false;
        }
        // The player must face the target, except during actions 20 to 25.
        if (Entity.player.direction != get_dir(-offset_from_player_to_me)
                && (Entity.player.action < 20 || Entity.player.action > 25)) {
            return false;
        }
        if (player_hit_counter == SECOND_HIT) {
            Game.init_combo_gui(3);
        }
        // Pressing the strike on a stunned target starts the finisher strike (31).
        if (action == 47 && Entity.player.action == 32) {
            MainCanvas.vibrate(2 * 350);
            Entity.player.set_action_animation(31);
        }
        // the heatblast fire punch hits after a delay
        if (type_is_fire && type != TYPE_TRAP_VINES) {
            aux_rayy_quart = trap_offset;
            heatblast_start_delay = Game.current_time_mills;
            action = 33;
            return false;
        }
        // Rolling in the normal form does no damage outside level 3.
        if (player_transform == TRANSFORMATION_NORMAL && Entity.player.action == 24 && Utils.game_current_data[1] != 3) {
            return false;
        }
        // Timing: SWAMPFIRE lands between 300 and 400 ms, other forms in the 100 ms after the
        // player's animation ends, for example 400 to 500 ms for a 400 ms punch; actions 20 to 26
        // land at any time.
        if (player_transform != TRANSFORMATION_SWAMPFIRE || Entity.player.time < 300 || Entity.player.time > 400) {
            if (Entity.player.time < Entity.player.sprite.anim_duration[Entity.player.animation]
                    || Entity.player.time > Entity.player.sprite.anim_duration[Entity.player.animation] + 100) {
                if (Entity.player.action < 20 || Entity.player.action > 26) {
                    return false;
                }
            }
        }
        // TYPE_BOSS_HUMUNGUS cannot be hit by the normal form while it rams or whirls.
        if (this.type == TYPE_BOSS_HUMUNGUS && player_transform == TRANSFORMATION_NORMAL
                && (this.action == 24 || this.action == 21)) {
            return false;
        }
        Entity.player.hit_unit(this, -trap_offset, null);
        if ((type < TYPE_TRAP_START || type > TYPE_TRAP_END) && type != TYPE_LASER_SPECIAL) {
            // Idle boxes and barrels advance their script when hit; other targets may be thrown by
            // the finisher or pushed by a strong hit.
            if (type != TYPE_BOX && ((type != TYPE_BARRELL && type != TYPE_EXPLOSIVE_BARRELL) || action != 1)) {
                if (action == 47 && Entity.player.action == 31) {
                    set_finisher_things();
                } else {
                    int player_action = Entity.player.action;
                    boolean strong_hit = (player_transform == TRANSFORMATION_NORMAL && (player_action == 14 || player_action == 24
                            || player_action == 19 || player_action == 22))
                            || (player_transform == TRANSFORMATION_HUMUNGUSAURUS && (player_action == 15 || player_action == 24
                            || player_action == 19 || player_action == 21))
                            || (player_transform == TRANSFORMATION_SWAMPFIRE && (player_action == 13 || player_action == 20
                            || player_action == 23 || player_action == 33))
                            || (player_transform == TRANSFORMATION_ECHOECHO && (player_action == 22 || player_action == 18
                            || player_action == 24 || player_action == 14));
                    if (strong_hit) {
                        knock_back_by(Entity.player);
                    }
                }
            } else {
                behavior_advance();
            }
        }
        return true;

    }

    /**
     * Starts an action: clears speeds and the same-action timer, runs the action's setup and picks
     * its animation, and stores the action last, so inside the switch action still holds the
     * previous one.
     */
    public final void set_action_animation(int action_to_set) {
        speedy = 0;
        speedx = 0;
        time_in_same_action = 0;
        switch (action_to_set) {
            case 1:
                if (type == TYPE_BOX) {
                    animation_set(ANIMATION_BOX_IDLE);
                } else if (type == TYPE_BARRELL || type == TYPE_EXPLOSIVE_BARRELL) {
                    animation_set(ANIMATION_BARRELL_IDLE);
                } else if (type == TYPE_LASER_SPECIAL) {
                    animation_set(ANIMATION_LASER_SP_IDLE);
                } else {
                    animation_set(ANIMATION_IDLE);
                }
                break;
            // Approach faces the player and restarts time before walking; 40 and 42 enter at the
            // time reset, 3 and 9 only walk.
            case 4:
                direction = get_dir(Entity.player.posx_pixel - posx_pixel);
                // falls through
            case 40:
            case 42:
                time = 0;
                // falls through
            case 3:
            case 9:
                animation_set(ANIMATION_WALK);
                break;
            case 7:
                speedx = 0;
                speedy = 0;
                animation_set(ANIMATION_WALK);
                direction = get_dir(Entity.player.posx - this.posx);
                break;
            case 11:
                time = 0;
                animation_set(ANIMATION_IDLE);
                break;
            case 12:
            case 13:
            case 14:
            case 15: {
                // An attacking player near a live box in front of it gets the form's box-breaking
                // animation; the reach test reads the distance left by process_behavior.
                boolean box_in_reach = false;
                if (this.type == TYPE_PLAYER) {
                    for (int b = 0; b < boxes.length; b++) {
                        int distx = posx_pixel - boxes[b].posx_pixel;
                        int disty = posy_pixel - boxes[b].posy_pixel;
                        int reach = (player_transform == TRANSFORMATION_SWAMPFIRE && action_to_set == 13
                                && this.distance > RANGE_MELEE ? RANGE_HEATBLAST_HIT : RANGE_MELEE);
                        if (boxes[b].alive && distx * distx + ((disty * disty) << 2) <= reach
                                && (direction == DIR_RIGHT && this.posx <= boxes[b].posx
                                || direction == DIR_LEFT && this.posx >= boxes[b].posx)) {
                            box_in_reach = true;
                            break;
                        }
                    }
                }
                if (!box_in_reach) {
                    // Otherwise actions 12 to 15 play animations 2 to 5.
                    animation_set(action_to_set + 2 - 12);
                    break;
                }
                // breaking a box uses a dedicated animation for each transformation
                if (player_transform == TRANSFORMATION_NORMAL) {
                    if (Utils.game_current_data[1] == 3) {
                        animation_set(13);
                    } else {
                        animation_set(12);
                    }
                } else if (player_transform == TRANSFORMATION_SWAMPFIRE) {
                    animation_set(11);
                } else if (player_transform == TRANSFORMATION_ECHOECHO) {
                    animation_set(10);
                } else if (player_transform == TRANSFORMATION_HUMUNGUSAURUS) {
                    animation_set(7);
                }
                break;
            }
            case 18:
                animation_set(ANIMATION_JUMP);
                // Jumps to the player's position over the length of animation 15.
                goto_in_time(player.posx, player.posy, sprite.anim_duration[15], this);
                break;
            case 19:
                if (this.type == TYPE_PLAYER && player_transform == TRANSFORMATION_ECHOECHO || this.type == TYPE_BOSS_ECHO) {
                    animation_set(11);
                } else if (Utils.game_current_data[1] == 3) {
                    animation_set(9);
                } else {
                    animation_set(8);
                }
                break;
            case 20:
                if (type == TYPE_BOX) {
                    animation_set(ANIMATION_BOX_EXPLOTION);
                } else if (type == TYPE_BARRELL) {
                    animation_set(ANIMATION_BARRELL_BROKEN);
                } else if (type == TYPE_EXPLOSIVE_BARRELL) {
                    animation_set(ANIMATION_BARRELL_EXPLOTION);
                }
                break;
            case 21:
                animation_set(10);
                if (this.type == TYPE_PLAYER) {
                    direction = (char) (direction + 1 & 1);
                }
                break;
            case 22:
                if (Utils.game_current_data[1] == 3) {
                    animation_set(10);
                } else {
                    animation_set(10);
                }
                break;
            case 23:
                MainCanvas.vibrate(500);
                direction = get_dir(Entity.player.posx_pixel - posx_pixel);
                animation_set(11);
                break;
            case 24:
                if (this.type != TYPE_PLAYER) {
                    direction = get_dir(Entity.player.posx_pixel - posx_pixel);
                    destx = (direction == DIR_LEFT ? -SPEED_ENEMY : SPEED_ENEMY) * 3;
                } else {
                    // Player ram speed: twice SPEED_PLAYER normally, three times transformed, once
                    // in level 3; with SPEED_PLAYER at 80 that is 160, 240 or 80 per millisecond.
                    int speed_factor = 2;
                    if (Utils.game_current_data[1] == 3) {
                        speed_factor = 1;
                    } else if (player_transform != TRANSFORMATION_NORMAL) {
                        speed_factor = 3;
                    }
                    destx = (direction == DIR_LEFT ? -SPEED_PLAYER : SPEED_PLAYER) * speed_factor;
                }
                desty = 0;
                time = 0;
                if (Utils.game_current_data[1] == 3) {
                    animation_set(9);
                } else {
                    animation_set(11);
                }
                break;
            case 25: {
                animation_set(11);
                direction = get_dir(Entity.player.posx_pixel - posx_pixel);
                // Dashes straight at the player at four times SPEED_PLAYER.
                int[] speed = Utils.vector_scale(player.posx_pixel - posx_pixel, player.posy_pixel - posy_pixel,
                        SPEED_PLAYER * 4);
                destx = speed[0] >> 10;
                desty = speed[1] >> 10;
                break;
            }
            case 27:
                animation_set(2);
                direction = get_dir(Entity.player.posx - this.posx);
                break;
            case 28:
                animation_set(19);
                break;
            case 29:
                if (this.type != TYPE_PLAYER) {
                    direction = Entity.player.posx <= this.posx ? DIR_LEFT : DIR_RIGHT;
                }
                animation_set(9);
                break;
            case 30:
                if (this.type != TYPE_PLAYER) {
                    direction = Entity.player.posx <= this.posx ? DIR_LEFT : DIR_RIGHT;
                }
                animation_set(11);
                break;
            case 31:
                if (player_transform == TRANSFORMATION_NORMAL) {
                    animation_set(2);
                } else if (player_transform == TRANSFORMATION_SWAMPFIRE) {
                    animation_set(2);
                } else if (player_transform == TRANSFORMATION_ECHOECHO) {
                    animation_set(11);
                } else if (player_transform == TRANSFORMATION_HUMUNGUSAURUS) {
                    animation_set(8);
                }
                break;
            case 32:
                animation_set(0);
                break;
            case 34:
                animation_set(9);
                break;
            case 35:
                animation_set(10);
                break;
            case 43:
                animation_set(10);
                break;
            case 45:
                animation_set(0);
                break;
            case 46:
                animation_set(player_transform != TRANSFORMATION_NORMAL ? 7 : 9);
                break;
            case 47:
                animation_set(8);
                break;
            case 48:
                animation_set(12);
                break;
            case 49:
                animation_set(this.type != TYPE_PLAYER ? 11 : 12);
                break;
            case 52:
                if (type != TYPE_BOX && type != TYPE_BARRELL && type != TYPE_EXPLOSIVE_BARRELL) {
                    if (Utils.game_current_data[1] == 3) {
                        animation_set(ANIMATION_HITTED_1);
                    } else {
                        // An untransformed player hit again while showing the first hit animation
                        // shows the second one.
                        animation_set(this.type == TYPE_PLAYER && player_transform == TRANSFORMATION_NORMAL
                                && animation == ANIMATION_HITTED_1 ? ANIMATION_HITTED_2 : ANIMATION_HITTED_1);
                    }
                    time = 0;
                }
                if (type == TYPE_BARRELL || type == TYPE_EXPLOSIVE_BARRELL) {
                    animation_set(ANIMATION_BARRELL_HIT);
                }
                break;
            case 55:
                if (this.type == TYPE_LASER_SPECIAL) {
                    animation_set(ANIMATION_LASER_SP_OPEN);
                }
                // falls through
            case 65:
                if (type != TYPE_LASER_SPECIAL) {
                    // Traps play their dying animation at type - 19 + 10, so vines (21) play 12;
                    // others play 7.
                    animation_set(type >= TYPE_TRAP_START && type <= TYPE_TRAP_END ? type + 10 - TYPE_TRAP_START : 7);
                }
                break;
            case 56:
                if (type >= TYPE_TRAP_START && type <= TYPE_TRAP_END) {
                    animation_set(type + 5 - TYPE_TRAP_START);
                } else {
                    animation_set(7);
                }
                if (this.type == TYPE_LASER_SPECIAL) {
                    animation_set(ANIMATION_LASER_SP_OPENNING);
                }
                break;
            case 57:
                if (this.type == TYPE_PLAYER) {
                    animation_set(15);
                    goto_in_time(player.posx + ((player.direction == DIR_RIGHT ? Game.TILE_SIZE : -Game.TILE_SIZE) << 10),
                            Entity.player.posy, 300, this);
                }
                break;
            case 58:
                if (type == TYPE_PLAYER) {
                    animation_set(9);
                } else if (type == TYPE_BULLETS_SPIT_FLY) {
                    // falls onto the player position
                    this.posx = player.posx;
                    // The spit snaps above the player and falls over |posy difference| / 400 ms:
                    // 40 pixels, 40960 units, take about 102 ms.
                    goto_in_time(player.posx, player.posy, Math.abs(this.posy - player.posy) / 400, this);
                    animation_set(18);
                }
                break;
            case 59:
                animation_set(15);
                if (this.type != TYPE_PLAYER) {
                    // Non-players leap to a random point on screen around the player within the
                    // depth range.
                    short above = Entity.player.posy_pixel;
                    int below = Game.TILE_SIZE_DOUBLE - player.posy_pixel;
                    int left = player.posx_pixel - Game.camera_x;
                    int right = MainMIDlet.Screen_width - left;
                    goto_in_time(Entity.player.posx + (Utils.rand(-left, right) << 10),
                            Entity.player.posy + (Utils.rand(-above, below) << 10), sprite.anim_duration[15], this);
                    direction = Entity.player.posx <= this.posx ? DIR_LEFT : DIR_RIGHT;
                }
                break;
            case 61:
                time = 0;
                // TYPE_BOSS_VILGAX opens its portal where it stands, sized from its death frame;
                // others reappear at a random spot on screen clear of traps.
                if (this.type == TYPE_BOSS_VILGAX) {
                    shadow_width = sprite.get_bounds(animation, ANIMATION_FRAME_VILGAX_DEAD)[2];
                    RAY_H = Game.TILE_SIZE_HALF;
                    set_position_pixel(posx_pixel, posy_pixel);
                } else {
                    set_position_pixel(Game.camera_x
                            + Utils.rand(Game.TILE_SIZE_QUARTER, MainMIDlet.Screen_width - Game.TILE_SIZE_QUARTER),
                            Utils.rand(0, Game.TILE_SIZE_DOUBLE));
                    set_valid_start_pos();
                }
                // The portal ellipse starts just under one pixel in each direction.
                fromx = 1000;
                fromy = 1000;
                break;
            case 62: {
                time = 0;
                int bubble_offset = shadow_width >> 3;
                // Bubbles burst around the entity; TYPE_BOSS_VILGAX gets two clusters a quarter of
                // its shadow width to each side.
                for (int k = 0; k < (this.type == TYPE_BOSS_VILGAX ? 2 : 1); k++) {
                    int side;
                    if (this.type == TYPE_BOSS_VILGAX) {
                        side = (k == 0 ? shadow_width : -shadow_width) >> 2;
                    } else {
                        side = 0;
                    }
                    Utils.particle_generate(posx_pixel - bubble_offset + side, posy_pixel + Game.SCREEN_WORLD_START - bubble_offset,
                            Game.PASY_BUBBLES_X, MainCanvas.sprite_menu);
                    Utils.particle_generate(posx_pixel - bubble_offset + side, posy_pixel + Game.SCREEN_WORLD_START,
                            Game.PASY_BUBBLES_X, MainCanvas.sprite_menu);
                    Utils.particle_generate(posx_pixel + bubble_offset + side, posy_pixel + Game.SCREEN_WORLD_START - bubble_offset,
                            Game.PASY_BUBBLES_X, MainCanvas.sprite_menu);
                    Utils.particle_generate(posx_pixel + bubble_offset + side, posy_pixel + Game.SCREEN_WORLD_START,
                            Game.PASY_BUBBLES_X, MainCanvas.sprite_menu);
                    Utils.particle_generate(posx_pixel + side,
                            posy_pixel + Game.SCREEN_WORLD_START - (shadow_width >> 4), Game.PASY_BUBBLES_X,
                            MainCanvas.sprite_menu);
                }
                Utils.particle_generate(posx_pixel, posy_pixel + Game.SCREEN_WORLD_START,
                        Game.PASY_EXPLOTING_BUBBLES_LITE, MainCanvas.sprite_menu);
                break;
            }
            case 63:
                time = 0;
                Utils.particle_generate(posx_pixel, posy_pixel + Game.SCREEN_WORLD_START,
                        Game.PASY_EXPLOTING_BUBBLES, MainCanvas.sprite_menu);
                break;
            case 66:
                if (type >= TYPE_BOSS_START && type <= TYPE_BOSS_END) {
                    animation_set(ANIMATION_IDLE);
                } else {
                    animation_set(ANIMATION_STAND_UP);
                }
                break;
            case 67:
                animation_set(15);
                // Leaps to a point RANGE_SIMPLE_BOW pixels beside the player on its side.
                goto_in_time(Entity.player.posx + ((direction != DIR_RIGHT ? RANGE_SIMPLE_BOW : -RANGE_SIMPLE_BOW) << 10),
                        Entity.player.posy, sprite.anim_duration[15], this);
                break;
            case 68:
                animation_set(0);
                break;
            case 69:
                animation_set(9);
                break;
            case 70:
                // meteor shower
                animation_set(10);
                // Eight meteors; shoot_to only uses the points for direction and speed, since it
                // moves them above the screen.
                for (int k = 0; k < 8; k++) {
                    if (this.type == TYPE_BOSS_SWAMPFIRE) {
                        if (direction == DIR_RIGHT) {
                            shoot_to(0, 0, Utils.rand(Game.TILE_SIZE_EIGHTH, Game.TILE_SIZE_HALF) << 10,
                                    Game.TILE_SIZE_HALF << 10, 0, TYPE_BULLETS_METEOR);
                        } else {
                            shoot_to(Utils.rand(Game.TILE_SIZE_EIGHTH, Game.TILE_SIZE_HALF) << 10, 0, 0,
                                    Game.TILE_SIZE_HALF << 10, 0, TYPE_BULLETS_METEOR);
                        }
                    } else if (Entity.player.direction == DIR_RIGHT) {
                        shoot_to(0, 0, Utils.rand(Game.TILE_SIZE_EIGHTH, Game.TILE_SIZE_HALF) << 10,
                                Game.TILE_SIZE_HALF << 10, 0, TYPE_BULLETS_METEOR);
                    } else {
                        shoot_to(Utils.rand(Game.TILE_SIZE_EIGHTH, Game.TILE_SIZE_HALF) << 10, 0, 0,
                                Game.TILE_SIZE_HALF << 10, 0, TYPE_BULLETS_METEOR);
                    }
                }
                break;
            case 72:
                animation_set(20);
                // falls through
            default:
                // Enemies turn toward the player unless a queued action waits while the player
                // rolls.
                if (type != TYPE_PLAYER && type < TYPE_ENEMIES_END && (programed_action <= NO_PROGRAMED_ACTION || Entity.player.action != 24)) {
                    direction = get_dir(Entity.player.posx - this.posx);
                }
                break;
        }

        // Written last, so callers see the new action only after its setup.
        this.action = action_to_set;
    }

    /**
     * Reads the script arrays in fixed file order; the reads must match the file layout, and an
     * IOException leaves later arrays unset.
     */
    public static void behavior_load_all() {
        try {
            InputStream input = MainMIDlet.midlet.getResourceAsStream(BEHAVIORS_FILE);
            BEHAVIOR_COMMON = Utils.readIntArrayFromStream(input);
            BEHAVIOR_BULLET = Utils.readDoubleIntArray(input);
            BEHAVIOR_PORTAL = Utils.readIntArrayFromStream(input);
            BEHAVIOR_BOX = Utils.readIntArrayFromStream(input);
            BEHAVIOR_SOME_TRAP = Utils.readIntArrayFromStream(input);
            BEHAVIOR_DYING = Utils.readIntArrayFromStream(input);
            BEHAVIOR_BARRELL = Utils.readIntArrayFromStream(input);
            BEHAVIOR_SWAMP_ANGRY = Utils.readIntArrayFromStream(input);
            BEHAVIOR = Utils.readDoubleIntArray(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A queued action replaces the next script step; during an attack the index steps back one, so
     * that entry runs again on the next advance.
     */
    private final boolean behavior_set_a_programed_action() {
        if (programed_action > NO_PROGRAMED_ACTION) {
            if (action >= 12 && action <= 35) {
                action_index--;
            }
            set_action_animation(programed_action);

            programed_action = NO_PROGRAMED_ACTION;
            return true;
        }
        return false;
    }

    public final void behavior_advance() {
        if (behavior_set_a_programed_action()) {
            return;
        }

        // The common script has no order: each step is a random entry.
        if (behavior == BEHAVIOR_COMMON) {
            action_index = (byte) Utils.rand(0, behavior.length);
            set_action_animation(behavior[action_index]);
        } else {
            action_index++;

            if (action_index < behavior.length && action_index >= 0) {
                // values of 1024 and above are script commands, not actions
                while ((action = behavior[action_index]) >= BEHAVIOR_SYSTEM_CONSTANT_FIRST) {
                    if (action > BEHAVIOR_SYSTEM_CONSTANT_LAST) {
                        break;
                    }
                    // Commands run in a loop until a plain action is reached; values above
                    // BEHAVIOR_SYSTEM_CONSTANT_LAST end the loop as they are.
                    if (action >= ACTION_CMD_DISPLAY_DIALOG && action <= ACTION_CMD_DISPLAY_DIALOG_LAST) {
                        // show a dialog
                        Game.game.display_dialog(Utils.lang_get(action - ACTION_CMD_DISPLAY_DIALOG));
                    } else if (action >= ACTION_CMD_JUMP_TO && action <= ACTION_CMD_JUMP_TO_LAST) {
                        // jump to a script position
                        int target = action - ACTION_CMD_JUMP_TO;
                        // Set one before the target because the increment below moves onto it: a
                        // jump to 5 sets 4, then 5.
                        action_index = (byte) (target - 1);
                    } else if (action >= ACTION_CMD_DICE && action <= ACTION_CMD_DICE_LAST) {
                        // skip a random number of entries
                        int range = action - ACTION_CMD_DICE;
                        // Skips zero or more entries by a random amount up to the command's range.
                        action_index = (byte) (action_index + Utils.rand(0, range));
                    }
                    // The index wraps to the start of the script.
                    action_index = (byte) (++action_index % (behavior.length));
                }
                set_action_animation(behavior[action_index]);
            } else {
                // Past the end, the script rewinds to its main loop mark.
                behaviour_on_interrupt(ACTION_MARKER_MAINLOOP);
            }
        }
    }

    /**
     * Starts again after the nearest main loop mark before the current position, or from the first
     * entry.
     */
    public final void behavior_restart() {
        behaviour_on_interrupt(ACTION_MARKER_MAINLOOP);
    }

    /**
     * Walks backwards to the given mark and resumes after it; with the interrupt mark, the jump
     * entry found sets the index to its target. For example, with a main loop mark at 2 and the
     * index at 6, the walk stops at 2 and the advance resumes at 3.
     */
    private void behaviour_on_interrupt(int marker) {
        // rewind the script to the previous 1024 mark, or to the jump target for 1026
        if (action_index > 0) {
            do {
                action_index--;
                if (action_index < 0) {
                    break;
                }
                if (marker == ACTION_INTERRUPT_ON_HIT_JUMP_TO) {
                    if (behavior[action_index] >= ACTION_INTERRUPT_ON_HIT_JUMP_TO && behavior[action_index] <= ACTION_INTERRUPT_ON_HIT_JUMP_TO_LAST) {
                        action_index = (byte) (behavior[action_index] - ACTION_INTERRUPT_ON_HIT_JUMP_TO - 1);
                        break;
                    }
                }
            } while (behavior[action_index] != ACTION_MARKER_MAINLOOP);
        } else {
            // At or before the start, the advance begins at entry 0.
            action_index = -1;

        }
        behavior_advance();
    }

    /**
     * Drops references so an unused slot holds no sprite or script.
     */
    public final void destroy() {
        sprite = null;
        tags = null;
        behavior = null;
    }

    /**
     * Summoners up to TYPE_KNIGHTS_KING call their type minus three: the four-legged summoner (4)
     * calls metal drones (1), the knight king (12) normal knights (9); others call dark drones.
     */
    public static final byte get_summon_minion_type(final byte summoner_type) {
        return (byte) ((summoner_type <= TYPE_KNIGHTS_KING) ? summoner_type - 3 : TYPE_DRONES_DARK);
    }

    /**
     * Returns the same fixed text whatever the argument.
     */
    final String toString(int behaviouraction_index) {

        return "NO THING FOUND";
    }

    /**
     * Gives the same fixed text for every entity.
     */
    @Override
    public final String toString() {
        return "NO THING FOUND";
    }

}
