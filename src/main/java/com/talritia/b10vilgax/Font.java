package com.talritia.b10vilgax;

/**
 * MIDP font type of the port. The game draws all text with its own bitmap fonts, so this class is
 * only the type of Utils.font_small.
 */
public class Font
{
}
