/*
 * The Builder packs the titles and the touch-outside flag into the fragment's arguments, sets the
 * listener on the instance, and adds the fragment through show(). When the fragment gets its view,
 * onCreateView hides the keyboard, builds the sheet in code, adds it to the window's decor view
 * and animates it in; the fragment itself returns no view of its own. Any removal of the fragment
 * leads to onDestroyView, which animates the sheet out, removes it after the fade and reports
 * onDismiss with isCancel. mDismissed makes repeated show() and dismiss() calls do nothing.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons that slides up from the bottom of the screen over a dimmed background
 * (iOS style): one button per "other" title and a cancel button below them. It is a
 * Fragment added to the given FragmentManager and draws itself on the activity's decor view.
 * The listener hears which other button was pressed (by index) and, when the sheet is gone,
 * whether it was cancelled (cancel button, or a touch outside when that is allowed).
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * createView reads the titles and the flag from the arguments bundle under these keys; the
	 * listener is not stored in the bundle.
	 */
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";
	/**
	 * Besides the fade length, ALPHA_DURATION is the delay before the sheet is taken off the decor
	 * view, so the view outlasts the 200 ms slide.
	 */
	private static final int ALPHA_DURATION = 300;
	private static final int TRANSLATE_DURATION = 200;

	private ActionSheetListener mListener;
	/**
	 * It starts true so that the first show() passes; show() and dismiss() flip it to guard
	 * against running twice.
	 */
	private boolean mDismissed = true;
	/**
	 * It stays true unless an other button is clicked, so the cancel button and a touch outside
	 * both report a cancel.
	 */
	private boolean isCancel = true;
	private View mView;
	private View mBg;
	private LinearLayout mPanel;
	private TextView mCancelButton;
	private ViewGroup mGroup;

	/** Hears what the user did with the sheet. */
	public static interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		// Allowing state loss lets the sheet be added even after the activity has saved its state.
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// When the fragment is not attached, only the flag changes.
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The soft keyboard is hidden so it does not cover the panel at the bottom.
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		// This is set again here for a sheet that gets its view without going through show().
		mDismissed = false;
		mView = createView();
		// The sheet is drawn on the decor view, so it covers the whole window whatever container
		// the fragment sits in.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		mBg.startAnimation(alphaAnimation(0, 1));
		mPanel.startAnimation(translateAnimation(1, 0));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// These are the reverse of the entry animations: the panel slides down by its own height
		// and the background fades out.
		mPanel.startAnimation(translateAnimation(0, 1));
		mBg.startAnimation(alphaAnimation(1, 0));
		// The views are copied into finals because the runnable runs after this fragment has let
		// go of its view; waiting ALPHA_DURATION lets the fade finish.
		final View view = mView;
		final ViewGroup group = mGroup;
		view.postDelayed(new Runnable() {
			public void run() {
				group.removeView(view);
			}
		}, ALPHA_DURATION);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// A tap on the dimmed background is ignored unless touch-outside cancelling was enabled.
		if (v == mBg && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		// Removing the fragment is only scheduled here, so isCancel is set below before
		// onDestroyView reads it. onOtherButtonClick therefore reaches the listener before
		// onDismiss.
		dismiss();
		if (v != mBg && v != mCancelButton) {
			if (mListener != null) {
				// The tag is the button's position among the other titles, set in createView.
				mListener.onOtherButtonClick(this, ((Integer) v.getTag()).intValue());
			}
			isCancel = false;
		}
	}

	private View createView() {
		Context context = getActivity();
		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mBg = new View(context);
		mBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The alpha value 136 of 255 dims the screen by about half.
		mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		mBg.setOnClickListener(this);

		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		mPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		int pad = dp(10);
		mPanel.setPadding(pad, pad, pad, pad);

		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				TextView button = createButton(context, titles[i]);
				button.setTag(Integer.valueOf(i));
				LinearLayout.LayoutParams lp = buttonParams();
				// With three titles, the top margins are 0, 2 and 2 dp.
				lp.topMargin = i == 0 ? 0 : dp(2);
				mPanel.addView(button, lp);
			}
		}
		// The cancel button is always added, even with a null title, and sits 10 dp below the
		// others.
		mCancelButton = createButton(context, getArguments().getString(ARG_CANCEL_BUTTON_TITLE));
		mCancelButton.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams lp = buttonParams();
		lp.topMargin = dp(10);
		mPanel.addView(mCancelButton, lp);

		parent.addView(mBg);
		parent.addView(mPanel);
		return parent;
	}

	private TextView createButton(Context context, String title) {
		TextView button = new TextView(context);
		button.setText(title);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(Color.rgb(0, 122, 255));
		button.setMinHeight(dp(44));
		StateListDrawable background = new StateListDrawable();
		// The pressed state is added first because a StateListDrawable uses the first state that
		// matches, and the empty state matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, rounded(Color.rgb(217, 217, 217)));
		background.addState(new int[0], rounded(Color.WHITE));
		button.setBackgroundDrawable(background);
		button.setOnClickListener(this);
		return button;
	}

	private GradientDrawable rounded(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp(6));
		return drawable;
	}

	private LinearLayout.LayoutParams buttonParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * applyDimension scales by screen density and the cast truncates; at density 2.0, dp(10) gives
	 * 20 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getActivity().getResources().getDisplayMetrics());
	}

	private Animation alphaAnimation(float from, float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(ALPHA_DURATION);
		// fillAfter keeps the end state, so the sheet stays faded in or out once the animation
		// ends.
		animation.setFillAfter(true);
		return animation;
	}

	private Animation translateAnimation(float fromY, float toY) {
		// The Y values are fractions of the panel's own height: 1 puts it just below its resting
		// place, which is off the bottom of the screen.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(TRANSLATE_DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/** Collects the titles and the listener, then shows the sheet. */
	public static class Builder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			// Fragment.instantiate creates the fragment through its no-argument constructor and
			// attaches the bundle as its arguments.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
			// The listener cannot travel in the bundle, so it is set straight on the new instance.
			actionSheet.mListener = mListener;
			actionSheet.show(mFragmentManager, TAG);
			return actionSheet;
		}
	}
}
