/*
 * Checks the drawing and storage layer the game rests on: Graphics anchoring, clipping and region
 * transforms, sprite painting from a hand-built sprite index, palette swapping in a PNG, the
 * record store, and the game's own save of the cheats. Each drawing test paints into a 20 by 20
 * ARGB bitmap through a shared Graphics and reads the pixels back with bounds. Tests that need
 * resources or storage set MainMIDlet.midlet first.
 */
package com.talritia.b10vilgax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** The drawing and saving rules that the game rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest
{
	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh, fully
	 * transparent bitmap.
	 */
	private final Bitmap screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
	private final Graphics g = new Graphics(new Canvas(screen));

	/**
	 * A solid image of the given size and colour.
	 */
	private static Image filled(int w, int h, int color)
	{
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return new Image(b);
	}

	/** The top-left and bottom-right pixels that hold the colour, as {x0, y0, x1, y1}. */
	private int[] bounds(int color)
	{
		// Starts inverted so that any hit narrows it. A colour that is never found leaves {99, 99,
		// -1, -1}, and the tests compare against that to assert nothing was drawn.
		int[] r = { 99, 99, -1, -1 };
		for (int y = 0; y < 20; y++)
		{
			for (int x = 0; x < 20; x++)
			{
				if (screen.getPixel(x, y) == color)
				{
					r[0] = Math.min(r[0], x);
					r[1] = Math.min(r[1], y);
					r[2] = Math.max(r[2], x);
					r[3] = Math.max(r[3], y);
				}
			}
		}
		return r;
	}

	@Test
	public void drawImageAnchorsPlaceTheImage()
	{
		Image img = filled(4, 2, Color.RED);
		// Anchor 0 puts the top-left at (10, 10), so the 4 by 2 image covers x 10 to 13 and y 10
		// to 11.
		g.drawImage(img, 10, 10, 0);
		assertArrayEquals(new int[] { 10, 10, 13, 11 }, bounds(Color.RED));
		screen.eraseColor(0);
		g.drawImage(img, 10, 10, 3); // HCENTER | VCENTER
		// Centred, x runs from 10 - 2 = 8 to 11 and y from 10 - 1 = 9 to 10.
		assertArrayEquals(new int[] { 8, 9, 11, 10 }, bounds(Color.RED));
		screen.eraseColor(0);
		g.drawImage(img, 10, 10, 8); // RIGHT alone: the top stays at y
		assertArrayEquals(new int[] { 6, 10, 9, 11 }, bounds(Color.RED));
		screen.eraseColor(0);
		g.drawImage(img, 10, 10, 8 | 32); // RIGHT | BOTTOM
		assertArrayEquals(new int[] { 6, 8, 9, 9 }, bounds(Color.RED));
	}

	@Test
	public void setClipReplacesTheClipUnderTheTranslation()
	{
		// setClip takes translated coordinates: with the origin at (5, 5), the clip (0, 0, 3, 3)
		// covers screen pixels 5 to 7. getClipX reports 0 under the translation and 5 once the
		// translation is undone.
		g.translate(5, 5);
		g.setClip(0, 0, 3, 3);
		g.setColor(0xFF0000);
		g.fillRect(-5, -5, 20, 20);
		assertArrayEquals(new int[] { 5, 5, 7, 7 }, bounds(Color.RED));
		assertEquals(0, g.getClipX());
		g.translate(-5, -5);
		assertEquals(5, g.getClipX());

		// clipRect intersects: (2, 2, 10, 10) with (8, 0, 10, 5) leaves x 8 to 12 and y 2 to 5,
		// reported as (8, 2, 4, 3).
		g.setClip(2, 2, 10, 10);
		g.clipRect(8, 0, 10, 5);
		assertArrayEquals(new int[] { 8, 2, 4, 3 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		// A negative width must clip everything, so no blue pixel is drawn.
		g.setClip(0, 0, -1, 4);
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 20, 20);
		assertEquals(-1, bounds(Color.BLUE)[2]);
	}

	@Test
	public void drawRegionTurnsAsMidpSprites()
	{
		// A 2 by 3 region whose top-left (A), top-right (B) and bottom-left (C) pixels differ.
		Bitmap src = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.GRAY);
		src.setPixel(1, 1, Color.RED);
		src.setPixel(2, 1, Color.GREEN);
		src.setPixel(1, 3, Color.BLUE);
		Image img = new Image(src);
		// Where A, B and C land for NONE, MIRROR_ROT180, MIRROR, ROT180, MIRROR_ROT270, ROT90,
		// ROT270 and MIRROR_ROT90: the turned ones fill a 3 by 2 box.
		int[][] expected = {
			{ 0, 0, 1, 0, 0, 2 },
			{ 0, 2, 1, 2, 0, 0 },
			{ 1, 0, 0, 0, 1, 2 },
			{ 1, 2, 0, 2, 1, 0 },
			{ 0, 0, 0, 1, 2, 0 },
			{ 2, 0, 2, 1, 0, 0 },
			{ 0, 1, 0, 0, 2, 1 },
			{ 2, 1, 2, 0, 0, 1 },
		};
		// Transform t runs 0 to 7 in the order of MIDP's Sprite constants; the first four keep the
		// 2 by 3 box, and the rest turn it to 3 by 2.
		for (int t = 0; t < 8; t++)
		{
			screen.eraseColor(0);
			g.drawRegion(img, 1, 1, 2, 3, t, 10, 10, 0);
			int[] e = expected[t];
			assertEquals("A, transform " + t, Color.RED, screen.getPixel(10 + e[0], 10 + e[1]));
			assertEquals("B, transform " + t, Color.GREEN, screen.getPixel(10 + e[2], 10 + e[3]));
			assertEquals("C, transform " + t, Color.BLUE, screen.getPixel(10 + e[4], 10 + e[5]));
			// The box's bottom-right pixel must be drawn and the pixels just right of it and just
			// below it must stay empty, which checks the turned size: the corner is (11, 12) for t
			// < 4 and (12, 11) otherwise.
			int right = t < 4 ? 11 : 12, bottom = t < 4 ? 12 : 11;
			assertEquals("box, transform " + t, 0, screen.getPixel(right + 1, bottom) | screen.getPixel(right, bottom + 1));
			assertTrue("box, transform " + t, screen.getPixel(right, bottom) != 0);
		}
	}

	@Test
	public void paintDrawsTheTilePartsAndPaintPrimitiveThePrimitiveParts()
	{
		// An index of one sprite, then its record: one 2 by 2 tile; one animation of one frame
		// whose parts are the tile at (1, 0) and a green filled rectangle (5, 5, 3, 3).
		byte[] imgz = { 1, 'T', 'E', 'S', 'T', 0, 7,
			0, 1, 0, 0, 2, 2,
			1, 1,
			0, 0, 100, 2, 1,
			0, 1, 0,
			(byte) 0xFD, 0, (byte) 0xFF, 0, 5, 5, 3, 3 };
		// Every resource request returns the table above, so imgz_init reads it as the sprite
		// index whatever name it asks for.
		MainMIDlet.midlet = new MainMIDlet()
		{
			@Override
			public InputStream getResourceAsStream(String name)
			{
				return new ByteArrayInputStream(imgz);
			}
		};
		// The screen size is set to the bitmap's 20 by 20.
		MainMIDlet.Screen_width = MainMIDlet.Screen_height = 20;
		AnimatedSprite.imgz_init();
		AnimatedSprite sprite = new AnimatedSprite("TEST", filled(2, 2, Color.RED));

		// paint draws only the tile part: the tile at offset (1, 0) from (10, 10) covers x 11 to
		// 12 and y 10 to 11, and the green rectangle is left out.
		sprite.paint(g, 10, 10, 0, 0);
		assertArrayEquals(new int[] { 11, 10, 12, 11 }, bounds(Color.RED));
		assertArrayEquals(new int[] { 99, 99, -1, -1 }, bounds(Color.GREEN));
		screen.eraseColor(0);
		// paint_primitive draws only the rectangle at its own (5, 5, 3, 3), covering 5 to 7, with
		// no tile.
		sprite.paint_primitive(g, 0, 0, 0, 0, 0, 0, 0);
		assertArrayEquals(new int[] { 5, 5, 7, 7 }, bounds(Color.GREEN));
		assertArrayEquals(new int[] { 99, 99, -1, -1 }, bounds(Color.RED));
	}

	/**
	 * Writes one PNG chunk as the format lays it out: length, type, data, then the CRC32 of type
	 * and data.
	 */
	private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception
	{
		out.writeInt(data.length);
		byte[] head = type.getBytes("ISO-8859-1");
		out.write(head);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(head);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

	@Test
	public void alternativePaletteDecodesAfterPallettize() throws Exception
	{
		// A 1 by 1 paletted PNG, red in its PLTE and blue in its first alternative palette.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The PNG signature.
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// IHDR: width 1, height 1, bit depth 8 and colour type 3 (paletted), then default
		// compression, filter and interlace.
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, 8, 3, 0, 0, 0 });
		chunk(out, "PLTE", new byte[] { (byte) 255, 0, 0 });
		// The alternative palette sits in a chunk whose lower-case first letter marks it
		// ancillary, so a PNG decoder skips it until pallettize renames it.
		chunk(out, "javo", new byte[] { 0, 0, (byte) 255 });
		Deflater deflater = new Deflater();
		// The image data is one scanline, filter byte 0 and palette index 0, deflated with zlib
		// headers.
		deflater.setInput(new byte[] { 0, 0 });
		deflater.finish();
		byte[] idat = new byte[64];
		int n = deflater.deflate(idat);
		chunk(out, "IDAT", java.util.Arrays.copyOf(idat, n));
		chunk(out, "IEND", new byte[0]);
		byte[] png = bytes.toByteArray();

		// Index -1 keeps the PLTE colour and index 0 takes the first alternative palette; each
		// call gets its own copy of the bytes.
		byte[] own = Utils.pallettize(png.clone(), -1);
		assertEquals(Color.RED, Image.createImage(own, 0, own.length).bitmap.getPixel(0, 0));
		byte[] other = Utils.pallettize(png.clone(), 0);
		Image img = Image.createImage(other, 0, other.length);
		assertNotNull("the renamed palette decodes", img);
		assertEquals(Color.BLUE, img.bitmap.getPixel(0, 0));
	}

	@Test
	public void recordIsReadBackAfterReopening() throws Exception
	{
		// Set before any store is opened.
		MainMIDlet.midlet = Robolectric.buildActivity(MainMIDlet.class).get();
		try
		{
			// Opening a missing store without create must throw RecordStoreNotFoundException.
			RecordStore.openRecordStore("missing", false);
			fail("a missing store opens only when created");
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		RecordStore rs = RecordStore.openRecordStore("gamerec", true);
		assertEquals(0, rs.getNumRecords());
		// addRecord stores bytes 1 to 3 of the array, and the first record's id is 0.
		assertEquals(0, rs.addRecord(new byte[] { 9, 1, 2, 3 }, 1, 3));
		rs.closeRecordStore();

		rs = RecordStore.openRecordStore("gamerec", true);
		assertEquals(1, rs.getNumRecords());
		byte[] data = rs.getRecord(0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, data);
		// The array from getRecord is changed and written back with setRecord, and the change must
		// survive closing and reopening.
		data[0] = 7;
		rs.setRecord(0, data, 0, 3);
		rs.closeRecordStore();

		assertArrayEquals(new byte[] { 7, 2, 3 }, RecordStore.openRecordStore("gamerec", false).getRecord(0));
	}

	@Test
	public void theCheatsAreReadBackAsTheyWereSaved()
	{
		MainMIDlet.midlet = Robolectric.buildActivity(MainMIDlet.class).get();
		// A fresh slot table and recordset_update(true) run before the cheats are written.
		Utils.game_slot = new boolean[Utils.GAME_SLOTS_CANT];
		Utils.recordset_update(true);
		boolean[] saved = { false, true, false, true, true };
		Utils.cheats = saved.clone();
		Utils.recordset_dataGameWrite(true);
		// The cheats are cleared in memory, so only the read can bring the saved values back.
		Utils.cheats = new boolean[Utils.CHEAT_COUNT];
		Utils.recordset_dataGameRead(true);
		assertArrayEquals(saved, Utils.cheats);
	}
}
