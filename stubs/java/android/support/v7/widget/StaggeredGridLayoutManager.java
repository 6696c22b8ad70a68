/*
 * Stand-in for android.support.v7.widget.StaggeredGridLayoutManager (support library v7
 * recyclerview), which no registry reachable here serves. Vertical only, as the app uses it:
 * the items go in adapter order into equal-width columns, each into the column whose bottom
 * is the highest at that moment (the shortest column), so items of unequal height form a
 * waterfall.
 */
package android.support.v7.widget;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

	public static final int VERTICAL = 1;

	private final int mSpanCount;
	/** Bottom edge of each column (content coordinates, margins included). */
	private int[] mSpanBottoms;
	/** Column, top and bottom of each laid-out position. */
	private final List<int[]> mPlaced = new ArrayList<int[]>();

	public StaggeredGridLayoutManager(int spanCount, int orientation) {
		if (spanCount < 1) {
			throw new IllegalArgumentException("spanCount must be at least 1");
		}
		if (orientation != VERTICAL) {
			throw new IllegalArgumentException("this stand-in lays out VERTICAL only");
		}
		mSpanCount = spanCount;
		mSpanBottoms = new int[spanCount];
	}

	@Override
	void reset() {
		mSpanBottoms = new int[mSpanCount];
		mPlaced.clear();
	}

	@Override
	void fill(RecyclerView parent, int bottom) {
		int count = parent.getAdapterItemCount();
		int left = parent.getPaddingLeft();
		int spanWidth = (parent.getWidth() - left - parent.getPaddingRight()) / mSpanCount;
		if (mPlaced.isEmpty()) {
			for (int i = 0; i < mSpanCount; i++) {
				mSpanBottoms[i] = parent.getPaddingTop();
			}
		}
		while (mPlaced.size() < count) {
			int span = shortestSpan();
			if (mSpanBottoms[span] >= bottom) {
				break;
			}
			int position = mPlaced.size();
			View view = parent.getViewForPosition(position, spanWidth);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			int l = left + span * spanWidth + lp.leftMargin;
			int t = mSpanBottoms[span] + lp.topMargin;
			view.layout(l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
			mSpanBottoms[span] = t + view.getMeasuredHeight() + lp.bottomMargin;
			mPlaced.add(new int[] { span, t - lp.topMargin, mSpanBottoms[span] });
		}
	}

	private int shortestSpan() {
		int shortest = 0;
		for (int i = 1; i < mSpanCount; i++) {
			if (mSpanBottoms[i] < mSpanBottoms[shortest]) {
				shortest = i;
			}
		}
		return shortest;
	}

	@Override
	int getContentBottom() {
		int max = 0;
		for (int i = 0; i < mSpanCount; i++) {
			max = Math.max(max, mSpanBottoms[i]);
		}
		return max;
	}

	/**
	 * For each column, the adapter position of the last item in it that can be seen at least
	 * partly, or -1 where no item of that column can be seen.
	 */
	public int[] findLastVisibleItemPositions(int[] into) {
		if (into == null || into.length < mSpanCount) {
			into = new int[mSpanCount];
		}
		for (int i = 0; i < mSpanCount; i++) {
			into[i] = -1;
		}
		RecyclerView parent = mRecyclerView;
		if (parent == null) {
			return into;
		}
		int top = parent.getScrollY();
		int bottom = top + parent.getHeight();
		for (int position = 0; position < mPlaced.size(); position++) {
			int[] placed = mPlaced.get(position);
			if (placed[2] > top && placed[1] < bottom) {
				into[placed[0]] = position;
			}
		}
		return into;
	}

	@Override
	int findFirstVisible(RecyclerView parent) {
		int top = parent.getScrollY();
		int bottom = top + parent.getHeight();
		for (int position = 0; position < mPlaced.size(); position++) {
			int[] placed = mPlaced.get(position);
			if (placed[2] > top && placed[1] < bottom) {
				return position;
			}
		}
		return -1;
	}

	@Override
	int findLastVisible(RecyclerView parent) {
		int top = parent.getScrollY();
		int bottom = top + parent.getHeight();
		for (int position = mPlaced.size() - 1; position >= 0; position--) {
			int[] placed = mPlaced.get(position);
			if (placed[2] > top && placed[1] < bottom) {
				return position;
			}
		}
		return -1;
	}
}
