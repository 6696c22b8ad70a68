/*
 * Vertical index strip. It draws its labels centred in equal rows and highlights the row under the
 * finger. It reports each newly touched label to an OnTouchBarListener and shows that label in a
 * separate notice TextView. Touch positions are mapped to rows using currentHeight, which onDraw
 * computes, so touches map correctly only after the view has been drawn. The labels default to A
 * to Z and can be replaced with the titles of a list of Items.
 */
package com.dalrator.sdk.ui.module.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class AlphabetScrollBar extends View {

	private Paint mPaint = new Paint();
	private String[] mAlphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Row under the finger, or -1 when there is none; that row is drawn green and bold.
	 */
	private int mCurPosIdx = -1;
	/**
	 * Last row that was reported, so moving within one row notifies the listener only once.
	 */
	private int mOldPosIdx = -1;
	private OnTouchBarListener mTouchListener;
	private boolean mPressed;
	int singleLetterH;
	int currentHeight;
	private TextView LetterNotice;

	public AlphabetScrollBar(Context context) {
		super(context);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the labels with the item titles, in list order; an empty list leaves nothing to
	 * draw.
	 */
	public void setMAlphabet(List list) {
		int size = list.size();
		mAlphabet = null;
		mAlphabet = new String[size];
		for (int k = 0; k < size; k++) {
			Item item = (Item) list.get(k);
			String str = item.getTitle();
			mAlphabet[k] = str;
		}
		invalidate();
	}

	/**
	 * Sizes the notice as a centred square one eighth of the screen width. This must be called
	 * before any touch lands on a row, because onTouchEvent uses the notice there.
	 */
	public void setTextView(TextView lm) {
		int ll = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		FrameLayout.LayoutParams LL = new FrameLayout.LayoutParams(ll, ll);
		LL.gravity = Gravity.CENTER;
		LetterNotice = lm;
		LetterNotice.setTextSize(DalratorConfSetting.window_title_txtsize + 2);
		LetterNotice.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.lable_seclect"));
		LetterNotice.setGravity(Gravity.CENTER);
		LetterNotice.setLayoutParams(LL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(); // 获取对应宽度
		int height = getHeight(); // 获取对应高度
		// The row height always divides by 26, even with fewer labels, so a shorter list is drawn
		// as a centred block of that row height.
		singleLetterH = height / 26; // 获取每一个字母的高度
		currentHeight = singleLetterH * mAlphabet.length;

		if (mPressed)
			canvas.drawColor(Color.GRAY);
		for (int i = 0; i < mAlphabet.length; i++) {
			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(23); // 设置字体大小
			float xPos = width / 2 - mPaint.measureText(mAlphabet[i]) / 2;
			// The baseline of row i is the top margin plus (i+1) row heights. For example, height
			// 520 with 26 labels gives 20 px rows and no margin, so A sits at 20 and B at 40.
			float yPos = ((height - currentHeight) / 2) + (singleLetterH * i) + singleLetterH;

			if (i == mCurPosIdx) { // 选择的状态
				mPaint.setColor(Color.GREEN);
				mPaint.setFakeBoldText(true); // 设置是否为粗体文字
			}
			canvas.drawText(mAlphabet[i], xPos, yPos, mPaint);
			mPaint.reset(); // 重置画笔
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Maps y to a row by subtracting the top margin, dividing by the block height and
			// multiplying by the label count. For example, with margin 0, block height 520, 26
			// labels and y 45, this gives 2 (C). Positions outside the block give an out-of-range
			// index, which is stored but never reported or shown.
			mCurPosIdx = (int) (((event.getY() - ((getHeight() - currentHeight) / 2)) / currentHeight * mAlphabet.length));

			if (null != mTouchListener && mCurPosIdx != mOldPosIdx) {
				if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {
					mTouchListener.onTouch(mAlphabet[mCurPosIdx]);
					invalidate();
				}
				mOldPosIdx = mCurPosIdx;
			}

			if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {
				LetterNotice.setText(mAlphabet[mCurPosIdx]);
				LetterNotice.setVisibility(View.VISIBLE);
			}

			return true;
		// Lifting the finger hides the notice, clears the highlight and resets both indexes, so
		// the next press reports again even on the same row.
		case MotionEvent.ACTION_UP:
			if (LetterNotice != null)
				LetterNotice.setVisibility(View.INVISIBLE);
			mPressed = false;
			mCurPosIdx = -1;
			mOldPosIdx = -1;
			invalidate();
			return true;
		// A press turns on the gray background, then maps the touch to a row exactly as a move
		// does.
		case MotionEvent.ACTION_DOWN:
			mPressed = true;
			mCurPosIdx = (int) (((event.getY() - ((getHeight() - currentHeight) / 2)) / currentHeight * mAlphabet.length));

			if (null != mTouchListener && mOldPosIdx != mCurPosIdx) {
				if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {
					mTouchListener.onTouch(mAlphabet[mCurPosIdx]);
					invalidate();
				}
				mOldPosIdx = mCurPosIdx;
			}

			if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {
				LetterNotice.setText(mAlphabet[mCurPosIdx]);
				LetterNotice.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	};

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		mTouchListener = listener;
	};

	/**
	 * Receives the label text each time the finger enters a new valid row.
	 */
	public interface OnTouchBarListener {
		void onTouch(String letter);
	};
}
