package com.talritia.b10vilgax;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Game 
{


    public static boolean Playing = false;   



    /*************************************** Keys ****************************************/
    
    private static boolean
            speed_key;


    /******************************** Default game values ********************************/
    public static int
            sector_limit_left,
    		sector_limit_right;



    /********************************* Game engine ***************************************/

    private static byte
    		areas_count;

    public static int[][]
    		areas_value;

    private static short
    		area_x[];

    private static int
    		game_next_load[],
            game_next_load_index;

    public static int
    		current_time_mills,
    		delta_time,
    		camera_x,
    		camera_dx,
    		camera_from_x,
    		camera_eta,
            camera_time,
            key_fire_stamp;

    /**
     * Tile size in pixels grows with the display class: 288, 192, 128, or 64.
     */
    public final static int
            TILE_SIZE = MainMIDlet.ANDROID_HUGE ? 288 : 
                        MainMIDlet.ANDROID_HIGH ? 192 : 
                        MainMIDlet.ANDROID_MID_HIGH ? 128 : 64; // Tamaño del mosaico en píxeles
    
    public static int
    		area_current;

    public static boolean
    		camera_on_the_run;
    public static boolean
                inverted;
    
    public static byte
                map[][];

    public static int
                map_width,
                map_height,
                map_current,
                map_last,
                MAP_WIDTH_PIXEL;

    public static int state_current,
                      world_id,
                      world_shadow,
                      world_floor_color,
                      stage_music;
    
    public static boolean
                draw_something_one_time,
                key_fire_pressed,
                mini_fire;

    public static Entity
    		camera_target;

    public int
		viewport_tile_x,
    		viewport_dx;

    private static AnimatedSprite
                sprite_face;

    private static int[]
                dialog_buffer_face;

    private static String
                dialog_buffer_str[];

    private static int
                dialog_cant,
                dialog_counter,
                dialog_face_actual_width;

    public static String
                stage_name;
    
    private boolean
                dialog_face_aligned_right;

    public static Game
        game;

    private static MainCanvas
        canvas;

    /****************** Packager ***************************/
    private static String[]
                    load_stack_filenames;

    private static byte[]
                    load_stack_params;

    private static byte
                    packaged_bytes[][];

    private static short
                    load_stack_index;


    public final void load_map(int _id)
    {
        try
		{
            // Input state is reset so nothing held carries into the new map.
            MainCanvas.FireisDown = false;
            canvas.LeftPointerReleased(0, 0);
            canvas.RightPointerReleased(0, 0);
            MainCanvas.paintcount = 0;

            InputStream is = MainMIDlet.midlet.getResourceAsStream("/MAPZ");
            
            DataInputStream dfile;

            dfile = new DataInputStream(is);
            int i;

            // The previous map id is kept in map_last.
            map_last = map_current;
            map_current = _id;
            
            // The offset table holds one int per map, so this skips the entries of earlier maps;
            // the int read next counts bytes from the end of this map's entry to its data.
            dfile.skipBytes(map_current * 4); // salta los integer que no nos sirven;
            dfile.skipBytes(dfile.readInt()); // salta los integer de los mapas anteriores

            // Read map header
            int[] map_header = new int[dfile.readUnsignedByte()];

            for (i = 0; i < map_header.length; i++)
                map_header[i] = dfile.readUnsignedByte();

            stage_name = Menu.get_the_map_name(map_current+1);

            world_id = map_header[1];
            stage_music = map_header[2] + 2;

            // Worlds 0, 1, 2 to 3, 4 to 5, and 6 or more each get one floor colour.
            world_floor_color = (world_id < 1) ? 0x593734 :
                                (world_id < 2) ? 0x343D5F :
                                (world_id < 4) ? 0x93908B :
                                (world_id < 6) ? 0x598591 :
                                0x725252;

            set_world_shadows();


            draw_something_one_time = true;

            map_width = dfile.readUnsignedByte();
            map_height = dfile.readUnsignedByte();

            MAP_WIDTH_PIXEL = map_width * TILE_SIZE;


            // The map is indexed by column, then row.
            map = new byte[map_width][map_height];

            if (inverted == false)
            {
                // Now read the map
                for (byte f = 0; f < map_height; f++)
                    for (byte c = 0; c < map_width; c++)
                        map[c][f] = dfile.readByte();

                areas_count = (byte)dfile.readUnsignedByte();

                area_x = new short[areas_count];
                areas_value = new int[areas_count][];

                for (i = 0; i < areas_count; i++)
                {
                    // One extra slot holds the area type at index 0.
                    int[] gamearea = new int[dfile.readUnsignedByte() + 1];
                    byte area_type = (byte) dfile.readUnsignedByte();

                    area_x[i] = (short)dfile.readUnsignedByte();
                    
                    areas_value[i] = new int[gamearea.length];
                    areas_value[i][0] = area_type;

                    area_current = 0;

                    for (int entry = 1; entry < gamearea.length; entry++)
                    {
                        // Stored values are one higher than meant, so 0 reads as -1 and 10 as 9;
                        // the byte cast wraps anything above 128 to a negative number.
                        areas_value[i][entry] = (byte) (dfile.readUnsignedByte() - 1);

                        // For type 1 areas, entries 2 and 3 are tile counts turned into pixels, so
                        // 3 becomes 192 when TILE_SIZE is 64.
                        if (area_type == 1 && (entry == 2 || entry == 3))
                               areas_value[i][entry] *= TILE_SIZE;
                    }

                    /* Key "Load" for map next */
                    game_next_load_index = 0;

                    // Each area overwrites game_next_load, with an array or with null, so after
                    // the loop it reflects only the last area read.
                    if (areas_value[i][0] == 2 && areas_value[i].length > 1)
                    {
                        game_next_load = new int[areas_value[i].length-1];
                        
                        for (game_next_load_index = 0; game_next_load_index < areas_value[i].length-1; game_next_load_index++)
                            game_next_load[game_next_load_index] = areas_value[i][game_next_load_index+1];
                        
                        game_next_load_index = 0;
                    }
                    else
                        game_next_load = null;
                }
            }
            else
            {
                // Now read the map
                for (byte f = 0; f < map_height; f++)
                    for (int c = map_width - 1; c >= 0; c--)
                        map[c][f] = dfile.readByte();

                areas_count = (byte) dfile.readUnsignedByte();

                area_x = new short[areas_count];
                areas_value = new int[areas_count][];


            // In a mirrored map, areas fill from the last slot down, so the first area in the file
            // ends up last.
            for (i = areas_count - 1; i >= 0; i--)
            {
                int[] gamearea;

                gamearea = new int[dfile.readUnsignedByte() + 1];

                byte area_type = (byte) dfile.readUnsignedByte();

                area_x[i] = (short)dfile.readUnsignedByte();

                areas_value[i] = new int[gamearea.length];

                areas_value[i][0] = area_type;

                area_current = areas_count - 1;

                for (int entry = 1; entry < gamearea.length ; entry++)
                {
                    areas_value[i][entry] = (byte) (dfile.readUnsignedByte() - 1);
                    if (area_type == 1 && (entry == 2 || entry == 3))
                        areas_value[i][entry]*= TILE_SIZE;
                }

                    /* Key "Load" for map next */
                    game_next_load_index = 0;

                if (areas_value[i][0] == 2 && areas_value[i].length > 1) {
                    game_next_load = new int[areas_value[i].length-1];
                    for (game_next_load_index = 0; game_next_load_index < areas_value[i].length-1; game_next_load_index++)
                        game_next_load[game_next_load_index] = areas_value[i][game_next_load_index+1];

                    game_next_load_index = 0;
                    }
                else
                    game_next_load = null;

                // Mirrors the column: with a map 40 tiles wide, column 5 becomes 35.
                area_x[i] = (short) ((map_width) - area_x[i]);

                        if (areas_value[i][0] == 1)
                        {
                                // Pixel bounds are mirrored across the whole map width, so an
                                // entry 2 smaller than entry 3 ends up larger.
                                areas_value[i][2] = MAP_WIDTH_PIXEL - (areas_value[i][2]);
                                areas_value[i][3] = MAP_WIDTH_PIXEL - (areas_value[i][3]);
                        }
                }
            }

        // This byte is read only to move past it.
        dfile.readUnsignedByte();  // Ignorada

        // Start reading map entities

        int entities_count = dfile.readUnsignedByte() + 1;

            // map entities, then 16 bullets, then 4 minions
            Entity.entities = new Entity[entities_count + 16 + 4];

            // The player object is created once and carried across maps.
            if (Entity.player == null)
                Entity.entities[0] = Entity.create_player();
            else
                Entity.entities[0] = Entity.player;

        // Counting first lets the trap and box arrays be sized exactly. Types 19 to 23 and 36 are
        // traps, 35 is a box.
        int my_traps = 0, my_boxes = 0;

            for (i = 1; i < entities_count; i++)
        {
                Entity.entities[i] = new Entity(dfile, i);

                if ((Entity.entities[i].type >= 19 && Entity.entities[i].type <= 23) || Entity.entities[i].type == 36)
                my_traps++;

            if (Entity.entities[i].type == 35) my_boxes++;
        }


            Entity.traps = new Entity[my_traps];
            Entity.boxes = new Entity[my_boxes];
            
        int j = 0, b = 0;
            
        for (i = 1; i < entities_count; i++)
        {
                if ((Entity.entities[i].type >= 19 && Entity.entities[i].type <= 23) || Entity.entities[i].type == 36)
                {
                    Entity.traps[j] = Entity.entities[i];
                j++;
            }
            if (Entity.entities[i].type == 35) 
            {
                Entity.boxes[b] = Entity.entities[i];
                b++;
            }
        }

        // Bullets sit at entities_count to entities_count+15, minions at the next 4 slots; both
        // start hidden and dead.
        Entity.bullets = new Entity[16];
            
            for (i = 0; i < 16; i++)
        {
                Entity.entities[entities_count+i] = new Entity();
                Entity.entities[entities_count+i].type = 18;
                Entity.entities[entities_count+i].behavior = Entity.BEHAVIOR_BULLET[0];
                Entity.bullets[i] = Entity.entities[entities_count+i];
                Entity.bullets[i].visible = false;
                Entity.bullets[i].alive = false;
                Entity.bullets[i].animation =0;
                Entity.bullets[i].behavior_restart();
            }

        Entity.minions = new Entity[4];
            
            for (i = 0; i < 4; i++)
        {
                Entity.entities[entities_count+16+i] = new Entity();
                Entity.minions[i] = Entity.entities[entities_count+16+i];
                Entity.minions[i].alive = false;
                Entity.minions[i].visible = false;
                Entity.minions[i].type = 3;
            }
        }
		catch (Exception e)
		{
            // Any failure, including reaching the end of the stream, is only printed, and fields
            // assigned so far keep their new values.
            e.printStackTrace();
		}
	}


    private static final void set_world_shadows()
    {
        // World ids outside 0 to 7 keep the previous shadow.
        switch (world_id)
        {
            case 0: world_shadow = 0x32201E; break;
            case 1: world_shadow = 0x1F2640; break;
            case 2: world_shadow = 0x38322E; break;
            case 3: world_shadow = 0x42393A; break;
            case 4: world_shadow = 0x24333A; break;
            case 5: world_shadow = 0x1A293F; break;
            case 6: world_shadow = 0x2D1919; break;
            case 7: world_shadow = 0x371A20; break;
        }
    }
    
    public final void display_dialog(String value)
    {
        set_state(21);

        dialog_cant = 0;

        // dialog_cant was just zeroed, so the parse always runs.
        if (dialog_cant == 0)
            dialog_parse(value);

        // Face codes are even, so 'A' (0) uses sprite width slot 1 and 'B' (2) slot 2.
        if (dialog_buffer_face[dialog_counter] >= 0)
            dialog_face_actual_width = sprite_face.width[dialog_buffer_face[dialog_counter] / 2 + 1];

        // Every face after 'A' is drawn on the right.
        dialog_face_aligned_right = (dialog_buffer_face[dialog_counter] > 1);

        set_state((state_current == 20) ? 18 : 17);
    }


    private final void dialog_parse(String scripting)
    {
        // Faces are only cleared for 16 lines.
        for (int e = 0; e < 16; e++)
            dialog_buffer_face[e] = -1;

        Utils.clear_references_safely(dialog_buffer_str);

        dialog_cant = 0;
        dialog_counter = 0;

        StringBuffer dialog_buffer = new StringBuffer(30);
        
        for (int i = 0; i < scripting.length(); i++)
        {
            char c = scripting.charAt(i);

            if (c == '<')
            {
                if (dialog_buffer.length() != 0)
                {
                    dialog_buffer_str[dialog_cant] = dialog_buffer.toString();
                    dialog_cant++;
                    dialog_buffer.delete(0, dialog_buffer.length());
                }

                // The character after '<' picks the face; 'A' gives 0, 'B' 2, 'C' 4, and 'Z' means
                // none. A '<' as the last character throws.
                c = scripting.charAt(++i);

                if (c != 'Z')
                    dialog_buffer_face[dialog_cant] = ( ((int)c) - 65) * 2;
                else
                    dialog_buffer_face[dialog_cant] = -1;

                continue;
            }

            if (c == '\\') 
            {
                // A backslash must not end the script. Only "\n" splits a line; after any other
                // backslash the following character is still read as normal text.
                c = scripting.charAt(i+1);
                
                if (c == 'n') 
                {
                    dialog_buffer_str[dialog_cant] = dialog_buffer.toString();
                    dialog_cant++;
                    dialog_buffer.delete(0, dialog_buffer.length());
                    
                    // A new line keeps the face of the line before it.
                    dialog_buffer_face[dialog_cant] = dialog_buffer_face[dialog_cant - 1];
                    
                    i++;
                }

                continue;
            }

            dialog_buffer.append(c);
        }
        
        // The last segment is stored even if empty, so dialog_cant is at least 1 after parsing.
        dialog_buffer_str[dialog_cant] = dialog_buffer.toString();
        dialog_cant++;
    }


    public static final void camera_goto(int x, int y, int eta)
    {
        camera_target = null;
        camera_on_the_run = true;
                camera_from_x = camera_x;
                // Offsets the target by half the screen so that x ends up centred; y is not used.
                camera_dx = x - camera_from_x - MainMIDlet.Screen_width_half;
                camera_eta = eta;

        camera_time = 0;
    }


    public final void camera_set_position(int x, int y)
    {
        // Zero eta makes the next viewport update jump straight to the position.
        camera_goto(x, 0, 0);
    }


    public final void camera_set_target(Entity target)
    {
        camera_target = target;
        // Follow mode reads camera_target in update_viewport, so it must not be null.
        camera_on_the_run = false;
    }


    public final void packager_loader_init()
    {
        for (int file = 0; file < load_stack_filenames.length; file++)
            load_stack_filenames[file] = null;

        load_stack_index = 0;
    }


    public static final void packager_loader_finalize()
    {
        if (packaged_bytes != null)
        {
            for (int file = 0; file < packaged_bytes.length; file++)
                Utils.clear_references_safely(packaged_bytes);
        }

        packaged_bytes = null;
        Utils.clear_references_safely(load_stack_filenames);
    }


    public final void packager_loader_request(String filename, int colour_value)
    {
        for (int file = 0; file < load_stack_index; file++)
        {
            // Duplicates are matched by reference, not by equals, so equal names held in different
            // String objects are queued twice.
            if (load_stack_filenames[file] == filename)
                if (load_stack_params[file] == colour_value)
                    return;
        }

        load_stack_filenames[load_stack_index] = filename;
        // The colour is stored as a byte, so values above 127 wrap.
        load_stack_params[load_stack_index] = (byte) colour_value;
        load_stack_index++;
    }


    public final void packager_loader_upload()
    {
        packaged_bytes = Utils.load_packaged_image_data(load_stack_filenames);

        for (int file = 0; file < load_stack_index; file++)
        {
            for (int recheck = file; recheck <= load_stack_index; recheck++)
            {
                if ((load_stack_filenames[file].equals(load_stack_filenames[recheck])))
                    packaged_bytes[recheck] = packaged_bytes[file];
            }
        }
    }


    public final AnimatedSprite packager_loader_get(String filename, int colour_value)
    {
        for (int file = 0; file < load_stack_index; file++)
        {
            if (load_stack_filenames[file].equals(filename))
            {
                if (load_stack_params[file] != (byte) colour_value)
                    continue;

                Image image = null;

                // Colour value 0 creates no image; a value n above 0 uses palette n-1.
                if (load_stack_params[file] > 0)
                {
                    byte[]
                            data = Utils.pallettize(packaged_bytes[file], load_stack_params[file] - 1);

                    image = Image.createImage(data, 0, data.length);
                }

                AnimatedSprite packaged = new AnimatedSprite(filename, image);

                /** Ya no se necesitan... hay q liberarlos */
                image = null;
                System.gc();

                return packaged;
            }
        }

        // Returns null when no queued entry matches both name and colour.
        return null;
    }


    public final void update_viewport()
    {
        /* Update the screen point of view in animation type control */
        if (camera_on_the_run)
        {
            // A zero eta takes this branch, which keeps the division below from running with a
            // zero divisor.
            if (camera_time >= camera_eta)
                camera_x = camera_from_x + camera_dx;
            else 
                camera_x = camera_from_x + camera_dx * camera_time / camera_eta;
        }
        else
        {
            /* Update the screen point of view according to its objectives */
            camera_dx = camera_target.posx_pixel - MainMIDlet.Screen_width_half;

            // The camera eases a quarter of the gap per update only toward the side the map runs;
            // a target behind it is snapped to at once.
            if (inverted)
            {
                if (camera_dx < camera_x)
                    camera_x -= ((camera_x - camera_dx) >> 2);
                else
                    camera_x = camera_dx;
            }
            else
            {
                // From 0 toward a target of 100, the first update moves to 25.
                if (camera_dx > camera_x)
                    camera_x += ((camera_dx - camera_x) >> 2);
                else
                    camera_x = camera_dx;
            }
        }

        // checking left and right limits

        if (camera_x < sector_limit_left)
            camera_x = sector_limit_left;
        else if ((camera_x + MainMIDlet.Screen_width) > sector_limit_right)
            camera_x = sector_limit_right - MainMIDlet.Screen_width;

        camera_time += delta_time;

        // With TILE_SIZE 64, camera_x 200 gives tile 3 and a 8 pixel offset.
        viewport_tile_x = camera_x / TILE_SIZE;
        viewport_dx     = camera_x % TILE_SIZE;
    }


    public static final void key_free()
    {
        Entity.combo_reset();
    }




    public static final void key_pressed(int key, int keyCode)
    {
        if (game != null)
        {
            if ((state_current == 0 || (state_current >= 16 && state_current <= 22)) && Playing == true)
            {
                int loop_key;
                
                switch (key)
                {
                    case 2048: case 1048576:
                        loop_key = 4;
                    break;

                    case 4096: case 67108864:
                        loop_key = 3;
                    break;

                    case 8192: case 16777216:
                        // Left and right give 1 or 2 depending on which way the player faces.
                        loop_key = (Entity.player.direction != 0) ? 2 : 1;
                    break;

                    case 16384: case 4194304:
                        loop_key = (Entity.player.direction == 1) ? 1 : 2;
                    break;

                    case 32768: case 8388608:
                        loop_key = 5;
                        if (game != null && 
                           (state_current == 0 || (state_current >= 16 && state_current <= 22)) && Playing == true) {
                           key_fire_pressed = true;
                           key_fire_stamp = current_time_mills;
                           }
                    break;

                    default:
                        loop_key = 0;
                }


                Entity.combo_add_key(loop_key);
            }
        }

        // Minigame keys are handled even when game is null.
        if (state_current == 353)
        {
            if ((key == 8388608) || (key == 32768))
                mini_fire=true;
            
                Minigame_key_pressed(keyCode);
        }
    }


    public static final void key_release(int key)
    {
        if (key == 32768)
        {
        key_fire_pressed = false;
        speed_key = false;
        }

        // mini_fire is cleared on any release, but only code 32768 clears key_fire_pressed.
        mini_fire = false;
    }
}
