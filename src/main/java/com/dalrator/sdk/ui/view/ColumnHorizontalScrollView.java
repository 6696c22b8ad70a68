package com.dalrator.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The horizontally scrolling bar of column tabs (tab1 tab2 tab3 ...) at the
 * top of a paged screen. setParam tells it the row of tabs it scrolls and the
 * two shades at its ends; a shade shows while there are more tabs hidden on
 * its side, and both hide when all the tabs fit.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private Activity activity;
	private int screenWidth;
	private View content;
	private ImageView leftShade;
	private ImageView rightShade;
	private View column;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param activity the screen's activity
	 * @param screenWidth width of the screen
	 * @param content the row of tabs inside this view
	 * @param leftShade shade shown when tabs are hidden on the left (or null)
	 * @param rightShade shade shown when tabs are hidden on the right (or null)
	 * @param column the bar that holds this view
	 */
	public void setParam(Activity activity, int screenWidth, View content,
			ImageView leftShade, ImageView rightShade, View column) {
		this.activity = activity;
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		this.column = column;
		showOrHideShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showOrHideShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showOrHideShades();
	}

	private void showOrHideShades() {
		if (activity == null || activity.isFinishing() || content == null) {
			return;
		}
		// what can be seen of the row: this view, or the screen right of the bar
		int visibleWidth = getWidth();
		if (visibleWidth <= 0) {
			visibleWidth = screenWidth - (column != null ? column.getLeft() : 0);
		}
		int contentWidth = content.getWidth();
		if (contentWidth <= visibleWidth) {
			setShade(leftShade, false);
			setShade(rightShade, false);
			return;
		}
		int scrollX = getScrollX();
		setShade(leftShade, scrollX > 0);
		setShade(rightShade, scrollX + visibleWidth < contentWidth);
	}

	private static void setShade(ImageView shade, boolean visible) {
		if (shade != null) {
			shade.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
