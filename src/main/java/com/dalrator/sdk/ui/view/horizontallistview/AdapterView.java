package com.dalrator.sdk.ui.view.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * The base of the horizontal list: a ViewGroup whose children come from an
 * Adapter, and that tells its item click listener which item was tapped.
 * It stands beside android.widget.AdapterView because that one cannot be
 * extended outside the framework.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	/** Told when an item of the list is tapped. */
	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/** Adapter position of the first child view. */
	protected int mFirstPosition = 0;

	private OnItemClickListener mOnItemClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the item click listener, if there is one.
	 *
	 * @return true if a listener was called
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/** Adapter position of the first visible item. */
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}
}
