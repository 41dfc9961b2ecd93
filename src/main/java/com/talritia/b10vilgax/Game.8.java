package com.talritia.b10vilgax;

import javax.microedition.lcdui.Graphics;

public final class Game {
	public static int delta_time;

	private int ents_on_view_trace;

	// Rain drops; rain and thunder are drawn only while set
	private static int[] drop_x;

	private static int sign_height;
	private static int sign_width;
	public static int sign_w_draw_time;
	public static int sign_w_draw_time_trans;
	public static int sign_w_draw_anim_time;
	public static int sign_w_arrow;
	public static int sign_w_button_height;
	public static int sign_w_trans_icon;
	public static int sign_w_trap_index;

	public static byte [][] map;
	/** First map column drawn on screen */
	public int viewport_tile_x;
	public static int camera_x;

	public static final int TILE_SIZE =
			MainMIDlet.ANDROID_HUGE ? 96*3 : MainMIDlet.ANDROID_HIGH ? 96*2 : MainMIDlet.ANDROID_MID_HIGH ? 64*2 : 32*2;
	public static final int TILE_SIZE_DOUBLE;
	public static final int TILE_SIZE_QUARTER;

	public static int SCREEN_WORLD_START;

	public static String stage_name;

	public static int state_current;

	public static int world_id;
	public int viewport_dx;

	private int fade_menu_height_actual = 0;

	private final void draw_sign_warning() {
		int _raise_y;
		int _x = 0, _y;

		_raise_y = -(sign_height >> 1);

		_y = MainMIDlet.Screen_height_quarter - (MainMIDlet.Screen_height_eighth >> 2);

		_y+= (Game.sign_w_trap_index <= -3) ? -_raise_y : 0;

		// The frame and icon appear only when the player's transform does not match the icon. Icon
		// N matches transform N - 35 (40 matches 5), and icon 59 matches transform 0. A value of
		// -3 or lower means a centred, screen-wide sign.
		if(Game.sign_w_trap_index <= -3 || (Game.sign_w_trap_index > -3 && Game.sign_w_trans_icon >= 0 && (Entity.player_transform != sign_w_trans_icon - 36 + 1 && !(sign_w_trans_icon == 59 && Entity.player_transform == 0)))){
			if(Game.sign_w_trap_index <= -3) {
				_x = MainMIDlet.Screen_width_half;

				Utils.set_font_size(Utils.FONT_SIZE_BIG);
				if(Game.sign_w_arrow == 28) {
					Utils.string_draw(Utils.lang_get(145), _x, _y - Utils.FONT_HEIGHT, 1);
				}
				else {
					Utils.string_draw(Utils.lang_get(135), _x, _y - Utils.FONT_HEIGHT, 1);
				}

				_x -= Game.sign_width / 2;
			}
			else {
				// Here sign_w_trap_index must be a valid index into Entity.entities.
				_x = (Entity.entities[sign_w_trap_index].posx_pixel - Game.camera_x) - Game.TILE_SIZE_QUARTER;
			}

			Utils.draw_common_frame(_x - (Game.sign_width>>1), _y, Game.sign_width, Game.sign_height, delta_time, sprite_entities[19], 31, 0, 0);

			sprite_gui.draw_frame(MainCanvas.graphics, _x, _y + (Game.sign_height>>1), Game.sign_w_trans_icon);
		}

		// For a sign tied to an entity, this is the opposite case: the arrow shows once the player
		// matches the icon, or when there is no icon.
		if(Game.sign_w_trap_index <= -3
				|| (Game.sign_w_trap_index > -3
					&& ((Entity.player_transform == sign_w_trans_icon - 36 + 1)
							|| (sign_w_trans_icon == 59 && Entity.player_transform == 0)
							|| Game.sign_w_trans_icon < 0))) {
			// Animation time advances only while the arrow is shown.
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

		// The background scrolls at half the camera speed, and the modulo keeps the first column
		// inside (-TILE_SIZE, 0]. For example, with TILE_SIZE 64 and camera_x 200, (200>>1)%64 is
		// 36, so drawing starts at x -36.
		for(_x = -(Game.camera_x>>1)%Game.TILE_SIZE; _x < MainMIDlet.Screen_width;  _x+=Game.TILE_SIZE) {
			sprite_ground.draw_frame(MainCanvas.graphics, _x, Game.SCREEN_WORLD_START, 2); // Ground BG
		}

		// Ground tiles
		for(_i = -this.viewport_dx, _i2 = this.viewport_tile_x; _i < MainMIDlet.Screen_width + Game.TILE_SIZE && _i2 != Game.map.length;
				_i+=Game.TILE_SIZE, _i2++) {

			// Each column is drawn in three layers: index 1 first, then the wall, then index 0 on
			// top. Changing this order changes which layer covers the others. The loop also stops
			// at the last map column, so a short map leaves the right side undrawn.
			sprite_ground.draw_frame(MainCanvas.graphics, _i, Game.SCREEN_WORLD_START, Game.map[_i2][1]); // Ground row 1

			// When the world starts near the top, the wall sits above the world start at a
			// negative y. Otherwise it is pinned to the top of the screen.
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
			// Only the last type 20 entity found gets the extra pass on top.
			if(ents_on_screen[_i].type == 20) {
				_shockwave = ents_on_screen[_i];
			}

			ents_on_screen[_i].paint(MainCanvas.graphics, Game.camera_x, -Game.SCREEN_WORLD_START);
		}

		if(_shockwave != null && _shockwave.sprite != null) {
			// After this draw the flag is set to the opposite of direction == 1, not to the value
			// it had before.
			_shockwave.sprite.anim_mirrored[20] = _shockwave.direction == 1;
			_shockwave.sprite.paint(MainCanvas.graphics, _shockwave.posx_pixel -  Game.camera_x, _shockwave.posy_pixel + Game.SCREEN_WORLD_START, 20,
					_shockwave.sprite.anim_process(20, _shockwave.time));

			_shockwave.sprite.anim_mirrored[20] = _shockwave.direction != 1;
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

	/**
	 * _size is a diameter. It draws concentric rings with diameters from _size - _thickness/2 up
	 * to one below _size + _thickness/2. Thickness 5 gives four rings, and thickness 0 or 1 draws
	 * nothing.
	 */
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
				// Item positions are fixed point with 10 fractional bits.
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

				// The timer in column 8 runs from 0 to 300. At 0 the ring has diameter 40 and no
				// thickness, at 150 it is 20 wide and 7 thick, and at 300 it is 0 wide and 15
				// thick.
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
		int _w, _h, _x, _y;
		int _p;

		// The first call only creates the sprite and shows the text. The bar appears on later
		// calls.
		if(MainCanvas.sprite_load == null) {
			Utils.set_font_size(Utils.FONT_SIZE_SMALL);
			Utils.string_draw(123, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half, 9);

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
			// Screens at least 160 high move this text down by 5, and smaller ones move it up by
			// 5.
			Utils.string_draw(123, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half + MainMIDlet.Screen_height_quarter
					- ((MainMIDlet.Screen_height >= 160) ? -5 : 5), 9);
		}

		_x = MainMIDlet.Screen_width_half - (MainCanvas.sprite_load.width[1]>>1);

		_y = (MainMIDlet.Screen_height_half - (MainCanvas.sprite_load.height[1]>>1)) - (MainCanvas.sprite_load.height[1]>>2);

		_w = MainCanvas.sprite_load.width[1];
		_h = MainCanvas.sprite_load.height[1] + (MainCanvas.sprite_load.height[1]>>2);

		// loading_max_steps must not be zero. For step 3 of 12 with _h 80, _p is 20 and _w becomes
		// 25, drawn as "25%".
		_p = (Game.loading_current_step * _h)/Game.loading_max_steps;

		_w = (Game.loading_current_step * 100)/Game.loading_max_steps;

		Utils.clip_all();

		MainCanvas.graphics.setColor(0xDF0606);
		MainCanvas.graphics.fillRect(_x, _y, MainCanvas.sprite_load.width[1], MainCanvas.sprite_load.height[1] + (MainCanvas.sprite_load.height[1]>>2) + 5);

		// The fill grows upward from the bottom of the box.
		Utils.draw_gradient_fill(true, _x,
				_y + (_h-_p), MainCanvas.sprite_load.width[1], _p, 0xBDFF00, 0x6BC045);

		MainCanvas.sprite_load.paint(MainCanvas.graphics, MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half, 0, 0);

		Utils.clip_all();
		Utils.set_font_size(Utils.FONT_SIZE_COMBO);
		Utils.string_draw(_w + "%", MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT>>1), 1);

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

		// States 64, 67 and 72 keep the -2 sentinel, so no title is drawn for them.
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

	private static final int DIALOG_OFFSET;

	public static final void init_combo_gui(int _index) {
		// The position is stored as fixed point with 10 fractional bits and starts at the right
		// screen edge.
		Game.combo_number_pos_x = MainMIDlet.Screen_width<<10;
		Game.anim_combo_time = 0;

		Game.anim_combo_frame = 0;
		Game.anim_combo_index = _index;
		draw_combo_gui = true;
	}

	public static int combo_number_pos_x;
	public static boolean draw_something_one_time;
	public static int anim_combo_index;
	public static int anim_combo_frame;
	public static int anim_combo_time;
	public static AnimatedSprite[] sprite_entities;
	private static AnimatedSprite sprite_gui;
	private static AnimatedSprite sprite_ground;
	private static Entity[] ents_on_screen;

	private static final int COMMON_MENU_WIDTH;
	private static final int COMMON_MENU_POSX;

	private static int loading_max_steps;
	private static int loading_current_step;

	public static boolean draw_combo_gui = false;

	public static int items_current_frame;
}
