/*
 * Named theme colours, each an ARGB int with alpha FF, so every colour is fully opaque; other
 * classes read them directly, e.g. gray subtitles and the crimson selected tab.
 */
package com.dalrator.apps.theme;

/** The named colours of this app's theme (ARGB). */
public class ThemeColors {
	/**
	 * These are static but not final, so an assignment at runtime changes the colour for every
	 * later reader.
	 */
	public static int colorWhite = 0xFFFFFFFF;
	public static int colorIvory = 0xFFFFFFF0;
	public static int colorSilver = 0xFFC0C0C0;
	public static int colorLightGray = 0xFFD3D3D3;
	public static int colorGray = 0xFF808080;
	public static int colorSlateGray = 0xFF708090;
	public static int colorBlue = 0xFF1E90FF;
	public static int colorGreen = 0xFF2E8B57;
	public static int colorEmerald = 0xFF50C878;
	public static int colorOliveGreen = 0xFF6B8E23;
	public static int colorRed = 0xFFFF0000;
	public static int colorCrimson = 0xFFDC143C;
	public static int colorBrick = 0xFFB22222;
	public static int colorOrangeRed = 0xFFFF4500;
	public static int colorOrange = 0xFFFFA500;
	public static int colorDarkOrange = 0xFFFF8C00;
	public static int colorTangerine = 0xFFF28500;
	public static int colorPink = 0xFFFFC0CB;
}
