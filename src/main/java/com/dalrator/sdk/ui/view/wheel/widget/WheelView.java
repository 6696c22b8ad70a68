package com.dalrator.sdk.ui.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalrator.sdk.ui.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel to choose one of a list of items: the items of its adapter stand
 * one above the other, the one in the middle (under the foreground frame) is
 * the current item. The user drags or flings the wheel, or taps an item above
 * or below the middle; when the wheel comes to rest on an item, that item is
 * the current one and the scroll listeners are told (onScrollingFinished),
 * so they read the chosen item with getCurrentItem().
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;
	private static final int SHADOW_COLOR = 0xAAFFFFFF;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int itemHeight = 0;
	/** How far the items are moved down from their rest place. */
	private int scrollingOffset = 0;
	private boolean scrollingPerformed = false;

	/** The items drawn now, from firstItem on. */
	private LinearLayout itemsLayout;
	private int firstItem;

	private Drawable centerDrawable;
	private final GradientDrawable topShadow = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { SHADOW_COLOR, 0x00FFFFFF });
	private final GradientDrawable bottomShadow = new GradientDrawable(
			GradientDrawable.Orientation.BOTTOM_TOP, new int[] { SHADOW_COLOR, 0x00FFFFFF });

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Scroller scroller;
	private final Handler handler = new Handler();
	private final Runnable animationRunnable = new AnimationRunnable();
	private int lastScrollY;
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private float downY;
	private boolean moved;

	public WheelView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	/** The adapter giving the items. */
	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemsLayout = null;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Drawable framing the middle item, the chosen one. */
	public void setWheelForeground(int resource) {
		centerDrawable = resource == 0 ? null : getResources().getDrawable(resource);
		invalidate();
	}

	/** Drawable behind the wheel. */
	public void setWheelBackground(int resource) {
		if (resource != 0) {
			setBackgroundResource(resource);
		}
	}

	/** Index of the item in the middle of the wheel. */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Shows the item at index in the middle. The index is kept to the items
	 * when the wheel is drawn, so it may be set before the adapter's data.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		handler.removeCallbacks(animationRunnable);
		scrollingOffset = 0;
		currentItem = index < 0 ? 0 : index;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		return getHeight() > 0 ? getHeight() / visibleItems : 1;
	}

	/** Builds the views of the items around the current one. */
	private void buildItems(int widthSpec) {
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		LinearLayout old = itemsLayout;
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int index = firstItem; index <= currentItem + half; index++) {
			View cached = null;
			if (old != null && old.getChildCount() > 0) {
				View candidate = old.getChildAt(0);
				old.removeViewAt(0);
				if (candidate.getTag() != EmptyItem.class) {
					cached = candidate;
				}
			}
			View view = viewAdapter == null ? null : viewAdapter.getItem(index, cached, layout);
			if (view == null) {
				view = new View(getContext());
				view.setTag(EmptyItem.class);
				view.setMinimumHeight(itemHeight);
			}
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			layout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		layout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child.getTag() != EmptyItem.class) {
				itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
			}
		}
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child.getTag() == EmptyItem.class && child.getMeasuredHeight() != itemHeight) {
				child.setMinimumHeight(itemHeight);
			}
		}
		layout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		itemsLayout = layout;
	}

	/** Marks the blank views above the first and below the last item. */
	private static class EmptyItem {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int innerWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(widthSize - getPaddingLeft() - getPaddingRight(),
						MeasureSpec.EXACTLY);
		buildItems(innerWidthSpec);

		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() > 0) {
			int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			buildItems(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY));
			int h = getItemHeight();
			// the current item's middle goes to the wheel's middle
			int top = (currentItem - firstItem) * h + h / 2 - getHeight() / 2;
			canvas.save();
			canvas.translate(getPaddingLeft(), -top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		drawShadowsAndCenter(canvas);
	}

	private void drawShadowsAndCenter(Canvas canvas) {
		int h = getItemHeight();
		int center = getHeight() / 2;
		int shadowHeight = Math.max(0, center - h / 2);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, center - h / 2, getWidth(), center + h / 2);
			centerDrawable.draw(canvas);
		}
	}

	/** Moves the items by delta pixels; the item nearest the middle becomes current. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		int rest = scrollingOffset % h;
		if (Math.abs(rest) <= h / 2) {
			rest = 0;
		}
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		} else if (pos > 0 && rest > 0) {
			pos--;
			steps++;
		} else if (pos < count - 1 && rest < 0) {
			pos++;
			steps--;
		}
		currentItem = pos;
		scrollingOffset -= steps * h;
		if (scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		} else if (scrollingOffset < -getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() - getHeight();
		}
		invalidate();
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (int i = 0; i < scrollingListeners.size(); i++) {
				scrollingListeners.get(i).onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (int i = 0; i < scrollingListeners.size(); i++) {
				scrollingListeners.get(i).onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** Moves the items by distance pixels, animated, then rests on an item. */
	private void scrollBy(int distance) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		justifying = false;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		handler.removeCallbacks(animationRunnable);
		handler.post(animationRunnable);
	}

	/** Brings the item nearest the middle exactly to the middle. */
	private void justify() {
		justifying = true;
		if (Math.abs(scrollingOffset) > 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			handler.removeCallbacks(animationRunnable);
			handler.post(animationRunnable);
		} else {
			scrollingOffset = 0;
			justifying = false;
			finishScrolling();
		}
	}

	/** Steps a fling, a scroll or the justifying after them. */
	private class AnimationRunnable implements Runnable {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// stop a fling that ran past the first or last item
			int h = getItemHeight();
			if (more && !justifying && ((currentItem == 0 && scrollingOffset > h)
					|| (currentItem == getItemsCount() - 1 && scrollingOffset < -h))) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				handler.post(this);
			} else if (!justifying) {
				justify();
			} else {
				scrollingOffset = 0;
				justifying = false;
				finishScrolling();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			handler.removeCallbacks(animationRunnable);
			justifying = false;
			lastTouchY = y;
			downY = y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.abs(y - downY) > getItemHeight() / 4) {
				moved = true;
			}
			if (moved) {
				startScrolling();
				doScroll((int) (y - lastTouchY));
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				handler.removeCallbacks(animationRunnable);
				handler.post(animationRunnable);
			} else {
				// a tap above or below the middle turns the wheel to that item
				int distance = (int) y - getHeight() / 2;
				int h = getItemHeight();
				int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
				startScrolling();
				if (items != 0) {
					scrollBy(-items * h);
				} else {
					justify();
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			if (moved) {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(animationRunnable);
	}
}
