package com.dalrator.sdk.ui.view.pubu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

/**
 * One picture of a waterfall ("pubu") of pictures laid out in columns: an
 * ImageView as high as its column width asks for the picture's aspect, that
 * also remembers which entry it shows (its index), the column it went into,
 * and the transaction of the screen that shows it.
 */
public class FlowView extends ImageView {
	private int currentIndex;
	private int columnIndex;
	private AyTransaction transaction;

	public FlowView(Context context) {
		super(context);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0 || widthMode == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// the column decides the width, the picture the height
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}

	/** Index of the entry this picture shows. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/** The column of the waterfall this picture was put in. */
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/** The transaction of the screen showing this picture. */
	public void setTransaction(AyTransaction transaction) {
		this.transaction = transaction;
	}
}
