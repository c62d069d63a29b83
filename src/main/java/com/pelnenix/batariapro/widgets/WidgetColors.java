/*
 * Maps a widget theme style resource id to a pair of ARGB colours used as gradient start and end.
 * The standard themes repeat one colour twice, giving a flat fill, while the premium arrays hold
 * two different colours.
 */
package com.pelnenix.batariapro.widgets;

import com.pelnenix.batariapro.R;

public class WidgetColors {

	/**
	 * Returned for Theme_Styled and for any unmatched style; it holds the same colour pair as
	 * theme1.
	 */
	public static int[] themeBase = new int[] {0xff5677fc, 0xff5677fc}; // base theme gradient background
	
	public static int[] theme1 = new int[] {0xff5677fc, 0xff5677fc};
	public static int[] theme2 = new int[] {0xff03a9f4, 0xff03a9f4};
	public static int[] theme3 = new int[] {0xff009688, 0xff009688};
	public static int[] theme4 = new int[] {0xff259b24, 0xff259b24};
	
	public static int[] theme5 = new int[] {0xffff9800, 0xffff9800};
	public static int[] theme6 = new int[] {0xffff5722, 0xffff5722};
	public static int[] theme7 = new int[] {0xffe51c23, 0xffe51c23};
	public static int[] theme8 = new int[] {0xffe91e63, 0xffe91e63};

	public static int[] theme9 = new int[] {0xff673ab7, 0xff673ab7};
	public static int[] theme10 = new int[] {0xff444444, 0xff444444};
	
	
	/**
	 * Each premium pair has two different colours, so it yields a real gradient rather than a flat
	 * fill.
	 */
	public static int[] themePremium1 = new int[] {0xffd093fa, 0xff272f7a};
	public static int[] themePremium2 = new int[] {0xff073f52, 0xffb2ac1f};
	public static int[] themePremium3 = new int[] {0xffb2ac1f, 0xffd0944b};
	public static int[] themePremium4 = new int[] {0xff0c5559, 0xff175441};
	public static int[] themePremium5 = new int[] {0xff5a312e, 0xffd0a326};
	public static int[] themePremium6 = new int[] {0xff7a5d7e, 0xffcdc73b};
	

	/**
	 * Returns the shared static array itself, so a caller that writes into the result changes that
	 * theme's colours for every later call. An unknown style id falls through to the default case
	 * and gets themeBase.
	 */
	public static int[] getWidgetColors(int style) { // get gradient according to current theme
		
		switch (style) {
		case R.style.Theme_Styled:
				return themeBase;

		case R.style.Theme_1:
				return theme1;
							
		case R.style.Theme_2:
				return theme2;

		case R.style.Theme_3:
				return theme3;
				
		case R.style.Theme_4:
				return theme4;
				
		case R.style.Theme_5:
				return theme5;
		case R.style.Theme_6:
				return theme6;
		case R.style.Theme_7:
		return theme7;
		case R.style.Theme_8:
		return theme8;
		case R.style.Theme_9:
		return theme9;
		case R.style.Theme_10:
		return theme10;
		default:
		return themeBase;
		}
	}
}
