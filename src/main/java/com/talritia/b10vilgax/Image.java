/*
 * Wraps an Android Bitmap as the game's image type and decodes images from assets or from PNG
 * bytes. Every decode goes through options(), which turns off density scaling and asks for
 * ARGB_8888, so a bitmap keeps its file's pixel size. Asset loading reads through
 * MainMIDlet.midlet, so onCreate must have run first; any failure is printed and gives null, which
 * Graphics.drawImage and drawRegion skip.
 */
package com.talritia.b10vilgax;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * MIDP image of the port: an immutable Bitmap, decoded at its own pixel size.
 */
public class Image
{
	/**
	 * Package-visible so Graphics can hand it straight to the Canvas.
	 */
	final Bitmap bitmap;

	public Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}

	/** Decodes an asset, such as "mid/touchJoy.png". */
	public static Image createImage(String name)
	{
		Bitmap bitmap = decode(name);
		return bitmap == null ? null : new Image(bitmap);
	}

	/**
	 * Decodes an asset made for an 800 px tall background and divides its size by f, as Menu does
	 * with its title offsets.
	 */
	public static Image createImage(String name, float f)
	{
		Bitmap bitmap = decode(name);
		if (bitmap == null)
		{
			return null;
		}
		// Truncated, with a floor of 1: a 300 px wide asset with f 2.5 gives 120, and a 1 px asset
		// with f 4 gives 1 rather than 0.
		int w = Math.max(1, (int) (bitmap.getWidth() / f));
		int h = Math.max(1, (int) (bitmap.getHeight() / f));
		return new Image(Bitmap.createScaledBitmap(bitmap, w, h, true));
	}

	/** Decodes an asset scaled to exactly width by height. */
	public static Image createImage(String name, int width, int height, boolean filter)
	{
		Bitmap bitmap = decode(name);
		return bitmap == null ? null : new Image(Bitmap.createScaledBitmap(bitmap, width, height, filter));
	}

	/**
	 * Decodes PNG data. Utils.pallettize renames an alternative palette chunk to PLTE and leaves
	 * its checksum, which MIDP decoders did not check, so each chunk's CRC is set anew first.
	 * Gives null when the data does not decode.
	 */
	public static Image createImage(byte[] data, int offset, int length)
	{
		try
		{
			// The bytes are copied, so the CRC patching never changes the caller's array.
			byte[] png = new byte[length];
			System.arraycopy(data, offset, png, 0, length);
			CRC32 crc = new CRC32();
			// PNG layout: an 8-byte signature, then chunks of a 4-byte length, a 4-byte type, the
			// data and a 4-byte CRC over type and data; the loop stops when fewer than 12 bytes
			// are left for a chunk's frame.
			for (int pos = 8; pos + 12 <= length; )
			{
				int size = ((png[pos] & 0xFF) << 24) | ((png[pos + 1] & 0xFF) << 16) | ((png[pos + 2] & 0xFF) << 8) | (png[pos + 3] & 0xFF);
				// A length with its top bit set, or a chunk running past the end, stops the
				// patching and leaves the rest as it is.
				if (size < 0 || pos + 12 + size > length)
				{
					break;
				}
				crc.reset();
				crc.update(png, pos + 4, size + 4);
				int value = (int) crc.getValue();
				int at = pos + 8 + size;
				png[at] = (byte) (value >>> 24);
				png[at + 1] = (byte) (value >>> 16);
				png[at + 2] = (byte) (value >>> 8);
				png[at + 3] = (byte) value;
				// Example: a 13-byte IHDR at 8 gets its CRC at 29 to 32, and the next chunk starts
				// at 33.
				pos += 12 + size;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, length, options());
			return bitmap == null ? null : new Image(bitmap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(String name)
	{
		try
		{
			InputStream in = MainMIDlet.midlet.getResourceAsStream(name);
			try
			{
				return BitmapFactory.decodeStream(in, null, options());
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static BitmapFactory.Options options()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}
}
