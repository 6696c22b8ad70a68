/*
 * Drives three custom widgets without an activity. AyListView is measured with an unbounded
 * height. HeaderGridView's adapter is read after a header is added. WheelView is tapped and its
 * scroll animation is run by advancing Robolectric's clock and main looper. Every row is a fixed
 * 50 px high, so the expected sizes and item positions follow from simple arithmetic.
 */
package com.dalrator.sdk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrator.sdk.ui.view.wheel.adapters.AbstractWheelTextAdapter;
import com.dalrator.sdk.ui.view.wheel.widget.OnWheelScrollListener;
import com.dalrator.sdk.ui.view.wheel.widget.WheelView;

/** The rules the shared widgets decide for the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each row is a TextView fixed at 50 px high and carries its own layout params, so the lists
	 * can measure it without a parent. Five rows therefore total 250 px.
	 */
	private ArrayAdapter<String> rows(int count) {
		String[] texts = new String[count];
		for (int i = 0; i < count; i++) {
			texts[i] = "row " + i;
		}
		return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView view = new TextView(context);
				view.setText(getItem(position));
				view.setLayoutParams(new AbsListView.LayoutParams(100, 50));
				view.setHeight(50);
				return view;
			}
		};
	}

	@Test
	public void anAyListViewInsideAScrollViewGrowsToShowAllItsRows() {
		AyListView list = new AyListView(context);
		list.setAdapter(rows(5));
		// An UNSPECIFIED height is what a ScrollView gives its child, so the list must size itself
		// to its content.
		list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// At least 5 × 50 = 250 means every row fits; ">=" leaves room for dividers or padding.
		assertTrue("height " + list.getMeasuredHeight(), list.getMeasuredHeight() >= 250);
	}

	@Test
	public void aHeaderGridViewCountsItsItemsAfterTheHeaderRow() {
		HeaderGridView grid = new HeaderGridView(context);
		grid.setNumColumns(2);
		grid.addHeaderView(new TextView(context));
		grid.setAdapter(rows(3));
		// This is the grid's own wrapping adapter, not rows(3), so it reflects the header.
		android.widget.ListAdapter adapter = grid.getAdapter();
		grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		// With 2 columns the header fills a whole row: position 0 is the header and position 1 an
		// empty filler. The 3 rows start at position 2, for 5 positions in all.
		assertEquals(2 + 3, adapter.getCount());
		assertNull(adapter.getItem(1));
		// The header position is disabled, so it cannot be clicked like a row.
		assertFalse(adapter.isEnabled(0));
		assertEquals("row 0", adapter.getItem(2));
		assertTrue(adapter.isEnabled(2));
	}

	@Test
	public void aTapBelowTheMiddleTurnsTheWheelToTheNextItemAndReportsIt() {
		WheelView wheel = new WheelView(context);
		wheel.setViewAdapter(new AbstractWheelTextAdapter(context, 0, 0) {
			@Override
			public int getItemsCount() {
				return 5;
			}

			@Override
			protected CharSequence getItemText(int index) {
				return "item " + index;
			}
		});
		// Holds the item reported by onScrollingFinished, with -1 meaning not finished yet. It is
		// an array so the anonymous listener can write to it.
		final int[] finished = { -1 };
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
			}

			public void onScrollingFinished(WheelView w) {
				finished[0] = w.getCurrentItem();
			}
		});
		wheel.setCurrentItem(1);
		wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 200, 250);
		// Assumes the 5 items share the 250 px height equally. The tap at y = 125 + 50 = 175 is
		// then one item below the centre line.
		int itemHeight = 250 / 5;
		long now = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 125 + itemHeight, 0));
		// Down and up at the same point 10 ms apart make a tap, not a drag.
		wheel.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 100, 125 + itemHeight, 0));
		// the wheel animates frame by frame: let the frames run as time passes
		for (int frame = 0; frame < 200 && finished[0] < 0; frame++) {
			// Each pass moves the clock one 16 ms frame and runs one looper task, for at most 200
			// frames (3.2 s) until the listener reports.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Item 1 plus the one-item step below the middle gives item 2, both as the current item
		// and in the finish report.
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(2, finished[0]);
	}
}
