/*
 * The Builder stores the title, the two text resource ids and their listeners, and create() builds
 * the card in code: title, a thin line, then the button row. Buttons are added positive first, so
 * it sits on the left; a button given neither text nor listener is left out, and a divider goes
 * only between two present buttons.
 */
package com.dalrator.sdk.ui.view.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;

/**
 * The app's own confirmation dialog: a title (the question) over a row of two buttons, on a
 * rounded white card. Made by its Builder; the buttons' texts are string resources and each
 * button hands the dialog and its DialogInterface.BUTTON_* constant to its listener (a button
 * without a listener just closes the dialog).
 */
public class CustomDialog extends Dialog {

	/**
	 * The title feature has to be turned off before any content view is set, which create() does
	 * only after this constructor.
	 */
	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background so that only the card's rounded corners show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** Collects the title and the two buttons, then makes the dialog. */
	public static class Builder {
		private final Context context;
		private String title;
		/**
		 * String resource ids; 0, the default, means the button was not set.
		 */
		private int positiveButtonText;
		private int negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			int pad = dp(16);

			LinearLayout card = new LinearLayout(context);
			card.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(dp(8));
			card.setBackgroundDrawable(background);
			// The card is at least 80% of the screen width.
			card.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			titleView.setTextColor(Color.DKGRAY);
			titleView.setGravity(Gravity.CENTER);
			// 16dp at the sides and 24dp above and below the title.
			titleView.setPadding(pad, pad + pad / 2, pad, pad + pad / 2);
			card.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			View line = new View(context);
			line.setBackgroundColor(ThemeColors.colorLightGray);
			// 1 pixel high, not 1dp.
			card.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			addButton(dialog, buttons, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, buttons, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			card.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

			dialog.setContentView(card);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout row, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Skipped when neither a text nor a listener was given, so the row can hold two, one
			// or no buttons.
			if (text == 0 && listener == null) {
				return;
			}
			// A divider goes only before the second button, never at the row's start.
			if (row.getChildCount() > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(ThemeColors.colorLightGray);
				row.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView button = new TextView(context);
			// 0 is not a resource id, so no text is set and a button with only a listener is shown
			// empty but still clickable.
			if (text != 0) {
				button.setText(text);
			}
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setTextColor(ThemeColors.colorBlue);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With a listener the dialog stays open until that listener closes it; without
					// one the click only dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Width 0 with weight 1 splits the row equally between the buttons.
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		private int dp(int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					context.getResources().getDisplayMetrics());
		}
	}
}
