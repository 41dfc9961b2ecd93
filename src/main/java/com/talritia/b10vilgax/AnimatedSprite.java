/*
 * Loads sprite sheets and their animation tables from a packed index resource, then draws image
 * tiles, animated frames and vector primitives. imgz_init must run first: it reads the index of
 * four-byte names and byte offsets into static arrays. Each constructor then finds its name there,
 * gets the image, skips to that offset in a fresh stream and parses tiles, animations and
 * primitives into per-instance arrays. anim_process converts elapsed time into a frame index and
 * stores the clamped time in last_anim_time, which paint reads for interpolation, so it should run
 * for the same animation just before paint.
 */
package com.talritia.b10vilgax;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Each instance owns one image and the tables parsed for one index entry, while the index arrays
 * are static and shared by every instance.
 */
public class AnimatedSprite {

    /**
     * Resource that both imgz_init and every later load read; imgz_init may replace it with a
     * device-class variant, so it must run before any sprite is built.
     */
    public static String IMGZ_BIN    = "/IMGZ_mid";

    private static final boolean VERBOSE = false;

    /**
     * Bits of each entry's format byte: bit 0 selects 16-bit tile fields, bit 1 says a transform
     * row is stored and bit 2 says center rows are stored; FORMAT_USE_BYTE is zero and so is never
     * tested as a bit.
     */
    private static final int FORMAT_USE_BYTE     = 0,
                             FORMAT_USE_SHORT    = 1,
                             FORMAT_HAS_TRANSFORMS   = 2,
                             FORMAT_HAS_CENTERS  = 4;

    /**
     * Filled by imgz_init in file order, so imgz_files[i] and imgz_offsets[i] describe the same
     * entry.
     */
    public static int imgz_count;
    public static String [] imgz_files;
    public static int [] imgz_offsets;

    /**
     * The codes compose as bits: 1 mirrors, 2 rotates by 90 and 4 by 180, so for example 6 = 4 + 2
     * is a 270 rotation.
     */
    public static final int TRANSFORM_NONE           = 0, // 0x00
                            TRANSFORM_MIRROR         = 1, // 0x01
                            TRANSFORM_ROT90          = 2, // 0x02
                            TRANSFORM_MIRROR_ROT90   = 3, // 0x03, 0x02+0x01
                            TRANSFORM_ROT180         = 4, //0x04
                            TRANSFORM_MIRROR_ROT180  = 5, // 0x05 , 0x04+0x01
                            TRANSFORM_ROT270         = 6, // 0x06 , 0x04+0x02
                            TRANSFORM_MIRROR_ROT270  = 7; // 0x07 , 0x04+0x02+0x01

    private static final int     TRANSFORM_CORRECTION_OFFX[]       = {
        0,                        -1,                0,          -1,            -1,                 0,                  -1,                   0,  },
        TRANSFORM_CORRECTION_OFFY[]       = {
        0,                        0,                 -1,          -1,            -1,                 -1,                 0,                   0, };

    /**
     * These tables turn an internal code into the transform argument that drawRegion takes; the
     * mirror table is indexed by the code with its mirror bit flipped, so code 0 reads index 1 and
     * code 1 reads index 0.
     */
    private static final int TRANSFORM_CONVERSION[]          = { 0, 2, 5, 7, 3, 1, 6, 4 },
                             TRANSFORM_CONVERSION_MIRROR[]   = { 0, 2, 6, 4, 3, 1, 5, 7 };

    /**
     * The device flags are checked in order huge, high, mid-high, and the first true one wins;
     * otherwise the default path stays. Any read failure is printed and swallowed, so the arrays
     * may stay null or only partly filled.
     */
    public static final void imgz_init() {
        if( MainMIDlet.ANDROID_HUGE ) {
            IMGZ_BIN = "IMGZ_huge";

        } else if( MainMIDlet.ANDROID_HIGH ) {
            IMGZ_BIN = "IMGZ_high";

        } else if( MainMIDlet.ANDROID_MID_HIGH ) {
            IMGZ_BIN = "IMGZ_mid-high";
        }

        try {
            final InputStream  in    = MainMIDlet.midlet.getResourceAsStream( IMGZ_BIN );
            final DataInputStream din = new DataInputStream( in );

            // One unsigned byte, so the index holds 0 to 255 entries.
            imgz_count      = din.readUnsignedByte();
            imgz_offsets    = new int[ imgz_count ];
            imgz_files      = new String[ imgz_count ];

            byte [] buffer = new byte[4];

            for( int i = 0; i < imgz_count; i++ ) {
                din.readFully( buffer );
                // Decoded with the platform default charset; load matches names with equals, so a
                // lookup name must equal these four characters exactly.
                imgz_files[ i ] = new String(buffer);
                // Unsigned 16 bits, so each entry must start within the first 65535 bytes of the
                // resource.
                imgz_offsets[ i ] = din.readUnsignedShort();
                if( imgz_offsets[ i ] < 0 ) {
                    imgz_offsets[ i ] += 0xFFFE;
                }
            }
            din.close();

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public AnimatedSprite( String name ) {
        load( name, null, 0 );
    }

    /**
     * The given image is used as the sheet and Utils.load_image is not called.
     */
    public AnimatedSprite( String name, Image img ) {
        load( name, img, 0 );
    }

    /**
     * The flags are forwarded to Utils.load_image when it fetches the sheet.
     */
    public AnimatedSprite( String name, int imageLoadFlags ) {
        load( name, null, imageLoadFlags );
    }

    /**
     * Sheet that every draw method cuts tile regions from.
     */
    public Image img;

    /**
     * If no index entry matches, id_num stays -1, reading imgz_offsets throws and the catch prints
     * it, leaving every later array unset. Any exception during parsing likewise leaves the arrays
     * only as far as the read got.
     */
    private void load( String name, Image img, int imageLoadFlags ) {
        int id_num = -1;

        // The scan runs past a match, so a duplicated name resolves to its last entry.
        for( int i = 0; i < imgz_count; i++ ) { // Currently there will be no more than 256 entries
            if( imgz_files[ i ].equals( name ) ) {
                id_num = i;
            }
        }

        try {
            if( img == null ) {
                this.img = Utils.load_image( name, imageLoadFlags );

            } else {
                this.img = img;
            }

            sprite = this.img;

            // A new stream per sprite: the skip is measured from the resource start, so it lands
            // on the entry's own offset.
            final InputStream in = MainMIDlet.midlet.getResourceAsStream( IMGZ_BIN );
            final DataInputStream din = new DataInputStream( in );

            System.out.println( "Skipping bytes: " + imgz_offsets[ id_num ] );
            din.skipBytes( imgz_offsets[ id_num ] );

            format = din.readUnsignedByte();
            System.out.println( "Format: " + format );

            tile_count = din.readUnsignedByte();
            System.out.println( "Tile count: " + tile_count );

            x = new int[ tile_count ];
            y = new int[ tile_count ];

            width = new int[ tile_count ];
            height = new int[ tile_count ];

            center_x = new int[ tile_count ];
            center_y = new int[ tile_count ];

            transform = new int[ tile_count ];
            mirror_transform = new int[ tile_count ];

            // Tile data comes row by row in DATA_TYPE order, each row holding tile_count values.
            // The transform row is absent when bit 1 is clear, leaving transform all zero, and
            // without bit 2 the loop stops before the center rows, leaving both center arrays
            // zero.
            for( int i = 0; i < DATA_TYPE_COUNT; i++ ) {
                if( !( ( format & FORMAT_HAS_TRANSFORMS ) == 0 && i == DATA_TYPE_TRANSFORM ) ) {
                    if( ( format & FORMAT_HAS_CENTERS ) == 0 && i >= DATA_TYPE_CENTER_X ) {
                        break;
                    }

                    for( int j = 0; j < tile_count; j++ ) {
                        int value;
                        // The transform row is always one unsigned byte. In byte mode x, y, width
                        // and height are unsigned 0..255 and centers signed -128..127; with format
                        // 5, for example, every present row, centers included, is read as signed
                        // shorts.
                        if( ( format & FORMAT_USE_SHORT ) == 0 || i == DATA_TYPE_TRANSFORM ) {
                            if( i < DATA_TYPE_CENTER_X ) { // No centers
                                value = din.readUnsignedByte();

                            } else {
                                value = din.readByte(); // signed
                            }

                        } else {
                            value = din.readShort();
                        }

                        if( i == DATA_TYPE_TRANSFORM ) {
                            transform[ j ] = value;

                        } else if( i == DATA_TYPE_OFF_X ) {
                            x[ j ] = value;

                        } else if( i == DATA_TYPE_OFF_Y ) {
                            y[ j ] = value;

                        } else if( i == DATA_TYPE_WIDTH ) {
                            width[ j ] = value;

                        } else if( i == DATA_TYPE_HEIGHT ) {
                            height[ j ] = value;

                        } else if( i == DATA_TYPE_CENTER_X ) {
                            center_x[ j ] = value;

                        } else if( i == DATA_TYPE_CENTER_Y ) {
                            center_y[ j ] = value;
                        }
                    }
                }
            }

            // One count byte sizes the primitive table; prim_count then fills it in file order
            // across all animations, so the count must cover every primitive part in the entry.
            primitive = new int[ din.readUnsignedByte() ][];
            anim_count = din.readUnsignedByte();

            looped      = new boolean[ anim_count ];
            lerp        = new boolean[ anim_count ];
            anim_mirrored      = new boolean[ anim_count ];

            anim_cloned         = new boolean[ anim_count ];
            anim_reference     = new int[ anim_count ];

            tpf         = new int[ anim_count ];
            anim_duration    = new int[ anim_count ];
            part_count     = new int[ anim_count ];
            frame_count     = new int[ anim_count ];

            tile_id    = new int[ anim_count ][][];
            ox = new int[ anim_count ][][];
            oy = new int[ anim_count ][][];
            // Flag bits: 0 gives 16-bit part offsets, 1 looping, 2 mirroring, 3 interpolation and
            // 4 a clone. A clone stores only the index of the animation it reuses, so its own
            // counts, duration and frame arrays stay zero or null and callers must redirect
            // through anim_reference.
            for( int i = 0; i < anim_count; i++ ) {
                int flags = din.readUnsignedByte();
                final int useShort = ( flags & 0x01 );
                looped[ i ] = ( ( flags & 0x02 ) != 0 );
                anim_mirrored[ i ] = ( ( flags & 0x04 ) != 0 );
                lerp[ i ] = ( ( flags & 0x08 ) != 0 );
                anim_cloned[ i ] = ( ( flags & 0x10 ) != 0 );
                if( !anim_cloned[ i ] ) {
                    anim_duration[ i ] = din.readUnsignedShort();
                    part_count[ i ] = din.readUnsignedByte();
                    frame_count[ i ] = din.readUnsignedByte();
                    if( frame_count[ i ] > 0 ) {
                        // The +1 keeps the last time tick inside the last frame: duration 1000
                        // over 3 frames gives tpf 334, and time 999 gives frame 999 / 334 = 2.
                        // With zero frames tpf stays 0.
                        tpf[ i ] = ( anim_duration[ i ] / frame_count[ i ] ) + 1;
                    }
                } else {
                    anim_reference[ i ] = din.readUnsignedByte();
                }
                System.out.println("----- ANIM #" + i);
                if( !anim_cloned[ i ] ) {
                    System.out.println("bytes per data: " + useShort);
                    System.out.println("anim_duration: " + anim_duration[ i ]);
                    System.out.println("frame_count: " + frame_count[ i ]);
                    System.out.println("part_count: " + part_count[ i ]);
                } else {
                    System.out.println("Animation cloned! Reference " + anim_reference[ i ]);
                }
                if( !anim_cloned[ i ] ) {

                    tile_id[ i ] = new int[ frame_count[ i ] ][];
                    ox[ i ] = new int[ frame_count[ i ] ][];
                    oy[ i ] = new int[ frame_count[ i ] ][];

                    for( int j = 0; j < frame_count[ i ]; j++ ) {
                        tile_id[ i ][ j ] = new int[ part_count[ i ] ];
                        ox[ i ][ j ] = new int[ part_count[ i ] ];
                        oy[ i ][ j ] = new int[ part_count[ i ] ];

                        for( int k = 0; k < part_count[ i ]; k++ ) {
                            // Values below 250 index a tile; 250 to 255 mark a primitive, whose ox
                            // then holds its index in the primitive table and whose oy holds a
                            // 24-bit RGB color read high byte first.
                            tile_id[ i ][ j ][ k ] = din.readUnsignedByte();

                            if( tile_id[ i ][ j ][ k ] >= PRIMITIVE_BYTE_VALUE ) {
                                tile_id[ i ][ j ][ k ] = -( 256 - tile_id[ i ][ j ][ k ] ); // 0xFA->-6, 0xFB->-5, 0xFC->-4, 0xFD->-3, 0xFE->-2, 0xFF->-1

                                ox[ i ][ j ][ k ] = prim_count; // Primitive id

                                oy[ i ][ j ][ k ] = ( din.readUnsignedByte() << 16 ) | ( din.readUnsignedByte() << 8 ) | din.readUnsignedByte();

                                System.out.println("#### TYPE: " + tile_id[ i ][ j ][ k ] + " id: " + prim_count  + " color:" + oy[ i ][ j ][ k ]);

                                // Parameter counts per type: 5 for both arcs, 6 for the triangle
                                // and 4 for the line and both rectangles.
                                if( tile_id[ i ][ j ][ k ] == PRIMITIVE_ARC_DRAW || tile_id[ i ][ j ][ k ] == PRIMITIVE_ARC_FILL ) {
                                    primitive[ prim_count ] = new int[ PRIMITIVE_DATA_COUNT_ARC ];

                                } else if( tile_id[ i ][ j ][ k ] == PRIMITIVE_TRIANGLE ) {
                                    primitive[ prim_count ] = new int[ PRIMITIVE_DATA_COUNT_TRIANGLE ];

                                } else {
                                    primitive[ prim_count ] = new int[ PRIMITIVE_DATA_COUNT_OTHERS ];
                                }

                                for( int l = 0; l < primitive[ prim_count ].length; l++ ) {
                                    // The lowest bit of the color value also chooses between
                                    // signed shorts and signed bytes for the parameters.
                                    primitive[ prim_count ][ l ] = ( oy[ i ][ j ][ k ] & 0x01 ) != 0 ? din.readShort() : din.readByte();

                                    System.out.println("param: " + l + "  =  " + primitive[ prim_count ][ l ] + " (bpd:" + ( (oy[ i ][ j ][ k ] & 0x01 ) ) + ")" );
                                }

                                prim_count++;

                            } else {
                                // Ordinary parts store signed offsets relative to the draw
                                // position, 16-bit when flag bit 0 is set and 8-bit otherwise.
                                ox[ i ][ j ][ k ] = useShort != 0 ? din.readShort() : din.readByte();
                                oy[ i ][ j ][ k ] = useShort != 0 ? din.readShort() : din.readByte();
                            }
                        }
                    }
                }
            }

            din.close();

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * The DATA_TYPE values must match the row order in the file. The primitive types are ordered
     * so that a type of -4 or below is the triangle or an arc and -5 or below is an arc only,
     * which draw_primitive's comparisons rely on.
     */
    private static final int DATA_TYPE_TRANSFORM    = 0,
                             DATA_TYPE_OFF_X        = 1,
                             DATA_TYPE_OFF_Y        = 2,
                             DATA_TYPE_WIDTH        = 3,
                             DATA_TYPE_HEIGHT       = 4,
                             DATA_TYPE_CENTER_X     = 5,
                             DATA_TYPE_CENTER_Y     = 6,
                             DATA_TYPE_COUNT        = 7,

                             PRIMITIVE_LINE         = -1,
                             PRIMITIVE_RECT_DRAW    = -2,
                             PRIMITIVE_RECT_FILL    = -3,
                             PRIMITIVE_TRIANGLE     = -4,
                             PRIMITIVE_ARC_DRAW     = -5,
                             PRIMITIVE_ARC_FILL     = -6,

                             PRIMITIVE_X0           = 0,
                             PRIMITIVE_Y0           = 0,
                             PRIMITIVE_X1           = 0,
                             PRIMITIVE_Y1           = 0,
                             PRIMITIVE_X2           = 0,
                             PRIMITIVE_Y2           = 0,

                             PRIMITIVE_DATA_COUNT_OTHERS     = 4,
                             PRIMITIVE_DATA_COUNT_TRIANGLE   = 6,
                             PRIMITIVE_DATA_COUNT_ARC        = 5,

                             PRIMITIVE_BYTE_VALUE   = 250;

    /**
     * x, y, width and height give each tile's rectangle in img and are indexed by tile id;
     * center_x and center_y are subtracted by the centering draw methods. last_anim_time is one
     * value shared by all animations of the instance.
     */
    public int tile_count,
               tpf[],
               last_anim_time,             // Last time processed in anim_process().
               anim_duration[],
               part_count[],
               frame_count[],
               anim_reference[],
               width[],
               height[],
               transform[],
               mirror_transform[],
               x[],
               y[],
               center_x[],
               center_y[],
               tile_id[][][],                 // Três camadas: 1a anim_count, 2a frame_count[ i ], 3a part_count[ i ].
               ox[][][], oy[][][];

    private int format,
                prim_count,
                anim_count;

    /**
     * One parameter array per primitive part, indexed by the id that load stores in that part's
     * ox.
     */
    private int primitive[][];

    public boolean looped[],
                    lerp[],
                    anim_cloned[],
                    anim_mirrored[];

    private Image sprite;

    private String current_id;

    /**
     * When true, paint resets the clip before drawing.
     */
    private boolean setclip = true;

    public void set_clip_on_paint( boolean enabled ) {
      setclip = enabled;
    }

    // Boundaries = 4 elements vector. First 2 elements are the minimum corner (x and y), last 2 have the maximum.
    public final int[] get_bounds( int anim, int frame ) {
        // Sentinels of plus and minus 0xFFFFFF let the first part replace them; with zero parts
        // they come back unchanged. Example: parts at (2,3) sized 10x4 and (-5,0) sized 6x6 give
        // {-5, 0, 12, 7}.
        int bounds[] = { 0xFFFFFF, 0xFFFFFF, -0xFFFFFF, -0xFFFFFF };

        for( int i = 0; i < part_count[ anim ]; i++ ) {
            int t = tile_id[ anim ][ frame ][ i ];

            if( ox[ anim ][ frame ][ i ] < bounds[ 0 ] ) {
                bounds[ 0 ] = ox[ anim ][ frame ][ i ];
            }

            if( oy[ anim ][ frame ][ i ] < bounds[ 1 ] ) {
                bounds[ 1 ] = oy[ anim ][ frame ][ i ];
            }

            if( ox[ anim ][ frame ][ i ] + width[ t ] > bounds[ 2 ] ) {
                bounds[ 2 ] = ox[ anim ][ frame ][ i ] + width[ t ];
            }

            if( oy[ anim ][ frame ][ i ] + height[ t ] > bounds[ 3 ] ) {
                bounds[ 3 ] = oy[ anim ][ frame ][ i ] + height[ t ];
            }
        }

        return bounds;
    }

    /**
     * A clone is redirected to its reference first. Time at or past the duration wraps for a
     * looped animation and otherwise clamps to the last tick; e.g. with duration 600 and tpf 201,
     * time 700 gives frame 0 when looped (100 / 201) and frame 2 otherwise (599 / 201). Any
     * exception, such as a zero tpf, prints and returns frame 0.
     */
    public final int anim_process( int anim, int time ) {
        try {
            if( anim_cloned[ anim ] ) {
                anim = anim_reference[ anim ];
            }

            if( time >= anim_duration[ anim ] ) {
                if( looped[ anim ] ) {
                    time %= anim_duration[ anim ];

                } else {
                    time = anim_duration[ anim ] - 1;
                }
            }

            last_anim_time = time;

            return time / tpf[ anim ];

        } catch( Exception e ) {
            e.printStackTrace();

            return 0;
        }
    }

    /**
     * Parts are drawn from last to first, so part 0 ends on top; parts with negative ids are
     * primitives and are left to paint_primitive.
     */
    public final void paint( Graphics g, int x, int y, int anim, int frame ) {
        if( setclip ) {
            // Subtracting the translation places the clip at screen origin, so it spans 4095
            // pixels from there whatever translation is active.
            g.setClip( -g.getTranslateX(),-g.getTranslateY(), 4095, 4095 );
        }

        // Read before the clone redirect, so a clone can show its reference mirrored.
        final boolean mirror = anim_mirrored[ anim ];

        if( anim_cloned[ anim ] ) {
            anim = anim_reference[ anim ];
        }

        if( lerp[ anim ] ) {
            // The frame after the last wraps to 0 when looped and otherwise repeats the last
            // frame, so offsets hold still there.
            int nextFrame = frame + 1;
            if( nextFrame >= frame_count[ anim ] ) {
                if( looped[ anim ] ) {
                    nextFrame = 0;

                } else {
                    nextFrame = frame_count[ anim ] - 1;
                }
            }

            // Position inside the current frame, since anim_process returned time / tpf. Offsets
            // then move linearly: ox 10, next 20, tpf 100 and t 25 give 10 + 10 * 25 / 100 = 12.
            // Only offsets interpolate; tiles come from the current frame, and the next frame must
            // have the same part count.
            final int t = last_anim_time % tpf[ anim ];

            // Mirroring negates x offsets about x, and draw_frame_no_center_mirrored then shifts
            // each tile left by its drawn width so x acts as its right edge.
            if( mirror ) {
                for( int i = part_count[ anim ]; --i >= 0; ) {
                    if( tile_id[ anim ][ frame ][ i ] < 0 ) continue;
                    draw_frame_no_center_mirrored(
                            g,
                            x - ( ox[ anim ][ frame ][ i ] + ( ( ( ox[ anim ][ nextFrame ][ i ] - ox[ anim ][ frame ][ i ] ) * t ) / tpf[ anim ] ) ),
                            y + ( oy[ anim ][ frame ][ i ] + ( ( ( oy[ anim ][ nextFrame ][ i ] - oy[ anim ][ frame ][ i ] ) * t ) / tpf[ anim ] ) ),
                            tile_id[ anim ][ frame ][ i ] );
                }
            } else {
                for( int i = part_count[ anim ]; --i >= 0; ) {
                    if( tile_id[ anim ][ frame ][ i ] < 0 ) continue;
                    draw_frame_no_center(
                                   g,
                                   x + ( ox[ anim ][ frame ][ i ] + ( ( ( ox[ anim ][ nextFrame ][ i ] - ox[ anim ][ frame ][ i ] ) * t ) / tpf[ anim ] ) ),
                                   y + ( oy[ anim ][ frame ][ i ] + ( ( ( oy[ anim ][ nextFrame ][ i ] - oy[ anim ][ frame ][ i ] ) * t ) / tpf[ anim ] ) ),
                                   tile_id[ anim ][ frame ][ i ] );
                }
            }
        } else { // --- NOT LERPED ---
            if( mirror ) {
                for( int i = part_count[ anim ]; --i >= 0; ) {
                    if( tile_id[ anim ][ frame ][ i ] < 0 ) continue;
                    draw_frame_no_center_mirrored( g, x - ox[ anim ][ frame ][ i ], y + oy[ anim ][ frame ][ i ], tile_id[ anim ][ frame ][ i ] );
                }
            } else {
                for( int i = part_count[ anim ]; --i >= 0; ) {
                    if( tile_id[ anim ][ frame ][ i ] < 0 ) continue;
                    draw_frame_no_center( g, x + ox[ anim ][ frame ][ i ], y + oy[ anim ][ frame ][ i ], tile_id[ anim ][ frame ][ i ] );
                }
            }
        }
    }

    /**
     * Draws only parts with negative ids, last to first, passing each one's primitive index and
     * color from ox and oy.
     */
    public final void paint_primitive( Graphics g, int x, int y, int anim, int frame, int zoom_ox, int zoom_oy, int flags ) {
        for( int i = part_count[ anim ]; --i >= 0; ) {
            if( tile_id[ anim ][ frame ][ i ] >= 0 ) continue;
            draw_primitive( g, tile_id[ anim ][ frame ][ i ], ox[ anim ][ frame ][ i ], oy[ anim ][ frame ][ i ], x, y, zoom_ox, zoom_oy, flags );
        }

        return;
    }

    /**
     * Zoom values are fixed point with 1024 meaning 1.0, computed as (p * zoom) >> 10, so zoom 512
     * turns 40 into 20; zero leaves a parameter unscaled. The clip is reset to the screen before
     * the translation to (x, y), and the translation is undone at the end.
     */
    private final void draw_primitive( Graphics g, int type, int id, int color, int x, int y, int zoom_ox, int zoom_oy, int flags ) {
        int p5   = 0,
            p1,
            p0,
            p2,
            p3,
            p4  = 0;

        g.setClip( 0, 0, MainMIDlet.Screen_width, MainMIDlet.Screen_height );

        g.setColor( color );

        // Clears the two lowest bits and keeps 20 bits, so flags of 1 to 3 become 0 and skip the
        // block below; for arcs the remaining value is subtracted from the start angle p3.
        flags &= 0xFFFFC;

        // Unwrap primitive
        p0 = primitive[ id ][ 0 ];
        p1 = primitive[ id ][ 1 ];
        p2 = primitive[ id ][ 2 ];
        p3 = primitive[ id ][ 3 ];

        // Types -4 to -6, the triangle and both arcs, have a fifth parameter.
        if( type <= PRIMITIVE_TRIANGLE ) {
            p4 = primitive[ id ][ 4 ];
        }

        // Arcs use p2 for both radii, so p5 starts equal to p2; zoom_ox scales only p2 and
        // zoom_oy only p5.
        if( type <= PRIMITIVE_ARC_DRAW ) {
            p5 = p2;

        } else if( type == PRIMITIVE_TRIANGLE ) {
            p5 = primitive[ id ][ 5 ];
        }

        g.translate( x, y );

        if( zoom_ox != 0 ) {
            p0 = ( p0 * zoom_ox ) >> 10;
            // X values (p0, p2, and p4 for triangles) scale with zoom_ox and y values with zoom_oy;
            // arc parameters p3 and p4 are never scaled.
            if( type != PRIMITIVE_TRIANGLE ) { // every type but the triangle
                p2 = ( p2 * zoom_ox ) >> 10;

            } else { // type == -4 [PRIMITIVE_TRIANGLE]
                p2 = ( p2 * zoom_ox ) >> 10;
                p4 = ( p4 * zoom_ox ) >> 10;

            }
        }

        if( zoom_oy != 0 ) {
            p1 = ( p1 * zoom_oy ) >> 10;
            if( type >= PRIMITIVE_RECT_FILL ) { // -1, -2 or -3
                p3 = ( p3 * zoom_oy ) >> 10;

            } else if( type == PRIMITIVE_TRIANGLE ) {
                p3 = ( p3 * zoom_oy ) >> 10;
            }

            p5 = ( p5 * zoom_oy ) >> 10;
        }

        if( flags != 0 ) {
            if( type == PRIMITIVE_LINE ) { // -1
                {
                    int temp = p2 * PRIMITIVE_X0;
                    p2 = ( temp + p3 * PRIMITIVE_Y0 ) >> 10;
                    p3 = ( p3 * PRIMITIVE_X0 + temp ) >> 10;
                }

            } else if( type == PRIMITIVE_TRIANGLE ) { // type == -4 [TRIANGLE_PRIMITIVE]
                {
                    int temp = p2 * PRIMITIVE_X0;
                    p2 = ( temp + p3 * PRIMITIVE_Y0 ) >> 10;
                    p3 = ( p3 * PRIMITIVE_X0 + temp ) >> 10;
                }

                {
                    int temp = p4 * PRIMITIVE_X0;
                    p4 = ( temp + p5 * PRIMITIVE_Y0 ) >> 10;
                    p5 = ( p5 * PRIMITIVE_X0 + temp ) >> 10;
                }

            } else if( type <= PRIMITIVE_ARC_DRAW ) { // type == -5 or -6 [PRIMITIVE_ARC_FILL & PRIMITIVE_ARC_DRAW]
                p3 -= flags;
            }

            {
                int temp = p0 * PRIMITIVE_X0;
                p0 = ( temp + p1 * PRIMITIVE_Y0 ) >> 10;
                p1 = ( p1 * PRIMITIVE_X0 + temp ) >> 10;
            }
        }

        // Arcs are stored as center and radius, while drawArc and fillArc take a bounding box:
        // center (50,40) with radius 10 becomes a box at (40,30) sized 20x20.
        if( type <= PRIMITIVE_ARC_DRAW ) { // type == -5 or -6 [PRIMITIVE_ARC_FILL & PRIMITIVE_ARC_DRAW]
            p0 -= p2;
            p1 -= p5;
            p5 <<= 1;
            p2 <<= 1;
        }

        // Unknown types reach the default case and draw nothing, though the color and clip were
        // already set.
        if( type == PRIMITIVE_LINE ) { // -1

            g.drawLine( p0, p1, p2, p3 );

        } else if( type == PRIMITIVE_RECT_FILL ) { // -3

            g.fillRect( p0, p1, p2, p3 );

        } else {

            switch( type ) {
                case PRIMITIVE_ARC_FILL:
                    g.fillArc(  p0, p1, p2, p5, p3, p4 );
                    break;

                case PRIMITIVE_RECT_DRAW:
                    g.drawRect( p0, p1, p2, p3 );
                    break;

                case PRIMITIVE_ARC_DRAW:
                    g.drawArc( p0, p1, p2, p5, p3, p4 );
                    break;

                case PRIMITIVE_TRIANGLE: // -4
                    g.fillTriangle( p0, p1, p2, p3, p4, p5 );
                    break;

                default:
                    break;
            }
        }

        g.translate( -x, -y );
    }

    /**
     * The frame argument is a tile index. Centers, when present, are subtracted so the tile's
     * center lands on (x, y); the clip is reset to 4095 pixels from the current translated origin.
     */
    public final void draw_frame( Graphics g, int x, int y, int frame ) {
        if( ( format & FORMAT_HAS_CENTERS ) != 0 ) {
            x -= center_x[ frame ];
            y -= center_y[ frame ];
        }

        g.setClip( 0, 0, 4095, 4095 );
        g.drawRegion( img, this.x[ frame ], this.y[ frame ], width[ frame ], height[ frame ], TRANSFORM_CONVERSION[ transform[ frame ] ], x, y, 0 );

        return;
    }

    /**
     * When bit 2 is set (codes 2, 3, 6 and 7) the tile is drawn rotated a quarter turn, so its
     * drawn width is its stored height.
     */
    public final void draw_frame_no_center_mirrored( Graphics g, int x, int y, int frame ) {
        x -= ( ( ( transform[ frame ] & TRANSFORM_ROT90 ) != 0 ) ? height[ frame ] : width[ frame ] );

        g.drawRegion( img, this.x[ frame ], this.y[ frame ], width[ frame ], height[ frame ], TRANSFORM_CONVERSION_MIRROR[ transform[ frame ] ^ TRANSFORM_MIRROR ], x, y, 0 );
        return;
    }

    /**
     * Applies no center and leaves the clip as it is; paint uses this for unmirrored parts.
     */
    public final void draw_frame_no_center( Graphics g, int x, int y, int frame ) {
        g.drawRegion( img, this.x[ frame ], this.y[ frame ], width[ frame ], height[ frame ], TRANSFORM_CONVERSION[ transform[ frame ] ], x, y, 0 );
        return;
    }

    /**
     * Same as draw_frame but keeps the caller's clip.
     */
    public final void draw_frame_no_clip( Graphics g, int x, int y, int frame ) {
        if( ( format & FORMAT_HAS_CENTERS ) != 0 ) {
            x -= center_x[ frame ];
            y -= center_y[ frame ];
        }

        g.drawRegion( img, this.x[ frame ], this.y[ frame ], width[ frame ], height[ frame ], TRANSFORM_CONVERSION[ transform[ frame ] ], x, y, 0 );
        return;
    }

    /**
     * The transform argument replaces the stored one and must be an internal code from 0 to 7,
     * since it indexes TRANSFORM_CONVERSION.
     */
    public final void draw_frame_transform( Graphics g, int x, int y, int frame, int transform ) {
        if( ( format & FORMAT_HAS_CENTERS ) != 0 ) {
            x -= center_x[ frame ];
            y -= center_y[ frame ];
        }

        g.setClip( 0, 0, 4095, 4095 );
        g.drawRegion( img, this.x[ frame ], this.y[ frame ], width[ frame ], height[ frame ], TRANSFORM_CONVERSION[ transform ], x, y, 0 );

        return;
    }

    /**
     * Clips to the tile's rectangle at (x, y) and draws the whole sheet shifted so the tile's
     * corner lands there; no transform or center applies, and the clip stays set afterwards.
     */
    public final void draw_frame_fast( Graphics g, int x, int y, int frame ) {
        g.setClip( x, y, width[ frame ], height[ frame ] );
        g.drawImage( img, x - this.x[ frame ], y - this.y[ frame ], 0 );
    }


    public static void set_graphics( Graphics g ) {
    }

}
