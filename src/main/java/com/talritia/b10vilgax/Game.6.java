package com.talritia.b10vilgax;

public final class Game {
    public static int
            state_current;

    public static int
            stage_music,
            delta_time;

    public static boolean
            Double_Damage, Invincible, Playing;

    public static long
            Invincible_time, Double_Damage_time;

    public static int
            Barrell_Count;

    public static Game
            game;

    public static AnimatedSprite[]
            sprite_entities;

    private static int barrel_status;


    private static int
            old_level;

    private static boolean
            speed_key;

    private static AnimatedSprite
            sprite_face;

    private static int
            dialog_timer,
            dialog_step;

    private static int
            dialog_face_actual_width;

    // Blank finals, assigned in the class's static initializer
    public static final int
            DIALOG_FRAME_POSY,
            DIALOG_STEP_MAX;

    /**
     * This is how many milliseconds a finished page stays shown before it advances on its own
     * while Playing.
     */
    public static long DIALOG_TIME = 1000;

    /**
     * -1 means no page is waiting. Otherwise this is the time in ms when the current page
     * finished.
     */
    public long Dialog_delay = -1;

    public int global_state_previous = 0;
    private boolean dialog_face_aligned_right;
    private static int dialog_cant;
    private static int dialog_counter;

    private static int[] dialog_buffer_face;

    private static String[] dialog_buffer_str;

    public int dialog_helper_state = 0;

    // ######################## MENU VARS ########################
    // Fading
    private int fade_counter = 0;
    private int fade_menu_height_previous = 0;
    private int fade_menu_height_actual = 0;
    private int fade_menu_height_next = 0;

    private int common_menu_posy_to_draw = 0;
    private int common_selected_option = 0;
    // ######################## INGAME MENU ########################
    private int ingame_menu_option_cant = 0;
    private int ingame_menu_height_max = 0;
    private int[] ingame_menu_options = new int[4];

    private static MainCanvas canvas;

    public final void process_fade_menu() {
        // fade_counter only grows here, so the per-frame step fade_counter >> 5 gets larger each
        // frame and the resize speeds up. With delta_time 50 the steps run 15, 31, 46 pixels.
        fade_counter += delta_time * 10;

        switch (state_current) {
            case 34:
                if (fade_menu_height_actual == fade_menu_height_next) {
                    if (Game.state_current == 34) {
                        fade_menu_height_actual = ingame_menu_height_max;
                    }

                    Utils.set_font_size(Utils.FONT_SIZE_BIG);
                    // FONT_HEIGHT must be read after the big font is set. This centres the menu:
                    // with half-height 160, menu 100, corner 8 and font 14 the first line sits at
                    // 160 - 50 + 8 + 14 = 132.
                    common_menu_posy_to_draw = MainMIDlet.Screen_height_half - (fade_menu_height_actual >> 1) + MainCanvas.menu_corner_height + Utils.FONT_HEIGHT;

                    if (Game.state_current == 34) {
                        set_state(65);
                    }

                    break;
                } else if (fade_menu_height_previous < fade_menu_height_next) {
                    // The clamp stops the change from overshooting the target height. The equality
                    // test above needs the exact target to end the fade.
                    fade_menu_height_actual += fade_counter >> 5;
                    if (fade_menu_height_actual > fade_menu_height_next) {
                        fade_menu_height_actual = fade_menu_height_next;
                    }
                } else if (fade_menu_height_previous > fade_menu_height_next) {
                    fade_menu_height_actual -= fade_counter >> 5;
                    if (fade_menu_height_actual < fade_menu_height_next) {
                        fade_menu_height_actual = fade_menu_height_next;
                    }
                }
                break;
            case 39:
            case 40:
            case 42:
                if (fade_menu_height_actual == MainCanvas.menu_corner_height_double) {

                    // On close the menu returns to the state it interrupted. 0 goes back to 0, and
                    // 16 to 22 go back to the same state with the helper state cleared. Anything
                    // else goes to 353.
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
                    fade_menu_height_actual -= fade_counter >> 5;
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


        if (MainCanvas.KEY_BUFFER != 0) {
            int next_state = Game.state_current;

            if (MainCanvas.key_is_pressed(2048)) {
                common_selected_option--;
                // Selection wraps at both ends of the ingame_menu_option_cant options.
                if (common_selected_option < 0) {
                    common_selected_option = ingame_menu_option_cant - 1;
                }
            } else if (MainCanvas.key_is_pressed(4096)) {
                common_selected_option++;
                if (common_selected_option >= ingame_menu_option_cant) {
                    common_selected_option = 0;
                }
            } else if (MainCanvas.key_is_pressed(65536) || MainCanvas.key_is_pressed(32768)) {
                switch (Game.state_current) {
                    case 65:
                        switch (common_selected_option) {
                            case 0:
                                next_state = 39;
                                break;

                            case 1:
                                next_state = 66;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                // The height is one big-font title line plus both corners, then
                                // small-font lines. The font must be switched before each
                                // FONT_HEIGHT read. With big 20, corners 16 and small 12 this
                                // gives 36 + 24 + 6 + 24 = 90.
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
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
                                Utils.game_sound = !Utils.game_sound;
                                // The setting is written to the record store at once, so it is
                                // kept however the menu is left.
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
                                    // Enabling vibration gives a one-second buzz as feedback;
                                    // disabling gives none.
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

                                Utils.text_scrollable = Utils.lang_get(91);
                                // This uses the menu height before it is resized below, so the
                                // text starts relative to the old edge. The shift by 10 stores it
                                // with 10 fractional bits, so -66 becomes -67584.
                                Utils.text_scrollable_posy = (-fade_menu_height_actual) + (Utils.FONT_HEIGHT << 1);
                                Utils.text_scrollable_posy = Utils.text_scrollable_posy << 10;
                                Utils.play_paused_icon = 3;

                                Utils.set_font_size(Utils.FONT_SIZE_BIG);
                                fade_menu_height_actual = Utils.FONT_HEIGHT + MainCanvas.menu_corner_height_double;
                                Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                                fade_menu_height_actual += (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT * 4) + (Utils.FONT_HEIGHT >> 1);

                                next_state = 70;
                                break;

                            case 1:
                                Utils.text_scrollable = Utils.lang_get(92);
                                Utils.text_scrollable_posy = (-fade_menu_height_actual) + (Utils.FONT_HEIGHT << 1);
                                Utils.text_scrollable_posy = Utils.text_scrollable_posy << 10;
                                Utils.play_paused_icon = 3;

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
                                // Level 14 is not saved as the current level; old_level plus one
                                // is saved in its place.
                                if (Utils.game_current_data[1] == 14) {
                                    Utils.game_current_data[1] = old_level;
                                    Utils.game_current_data[1]++;
                                }

                                Utils.save_game();

                                MainCanvas.KEY_BUFFER = 0;

                                destroy();
                                Menu.come_from_menu = false;
                                break;
                        }
                        break;

                    case 70:
                    case 71:
                        // While this is set, advance_text runs a second time each frame, so the
                        // text advances twice as fast.
                        speed_key = true;
                        break;
                }
            } else if (MainCanvas.key_is_pressed(131072)) {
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
                        // Leaving a text screen opened over a dialog restores the current dialog
                        // line into text_scrollable, because the text screen replaced it.
                        if (dialog_helper_state >= 16 && dialog_helper_state <= 22) {
                            Utils.text_scrollable = dialog_buffer_str[dialog_counter];
                            process_dialog();
                        }
                        next_state = 68;
                        break;
                }
            }

            if (Game.state_current != next_state) {
                set_state(next_state);
            }

            // Other states consume the keypress here. In 70 and 71 it stays in the buffer for the
            // next frame.
            if (Game.state_current != 70 && state_current != 71) {
                MainCanvas.KEY_BUFFER = 0;
            }

            Utils.set_font_size(Utils.FONT_SIZE_BIG);
            common_menu_posy_to_draw = MainMIDlet.Screen_height_half - (fade_menu_height_actual >> 1) + MainCanvas.menu_corner_height + Utils.FONT_HEIGHT;
        }

        if (speed_key) {
            Utils.advance_text(MainCanvas.delta_time);
        }
    }

    public final void process_gameover_screen() {
        if (MainCanvas.key_is_pressed(32768) ||
                MainCanvas.key_is_pressed(65536)) {
            // Either fire key or a touch ends the game-over screen.
            destroy();
        } else if (MainCanvas.screenTouched) {
            destroy();
        }
    }

    public final void process_transformation() {
        switch (Game.state_current) {
            // The transformation is split over several frames. Inputs are released here, sprite
            // references are dropped in 1001, the new sprite is loaded in 1002, and the state is
            // restored in 2950. Collections between steps free memory before the next load.
            case 1000:
                MainCanvas.FireisDown = false;
                // Releasing fire and both pointers keeps a held control from acting across the
                // swap.
                Game.canvas.LeftPointerReleased(0, 0);
                Game.canvas.RightPointerReleased(0, 0);
                MainCanvas.paintcount = 0;
                set_state(1003);
                System.gc();
                break;
            case 1001:
                // Bullets that share the player's sprite must drop it too, or the old sprite stays
                // reachable and cannot be collected before the new one loads.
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

                if (Entity.player_transform != 0) {
                    set_state(2950);
                } else {
                    set_state(20003);
                }

                System.gc();
                break;

            case 2950:
                if (global_state_previous == 0){
                    set_state(0);
                } else if (global_state_previous >= 16 && dialog_helper_state <=22) {
                    set_state(global_state_previous);
                    Entity.player.set_action_animation(1);
                }
                System.gc();
                // A player with no health left is put into animation 56 after the restore,
                // replacing animation 1.
                if (Entity.player.health <= 0) {
                    Entity.player.set_action_animation(56);
                }
                System.gc();
                break;

        }
    }

    public static void change_player_sprite() {

        String sprite_name = null;
        // Only transforms 0 to 3 have a sprite name, and level 3 uses a different base sprite.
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

        // The slot and the player refer to one object, so both are set together.
        Game.sprite_entities[0] = new AnimatedSprite(sprite_name);
        Entity.player.sprite = Game.sprite_entities[0];
    }

    public final void process_continue() {
        Entity.player.time += delta_time;

        // 15000 and 16000 are the two choices, and either vertical key flips between them.
        if (Game.state_current == 15000 || Game.state_current == 16000) {
            if (MainCanvas.key_check_and_clear(2048) ||
                    MainCanvas.key_check_and_clear(4096)) {
                if (Game.state_current == 16000) {
                    Game.state_current = 15000;
                } else {
                    Game.state_current = 16000;
                }

            }

            if (MainCanvas.key_check_and_clear(32768)) {
                // The choice is kept as the player animation, 9 for 15000 and 7 for 16000. It is
                // read back once the state reaches 18000 or above.
                Entity.player.animation_set(Game.state_current == 15000 ? 9 : 7);
                Game.state_current = 17000;
            }
        } else if (Game.state_current >= 18000) {
            if (Entity.player.animation == 9) {
                restart_level();
            } else {
                Game.state_current = 19000;
            }
        }
    }

    public final void restart_level() {
        // This resets barrels, power-ups and timers, and sets lives to 3. The state is set before
        // the level is unloaded.
        Game.Barrell_Count = 0;
        Game.barrel_status = 0;
        Game.Double_Damage_time = 0;
        Game.Invincible_time = 0;
        Game.Invincible = false;
        Game.Double_Damage = false;
        Entity.player_lives = 3;
        set_state(256);
        unload_level();
    }

    public final void process_dialog() {
        Game.dialog_timer += delta_time;

        switch (Game.state_current) {
            case 17:
                Dialog_delay = -1;
                // Multiplying before dividing keeps integer division from truncating to zero
                // early. With DIALOG_STEP_MAX 40 and 250 ms elapsed, the step is 10. The frame
                // slides in over 1000 ms, then goes to 18 if the line has a face and 19 if not.
                dialog_step = Game.DIALOG_STEP_MAX * Game.dialog_timer / 1000;
                if (Game.dialog_timer > 1000) {
                    dialog_step = Game.DIALOG_STEP_MAX;
                    set_state(dialog_buffer_face[Game.dialog_counter] >= 0 ? 18 : 19);
                }
                break;

            case 18:
            case 20:
                // The face slides in over 500 ms in proportion to its width, so width 48 at 250 ms
                // gives 24.
                dialog_step = dialog_face_actual_width * Game.dialog_timer / 500;

                if (Game.dialog_timer > 500) {
                    dialog_step = dialog_face_actual_width;
                    if (Game.state_current == 18) {
                        set_state(19);
                    } else if (Game.state_current == 20) {
                        Game.dialog_counter++;
                        if (Game.dialog_counter < Game.dialog_cant) {
                            if (dialog_buffer_face[Game.dialog_counter] >= 0) {
                                // A negative face index means no face. The width is only updated
                                // for a real face, taken from frame index / 2 + 1.
                                dialog_face_actual_width = sprite_face.width[(dialog_buffer_face[Game.dialog_counter] / 2) + 1];
                            }

                            // Face indices above 1 are drawn on the right.
                            dialog_face_aligned_right = dialog_buffer_face[Game.dialog_counter] > 1;
                            // The state here is always 20, so this moves to 18.
                            set_state(Game.state_current != 20 ? 17 : 18);
                        } else {
                            set_state(21);
                        }
                    }
                }
                break;
            case 19:
                if (Playing) {
                    if (Utils.string_page_update(false)) {
                        // The first frame the page is complete records the time, and the page
                        // turns DIALOG_TIME ms later.
                        if (Dialog_delay == -1) {
                            Dialog_delay = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - Dialog_delay > DIALOG_TIME) {
                            if (Utils.string_page_update(true)) {
                                // After the last page, this goes to the next line (20) while a
                                // line count is set, otherwise it closes (21).
                                set_state(dialog_cant > 0 ? 20 : 21);
                            }
                            Dialog_delay = -1;
                        }
                    }
                }
                else if (MainCanvas.key_is_pressed(65536) ||
                        MainCanvas.key_is_pressed(32768)) {
                    if (Utils.string_page_update(true)) {
                        set_state(dialog_cant > 0 ? 20 : 21);
                    }
                    MainCanvas.KEY_BUFFER = 0;
                } else {
                    if (MainCanvas.key_is_pressed(131072)) {
                        set_state(21);
                        MainCanvas.KEY_BUFFER = 0;
                    } else {
                        if (MainCanvas.key_is_pressed(4096)) {
                            // Holding the 4096 key lowers the letter delay to 20. On release, the
                            // next frame restores 60.
                            Utils.delay_btw_letters = 20;
                        } else if (Utils.delay_btw_letters == 20) {
                            Utils.delay_btw_letters = 60;
                        }
                    }
                }
                break;
            case 21:
                dialog_step = Game.DIALOG_FRAME_POSY * Game.dialog_timer / 1000;
                // The queued line count is zeroed while the frame slides out over 1000 ms.
                Game.dialog_cant = 0;
                if (Game.dialog_timer > 1000) {
                    dialog_step = Game.DIALOG_FRAME_POSY;
                    if (!Playing) {
                        set_state(306);
                    } else {
                        // While playing, levels 13 and up other than 14 go to 400 when no boss
                        // exists. Otherwise play resumes in state 0.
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

}
