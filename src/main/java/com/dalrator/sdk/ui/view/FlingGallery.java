package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;

import java.util.List;

/**
 * A slide show: shows one adapter view at a time over the whole view, goes to
 * the next or previous one (in a loop) when flung or dragged far enough, and
 * while flipping goes on to the next one by itself every flipInterval ms.
 * Each new page number is handed to setCurrentPageNumber (the screens that
 * use it show dots there). A tap on a slide opens the item of that slide,
 * when the slide items were given with setSlideItems.
 */
public class FlingGallery extends FrameLayout {
	private static final int SNAP_DURATION = 400;

	private final int flipInterval;
	private BaseAdapter adapter;
	private List slideItems;
	private int currentPosition = 0;

	/** The previous, the current and the next page. */
	private final FrameLayout[] pages = new FrameLayout[3];
	/** How far the pages are moved from their rest place. */
	private int offsetX = 0;
	/** The offset the running animation ends at. */
	private int targetX = 0;

	private boolean flipping = false;
	private boolean autoStart = false;

	private final Handler handler = new Handler();
	private final Runnable flipRunnable = new FlipRunnable();
	private final Runnable animationRunnable = new AnimationRunnable();
	private final Scroller scroller;
	private final DataSetObserver dataObserver = new AdapterObserver();

	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private float downX;
	private float downY;
	private boolean dragging = false;

	public FlingGallery(Context context, int flipInterval) {
		super(context);
		this.flipInterval = flipInterval;
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new FrameLayout(context);
			addView(pages[i], new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Tells the page number now shown; screens override it to show it. */
	protected void setCurrentPageNumber(int pageNumber) {
	}

	/** The adapter giving the view of each slide. */
	public void setBaseAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		currentPosition = 0;
		bindPages();
	}

	/** The items the slides show, opened when their slide is tapped. */
	public void setSlideItems(List items) {
		this.slideItems = items;
	}

	/** Goes on to the next slide every flipInterval ms. */
	public void startFlipping() {
		flipping = true;
		handler.removeCallbacks(flipRunnable);
		handler.postDelayed(flipRunnable, flipInterval);
	}

	public void stopFlipping() {
		flipping = false;
		handler.removeCallbacks(flipRunnable);
	}

	/** Whether flipping starts again by itself when the view is shown again. */
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private int wrap(int position) {
		int count = getCount();
		if (count == 0) {
			return 0;
		}
		position %= count;
		return position < 0 ? position + count : position;
	}

	/** Puts the views of the previous, current and next slide in the pages. */
	private void bindPages() {
		int count = getCount();
		if (count > 0 && currentPosition >= count) {
			currentPosition = count - 1;
		}
		for (int i = 0; i < pages.length; i++) {
			FrameLayout page = pages[i];
			if (count == 0) {
				page.removeAllViews();
				continue;
			}
			View old = page.getChildCount() > 0 ? page.getChildAt(0) : null;
			View view = adapter.getView(wrap(currentPosition + i - 1), old, page);
			if (view != old) {
				page.removeAllViews();
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				page.addView(view, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutPages();
	}

	private void layoutPages() {
		int width = getWidth();
		int height = getHeight();
		for (int i = 0; i < pages.length; i++) {
			int pageLeft = offsetX + (i - 1) * width;
			pages[i].layout(pageLeft, 0, pageLeft + width, height);
		}
		invalidate();
	}

	/** Moves the pages to offset 'to': -width shows the next, width the previous slide. */
	private void animateTo(int to) {
		targetX = to;
		scroller.startScroll(offsetX, 0, to - offsetX, 0, SNAP_DURATION);
		handler.removeCallbacks(animationRunnable);
		handler.post(animationRunnable);
	}

	private boolean isAnimating() {
		return !scroller.isFinished();
	}

	private void finishAnimation() {
		int width = getWidth();
		offsetX = 0;
		if (width > 0 && targetX == -width) {
			currentPosition = wrap(currentPosition + 1);
			bindPages();
			setCurrentPageNumber(currentPosition);
		} else if (width > 0 && targetX == width) {
			currentPosition = wrap(currentPosition - 1);
			bindPages();
			setCurrentPageNumber(currentPosition);
		}
		targetX = 0;
		layoutPages();
	}

	/** Steps the slide animation. */
	private class AnimationRunnable implements Runnable {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				offsetX = scroller.getCurrX();
				layoutPages();
				handler.post(this);
			} else {
				finishAnimation();
			}
		}
	}

	/** Goes on to the next slide and plans the one after. */
	private class FlipRunnable implements Runnable {
		@Override
		public void run() {
			if (!flipping) {
				return;
			}
			if (getCount() > 1 && getWidth() > 0 && !dragging && !isAnimating()) {
				animateTo(-getWidth());
			}
			handler.postDelayed(this, flipInterval);
		}
	}

	/** Shows the adapter's new data. */
	private class AdapterObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			bindPages();
		}

		@Override
		public void onInvalidated() {
			bindPages();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoStart && getCount() > 1) {
			startFlipping();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(flipRunnable);
		handler.removeCallbacks(animationRunnable);
		scroller.forceFinished(true);
		offsetX = 0;
	}

	private void startDragging() {
		dragging = true;
		handler.removeCallbacks(flipRunnable);
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (!dragging && getCount() > 1 && !isAnimating() && dx > touchSlop
					&& dx > Math.abs(ev.getY() - downY)) {
				startDragging();
			}
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - downX);
			if (!dragging && getCount() > 1 && !isAnimating() && dx > touchSlop
					&& dx > Math.abs(ev.getY() - downY)) {
				startDragging();
			}
			if (dragging) {
				int width = getWidth();
				offsetX = (int) Math.max(-width, Math.min(width, x - downX));
				layoutPages();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int width = getWidth();
				if (offsetX < -width / 3 || velocity < -minFlingVelocity * 4) {
					animateTo(-width);
				} else if (offsetX > width / 3 || velocity > minFlingVelocity * 4) {
					animateTo(width);
				} else {
					animateTo(0);
				}
				if (flipping) {
					handler.postDelayed(flipRunnable, flipInterval);
				}
			} else if (!isAnimating()) {
				openCurrentSlide();
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				animateTo(0);
				if (flipping) {
					handler.postDelayed(flipRunnable, flipInterval);
				}
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Opens the item of the slide shown, if the slides are items. */
	private void openCurrentSlide() {
		if (slideItems == null || currentPosition >= slideItems.size()
				|| !(slideItems.get(currentPosition) instanceof Item)) {
			return;
		}
		if (!AvoidDoubleClick.clickAble()) {
			return;
		}
		Item item = (Item) slideItems.get(currentPosition);
		int type;
		try {
			type = Integer.parseInt(item.getType());
		} catch (NumberFormatException e) {
			return;
		}
		MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), type,
				item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, getContext());
	}
}
