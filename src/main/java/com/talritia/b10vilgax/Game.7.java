package com.talritia.b10vilgax;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen painter driven by state_current ranges. Timed effects use state_current itself as a
 * millisecond clock and write it back while painting, so painting also advances those states.
 */
public final class Game {
    public static final int TILE_SIZE = MainMIDlet.ANDROID_HUGE ? 288
            : MainMIDlet.ANDROID_HIGH ? 192 : MainMIDlet.ANDROID_MID_HIGH ? 128 : 64;
    public static final int TILE_SIZE_DOUBLE;
    public static final int STATE_LOADING_END;
    public static boolean Playing;
    private static int barrel_status = 0;
    private static final int COMMON_MENU_WIDTH;
    private static final int COMMON_MENU_POSX;
    private static final int[][] bubble_points;
    public static boolean draw_something_one_time;
    public static int map_current;
    public static int camera_x;
    public static int delta_time;
    private static AnimatedSprite sprite_ground;
    private static int thunder_lamp;
    private static int thunder_flash;
    private static int thunder_delay;
    private static int[] drop_x;
    private static int[] drop_y;
    private static int[] drop_dist_left;
    private static int[] drop_sx;
    private static int[] drop_sy;
    private static int[] drop_time;
    static Image[] transformation_image;
    public static int state_current;
    public int global_state_previous = 0;
    public int dialog_helper_state = 0;
    public static int minigame_time_to_play;
    private int fade_menu_height_actual = 0;
    private int common_menu_posy_to_draw = 0;

    public final void paint(Graphics g) {
        // The touch areas are rebuilt on every paint, so only the areas added in this frame can be
        // hit.
        MainCanvas.touchButtons.removeAllElements();
        // Touch area across the top of the screen
        MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, (MainMIDlet.ANDROID_HUGE ? 355 : (MainMIDlet.ANDROID_HIGH ? 236
                : (MainMIDlet.ANDROID_MID_HIGH ? 158 : 79))), 262144, 0, 0);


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
                    Utils.string_draw(Utils.lang_get(18), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1) + 0, 9);
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    // While a barrel message is shown, the whole screen is one touch area.
                    MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, 32768, 0, 0);
                    Utils.string_draw(Utils.lang_get(125), MainMIDlet.Screen_width_half, (MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1)), 9);
                } else if (barrel_status == 371) {
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    Utils.draw_common_frame(MainMIDlet.Screen_width_eigth, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT << 1),
                            MainMIDlet.Screen_width_half + MainMIDlet.Screen_width_quarter,
                            Utils.FONT_HEIGHT << 2,
                            0, MainCanvas.sprite_menu, 0, 0, -1);
                    Utils.string_draw(Utils.lang_get(161), 0, MainMIDlet.Screen_height_half - Utils.FONT_HEIGHT, MainMIDlet.Screen_width, Utils.FONT_HEIGHT << 1, 17);
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, 32768, 0, 0);
                    Utils.string_draw(Utils.lang_get(125), MainMIDlet.Screen_width_half, (MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1)), 9);
                }
                MainCanvas.draw_commands(MainCanvas.graphics, 6, 7);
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
                        MainCanvas.draw_commands(MainCanvas.graphics, 5, 4);
                    } else {
                        if (Utils.text_scrollable_paused) {
                            draw_ingame_back();
                            draw_dark_back();
                            draw_common_menu();
                        }
                        // Leaves two font lines of the menu height free below the scrolling text.
                        int text_height = fade_menu_height_actual - (Utils.FONT_HEIGHT << 1);
                        Utils.set_font_size(Utils.FONT_SIZE_BIG);
                        g.setClip(COMMON_MENU_POSX + MainCanvas.menu_corner_width, common_menu_posy_to_draw,
                                COMMON_MENU_WIDTH - MainCanvas.menu_corner_width_double, text_height);
                        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                        // When this draw returns true, the menu switches to state 68.
                        if (Utils.string_draw(Utils.text_scrollable,
                                COMMON_MENU_POSX + MainCanvas.menu_corner_width, common_menu_posy_to_draw,
                                COMMON_MENU_WIDTH - MainCanvas.menu_corner_width_double, text_height,
                                Utils.text_scrollable_posy >> 10, 5)) {
                            set_state(68);
                        }
                        if (dialog_helper_state >= 16 && dialog_helper_state <= 22) {
                            draw_dialog();
                        }
                        MainCanvas.draw_commands(MainCanvas.graphics, Utils.play_paused_icon, 4);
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
                Utils.string_draw(123, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half, 9);
            }
        }
        if (map_current == 14 && Playing) {
            Utils.set_font_size(Utils.FONT_SIZE_BIG);
            // The remaining time is in milliseconds and is shown in whole seconds, so 12500 shows
            // as 12.
            Utils.string_draw(Utils.lang_get(109) + String.valueOf(minigame_time_to_play / 1000), MainMIDlet.Screen_width_half, Utils.FONT_HEIGHT >> 2, 1);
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
        // The advance is capped so a long frame cannot skip the animation. A 100 ms frame moves
        // the clock by only 30.
        state_current += delta_time < 33 ? delta_time : 30;

        int color = 0x8fda2a;

        if (Entity.player_transform != 0) {
            color = 0;
        }

        // Circles close from 1003 to 1700, the screen flashes between 1300 and 2000, and the clock
        // is clamped at 2950.
        draw_flash_triangles(2950, 1300, 2000, 1003, 1700, color);

        if (state_current > 1700) {
            Utils.paint_with(color);
            Utils.set_font_size(Utils.FONT_SIZE_BIG);
            Utils.set_font_color(0);
            // The text id is 141 plus the transform number, so each transform needs its own
            // consecutive id.
            Utils.string_draw(Utils.lang_get(Entity.player_transform + 141), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_quarter + transformation_image[Entity.player_next_transform].getHeight() + Utils.FONT_HEIGHT - 25, 1);
        }

        if (state_current > 1100) {
            Utils.clip_all();

            // Transform 0 finishes at 1500, and every other transform finishes at 2950.
            if ((Entity.player_transform != 0 && state_current < 2950) || (Entity.player_transform == 0 && state_current < 1500)) {
                int i = state_current - 1100;

                // Keeps the division below from dividing by zero when the clock is exactly 1100.
                if (i == 0) {
                    i++;
                }

                if (Entity.player_transform != 0) {
                    // The image slides down to its resting place. At 1200, i is 100 and the image
                    // sits 59 px above it; the offset shrinks as 5900/i.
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
        // The clock runs until 5800, then parks at 15000 and stays there until something moves it
        // to 17000 or beyond. From 17000 it runs again until it is clamped at 18000.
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

            Utils.string_draw(Utils.lang_get(19) + "?", MainMIDlet.Screen_width_half, y, 1);

            if (state_current < 17000) {
                y += (Utils.FONT_HEIGHT + (Utils.FONT_HEIGHT << 1));

                // 15000 and 16000 each mark which option is highlighted with dashes.
                Utils.string_draw((state_current == 15000 ? "- " + Utils.lang_get(158) + " -" : Utils.lang_get(158)), MainMIDlet.Screen_width_half, y, 1);
                y += Utils.FONT_HEIGHT;
                Utils.string_draw((state_current == 16000 ? "- " + Utils.lang_get(112) + " -" : Utils.lang_get(112)), MainMIDlet.Screen_width_half, y, 1);

                Entity.player.set_action_animation(47);
            }

            Entity.player.paint(MainCanvas.graphics, camera_x, 0 - (MainMIDlet.Screen_height - TILE_SIZE_DOUBLE));
        }
    }

    private final void draw_transform_back_state() {
        state_current += delta_time < 33 ? delta_time : 30;
        // When the clock reaches 20500, this switches to 2950.
        if (state_current < 20500) {
            draw_flash_triangles(20500, 20300, 20500, 20003, 20500, 0x8fda2a);
        } else {
            set_state(2950);
        }
    }

    private final void draw_flash_triangles(int end_1a, int start_2a, int start_2b, int end_1b, int max_radius, int color) {
        // Clamping to the end value holds the clock at its last frame until another state is set.
        if (state_current > end_1a) {
            state_current = end_1a;
        }

        Utils.clip_all();
        MainCanvas.graphics.setColor(color);

        if (state_current > start_2a && state_current < start_2b) {
            // The masked value is either 0 or 256, so within the window the flash fires only
            // during stretches where bit 8 of the clock is clear.
            if ((state_current & 256) < 128) {
                MainCanvas.graphics.setColor(color);
                MainCanvas.flash(50);
            }
        }


        if (state_current <= max_radius) {
            // The transform-back animation opens the circles instead of closing them
            if (state_current >= 20003 && state_current <= 20500) {
                // For the transform-back values, the step counts down from 497 at 20003 to 0 at
                // 20500.
                draw_closing_circles(max_radius - state_current, max_radius - end_1b);
            } else {
                draw_closing_circles(state_current - end_1b, max_radius - end_1b);
            }
        }
    }

    private final void draw_closing_circles(int step, int total_steps) {
        int r;

        for (int i = 0; i < bubble_points.length; i++) {
            // Multiplying before dividing keeps precision. The radius goes from 0 at step 0 up to
            // column 2 times column 3 at the last step. total_steps must not be zero. For the
            // transform, total is 697, so at step 348 each circle is about half its full size.
            r = bubble_points[i][2] * step * bubble_points[i][3] / total_steps;

            MainCanvas.graphics.fillArc(bubble_points[i][0] - r, bubble_points[i][1] - r, r << 1, r << 1, 0, 360);
        }
    }

    private static final void init_rain() {
        thunder_lamp = 0;
        drop_x = new int[50];
        drop_y = new int[50];
        drop_sx = new int[50];
        drop_sy = new int[50];
        drop_dist_left = new int[50];
        drop_time = new int[50];

        for (int i = 0; i < 50; i++) {
            init_drop(i);
        }
        // The first thunder comes 5000 plus rand(0, 5000) ms after the rain starts.
        thunder_delay = Utils.rand(0, 5000) + 5000;
    }

    private static final void init_drop(int index) {
        // Drops start within one screen width either side of the camera, shifted by one tile.
        drop_x[index] = camera_x + Utils.rand(-MainMIDlet.Screen_width, MainMIDlet.Screen_width) + TILE_SIZE;
        drop_y[index] = -Utils.rand(0, TILE_SIZE_DOUBLE);
        // Speeds scale with TILE_SIZE/64. With a 192 px tile and a rand result of 2, the
        // horizontal speed is 5*192/64 = 15.
        drop_sx[index] = ((Utils.rand(0, 3) + 3) * TILE_SIZE) / 64;
        drop_sy[index] = ((Utils.rand(0, 10) + 6) * TILE_SIZE) / 64;
        // A drop splashes after falling one screen height from its start, so drops that start
        // higher splash higher.
        drop_dist_left[index] = MainMIDlet.Screen_height;
        drop_time[index] = -1;
    }

    private static final void draw_rain() {
        MainCanvas.graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
        MainCanvas.graphics.setColor(0x85d1ed);
        int anim = 0;

        for (int i = 0; i < 50; i++) {
            // A negative time means the drop is still falling; otherwise it plays its splash
            if (drop_time[i] < 0) {

                // The drop moves by half its horizontal speed, but its streak is drawn over the
                // full speed.
                drop_x[i] -= (drop_sx[i] >> 1);
                drop_y[i] += drop_sy[i];
                drop_dist_left[i] -= drop_sy[i];

                MainCanvas.graphics.drawLine(drop_x[i] - drop_sx[i] - camera_x, drop_y[i], drop_x[i] - camera_x, drop_y[i] - drop_sy[i]);

                if (drop_dist_left[i] <= 0) {
                    drop_time[i] = 0;
                }
            } else {
                // Drops are spread across three splash animations by index.
                anim = i % 3;

                drop_time[i] += MainCanvas.delta_time;

                sprite_ground.paint(MainCanvas.graphics, drop_x[i] - camera_x, drop_y[i], anim, sprite_ground.anim_process(anim, drop_time[i]));

                if (Game.animation_ended(drop_time[i], sprite_ground, anim)) {
                    // A finished splash respawns the same slot, so there are always 50 drops.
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
            // The next thunder comes 7500 plus rand(0, 7500) ms later.
            thunder_delay = Utils.rand(0, 7500) + 7500;
            thunder_flash = 1;
        }

        if (thunder_lamp > 0) {
            // The lamp counts down from 300. The screen is white above 200 and below 100, with a
            // dark gap between. Each white burst flashes once, as thunder_flash steps 1 to 2 to 0.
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
}
