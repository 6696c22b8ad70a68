package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;

/**
 * The input field of the login, registration and form screens, in the
 * look of TextView_Login: the form text size, the theme's text and hint
 * colours and a little room above and below. setEnable(false) makes it a
 * read-only field showing a fixed value.
 */
public class EditText_Login extends EditText {

	public EditText_Login(Context context) {
		super(context);
		init();
	}

	public EditText_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditText_Login(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTextSize(DalratorConfSetting.window_title_txtsize - 3);
		int paddingLogin = (int) MousekeTools.getRightSize(3.0F, 2.0F, 4.0F);
		setPadding(getPaddingLeft(), paddingLogin, getPaddingRight(), paddingLogin);
		setTextColor(ThemeColors.colorSlateGray);
		setHintTextColor(ThemeColors.colorLightGray);
	}

	/** Lets the user edit the field, or not (the value is shown only). */
	public void setEnable(boolean enable) {
		setEnabled(enable);
		setFocusable(enable);
		setFocusableInTouchMode(enable);
		setCursorVisible(enable);
	}
}
