package com.dalrator.sdk.helpers;

import android.graphics.drawable.Drawable;

import com.dalrator.apps.theme.ThemeColors;

/**
 * The icons of one bottom tab of the home screen (selected and unselected
 * state), their size, and the text colour of the selected tab.
 */
public class HomeTabBarDrawable {
	public int selectColor = ThemeColors.colorCrimson;
	private Drawable select;
	private Drawable unselect;
	private int w;
	private int h;

	public Drawable getSelect() {
		return select;
	}

	public void setSelect(Drawable select) {
		this.select = select;
	}

	public Drawable getUnselect() {
		return unselect;
	}

	public void setUnselect(Drawable unselect) {
		this.unselect = unselect;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}
}
