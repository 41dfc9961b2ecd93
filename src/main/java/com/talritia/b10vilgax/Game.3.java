package com.talritia.b10vilgax;
import java.io.IOException;
import java.io.InputStream;

public final class Game {


    public static int minigame_time_to_play;
    public static String stage_name;
    //########################################################
    public static int ELIXIR_BAR_SIZE;
    public static int HEALTH_BAR_SIZE;
    //########################################################
    
    public static boolean Double_Damage;
    public static long Double_Damage_time;
    public static boolean Invincible;
    public static long Invincible_time;
    //########################################################
    public static int current_time_mills;
    public static int map_current;
    public static int delta_time;
    //########################################################
    public static Game game;
    public static int state_current;
    public int global_state_previous = 0; //not static
    //########################################################
    public int dialog_helper_state = 0;   //not static
    //########################################################
    public static boolean key_fire_pressed;
    public static int key_fire_stamp;
    //########################################################
    public static int stage_music;
    //########################################################
    public static int items_current_time;
    public static int items_current_frame;
    //########################################################
    public static int health_to_draw;
    public static int corrodium_to_draw;
    //########################################################
    public static final int STATE_LOADING_END;
    //########################################################
    public int OldScore = 0; //not static
    //########################################################
    private static int old_level;
    public static int Barrell_Count;
    private static int barrel_status;
    //########################################################
    public static boolean Playing;
    //########################################################
    public static int camera_x;
    public static int[][] PASY_FINISHER_RIGHT;
    public static int[][] PASY_FINISHER_LEFT;
    public static int[][] PASY_FINISHER_ERUPTION;
    public static int[] PASY_EXPLOTING_BUBBLES_LITE;
    public static int[] PASY_BUBBLES_X;
    public static int[] PASY_EXPLOTING_BUBBLES;
    public static int[][] PASY_HIT;
    public static int[] PASY_HEAT_KILL_RIGHT;
    public static int[] PASY_HEAT_KILL_LEFT;
    public static int[] PASY_AREA_BLAST;
    //########################################################
    private static MainCanvas canvas;
    private static AnimatedSprite sprite_gui;
    //########################################################
    private static int dialog_timer;
    private static int dialog_step;
    public static int sign_w_trans_icon;
    public static int sign_w_arrow;
    public static int sign_w_trap_index;
    public static int sign_w_draw_time;
    public static int sign_w_draw_time_trans;
    public static int sign_w_draw_anim_time;
    public static boolean draw_combo_gui;
    //########################################################
    public static int anim_combo_frame;
    public static int anim_combo_index;
    public static int anim_combo_time;
    public static int anim_transform_frame;
    public static int anim_transform_time;
    public static int combo_number_pos_x;
    //########################################################
    public static boolean draw_something_one_time;
    public static int sector_limit_left;
    public static int sector_limit_right;
    public static int area_current;
    public static int area_attk_priority;
    public static int[][] areas_value;
    private static short[] area_x;
    private static Entity area_entities_stack[];
    private static byte areas_count;
    //########################################################
    public static boolean inverted;
    //########################################################
    private static int[] game_next_load;
    private static int game_next_load_index;
    //########################################################
    private int fade_counter = 0;
    private int fade_menu_height_previous = 0;
    private int fade_menu_height_actual = 0;
    private int fade_menu_height_next = 0;
    //########################################################
    private int common_selected_option = 0;
    //########################################################
    private int ingame_menu_option_cant = 0;
    private int ingame_menu_height_max = 0;
    private int ingame_menu_options[] = new int[4];
    private static int dialog_counter;
    private static String[] dialog_buffer_str;
    
    
    private void particleSystemArrayInitialize() {
        try {
            InputStream r = MainMIDlet.midlet.getResourceAsStream("/partic.dat");
            // Reads must follow the layout of partic.dat. An IOException leaves every later array
            // unset.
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
        // Pauses from play, or while Playing outside the fade and in-game menu ranges, so an open
        // menu is not reopened.
        if (state_current == 0) 
        { 
            set_state(34);
        } 
        else if (Playing && (state_current <= 32 || state_current >= 43)) 
        {
            // Combined with the check above, only states outside 33..42 and 65..71 reach the
            // pause.
            if (state_current <= 64 || state_current >= 72) 
            {
                set_state(34);
            }
        }
    }
    
    public final void set_state(int s)
    {
        		if (s == 0)
        		{
        			dialog_helper_state = 0;
        			// Stage music restarts only when returning from outside the in-game menu,
        			// transformation and dialog ranges, so resuming from those keeps the track
        			// playing.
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
        
        			MainCanvas.sprite_load = null;
        			Entity.player.set_action_animation(1);
        			this.camera_set_target(Entity.player);
        			this.update_viewport();
        		}
        
        		else if (s > 32
        				&& s < 43)
        		{
        			this.fade_counter = 0;
        
        			switch (s)
        			{
        				case 34:
        					// The previous state is stored so the pause menu can return to it.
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
        			draw_something_one_time = true;
        		}
        
        		else if (s > 16
        				&& s < 22)
        		{
        			switch (s)
        			{
        				case 17:
        					this.global_state_previous = Game.state_current;
        					dialog_step = 0;
        					break;
        				case 19:
        					Utils.text_scrollable = dialog_buffer_str[dialog_counter];
        					Utils.play_paused_icon = 3;
        					break;
        				default:
        					dialog_step = 0;
        					break;
        			}
        			dialog_timer = 0;
        		}
        
        		else if (s == 256)
        		{
        			if (game != null)
        			{
        
        				// After the level-14 minigame, saves the level after old_level with the
        				// current lives, then puts 14 back so the running session is unchanged.
        				if (Utils.game_current_data[1] == 14)
        				{
        					Utils.game_current_data[1] = old_level;
        					Utils.game_current_data[1]++;
        					Utils.game_current_data[2] = Entity.player_lives;
        					Utils.save_game();
        					Utils.game_current_data[1] = 14;
        				}
        
        				else
        				{
        					Utils.save_game();
        				}
        
        			}
        
        			draw_something_one_time = true;
        			stage_name = Utils.lang_get(105);
        		}
        
        		else if (s == 350)
        		{
        			Utils.snd_stop_all();
        			MainCanvas.sprite_load = new AnimatedSprite("LOAD");
        		}
        
        		else if (s == 353)
        		{
        			Utils.snd_play(1, true);
        		}
        
        		else if (s == 300)
        		{
        			if (game_next_load != null && game_next_load[game_next_load_index] == 4)
        				Utils.snd_stop_all();
        			MainCanvas.sprite_load = new AnimatedSprite("LOAD");
        		}
        
        		else if (s == 305)
        		{
        			if (game_next_load != null && game_next_load[game_next_load_index] == 4)
        				Utils.snd_play(6, false);
        		}
        
        		else if (s == 1000)
        		{
        			this.global_state_previous = Game.state_current;
        		}
        
        		// Buffered keys are dropped unless the state being left is play (0) or a dialog
        		// state, so menu input does not leak into the new state.
        		if (state_current != 0
        				&& (state_current < 16 || state_current > 22))
        		{
        			MainCanvas.KEY_BUFFER = 0;
        		}
        		Game.state_current = s;
        
            
    }

public final void process( int elapsedTime)
{
    Game.delta_time = elapsedTime;
    Game.current_time_mills += elapsedTime;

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

        if (map_current == 14)
        {
            // Status 370 means all barrels are gone and 371 means time ran out. The timer only
            // counts down while barrels remain.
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

            // Clamps so an overshooting frame never leaves a negative time.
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

        // Clearing runs after state processing, so keys flagged during this frame are removed
        // before the next.
        if (MainCanvas.call_key_clear)
        {
            MainCanvas.call_key_clear = false;
            MainCanvas.key_clear(MainCanvas.keys_to_clear);
            MainCanvas.keys_to_clear = 0;
        }
    }
public final void process_playing()
{
		if (this.OldScore != 0)
		{
			// Grants one extra life each time the score crosses a multiple of 5000. Example:
			// OldScore 4990 and score 5010 give threshold 5000, so one life. Several multiples
			// crossed in one frame still give one life, and nothing is granted while OldScore is
			// 0.
			if (this.OldScore < 5000 * (this.OldScore / 5000 + 1)
					&& Utils.game_score >= 5000 * (this.OldScore / 5000 + 1))
			{
				Entity.player_lives++;
			}
		}
		this.OldScore = Utils.game_score;

		// A zero timestamp means inactive. Both effects run on wall-clock time: 10 s for double
		// damage, 5 s for invincibility.
		if (Double_Damage_time != 0)
		{
			if (System.currentTimeMillis() - Double_Damage_time >= 10 * 1000)
			{
				Double_Damage = false;
				Double_Damage_time = 0;
			}
		}

		if (Invincible_time != 0)
		{
			if (System.currentTimeMillis() - Invincible_time >= 5 * 1000)
			{
				Invincible = false;
				Invincible_time = 0;
			}
		}

		// Captured before the viewport update so the particle shift below is this frame's camera
		// move.
		int oldCamX = camera_x;
		if (Game.barrel_status != 370 && Game.barrel_status != 371)
		{
			if (MainCanvas.key_check_and_clear(65536))
			{
				key_fire_pressed = false;
				Entity.combo_add_key(6);
			}
			else if (MainCanvas.key_check_and_clear(262144))
			{
				// The next transform cycles only while human, wrapping to 0 at the count in
				// game_current_data[3].
				if (Entity.player_transform == 0) // si soy humano
				{
					Game.anim_transform_time = 1;
					Entity.player_next_transform++;
					if (Entity.player_next_transform >= Utils.game_current_data[3])
						Entity.player_next_transform = 0;
				}
			}

			else if (MainCanvas.key_check_and_clear(131072))
			{
				// Pausing releases both pointers and the fire state so no press is still held on
				// resume.
				MainCanvas.FireisDown = false;
				canvas.LeftPointerReleased(0, 0);
				canvas.RightPointerReleased(0, 0);
				MainCanvas.paintcount = 0;
				key_fire_stamp = 0;
				
				 if(!MainMIDlet.PREMIUM)
					 MainMIDlet.midlet.displayInterstitial();
				 
				this.set_state(34);// pause
			}

			if (Game.anim_transform_time > 0
					&& !animation_ended(Game.anim_transform_time, sprite_gui,
							Entity.player_next_transform + 15 - 1))
			{
				Game.anim_transform_time += MainCanvas.delta_time;
				// Transform animations start at 15, offset by the selected transform.
				anim_transform_frame = sprite_gui.anim_process(Entity.player_next_transform + 15, Game.anim_transform_time);
			}

			if (draw_combo_gui)
			{
				anim_combo_time += MainCanvas.delta_time;

				anim_combo_frame = sprite_gui.anim_process(Game.anim_combo_index, anim_combo_time);

				// Animation 19 plays once, then animation 20 stays for 4000 ms before the combo
				// GUI hides.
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
					if (anim_combo_time >= 4000)
					{
						draw_combo_gui = false;
					}
				}
			}

			// A value below 0 means the sign is not shown, so counting stops once it goes
			// negative.
			if (sign_w_draw_time >= 0)
				sign_w_draw_time -= Game.delta_time;

			if (sign_w_draw_time_trans >= 0)
				sign_w_draw_time_trans -= Game.delta_time;

			// The camera shift is passed shifted left by 10, the fixed-point scale used for
			// positions here.
			Utils.particle_system_process(delta_time,
					(oldCamX - Game.camera_x) << 10, 0);

			if (!process_areas())
			{
				// now we process all the entities
				Entity.process_all_entities();
				update_viewport();

				// we elaborate the drawing stack
				drawable_entity_stack_flush();

				for (int e = 0; e < Entity.entities.length; e++)
				{
					// Only visible and alive entities enter the drawing stack.
					if (Entity.entities[e].visible)
					{
						if (Entity.entities[e].alive)
							drawable_entity_stack_ADD(Entity.entities[e]);
					}
				}
			}

			// Fixed-point limit shifted by 10. The number slides left by delta_time << 9, half a
			// pixel per ms, and stops there.
			int combo_scaled_limit_x =
					(MainMIDlet.Screen_width_half - sprite_gui.ox[3][6][6] + ((-(Utils.FONT_WIDTH >> 1))))
							<< 10;
			if (animation_ended(anim_combo_time, sprite_gui, 3))
			{
				combo_number_pos_x -= delta_time << 9;
				if (combo_number_pos_x <= combo_scaled_limit_x)
					combo_number_pos_x = combo_scaled_limit_x;
			}

			// Division runs before the multiply and the shift, so the per-point width is truncated
			// first. Example: bar 102400 and HEALTH[0] 200 give 512 per point; health 100 gives
			// 51200 >> 10 = 50.
			Game.health_to_draw = Game.HEALTH_BAR_SIZE
					/ Entity.HEALTH[0] * Entity.player.health >> 10;
			
		    // Levels 3 to 5 always draw an empty elixir bar.
		    if (Utils.game_current_data[1] >= 3 && Utils.game_current_data[1] <= 5){
		    	corrodium_to_draw = 0;	
			}
			else{
				// The bar is full at corrodium 80. Example: bar 102400 and corrodium 40 give 51200
				// >> 10 = 50.
				Game.corrodium_to_draw = Game.ELIXIR_BAR_SIZE * Entity.corrodium / 80 >> 10;
			}

			items_current_time += MainCanvas.delta_time;
			Game.items_current_frame = sprite_gui.anim_process(7, items_current_time);
		}
		// barrel minigame over: wait for the key, then return to the saved level and move on
		else if (MainCanvas.key_check_and_clear(32768))
		{
			if (Utils.game_current_data != null && Utils.game_current_data[5] != -1)
			{
				// A value other than -1 in slot 5 holds the level to return to. It is taken once
				// and reset to -1.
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
public final boolean process_areas()
{
		if (inverted)
		{
			if (area_current < 0)
				return false;
		}
		else
		if (area_current >= areas_count)
			return false;

		// An area fires only when the player's tile equals its tile exactly. Areas are consumed in
		// order, backwards when inverted.
		if (get_tile_pos(Entity.player.posx) != area_x[area_current])
			return false;

		// index of the area just reached, before moving to the next one
		int area_index = area_current;

		if (inverted)
			area_current--;
		else
			area_current++;

		switch (areas_value[area_index][0])
		{

			case 2:
			{
				// Returning true skips entity processing and drawing-stack rebuild for this frame.
				this.set_state(400);
				return true;
			}
			case 1:
			{
				if (areas_value[area_index].length > 4)
				{
					this.display_dialog(Utils.lang_get(areas_value[area_index][4] + 22));
				}
				
				// When walking inverted, the stored limits are swapped so left stays below right.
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

				// Keeps the sector at least one screen wide by pushing the right limit out.
				if ((sector_limit_right - sector_limit_left) < MainMIDlet.Screen_width)
					sector_limit_right = sector_limit_left + MainMIDlet.Screen_width;
				
				area_clear_unit_stack();
				for (int e = 0; e < Entity.entities.length; e++)
				{
					Entity aux = Entity.entities[e];
					if (aux != null && aux.tags != null)
					{
					if (aux.tags[0] == areas_value[area_index][1]
							&& aux.tags[2] <= Utils.game_current_data[0])
					{
						if (!area_stack_ADD(aux))
							System.out.println("MAS DE 6 UNIDADES");
						if (aux.tags[1] >= 100)
						{
							// Tag values of 100 and above encode a negative priority. Example: 105
							// becomes -5, and such a unit is stacked but not made alive.
							aux.tags[1] = (byte) -(aux.tags[1] - 100);
						}
						if (aux.tags[1] >= 0)
							aux.set_entity_alive();
					}
					}
				}
				// Priority comes from the first stacked unit, so this area needs at least one
				// matching entity.
				area_attk_priority = area_entities_stack[0].tags[1];

				break;
			}
			case 3:
			{
				this.display_dialog(Utils.lang_get(areas_value[area_index][1] + 22));
				break;

			}
			case 5:
			{
				this.sign_warning_init();
				if (areas_value[area_index][1] < 0)
				{
					// A negative value picks a transform icon counted from the player's last
					// transform. Example: -1 gives 36 + data[3] - 1, with arrow 28.
					sign_w_trans_icon = 36
							+ Utils.game_current_data[3] - 1 + (-areas_value[area_index][1] - 1);
					sign_w_arrow = 28;
				}
				else
				{
					// A non-negative value packs icon and arrow as v/4 and v%4. Example: 7 gives
					// icon 37 and arrow 27.
					sign_w_trans_icon = 36
							+ (areas_value[area_index][1] / 4);
					sign_w_arrow = 24
							+ (areas_value[area_index][1] % 4);

					// This icon and arrow pair is shown with arrow 29 instead.
					if (sign_w_trans_icon == 36 && sign_w_arrow == 27 )
						sign_w_arrow = 29;
				}

				sign_w_draw_anim_time = 0;
				sign_w_trap_index = -3;
				sign_w_draw_time = -1;
				sign_w_draw_time_trans = 5000;

				break;
			}

		}

		return false;

	}
}
