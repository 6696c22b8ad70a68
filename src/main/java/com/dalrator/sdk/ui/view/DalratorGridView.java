package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all of its rows, for grids placed inside a scroll
 * view (photo pickers, menus on a scrolling page): it asks for as much
 * height as its rows need and leaves the scrolling to its parent.
 */
public class DalratorGridView extends GridView {

	public DalratorGridView(Context context) {
		super(context);
	}

	public DalratorGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DalratorGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
