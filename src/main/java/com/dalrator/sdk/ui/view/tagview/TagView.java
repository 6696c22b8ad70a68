package com.dalrator.sdk.ui.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;

/**
 * The view of one Tag in a TagListView: its title in a rounded frame that
 * looks chosen while the view is checked. A tag view that may not be checked
 * (setCheckEnable(false)) always looks not chosen.
 */
public class TagView extends TextView implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked = false;
	private boolean checkEnable = true;

	public TagView(Context context) {
		super(context);
		init();
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setTextColor(ThemeColors.colorSlateGray);
		int padH = (int) (10 * getResources().getDisplayMetrics().density);
		int padV = (int) (5 * getResources().getDisplayMetrics().density);
		setPadding(padH, padV, padH, padV);
		setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.tagview_bg"));
	}

	/** Whether this tag can be checked at all. */
	public void setCheckEnable(boolean checkEnable) {
		this.checkEnable = checkEnable;
		if (!checkEnable) {
			setChecked(false);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		boolean value = checked && checkEnable;
		if (this.checked != value) {
			this.checked = value;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
