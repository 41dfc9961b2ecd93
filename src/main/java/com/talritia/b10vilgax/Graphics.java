/*
 * Maps MIDP-style drawing calls onto an Android Canvas, keeping the translation and the clip as
 * plain ints in surface coordinates and adding tx and ty to every point itself. setCanvas must run
 * before drawing on a new Canvas, and the constructor does this; it saves the Canvas state so that
 * setClip can later restore to that point and lay a fresh clip. The Canvas's own matrix and clip
 * are changed only briefly inside drawRegion, between a save and a restore. drawImage and
 * drawRegion both place their box through anchorX and anchorY.
 */
package com.talritia.b10vilgax;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * MIDP drawing on an Android Canvas, one surface pixel per unit. The translation and the clip are
 * kept here in surface coordinates: setClip replaces the clip, which Canvas can only do by
 * restoring the state saved when the Canvas was set.
 */
public class Graphics
{
	/**
	 * Anchor bits read by anchorX and anchorY; LEFT and TOP need no constant because a clear bit
	 * already means them.
	 */
	public static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	/**
	 * drawRegion's eight transforms, indexed by their MIDP Sprite values. A source point (u, v) of
	 * a w by h region goes to X = a*u + b*v + cw*w + ch*h, Y = d*u + e*v + fw*w + fh*h, with each
	 * row {a, b, cw, ch, d, e, fw, fh}.
	 */
	private static final int[][] TRANSFORMS = {
		{ 1, 0, 0, 0, 0, 1, 0, 0 },   // NONE
		{ 1, 0, 0, 0, 0, -1, 0, 1 },  // MIRROR_ROT180
		{ -1, 0, 1, 0, 0, 1, 0, 0 },  // MIRROR
		{ -1, 0, 1, 0, 0, -1, 0, 1 }, // ROT180
		{ 0, 1, 0, 0, 1, 0, 0, 0 },   // MIRROR_ROT270
		{ 0, -1, 0, 1, 1, 0, 0, 0 },  // ROT90
		{ 0, 1, 0, 0, -1, 0, 1, 0 },  // ROT270
		{ 0, -1, 0, 1, -1, 0, 1, 0 }, // MIRROR_ROT90
	};

	/**
	 * base is the save count that canvas.save() returned in setCanvas or the last setClip;
	 * restoreToCount(base) drops every clip laid on since then.
	 */
	private Canvas canvas;
	private int base;
	private int tx, ty;
	/**
	 * The clip in surface coordinates, already translated; setClip and clipRect clamp its width
	 * and height so they are never negative.
	 */
	private int cx, cy, cw, ch;

	/**
	 * One Paint serves fills and strokes, so each draw sets its style first; imagePaint has
	 * filtering off, so scaled bitmaps are sampled from the nearest pixel.
	 */
	private final Paint paint = new Paint();
	private final Paint imagePaint = new Paint();
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	/**
	 * Reused by every drawRegion call so no matrix or array is allocated per draw.
	 */
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];

	public Graphics(Canvas canvas)
	{
		// Stroke width 0 is Android's hairline, one pixel wide; the colour starts as opaque black.
		paint.setAntiAlias(false);
		paint.setStrokeWidth(0);
		paint.setColor(0xFF000000);
		imagePaint.setFilterBitmap(false);
		setCanvas(canvas);
	}

	public void setCanvas(Canvas canvas)
	{
		this.canvas = canvas;
		// The state is saved before any clip is laid, so setClip can always return to an unclipped
		// Canvas; the clip starts as the whole canvas.
		base = canvas.save();
		tx = ty = 0;
		cx = cy = 0;
		cw = canvas.getWidth();
		ch = canvas.getHeight();
	}

	/** The high byte is ignored, as in MIDP. */
	public void setColor(int rgb)
	{
		// Alpha is forced to opaque: setColor(0x00FF0000) gives 0xFFFF0000.
		paint.setColor(0xFF000000 | rgb);
	}

	public void translate(int x, int y)
	{
		// Translations add up: translate(10, 0) twice gives tx 20. The stored clip does not move,
		// so getClipX then reports 20 less.
		tx += x;
		ty += y;
	}

	public int getTranslateX()
	{
		return tx;
	}

	public int getTranslateY()
	{
		return ty;
	}

	/** Replaces the clip; a negative size gives an empty clip. */
	public void setClip(int x, int y, int width, int height)
	{
		// The clip is fixed on the surface when it is set, so a later translate leaves it where it
		// is.
		cx = x + tx;
		cy = y + ty;
		cw = Math.max(width, 0);
		ch = Math.max(height, 0);
		// A Canvas clip can only shrink, so the old clip is dropped by restoring to base, and
		// saving again makes a new base for the next setClip.
		canvas.restoreToCount(base);
		base = canvas.save();
		canvas.clipRect(cx, cy, cx + cw, cy + ch);
	}

	/** Intersects the clip with the rectangle. */
	public void clipRect(int x, int y, int width, int height)
	{
		// Intersection in surface coordinates: a clip of 0,0,100,100 and clipRect(50, 50, 100,
		// 100) with no translation give left 50, right 100, so cw is 50; rectangles that do not
		// meet give right below left and so a width of 0.
		int left = Math.max(cx, x + tx);
		int top = Math.max(cy, y + ty);
		int right = Math.min(cx + cw, x + tx + width);
		int bottom = Math.min(cy + ch, y + ty + height);
		cx = left;
		cy = top;
		cw = Math.max(right - left, 0);
		ch = Math.max(bottom - top, 0);
		canvas.clipRect(cx, cy, cx + cw, cy + ch);
	}

	public int getClipX()
	{
		// Subtracting the translation reports the clip in the caller's current coordinates.
		return cx - tx;
	}

	public int getClipY()
	{
		return cy - ty;
	}

	public int getClipWidth()
	{
		return cw;
	}

	public int getClipHeight()
	{
		return ch;
	}

	public void fillRect(int x, int y, int width, int height)
	{
		if (width <= 0 || height <= 0)
		{
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x + tx, y + ty, x + tx + width, y + ty + height, paint);
	}

	/** The outline covers width + 1 by height + 1 pixels. */
	public void drawRect(int x, int y, int width, int height)
	{
		if (width < 0 || height < 0)
		{
			return;
		}
		// Four one-pixel strips: drawRect(0, 0, 2, 2) sets rows and columns 0 to 2, a 3 by 3
		// outline; a width of 0 still draws a vertical line of height + 1.
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y, 1, height + 1);
		fillRect(x + width, y, 1, height + 1);
	}

	/** Both end points are drawn. */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		paint.setStyle(Paint.Style.STROKE);
		// The half-pixel offsets put the hairline on pixel centres, so it falls on whole pixels;
		// the extra point makes sure the last pixel is set.
		canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
		canvas.drawPoint(x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
	}

	/** Angles in degrees, counter-clockwise from three o'clock. */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (width < 0 || height < 0)
		{
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		arc(new RectF(x + tx + 0.5f, y + ty + 0.5f, x + tx + width + 0.5f, y + ty + height + 0.5f), startAngle, arcAngle, false);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (width <= 0 || height <= 0)
		{
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		// Fills use pixel edges, so unlike drawArc no half-pixel offset is added.
		arc(new RectF(x + tx, y + ty, x + tx + width, y + ty + height), startAngle, arcAngle, true);
	}

	private void arc(RectF oval, int startAngle, int arcAngle, boolean useCenter)
	{
		// A sweep of 360 degrees or more either way draws the whole oval.
		if (Math.abs(arcAngle) >= 360)
		{
			canvas.drawOval(oval, paint);
		}
		else
		{
			// Canvas angles grow clockwise because y grows downward, so both angles are negated:
			// MIDP start 90 with arc 90 (top round to left) becomes start -90 with sweep -90.
			canvas.drawArc(oval, -startAngle, -arcAngle, useCenter, paint);
		}
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		Path path = new Path();
		path.moveTo(x1 + tx, y1 + ty);
		path.lineTo(x2 + tx, y2 + ty);
		path.lineTo(x3 + tx, y3 + ty);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	/** An anchor without a horizontal or vertical part counts as LEFT or TOP. */
	public void drawImage(Image img, int x, int y, int anchor)
	{
		if (img == null)
		{
			return;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		// The anchor is applied before the translation: a 40 px wide image at x 100 with HCENTER
		// starts at 80.
		x = anchorX(x, w, anchor) + tx;
		y = anchorY(y, h, anchor) + ty;
		// Source and destination are the same size, so the bitmap is drawn unscaled.
		src.set(0, 0, w, h);
		dst.set(x, y, x + w, y + h);
		canvas.drawBitmap(img.bitmap, src, dst, imagePaint);
	}

	/**
	 * Draws a width by height region of src at (x_src, y_src), turned by one of the eight MIDP
	 * Sprite transforms; the anchor places the turned box.
	 */
	public void drawRegion(Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		if (img == null || width <= 0 || height <= 0)
		{
			return;
		}
		// Transforms 4 to 7 swap the axes, so the placed box is height by width.
		boolean turned = transform >= 4;
		int bw = turned ? height : width;
		int bh = turned ? width : height;
		int x = anchorX(x_dest, bw, anchor) + tx;
		// Worked example, ROT90 (5) on a 10 by 4 region: the row gives X = -v + 4, Y = u, so
		// source (0, 0) lands at (4, 0) and (9, 3) at (1, 9), all inside the 4 by 10 box.
		int y = anchorY(y_dest, bh, anchor) + ty;
		// Masking with 7 keeps any transform value inside the table.
		int[] t = TRANSFORMS[transform & 7];
		// values is a row-major 3 by 3 matrix: the first row a, b and the x shift, the second d, e
		// and the y shift, and 0 0 1 for no perspective.
		values[0] = t[0];
		values[1] = t[1];
		values[2] = t[2] * width + t[3] * height;
		values[3] = t[4];
		values[4] = t[5];
		values[5] = t[6] * width + t[7] * height;
		values[6] = 0;
		values[7] = 0;
		values[8] = 1;
		matrix.setValues(values);
		// The save and restore undo both the box clip and the matrix, so the caller's clip and
		// coordinates hold afterwards; the clip keeps the drawing inside the turned box.
		canvas.save();
		canvas.clipRect(x, y, x + bw, y + bh);
		// Translate comes before concat, so the matrix turns source points first and the result is
		// then moved to (x, y).
		canvas.translate(x, y);
		canvas.concat(matrix);
		// The region is drawn at the origin at its own size; the matrix alone places it.
		src.set(x_src, y_src, x_src + width, y_src + height);
		dst.set(0, 0, width, height);
		canvas.drawBitmap(img.bitmap, src, dst, imagePaint);
		canvas.restore();
	}

	private static int anchorX(int x, int w, int anchor)
	{
		if ((anchor & HCENTER) != 0)
		{
			// w / 2 rounds down: an image 5 wide centred on x starts at x - 2.
			return x - w / 2;
		}
		return (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor)
	{
		if ((anchor & VCENTER) != 0)
		{
			return y - h / 2;
		}
		// BASELINE is handled like BOTTOM, as an image has no baseline of its own.
		return (anchor & (BOTTOM | BASELINE)) != 0 ? y - h : y;
	}
}
