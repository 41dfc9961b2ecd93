package com.talritia.b10vilgax;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {

    private static MainCanvas canvas;
    private static AnimatedSprite sprite_gui;
    private static AnimatedSprite sprite_face;

    public static int state_current;
    public static boolean Playing;
    public static boolean inverted;

    public static long Double_Damage_time;
    public static long Invincible_time;

    public static int health_to_draw;
    public static int corrodium_to_draw;
    public static int combo_number_pos_x;

    // layout values, assigned during class initialisation
    private static final int COMMON_MENU_WIDTH;
    private static final int COMMON_MENU_POSX;
    public static final int GUI_BAR_SIZE;
    public static final int GUI_OFFSET_ENERGY;
    public static final int GUI_OFFSET_CORRODIUM;
    public static final int GUI_OFFSET_STATUS;
    public static final int GUI_OFFSET_BOSS_ENERGY;
    public static final int GUI_BOSS_BAR_WIDTH;
    private static final int DIALOG_OFFSET;

    private int ingame_menu_option_cant = 0;
    private int ingame_menu_height_max = 0;
    private int[] ingame_menu_options = new int[4];
    private int common_menu_posy_to_draw = 0;
    private int common_selected_option = 0;

    public final void draw_gui() {

        int _x, j;

        // Frame 51 replaces frame 4 as the bar background while either elixir runs.
        if (Double_Damage_time == 0 && Invincible_time == 0) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0], sprite_gui.oy[0][0][0], 4);
        }else
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0], sprite_gui.oy[0][0][0], 51);
        Utils.clip_all(); 
        // The loop is inclusive, so health_to_draw + 1 one-pixel columns are drawn.
        for (j = 0; j <= health_to_draw; j++) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + j, sprite_gui.oy[0][0][0] + GUI_OFFSET_ENERGY + 1, 46);
        }
        // The end cap is drawn only at full health, meaning health equals HEALTH[0].
        if (Entity.player.health == Entity.HEALTH[0]) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + health_to_draw + 1, sprite_gui.oy[0][0][0] + GUI_OFFSET_ENERGY + 1, 47);
        }        
        
        for (j = 0; j <= corrodium_to_draw; j++) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + j, sprite_gui.oy[0][0][0] + GUI_OFFSET_CORRODIUM, 44);
        }
        
        // The corrodium end cap is drawn only when the value is exactly 81920.
        if (Entity.corrodium == 81920) {
            sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + corrodium_to_draw  + 1, sprite_gui.oy[0][0][0] + GUI_OFFSET_CORRODIUM, 45);
        }
        
        // remaining elixir time: invincibility lasts 5 s, double damage 10 s
        if ((Invincible_time != 0) || (Double_Damage_time != 0)) {
            // When both elixirs run, the one started later (larger timestamp) is shown. Double
            // damage is shown whenever invincibility is not active.
            if (Invincible_time != 0 && Invincible_time > Double_Damage_time) {                
                // Bar length shrinks linearly from ELIXIR_BAR_SIZE to 0 over 5000 ms, i.e.
                // size*(5000-elapsed)/5000. With a size of 40 and 2500 ms elapsed, j is 20. Past
                // 5000 ms j turns negative and the loop below draws nothing.
                j = (int) ((5000 * ELIXIR_BAR_SIZE) - ((System.currentTimeMillis() - Invincible_time) * ELIXIR_BAR_SIZE)) / 5000;
                _x = 53;
            } else {
                j = (int) ((10000 * ELIXIR_BAR_SIZE) - ((System.currentTimeMillis() - Double_Damage_time) * ELIXIR_BAR_SIZE)) / 10000;
                _x = 55;
            }
            for (int i = 0; i <= j; i++) {
                sprite_gui.draw_frame(MainCanvas.graphics, sprite_gui.ox[0][0][0] + i, sprite_gui.oy[0][0][0] + GUI_OFFSET_CORRODIUM + GUI_OFFSET_STATUS, _x);
            }
            // The end cap appears only while the bar is full, which is right when the elixir has
            // just started.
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
        // height[2] is divided by 13 before the multiply by 10, so the integer rounding happens
        // first.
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
                        // On 208-pixel-wide screens the combo sprite is drawn 16 pixels further
                        // left.
                        sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width == 208 ? MainMIDlet.Screen_width - 16 :  MainMIDlet.Screen_width, 0, Game.anim_combo_index, Game.anim_combo_frame);   
                    }
                } else {
                    sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width == 208 ? MainMIDlet.Screen_width -16 :  MainMIDlet.Screen_width, 0, Game.anim_combo_index, Game.anim_combo_frame);   
                }

                if (Game.anim_combo_index == 3) {

                    // The hit count appears only after combo animation 3 has run its full
                    // duration. combo_number_pos_x is fixed point and is shifted to pixels.
                    if (animation_ended( anim_combo_time, sprite_gui, 3)) {
                        Utils.string_draw(Integer.toString(Entity.player_hit_counter), (combo_number_pos_x >> 10) + 0, sprite_gui.oy[3][6][6] - (Utils.FONT_HEIGHT >> 2) + 2 + 0, 0);
                    }
                }
            }
        }

        // When game_current_data[1] is 14, frame 26 is drawn at the top center in place of the
        // combo counter.
        if (Utils.game_current_data[1] == 14) {
            sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width/2, 20, 26, 0);
        }

        // transformation indicator
        if (Utils.game_current_data[3] > 0 && Entity.player_transform == 0) {       
            // An upcoming transform shows animation 16 plus its index only while the player is
            // untransformed.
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
            // Scales boss health to pixel width. A bar of 100 with the boss at 30 of 60 health
            // gives 50. This overwrites the static health_to_draw that draw_gui also reads.
            health_to_draw = (GUI_BOSS_BAR_WIDTH * Entity.boss.health) / Entity.HEALTH[Entity.boss.type];
            Utils.draw_gradient_fill(false, MainMIDlet.Screen_width_half - (GUI_BOSS_BAR_WIDTH >> 1), MainMIDlet.Screen_height - GUI_OFFSET_BOSS_ENERGY + 0, health_to_draw, GUI_BAR_SIZE, 0xff4030, 0xffff80);
            sprite_gui.paint(MainCanvas.graphics, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height + 0 - DIALOG_OFFSET, 14, 0);
        }
    }

    private void draw_facebook_explanation() {
        MainCanvas.graphics.setColor(0);

        MainCanvas.graphics.fillRect(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);


        // Centers the frame vertically on screen.
        int posy = (MainMIDlet.Screen_height_half - (ingame_menu_height_max >> 1));
        Utils.draw_common_frame(COMMON_MENU_POSX, posy, COMMON_MENU_WIDTH, ingame_menu_height_max, delta_time, MainCanvas.sprite_menu, 0, 0, -1);

        Utils.set_font_size(Utils.FONT_SIZE_BIG);
        posy += (Utils.FONT_HEIGHT / 2);

        Utils.string_draw(Utils.lang_get(15), MainMIDlet.Screen_width_half, posy, Graphics.HCENTER);
        // The gap scales with screen height from 10 pixels at a height of 320. At 640 it is 20.
        posy += Utils.FONT_HEIGHT + 10 * MainMIDlet.Screen_height / 320;

        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        Utils.set_font_color(1);
        Utils.string_draw(Utils.lang_get(16), 3, posy, MainMIDlet.Screen_width - (MainMIDlet.Screen_width_eigth >> 1), MainMIDlet.Screen_height_half, 1);
        MainCanvas.draw_commands(MainCanvas.graphics, 5, 2);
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


        // Centers the button on a small text line. Both variants use the height of bside_pre, so
        // normal and pressed buttons line up.
        y += (Utils.FONT_HEIGHT_SMALL >> 1) - (MainMIDlet.midlet.bside_pre.getHeight() >> 1);
        g.drawImage(spriteToDrawTop, x, y, 0);

        // The clip ends where the mirrored right cap starts, so the last center tile cannot
        // overlap it.
        g.setClip(COMMON_MENU_POSX, 0, width - (spriteToDrawTop.getWidth()), MainMIDlet.Screen_height);

        int w = spriteToDrawCenter.getWidth();
        x += w;

        while (x < endX - (spriteToDrawTop.getWidth())) {
            g.drawImage(spriteToDrawCenter, x, y, 0);
            x += w;
        }

        // Restores the full clip before the right cap, which lies outside the tiling clip.
        g.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
        // right side: left side image mirrored horizontally
        g.drawRegion(spriteToDrawTop, 0, 0, spriteToDrawTop.getWidth(), spriteToDrawTop.getHeight(), 2, COMMON_MENU_POSX + width - (spriteToDrawTop.getWidth()), y, 0);

    }

    public final void draw_gameover_screen() {
        MainCanvas.graphics.setColor(0);
        MainCanvas.graphics.fillRect(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
        Utils.set_font_size(Utils.FONT_SIZE_BIG);
        Utils.set_font_color(0);
        Utils.string_draw(79, MainMIDlet.Screen_width_half    , MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), Graphics.HCENTER);
    }

    public static final int DIALOG_FRAME_HEIGHT;
    public static final int DIALOG_FRAME_TEXT_HEIGHT;
    public static final int DIALOG_FRAME_POSY;
    public static final int DIALOG_FRAME_TEXT_WIDTH;
    private static int dialog_step;
    private static int dialog_face_actual_width;
    private boolean dialog_face_aligned_right;
    public int dialog_helper_state = 0;
    private static int dialog_counter;
    private static int[] dialog_buffer_face;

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
                    // Outside play the frame is raised by one frame height plus the icon height,
                    // and the fill below is doubled to match.
                    posy -= DIALOG_FRAME_HEIGHT + MainCanvas.ICON_HEIGHT;

                }
                
                // backgroud
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.fillRect(0, posy, MainMIDlet.Screen_width, !Playing?DIALOG_FRAME_HEIGHT*2+MainCanvas.ICON_HEIGHT:DIALOG_FRAME_HEIGHT);
                if(t_state_helper==19&&!Playing)MainCanvas.draw_commands(MainCanvas.graphics, 1, 2);
                else if(t_state_helper==19&&Playing&&t_state_helper==state_current){
                    MainCanvas.draw_commands(MainCanvas.graphics, 6, 7);
                }
                
                Utils.clip_all();
                // line
                MainCanvas.graphics.setColor(0x87C240);
                MainCanvas.graphics.drawLine(0, posy + 1, MainMIDlet.Screen_width, posy + 1);
                MainCanvas.graphics.drawLine(0, MainMIDlet.Screen_height - 2, MainMIDlet.Screen_width, MainMIDlet.Screen_height - 2);

                // face
                int tempx = 0;
                // The face slides with dialog_step: in state 20 it moves out to the left,
                // otherwise it slides in from one face width off screen.
                if (t_state_helper == 20) {
                    tempx = -dialog_step;
                } else {
                    tempx = dialog_step - dialog_face_actual_width;
                }
                // Mirrors the slide for faces shown on the right edge.
                tempx = dialog_face_aligned_right ? MainMIDlet.Screen_width - tempx : tempx;

                if (dialog_buffer_face[dialog_counter] >= 0) {
                    // A negative face index means no face. Once the string is partially finished,
                    // the next animation index is used.
                    sprite_face.paint(MainCanvas.graphics, tempx, MainMIDlet.Screen_height - MainCanvas.ICON_HEIGHT, dialog_buffer_face[dialog_counter] + (Utils.string_is_partially_finished() ? 1 : 0), sprite_face.anim_process(dialog_buffer_face[dialog_counter] + (Utils.string_is_partially_finished() ? 1 : 0), current_time_mills));
                }

                if (t_state_helper == 19) { // draw all elements
                    Utils.clip_all();
                    Utils.set_font_size(Utils.FONT_SIZE_SMALL);
                    // States 70 and 71 show the frame and face without text.
                    if (state_current != 70 && state_current != 71) {
                        // On the left the text starts after the face, or after an icon during
                        // play. Its width shrinks by the face plus one icon.
                        Utils.string_draw_partially(Utils.text_scrollable, 1 + (((!dialog_face_aligned_right && dialog_buffer_face[dialog_counter] >= 0) ? dialog_face_actual_width : Playing ? MainCanvas.ICON_WIDTH : 0)), !Playing ? posy + 1 : posy + 1, DIALOG_FRAME_TEXT_WIDTH - ((dialog_buffer_face[dialog_counter] >= 0) ? +MainCanvas.ICON_WIDTH + dialog_face_actual_width : Playing ? (MainCanvas.ICON_WIDTH << 1) : 0), !Playing?DIALOG_FRAME_TEXT_HEIGHT*2:DIALOG_FRAME_TEXT_HEIGHT, 0, 0);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    public static int sign_w_draw_time;
    public static int sign_w_draw_time_trans;
    public static boolean draw_combo_gui;
    public static int anim_transform_frame;
    private static Entity[] ents_on_screen;
    private int ents_on_view_trace;
    public static int anim_combo_index;
    public static int anim_combo_frame;
    public static int anim_combo_time;
    public static int map_current;

    /**
     * Tile size in pixels follows the resolution class, from 64 up to 288.
     */
    public static final int TILE_SIZE = MainMIDlet.ANDROID_HUGE?288:(MainMIDlet.ANDROID_HIGH?192:(MainMIDlet.ANDROID_MID_HIGH?128:64));

    public final void draw_ingame_menu() {
                     
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        int base_posy = common_menu_posy_to_draw + (Utils.FONT_HEIGHT >> 2);
        // A touch is turned into a press of key 12 on the touched option, then cleared so it fires
        // only once.
        if(MainCanvas.Touch_selected!=-1){
            common_selected_option=MainCanvas.Touch_selected;
            canvas.keyPressed(12);
            MainCanvas.Touch_selected=-1;
        }
        int i = ingame_menu_option_cant;

        // Rows are 1.5 font heights apart. With FONT_HEIGHT 20 they sit at 0, 30 and 60 below
        // base_posy.
        while (--i >= 0) {
            Utils.set_font_color((common_selected_option == i) ? 0 : 1);           
            DrawButton(MainCanvas.graphics, base_posy + (Utils.FONT_HEIGHT) * i + (Utils.FONT_HEIGHT >> 1) * i, false);
            Utils.string_draw(ingame_menu_options[i], MainMIDlet.Screen_width_half, base_posy + (Utils.FONT_HEIGHT) * i + (Utils.FONT_HEIGHT >> 1) * i, 1);
            // The touch area starts a quarter height above the row and spans 1.5 heights, so
            // neighbouring rows leave no gap.
            MainCanvas.addTouchButton(0,base_posy + (Utils.FONT_HEIGHT) * i + (Utils.FONT_HEIGHT >> 1) * i-(Utils.FONT_HEIGHT>>2),MainMIDlet.Screen_width-1,Utils.FONT_HEIGHT+(Utils.FONT_HEIGHT>>1),0,i,i);
            // In state 67 the options whose cheat flag is false are dimmed.
            if ((state_current == 67) && (Utils.cheats[i] == false)) { //draw grey bitmap shade
                int l_len = Utils.string_len(Utils.lang_get(ingame_menu_options[i]));
                Utils.clip_all();
                Utils.draw_dithering(MainMIDlet.Screen_width_half - (l_len >> 1), base_posy + (Utils.FONT_HEIGHT) * i, l_len, Utils.FONT_HEIGHT);
            }
        }
      
          // Leaves the font colour at 0 for whatever draws next.
          if(Utils.font_color!=0){
            Utils.set_font_color(0);
          }
    }

    private static final void areas_restart() {

        areas_count = 0;
        Utils.clear_references_safely(areas_value);
        areas_value = null;
        // The existing stack is cleared and reused; a new one of 6 is made only on the first call.
        if (area_entities_stack != null) {
            Utils.clear_references_safely(area_entities_stack);
        } else {
            area_entities_stack = new Entity[6];
        }
        area_attk_priority = 0;
        // An area_current of -1 means no area is active.
        area_current = -1;
    }

    public static int[][] areas_value;
    private static Entity[] area_entities_stack;
    private static byte areas_count;

    public static int area_current;
    public static int area_attk_priority;

    private static final int get_tile_pos(int p) {
        // Positions carry 10 fractional bits. With TILE_SIZE 64, p = 196608 is pixel 192, tile 3.
        return (p >> 10) / TILE_SIZE;
    }
    
    public static int current_time_mills;
    public static int delta_time;

    static final boolean animation_ended(int anim_time, AnimatedSprite s, int anim_index) {
        // Returns true once the elapsed time reaches the animation's duration, and stays true
        // after it.
        return anim_time >= s.anim_duration[anim_index];
    }

    private final void drawable_entity_stack_ADD(Entity ent) {
        // Insertion keeps ents_on_screen sorted by ascending posy, so lower entities draw later
        // and on top. Equal posy keeps arrival order. The array holds 32, so at most 32 adds may
        // happen between flushes.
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
        // Only the count is reset; old references stay in the array until overwritten.
        ents_on_view_trace = 0;
    }

    private final void drawable_entity_stack_initialize() {
        ents_on_screen = new Entity[32];
    }

    public static int ELIXIR_BAR_SIZE;
    
}
