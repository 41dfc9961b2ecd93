package com.talritia.b10vilgax;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the sphere-tapping minigame: states 350 to 356, its layout, scoring and drawing. All
 * minigame data is static, so only one round can run at a time.
 */
public final class Game
{
  private static int Answer_to_win;
  private static int Max_object;
  /**
   * Per sphere: 0 means not answered yet, 1 means answered on the target frame, 2 means answered
   * on another frame. Only spheres at 0 react to input; 1 and 2 select overlay frames 6 and 7 when
   * drawn.
   */
  private static int[] corona;
  public static int delta_time;
  public static int key_fire_stamp;
  public static boolean mini_fire;
  private static int[] mini_x;
  private static int[] mini_y;
  private static int minigame_anim_frame;
  private static int minigame_anim_time;
  private static int minigame_selected_wheel;
  public static int minigame_time_alert;
  public static int minigame_time_to_play;
  private static int[] number;
  private static int[] offset_x;
  private static int[] offset_y;
  private static int[] randframe;
  private static int[] round_time;
  private static AnimatedSprite sprite_minigame_sphere;
  public static String stage_name;
  private static int[] start_x_pos;
  private static int[] start_y_pos;
  public static int state_current;
  private static int thisframe = 0;
  /**
   * The score. A correct hit adds one and a wrong one takes one away, but it never drops below 0.
   * Reaching Answer_to_win + 1 ends the round.
   */
  private static int mini_game_bar;
  private static boolean First_time;
  public static boolean draw_something_one_time;
  private static int loading_current_step;
  private static int loading_max_steps;

  private final void process_minigame()
  {
    if (state_current == 350)
    {
      draw_something_one_time = true;
      loading_current_step = 0;
      loading_max_steps = 8;
      stage_name = Utils.lang_get(108);
      set_state(351);
    }
    else if (state_current == 351)
    {
      // Loading runs one step per call, so the sprite is loaded at step 0, the reset happens at
      // step 7 and play starts at step 8. The difficulty values below are set again on every step.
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
      if (MainCanvas.key_check_and_clear(131072))
      {
        key_fire_stamp = 0;
        set_state(34);
      }
      // round_time is created by the first draw, which is what clears First_time, so timers only
      // count down once the layout exists.
      if (!First_time)
        for (int i = 0; i < round_time.length; i++)
          round_time[i] -= delta_time;
      if (mini_game_bar >= Answer_to_win + 1)
        set_state(355);
      if (MainCanvas.key_check_and_clear(131072))
      {
        key_fire_stamp = 0;
        set_state(34);
      }
      if (minigame_selected_wheel == 3)
      {
        minigame_anim_time = 0;
        set_state(355);
      }
    }
    else if (state_current == 354)
    {
      if (MainCanvas.key_check_and_clear(32768))
      {
        minigame_reset_variables();
        set_state(353);
      }
    }
    else if (state_current == 355)
    {
      minigame_anim_time += delta_time;
      if ((MainCanvas.key_check_and_clear(32768)) || (mini_fire))
      {
        // Difficulty rises by one per won round and stops at 3.
        if (Utils.game_current_data[3] < 3)
          Utils.game_current_data[3]++;
        set_state(356);
      }
    }
    else if (state_current == 356)
    {
      sprite_minigame_sphere = null;
      // Setting First_time makes the next draw build a fresh layout. The score is cleared here
      // because the reset method does not touch it.
      First_time = true;
      mini_game_bar = 0;
      System.gc();
      go_to_next_level();
    }
  }

  public static final void Minigame_key_pressed(int key)
  {
    // keys 7..16 are the digits 0..9
    if ((key >= 7) && (key <= 16))
    {
      // For example, key 10 gives digit 3. Digits are unique among spheres, so at most one sphere
      // can react.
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
    // The hit box reaches width[5] and height[5] on each side of the sphere's current drawn
    // position.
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

  private void minigame_reset_variables()
  {
    minigame_time_to_play = 15000;
    minigame_anim_frame = 0;
    minigame_anim_time = 0;
    minigame_selected_wheel = 0;
    minigame_time_alert = 0;
  }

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
        Utils.draw_common_frame(MainMIDlet.Screen_width_eigth, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT << 1) + 0, MainMIDlet.Screen_width_half + MainMIDlet.Screen_width_quarter, (Utils.FONT_HEIGHT << 2) + 0, 0, MainCanvas.sprite_menu, 0, 0, -1);
        Utils.string_draw(Utils.lang_get(18), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), 9);
        // This blinks: the text shows for the upper half of every 1024-unit period of
        // minigame_anim_time.
        if ((minigame_anim_time & 0x3FF) > 512)
          Utils.string_draw(Utils.lang_get(146), 0, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT >> 1), MainMIDlet.Screen_width, Utils.FONT_HEIGHT << 1, 1);
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        // The whole-screen button sends 32768, the same key that state 355 and state 354 wait for.
        MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, 32768, 0, 0);
        Utils.string_draw(Utils.lang_get(125), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1), 9);
      }
      if (state_current == 354)
      {
        Utils.draw_common_frame(MainMIDlet.Screen_width_eigth, MainMIDlet.Screen_height_half - (Utils.FONT_HEIGHT << 1), MainMIDlet.Screen_width_half + MainMIDlet.Screen_width_quarter, Utils.FONT_HEIGHT << 2, 0, MainCanvas.sprite_menu, 0, 0, -1);
        Utils.string_draw(Utils.lang_get(161), 0, MainMIDlet.Screen_height_half - Utils.FONT_HEIGHT, MainMIDlet.Screen_width, Utils.FONT_HEIGHT << 1, 17);
        Utils.set_font_size(Utils.FONT_SIZE_SMALL);
        MainCanvas.addTouchButton(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height, 32768, 0, 0);
        Utils.string_draw(Utils.lang_get(125), MainMIDlet.Screen_width_half, MainMIDlet.Screen_height - (Utils.FONT_HEIGHT << 1), 9);
      }
      if (state_current == 353)
        MainCanvas.draw_commands(MainCanvas.graphics, -1, 7);
    }
  }

  private void draw_minigame_back()
  {
    if (First_time)
    {
      // Fixed at 5 entries, which is the largest Max_object any difficulty sets.
      round_time = new int[5];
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
    // The + 1 adds a tile that covers any remaining width.
    for (int i = 0; i < MainMIDlet.Screen_width / sprite_minigame_sphere.height[19] + 1; i++)
      sprite_minigame_sphere.paint(graphics, i * sprite_minigame_sphere.height[19], MainMIDlet.Screen_height - sprite_minigame_sphere.width[19], 8, 0);
    sprite_minigame_sphere.paint(graphics, MainMIDlet.Screen_width / 2, MainMIDlet.Screen_height, thisframe * 2 + 11, 0);
    // progress gauge is filled by clipping its upper part
    int gauge_height = sprite_minigame_sphere.height[20] - sprite_minigame_sphere.height[20] / 3;
    int step_height = gauge_height / Answer_to_win;
    if (mini_game_bar < Answer_to_win + 1)
      graphics.setClip(0, MainMIDlet.Screen_height - sprite_minigame_sphere.height[20] / 3 - step_height * mini_game_bar, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
    sprite_minigame_sphere.No_set_clip(false);
    sprite_minigame_sphere.paint(graphics, MainMIDlet.Screen_width / 2, MainMIDlet.Screen_height, thisframe * 2 + 10, 0);
    sprite_minigame_sphere.No_set_clip(true);
    // Sphere paints below need the full-screen clip again.
    graphics.setClip(0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height);
    Utils.set_font_size(Utils.FONT_SIZE_COMBO);
    for (int i = 0; i < Max_object; i++)
    {
      sprite_minigame_sphere.paint(graphics, start_x_pos[i] + offset_x[i], offset_y[i] + start_y_pos[i], randframe[i], 0);
      if (corona[i] == 1)
        sprite_minigame_sphere.paint(graphics, offset_x[i] + start_x_pos[i], offset_y[i] + start_y_pos[i], 6, 0);
      else if (corona[i] == 2)
        sprite_minigame_sphere.paint(graphics, offset_x[i] + start_x_pos[i], offset_y[i] + start_y_pos[i], 7, 0);
      Utils.string_draw(Integer.toString(number[i]), start_x_pos[i] + offset_x[i] - (Utils.FONT_WIDTH >> 1), start_y_pos[i] + offset_y[i] + (Utils.FONT_HEIGHT >> 1), 0);
    }
  }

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
    // Slot 0 holds the gauge reservation and slot i + 1 holds sphere i, hence the extra entry.
    int[] taken_x = new int[count + 1];
    int[] taken_y = new int[count + 1];
    for (int i = 0; i < Max_object; i++)
    {
      number[i] = -1;
      randframe[i] = Utils.rand(0, 6);
      // On difficulty 0 and 1 a random hit of 2 forces the target frame, which gives more correct
      // spheres. Higher difficulties use only the plain random frame.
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
      // This retries until an unused value comes up, so it needs at least Max_object distinct
      // values from rand(0, 10).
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
      // Start positions lie off screen by at least width[5] and height[5]: either negated to the
      // left or top, or shifted past the right or bottom edge. For example, on a 240-pixel width
      // with width[5] of 16, x ends up in -256..-16 or 256..496.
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
      // Rejection sampling keeps targets off the gauge and off other spheres. A candidate is
      // refused when both dx and dy fall inside the limit. If the screen has no room left, this
      // loop never ends.
      while (!free)
      {
        target_x = Utils.rand(sprite_minigame_sphere.width[5] + 0, MainMIDlet.Screen_width - sprite_minigame_sphere.width[5]);
        target_y = Utils.rand(sprite_minigame_sphere.height[5] + 0, MainMIDlet.Screen_height - sprite_minigame_sphere.height[5] - sprite_minigame_sphere.width[19]);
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
      // The offset starts one twentieth of the way in, matching the per-frame step used when
      // drawing.
      offset_x[i] = mini_x[i] - start_x_pos[i];
      offset_y[i] = mini_y[i] - start_y_pos[i];
      offset_x[i] /= 20;
      offset_y[i] /= 20;
    }
    First_time = false;
  }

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
    // Clearing the old digit first lets it be drawn again, while the digits of the other spheres
    // stay blocked.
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
    // Copies every other sphere's current target into slot j, using that sphere's index + 1.
    for (int j = 0; j <= Max_object; j++)
      if ((j != index + 1) && (j != 0))
      {
        taken_x[j] = mini_x[j - 1];
        taken_y[j] = mini_y[j - 1];
      }
    taken_x[0] = MainMIDlet.Screen_width / 2;
    taken_y[0] = MainMIDlet.Screen_height;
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
      target_x = Utils.rand(sprite_minigame_sphere.width[5] + 0, MainMIDlet.Screen_width - sprite_minigame_sphere.width[5]);
      target_y = Utils.rand(sprite_minigame_sphere.height[5] + 0, MainMIDlet.Screen_height - sprite_minigame_sphere.height[5] - sprite_minigame_sphere.width[19]);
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
}
