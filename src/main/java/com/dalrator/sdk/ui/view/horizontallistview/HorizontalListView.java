package com.dalrator.sdk.ui.view.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list that shows its adapter's views side by side and scrolls them
 * horizontally (a row of pictures inside a vertical list). Only the items on
 * screen have views; the others are reused as the list scrolls. With a
 * height of wrap_content it is as high as its first item.
 */
public class HorizontalListView extends AbsHorizontalListView {

	/** Left edge of the first child, relative to the left padding. */
	private int mDisplayOffset = 0;

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void resetList() {
		super.resetList();
		mDisplayOffset = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vertical = getPaddingTop() + getPaddingBottom();

		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			int childHeight = 0;
			if (mAdapter != null && mAdapter.getCount() > 0) {
				View child = obtainView(0);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				int childHeightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(childWidthSpec(lp, widthSize), childHeightSpec);
				childHeight = child.getMeasuredHeight();
				recycleView(child, 0);
			}
			height = childHeight + vertical;
			if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
				height = heightSize;
			}
		}
		int width = widthMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : widthSize;
		setMeasuredDimension(width, height);
	}

	private int childWidthSpec(ViewGroup.LayoutParams lp, int availableWidth) {
		if (lp != null && lp.width >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		}
		if (lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT && availableWidth > 0) {
			return MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private int childHeightSpec(ViewGroup.LayoutParams lp, int innerHeight) {
		if (lp.height >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}
		if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
	}

	/** Adds the view of an item at index (0 = first, -1 = last) and measures it. */
	private void addAndMeasureChild(View child, int index, int innerWidth, int innerHeight) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
		addViewInLayout(child, index, lp, true);
		child.measure(childWidthSpec(lp, innerWidth), childHeightSpec(lp, innerHeight));
	}

	private void removeChild(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		recycleView(child, mFirstPosition + index);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		if (mDataChanged) {
			int oldX = mCurrentX;
			for (int i = getChildCount() - 1; i >= 0; i--) {
				removeChild(i);
			}
			mFirstPosition = 0;
			mDisplayOffset = 0;
			mCurrentX = 0;
			mNextX = oldX;
			mMaxX = Integer.MAX_VALUE;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		mDisplayOffset += mCurrentX - mNextX;
		fillList();
		positionItems();
		mCurrentX = mNextX;
		continueScrolling();
	}

	/** Drops the items that left the screen and adds those that came in. */
	private void fillList() {
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int count = mAdapter.getCount();

		// right edge of the last child
		int right = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		// items gone off the right edge
		while (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			int lastLeft = right - last.getMeasuredWidth();
			if (lastLeft < innerWidth) {
				break;
			}
			right = lastLeft;
			removeChild(getChildCount() - 1);
		}
		// items coming in on the right
		int position = mFirstPosition + getChildCount();
		while (right < innerWidth && position < count) {
			View child = obtainView(position);
			addAndMeasureChild(child, -1, innerWidth, innerHeight);
			right += child.getMeasuredWidth();
			position++;
		}
		if (position >= count) {
			// the end is on screen: no scrolling beyond it
			int max = mNextX + right - innerWidth;
			mMaxX = max < 0 ? 0 : max;
			if (mNextX > mMaxX) {
				mDisplayOffset += mNextX - mMaxX;
				mNextX = mMaxX;
				mScroller.forceFinished(true);
			}
		}
		// items gone off the left edge
		while (getChildCount() > 0) {
			View first = getChildAt(0);
			if (mDisplayOffset + first.getMeasuredWidth() > 0) {
				break;
			}
			mDisplayOffset += first.getMeasuredWidth();
			removeChild(0);
			mFirstPosition++;
		}
		// items coming in on the left
		while (mDisplayOffset > 0 && mFirstPosition > 0) {
			View child = obtainView(mFirstPosition - 1);
			addAndMeasureChild(child, 0, innerWidth, innerHeight);
			mFirstPosition--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void positionItems() {
		int left = getPaddingLeft() + mDisplayOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
			left += width;
		}
	}
}
