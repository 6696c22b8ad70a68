package com.dalrator.sdk.ui.view.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * What every horizontal list of adapter views shares: the adapter and its
 * data observer, reuse of the views that scrolled out, the layout params of
 * its items, the drawable shown behind the pressed item, and the touch
 * handling (drag, fling, tap = item click). The subclass lays the items out
 * for the scroll offset mNextX.
 */
public abstract class AbsHorizontalListView extends AdapterView<ListAdapter> {

	/** Layout params of an item of a horizontal list. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	protected ListAdapter mAdapter;
	/** The adapter's data changed since the last layout. */
	protected boolean mDataChanged;
	/** Scroll offset of the content as laid out now. */
	protected int mCurrentX;
	/** Scroll offset to show at the next layout. */
	protected int mNextX;
	/** Largest scroll offset, known once the last item has been laid out. */
	protected int mMaxX = Integer.MAX_VALUE;
	protected Scroller mScroller;

	private final ArrayList<ArrayList<View>> mScrapViews = new ArrayList<ArrayList<View>>();
	private DataSetObserver mDataObserver;

	private Drawable mSelector;
	private final Rect mSelectorRect = new Rect();
	private View mPressedView;

	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final Runnable mRequestLayoutRunnable = new RequestLayoutRunnable();

	public AbsHorizontalListView(Context context) {
		super(context);
		init();
	}

	public AbsHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbsHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		setFocusable(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mScrapViews.clear();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
				mScrapViews.add(new ArrayList<View>());
			}
			mDataObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		resetList();
		requestLayout();
	}

	/** Forgets the items and the scroll offset. */
	protected void resetList() {
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mDataChanged = false;
		mScroller.forceFinished(true);
		clearPressed();
	}

	/** Watches the adapter's data. */
	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			resetList();
			requestLayout();
			invalidate();
		}
	}

	/** Lays the list out again while a fling goes on. */
	private class RequestLayoutRunnable implements Runnable {
		@Override
		public void run() {
			requestLayout();
		}
	}

	/** Keeps the layout going on while the scroller has not finished. */
	protected void continueScrolling() {
		if (!mScroller.isFinished()) {
			post(mRequestLayoutRunnable);
		}
	}

	/** A view for the adapter's item at position, reusing a scrapped one. */
	protected View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View scrap = null;
		if (type >= 0 && type < mScrapViews.size()) {
			ArrayList<View> scraps = mScrapViews.get(type);
			if (!scraps.isEmpty()) {
				scrap = scraps.remove(scraps.size() - 1);
			}
		}
		return mAdapter.getView(position, scrap, this);
	}

	/** Keeps the view of an item that left the screen for reuse. */
	protected void recycleView(View child, int position) {
		if (mAdapter == null || position >= mAdapter.getCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		if (type >= 0 && type < mScrapViews.size()) {
			mScrapViews.get(type).add(child);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/** The drawable shown behind the item being pressed. */
	public void setSelector(Drawable selector) {
		if (mSelector != null) {
			mSelector.setCallback(null);
			unscheduleDrawable(mSelector);
		}
		mSelector = selector;
		if (mSelector != null) {
			mSelector.setCallback(this);
		}
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mSelector || super.verifyDrawable(who);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mSelector != null && mPressedView != null && !mSelectorRect.isEmpty()) {
			mSelector.setBounds(mSelectorRect);
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	private void setPressedChild(View child) {
		mPressedView = child;
		if (child != null) {
			mSelectorRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if (mSelector != null) {
				mSelector.setState(new int[] { android.R.attr.state_pressed });
			}
			child.setPressed(true);
		}
		invalidate();
	}

	private void clearPressed() {
		if (mPressedView != null) {
			mPressedView.setPressed(false);
			mPressedView = null;
		}
		mSelectorRect.setEmpty();
		if (mSelector != null) {
			mSelector.setState(new int[0]);
		}
		invalidate();
	}

	private int childIndexAt(float x, float y) {
		Rect frame = new Rect();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).getHitRect(frame);
			if (frame.contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	private void startDragging(float x) {
		mDragging = true;
		mLastX = x;
		clearPressed();
		ViewParent parent = getParent();
		if (parent != null) {
			// a horizontal drag is ours, not the vertical list's around us
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void trackMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			releaseTracker();
			trackMovement(ev);
			mDownX = x;
			mLastX = x;
			// a touch during a fling stops it and keeps the list dragging
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			trackMovement(ev);
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDragging(x);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		trackMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastX = x;
			mScroller.forceFinished(true);
			int index = childIndexAt(x, y);
			if (index >= 0) {
				setPressedChild(getChildAt(index));
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDragging(x);
			}
			if (mDragging) {
				int dx = (int) (mLastX - x);
				if (dx != 0) {
					mNextX += dx;
					mLastX = x;
					requestLayout();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mScroller.fling(mNextX, 0, -velocity, 0, 0, mMaxX, 0, 0);
					requestLayout();
				}
			} else {
				int tapped = childIndexAt(x, y);
				if (tapped >= 0) {
					int position = mFirstPosition + tapped;
					performItemClick(getChildAt(tapped), position, mAdapter.getItemId(position));
				}
			}
			mDragging = false;
			clearPressed();
			releaseTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			clearPressed();
			releaseTracker();
			return true;
		}
		return true;
	}
}
