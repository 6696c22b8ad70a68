package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's input field: an EditText that tells its listeners when its text
 * changes, as a whole (search boxes search as the user types) and as a count
 * of characters entered (a rating shows how many it holds).
 */
public class AyEditText extends EditText {

	/** Told after each change of the text. */
	public interface AyEditTextChangeListener {
		void onEditTextChange();
	}

	/** Told the number of characters after each change of the text. */
	public interface EnterTxtCountChangeListener {
		void onEnterTxtCountChange(int count);
	}

	private AyEditTextChangeListener ayEditTextChangeListener;
	private EnterTxtCountChangeListener enterTxtCountChangeListener;

	public AyEditText(Context context) {
		super(context);
		init();
	}

	public AyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new ChangeWatcher());
	}

	public void setAyEditTextChangeListener(AyEditTextChangeListener listener) {
		this.ayEditTextChangeListener = listener;
	}

	public void setEnterTxtCountChangeListener(EnterTxtCountChangeListener listener) {
		this.enterTxtCountChangeListener = listener;
	}

	/** Passes each change of the text on to the listeners. */
	private class ChangeWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (enterTxtCountChangeListener != null) {
				enterTxtCountChangeListener.onEnterTxtCountChange(s.length());
			}
			if (ayEditTextChangeListener != null) {
				ayEditTextChangeListener.onEditTextChange();
			}
		}
	}
}
