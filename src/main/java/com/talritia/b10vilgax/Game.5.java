package com.talritia.b10vilgax;

public final class Game {
    /**
     * Palette index for each entity type, matched by index to ENTITY_PNG.
     */
    private final byte ENTITY_PALETTE[] = new byte[]{0, 0, 1, 2, 0, 0, 1, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0};

    public static int area_current;	/** The area that player is currently in */

    public static int area_attk_priority;

    public static int minigame_time_to_play;

    public static int MAP_WIDTH_PIXEL;

    public static boolean Playing = false;

    public static boolean Need_to_set_Facebook_state = false; 

    public static AnimatedSprite sprite_effects;

    private static boolean area_doser_activated = false;

    private static Entity area_entities_stack[];
    private static byte areas_count;

    public static int areas_value[][];

    public static int Briefring_dialog;

    public static String stage_name;

    private static Image briefing_image;

    private static final int Briefing_level[];

    private static final int Barrell_level[];

    /**
     * State 300 sets up loading, 301 loads one resource per call, 305 shows the briefing, and 306
     * or above leaves it. Each load runs only if its resource is still null, but the step counter
     * advances either way.
     */
    private final void process_briefing()
    {
        switch (state_current) {
            case 300:
                draw_something_one_time = true;
                Game.stage_name = null;
                loading_current_step = 0;
                loading_max_steps = 5;
                set_state(301);
                break;

            case 301:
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
                if (state_current >= 306)
                {
                    briefing_image = null;

                    if (Need_to_set_Facebook_state)
                    {
                        Need_to_set_Facebook_state = false;
                        set_state (74);
                    }else if(game_next_load!=null){
                        // Clears held input so a press from the briefing does not carry into the
                        // next state.
                        MainCanvas.FireisDown = false;
                        canvas.LeftPointerReleased(0, 0);
                        canvas.RightPointerReleased(0, 0);
                        MainCanvas.paintcount = 0;

                        // Level index 13 is the last one; moving past it shows the about screen
                        // and ends the game instead of loading.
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

                    // A current level of -1 drops the queue.
                    if (Utils.game_current_data[1] == -1)
                        game_next_load = null;
                }
                break;
        }
    }

    private long briefing_time_delay=0;

    /**
     * briefing_time_delay has three states: 0 means the timer has not started, a positive value is
     * the start time, and -1 means the dialog was already shown. The dialog opens one second after
     * the first briefing frame.
     */
    private final void draw_briefing()
    {
        if (state_current >= 300 && state_current < 305)
        {
            // Reset on every loading frame, so the timestamp set during load step 3 is overwritten
            // and the timer starts on the first drawn frame.
            briefing_time_delay = 0;
            draw_loading();
        }else
        {
            if(briefing_time_delay==0)
                briefing_time_delay=System.currentTimeMillis();
            else if(briefing_time_delay>0&&System.currentTimeMillis()>briefing_time_delay+1000)
            {
                display_dialog(Utils.lang_get(8+Briefring_dialog));
                briefing_time_delay=-1;
            }

            Utils.paint_with(0);
            MainCanvas.graphics.drawImage(briefing_image, MainMIDlet.Screen_width_half - (briefing_image.getWidth() >> 1), MainMIDlet.Screen_height_half - (briefing_image.getHeight() >> 1), 0);
        }
    }

    /**
     * Keeps the stack ordered by attack priority, highest first. A new entity goes in front of the
     * first entry whose priority is equal or lower, so among equal priorities the newest comes
     * first. For example, priorities [5,3,empty] plus a 4 become [5,4,3]. Returns false only when
     * the stack is full and every entry outranks the new one. area_attk_priority tracks the
     * highest priority added.
     */
    public static final boolean area_stack_ADD(Entity entity) {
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

                // Walks from the end toward the insert point so each entry is copied before its
                // slot is overwritten; slot i+1 is left for the displaced entry.
                for (int j = area_entities_stack.length - 1; j > i + 1; j--) {
                    if (area_entities_stack[j-1] != null)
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

    private static final void area_clear_unit_stack() {
        Utils.clear_references_safely(area_entities_stack);
        area_attk_priority = 0;
        area_doser_activated = false;
    }

    /**
     * Dead entries are nulled here, so the stack can hold gaps. Lowers area_attk_priority to the
     * first live entry at or below it and returns false. Returns true only when no live entry is
     * left at or below that level.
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
     * Entities with negative priority are revived only after every live entity with priority 0 or
     * more is gone. The flag makes this run once per area until area_clear_unit_stack resets it.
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
     * When an area ends, the sector limit is opened in the scroll direction: the left edge on
     * inverted levels, otherwise the right edge at map width.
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

        // Only on the last area of level 0, type 36 traps advance their behavior.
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

    private static  int Minigame_Type;

    /**
     * In game_mode other than 0, levels 5, 7, 9 and 13 end the session after unloading.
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

        if(Utils.game_mode!=0&&(Utils.game_current_data[1]==5||Utils.game_current_data[1]==9||Utils.game_current_data[1]==7||Utils.game_current_data[1]==13))
        {
            destroy();
        }
        else
        {

            // Leaving level 13 always shows the last briefing entry. This branch returns early, so
            // areas_value is not cleared.
            if(Utils.game_current_data[1]+1==14)
            {
                Briefring_dialog=Briefing_level.length-1;
                set_state(300);
                return;
            }else{
                boolean finish=false;
                for(int check=0;check<Briefing_level.length;check++)
                {
                    // Briefring_dialog only increases, so each listed briefing is shown at most
                    // once. If several entries match, the highest index wins.
                    if(Utils.game_current_data[1]==Briefing_level[check]&&Briefring_dialog<check)
                    {   
                        Briefring_dialog=check;

                        set_state(300);
                        finish=true;
                    }
                }

                if(!finish){
                    if(game_next_load==null){
                        go_to_next_level();
                    }else{
                        boolean minigame_play = false;
                        // Levels listed in Barrell_level go to the minigame; other queued levels
                        // go to state 350.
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

            Utils.clear_references_safely (areas_value);
            areas_value = null;
        }
    }
    private static int old_level;

    /**
     * Level index 14 marks the minigame, and process_loading keeps 14 as-is. Score and lives are
     * stored so they can be restored afterward.
     */
    private void go_to_minigame_level(){
        minigame_time_to_play = 15000;
        old_level=Utils.game_current_data[1];
        Utils.game_current_data[1]=14;
        if(Entity.player!=null) Entity.player.direction = (char) (0);
        set_state(256);
        Utils.game_current_data[4]=Utils.game_score;
        Utils.game_current_data[2]=Entity.player_lives;
    }

    /**
     * Level 3 is the only inverted level.
     */
    private void go_to_next_level(){
        Utils.game_current_data[1]++;
        if(Utils.game_current_data[1]==3)
            inverted=true;
        else
            inverted=false;
        if(inverted)
        {
            if(Entity.player!=null) Entity.player.direction = (char) (1);
        }
        else{
            if(Entity.player!=null) Entity.player.direction = (char) (0);
        }
        set_state(256);
        Utils.game_current_data[4]=Utils.game_score;
        // Level 0 does not store lives, so a new game starts with the default count.
        if(Utils.game_current_data[1]!=0)
            Utils.game_current_data[2]=Entity.player_lives;
        Utils.save_game();
    }

    public static int Barrell_Count;
    private static int barrel_status;

    /**
     * Each call runs one loading state, then moves state_current and the step counter on by one.
     * Only STATE_LOADING_END returns early, switching to state 0.
     */
    public final void process_loading()
    {
        AnimatedSprite sprite_barr=null;
        // Indices above 13 load map 13, except 14, which is the minigame. For example, 15 loads
        // 13.
        int level_temp=Utils.game_current_data[1]>13?13:Utils.game_current_data[1];
        if(Utils.game_current_data[1]==14)level_temp=14;
        switch (state_current)
        {
            case 256:{
                loading_current_step = 0;
                // One loading step per state from 256 to STATE_LOADING_END.
                loading_max_steps = STATE_LOADING_END - 256;
                packager_loader_init ();
            } break;

            case 257:{
                areas_restart ();
            } break;

            case 258:
            {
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

                if(level_temp==14)
                    minigame_time_to_play = 15000;

                load_map (level_temp);

                // Levels below 3 get 3 transformation images, and levels 3 to 5 get none. Other
                // levels keep their stored count.
                if(level_temp<3)
                    Utils.game_current_data[3]=3;
                else if(Utils.game_current_data[1] >= 3 && Utils.game_current_data[1] <= 5){
                    Utils.game_current_data[3]=0;
                }

                sector_limit_left = 0;
                sector_limit_right = MAP_WIDTH_PIXEL;
                if(inverted)
                {
                    if(Entity.player!=null) Entity.player.direction = (char) (1);
                }
                else{
                    if(Entity.player!=null) Entity.player.direction = (char) (0);
                }
            } break;

            case 259:{
                Entity.reset_level (level_temp);
            } break;

            case 260:{
                sprite_ground = null;
                // Worlds come in pairs that share a ground sheet, and the low bit picks the
                // palette. For example, world_id 5 gives "GND3" with palette 1.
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

                    // Types 35, 37 and 38 get their sprites in STATE_LOADING_SET_VARS.
                    if(type == 35 || type == 37 || type == 38)continue;

                    // Trap types 18 to 23 and 36 share the TRAP sheet.
                    if (type >= 19 && type <= 23 || type == 18 ||type==36)
                    {
                        packager_loader_request ("TRAP", 0);	// Traps
                    }
                    else
                    {
                        if (sprite_entities[type] == null)
                            packager_loader_request (ENTITY_PNG[type], ENTITY_PALETTE[type]);

                        // Summoners, meaning positive types that are multiples of 4 or equal to
                        // 16, also need their minion's sheet. For example, type 8 requests its
                        // minion too.
                        if(type>0&&((type&3)==0||type==16))
                        {
                            byte minion=Entity.get_summon_minion_type((byte)type);
                            packager_loader_request (ENTITY_PNG[minion], ENTITY_PALETTE[minion]);
                        }
                    }
                }

                packager_loader_upload ();
            } break;

            case 261: {
                if (sprite_gui == null)
                    sprite_gui = packager_loader_get ("GUI0", 0);

                // HEALTH_BAR_SIZE holds 10 fractional bits.
                HEALTH_BAR_SIZE=(sprite_gui.width[4]-sprite_gui.width[5]+1)<<10;

                // The elixir bar is the health bar minus 8/23 of it, in whole pixels. For example,
                // 46 px gives 47104, minus 16384 is 30720, and shifting right by 10 gives 30.
                ELIXIR_BAR_SIZE=((HEALTH_BAR_SIZE)-((HEALTH_BAR_SIZE<<3)/(16+7)))>>10;
            }
            break;

            case 262:{
                if (sprite_ground == null)
                    sprite_ground = packager_loader_get ("GND" + ((world_id / 2) + 1), world_id & 1);
            } break;

            case 263:{
            } break;

            case 264:{
                // Allocated only when at least one image is needed; the count never exceeds 3.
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

                // Kills all 32 particle slots so none carry over from the previous level.
                for (int i = 0; i < 32; i++)
                {
                    Utils.particle_kill (i);
                }
            } break;

            default:{
                // States from 267 onward map one-to-one to entity types.
                if (state_current >= 267 && state_current < 267 + ENTITY_PNG.length)
                {
                    AnimatedSprite sprite_entiwta;

                    int entity_current = state_current - 267;

                    //Warning and health bar sprites are loaded later
                    if(entity_current == 35 || entity_current == 37 || entity_current == 38 || entity_current==36) break;

                    if (sprite_entities[entity_current] == null)
                    {
                        sprite_entiwta = packager_loader_get (ENTITY_PNG[entity_current], ENTITY_PALETTE[entity_current]);
                        sprite_entities[entity_current] = sprite_entiwta;
                    }
                } else if(state_current == STATE_LOADING_SET_VARS)
                {
                    if(level_temp==0||level_temp==1||level_temp==2||level_temp==3)
                        init_rain();
                    else
                        drop_x = null;

                    sprite_barr=null;
                    AnimatedSprite sprite_barr2=null;

                    // The two BARR palettes each get one sprite, which is shared by every barrel
                    // of that type.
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

                        // Traps 19 to 23 and 36 all use the sprite in slot 19.
                        Entity.entities[i].sprite = sprite_entities[(Entity.entities[i].type >= 19 && Entity.entities[i].type <= 23 || Entity.entities[i].type==36) ? 19 : Entity.entities[i].type];

                        Entity.entities[i].set_shadow_size();
                    }

                    // The small font is set last and stays active.
                    Utils.set_font_size (Utils.FONT_SIZE_BIG);
                    Utils.set_font_size (Utils.FONT_SIZE_SMALL);
                } else if (state_current == STATE_LOADING_END) {
                    drawable_entity_stack_initialize ();

                    packager_loader_finalize ();

                    if (level_temp == 0)
                        start_new_game ();

                    set_state (0);
                    
                    Playing = true;

                    // On inverted levels the camera starts centred on its target.
                    if (inverted)
                        camera_x = camera_target.posx_pixel - MainMIDlet.Screen_width_half;
                    return;
                }
            }
        }
        state_current++;

        loading_current_step++;
    }

    public static boolean Double_Damage;
    public static long Double_Damage_time;
    public static boolean Invincible;
    public static long Invincible_time;
    public static boolean inverted;
    private static final String ENTITY_PNG[];

    public static AnimatedSprite[] sprite_entities;

    private Image dark_frame = null;
    private static Image dialog_frame;

    static Image transformation_image[];
    public static int state_current;

    private static int[] drop_x;

    public static final int STATE_LOADING_SET_VARS;
    public static final int STATE_LOADING_END;

    public static final int DARK_FRAME_SIZE;

    public static int world_id;

    public static int sector_limit_right;
    public static int sector_limit_left;
    public static int camera_x;
    public static Entity camera_target;
    public static final int DIALOG_FRAME_HEIGHT;

    private static AnimatedSprite sprite_ground;
    private static AnimatedSprite sprite_gui;
    private static AnimatedSprite sprite_face;

    private static int loading_current_step;
    private static int loading_max_steps;

    private static int game_next_load_index;
    private static int[] game_next_load;

    private static MainCanvas canvas;

    public static boolean draw_something_one_time=false;
    public static int HEALTH_BAR_SIZE,ELIXIR_BAR_SIZE;

    private static int sign_width;
    private static int sign_height;

    public void sign_warning_init() {
        sign_width = sprite_gui.width[36] + sprite_entities[19].width[31];
        sign_height = sprite_gui.height[36] + (sprite_entities[19].width[31] << 1);
    }

        private void load_dialog_frame () {
            int P[] = new int [MainMIDlet.Screen_width * DIALOG_FRAME_HEIGHT];

            for (int y = 0; y < DIALOG_FRAME_HEIGHT; y++) {
                for (int x = 0; x < MainMIDlet.Screen_width; x++) {
                    int color = 0x1F000000;

                    // Light line just inside the top and bottom border
                    if (x > 0 && x < MainMIDlet.Screen_width - 1 && (y == 1 || y == DIALOG_FRAME_HEIGHT - 2)) {
                        color = 0x1F87C240;
                    }

                    P [y * MainMIDlet.Screen_width + x] = color;
                }
            }

            P = null;
        }

        private void load_dark_frame_for_dialog ()
        {
            int P[] = new int [DARK_FRAME_SIZE];

            for (int i = 0; i < DARK_FRAME_SIZE; i++)
                P [i] = 0x3F000000;

            P = null;
        }
}
