/*
 * Stand-in for android.support.v7.widget.RecyclerView (support library v7 recyclerview),
 * which no registry reachable here serves. It keeps only what the app's code uses: an
 * adapter of view holders, a layout manager that places the items, an item animator and
 * scroll listeners. Items are created and bound when the layout manager first needs them
 * (as far down as the visible area reaches) and are kept afterwards; the view scrolls
 * vertically by dragging and flinging.
 */
package android.support.v7.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

public class RecyclerView extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private Adapter mAdapter;
	private LayoutManager mLayout;
	private ItemAnimator mItemAnimator;
	private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();

	/** The view holder of each adapter position, null where none was made yet. */
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	/** Per adapter position: inserted by notifyItemInserted and not shown yet. */
	private final List<Boolean> mInserted = new ArrayList<Boolean>();
	/** Holders of inserted items made since the last layout, to be animated in. */
	private final List<ViewHolder> mPendingAdds = new ArrayList<ViewHolder>();

	private int mScrollState = SCROLL_STATE_IDLE;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private float mDownY;
	private float mLastY;
	private int mFirstVisible = -1;
	private int mLastVisible = -1;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
		setWillNotDraw(false);
		setVerticalScrollBarEnabled(true);
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mRecyclerView = null;
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mRecyclerView = this;
		}
		dropAllHolders();
		scrollTo(0, 0);
		requestLayout();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setLayoutManager(LayoutManager layout) {
		if (mLayout != null) {
			mLayout.mRecyclerView = null;
		}
		mLayout = layout;
		if (layout != null) {
			layout.mRecyclerView = this;
			layout.reset();
		}
		requestLayout();
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	/**
	 * Until this is called there is no item animator, so nothing animates; the real class starts
	 * with a DefaultItemAnimator.
	 */
	public void setItemAnimator(ItemAnimator animator) {
		mItemAnimator = animator;
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mScrollListeners.add(listener);
	}

	// ---------------------------------------------------------------- layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes only from the specs and the minimum size, unlike the real class, whose
		// layout manager measures the items for wrap_content.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLayout == null || mAdapter == null) {
			return;
		}
		mLayout.reset();
		mLayout.fill(this, getScrollY() + getHeight());
		int max = getMaxScroll();
		if (getScrollY() > max) {
			scrollTo(0, max);
		}
		runPendingAnimations();
		dispatchScrolledIfRangeChanged();
	}

	/**
	 * Used by the layout manager: the view of an adapter position, made and bound the first
	 * time, added as a child and measured to the given width.
	 */
	View getViewForPosition(int position, int width) {
		ViewHolder holder = mHolders.get(position);
		if (holder == null) {
			holder = mAdapter.createViewHolder(this, position);
			mHolders.set(position, holder);
			if (mInserted.get(position).booleanValue()) {
				mInserted.set(position, Boolean.FALSE);
				mPendingAdds.add(holder);
			}
		}
		holder.mPosition = position;
		View view = holder.itemView;
		if (view.getParent() == null) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (!checkLayoutParams(lp)) {
				lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
			}
			addViewInLayout(view, -1, lp, true);
		}
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		int childWidth = Math.max(0, width - lp.leftMargin - lp.rightMargin);
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightSpec);
		return view;
	}

	int getAdapterItemCount() {
		return mAdapter == null ? 0 : mAdapter.getItemCount();
	}

	private int getMaxScroll() {
		if (mLayout == null) {
			return 0;
		}
		return Math.max(0, mLayout.getContentBottom() + getPaddingBottom() - getHeight());
	}

	private void syncHolderCount() {
		int count = getAdapterItemCount();
		while (mHolders.size() < count) {
			mHolders.add(null);
			mInserted.add(Boolean.FALSE);
		}
		while (mHolders.size() > count) {
			mInserted.remove(mHolders.size() - 1);
			ViewHolder holder = mHolders.remove(mHolders.size() - 1);
			if (holder != null) {
				removeView(holder.itemView);
			}
		}
	}

	private void dropAllHolders() {
		removeAllViews();
		mHolders.clear();
		mInserted.clear();
		mPendingAdds.clear();
		syncHolderCount();
		if (mLayout != null) {
			mLayout.reset();
		}
	}

	private void runPendingAnimations() {
		if (mItemAnimator != null) {
			for (ViewHolder holder : mPendingAdds) {
				if (holder.itemView.getParent() == this) {
					mItemAnimator.animateAdd(holder);
				}
			}
		}
		mPendingAdds.clear();
	}

	// ------------------------------------------------------ adapter changes

	void onDataSetChanged() {
		// Every holder and view is thrown away and made and bound again, whereas the real class
		// keeps its holders and rebinds them.
		dropAllHolders();
		requestLayout();
	}

	void onItemInserted(int position) {
		mHolders.add(position, null);
		mInserted.add(position, Boolean.TRUE);
		renumber(position);
		syncHolderCount();
		requestLayout();
	}

	void onItemRemoved(int position) {
		if (position < 0 || position >= mHolders.size()) {
			return;
		}
		ViewHolder holder = mHolders.remove(position);
		mInserted.remove(position);
		if (holder != null) {
			// The view goes at once with no remove animation, since this ItemAnimator has no
			// removal step.
			removeView(holder.itemView);
			mPendingAdds.remove(holder);
		}
		renumber(position);
		syncHolderCount();
		requestLayout();
	}

	private void renumber(int from) {
		for (int i = from; i < mHolders.size(); i++) {
			if (mHolders.get(i) != null) {
				mHolders.get(i).mPosition = i;
			}
		}
	}

	// ------------------------------------------------------------ scrolling

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				setScrollState(SCROLL_STATE_DRAGGING);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mLastY = ev.getY();
				setScrollState(SCROLL_STATE_DRAGGING);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mScroller.abortAnimation();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			if (mScrollState == SCROLL_STATE_DRAGGING) {
				scrollByInternal((int) (mLastY - ev.getY()));
				mLastY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			float velocity = -mVelocityTracker.getYVelocity();
			releaseVelocityTracker();
			if (mScrollState == SCROLL_STATE_DRAGGING && Math.abs(velocity) > mMinFlingVelocity) {
				fling((int) velocity);
			} else {
				setScrollState(SCROLL_STATE_IDLE);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			releaseVelocityTracker();
			setScrollState(SCROLL_STATE_IDLE);
			return true;
		default:
			return true;
		}
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void fling(int velocityY) {
		setScrollState(SCROLL_STATE_SETTLING);
		mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int consumed = scrollByInternal(mScroller.getCurrY() - getScrollY());
			if (consumed == 0 && mScroller.getCurrY() != getScrollY()) {
				mScroller.abortAnimation();
				setScrollState(SCROLL_STATE_IDLE);
			} else {
				postInvalidateOnAnimation();
			}
		} else if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	public void scrollBy(int x, int y) {
		// The x distance is ignored, unlike the real class, which also scrolls horizontally when
		// its layout manager can.
		scrollByInternal(y);
	}

	/** Scrolls the content by dy pixels within its bounds; returns the distance moved. */
	int scrollByInternal(int dy) {
		if (mLayout == null || mAdapter == null || dy == 0) {
			return 0;
		}
		int target = getScrollY() + dy;
		mLayout.fill(this, Math.max(target, 0) + getHeight());
		target = Math.max(0, Math.min(target, getMaxScroll()));
		int moved = target - getScrollY();
		if (moved != 0) {
			scrollTo(0, target);
			runPendingAnimations();
			awakenScrollBars();
			mFirstVisible = mLastVisible = -2;
			dispatchScrolled(0, moved);
		}
		return moved;
	}

	private void setScrollState(int state) {
		if (state == mScrollState) {
			return;
		}
		mScrollState = state;
		for (int i = 0; i < mScrollListeners.size(); i++) {
			mScrollListeners.get(i).onScrollStateChanged(this, state);
		}
	}

	private void dispatchScrolled(int dx, int dy) {
		if (mLayout != null) {
			mFirstVisible = mLayout.findFirstVisible(this);
			mLastVisible = mLayout.findLastVisible(this);
		}
		for (int i = 0; i < mScrollListeners.size(); i++) {
			mScrollListeners.get(i).onScrolled(this, dx, dy);
		}
	}

	/** After a layout, listeners hear of it (dx = dy = 0) when the visible items changed. */
	private void dispatchScrolledIfRangeChanged() {
		int first = mLayout.findFirstVisible(this);
		int last = mLayout.findLastVisible(this);
		if (first != mFirstVisible || last != mLastVisible) {
			dispatchScrolled(0, 0);
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mLayout == null ? 0 : Math.max(getHeight(), mLayout.getContentBottom() + getPaddingBottom());
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getHeight();
	}

	// --------------------------------------------------------- layout params

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// These are plain MarginLayoutParams, where the real class uses its own
		// RecyclerView.LayoutParams from the layout manager.
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

	// ---------------------------------------------------------- inner types

	/** Makes the item views of a RecyclerView and binds data to them. */
	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Creating and binding happen together and only once per holder, while the real class
		 * binds again whenever it reuses a holder.
		 */
		final VH createViewHolder(ViewGroup parent, int position) {
			VH holder = onCreateViewHolder(parent, getItemViewType(position));
			holder.mPosition = position;
			onBindViewHolder(holder, position);
			return holder;
		}

		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) {
				mRecyclerView.onDataSetChanged();
			}
		}

		public final void notifyItemInserted(int position) {
			if (mRecyclerView != null) {
				mRecyclerView.onItemInserted(position);
			}
		}

		public final void notifyItemRemoved(int position) {
			if (mRecyclerView != null) {
				mRecyclerView.onItemRemoved(position);
			}
		}
	}

	/** Holds the view of one item and remembers the position it shows. */
	public static abstract class ViewHolder {
		public final View itemView;
		int mPosition = -1;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		public final int getLayoutPosition() {
			return mPosition;
		}
	}

	/**
	 * Places the items of a RecyclerView. fill lays out items in adapter order until the
	 * content reaches the given bottom (in content coordinates) or the items run out.
	 */
	public static abstract class LayoutManager {
		RecyclerView mRecyclerView;

		abstract void reset();

		abstract void fill(RecyclerView parent, int bottom);

		/** The bottom edge of the items laid out so far. */
		abstract int getContentBottom();

		abstract int findFirstVisible(RecyclerView parent);

		abstract int findLastVisible(RecyclerView parent);
	}

	/** Animates items as they come in. */
	public static abstract class ItemAnimator {
		/**
		 * Only adding is animated here; the real ItemAnimator also animates removals, moves and
		 * changes.
		 */
		public abstract void animateAdd(ViewHolder holder);
	}

	/** Hears of scrolling. */
	public static abstract class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
}
